// Stand-in for Paper's org.bukkit.event.player.PlayerLoginEvent (no registry serves Paper).
package org.bukkit.event.player;

import java.net.InetAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public PlayerLoginEvent(Player player, InetAddress address) {
        super(player);
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public Result getResult() {
        return result;
    }

    public Component kickMessage() {
        return message;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public enum Result {
        ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }
}
