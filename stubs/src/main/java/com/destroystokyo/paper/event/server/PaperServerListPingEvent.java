// Stand-in for Paper's com.destroystokyo.paper.event.server.PaperServerListPingEvent (no registry serves Paper).
package com.destroystokyo.paper.event.server;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.List;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PaperServerListPingEvent extends Event implements Cancellable {
    private final List<PlayerProfile> sample;
    private boolean cancelled;

    /**
     * Built from the sample alone; Paper's event extends ServerListPingEvent and is built from the
     * client, MOTD, counts, version and icon.
     */
    public PaperServerListPingEvent(List<PlayerProfile> sample) {
        this.sample = sample;
    }

    public List<PlayerProfile> getPlayerSample() {
        return sample;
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
