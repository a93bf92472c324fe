/*
 * Registers "gmc", which sets creative mode for the sender or the selected players without a mode
 * argument.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

import org.bukkit.GameMode;

public class GmcCommand extends GamemodeBase {
    public GmcCommand(BookshelfPlugin plugin) {
        super(plugin, "gmc", GameMode.CREATIVE);
    }
}
