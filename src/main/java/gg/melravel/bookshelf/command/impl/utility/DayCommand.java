/*
 * Sets the sender's world, or the server's first world when the sender isn't a player, to tick
 * 1000 of the current day and reports the new time.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class DayCommand extends ToggleableCommand {
    public DayCommand(BookshelfPlugin plugin) {
        super(plugin, "day", "utility");

        withPermission("lodestone.bookshelf.commands.utility.day");

        executes((sender, args) -> {
            World world = sender instanceof Player player ? player.getWorld() : plugin.getServer().getWorlds().get(0);
            long currentTime = world.getTime();
            // Integer division drops the ticks past the last full 24000-tick day, e.g. 30500 gives
            // 24000 and then a new time of 25000.
            long dayStart = (currentTime / 24000) * 24000;
            long newTime = dayStart + 1000;
            world.setTime(newTime);
            sender.sendMessage(MiniMessageHelper.deserialize("Set the time to " + newTime));
        });
    }
}
