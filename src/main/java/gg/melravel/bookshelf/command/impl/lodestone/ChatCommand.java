/*
 * Lets a player see or change the chat channel that PlayerDataStorage keeps for them. With no
 * argument it reads the stored channel asynchronously and shows it, with ALL as the fallback. It
 * then lists every configured channel plus ALL and NETWORK, in green where the player may use it
 * and in gray otherwise. With an argument it checks that the name exists and that the player may
 * use it, then stores it and confirms once the storage future completes. Both paths use the same
 * access rule: ALL is open to everyone, NETWORK needs a network manager, and any other channel
 * needs its own permission node.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

public class ChatCommand extends CommandAPICommand {
    private final PlayerDataStorage playerDataStorage;
    private final BookshelfPlugin plugin;
    public ChatCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("chat");
        this.plugin = plugin;

        this.playerDataStorage = playerDataStorage;

        // The suggestion lambda reads the "channels" list from the chat config each time
        // suggestions are requested, then adds ALL and NETWORK. Tab completion therefore always
        // offers the two built-in names after the configured ones.
        this.withOptionalArguments(
                new StringArgument("chat_type").replaceSuggestions(
                        ArgumentSuggestions.strings((info) -> {
                            List<String> channels = new ArrayList<>(plugin.chat().getStringList("channels"));
                            channels.add("ALL");
                            channels.add("NETWORK");
                            return channels.toArray(String[]::new);
                        })
                )
        );

        // Only players can run this executor, so the Player parameter is always the sender.
        this.executesPlayer(this::executeCommand);
    }
    public void executeCommand(Player player, CommandArguments arguments) {
        // The value is null when the player typed just the command, which selects the display
        // branch below.
        String chatTypeArg = (String) arguments.getOptionalUnchecked("chat_type").orElse(null);
        if (chatTypeArg == null) {
            // Both messages are sent inside the callback, after the storage lookup completes, so
            // the current channel comes before the list.
            this.getCurrentChannel(player).thenAccept((currentChannel) -> {
                player.sendMessage(MiniMessageHelper.deserialize("<aqua>Current channel: <bold>" + currentChannel));

                StringBuilder availableChannels = new StringBuilder("<aqua>Available channels: ");
                // The two built-in names are added to a new local list, so the list read from the
                // config is left unchanged.
                List<String> channels = new ArrayList(this.plugin.chat().getStringList("channels"));
                channels.add("ALL");
                channels.add("NETWORK");

                for (String channel : channels) {
                    boolean allowed;
                    if ("ALL".equalsIgnoreCase(channel)) {
                        allowed = true;
                    } else if ("NETWORK".equalsIgnoreCase(channel)) {
                        allowed = this.plugin.getNetworkManager() != null;
                    } else {
                        // A channel configured as "Staff" is checked against the node
                        // lodestone.bookshelf.chat.staff.
                        String permissionNode = "lodestone.bookshelf.chat." + channel.toLowerCase();
                        allowed = player.hasPermission(permissionNode);
                    }

                    if (allowed) {
                        availableChannels.append("<green>").append(channel).append("</green>, ");
                    } else {
                        availableChannels.append("<gray>").append(channel).append("</gray>, ");
                    }
                }

                // This trims the trailing ", " left by the last entry, so
                // "...<gray>NETWORK</gray>, " ends as "...<gray>NETWORK</gray>".
                if (availableChannels.length() > 2) {
                    availableChannels.setLength(availableChannels.length() - 2);
                }

                player.sendMessage(MiniMessageHelper.deserialize(availableChannels.toString()));
            });
        } else {
            // The input is uppercased, and matched against the channels ignoring case. So "staff"
            // becomes "STAFF" and matches a channel configured as "Staff" too.
            String channelType = chatTypeArg.toUpperCase();
            List<String> allChannels = new ArrayList(this.plugin.chat().getStringList("channels"));
            allChannels.add("ALL");
            allChannels.add("NETWORK");
            if (allChannels.stream().noneMatch(channelType::equalsIgnoreCase)) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Channel '<yellow>" + channelType + "</yellow>' does not exist!"));
            } else {
                boolean hasPermission = false;
                if ("ALL".equalsIgnoreCase(channelType)) {
                    hasPermission = true;
                } else if ("NETWORK".equalsIgnoreCase(channelType)) {
                    // Without a network manager the player gets a message about network chat and
                    // the method returns early, so the generic permission error below is not sent
                    // as well.
                    hasPermission = this.plugin.getNetworkManager() != null;
                    if (!hasPermission) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Network chat is not available - Redis is not connected!"));
                        return;
                    }
                } else {
                    String permission = "lodestone.bookshelf.chat." + channelType.toLowerCase();
                    hasPermission = player.hasPermission(permission);
                }

                if (!hasPermission) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You don't have permission to use the '<yellow>" + channelType + "</yellow>' channel!"));
                } else {
                    // The stored value is the uppercased input, so "/chat staff" stores "STAFF"
                    // and not the configured spelling. The confirmation waits for the write future
                    // to complete.
                    this.setCurrentChannel(player, channelType).thenRun(() -> player.sendMessage(MiniMessageHelper.deserialize("<green>Switched to channel: <bold>" + channelType)));
                }
            }
        }
    }
    /**
     * A stored null becomes "ALL", so a player who never picked a channel is shown ALL.
     */
    private CompletableFuture<String> getCurrentChannel(Player player) {
        return this.playerDataStorage.getCurrentChatChannel(player.getUniqueId()).thenApply((channel) -> channel != null ? channel : "ALL");
    }
    /**
     * Returns the storage future unchanged, so callers can chain on the completed write.
     */
    private CompletableFuture<Void> setCurrentChannel(Player player, String channel) {
        return this.playerDataStorage.setCurrentChatChannel(player.getUniqueId(), channel);
    }
}
