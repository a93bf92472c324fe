/*
 * Removes another online player from the sender's stored block list, mirroring BlockCommand. It
 * uses the same suggestions, the same self check and the same vanish visibility check. It then
 * reads the block list asynchronously and removes the target's UUID only when it is present.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class UnblockCommand extends CommandAPICommand {

    public UnblockCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("unblock");
        withArguments(new EntitySelectorArgument.OnePlayer("target").replaceSuggestions(ArgumentSuggestions.strings(i -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new))));

        executesPlayer((player, args) -> {
            var arg = args.get(0);

            if (arg instanceof Player target) {
                // Compared by reference against the sender's own Player object, as in blocking.
                if (target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot unblock yourself"));
                    return;
                }

                // Same rule as blocking: without the bypass permission, a target the sender cannot
                // see, or one who is vanished while the sender is not, is reported as not found,
                // so unblocking cannot be used to detect hidden players.
                if (!player.hasPermission("lodestone.bookshelf.vanish.bypass") && (!player.canSee(target) || (plugin.getVanishManager().isVanished(target) && !plugin.getVanishManager().isVanished(player)))) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                playerDataStorage.getBlockedPlayers(player.getUniqueId()).thenAccept(value -> {
                    // The removal runs only for a UUID found in the list just read; otherwise
                    // nothing is written.
                    if (!value.contains(target.getUniqueId())) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>That player is not blocked"));
                    } else {
                        // removeBlockedPlayer is not awaited; the confirmation is sent at once.
                        playerDataStorage.removeBlockedPlayer(player.getUniqueId(), target.getUniqueId());
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been unblocked", target.getName())));
                    }
                });
            }
        });
    }

}
