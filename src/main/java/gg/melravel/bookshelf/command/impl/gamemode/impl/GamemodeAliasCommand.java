/*
 * Registers "gm", which takes the game mode as its first argument; config key
 * commands.gamemode.gm.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

public class GamemodeAliasCommand extends GamemodeBase {
    public GamemodeAliasCommand(BookshelfPlugin plugin) {
        super(plugin, "gm", null);
    }
}
