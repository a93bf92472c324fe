// Stand-in for PacketEvents' EventManager (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        this.listeners.add(listener);
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        this.listeners.remove(listener);
    }

    public void callEvent(PacketSendEvent event) {
        // Calls listeners in registration order; PacketEvents orders them by listener priority.
        for (PacketListenerCommon listener : this.listeners) {
            listener.onPacketSend(event);
        }
    }
}
