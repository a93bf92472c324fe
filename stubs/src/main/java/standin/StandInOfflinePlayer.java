// Stand-in for Paper's offline player implementation (CraftOfflinePlayer) (no registry serves Paper).
package standin;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public record StandInOfflinePlayer(UUID uuid, String name) implements OfflinePlayer {
    @Override
    public String getName() {
        // Stored name, unlike Paper, which reads it from the profile.
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }
}
