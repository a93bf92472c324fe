/*
 * Registers /top under commands.utility.top for players. It scans the column at the player's x and
 * z from the world's top height downward, checking each spot for two free blocks above a solid
 * one. The player is teleported to the first match or told that none exists.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Moves the player to the highest standing spot at the same x and z, found as WorldCommand does.
 */
public class TopCommand extends ToggleableCommand {
    public TopCommand(BookshelfPlugin plugin) {
        super(plugin, "top", "utility");
        withPermission("lodestone.bookshelf.commands.utility.top");

        executes((sender, args) -> {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                return;
            }
            // Cloning keeps the player's own Location untouched while y is changed; x, z, yaw and
            // pitch carry over to the teleport.
            Location location = player.getLocation().clone();
            World world = location.getWorld();
            // From the top down: two empty blocks over a solid one, never on the Nether's bedrock roof.
            for (int y = world.getMaxHeight(); y > world.getMinHeight(); y--) {
                // The block at y is the head space, the one below is the feet and the one below
                // that is the ground.
                location.setY(y);
                Block feet = location.getBlock().getRelative(BlockFace.DOWN);
                Block ground = feet.getRelative(BlockFace.DOWN);
                if (!location.getBlock().isEmpty() || !feet.isEmpty() || !ground.isSolid()
                        || world.getEnvironment() == World.Environment.NETHER && ground.getType() == Material.BEDROCK) {
                    continue;
                }
                // Example: solid ground at 64 with free blocks at 65 and 66 matches at y = 66, and
                // the player is placed at y = 65, standing on the ground.
                location.setY(y - 1);
                player.teleport(location);
                player.sendMessage(MiniMessageHelper.deserialize("Teleported to the top"));
                return;
            }
            // Reached only after every y down to just above the minimum height failed the check.
            player.sendMessage(MiniMessageHelper.deserialize("<red>There is no safe spot above you"));
        });
    }
}
