/*
 * Replies to the player stored as the sender's latest whisper partner. A mute check runs first and
 * blocks on the infraction lookup. The stored partner UUID is then read asynchronously and checked
 * in turn against vanish visibility, self-reply, the partner's privacy flag and the partner's
 * block list. sendReply delivers the message on this server when the partner is here, otherwise
 * through the network manager if the partner is online elsewhere. Social spy copies go over the
 * network when a network manager exists, otherwise to local players who have spy enabled.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerMessageEvent;
import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class ReplyCommand extends CommandAPICommand {

    private final PlayerDataStorage playerDataStorage;

    public ReplyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        super("reply");

        this.playerDataStorage = playerDataStorage;

        withAliases("r");
        withArguments(new GreedyStringArgument("msg"));

        executesPlayer((player, args) -> {

            var arg = args.get(0);

            if (arg instanceof String msg) {

                // join blocks the command thread until the infraction lookup finishes; a null
                // result means no active mute.
                PlayerInfractionStorage.PlayerInfraction mute = infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).join();

                // An active mute only stops replies when the "should-mute-social" infractions
                // setting is true.
                if (plugin.infractions().getBoolean("should-mute-social") && mute != null) {
                    // While the warning cooldown is active, a muted player's reply is dropped with
                    // no message at all.
                    if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN")) return;

                    String reason = mute.reason() != null ? mute.reason() : "Muted";
                    // An expiresAt of -1 marks a permanent mute; otherwise the remaining time is
                    // the expiry minus now, e.g. an expiry 60000 ms ahead gives
                    // StringHelper.getTimeString(60000).
                    String duration = mute.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

                    player.sendMessage(Component.empty());
                    player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
                    player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
                    player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
                    player.sendMessage(Component.empty());

                    // Sets the cooldown checked above, so further attempts inside that window
                    // return silently instead of repeating the notice.
                    plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10000L);
                    return;
                }

                // latestReply is the UUID stored as the sender's latest whisper partner; null
                // means nothing is stored.
                playerDataStorage.getLatestWhisper(player.getUniqueId()).thenAccept(latestReply -> {

                    if (latestReply == null) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                        return;
                    }

                    // Null when that UUID is not online on this server; that case still continues
                    // so sendReply can try the network.
                    Player target = plugin.getServer().getPlayer(latestReply);

                    // Because && binds tighter than ||, this reads: target is null, or the sender
                    // has the bypass, or (the sender can see the target and (the target is not
                    // vanished or the sender is vanished)). Example: a local vanished target with
                    // a sender who is neither vanished nor bypassed ends in "There is no one to
                    // reply to".
                    if (target == null || player.hasPermission("lodestone.bookshelf.vanish.bypass") || player.canSee(target) && (!plugin.getVanishManager().isVanished(target) || plugin.getVanishManager().isVanished(player))) {
                        // A null target skips the self check, so a self reply can only be caught
                        // when the partner is on this server.
                        if (target == null || target != player) {
                            // Senders with the chat bypass permission skip both the privacy and
                            // the block checks.
                            if (!player.hasPermission("lodestone.bookshelf.chat.bypass")) {
                                // Looked up by UUID, so the privacy check works whether or not the
                                // partner is on this server.
                                playerDataStorage.canReceiveMessages(latestReply).thenAccept(canReceive -> {
                                    if (!canReceive) {
                                        player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                                    } else {
                                        playerDataStorage.getBlockedPlayers(latestReply).thenAccept(blockedPlayers -> {
                                            // Looks for the sender in the partner's block list,
                                            // not the reverse, so blocking someone does not stop
                                            // the blocker replying to them.
                                            if (blockedPlayers.contains(player.getUniqueId())) {
                                                player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                                            } else {
                                                sendReply(player, target, latestReply, msg, plugin, playerDataStorage);
                                            }
                                        });
                                    }
                                });
                            } else {
                                sendReply(player, target, latestReply, msg, plugin, playerDataStorage);
                            }
                        } else {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot reply to yourself"));
                        }
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                    }
                });
            }
        });
    }

    /**
     * Delivers a reply that has passed every check; target may be null when the partner is not on
     * this server, in which case latestReply identifies them.
     */
    private void sendReply(Player player, Player target, UUID latestReply, String msg, BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        // The escaped text is used for everything shown on this server so player input cannot
        // inject MiniMessage tags; the raw msg is what the network publishers receive.
        String escapedMsg = MiniMessage.miniMessage().escapeTags(msg);
        // isOnline is checked again because target was fetched in an earlier asynchronous step and
        // may have left since.
        if (target != null && target.isOnline()) {
            // callEvent returns false when a listener cancels the event, and then nothing is sent
            // and no latest-whisper entry changes.
            if (new PlayerMessageEvent(player, target).callEvent()) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("<gray>You reply to %s: %s", target.getName(), escapedMsg)).decoration(TextDecoration.ITALIC, true));
                target.sendMessage(MiniMessageHelper.deserialize(String.format("<gray>%s replies to you: %s", player.getName(), escapedMsg)).decoration(TextDecoration.ITALIC, true));
                // Both directions are stored so either player can use reply next.
                playerDataStorage.setLatestWhisper(player.getUniqueId(), target.getUniqueId());
                playerDataStorage.setLatestWhisper(target.getUniqueId(), player.getUniqueId());

                if (plugin.getNetworkManager() != null) {
                    plugin.getNetworkManager().publishSocialSpy(player.getName(), target.getName(), msg, NetworkManager.MessageType.REPLY);
                } else {
                    // Without a network manager, each online player's spy flag is fetched
                    // separately and the copy is sent as each lookup completes; the sender and
                    // target are not excluded.
                    plugin.getServer().getOnlinePlayers().forEach(p -> playerDataStorage.isSocialSpyEnabled(p.getUniqueId()).thenAccept(isEnabled -> {
                        if (isEnabled) {
                            p.sendMessage(MiniMessageHelper.deserialize(String.format("<gray>[SS: %s replies to %s: %s]", player.getName(), target.getName(), escapedMsg)).decoration(TextDecoration.ITALIC, true));
                        }
                    }));
                }
            }
        } else {
            // Target may be online on another server of the network
            if (plugin.getNetworkManager() != null && plugin.getNetworkManager().isPlayerOnlineAnyServer(latestReply)) {
                // Bukkit's offline player name is null when this server has no record of the UUID,
                // so the reply stops with the no-one message.
                @Nullable String latestName = plugin.getServer().getOfflinePlayer(latestReply).getName();

                if (latestName == null) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                    return;
                }

                // The cross-server path fires the event form that takes a UUID and a name, and
                // unlike local delivery it does not update the latest-whisper entries.
                if (new PlayerMessageEvent(player, latestReply, latestName).callEvent()) {
                    plugin.getNetworkManager().publishPrivateMessage(player.getName(), latestName, msg, NetworkManager.MessageType.REPLY);
                    player.sendMessage(MiniMessageHelper.deserialize(String.format("<gray>You reply to %s: %s", latestName, escapedMsg)).decoration(TextDecoration.ITALIC, true));
                    plugin.getNetworkManager().publishSocialSpy(player.getName(), latestName, msg, NetworkManager.MessageType.REPLY);
                }
            } else {
                // Reached when there is no network manager or the partner is not online on any
                // server.
                player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
            }
        }
    }

}
