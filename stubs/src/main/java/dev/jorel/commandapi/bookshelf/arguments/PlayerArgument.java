// Stand-in for CommandAPI's PlayerArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** One online player, by name or selector. */
public class PlayerArgument extends Argument<Player> {
    public PlayerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Player parse(CommandSender sender, String text) {
        return EntitySelectorArgument.select(sender, text, Player.class, true).get(0);
    }
}
