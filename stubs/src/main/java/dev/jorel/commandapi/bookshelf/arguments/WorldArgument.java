// Stand-in for CommandAPI's WorldArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A loaded world, by name. */
public class WorldArgument extends Argument<World> {
    public WorldArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public World parse(CommandSender sender, String text) {
        World world = Bukkit.getWorld(text);
        if (world == null) throw bad("Unknown world: " + text);
        return world;
    }
}
