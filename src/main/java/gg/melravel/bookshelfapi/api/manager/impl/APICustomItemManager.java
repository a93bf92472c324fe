/*
 * Keeps custom items by id and, as a listener registered in the constructor, turns a main-hand use
 * on an entity into the matching item's onUseOnEntity call. On every event it rebuilds each
 * registered item's stack and compares material and display name, so other meta such as lore plays
 * no part in matching.
 */
package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registry of custom items. A held item counts as a custom item when its type and display name
 * equal those of the item's builder; using it on an entity runs the item's action.
 */
public class APICustomItemManager implements ICustomItemManager, Listener {

    /**
     * Insertion order decides which item wins when two share a type and name; registering an id
     * again replaces the earlier item but keeps its place in the order.
     */
    private final Map<String, CustomItem> items = new LinkedHashMap<>();

    public APICustomItemManager(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void register(CustomItem item) {
        items.put(item.id(), item);
    }

    @Override
    public Collection<CustomItem> getItems() {
        return items.values();
    }

    @Override
    public CustomItem getItemById(String id) {
        return items.get(id);
    }

    @EventHandler
    public void on(PlayerInteractEntityEvent event) {
        // Bukkit fires this event once per hand, so only the main-hand one is handled and an
        // item's action runs once per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack held = event.getPlayer().getInventory().getItemInMainHand();
        if (!held.hasItemMeta()) return;

        for (CustomItem item : items.values()) {
            ItemStack built = item.getBuilder().build();
            if (held.getType() == built.getType()
                    && Objects.equals(held.getItemMeta().displayName(), built.getItemMeta().displayName())) {
                item.onUseOnEntity(event.getPlayer(), event.getRightClicked(), event);
                return;
            }
        }
    }
}
