/*
 * Puts a copy of the item in the player's main hand on the head slot of themselves or of selected
 * living entities. When the only target is the sender, the held item and the current helmet swap
 * places. For other targets the helmet is set on each and the held stack stays in the hand. Only
 * players can run it, because the item comes from the sender's hand.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class HatCommand extends ToggleableCommand {
	private final BookshelfPlugin plugin;

	public HatCommand(BookshelfPlugin plugin) {
		super(plugin, "hat", "utility");
		this.withPermission("lodestone.bookshelf.commands.utility.hat");

		this.withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
		this.executes(this::executeCommand);

		this.plugin = plugin;
	}

	public void executeCommand(CommandSender sender, CommandArguments args) {
		if (sender instanceof Player) {
			// Entities that are not living entities are dropped, since only LivingEntity exposes
			// equipment; a missing selector becomes an empty list.
			List<LivingEntity> entities = new ArrayList<>(
					Objects.requireNonNullElse((List<Entity>) args.get("targets"), new ArrayList<Entity>()).stream()
							.filter(e -> e instanceof LivingEntity)
							.map(LivingEntity.class::cast)
							.toList()
			);
			// An empty list, from no selector or from a selector with only non-living matches,
			// falls back to the sender.
			if (entities.size() == 0)
				entities.add(((Player) sender));

			// The held stack is cloned so later changes to the hand slot do not alter what is
			// placed on the heads.
			ItemStack item = ((Player) sender).getInventory().getItemInMainHand().clone();
			if (item.isEmpty()) {
				sender.sendMessage(MiniMessageHelper.deserialize("<red>Please hold the item you want to wear."));
				return;
			}
			// The swap applies only when the sender is the single target; a selector that includes
			// the sender among others takes the broadcast path.
			if (entities.size() == 1 && entities.get(0).equals(sender)) {
				// Swap the held item with the current helmet
				ItemStack originalHelmet = ((Player) sender).getInventory().getHelmet() == null ? null : ((Player) sender).getInventory().getHelmet().clone();
				((Player) sender).getInventory().setItem(((Player) sender).getInventory().getHeldItemSlot(), originalHelmet);
				((Player) sender).getInventory().setHelmet(item);
				sender.sendMessage(Component.text("You are now wearing that item!"));
			} else {
				// Entities with no equipment are skipped silently but still counted in the message
				// below.
				entities.forEach(e -> {
					EntityEquipment equipment = e.getEquipment();
					if (equipment != null)
						equipment.setHelmet(item);
				});
				// The count is the size of the filtered list, for example "3 entities are now
				// wearing that item!".
				sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s entities are now wearing that item!", entities.size())));
			}
		} else {
			sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
		}
	}
}
