/*
 * Registers "gamemode", which takes the mode as its first argument; config key
 * commands.gamemode.gamemode.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

public class GamemodeCommand extends GamemodeBase {
    public GamemodeCommand(BookshelfPlugin plugin) {
        super(plugin, "gamemode", null);
    }
}
