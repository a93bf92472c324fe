// Stand-in for PacketEvents' PacketEventsAPI (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf;

import com.github.retrooper.packetevents.bookshelf.event.EventManager;

public class PacketEventsAPI<T> {
    private final EventManager eventManager = new EventManager();
    private boolean loaded, initialized, terminated;

    public void load() {
        this.loaded = true;
    }

    public void init() {
        if (!this.loaded) load();
        this.initialized = true;
    }

    // Listeners get packets only between init() and terminate().
    public boolean isInitialized() {
        return this.initialized && !this.terminated;
    }

    public void terminate() {
        this.terminated = true;
    }

    public EventManager getEventManager() {
        return this.eventManager;
    }
}
