/*
 * Moves the time in the sender's world, or in the first loaded world for non-player senders, to
 * 18000 ticks past the start of the current day, then reports the new time.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class MidnightCommand extends ToggleableCommand {
    public MidnightCommand(BookshelfPlugin plugin) {
        super(plugin, "midnight", "utility");

        withPermission("lodestone.bookshelf.commands.utility.midnight");

        executes((sender, args) -> {
            World world = sender instanceof Player player
                    ? player.getWorld()
                    : plugin.getServer().getWorlds().get(0);

            long currentTime = world.getTime();

            // Integer division rounds down to a multiple of 24000: for example, 30000 gives 24000,
            // and the new time becomes 42000. Any time below 24000 gives 18000.
            long dayStart = (currentTime / 24000) * 24000;

            long newTime = dayStart + 18000;

            world.setTime(newTime);

            sender.sendMessage(MiniMessageHelper.deserialize("Set the time to " + newTime));
        });
    }
}
