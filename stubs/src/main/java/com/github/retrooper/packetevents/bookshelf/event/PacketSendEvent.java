// Stand-in for PacketEvents' PacketSendEvent (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.event;

import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketTypeCommon;

public class PacketSendEvent {
    private final Object player;
    private final PacketTypeCommon packetType;
    private final Object packet;
    private boolean cancelled;

    // packet: the wrapper holding the packet's data, read back by the wrapper's event constructor.
    public PacketSendEvent(Object player, PacketTypeCommon packetType, Object packet) {
        this.player = player;
        this.packetType = packetType;
        this.packet = packet;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) this.player;
    }

    public PacketTypeCommon getPacketType() {
        return this.packetType;
    }

    public Object getPacket() {
        return this.packet;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
