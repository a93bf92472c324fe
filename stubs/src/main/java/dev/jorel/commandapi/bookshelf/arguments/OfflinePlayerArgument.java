// Stand-in for CommandAPI's OfflinePlayerArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Any player name, online or not. */
public class OfflinePlayerArgument extends Argument<OfflinePlayer> {
    public OfflinePlayerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public OfflinePlayer parse(CommandSender sender, String text) {
        return Bukkit.getOfflinePlayer(text);
    }
}
