/*
 * Registers /walkspeed under commands.utility.walkspeed with a speed value, optional player
 * targets and an optional silent flag. The value is turned into a speed and a label: a preset name
 * maps to a fixed speed, and anything else is parsed as a number and divided by ten. The speed is
 * range-checked before targets are resolved, then setWalkSpeed applies it to each target and uses
 * the label in the messages.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sets walk speed from a preset name (Low, Normal, Medium, High) or from a number divided by ten,
 * for the sender or the selected players.
 */
public class WalkSpeedCommand extends ToggleableCommand {
    public WalkSpeedCommand(BookshelfPlugin plugin) {
        super(plugin, "walkspeed", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.walkspeed");

        this.withArguments(new StringArgument("speed_value")
                .replaceSuggestions(ArgumentSuggestions.strings("Low", "Normal", "Medium", "High")));
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        this.withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        this.executes((sender, args) -> {
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
            String raw = (String) args.get("speed_value");
            // For a preset the label is this title-cased text; the default branch replaces it with
            // the raw number.
            String label = StringHelper.titleCase(raw, false);
            // Normal is Bukkit's default walk speed of 0.2. Other input is a number divided by ten,
            // and Bukkit only accepts -1 to 1.
            float speed = switch (raw.toUpperCase()) {
                case "LOW" -> 0.1f;
                case "NORMAL" -> 0.2f;
                case "MEDIUM" -> 0.5f;
                case "HIGH" -> 1f;
                // label is set before parsing so "5" is shown as typed; it yields 0.5.
                default -> {
                    try {
                        label = raw;
                        yield Float.parseFloat(raw) / 10f;
                    } catch (NumberFormatException e) {
                        // NaN marks text that is neither a preset nor a number, so the range check
                        // below rejects it.
                        yield Float.NaN;
                    }
                }
            };
            // Written as a negation so NaN, which fails every comparison, is rejected: "15" gives
            // 1.5 and fails, "-10" gives -1 and passes.
            if (!(speed >= -1 && speed <= 1)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Not a valid walk speed value"));
                return;
            }
            // Targets are resolved only after the value passed, so a bad value never triggers
            // target errors.
            Collection<Player> players = targetsOrSender(sender, (Collection<Player>) args.get("targets"));
            if (players != null) {
                // label may be reassigned in the switch, so it is copied into an effectively final
                // variable for the lambda.
                String type = label;
                players.forEach(p -> setWalkSpeed(sender, p, type, speed, isSilent));
            }
        });
    }

    private void setWalkSpeed(CommandSender sender, Player target, String type, float speed, boolean silent) {
        target.setWalkSpeed(speed);
        // Silent only hides the target's own message; the sender is still told about others.
        if (!silent)
            target.sendMessage(Component.text(String.format("Your walk speed has been set to %s.", type)));
        // Identity comparison: a player changing their own speed gets only the first message.
        if (target != sender)
            sender.sendMessage(Component.text(String.format("%s's walk speed has been set to %s.", target.getName(), type)));
    }
}
