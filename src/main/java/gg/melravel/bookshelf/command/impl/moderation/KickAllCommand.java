/*
 * Kicks every online player who is neither an operator nor holds the kickall permission, so the
 * sender and others with that permission stay online. The optional reason is parsed as MiniMessage
 * and defaults to "Kicked by an operator". The sender is told how many players were kicked.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class KickAllCommand extends ToggleableCommand {
    public KickAllCommand(BookshelfPlugin plugin) {
        super(plugin, "kickall", "moderation");

        this.withPermission("lodestone.bookshelf.commands.moderation.kickall");

        this.withOptionalArguments(
                new GreedyStringArgument("reason")
        );

        this.executes((sender, args) -> {
            String reason = args.get(0) instanceof String s ? s : "Kicked by an operator";
            // An AtomicInteger is used because the forEach lambda cannot assign to a plain local
            // int.
            AtomicInteger kickedCount = new AtomicInteger();

            plugin.getServer().getOnlinePlayers().forEach((p) -> {
                // With 10 online players, of whom 2 are operators, 8 are kicked and the message
                // reads "Kicked 8 players".
                if (p.isOp() || p.hasPermission("lodestone.bookshelf.commands.moderation.kickall")) {
                    return;
                }

                p.kick(MiniMessageHelper.deserialize(reason));
                kickedCount.getAndIncrement();
            });

            sender.sendMessage(MiniMessageHelper.deserialize(String.format("Kicked %s players", kickedCount.get())));
        });
    }
}
