// Stand-in for Paper's org.bukkit.inventory.BlockInventoryHolder (no registry serves Paper).
package org.bukkit.inventory;

public interface BlockInventoryHolder extends InventoryHolder {
}
