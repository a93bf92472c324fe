// Stand-in for PacketEvents' PacketType (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.protocol.packettype;

public final class PacketType {
    public static final class Play {
        public enum Server implements PacketTypeCommon {
            BLOCK_ACTION, SOUND_EFFECT
        }
    }
}
