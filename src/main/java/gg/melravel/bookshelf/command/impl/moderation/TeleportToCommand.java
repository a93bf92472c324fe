/*
 * Teleports the running player to a single entity chosen with an entity selector and confirms with
 * that entity's name; senders that are not players get a refusal instead.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TeleportToCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public TeleportToCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportto", "moderation");
        this.plugin = plugin;

        withAliases("tpto");
        withPermission("lodestone.bookshelf.commands.moderation.teleportto");
        withArguments(new EntitySelectorArgument.OneEntity("target"));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // Read by the node name "target", so this string must match the name given to the
            // OneEntity argument in the constructor.
            Entity target = (Entity) args.get("target");

            // A null target ends the command with no message to the sender.
            if (target == null) return;

            // Moves the player to the entity's location at the moment of the call, not to a saved
            // position.
            player.teleport(target);
            player.sendMessage(MiniMessageHelper.deserialize(String.format("Teleported to %s.", target.getName())));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
