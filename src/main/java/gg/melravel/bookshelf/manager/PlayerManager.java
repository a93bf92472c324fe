package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;

import org.bukkit.entity.Player;

public class PlayerManager implements IPlayerManager {

    private final PlayerDataStorage playerDataStorage;

    public PlayerManager(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        this.playerDataStorage = playerDataStorage;
    }

    /**
     * The player's chat channel, or null when none is stored. Waits for the storage.
     */
    @Override
    public String getCurrentChatChannel(Player player) {
        return playerDataStorage.getCurrentChatChannel(player.getUniqueId()).join();
    }
}
