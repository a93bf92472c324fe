/*
 * Carries the player, the CustomItem definition and the concrete ItemStack to listeners registered
 * on the shared HandlerList; the cancel flag is the only mutable state, and whoever fired the
 * event reads it back after dispatch.
 */
package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.item.CustomItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Fired by /craft before a custom item is given; cancelling it withholds the item.
 */
public class PlayerCraftCustomItemEvent extends PlayerEvent implements Cancellable {

    /**
     * One list per event class: Bukkit finds it through the static getHandlerList, and getHandlers
     * must return this same instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final CustomItem item;
    private final ItemStack itemStack;
    /**
     * Starts false, so an event no listener touches lets the craft go ahead.
     */
    private boolean cancelled;

    public PlayerCraftCustomItemEvent(Player player, CustomItem item, ItemStack itemStack) {
        super(player);
        this.item = item;
        // Stored as the reference passed in, so getItemStack hands listeners that same object, not
        // a copy.
        this.itemStack = itemStack;
    }

    public CustomItem getItem() {
        return item;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
