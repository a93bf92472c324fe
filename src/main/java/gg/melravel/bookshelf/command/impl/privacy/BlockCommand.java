/*
 * Adds another online player to the sender's stored block list. The target must not be the sender
 * and must be visible under the vanish rules. The block list is then read asynchronously, and the
 * target's UUID is added only if it is not already in it. UnblockCommand applies the same checks
 * when removing a player.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class BlockCommand extends CommandAPICommand {

    public BlockCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("block");
        // Suggestions are replaced with the names of all online players, vanished ones included;
        // the visibility check below makes a hidden name behave as if no player matched.
        withArguments(new EntitySelectorArgument.OnePlayer("target").replaceSuggestions(ArgumentSuggestions.strings(i -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new))));

        executesPlayer((player, args) -> {
            var arg = args.get(0);

            if (arg instanceof Player target) {
                // Compared by reference against the sender's own Player object.
                if (target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot block yourself"));
                    return;
                }

                // Without the bypass permission, the target counts as not found if the sender
                // cannot see them, or if the target is vanished and the sender is not. Example: a
                // sender who is not vanished and lacks the bypass, aiming at a vanished target,
                // gets "No player was found", the same text as a real miss.
                if (!player.hasPermission("lodestone.bookshelf.vanish.bypass") && (!player.canSee(target) || (plugin.getVanishManager().isVanished(target) && !plugin.getVanishManager().isVanished(player)))) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                playerDataStorage.getBlockedPlayers(player.getUniqueId()).thenAccept(blockedPlayers -> {
                    // Duplicates are rejected here, so addBlockedPlayer is only called with a UUID
                    // that was absent from the list just read.
                    if (blockedPlayers.contains(target.getUniqueId())) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You've already blocked that player"));
                    } else {
                        // The write is not awaited; the confirmation is sent at once.
                        playerDataStorage.addBlockedPlayer(player.getUniqueId(), target.getUniqueId());
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("%s <reset>has been blocked", target.getName())));
                    }
                });
            }
        });
    }

}
