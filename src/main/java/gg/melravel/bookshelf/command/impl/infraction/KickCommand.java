/*
 * Kicks a player by name and records the kick as an infraction. The name is resolved to a UUID and
 * protected online players are refused. A reason is required unless config or the sender's
 * permission waives it. A KICK infraction is then stored, and only after that is the player
 * disconnected, if online. The sender gets a confirmation whenever the kick is recorded, whether
 * or not the target was online.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

public class KickCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public KickCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "kick", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        withPermission("lodestone.bookshelf.commands.infractions.kick");

        // Suggestions list only online names, but any typed name is accepted and resolved later,
        // so a kick can be recorded against an offline player.
        withArguments(new StringArgument("target")
                .replaceSuggestions(ArgumentSuggestions
                        .strings(_ -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))));
        // Greedy, so the reason takes the rest of the input, spaces included.
        withOptionalArguments(new GreedyStringArgument("reason"));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // The pattern match yields null when the argument is absent or not a String, and the next
        // check treats that like an empty name.
        String targetName = args.get(0) instanceof String s ? s : null;

        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper
                    .deserialize("<red>You must specify a player name!"));
            return;
        }

        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        // Bypass can only be checked for an online player, so an offline target is never protected
        // and the kick is still recorded for them.
        boolean hasBypass = target.isOnline() && target.getPlayer() != null &&
                LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");

        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot kick this player"));
            return;
        }

        @Nullable String reason = args.get(1) instanceof String s ? s : null;

        // A missing reason is refused only when the config switch "optional.reasons.kick" is false
        // and the sender also lacks the infractions bypass permission. Either one lets the command
        // go on with the default reason below.
        if ((reason == null || reason.isEmpty()) &&
                !plugin.infractions().getBoolean("optional.reasons.kick") &&
                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper
                    .deserialize("<red>You must provide a reason to kick that player!"));
            return;
        }

        if (reason == null || reason.isEmpty()) {
            reason = "Kicked by an operator";
        }

        String issuer = sender.getName();
        long now = System.currentTimeMillis();
        // -1 marks an infraction with no expiry, the same value MuteCommand stores for a mute with
        // no time limit.
        long expiresAt = -1;

        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(targetUUID,
                PlayerInfractionStorage.InfractionType.KICK, reason, issuer, now, expiresAt, true);
        // Stored before the kick so the record exists even when the target is offline and nobody
        // is disconnected.
        infractionStorage.addInfraction(infraction);

        if (target.isOnline() && target.getPlayer() != null) {
            target.getPlayer()
                    .kick(MiniMessageHelper.deserialize(
                            "<yellow><bold>YOU HAVE BEEN KICKED<reset>" +
                                    "\n\n<yellow>" + reason));
        }

        sender.sendMessage(MiniMessageHelper.deserialize(
                String.format("%s has been kicked for '<yellow>%s'", targetName, reason)));
    }

}
