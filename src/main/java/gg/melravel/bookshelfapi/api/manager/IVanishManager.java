/*
 * Vanish state per player, queried or set by Player or by UUID, with separate vanish and unvanish
 * calls besides the boolean setters.
 */
package gg.melravel.bookshelfapi.api.manager;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface IVanishManager {

    void vanishPlayer(Player player);

    void unvanishPlayer(Player player);

    boolean isVanished(Player player);

    boolean isVanished(UUID uniqueId);

    void setVanished(Player player, boolean vanished);

    void setVanished(UUID uniqueId, boolean vanished);
}
