/*
 * Sets whether the running player accepts private messages. The typed value is matched against
 * "on" and "off" ignoring case, compared with the stored flag fetched asynchronously, and written
 * only when it changes. Privacy "on" means messages are refused, so the stored can-receive flag is
 * always the opposite of the option.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class PrivacyCommand extends CommandAPICommand {

    public PrivacyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("privacy");
        // The suggestions are only hints; StringArgument accepts any single word, so other values
        // reach the invalid-option branch.
        withArguments(new StringArgument("value").replaceSuggestions(ArgumentSuggestions.strings(i -> new String[]{"on", "off"})));

        executesPlayer((player, args) -> {
            var arg = args.get(0);
            if (arg instanceof String value) {
                playerDataStorage.canReceiveMessages(player.getUniqueId()).thenAccept((current) -> {
                    if (value.equalsIgnoreCase("on")) {
                        // current is the stored can-receive flag; false already means privacy is
                        // on, so nothing is written.
                        if (!current) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already on"));
                        } else {
                            // Turning privacy on stores false, which the reply path reads through
                            // canReceiveMessages to refuse messages from senders without the chat
                            // bypass permission.
                            playerDataStorage.setCanReceiveMessages(player.getUniqueId(), false);
                            player.sendMessage(MiniMessageHelper.deserialize("You will no longer receive private messages"));
                        }
                    } else if (value.equalsIgnoreCase("off")) {
                        // The mirror of the "on" branch: true means privacy is already off.
                        if (current) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already off"));
                        } else {
                            playerDataStorage.setCanReceiveMessages(player.getUniqueId(), true);
                            player.sendMessage(MiniMessageHelper.deserialize("You can now receive private messages"));
                        }
                    } else {
                        // Sent only after the storage lookup completes, since the option is
                        // checked inside the callback.
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                    }
                });
            }
        });
    }

}
