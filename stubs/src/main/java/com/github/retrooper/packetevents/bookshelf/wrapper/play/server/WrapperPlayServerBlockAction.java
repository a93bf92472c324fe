// Stand-in for PacketEvents' WrapperPlayServerBlockAction (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.wrapper.play.server;

import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.util.Vector3i;

public class WrapperPlayServerBlockAction {
    private final Vector3i blockPosition;
    private final int actionId, actionData;

    public WrapperPlayServerBlockAction(Vector3i blockPosition, int actionId, int actionData) {
        this.blockPosition = blockPosition;
        this.actionId = actionId;
        this.actionData = actionData;
    }

    /**
     * Copies the wrapper stored as the event's packet, where PacketEvents decodes the packet's
     * bytes.
     */
    public WrapperPlayServerBlockAction(PacketSendEvent event) {
        this((WrapperPlayServerBlockAction) event.getPacket());
    }

    private WrapperPlayServerBlockAction(WrapperPlayServerBlockAction packet) {
        this(packet.blockPosition, packet.actionId, packet.actionData);
    }

    public Vector3i getBlockPosition() {
        return this.blockPosition;
    }

    public int getActionId() {
        return this.actionId;
    }
}
