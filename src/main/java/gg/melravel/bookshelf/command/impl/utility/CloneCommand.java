/*
 * Copies the sender's main-hand item, at an optional amount, or the sender's whole inventory to
 * each selected player other than the sender. The sender gets one message per copy. Only players
 * can run it.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CloneCommand extends ToggleableCommand {
    public CloneCommand(BookshelfPlugin plugin) {
        super(plugin, "clone", "utility", false);

        withPermission("lodestone.bookshelf.commands.utility.clone");

        // Arguments are read by index: 0 is the target list, 1 the type and 2 the optional count.
        withArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings("hand", "inventory")));
        withOptionalArguments(new IntegerArgument("count"));

        executes(this::executeCommand);
    }

    public void executeCommand(org.bukkit.command.CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // A value that isn't a list falls back to an empty list, which gets the "No players
            // found." reply.
            List<Player> targets = args.get(0) instanceof List<?> ? (List<Player>) args.get(0) : List.of();
            if (targets == null || targets.size() == 0) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>No players found."));
                return;
            }

            if (args.get(1) instanceof String type) {
                if (type.equals("hand")) {
                    if (player.getInventory().getItemInMainHand().getType().isAir()
                            || player.getInventory().getItemInMainHand().getAmount() == 0) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item."));
                        return;
                    }

                    // Copy so the sender's held stack keeps its amount
                    ItemStack itemStack = player.getInventory().getItemInMainHand().clone();
                    // The count defaults to 1; e.g. "hand 16" sets the copy to 16 whatever the
                    // held amount is.
                    Integer amount = args.get(2) instanceof Integer ? (Integer) args.get(2) : 1;
                    assert amount != null;
                    itemStack.setAmount(amount);

                    for (Player target : targets) {
                        // The sender is skipped, so selecting only yourself copies nothing and
                        // sends no message.
                        if (target == player) continue;
                        // Each target gets its own clone of the stack, added to free slots.
                        target.getInventory().addItem(itemStack.clone());
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Cloned %s %s to %s.",
                                amount,
                                StringHelper.titleCase(itemStack.getType().name(), true),
                                target.getName())));
                    }
                } else if (type.equals("inventory")) {
                    // setContents replaces each target's whole inventory with the sender's
                    // contents, armour and offhand included.
                    ItemStack[] contents = player.getInventory().getContents().clone();
                    for (Player target : targets) {
                        if (target == player) continue;
                        target.getInventory().setContents(contents);
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Cloned your inventory to %s.", target.getName())));
                    }
                } else {
                    // Any type other than hand or inventory is rejected, while a type that isn't a
                    // String does nothing at all.
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid type."));
                }
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
