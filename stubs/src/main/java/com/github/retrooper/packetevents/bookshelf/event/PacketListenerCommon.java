// Stand-in for PacketEvents' PacketListenerCommon (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.event;

public abstract class PacketListenerCommon {
    public void onPacketSend(PacketSendEvent event) {
    }
}
