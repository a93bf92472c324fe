/*
 * Clears the resource packs of the player who runs it, or of an online player named in the
 * optional argument. Suggestions list the names of the players online when tab completion runs. An
 * unknown name gets an error message and clears nothing. Neither player gets a confirmation.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class ClearPackCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public ClearPackCommand(BookshelfPlugin plugin) {
        super(plugin, "clearpack");
        this.plugin = plugin;

        this.withPermission("lodestone.bookshelf.commands.clearpack");
        this.withOptionalArguments(
                new StringArgument("target").replaceSuggestions(
                        ArgumentSuggestions.strings((i) -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList().toArray(String[]::new))
                )
        );

        this.executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        Player target = player;
        // The first argument is a String only when a target name was typed; otherwise the command
        // acts on the sender.
        if (arguments.get(0) instanceof String targetName) {
            target = this.plugin.getServer().getPlayer(targetName);
            if (target == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>That player doesn't exist!"));
                return;
            }
        }

        // The sender's own packs are cleared when no name was given.
        target.clearResourcePacks();
    }
}
