// Stand-in for Paper's org.bukkit.entity.Item (no registry serves Paper).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
