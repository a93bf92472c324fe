/*
 * Registers /saturate under commands.utility.saturate with optional player targets and an optional
 * flags argument. Targets are resolved through targetsOrSender, falling back to the sending
 * player, and each one gets saturation 20. The silent flag only suppresses the note to the
 * saturated player.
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

/**
 * Sets the saturation of the sender or of the selected players to 20.
 */
public class SaturateCommand extends ToggleableCommand {
    public SaturateCommand(BookshelfPlugin plugin) {
        super(plugin, "saturate", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.saturate");
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        // 's' silences the message to the saturated player.
        this.withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        this.executes((sender, args) -> {
            Collection<Player> players = targetsOrSender(sender, (Collection<Player>) args.get("targets"));
            // Only 's' is declared for the flags argument, so it is the only flag checked here.
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
            // Null means targetsOrSender already told the sender why, e.g. the console with no
            // targets.
            if (players != null) {
                players.forEach(t -> saturatePlayer(sender, t, isSilent));
            }
        });
    }

    private void saturatePlayer(CommandSender sender, Player target, boolean silent) {
        target.setSaturation(20);
        if (!silent) {
            target.sendMessage(Component.text("You've been saturated!"));
        }
        // equals keeps a self-saturating player from also getting the sender message; the sender
        // is told about every other target even when silent is set.
        if (!target.equals(sender)) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been saturated!", target.getName())));
        }
    }
}
