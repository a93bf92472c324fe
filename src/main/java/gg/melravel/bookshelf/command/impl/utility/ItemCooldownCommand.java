/*
 * Puts a use cooldown, given in seconds, on an item type for the player who runs the command, then
 * confirms it with the item name and a formatted time. Console senders are refused.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.ItemStackArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemCooldownCommand extends ToggleableCommand {
	private final BookshelfPlugin plugin;

	public ItemCooldownCommand(BookshelfPlugin plugin) {
		super(plugin, "itemcooldown", "utility");
		this.withAliases("ic");

		this.withPermission("lodestone.bookshelf.commands.utility.itemcooldown");
		this.withArguments(new ItemStackArgument("item"));
		this.withArguments(new IntegerArgument("seconds"));
		this.executes(this::executeCommand);

		this.plugin = plugin;
	}

	public void executeCommand(CommandSender sender, CommandArguments args) {
		if (sender instanceof Player) {
			// Both arguments must match their expected types; otherwise nothing happens and no
			// message is sent.
			if (args.get(0) instanceof ItemStack itemStack && args.get(1) instanceof Integer seconds) {
				// Cooldown is in ticks (20 per second)
				((Player) sender).setCooldown(itemStack.getType(), seconds * 20);
				// The cooldown is set on the item's material, so every stack of that type is
				// affected. The shown time is seconds times 1000, for example 5 becomes 5000 while
				// the tick count is 100. The int products wrap for seconds above 107,374,182.
				sender.sendMessage(MiniMessageHelper.deserialize(String.format("Set cooldown of %s to %s",
						StringHelper.titleCase(itemStack.getType().name(), true),
						StringHelper.getTimeString(seconds * 1000))));
			}
		} else {
			sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
		}
	}
}
