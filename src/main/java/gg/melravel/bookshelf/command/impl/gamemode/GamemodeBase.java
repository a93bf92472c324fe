/*
 * Shared core of the game mode commands: each subclass passes a command name and either a fixed
 * mode or null. With null, a required "mode" string argument is added and parse turns it into a
 * GameMode; otherwise the fixed mode is used and no mode argument exists. The mode is checked
 * before targets are resolved, so an invalid mode never reaches targetsOrSender. setGameMode then
 * applies it to each resolved player and reports back.
 */
package gg.melravel.bookshelf.command.impl.gamemode;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.Collection;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the game mode of the sender or of the selected players. Without a fixed mode the mode is
 * the first argument (a name, its first letters, or 0-3).
 */
public abstract class GamemodeBase extends ToggleableCommand {
    /**
     * Category "gamemode" makes the config key commands.gamemode.<name>, and the permission
     * follows the name, e.g. "gmc" needs lodestone.bookshelf.commands.gamemode.gmc.
     */
    protected GamemodeBase(BookshelfPlugin plugin, String name, @Nullable GameMode mode) {
        super(plugin, name, "gamemode");
        this.withPermission("lodestone.bookshelf.commands.gamemode." + name);
        if (mode == null) {
            this.withArguments(new StringArgument("mode").replaceSuggestions(
                    ArgumentSuggestions.strings("survival", "creative", "adventure", "spectator")));
        }
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));

        this.executes((sender, args) -> {
            // With a fixed mode the "mode" argument was never registered, so it is only read when
            // mode is null, where the string argument is required.
            GameMode gameMode = mode != null ? mode : parse((String) args.get("mode"));
            if (gameMode == null) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Not a valid game mode"));
                return;
            }
            Collection<Player> players = targetsOrSender(sender, (Collection<Player>) args.get("targets"));
            if (players != null) {
                players.forEach(p -> setGameMode(sender, p, gameMode));
            }
        });
    }

    private static @Nullable GameMode parse(String mode) {
        // Matching is case-insensitive: "SP" and "Spectator" both give SPECTATOR, while anything
        // else, e.g. "x", gives null and the error above.
        return switch (mode.toLowerCase()) {
            case "survival", "s", "0" -> GameMode.SURVIVAL;
            case "creative", "c", "1" -> GameMode.CREATIVE;
            case "adventure", "a", "2" -> GameMode.ADVENTURE;
            case "spectator", "sp", "3" -> GameMode.SPECTATOR;
            default -> null;
        };
    }

    private void setGameMode(CommandSender sender, Player target, GameMode mode) {
        String name = StringHelper.titleCase(mode.name(), true);
        target.setGameMode(mode);
        target.sendMessage(MiniMessageHelper.deserialize(String.format("Your game mode has been set to %s", name)));
        // A player changing their own mode gets only the message above, not a second one as
        // sender.
        if (!target.equals(sender)) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s's game mode has been set to %s", target.getName(), name)));
        }
    }
}
