/*
 * Removes an IP ban for a dotted IPv4-style address. The address is turned into a deterministic
 * UUID key, and the IP_BAN infraction under that key is removed from the same storage that holds
 * player infractions.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class UnbanIPCommand extends ToggleableCommand {
        private final BookshelfPlugin plugin;
        private final PlayerInfractionStorage infractionStorage;

        public UnbanIPCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
                super(plugin, "unbanip", "moderation");
                this.plugin = plugin;
                this.infractionStorage = infractionStorage;

                withPermission("lodestone.bookshelf.commands.infractions.unbanip");

                withArguments(new StringArgument("ip"));
                withOptionalArguments(new FlagArgument("reason", Set.of()));

                executes(this::executeCommand);
        }

        public void executeCommand(CommandSender sender, CommandArguments args) {
                String ip = args.get(0) instanceof String s ? s : null;
                if (ip == null || !ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid IP address!"));
                        return;
                }

                String reason = args.get(1) instanceof String s ? s : null;

                // nameUUIDFromBytes gives the same UUID for the same text every time. This
                // therefore only finds a ban recorded under exactly "ip:" plus the identical
                // address string.
                UUID fakeUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
                infractionStorage.removeInfraction(fakeUUID, PlayerInfractionStorage.InfractionType.IP_BAN);
                sender.sendMessage(MiniMessageHelper.deserialize("<green>IP <yellow>" + ip + "</yellow> has been unbanned."));
        }

}
