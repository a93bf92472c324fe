// Stand-in for PacketEvents' PacketTypeCommon (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.protocol.packettype;

public interface PacketTypeCommon {
}
