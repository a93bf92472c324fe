/*
 * Gives the running player a stack of a registered custom item, built from that item's builder.
 * The stack is given only if the PlayerCraftCustomItemEvent fired with it is not cancelled. The
 * item id is looked up through the item manager. The optional amount defaults to 1. Any exception
 * during the lookup, build or give is printed to the error stream, and the player gets no message
 * for it.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerCraftCustomItemEvent;
import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftCommand extends CommandAPICommand {
    private final BookshelfPlugin plugin;

    public CraftCommand(BookshelfPlugin plugin) {
        super("craft");

        this.withAliases("ci");
        this.withPermission("lodestone.bookshelf.commands.craft");

        // Suggestions are the ids of every item the item manager holds at completion time.
        this.withArguments(
                new StringArgument("item").replaceSuggestions(
                        ArgumentSuggestions.strings((info) -> plugin.getItemManager().getItems().stream().map(CustomItem::id).toArray(String[]::new))
                )
        );
        // CommandAPI rejects amounts below 1 before the executor runs, so amount is at least 1
        // here.
        this.withOptionalArguments(
                new IntegerArgument("amount", 1, Integer.MAX_VALUE)
        );

        this.executesPlayer(this::executeCommand);

        // The field is set after the executor is registered, which works because the executor only
        // reads it when the command actually runs.
        this.plugin = plugin;
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        if (arguments.get(0) instanceof String itemName) {
            try {
                CustomItem customItem = this.plugin.getItemManager().getItemById(itemName);
                if (customItem != null) {
                    // The second argument is an Integer only when an amount was typed, so "/craft
                    // <id>" gives 1.
                    int amount = arguments.get(1) instanceof Integer ? (Integer) arguments.get(1) : 1;
                    ItemStack itemStack = customItem.getBuilder().build();

                    // The amount is set before the event is built, so listeners see the final
                    // stack size.
                    itemStack.setAmount(amount);

                    PlayerCraftCustomItemEvent event = new PlayerCraftCustomItemEvent(player, customItem, itemStack);
                    // If a listener cancels the event, callEvent returns false and the player gets
                    // neither the item nor a message. What the inventory can't hold is dropped at his feet.
                    if (event.callEvent()) {
                        player.getInventory().addItem(itemStack).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
                        // The message shows the amount and the item id passed through
                        // StringHelper.titleCase.
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("You've been given <yellow>x%s<white> of <yellow>%s", amount, StringHelper.titleCase(customItem.id(), true))));
                    }
                } else {
                    // An id that is not registered gets this red message and no event is fired.
                    player.sendMessage(Component.text("That custom id doesn't exist!").color(NamedTextColor.RED));
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
