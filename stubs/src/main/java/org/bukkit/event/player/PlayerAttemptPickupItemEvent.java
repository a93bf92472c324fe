// Stand-in for Paper's org.bukkit.event.player.PlayerAttemptPickupItemEvent (no registry serves Paper).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAttemptPickupItemEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Carries no item, unlike Paper's, whose getItem gives it.
     */
    public PlayerAttemptPickupItemEvent(Player player) {
        super(player);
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
