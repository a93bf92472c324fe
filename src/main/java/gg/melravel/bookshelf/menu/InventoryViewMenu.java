/*
 * Builds a 45-slot chest inventory titled with the target's name, fills it from the target's
 * inventory contents, and opens it for the viewer through the menu manager with a click handler.
 */
package gg.melravel.bookshelf.menu;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A read-only copy of the target's inventory (storage, armour, off hand) shown to the viewer.
 */
public class InventoryViewMenu {

    private final BookshelfPlugin plugin;
    private final Player viewer;
    private final Player target;

    public InventoryViewMenu(BookshelfPlugin plugin, Player viewer, Player target) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
    }

    public void open() {
        // The view is a separate inventory filled once here, so later changes to the target's
        // inventory do not show until it is opened again.
        Inventory inventory = Bukkit.createInventory(null, 45, MiniMessageHelper.deserialize(target.getName() + "'s Inventory"));
        inventory.setContents(target.getInventory().getContents());
        // Every interaction is cancelled, which keeps the viewer from taking or placing items.
        plugin.getMenuManager().open(viewer, inventory, event -> event.setCancelled(true));
    }
}
