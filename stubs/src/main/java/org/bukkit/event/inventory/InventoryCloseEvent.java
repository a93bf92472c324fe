// Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent (no registry serves Paper).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
    private final HumanEntity player;
    private final Inventory inventory;

    public InventoryCloseEvent(HumanEntity player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * Gives the constructor's inventory; Paper gives the view's top inventory.
     */
    public Inventory getInventory() {
        return inventory;
    }
}
