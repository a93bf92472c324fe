package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.manager.ICooldownManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Cooldowns per player and key, kept in memory as epoch-millisecond expiry times. Chat events
 * read them off the main thread, hence the concurrent maps.
 */
public class APICooldownManager implements ICooldownManager {

    private final Map<UUID, Map<String, Long>> expiries = new ConcurrentHashMap<>();

    public APICooldownManager(JavaPlugin plugin) {
    }

    @Override
    public boolean hasCooldown(Player player, String key) {
        Long expiry = expiries.getOrDefault(player.getUniqueId(), Map.of()).get(key);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    @Override
    public void setCooldown(Player player, String key, long millis) {
        expiries.computeIfAbsent(player.getUniqueId(), uuid -> new ConcurrentHashMap<>())
                .put(key, System.currentTimeMillis() + millis);
    }
}
