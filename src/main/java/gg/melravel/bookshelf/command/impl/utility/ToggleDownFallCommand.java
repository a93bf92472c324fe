/*
 * Registers /toggledownfall under commands.utility.toggledownfall; it flips the storm state of the
 * sender's world, or of the first world for the console.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class ToggleDownFallCommand extends ToggleableCommand {
    public ToggleDownFallCommand(BookshelfPlugin plugin) {
        super(plugin, "toggledownfall", "utility");

        withPermission("lodestone.bookshelf.commands.utility.toggledownfall");

        executes((sender, args) -> {
            // The console has no world of its own, so the first loaded world is used.
            World world = sender instanceof Player player ? player.getWorld() : plugin.getServer().getWorlds().get(0);
            world.setStorm(!world.hasStorm());
            // hasStorm is read after setStorm, so the message names the new state.
            sender.sendMessage(MiniMessageHelper.deserialize(world.hasStorm() ? "Downfall started" : "Downfall stopped"));
        });
    }
}
