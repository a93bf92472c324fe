/*
 * Combines listeners over three stores: login checks read PlayerInfractionStorage, damage checks
 * read PlayerDataStorage, and location writes go through plugin.players(). Every storage call is
 * joined, so each handler waits for its answer on whichever thread Bukkit fires it on.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage.InfractionType;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage.PlayerInfraction;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Refuses banned players and IP-banned addresses at login, keeps players in god mode from taking
 * damage, and records where players die or stood before a teleport ("back_location", for /back)
 * and leave ("offline_location", for /tpoffline) in data/local_players.yml as "world;x;y;z;yaw;pitch".
 */
public class GeneralManager implements Listener {

    private final BookshelfPlugin plugin;
    private final PlayerDataStorage playerDataStorage;
    private final PlayerInfractionStorage infractionStorage;

    public GeneralManager(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;
        this.infractionStorage = infractionStorage;
    }

    @EventHandler
    public void on(AsyncPlayerPreLoginEvent event) {
        // This event fires off the main thread, so join holds up only this login; the UUID ban is
        // checked first and the address only when none is found.
        PlayerInfraction ban = infractionStorage.getActiveInfraction(event.getUniqueId(), InfractionType.BAN).join();
        if (ban == null) {
            // Keyed as BanIPCommand stores it.
            UUID ipKey = UUID.nameUUIDFromBytes(("ip:" + event.getAddress().getHostAddress()).getBytes());
            ban = infractionStorage.getActiveInfraction(ipKey, InfractionType.IP_BAN).join();
        }
        // Permanent bans store expiresAt -1; otherwise the remaining time is expiresAt minus now,
        // e.g. expiresAt 1,000,060,000 at now 1,000,000,000 passes 60,000 ms to getTimeString.
        if (ban != null) {
            // Same wording as BanCommand's kick.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, MiniMessageHelper.deserialize(ban.expiresAt() == -1
                    ? "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + ban.reason()
                    : "<red><bold>YOU ARE BANNED<reset>\n\n<red>" + ban.reason() + "\n\n<red>Expires In: "
                    + StringHelper.getTimeString(ban.expiresAt() - System.currentTimeMillis())));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(EntityDamageEvent event) {
        // join runs on the thread that fires the damage, so each hit on a player waits for the
        // god-mode lookup before it can be cancelled.
        if (event.getEntity() instanceof Player player && playerDataStorage.isGodMode(player.getUniqueId()).join()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void on(PlayerDeathEvent event) {
        saveLocation(event.getPlayer(), "back_location", event.getPlayer().getLocation());
    }

    /**
     * ignoreCancelled keeps a blocked teleport from overwriting back_location; each allowed
     * teleport replaces the previous value, including one saved at death.
     */
    @EventHandler(ignoreCancelled = true)
    public void on(PlayerTeleportEvent event) {
        saveLocation(event.getPlayer(), "back_location", event.getFrom());
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        saveLocation(event.getPlayer(), "offline_location", event.getPlayer().getLocation());
    }

    /**
     * Writes one value such as "world;10.5;64.0;-3.5;90.0;0.0" under "<uuid>.<key>" and saves the
     * whole file straight away, so every death, teleport and quit costs a file write.
     */
    private void saveLocation(Player player, String key, Location l) {
        plugin.players().set(player.getUniqueId() + "." + key, String.join(";", l.getWorld().getName(),
                String.valueOf(l.getX()), String.valueOf(l.getY()), String.valueOf(l.getZ()),
                String.valueOf(l.getYaw()), String.valueOf(l.getPitch())));
        plugin.players().save();
    }
}
