/*
 * Keeps each player's settings as separate YAML entries, one path per setting, and answers the
 * interface from the in-memory configuration. Getters fall back to fixed defaults when a path is
 * missing: flags default to false except can_receive_messages, which defaults to true, and the
 * chat channel defaults to "ALL". Setters change one path and then call save, both inside the same
 * lock, so a successful save writes a state that includes the change. The blocked list is a YAML
 * string list of UUIDs that is read, changed and written back as a whole.
 */
package gg.melravel.bookshelf.storage.player.impl;

import gg.melravel.bookshelf.storage.player.PlayerDataStorage;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * YAML-backed storage in one file, dataFolder/data/players.yml, keyed as "<uuid>.<field>". The
 * file is read once, at construction. Reads are served from memory and complete immediately, while
 * every write runs on the common pool and rewrites the whole file. Every access to config holds
 * this storage's lock, so writes and reads never overlap.
 */
public class LocalPlayerDataStorage implements PlayerDataStorage {

    private final FileConfiguration config;
    private final File dataFile;

    public LocalPlayerDataStorage(File dataFolder) {
        // Resolved against the plugin's data folder; while the file does not exist yet, every
        // getter returns its default until the first save.
        this.dataFile = new File(dataFolder, "data/players.yml");
        this.config = YamlConfiguration.loadConfiguration(dataFile);
    }

    @Override
    public synchronized CompletableFuture<Boolean> isGodMode(UUID player) {
        return CompletableFuture.completedFuture(config.getBoolean(player.toString() + ".godmode", false));
    }

    @Override
    public CompletableFuture<Void> setGodMode(UUID player, boolean enabled) {
        // The lock is taken inside the task, so the caller's thread never waits for disk;
        // concurrent writes run one at a time in whatever order the pool starts them.
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                config.set(player.toString() + ".godmode", enabled);
                save();
            }
        });
    }

    @Override
    public synchronized CompletableFuture<Boolean> isVanished(UUID player) {
        return CompletableFuture.completedFuture(config.getBoolean(player.toString() + ".vanished", false));
    }

    @Override
    public CompletableFuture<Void> setVanished(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                config.set(player.toString() + ".vanished", enabled);
                save();
            }
        });
    }

    @Override
    public synchronized CompletableFuture<Boolean> canReceiveMessages(UUID player) {
        return CompletableFuture.completedFuture(config.getBoolean(player.toString() + ".can_receive_messages", true));
    }

    @Override
    public CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                config.set(player.toString() + ".can_receive_messages", canReceive);
                save();
            }
        });
    }

    @Override
    public CompletableFuture<java.util.List<UUID>> getBlockedPlayers(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                // Unlike the flag getters, this read runs on the common pool; a missing path
                // yields an empty list, and an entry that is not a valid UUID makes fromString
                // throw and fails the future.
                java.util.List<String> list = config.getStringList(player.toString() + ".blocked_players");
                return list.stream()
                        .map(UUID::fromString)
                        .collect(java.util.stream.Collectors.toList());
            }
        });
    }

    @Override
    public CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                java.util.List<String> list = config.getStringList(player.toString() + ".blocked_players");
                // Blocking the same UUID twice leaves one entry and skips the second save.
                if (!list.contains(blocked.toString())) {
                    list.add(blocked.toString());
                    // Concatenating player uses its toString, so this is the same path that was
                    // read; setting the list back puts the new entry into config before save.
                    config.set(player + ".blocked_players", list);
                    save();
                }
            }
        });
    }

    @Override
    public CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                java.util.List<String> list = config.getStringList(player.toString() + ".blocked_players");
                // Unblocking a UUID that is not listed returns without saving; remove takes out
                // one matching string, and addBlockedPlayer keeps the list free of duplicates.
                if (list.contains(blocked.toString())) {
                    list.remove(blocked.toString());
                    config.set(player + ".blocked_players", list);
                    save();
                }
            }
        });
    }

    @Override
    public CompletableFuture<UUID> getLatestWhisper(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                // A player with no recorded whisper completes with null rather than failing.
                String s = config.getString(player.toString() + ".latest_whisper", null);
                return s != null ? UUID.fromString(s) : null;
            }
        });
    }

    @Override
    public CompletableFuture<Void> setLatestWhisper(UUID player, UUID target) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                // The target is stored in string form so getLatestWhisper can parse it back with
                // fromString.
                config.set(player.toString() + ".latest_whisper", target.toString());
                save();
            }
        });
    }

    @Override
    public synchronized CompletableFuture<Boolean> isSocialSpyEnabled(UUID player) {
        return CompletableFuture.completedFuture(config.getBoolean(player.toString() + ".social_spy_enabled", false));
    }

    @Override
    public CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                config.set(player.toString() + ".social_spy_enabled", enabled);
                save();
            }
        });
    }

    @Override
    public synchronized CompletableFuture<String> getCurrentChatChannel(UUID player) {
        return CompletableFuture.completedFuture(config.getString(player.toString() + ".current_chat_channel", "ALL"));
    }

    @Override
    public CompletableFuture<Void> setCurrentChatChannel(UUID player, String channelName) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                config.set(player.toString() + ".current_chat_channel", channelName);
                save();
            }
        });
    }

    /**
     * Runs only while the caller holds the lock, so no other thread changes config mid-write.
     */
    private void save() {
        try {
            config.save(dataFile);
        } catch (Exception e) {
            // The unchecked wrapper lets save be called from the runAsync lambdas; the future then
            // completes exceptionally, while the value already set in memory stays there.
            throw new RuntimeException("Failed to save local_players.yml", e);
        }
    }
}
