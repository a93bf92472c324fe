/*
 * Flips the global chat mute flag held by the chat manager and tells the sender the new state.
 * Each run reads the flag and then writes its opposite. No argument can force a particular state,
 * so running it twice returns chat to where it was.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class MuteGlobalChatCommand extends CommandAPICommand {
    public MuteGlobalChatCommand(BookshelfPlugin plugin) {
        super("muteglobalchat");

        this.withAliases("mutechat");

        this.withPermission("lodestone.bookshelf.commands.moderation.muteglobalchat");

        this.executes((sender, args) -> {
            if (plugin.getChatManager().isChatMuted()) {
                plugin.getChatManager().setChatMuted(false);
                sender.sendMessage(MiniMessageHelper.deserialize("Global chat has been un-muted."));
            } else {
                plugin.getChatManager().setChatMuted(true);
                sender.sendMessage(MiniMessageHelper.deserialize("Global chat has been muted."));
            }
        });
    }
}
