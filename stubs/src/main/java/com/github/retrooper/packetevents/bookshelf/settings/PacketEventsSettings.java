// Stand-in for PacketEvents' PacketEventsSettings (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.settings;

// The stand-in has no update check, client connections or stack traces to configure.
public class PacketEventsSettings {
    public PacketEventsSettings checkForUpdates(boolean value) {
        return this;
    }

    public PacketEventsSettings fullStackTrace(boolean value) {
        return this;
    }

    public PacketEventsSettings kickIfTerminated(boolean value) {
        return this;
    }

    public PacketEventsSettings kickOnPacketException(boolean value) {
        return this;
    }
}
