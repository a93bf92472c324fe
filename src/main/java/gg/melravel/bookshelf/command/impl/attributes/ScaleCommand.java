/*
 * Registers a toggleable scale command whose reset, set and get subcommands act on the player
 * scale attribute by name through AttributeCompat. The name is chosen once from the server version
 * and captured by each executor. Reset writes 1.0, set writes a value the sender gives, and get
 * reports to the running player either a chosen target's scale or its own.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.compat.AttributeCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.entity.Player;

public class ScaleCommand extends ToggleableCommand {
    public ScaleCommand(BookshelfPlugin plugin) {
        super(plugin, "scale", "attributes");

        // Attribute name differs on 1.21.1
        String ATTRIBUTE_NAME = plugin.getServer().getMinecraftVersion().equals("1.21.1") ? "GENERIC_SCALE" : "SCALE";

        this.withPermission("lodestone.bookshelf.commands.attributes.scale");

        this.withSubcommand(
                new CommandAPICommand("reset")
                        .withOptionalArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .executes((sender, args) -> {
                            List<Player> targets = (List<Player>) args.get("targets");
                            // With no selector, or one matching no players, a player sender resets
                            // itself and any other sender gets an error.
                            if (targets == null || targets.isEmpty()) {
                                if (sender instanceof Player) {
                                    Player player = (Player) sender;
                                    AttributeCompat.setAttribute(player, ATTRIBUTE_NAME, 1.0);
                                    sender.sendMessage(MiniMessageHelper.deserialize("Reset your scale to 1.0"));
                                } else {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                }
                                return;
                            }
                            // The sender receives one confirmation per selected player, after that
                            // player's write.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, 1.0);
                                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s scale to 1"));
                            }
                        })
        );

        this.withSubcommand(
                new CommandAPICommand("set")
                        .withArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .withArguments(new DoubleArgument("scale", 0, 16))
                        .executes((sender, args) -> {
                            List<Player> targets = (List<Player>) args.get("targets");
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // The scale sits at index 1 after the targets at index 0; a value that
                            // is not a Double ends the executor with no message.
                            Object rawArg = args.get(1);
                            if (!(rawArg instanceof Double newScale)) {
                                return;
                            }
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, newScale);

                                sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new scale to " + newScale));
                            }
                        })
        );

        this.withSubcommand(
                new CommandAPICommand("get")
                        .withOptionalArguments(
                                new PlayerArgument("target")
                        )
                        .executesPlayer((player, args) -> {
                            Object rawArg = args.get(0);
                            if (rawArg instanceof Player target) {
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s scale is " + AttributeCompat.getAttribute(target, ATTRIBUTE_NAME)));
                                return;
                            }
                            player.sendMessage(MiniMessageHelper.deserialize("Your scale is " + AttributeCompat.getAttribute(player, ATTRIBUTE_NAME)));
                        })
        );



    }
}
