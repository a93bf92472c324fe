/*
 * Unvanishes the running player. The stored vanish flag is read asynchronously, and only when it
 * is set is the player passed to the vanish manager, which does the work and sends the messages.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class UnvanishCommand extends ToggleableCommand {

    public UnvanishCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super(plugin, "unvanish", "moderation");

        withAliases("uv");
        withPermission("lodestone.bookshelf.commands.moderation.unvanish");

        executesPlayer((player, args) -> {
            // isVanished returns a future, and the callback runs when it completes, which can be
            // after the command handler has already returned.
            playerDataStorage.isVanished(player.getUniqueId()).thenAccept(value -> {
                // False from storage means the player is not vanished, so the manager is not
                // called at all.
                if (!value) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are already unvanished"));
                } else {
                    // Whether to unvanish depends on the stored flag, not on the vanish manager's
                    // state. The manager tells the player.
                    plugin.getVanishManager().unvanishPlayer(player);
                }
            });
        });
    }

}
