// Stand-in for PacketEvents' MappedEntity (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.protocol.mapper;

import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;

public interface MappedEntity {
    ResourceLocation getName();
}
