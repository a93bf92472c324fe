// Stand-in for PacketEvents' Sound (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.protocol.sound;

import com.github.retrooper.packetevents.bookshelf.protocol.mapper.MappedEntity;

public interface Sound extends MappedEntity {
}
