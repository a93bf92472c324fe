/*
 * Registers a toggleable reach command that reads and writes two player attributes, block
 * interaction range and entity interaction range, through AttributeCompat by name rather than
 * through the Attribute enum. The names are picked once in the constructor from the server's
 * version string and captured by all three subcommand executors. Reset restores fixed values, set
 * writes one value to both ranges, and get sends the runner two lines, one per range.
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

public class ReachCommand extends ToggleableCommand {
    public ReachCommand(BookshelfPlugin plugin) {
        super(plugin, "reach", "attributes");

        // Attribute names differ on 1.21.1
        String BLOCK_ATTRIBUTE = plugin.getServer().getMinecraftVersion().equals("1.21.1") ? "PLAYER_BLOCK_INTERACTION_RANGE" : "BLOCK_INTERACTION_RANGE";
        // The test is an exact string match, so only a server reporting 1.21.1 gets the PLAYER_
        // prefixed names; every other version string gets the unprefixed ones.
        String ENTITY_ATTRIBUTE = plugin.getServer().getMinecraftVersion().equals("1.21.1") ? "PLAYER_ENTITY_INTERACTION_RANGE" : "ENTITY_INTERACTION_RANGE";

        this.withPermission("lodestone.bookshelf.commands.attributes.reach");

        this.withSubcommand(
                new CommandAPICommand("reset")
                    .withOptionalArguments(
                            new EntitySelectorArgument.ManyPlayers("targets")
                    )
                    .executes((sender, args) -> {
                        List<Player> targets = (List<Player>) args.get("targets");
                        // An empty or missing selector falls back to the sender when it is a
                        // player; a console or other non-player sender only gets an error.
                        if (targets == null || targets.isEmpty()) {
                            if (sender instanceof Player) {
                                Player player = (Player) sender;
                                // The confirmation is sent before the two writes here, whereas the
                                // targeted branch below messages after writing each target.
                                player.sendMessage(MiniMessageHelper.deserialize("Reset your reach back to normal"));
                                // Reset writes fixed values, 4.5 for blocks and 3.0 for entities,
                                // rather than reading each attribute's default.
                                AttributeCompat.setAttribute(player, BLOCK_ATTRIBUTE, 4.5);
                                AttributeCompat.setAttribute(player, ENTITY_ATTRIBUTE, 3.0);
                            } else {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                            }
                            return;
                        }
                        // Each selected player gets both ranges reset, and the sender, not the
                        // target, receives one message per player.
                        for (Player target : targets) {
                            AttributeCompat.setAttribute(target, BLOCK_ATTRIBUTE, 4.5);
                            AttributeCompat.setAttribute(target, ENTITY_ATTRIBUTE, 3.0);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s reach back to normal"));
                        }
                    })
        );

        this.withSubcommand(
                new CommandAPICommand("set")
                    .withArguments(
                            new EntitySelectorArgument.ManyPlayers("targets")
                    )
                    .withArguments(new DoubleArgument("reach", 0))
                    .executes((sender, args) -> {
                        List<Player> targets = (List<Player>) args.get("targets");
                        if (targets == null || targets.isEmpty()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                            return;
                        }
                        // Targets sit at index 0, so index 1 is the reach value; a non-Double
                        // there ends the executor silently.
                        Object rawArg = args.get(1);
                        if (!(rawArg instanceof Double value)) return;
                        for (Player target : targets) {
                            // One value goes to both ranges, so after set the block and entity
                            // reach are equal. For example, set 5 gives 5 and 5 instead of the 4.5
                            // and 3 that reset restores.
                            AttributeCompat.setAttribute(target, BLOCK_ATTRIBUTE, value);
                            AttributeCompat.setAttribute(target, ENTITY_ATTRIBUTE, value);

                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new reach to " + value));
                        }
                    })
        );

        this.withSubcommand(
                new CommandAPICommand("get")
                    .withOptionalArguments(
                            new PlayerArgument("target")
                    )
                    .executesPlayer((player, args) -> {
                        // Only players can run get; with the optional target left out, index 0
                        // holds no Player and the runner's own ranges are read.
                        Object rawArg = args.get(0);
                        if (rawArg instanceof Player target) {
                            // Each range is read and printed on its own line, block reach first,
                            // then entity reach.
                            player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s block reach is " + AttributeCompat.getAttribute(target, BLOCK_ATTRIBUTE)));
                            player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s entity reach is " + AttributeCompat.getAttribute(target, ENTITY_ATTRIBUTE)));
                            return;
                        }
                        player.sendMessage(MiniMessageHelper.deserialize("Your block reach is " + AttributeCompat.getAttribute(player, BLOCK_ATTRIBUTE)));
                        player.sendMessage(MiniMessageHelper.deserialize("Your entity reach is " + AttributeCompat.getAttribute(player, ENTITY_ATTRIBUTE)));
                    })
        );



    }
}
