// Stand-in for Paper's com.destroystokyo.paper.event.player.PlayerAdvancementCriterionGrantEvent (no registry serves Paper).
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerAdvancementCriterionGrantEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Takes only the player; Paper's event also carries the advancement and criterion.
     */
    public PlayerAdvancementCriterionGrantEvent(Player who) {
        super(who);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
