// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (no registry serves Paper).
package org.bukkit.inventory;

// Slots: 0-8 hotbar, 9-35 storage, 36-39 boots/leggings/chestplate/helmet, 40 off hand.
public interface PlayerInventory extends Inventory, EntityEquipment {
    int getHeldItemSlot();
}
