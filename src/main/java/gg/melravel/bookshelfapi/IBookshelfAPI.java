/*
 * Gives other plug-ins one typed entry point to eight managers; the running implementation is set
 * through BookshelfAPI.initInternalApi.
 */
package gg.melravel.bookshelfapi;

import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.manager.ICooldownManager;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.IGameManager;
import gg.melravel.bookshelfapi.api.manager.IMenuManager;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;
import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;

/**
 * What Bookshelf offers other plug-ins, reached through {@link BookshelfAPI#get()}.
 */
public interface IBookshelfAPI {

    IChatManager getChatManager();

    ICustomItemManager getItemManager();

    /**
     * Backed by GameManager, whose PvP flag starts on at each start and is not saved.
     */
    IGameManager getGameManager();

    /**
     * PlayerManager's chat-channel lookup joins on storage, so calling it from the main thread
     * blocks that thread until the answer arrives.
     */
    IPlayerManager getPlayerManager();

    IVanishManager getVanishManager();

    IScoreboardManager getScoreboardManager();

    IMenuManager getMenuManager();

    ICooldownManager getCooldownManager();
}
