/*
 * Registers /whisper and its aliases for sending a private message to one player, local or on
 * another server. It resolves the typed name to a UUID and checks the message, then checks the
 * sender's mute (with a warning cooldown), self-messaging and vanish. Unless the sender has the
 * chat bypass, it checks the target's receive setting and block list before delivery. sendMessage
 * then delivers directly when the target is on this server, or publishes through the network
 * manager when the target is online elsewhere. It records each side as the other's latest whisper
 * partner and feeds social spy.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class WhisperCommand extends CommandAPICommand {
    /**
     * Takes the plugin for config, cooldowns, vanish and network access, and the two storages for
     * mute lookups and per-player message settings.
     */
    public WhisperCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        super("whisper");

        withAliases("msg", "w", "tell", "pm");

        // The greedy msg argument takes the rest of the input, spaces included, so it has to stay
        // the last argument.
        withArguments(
                new StringArgument("target").replaceSuggestions(ArgumentSuggestions.strings(s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))),
                new GreedyStringArgument("msg"));

        executesPlayer((player, args) -> {
            // Arguments are read by position: index 0 is the target and 1 is the message, and a
            // non-String value becomes null and fails the empty check.
            String targetName = args.get(0) instanceof String targetString ? targetString : null;
            if (targetName == null || targetName.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
                return;
            }

            // Resolve target UUID first
            UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);

            // The name is resolved before the message is checked, so an unknown name reports "No
            // player was found" even when the message is also missing.
            if (targetUUID == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                return;
            }

            // Try to get player if online on this server (for local optimizations)
            Player target = Bukkit.getPlayer(targetUUID);

            String msg = args.get(1) instanceof String messageString ? messageString : null;
            if (msg == null || msg.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a message!"));
                return;
            }

            // join() waits for the storage lookup so the mute check below sees its result; a null
            // result means no active mute.
            PlayerInfractionStorage.PlayerInfraction mute = infractionStorage
                    .getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).join();

            // A mute only blocks whispers when the infractions config flag should-mute-social is
            // true.
            if (plugin.infractions().getBoolean("should-mute-social") && mute != null) {
                // While the warning cooldown runs, further whispers from a muted sender are
                // dropped without repeating the banner.
                if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN")) {
                    return;
                }

                String reason = mute.reason() != null ? mute.reason() : "Muted";
                // An expiresAt of -1 marks a permanent mute; otherwise the remaining time is the
                // expiry timestamp minus now in milliseconds, e.g. an expiry 90000 ms ahead
                // formats 90000 ms.
                String duration = mute.expiresAt() == -1 ? "Never"
                        : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

                player.sendMessage(Component.empty());
                player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
                player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
                player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
                player.sendMessage(Component.empty());

                // 10 * 1000 ms gives a 10-second gap between mute banners.
                plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10 * 1000);
                return;
            }

            // This can only match when the target is on this server, where Bukkit hands back the
            // same Player object as the sender.
            if (target != null && target == player) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message yourself"));
                return;
            }

            // Check vanish status using UUID (works cross-server)
            if (!player.hasPermission("lodestone.bookshelf.vanish.bypass")) {
                // A hidden target gets the same reply as an unknown name, so the sender can't tell
                // the player exists.
                if ((target != null && !player.canSee(target)) ||
                        (plugin.getVanishManager().isVanished(targetUUID)
                                && !plugin.getVanishManager().isVanished(player))
                        && !plugin.getVanishManager().isVanished(player)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }
            }

            // chat.bypass skips the receive-toggle and block-list checks, as in /reply.
            if (!player.hasPermission("lodestone.bookshelf.chat.bypass")) {
                // The receive check and the block-list check run one after the other as futures,
                // and delivery happens inside the second callback, so the command returns before
                // the whisper is sent.
                playerDataStorage.canReceiveMessages(targetUUID).thenAccept(canReceive -> {
                    if (!canReceive) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                        return;
                    }

                    playerDataStorage.getBlockedPlayers(targetUUID).thenAccept(blockedPlayers -> {
                        // The list checked is the target's, so a target who blocked the sender
                        // never receives the message.
                        if (blockedPlayers.contains(player.getUniqueId())) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                            return;
                        }

                        sendMessage(player, target, targetName, targetUUID, msg, plugin, playerDataStorage);
                    });
                });
            } else {
                sendMessage(player, target, targetName, targetUUID, msg, plugin, playerDataStorage);
            }
        });
    }

    /**
     * Chooses local delivery when the target is online here, network delivery when the network
     * manager reports the target online on any server, and otherwise replies that no player was
     * found.
     */
    private void sendMessage(Player player, Player target, String targetName, UUID targetUUID, String msg,
            BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        // escapeTags keeps the sender's text from being read as MiniMessage formatting in the
        // displayed lines; the raw msg is what goes to the network publishers.
        String displayMsg = MiniMessage.miniMessage().escapeTags(msg);
        if (target != null && target.isOnline()) {
            // Local delivery optimization
            player.sendMessage(MiniMessageHelper
                    .deserialize(String.format("<gray>You whisper to %s: %s", target.getName(), displayMsg))
                    .decoration(TextDecoration.ITALIC, true));
            target.sendMessage(MiniMessageHelper
                    .deserialize(String.format("<gray>%s whispers to you: %s", player.getName(), displayMsg))
                    .decoration(TextDecoration.ITALIC, true));

            // Stored in both directions so each side's latest whisper partner is the other,
            // whichever of them replies.
            playerDataStorage.setLatestWhisper(player.getUniqueId(), target.getUniqueId());
            playerDataStorage.setLatestWhisper(target.getUniqueId(), player.getUniqueId());

            // Social Spy via the network if available, else local
            if (plugin.getNetworkManager() != null) {
                // When a network manager exists, social spy goes through it instead of the local
                // loop below.
                plugin.getNetworkManager().publishSocialSpy(player.getName(), target.getName(), msg,
                        NetworkManager.MessageType.WHISPER);
            } else {
                // Local Social Spy for all online players
                plugin.getServer().getOnlinePlayers().forEach(p -> playerDataStorage.isSocialSpyEnabled(p.getUniqueId()).thenAccept(isEnabled -> {
                    // Each online player, sender and target included, is checked by their own
                    // future, and only those with social spy enabled get the copy.
                    if (isEnabled) {
                        p.sendMessage(MiniMessageHelper.deserialize(
                                String.format("<gray>[SS: %s whispers to %s: %s]", player.getName(),
                                        target.getName(), displayMsg))
                                .decoration(TextDecoration.ITALIC, true));
                    }
                }));
            }

        } else if (plugin.getNetworkManager() != null && plugin.getNetworkManager().isPlayerOnlineAnyServer(targetUUID)) {
            // Remote delivery
            // Need to store latest whisper for cross-server
            playerDataStorage.setLatestWhisper(player.getUniqueId(), targetUUID);
            playerDataStorage.setLatestWhisper(targetUUID, player.getUniqueId());

            // Prefer the known name for the target UUID
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetUUID);
            // The offline player may have no known name; then the name as typed is kept.
            if (offlinePlayer.getName() != null) {
                targetName = offlinePlayer.getName();
            }

            // Both the message and its spy copy are published over the network, while the sender's
            // echo is shown locally.
            plugin.getNetworkManager().publishPrivateMessage(player.getName(), targetName, msg,
                    NetworkManager.MessageType.WHISPER);
            plugin.getNetworkManager().publishSocialSpy(player.getName(), targetName, msg,
                    NetworkManager.MessageType.WHISPER);

            // targetName may still be the typed argument here, so it is escaped along with the
            // message.
            player.sendMessage(MiniMessageHelper
                    .deserialize(String.format("<gray>You whisper to %s: %s",
                            MiniMessage.miniMessage().escapeTags(targetName), displayMsg))
                    .decoration(TextDecoration.ITALIC, true));

        } else {
            // Reached when the target is not on this server and there is no network manager or it
            // doesn't report the target online.
            player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
        }
    }
}
