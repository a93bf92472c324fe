package gg.melravel.bookshelfapi.api.util;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerLookupHelper {

    private PlayerLookupHelper() {
    }

    public static List<String> getOnlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    /**
     * The UUID of a player online or known to this server by that name (any case), or null.
     */
    public static UUID resolvePlayerUUID(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online.getUniqueId();
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(player.getName())) {
                return player.getUniqueId();
            }
        }
        return null;
    }

    /**
     * The last known name of that player, or null.
     */
    public static String resolvePlayerName(UUID uniqueId) {
        return Bukkit.getOfflinePlayer(uniqueId).getName();
    }
}
