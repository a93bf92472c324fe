/*
 * Keeps the whole infractions file in one FileConfiguration loaded by initialize, which must run
 * before any other call. Each public method is synchronized on the instance and the private
 * helpers run only from inside them, so the shared config is never touched by two threads at once.
 * Changes go through write and save and are then announced with PlayerInfractionStorage.publish;
 * lookups run find over a player's section, which rebuilds records with read and keeps only those
 * in force. Every future is returned already completed.
 */
package gg.melravel.bookshelf.storage.infraction.impl;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * YAML-backed storage in dataFolder/data/infractions.yml, keyed as "<uuid>.<n>.<field>" with n
 * counting that player's infractions from 0. Reads are served from memory; every change is saved
 * at once, so answers are complete when returned.
 */
public class LocalPlayerInfractionStorage implements PlayerInfractionStorage {

    private final File dataFile;
    private final NetworkManager networkManager;
    private FileConfiguration config;

    public LocalPlayerInfractionStorage(File dataFolder, NetworkManager networkManager) {
        this.dataFile = new File(dataFolder, "data/infractions.yml");
        this.networkManager = networkManager;
    }

    @Override
    public synchronized void initialize() {
        this.config = YamlConfiguration.loadConfiguration(dataFile);
    }

    @Override
    public synchronized CompletableFuture<Void> addInfraction(PlayerInfraction infraction) {
        ConfigurationSection section = config.getConfigurationSection(infraction.player().toString());
        // The next index is the count of existing entries, e.g. a player holding 0, 1 and 2 gets
        // 3, and a first infraction gets 0.
        write(infraction.player() + "." + (section == null ? 0 : section.getKeys(false).size()), infraction);
        save();
        PlayerInfractionStorage.publish(networkManager, "ADD", infraction);
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public synchronized CompletableFuture<Void> removeInfraction(UUID player, InfractionType type) {
        PlayerInfraction removed = null;
        // Every in-force match is switched off, not only the newest; the one published is the last
        // in key order.
        for (Map.Entry<String, PlayerInfraction> entry : find(player, type).entrySet()) {
            config.set(player + "." + entry.getKey() + ".active", false);
            removed = entry.getValue();
        }
        // When nothing matched there is no save and no message to other servers.
        if (removed != null) {
            save();
            PlayerInfractionStorage.publish(networkManager, "REMOVE", removed);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public synchronized CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type) {
        // Newest by issuedAt; when two share a timestamp, the one met first in key order is kept.
        return CompletableFuture.completedFuture(find(player, type).values().stream()
                .max(Comparator.comparingLong(PlayerInfraction::issuedAt)).orElse(null));
    }

    @Override
    public synchronized CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type) {
        List<PlayerInfraction> list = new ArrayList<>();
        for (String key : config.getKeys(false)) {
            // Every top-level key must parse as a UUID, which IP-ban keys also are; any other key
            // makes fromString throw.
            list.addAll(find(UUID.fromString(key), type).values());
        }
        return CompletableFuture.completedFuture(list);
    }

    /**
     * The player's infractions of that type in force, by their key under the player.
     */
    private Map<String, PlayerInfraction> find(UUID player, InfractionType type) {
        Map<String, PlayerInfraction> found = new LinkedHashMap<>();
        ConfigurationSection section = config.getConfigurationSection(player.toString());
        if (section != null) {
            for (String key : section.getKeys(false)) {
                PlayerInfraction infraction = read(player, section.getConfigurationSection(key));
                if (infraction.type() == type && infraction.inForce()) {
                    found.put(key, infraction);
                }
            }
        }
        return found;
    }

    /**
     * type must name an InfractionType or valueOf throws; missing numbers read as 0 and a missing
     * active flag as false, which makes such a record never in force.
     */
    private PlayerInfraction read(UUID player, ConfigurationSection s) {
        return new PlayerInfraction(player, InfractionType.valueOf(s.getString("type")), s.getString("reason"),
                s.getString("issuer"), s.getLong("issued_at"), s.getLong("expires_at"), s.getBoolean("active"));
    }

    private void write(String path, PlayerInfraction infraction) {
        config.set(path + ".type", infraction.type().name());
        config.set(path + ".reason", infraction.reason());
        config.set(path + ".issuer", infraction.issuer());
        config.set(path + ".issued_at", infraction.issuedAt());
        config.set(path + ".expires_at", infraction.expiresAt());
        config.set(path + ".active", infraction.active());
    }

    private void save() {
        try {
            // An IOException surfaces as a RuntimeException thrown from the calling method rather
            // than as a failed future.
            config.save(dataFile);
        } catch (Exception e) {
            throw new RuntimeException("Failed to save infractions.yml", e);
        }
    }
}
