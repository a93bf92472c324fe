package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Makes a player run a command (text starting with "/") or say the text in chat.
 */
public class SudoCommand extends ToggleableCommand {
    public SudoCommand(BookshelfPlugin plugin) {
        super(plugin, "sudo", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.sudo");
        this.withArguments(new PlayerArgument("target"), new GreedyStringArgument("text"));

        this.executes((sender, args) -> {
            Player target = (Player) args.get("target");
            String text = (String) args.get("text");
            // The reply is plain text so MiniMessage tags in the forced text are shown as typed.
            if (text.startsWith("/")) {
                target.performCommand(text.substring(1));
                sender.sendMessage(Component.text(String.format("Made %s run %s", target.getName(), text)));
            } else {
                target.chat(text);
                sender.sendMessage(Component.text(String.format("Made %s say %s", target.getName(), text)));
            }
        });
    }
}
