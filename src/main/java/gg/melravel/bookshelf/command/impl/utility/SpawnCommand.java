/*
 * Registers /spawn under commands.utility.spawn; targets come from an optional player selector,
 * falling back to the sending player, and each is teleported to the spawn location of the first
 * world in the server's world list.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Teleports the sender or the selected players to the spawn of the first (default) world.
 */
public class SpawnCommand extends ToggleableCommand {
    public SpawnCommand(BookshelfPlugin plugin) {
        super(plugin, "spawn", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.spawn");

        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        this.executes((sender, args) -> {
            Collection<Player> players = targetsOrSender(sender, (Collection<Player>) args.get("targets"));
            if (players != null) {
                players.forEach(t -> spawn(sender, t));
            }
        });
    }

    private void spawn(CommandSender sender, Player target) {
        // getWorlds().get(0) is the first loaded world, whatever world the target is in.
        target.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        // Only the sender is told; a player sent to spawn by someone else gets no message of their
        // own.
        if (target == sender) {
            sender.sendMessage(Component.text("Teleported to spawn"));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported %s to spawn", target.getName())));
        }
    }
}
