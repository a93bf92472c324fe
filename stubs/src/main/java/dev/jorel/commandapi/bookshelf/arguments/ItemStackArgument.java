// Stand-in for CommandAPI's ItemStackArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/** An item id such as diamond_sword or minecraft:diamond_sword, as a fresh stack of one. */
public class ItemStackArgument extends Argument<ItemStack> {
    public ItemStackArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public ItemStack parse(CommandSender sender, String text) {
        Material material = Material.matchMaterial(text);
        if (material == null || !material.isItem()) throw bad("Unknown item: " + text);
        return new ItemStack(material);
    }
}
