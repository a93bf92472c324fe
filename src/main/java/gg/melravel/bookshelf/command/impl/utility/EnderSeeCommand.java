/*
 * Registers /endersee (alias esee) under commands.utility.endersee; it opens a player's ender
 * chest for the sender and plays the open sound.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Players only. Opens the chosen player's ender chest, or the sender's own when no player is given.
 */
public class EnderSeeCommand extends ToggleableCommand {

    public EnderSeeCommand(BookshelfPlugin plugin) {
        super(plugin, "endersee", "utility");
        this.withAliases("esee");

        this.withOptionalArguments(new PlayerArgument("target"));

        this.withPermission("lodestone.bookshelf.commands.utility.endersee");
        this.executesPlayer((player, args) -> {
            // args.get(0) is the optional target; when it is omitted the value is not a Player, so
            // the sender's own chest is used.
            Player target = args.get(0) instanceof Player p ? p : player;
            player.openInventory(target.getEnderChest());
            // Player.playSound is heard only by the viewer, at their own location.
            player.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1);
        });
    }
}
