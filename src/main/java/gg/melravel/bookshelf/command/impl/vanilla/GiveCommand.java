package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.ItemStackArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCommand extends ToggleableCommand {

    public GiveCommand(BookshelfPlugin plugin) {
        super(plugin, "give", "vanilla", false);

        withAliases("i", "item");

        withPermission("lodestone.bookshelf.commands.vanilla.give");

        withArguments(new ItemStackArgument("item"));

        withOptionalArguments(new IntegerArgument("count", 1));

        executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments args) {
        // Nothing is sent when the first argument is not an ItemStack.
        if (!(args.get(0) instanceof ItemStack itemStack)) return;

        // The ternary falls back to 1, so count is never null and the assertion below holds.
        Integer count = args.get(1) instanceof Integer
                ? (Integer) args.get(1) : 1;
        assert count != null;

        // The count is set on the stack itself. What addItem cannot fit into the inventory is
        // dropped at the player's feet, so the message below reports what was given.
        itemStack.setAmount(count);

        // addItem returns a map of leftover stacks, and each value is dropped as its own item
        // entity.
        player.getInventory().addItem(itemStack).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
        player.sendMessage(MiniMessageHelper.deserialize(
                String.format("Gave %s %s to %s.", count, StringHelper.titleCase(itemStack.getType().name(),
                        true), player.getName())
        ));
    }
}
