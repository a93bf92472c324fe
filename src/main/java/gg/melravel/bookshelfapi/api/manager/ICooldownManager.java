package gg.melravel.bookshelfapi.api.manager;

import org.bukkit.entity.Player;

public interface ICooldownManager {

    boolean hasCooldown(Player player, String key);

    /**
     * Starts the cooldown {@code key} for the player, lasting {@code millis} milliseconds from now.
     */
    void setCooldown(Player player, String key, long millis);
}
