/*
 * Teleports the running player to another player's saved offline location, which is read from that
 * player's data section looked up by UUID. The stored string is split on semicolons into a world
 * name, three coordinates and a rotation, and then built into a Bukkit Location. A missing section
 * or key gives a red notice. Any exception while parsing or teleporting gives a notice that the
 * data may be corrupted. Senders that are not players are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.OfflinePlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class TeleportOfflineCommand extends ToggleableCommand {

    public TeleportOfflineCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportoffline", "moderation");

        withPermission("lodestone.bookshelf.commands.moderation.teleportoffline");
        withAliases("tpoffline");

        withArguments(new OfflinePlayerArgument("target"));

        executes((sender, args) -> {

            if (sender instanceof Player player) {
                // The argument at index 0 is the offline player argument; the pattern match both
                // casts it and skips silently if it is not an OfflinePlayer.
                var arg = args.get(0);

                if (arg instanceof OfflinePlayer target) {
                    ConfigurationSection section = plugin.players().getSection(target.getUniqueId());

                    // Null is tested first so contains is never called on a missing section; a
                    // player with data but no saved location gets the same message.
                    if (section == null || !section.contains("offline_location")) {
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s doesn't have an offline location!", target.getName())));
                        return;
                    }

                    try {
                        // Stored as "world;x;y;z;yaw;pitch"
                        String offlineLocation = section.getString("offline_location");
                        assert offlineLocation != null;
                        // For example, "world;10.5;64;-3;90;0" splits into six parts: index 0 is
                        // the world name, 1 to 3 are x, y and z as doubles, and 4 and 5 are yaw
                        // and pitch as floats. Fewer parts throw ArrayIndexOutOfBoundsException
                        // and a non-number throws NumberFormatException; both go to the catch
                        // below.
                        String[] slicedData = offlineLocation.split(";");

                        Location location = new Location(Bukkit.getWorld(slicedData[0]), Double.parseDouble(slicedData[1]), Double.parseDouble(slicedData[2]), Double.parseDouble(slicedData[3]), Float.parseFloat(slicedData[4]), Float.parseFloat(slicedData[5]));

                        player.teleport(location);
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported to %s's offline location!", target.getName())));

                    } catch (Exception ignored) {
                        // Reached for any exception in the try block, so a malformed string or a
                        // failed teleport both end here with the same message.
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Couldn't parse %s's offline location! Possible corrupted location?", target.getName())));
                    }

                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        });
    }

}
