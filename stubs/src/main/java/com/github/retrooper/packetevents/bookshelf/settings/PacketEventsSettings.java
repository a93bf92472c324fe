// Stand-in for PacketEvents' PacketEventsSettings (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.settings;

public class PacketEventsSettings {
    private boolean checkForUpdates = true, fullStackTrace, kickIfTerminated = true, kickOnPacketException = true;

    public PacketEventsSettings checkForUpdates(boolean value) {
        this.checkForUpdates = value;
        return this;
    }

    public PacketEventsSettings fullStackTrace(boolean value) {
        this.fullStackTrace = value;
        return this;
    }

    public PacketEventsSettings kickIfTerminated(boolean value) {
        this.kickIfTerminated = value;
        return this;
    }

    public PacketEventsSettings kickOnPacketException(boolean value) {
        this.kickOnPacketException = value;
        return this;
    }
}
