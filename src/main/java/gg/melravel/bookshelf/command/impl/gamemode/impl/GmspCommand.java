/*
 * Registers "gmsp", which sets spectator mode for the sender or the selected players without a
 * mode argument.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

import org.bukkit.GameMode;

public class GmspCommand extends GamemodeBase {
    public GmspCommand(BookshelfPlugin plugin) {
        super(plugin, "gmsp", GameMode.SPECTATOR);
    }
}
