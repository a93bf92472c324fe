/*
 * Ties the API's scoreboard handling to this plug-in, adding nothing beyond passing it up.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.manager.impl.APIScoreboardManager;

public class ScoreboardManager extends APIScoreboardManager {

    public ScoreboardManager(BookshelfPlugin plugin) {
        super(plugin);
    }
}
