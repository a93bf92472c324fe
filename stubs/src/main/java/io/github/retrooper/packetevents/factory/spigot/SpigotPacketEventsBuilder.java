// Stand-in for PacketEvents' SpigotPacketEventsBuilder (not served by any registry here).
package io.github.retrooper.packetevents.factory.spigot;

import com.github.retrooper.packetevents.bookshelf.PacketEventsAPI;
import com.github.retrooper.packetevents.bookshelf.settings.PacketEventsSettings;
import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {
    // The stand-in API keeps no plug-in or settings state: nothing here reads them.
    public static PacketEventsAPI<Plugin> build(Plugin plugin, PacketEventsSettings settings) {
        return new PacketEventsAPI<>();
    }
}
