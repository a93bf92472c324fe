// Stand-in for PacketEvents' WrapperPlayServerSoundEffect (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.wrapper.play.server;

import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.sound.Sound;

public class WrapperPlayServerSoundEffect {
    private final Sound sound;

    public WrapperPlayServerSoundEffect(Sound sound) {
        this.sound = sound;
    }

    public WrapperPlayServerSoundEffect(PacketSendEvent event) {
        // Copies from the event's packet object; PacketEvents decodes packet bytes.
        this(((WrapperPlayServerSoundEffect) event.getPacket()).sound);
    }

    public Sound getSound() {
        return this.sound;
    }
}
