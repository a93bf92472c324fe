package gg.melravel.bookshelf.storage.infraction;

import com.google.gson.JsonObject;

import gg.melravel.bookshelf.network.NetworkManager;

import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

/**
 * Bans, kicks, mutes, warnings and IP bans keyed by player UUID (IP bans by
 * UUID.nameUUIDFromBytes("ip:" + ip)). Removing an infraction only marks it inactive, so it stays
 * in the history.
 */
public interface PlayerInfractionStorage {

    void initialize();

    CompletableFuture<Void> addInfraction(PlayerInfraction infraction);

    CompletableFuture<Void> removeInfraction(UUID player, InfractionType type);

    /**
     * The newest infraction of that type still in force, or null.
     */
    CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type);

    /**
     * A new mutable list of every infraction of that type still in force.
     */
    CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type);

    /**
     * Tells the other servers (BookshelfPlugin's "infractions" handler) about an ADD or REMOVE. A
     * player online here was already told or kicked by the command, so nothing is sent for him.
     */
    static void publish(NetworkManager networkManager, String action, PlayerInfraction infraction) {
        if (networkManager == null || Bukkit.getPlayer(infraction.player()) != null) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("player", infraction.player().toString());
        json.addProperty("action", action);
        json.addProperty("type", infraction.type().name());
        json.addProperty("reason", Objects.toString(infraction.reason(), ""));
        json.addProperty("issuer", Objects.toString(infraction.issuer(), ""));
        json.addProperty("expiresAt", infraction.expiresAt());
        networkManager.publish("infractions", Base64.getEncoder().encodeToString(json.toString().getBytes()));
    }

    record PlayerInfraction(UUID player, InfractionType type, String reason, String issuer, long issuedAt,
                            long expiresAt, boolean active) {

        /**
         * Active and not expired; an expiresAt of -1 never expires.
         */
        public boolean inForce() {
            return active && (expiresAt == -1 || expiresAt > System.currentTimeMillis());
        }
    }

    enum InfractionType {
        BAN, KICK, MUTE, WARN, IP_BAN
    }
}
