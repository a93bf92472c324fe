/*
 * Registers "gma", which sets adventure mode for the sender or the selected players without a mode
 * argument.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.GamemodeBase;

import org.bukkit.GameMode;

public class GmaCommand extends GamemodeBase {
    public GmaCommand(BookshelfPlugin plugin) {
        super(plugin, "gma", GameMode.ADVENTURE);
    }
}
