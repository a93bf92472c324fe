/*
 * Lifts a player's ban. The name is resolved to a UUID, a reason is required unless config or the
 * sender's permission waives it, and then BAN infractions for that UUID are removed through the
 * storage. Unlike kick and mute, there is no bypass check on the target and nothing is sent to the
 * player. The reason is only echoed in the sender's confirmation and is not passed to the storage.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

public class UnbanCommand extends ToggleableCommand {
        private final BookshelfPlugin plugin;
        private final PlayerInfractionStorage infractionStorage;

        public UnbanCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
                super(plugin, "unban", "moderation");
                this.plugin = plugin;
                this.infractionStorage = infractionStorage;

                withPermission("lodestone.bookshelf.commands.moderation.unban");

                withArguments(new StringArgument("target")
                                .replaceSuggestions(ArgumentSuggestions
                                                .strings(_ -> PlayerLookupHelper.getOnlinePlayerNames()
                                                                .toArray(new String[0]))));
                // An empty flag set means no flag characters are recognised, and the raw argument
                // string is used as the reason without flag parsing.
                withOptionalArguments(new FlagArgument("reason", Set.of()));
                executes(this::executeCommand);
        }

        public void executeCommand(CommandSender sender, CommandArguments args) {
                // Absent or non-String arguments become null and are reported as a missing name.
                String targetName = args.get(0) instanceof String s ? s : null;

                if (targetName == null || targetName.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must specify a player name!"));
                        return;
                }

                // The target does not have to be online; only a null lookup result stops the
                // command.
                UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
                if (targetUUID == null) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
                        return;
                }

                @Nullable
                String reason = args.get(1) instanceof String s ? s : null;

                // Refused only when "optional.reasons.unban" is false and the sender also lacks
                // the infractions bypass permission.
                if ((reason == null || reason.isEmpty()) &&
                                !plugin.infractions().getBoolean("optional.reasons.unban") &&
                                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must provide a reason to unban that player!"));
                        return;
                }

                if (reason == null || reason.isEmpty()) {
                        reason = "Unbanned by an operator";
                }

                // Nothing checks whether a ban exists first, so the confirmation below is sent
                // even when the player had none.
                infractionStorage.removeInfraction(targetUUID,
                                PlayerInfractionStorage.InfractionType.BAN);

                sender.sendMessage(MiniMessageHelper.deserialize(
                                String.format("%s has been unbanned for '<yellow>%s'", targetName, reason)));
        }

}
