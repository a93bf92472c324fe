/*
 * Teleports every online player to the player who runs the command, then reports a count and the
 * sender's name. Senders who are not players are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TeleportAllCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public TeleportAllCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportall", "moderation");
        this.plugin = plugin;

        this.withAliases("tpall");

        this.withPermission("lodestone.bookshelf.commands.moderation.teleportall");

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // The loop includes the sender, who is teleported to their own position.
            this.plugin.getServer().getOnlinePlayers().forEach((p) -> p.teleport(player));

            // The count is the online player list size read again at message time, including the
            // sender. With 5 players online, the message reads "Teleported 5 players to <name>."
            player.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported %s players to %s.",
                    this.plugin.getServer().getOnlinePlayers().size(),
                    player.getName())));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
