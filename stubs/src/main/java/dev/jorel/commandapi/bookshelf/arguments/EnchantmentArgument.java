// Stand-in for CommandAPI's EnchantmentArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;

/** An enchantment key such as sharpness or minecraft:sharpness. */
public class EnchantmentArgument extends Argument<Enchantment> {
    public EnchantmentArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Enchantment parse(CommandSender sender, String text) {
        NamespacedKey key = NamespacedKey.fromString(text);
        Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
        if (enchantment == null) throw bad("Unknown enchantment: " + text);
        return enchantment;
    }
}
