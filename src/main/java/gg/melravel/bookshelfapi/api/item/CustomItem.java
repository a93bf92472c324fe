package gg.melravel.bookshelfapi.api.item;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * An item with its own behaviour, registered with the custom item manager. Items built from
 * {@link #getBuilder()} are recognised by their type and display name.
 */
public abstract class CustomItem {

    public abstract String id();

    public abstract ItemBuilder getBuilder();

    /**
     * Runs when a player holding this item in the main hand uses it on an entity.
     */
    public void onUseOnEntity(Player player, Entity entity, Cancellable event) {
    }
}
