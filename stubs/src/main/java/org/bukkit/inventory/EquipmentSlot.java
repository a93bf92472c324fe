// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot (no registry serves Paper).
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
