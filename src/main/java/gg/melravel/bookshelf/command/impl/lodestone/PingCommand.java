/*
 * Reports the ping of the running player or of an optional target player. If the target is
 * vanished, the sender is told no player was found and the ping is not shown.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class PingCommand extends ToggleableCommand {
    public PingCommand(BookshelfPlugin plugin) {
        super(plugin, "ping");

        this.withOptionalArguments(
                new PlayerArgument("target")
        );

        this.executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        // The sender is the target when no player argument was given.
        Player target = arguments.get(0) instanceof Player ? (Player) arguments.get(0) : player;
        // The vanish check also covers the sender's own ping, so a vanished player checking
        // themselves gets the not-found message.
        if (plugin.getVanishManager().isVanished(target)) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
            return;
        }

        // A reference comparison picks "Your" for self checks and "<name>'s" otherwise. getPing is
        // shown in milliseconds.
        player.sendMessage(MiniMessageHelper.deserialize(String.format("%s ping is <yellow>%s <reset>ms!",
                target == player ? "Your" : String.format("%s's", target.getName()),
                target.getPing())));
    }
}
