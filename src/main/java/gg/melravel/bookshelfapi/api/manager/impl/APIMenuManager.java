/*
 * Tracks one open menu per player by UUID. Open shows the inventory and records its click handler,
 * click events on that same inventory instance reach the handler, and closing that inventory drops
 * the record. Inventories are compared by identity, so an equal-looking but different inventory
 * never triggers the handler.
 */
package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.manager.IMenuManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the menu each player has open and hands the clicks made in it to the menu's handler.
 */
public class APIMenuManager implements IMenuManager, Listener {

    private final Map<UUID, Menu> openMenus = new HashMap<>();

    public APIMenuManager(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void open(Player viewer, Inventory inventory, Consumer<InventoryClickEvent> onClick) {
        // Opening closes the previous view first, so the new menu is recorded afterwards.
        viewer.openInventory(inventory);
        openMenus.put(viewer.getUniqueId(), new Menu(inventory, onClick));
    }

    @EventHandler
    public void on(InventoryClickEvent event) {
        Menu menu = openMenus.get(event.getWhoClicked().getUniqueId());
        // getInventory is the view's top inventory, so clicks in the player's own inventory below
        // still reach the handler while the menu is open.
        if (menu != null && menu.inventory() == event.getInventory()) {
            menu.onClick().accept(event);
        }
    }

    @EventHandler
    public void on(InventoryCloseEvent event) {
        Menu menu = openMenus.get(event.getPlayer().getUniqueId());
        // Only closing the recorded inventory clears the entry; closing some other view leaves the
        // menu registered.
        if (menu != null && menu.inventory() == event.getInventory()) {
            openMenus.remove(event.getPlayer().getUniqueId());
        }
    }

    private record Menu(Inventory inventory, Consumer<InventoryClickEvent> onClick) {
    }
}
