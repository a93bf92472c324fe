/*
 * Restores selected living entities, or the sending player, to full health and can also put out
 * fire. The executor resolves targets and the "s" (silent) and "e" (extinguish) flags, then passes
 * each living target to healEntity, which applies the heal and sends the messages.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class HealCommand extends ToggleableCommand {

	public HealCommand(BookshelfPlugin plugin) {
		super(plugin, "heal", "utility");
		this.withPermission("lodestone.bookshelf.commands.utility.heal");

		this.withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
		this.withOptionalArguments(new FlagArgument("flags", Set.of('s', 'e')));

		this.executes((sender, args) -> {
			Collection<Entity> entities = (Collection<Entity>) args.get("targets");
			boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
			boolean shouldExtinguish = FlagArgument.hasFlags(args.getByClass("flags", String.class), "e");

			if (sender instanceof Player) {
				if (entities == null) {
					Player target = (Player) sender;
					this.healEntity(sender, target, isSilent, shouldExtinguish);
				} else {
					// Non-living entities in the selection are ignored, so a selection made only
					// of non-living entities heals nothing.
					entities.stream()
							.filter(e -> e instanceof LivingEntity)
							.map(LivingEntity.class::cast)
							.forEach(p -> this.healEntity(sender, p, isSilent, shouldExtinguish));
				}
			} else {
				// The console must select at least one living entity; otherwise it gets the error
				// instead.
				if (entities != null && entities.stream().anyMatch(e -> e instanceof LivingEntity)) {
					entities.stream()
							.filter(e -> e instanceof LivingEntity)
							.map(LivingEntity.class::cast)
							.forEach(p -> this.healEntity(sender, p, isSilent, shouldExtinguish));
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
				}
			}
		});
	}

	private void healEntity(CommandSender sender, LivingEntity target, boolean silent, boolean extinguish) {
		// Health is set to the current value of the max-health attribute, which includes
		// modifiers; requireNonNull throws if the entity has no such attribute.
		double maxHealth = Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getValue();
		target.setHealth(maxHealth);
		if (!silent)
			target.sendMessage(MiniMessageHelper.deserialize("You've been healed!"));
		// Both the fire ticks and the visual fire flag are cleared, so the burning effect stops as
		// well as the damage.
		if (extinguish) {
			target.setFireTicks(0);
			target.setVisualFire(false);
		}
		// The sender is told only when healing someone else, so self-heals give just the target
		// message.
		if (!target.equals(sender))
			sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been healed!", target.getName())));
	}
}
