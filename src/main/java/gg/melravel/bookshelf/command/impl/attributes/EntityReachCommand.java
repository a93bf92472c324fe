/*
 * Registers a player command whose reset, set and get subcommands change or read the entity reach
 * attribute through AttributeCompat, passing the attribute by name. The name is chosen once in the
 * constructor from the server's version string and shared by all three lambdas. reset applies the
 * fixed value 3.0 to the selected players or to a player sender. set applies a non-negative value
 * to each selected player. get, which only players can run, shows a chosen player's value or the
 * caller's own value.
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

public class EntityReachCommand extends ToggleableCommand {
    public EntityReachCommand(BookshelfPlugin plugin) {
        super(plugin, "entityreach", "attributes");
        // An exact match on "1.21.1" picks PLAYER_ENTITY_INTERACTION_RANGE, and every other
        // version string falls through to ENTITY_INTERACTION_RANGE.
        final String ATTRIBUTE_NAME = plugin.getServer().getMinecraftVersion().equals("1.21.1")
                ? "PLAYER_ENTITY_INTERACTION_RANGE"
                : "ENTITY_INTERACTION_RANGE";
        withPermission("lodestone.bookshelf.commands.attributes.entityreach");
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // A null list means the optional selector was omitted, and an empty list means
                    // it matched no one; in both cases the command acts on the sender.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        if (sender instanceof Player player) {
                            AttributeCompat.setAttribute(player, ATTRIBUTE_NAME, 3D);
                            player.sendMessage(MiniMessageHelper.deserialize("Reset your entity reach to 3.0"));
                        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // Each target is reset on its own and reported on its own line to the sender,
                    // not to the target.
                    for (Player target : targets) {
                        AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, 3D);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s entity reach to 3.0"));
                    }
                }));
        withSubcommand(new CommandAPICommand("set")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .withArguments(new DoubleArgument("reach", 0D))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // Index 1 is the reach value, which follows the selector at index 0; the
                    // argument's lower bound of 0 is enforced before the lambda runs.
                    Object reachObj = args.get(1);
                    if (reachObj instanceof Double reach) {
                        for (Player target : targets) {
                            AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, reach);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new entity reach to " + reach));
                        }
                    }
                }));
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // The optional player sits at index 0 when it is given; otherwise the caller's
                    // own reach is read.
                    Object targetObj = args.get(0);
                    if (targetObj instanceof Player target) {
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s entity reach is " + AttributeCompat.getAttribute(target, ATTRIBUTE_NAME)));
                    } else player.sendMessage(MiniMessageHelper.deserialize("Your entity reach is " + AttributeCompat.getAttribute(player, ATTRIBUTE_NAME)));
                }));
    }
}
