/*
 * Mutes a player by name, optionally for a limited time, stores the mute as an infraction and
 * notifies both the sender and the target. The one optional argument carries both the reason text
 * and a 'd' flag; the flag is read out of it and the remaining text becomes the reason. The
 * duration falls back to a configured default. A configured requirement for a reason or a duration
 * can be waived by the sender's bypass permission. After storing, an online target gets a framed
 * notice and a cooldown is started for them.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends ToggleableCommand {
        private final BookshelfPlugin plugin;
        private final PlayerInfractionStorage infractionStorage;

        public MuteCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
                super(plugin, "mute", "moderation");
                this.plugin = plugin;
                this.infractionStorage = infractionStorage;

                withPermission("lodestone.bookshelf.commands.moderation.mute");
                // The alias runs the same executor, so whether a mute is timed depends only on the
                // d flag and the config default.
                withAliases("tempmute");

                withArguments(new StringArgument("target")
                                .replaceSuggestions(ArgumentSuggestions
                                                .strings(_ -> PlayerLookupHelper.getOnlinePlayerNames()
                                                                .toArray(new String[0]))));
                // The recognised flag set, here only 'd', has to match the sets passed to both
                // parse calls below. Otherwise the flag is either left in the reason text or not
                // found.
                withOptionalArguments(new FlagArgument("reason", java.util.Set.of('d')));

                executes(this::executeCommand);
        }

        public void executeCommand(CommandSender sender, CommandArguments args) {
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
                // Only online targets can be checked for the bypass permission; offline players
                // are muted without it.
                boolean hasBypass = target.isOnline() && target.getPlayer() != null &&
                                LuckPermsCompat.hasPermission(target.getPlayer(),
                                                "lodestone.bookshelf.moderation.bypass");

                if (hasBypass) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot mute this player"));
                        return;
                }

                // An absent argument becomes an empty string, so both flag helpers get non-null
                // input.
                String reasonWithFlags = args.get(1) instanceof String s ? s : "";
                String reason = FlagArgument.sanitizeInput(reasonWithFlags, java.util.Set.of('d'));
                // The reason and the flags both come from the same raw string: sanitizeInput
                // strips the flags and parseFlags reads them.
                FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, java.util.Set.of('d'));

                // Refused only when the config switch "optional.reasons.mute" is false and the
                // sender also lacks the infractions bypass permission.
                if (reason.isEmpty() &&
                                !plugin.infractions().getBoolean("optional.reasons.mute") &&
                                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must provide a reason to mute that player!"));
                        return;
                }

                if (reason.isEmpty()) {
                        reason = "Muted by an operator";
                }

                long now = System.currentTimeMillis();
                // With no d flag an empty string is parsed; a result of 0 is replaced by the
                // configured default on the next line.
                long expirationAddition = StringHelper
                                .parseShortTimeStringToMillis(flags.hasFlag('d') ? flags.getFlagValue('d') : "");
                // The config value is used as milliseconds as it stands, and a missing key gives
                // -1, an indefinite mute. Example: no flag and default-mute-duration 600000 gives
                // a ten-minute mute.
                expirationAddition = expirationAddition == 0 ? plugin.infractions().getInt("default-mute-duration",
                                -1) : expirationAddition;
                // Only -1 counts as "no duration" here. This fires when neither the flag nor the
                // config gave a duration, unless "optional.durations.mute" is on or the sender
                // holds the bypass permission.
                if (!plugin.infractions().getBoolean("optional.durations.mute") &&
                                expirationAddition == -1 &&
                                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
                        sender.sendMessage(MiniMessageHelper
                                        .deserialize("<red>You must provide how long to mute that player for!"));
                        return;
                }
                String issuer = sender.getName();

                // The expiry is stored as an absolute epoch-millisecond time, and any addition of
                // 0 or less is stored as -1, meaning no expiry. Example: a d value parsed to
                // 3600000 gives an expiry one hour after the call.
                PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
                                targetUUID,
                                PlayerInfractionStorage.InfractionType.MUTE,
                                reason,
                                issuer,
                                now,
                                expirationAddition <= 0 ? -1 : System.currentTimeMillis() +
                                                expirationAddition,
                                true);
                infractionStorage.addInfraction(infraction);

                sender.sendMessage(MiniMessageHelper.deserialize(
                                String.format("%s has been muted %s for '<yellow>%s'", targetName,
                                                expirationAddition == -1 ? "indefinitely"
                                                                : "for "
                                                                                + StringHelper
                                                                                                .getTimeString(expirationAddition),
                                                reason)));

                // The pattern match checks and casts in one step, so the notice goes out only when
                // the returned object is a Player. Offline targets get nothing here.
                if (target.isOnline() && target instanceof Player onlineTarget) {
                        String duration = expirationAddition == -1 ? "Never"
                                        : StringHelper.getTimeString(expirationAddition);
                        onlineTarget.sendMessage(Component.empty());
                        onlineTarget.sendMessage(MiniMessageHelper
                                        .deserialize("  <red><bold>YOU ARE MUTED"));
                        onlineTarget.sendMessage(
                                        MiniMessageHelper.deserialize("  <red>Reason: <gray>" +
                                                        reason));
                        onlineTarget
                                        .sendMessage(MiniMessageHelper
                                                        .deserialize("  <red>Expires In: <gray>"
                                                                        + duration));
                        onlineTarget.sendMessage(Component.empty());

                        // Starts a 10000 ms (ten second) cooldown under this key for the muted
                        // player right after the notice is sent.
                        plugin.getCooldownManager().setCooldown(onlineTarget, "MUTED_WARNING_COOLDOWN", 10000);
                }
        }
}
