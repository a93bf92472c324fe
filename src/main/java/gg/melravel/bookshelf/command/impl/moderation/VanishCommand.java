/*
 * Registers /vanish (alias v) under commands.moderation.vanish, which asks the player-data storage
 * whether the sender is already vanished and, if not, hands the player to the vanish manager.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class VanishCommand extends ToggleableCommand {

    public VanishCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super(plugin, "vanish", "moderation");

        withAliases("v");
        withPermission("lodestone.bookshelf.commands.moderation.vanish");

        // executesPlayer accepts players only; the reply arrives when the storage future
        // completes, not when this handler returns.
        executesPlayer((player, args) -> {
            // As in UnvanishCommand, the stored flag decides; vanishPlayer sends its own message.
            playerDataStorage.isVanished(player.getUniqueId()).thenAccept(value -> {
                if (value) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are already vanished"));
                } else {
                    plugin.getVanishManager().vanishPlayer(player);
                }
            });
        });
    }

}
