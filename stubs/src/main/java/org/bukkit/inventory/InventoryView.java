// Stand-in for Paper's org.bukkit.inventory.InventoryView (no registry serves Paper).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/**
 * Concrete here, keeping only the top inventory and the title.
 */
public class InventoryView {
    private final Inventory top;
    private final Component title;

    public InventoryView(Inventory top, Component title) {
        this.top = top;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Component title() {
        return title;
    }
}
