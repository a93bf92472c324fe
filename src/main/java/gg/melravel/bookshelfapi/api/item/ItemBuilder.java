/*
 * Builds item stacks of one material with an optional MiniMessage display name. Each build call
 * makes a new stack from the builder's current state, so one builder can be built again and again,
 * as the custom item manager does on every entity interaction.
 */
package gg.melravel.bookshelfapi.api.item;

import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final Material material;
    private Component name;

    public ItemBuilder(Material material) {
        this.material = material;
    }

    /**
     * Sets the display name, written in MiniMessage.
     */
    public ItemBuilder name(String miniMessage) {
        this.name = MiniMessageHelper.deserialize(miniMessage);
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
