package gg.melravel.bookshelfapi.api.manager;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public interface IMenuManager {

    /**
     * Opens the inventory for the viewer; every click made while it is open goes to onClick.
     */
    void open(Player viewer, Inventory inventory, Consumer<InventoryClickEvent> onClick);
}
