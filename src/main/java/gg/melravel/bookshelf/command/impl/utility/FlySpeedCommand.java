/*
 * Lets a player or the console set the flight speed of themselves or of selected players, either
 * from a named preset or from a number. The command's one executor reads the speed text, optional
 * targets and the optional silent flag. It first tries to match the text to a preset, and
 * otherwise parses it as a number scaled down by ten. Every branch ends in setFlySpeed, which
 * applies the speed and sends the messages.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.EnumHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlySpeedCommand extends ToggleableCommand {
	private final BookshelfPlugin plugin;

	/**
	 * Presets map to fixed Bukkit fly speeds in the executor: LOW 0.05, NORMAL 0.1 (the default),
	 * MEDIUM 0.5 and HIGH 1.
	 */
	enum SpeedType {
		LOW,
		NORMAL,
		MEDIUM,
		HIGH,
	}

	public FlySpeedCommand(BookshelfPlugin plugin) {
		super(plugin, "flyspeed", "utility");
		this.withPermission("lodestone.bookshelf.commands.utility.flyspeed");

		// Suggestions are the preset names in title case, such as "Low", but any text is accepted
		// and may also be a number.
		this.withArguments(new StringArgument("speed_value")
				.replaceSuggestions(ArgumentSuggestions.strings(info -> Arrays.stream(SpeedType.values())
						.map(s -> StringHelper.titleCase(s.name(), true))
						.toArray(String[]::new))));
		this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		this.withOptionalArguments(new FlagArgument("flags", Set.of('s')));

		this.executes((sender, args) -> {
			Collection<Player> players = (Collection<Player>) args.get("targets");
			// The "s" flag makes the change silent for the target, but the sender is still told
			// when the target is someone else.
			boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
			String speedValueRaw = (String) args.get("speed_value");
			// Upper-casing lets "low" or "Low" match LOW; a null result means the text is not a
			// preset and sends control to the numeric branch.
			SpeedType speedType = EnumHelper.fetchEnum(SpeedType.class,
					speedValueRaw == null ? null : speedValueRaw.toUpperCase());
			if (speedType == null) {
				// Not a preset name, so treat the input as a numeric speed (divided by 10)
				try {
					// A numeric input is divided by ten, so "5" becomes 0.5f and is reported as
					// "5.0". Text that fails to parse, or a result that Bukkit's setFlySpeed
					// rejects (outside -1 to 1, for example "15"), throws and lands in the catch
					// below.
					double speedValue = Double.parseDouble((String) Objects.requireNonNull(args.get("speed_value")));
					if (sender instanceof Player) {
						if (players == null) {
							Player target = (Player) sender;
							this.setFlySpeed(sender, target,
									String.valueOf(speedValue), ((float) speedValue) / 10f, isSilent);
						} else {
							players.forEach(p -> this.setFlySpeed(sender, p,
									String.valueOf(speedValue), ((float) speedValue) / 10f, isSilent));
						}
					} else {
						// The console has no body of its own, so it needs at least one matched
						// player; an empty selection is treated like no selection.
						if (players != null && players.size() > 0) {
							players.forEach(p -> this.setFlySpeed(sender, p,
									String.valueOf(speedValue), ((float) speedValue) / 10f, isSilent));
						} else {
							sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
						}
					}
				} catch (Throwable ex) {
					// This one message covers both a non-numeric string and an out-of-range speed.
					sender.sendMessage(Component.text("Not a valid fly speed value")
							.color(NamedTextColor.RED));
				}
				return;
			}

			if (sender instanceof Player) {
				if (players == null) {
					Player target = (Player) sender;
					// Without targets, a player sender changes only their own speed, using the
					// preset's label in the messages.
					switch (speedType) {
						case LOW -> this.setFlySpeed(sender, target, "Low",
								0.05f, isSilent);
						case NORMAL -> this.setFlySpeed(sender, target, "Normal",
								0.1f, isSilent);
						case MEDIUM -> this.setFlySpeed(sender, target, "Medium",
								0.5f, isSilent);
						case HIGH -> this.setFlySpeed(sender, target, "High",
								1f, isSilent);
					}
				} else {
					players.forEach(p -> {
						switch (speedType) {
							case LOW -> this.setFlySpeed(sender, p, "Low", 0.05f, isSilent);
							case NORMAL -> this.setFlySpeed(sender, p, "Normal", 0.1f, isSilent);
							case MEDIUM -> this.setFlySpeed(sender, p, "Medium", 0.5f, isSilent);
							case HIGH -> this.setFlySpeed(sender, p, "High", 1f, isSilent);
						}
					});
				}
			} else {
				// Console senders follow the same preset mapping but need a non-empty target list.
				if (players != null && players.size() > 0) {
					players.forEach(p -> {
						switch (speedType) {
							case LOW -> this.setFlySpeed(sender, p, "Low", 0.05f, isSilent);
							case NORMAL -> this.setFlySpeed(sender, p, "Normal", 0.1f, isSilent);
							case MEDIUM -> this.setFlySpeed(sender, p, "Medium", 0.5f, isSilent);
							case HIGH -> this.setFlySpeed(sender, p, "High", 1f, isSilent);
						}
					});
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
				}
			}
		});
		this.plugin = plugin;
	}

	/**
	 * Sets the speed, then tells the target unless silent. The sender gets a second message only
	 * when the target is a different object from the sender, so players targeting themselves are
	 * not told twice.
	 */
	private void setFlySpeed(CommandSender sender, Player target, String type, float speed, boolean silent) {
		target.setFlySpeed(speed);
		if (!silent)
			target.sendMessage(Component.text(String.format("Your fly speed has been set to %s.", type)));
		if (target != sender)
			sender.sendMessage(Component.text(String.format("%s's fly speed has been set to %s.", target.getName(), type)));
	}
}
