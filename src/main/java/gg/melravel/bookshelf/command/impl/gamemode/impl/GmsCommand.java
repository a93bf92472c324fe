/*
 * Registers "gms", which sets survival mode for the sender or the selected players without a mode
 * argument.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

import org.bukkit.GameMode;

public class GmsCommand extends GamemodeBase {
    public GmsCommand(BookshelfPlugin plugin) {
        super(plugin, "gms", GameMode.SURVIVAL);
    }
}
