// Stand-in for the server's outgoing packets, seen through PacketEvents (not served by any registry here).
package standin.packets;

import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;
import com.github.retrooper.packetevents.bookshelf.util.Vector3i;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerBlockAction;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerSoundEffect;
import org.bukkit.entity.Player;
import standin.StandInServer;

public final class PacketOut {
    public static void blockAction(Player receiver, int x, int y, int z, int actionId, int actionParam) {
        send(receiver, PacketType.Play.Server.BLOCK_ACTION,
                new WrapperPlayServerBlockAction(new Vector3i(x, y, z), actionId, actionParam),
                "(packet) block action " + x + " " + y + " " + z + " " + actionId);
    }

    /**
     * x, y and z reach only the printed text, not the packet, unlike a real sound effect packet.
     */
    public static void soundEffect(Player receiver, String soundKey, int x, int y, int z) {
        var name = new ResourceLocation(soundKey);
        send(receiver, PacketType.Play.Server.SOUND_EFFECT, new WrapperPlayServerSoundEffect(() -> name),
                "(packet) sound " + soundKey + " at " + x + " " + y + " " + z);
    }

    // Runs the packet through the PacketEvents listeners, then prints it unless one cancelled it.
    private static void send(Player receiver, PacketTypeCommon type, Object packet, String text) {
        var event = new PacketSendEvent(receiver, type, packet);
        var api = PacketEvents.getAPI();
        if (api != null && api.isInitialized()) {
            api.getEventManager().callEvent(event);
        }
        // Printed, not sent to the client as on a real server.
        if (!event.isCancelled()) {
            StandInServer.get().out(receiver.getName(), text);
        }
    }
}
