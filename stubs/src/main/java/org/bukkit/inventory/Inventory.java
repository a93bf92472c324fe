// Stand-in for Paper's org.bukkit.inventory.Inventory (no registry serves Paper).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public interface Inventory {
    int getSize();

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    ItemStack[] getStorageContents();

    boolean contains(Material material, int amount);

    void clear();
}
