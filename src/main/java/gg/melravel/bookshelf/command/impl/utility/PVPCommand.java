/*
 * Registers the pvp command (alias togglepvp), which reads and sets the PVP flag held by the
 * plugin's game manager. An optional value sets the flag directly and refuses to set it to the
 * state it already has; with no value the flag is flipped. Any sender type may run it, since no
 * Player check is made.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class PVPCommand extends ToggleableCommand {

    public PVPCommand(BookshelfPlugin plugin) {
        super(plugin, "pvp", "moderation");

        withPermission("lodestone.bookshelf.commands.moderation.pvp");

        withAliases("togglepvp");

        withOptionalArguments(
                new StringArgument("value")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> new String[]{"on", "off"}))
        );

        executes((sender, args) -> {
            // The braceless if takes the whole switch as its body and the else below pairs with
            // it, so the toggle runs only when no value was given.
            if (args.get(0) instanceof String value)
                switch (value.toLowerCase()) {
                    case "on", "true" -> {
                        // Reading the flag first lets a repeated on report the current state
                        // instead of setting it again.
                        if (plugin.getGameManager().isPVPEnabled()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>PVP is already enabled!"));
                            return;
                        }
                        plugin.getGameManager().setPVPEnabled(true);
                        sender.sendMessage(MiniMessageHelper.deserialize("PVP is now enabled!"));
                    }
                    case "off", "false" -> {
                        if (!plugin.getGameManager().isPVPEnabled()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>PVP is already disabled!"));
                            return;
                        }
                        plugin.getGameManager().setPVPEnabled(false);
                        sender.sendMessage(MiniMessageHelper.deserialize("PVP is now disabled!"));
                    }
                    // Values other than on, true, off and false, compared after lowercasing, leave
                    // the flag as it was.
                    default -> sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument! Use 'on' or 'off'"));
                }
            else {
                // True becomes false and false becomes true, each with its own message; the return
                // stops the enable branch below from also running after a disable.
                if (plugin.getGameManager().isPVPEnabled()) {
                    plugin.getGameManager().setPVPEnabled(false);
                    sender.sendMessage(MiniMessageHelper.deserialize("PVP is now disabled!"));
                    return;
                }
                plugin.getGameManager().setPVPEnabled(true);
                sender.sendMessage(MiniMessageHelper.deserialize("PVP is now enabled!"));
            }
        });

    }
}
