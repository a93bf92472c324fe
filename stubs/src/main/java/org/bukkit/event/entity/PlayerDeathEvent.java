// Stand-in for Paper's org.bukkit.event.entity.PlayerDeathEvent (no registry serves Paper).
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityEvent {
    /**
     * Fixed here; Paper's event can also set it.
     */
    private final Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        super(player);
        this.deathMessage = deathMessage;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    public Component deathMessage() {
        return deathMessage;
    }
}
