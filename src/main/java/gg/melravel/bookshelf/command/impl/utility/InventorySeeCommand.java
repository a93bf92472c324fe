/*
 * Opens an inventory view menu of a chosen online player, or of the sender, for a player sender,
 * after warning them and naming an install command.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.menu.InventoryViewMenu;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class InventorySeeCommand extends ToggleableCommand {

	public InventorySeeCommand(BookshelfPlugin plugin) {
		super(plugin, "inventorysee", "utility");
		this.withAliases("invsee", "isee");

		this.withOptionalArguments(new PlayerArgument("target"));

		this.withPermission("lodestone.bookshelf.commands.utility.inventorysee");
		this.executesPlayer((player, args) -> {
			Object targetArg = args.get(0);
			// When the optional target argument is absent, the viewer sees their own inventory.
			Player target = targetArg instanceof Player ? (Player) targetArg : player;
			player.sendMessage(MiniMessageHelper.deserialize("<yellow><bold>WARNING! <reset><yellow>This feature was " +
					"lazily coded! Bookshelf has a built-in installation module that allows you to install InvSee++! " +
					"To get started, run the command <underlined>\"/bookshelf install invsee++\""));
			// The menu is built fresh on every use; the chest-open sound then plays at the
			// viewer's own location at volume 1 and pitch 1.
			new InventoryViewMenu(plugin, player, target).open();
			player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1, 1);
		});
	}
}
