/*
 * Broadcasts a message to the whole server, after the announcement_prefix value from the main
 * config. Both the prefix and the message go through MiniMessage, so tags in either are applied.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;

public class AnnounceCommand extends ToggleableCommand {
    public AnnounceCommand(BookshelfPlugin plugin) {
        super(plugin, "announce", "moderation");

        this.withPermission("lodestone.bookshelf.commands.moderation.announce");
        this.withAliases("broadcast");

        this.withArguments(
                new GreedyStringArgument("message")
        );

        this.executes((sender, args) -> {
            String message = (String) args.get("message");
            // Guard for a missing message: the sender gets an error and nothing is broadcast.
            if (message == null) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Please supply a message"));
                return;
            }

            // The <reset> tag between prefix and message stops the prefix's styling from carrying
            // into the message text.
            Bukkit.broadcast(MiniMessageHelper.deserialize(String.format("%s<reset>%s", plugin.config().getString("announcement_prefix"), message)));
        });
    }
}
