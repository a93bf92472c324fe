package gg.melravel.bookshelfapi.api.manager;

import org.bukkit.entity.Player;

public interface IPlayerManager {

    /**
     * The chat channel the player writes in, or null for the global one.
     */
    String getCurrentChatChannel(Player player);
}
