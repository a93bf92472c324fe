// Stand-in for PacketEvents' PacketListenerAbstract (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.event;

public abstract class PacketListenerAbstract extends PacketListenerCommon {
}
