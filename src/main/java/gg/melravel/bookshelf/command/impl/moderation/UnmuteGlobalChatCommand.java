/*
 * Lifts the global chat mute held by the plugin's chat manager. It is built directly on
 * CommandAPICommand and uses executesPlayer, so only players can run it.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class UnmuteGlobalChatCommand extends CommandAPICommand {

    public UnmuteGlobalChatCommand(BookshelfPlugin plugin) {
        super("unmuteglobalchat");

        withAliases("unmutechat");
        withPermission("lodestone.bookshelf.commands.moderation.unmuteglobalchat");

        executesPlayer((player, args) -> {
            // Stops with a notice when chat is not muted, so setChatMuted(false) and the
            // confirmation happen only when the state actually changes.
            if (!plugin.getChatManager().isChatMuted()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Global chat is already un-muted!"));
                return;
            }
            plugin.getChatManager().setChatMuted(false);
            player.sendMessage(MiniMessageHelper.deserialize("Global chat has been un-muted."));
        });

    }

}
