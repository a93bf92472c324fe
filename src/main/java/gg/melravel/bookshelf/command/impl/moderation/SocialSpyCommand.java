/*
 * Lets a player turn social spy on or off, a per-UUID flag in PlayerDataStorage. The messages
 * describe it as viewing incoming private messages from players. With "on"/"true" or "off"/"false"
 * it sets the flag, but refuses with a notice when the flag already has that value. With no
 * argument it flips the stored value. The current value is read asynchronously, and the decision
 * and the write both happen in the callback. Senders who are not players are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class SocialSpyCommand extends CommandAPICommand {
    public SocialSpyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("socialspy");

        this.withPermission("lodestone.bookshelf.commands.moderation.socialspy");

        this.withAliases("ss");

        // Only on and off are suggested, but the switch below also accepts true and false, in any
        // letter case.
        this.withOptionalArguments(
                new StringArgument("value").replaceSuggestions(
                        ArgumentSuggestions.strings((i) -> new String[]{"on", "off"})
                )
        );

        this.executes((sender, args) -> {
            if (sender instanceof Player player) {
                if (args.get(0) instanceof String value) {
                    // The stored value is fetched first so the already-on or already-off check
                    // compares against what storage holds.
                    playerDataStorage.isSocialSpyEnabled(player.getUniqueId()).thenAccept((current) -> {
                        switch (value.toLowerCase()) {
                            case "on", "true" -> {
                                if (current) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>Your social spy is already on"));
                                    return;
                                }

                                // The write's future is not chained, so the confirmation is sent
                                // right after the write is started.
                                playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), true);
                                player.sendMessage(MiniMessageHelper.deserialize("You will now view incoming private messages from players"));
                            }
                            case "off", "false" -> {
                                if (!current) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>Your social spy is already off"));
                                    return;
                                }

                                playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), false);
                                player.sendMessage(MiniMessageHelper.deserialize("You will no longer view incoming private messages from players"));
                            }
                            // Any other word, such as "yes", gets this error and the flag is left
                            // unchanged.
                            default -> player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                        }
                    });
                } else {
                    playerDataStorage.isSocialSpyEnabled(player.getUniqueId()).thenAccept((current) -> {
                        // The message is chosen from the old value: if current is true, false is
                        // written and the player is told they will no longer see messages.
                        playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), !current);

                        if (current) {
                            player.sendMessage(MiniMessageHelper.deserialize("You will no longer view incoming private messages from players"));
                        } else {
                            player.sendMessage(MiniMessageHelper.deserialize("You will now view incoming private messages from players"));
                        }
                    });
                }
            } else {
                // Console and other non-player senders get this error and no storage access
                // happens.
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        });
    }
}
