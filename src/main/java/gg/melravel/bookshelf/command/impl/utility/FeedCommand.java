/*
 * Sets the food level of the sending player, or of each selected player, to 20, the full hunger
 * bar. An optional flag argument accepting 's' suppresses the message to the fed player. The
 * sender still gets a "has been fed" line for every target other than themselves. Non-player
 * senders need a non-empty selection.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class FeedCommand extends ToggleableCommand {
    public FeedCommand(BookshelfPlugin plugin) {
        super(plugin, "feed", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.feed");
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        this.withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        this.executes((sender, args) -> {
            @Nullable Collection<Player> players = (Collection<Player>) args.get("targets");
            // Reads the optional flags string and asks FlagArgument.hasFlags whether it carries s.
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
            if (sender instanceof Player player) {
                if (players == null) {
                    feedPlayer(player, player, isSilent);
                } else {
                    players.forEach((p)-> feedPlayer(player, p, isSilent));
                }
            } else {
                if (players != null && players.size() > 0) {
                    players.forEach((p)-> feedPlayer(sender, p, isSilent));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    private void feedPlayer(CommandSender sender, Player target, boolean silent) {
        // Only the food level is set; saturation and exhaustion are left as they were.
        target.setFoodLevel(20);

        if (!silent) {
            target.sendMessage(Component.text("You've been fed!"));
        }

        // A player feeding themselves gets only the "You've been fed!" line, or nothing at all
        // when silent.
        if (!target.equals(sender)) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been fed!", target.getName())));
        }
    }
}
