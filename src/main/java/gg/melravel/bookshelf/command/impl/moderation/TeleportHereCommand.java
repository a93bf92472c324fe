/*
 * Teleports every entity matched by the selector argument to the player who runs the command. When
 * one entity was teleported it reports that entity's name; otherwise it reports how many were
 * selected. Senders who are not players are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TeleportHereCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;
    public TeleportHereCommand(BookshelfPlugin plugin) {
        super(plugin, "teleporthere", "moderation");
        this.plugin = plugin;

        this.withAliases("tphere");

        this.withPermission("lodestone.bookshelf.commands.moderation.teleporthere");

        // A many-entities selector, so players and other entities both match.
        this.withArguments(
                new EntitySelectorArgument.ManyEntities("targets")
        );

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // If the argument is missing, the method returns without any message.
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            if (entities == null) {
                return;
            }

            // The entities are copied into a list so the single-entity message can read the first
            // one by index, which a Collection does not allow.
            List<Entity> entitiesList = new ArrayList<>(entities);

            // A selector that matches nothing gets this message and no teleports happen.
            if (entities.size() == 0) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>There are no available targets to teleport."));
                return;
            }

            // The counter goes up for each teleport call whatever teleport returns, so it equals
            // the selection size.
            AtomicInteger teleportedCount = new AtomicInteger();
            entities.forEach((entity) -> {
                entity.teleport(player);
                teleportedCount.getAndIncrement();
            });
            // A selection of one gives "Teleported <entity> to <sender>."; three entities give
            // "Teleported 3 entities to <sender>."
            if (teleportedCount.get() == 1) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported %s to %s.",
                        entitiesList.get(0).getName(),
                        player.getName())));
            } else {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported %s entities to %s.",
                        entities.size(),
                        player.getName())));
            }
        } else {
            // Console and other non-player senders get this error and the selector is not used.
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
