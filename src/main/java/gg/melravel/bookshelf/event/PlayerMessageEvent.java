package gg.melravel.bookshelf.event;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired by /reply before the reply is delivered; cancelling it drops the message. The target
 * may be on another server of the network. It can be fired off the main thread, and is then
 * asynchronous.
 */
public class PlayerMessageEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID targetUniqueId;
    private final String targetName;
    private boolean cancelled;

    public PlayerMessageEvent(Player sender, Player target) {
        this(sender, target.getUniqueId(), target.getName());
    }

    public PlayerMessageEvent(Player sender, UUID targetUniqueId, String targetName) {
        super(sender, !Bukkit.isPrimaryThread());
        this.targetUniqueId = targetUniqueId;
        this.targetName = targetName;
    }

    public UUID getTargetUniqueId() {
        return targetUniqueId;
    }

    public String getTargetName() {
        return targetName;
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
