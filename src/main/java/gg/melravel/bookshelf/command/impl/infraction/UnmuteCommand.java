/*
 * Removes a player's mute and tells them if they are online. The name is resolved to a UUID, and a
 * reason is required unless config or the sender's bypass permission waives it. MUTE infractions
 * for that UUID are then removed, and the sender is told before the target is looked up. The
 * reason appears only in the sender's confirmation.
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

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Unmutes a player.
 */
public class UnmuteCommand extends ToggleableCommand {
        private final BookshelfPlugin plugin;
        private final PlayerInfractionStorage infractionStorage;

        public UnmuteCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
                super(plugin, "unmute", "moderation");
                this.plugin = plugin;
                this.infractionStorage = infractionStorage;

                withPermission("lodestone.bookshelf.commands.moderation.unmute");

                withArguments(new StringArgument("target")
                                .replaceSuggestions(ArgumentSuggestions
                                                .strings(_ -> PlayerLookupHelper.getOnlinePlayerNames()
                                                                .toArray(new String[0]))));
                // With no recognised flags, the raw argument is taken as the reason directly.
                withOptionalArguments(new FlagArgument("reason", java.util.Set.of()));

                executes(this::executeCommand);
        }

        public void executeCommand(CommandSender sender, CommandArguments args) {
                String targetName = args.get(0) instanceof String s ? s : null;

                if (targetName == null || targetName.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must specify a player name!"));
                        return;
                }

                // Offline players can be unmuted; only a failed name lookup stops here.
                UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
                if (targetUUID == null) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
                        return;
                }

                @Nullable
                String reason = args.get(1) instanceof String s ? s : null;

                // Refused only when "optional.reasons.unmute" is false and the sender also lacks
                // the infractions bypass permission.
                if ((reason == null || reason.isEmpty()) &&
                                !plugin.infractions().getBoolean("optional.reasons.unmute") &&
                                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must provide a reason to unmute that player!"));
                        return;
                }

                if (reason == null || reason.isEmpty()) {
                        reason = "Unmuted by an operator";
                }

                // Nothing checks whether a mute existed before the removal, so the confirmation
                // and the player's notice follow either way.
                infractionStorage.removeInfraction(targetUUID,
                                PlayerInfractionStorage.InfractionType.MUTE);

                sender.sendMessage(MiniMessageHelper.deserialize(
                                String.format("%s has been unmuted for '<yellow>%s'", targetName, reason)));

                // Looked up after the removal only to decide whether to send the online notice; an
                // offline target is told nothing by this command.
                OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
                // The pattern match checks and casts in one step, so the notice goes only when the
                // returned object is a Player.
                if (target.isOnline() && target instanceof Player onlineTarget) {
                        onlineTarget.sendMessage(MiniMessageHelper
                                        .deserialize("<green>Your mute has been uplifted!"));
                }
        }

}
