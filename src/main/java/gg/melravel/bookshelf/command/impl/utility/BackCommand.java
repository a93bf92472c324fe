/*
 * Teleports the sender, or an optionally named player, to a back location stored as one
 * semicolon-separated string in that player's section of the players data. It tells the sender
 * when none exists or when the string can't be parsed. Only players may run it.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class BackCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public BackCommand(BookshelfPlugin plugin) {
        super(plugin, "back", "utility");

        withPermission("lodestone.bookshelf.commands.utility.back");

        withOptionalArguments(new PlayerArgument("target"));

        executes(this::executeCommand);

        // The plugin is assigned after executes is registered, but the executor only reads it when
        // the command runs.
        this.plugin = plugin;
    }

    public void executeCommand(org.bukkit.command.CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // Without the optional argument the sender is their own target.
            Player target = args.get(0) instanceof Player targetPlayer ? targetPlayer : player;

            ConfigurationSection section = plugin.players().getSection(target.getUniqueId());
            if (section == null || !section.contains("back_location")) {
                player.sendMessage(MiniMessageHelper
                        .deserialize(String.format("<red>%s doesn't have a back location!", target.getName())));
                return;
            }

            // Any failure in the block, such as a missing field or a bad number, ends at the catch
            // with the corrupted-location message.
            try {
                String offlineLocation = section.getString("back_location");
                assert offlineLocation != null;

                // The expected layout is world;x;y;z;yaw;pitch, e.g. "world;10.5;64;-3;90;0" gives
                // the world name at index 0, doubles at 1 to 3 and floats at 4 and 5.
                String[] slicedData = offlineLocation.split(";");

                Location location = new Location(
                        Bukkit.getWorld(slicedData[0]),
                        Double.parseDouble(slicedData[1]),
                        Double.parseDouble(slicedData[2]),
                        Double.parseDouble(slicedData[3]),
                        Float.parseFloat(slicedData[4]),
                        Float.parseFloat(slicedData[5]));

                target.teleport(location);
                // The first %s becomes "your" for the sender or "<name> to their" for another
                // player.
                player.sendMessage(MiniMessageHelper
                        .deserialize(String.format("Teleported %s back location!",
                                target == player ? "your"
                                        : String.format("%s to their", target.getName()),
                                target.getName())));
            } catch (Exception ignored) {
                player.sendMessage(MiniMessageHelper.deserialize(
                        String.format("Couldn't parse %s's back location! Possible corrupted location?", target.getName())));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
