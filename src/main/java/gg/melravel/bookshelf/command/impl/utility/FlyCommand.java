/*
 * Grants or removes flight for the sending player or for each selected player. It toggles when no
 * boolean state is given and sets the given state otherwise. The executor picks toggleFlyState or
 * setFlyState for each target; both change allow-flight and the flying flag together and report to
 * the sender. Non-player senders need a non-empty selection.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.BooleanArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class FlyCommand extends ToggleableCommand {
    public FlyCommand(BookshelfPlugin plugin) {
        super(plugin, "fly", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.fly");
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        this.withOptionalArguments(new BooleanArgument("state"));
        this.executes((sender, args) -> {
            @Nullable Collection<Player> players = (Collection<Player>) args.get("targets");
            // Empty when "state" was omitted, which selects the toggle path.
            Optional<Boolean> state = args.getOptionalUnchecked("state");
            if (sender instanceof Player player) {
                if (players == null) {
                    if (state.isEmpty()) {
                        toggleFlyState(player, player);
                    } else {
                        setFlyState(player, player, state.get());
                    }
                } else {
                    if (state.isEmpty()) {
                        players.forEach((p)-> toggleFlyState(player, p));
                    } else {
                        players.forEach((p)-> setFlyState(player, p, state.get()));
                    }
                }
            } else {
                if (players != null && players.size() > 0) {
                    if (state.isEmpty()) {
                        players.forEach((p)-> toggleFlyState(sender, p));
                    } else {
                        players.forEach((p)-> setFlyState(sender, p, state.get()));
                    }
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    public void toggleFlyState(CommandSender sender, Player target) {
        // The toggle is based on allow-flight, not on whether the player is currently in the air.
        boolean toggleState = !target.getAllowFlight();

        target.setAllowFlight(toggleState);
        // Flying is set along with the permission, so enabling starts flight at once and disabling
        // stops it, rather than only changing what is allowed.
        target.setFlying(toggleState);
        // Sent to the sender. The reference comparison picks the third-person wording when acting
        // on someone else.
        sender.sendMessage(Component.text(String.format("%s %s flying", (target != sender) ? (target.getName() + " is") : "You are", toggleState ? "now" : "no longer")));
    }

    public void setFlyState(CommandSender sender, Player target, boolean state) {
        // When the target is already in the requested state, the sender gets a red notice and
        // nothing is changed; state true on a player who can already fly ends here.
        if (target.getAllowFlight() && state) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s can already fly", target.getName())));
            return;
        }

        if (!target.getAllowFlight() && !state) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s can already not fly", target.getName())));
            return;
        }

        target.setAllowFlight(state);
        target.setFlying(state);
        // Worded from the value read back after the change, and sent to the sender.
        sender.sendMessage(Component.text(String.format("%s %s flying", (target != sender) ? (target.getName() + " is") : "You are", target.getAllowFlight() ? "now" : "no longer")));
    }
}
