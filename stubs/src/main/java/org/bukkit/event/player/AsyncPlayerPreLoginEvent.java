// Stand-in for Paper's org.bukkit.event.player.AsyncPlayerPreLoginEvent (no registry serves Paper).
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    private final InetAddress address;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public AsyncPlayerPreLoginEvent(InetAddress address, UUID uniqueId) {
        super(true);
        this.address = address;
        this.uniqueId = uniqueId;
    }

    public InetAddress getAddress() {
        return address;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return result;
    }

    public Component kickMessage() {
        return message;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    /**
     * Only two of Paper's results; Paper also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
     */
    public enum Result {
        ALLOWED, KICK_BANNED
    }
}
