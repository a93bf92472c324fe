// Stand-in for Paper's org.bukkit.inventory.InventoryHolder (no registry serves Paper).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
