// Stand-in for PacketEvents' PacketEvents API holder (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf;

public final class PacketEvents {
    private static PacketEventsAPI<?> api;

    public static void setAPI(PacketEventsAPI<?> newApi) {
        api = newApi;
    }

    public static PacketEventsAPI<?> getAPI() {
        return api;
    }
}
