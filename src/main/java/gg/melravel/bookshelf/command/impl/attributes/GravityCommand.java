/*
 * Provides a gravity command for players with three subcommands, all of which go through
 * AttributeCompat using an attribute name chosen from the server's version string. The constructor
 * resolves that name once, and the reset, set and get lambdas all capture it. reset restores 0.08
 * on the selected players, or on a player sender when no one is selected. set writes a value
 * between 0 and 16 to each selected player. get reports one player's gravity, defaulting to the
 * caller.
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

public class GravityCommand extends ToggleableCommand {
    public GravityCommand(BookshelfPlugin plugin) {
        super(plugin, "gravity", "attributes");
        // The version string "1.21.1" maps to GENERIC_GRAVITY; any other string, for example
        // "1.21.4", maps to GRAVITY.
        final String ATTRIBUTE_NAME = plugin.getServer().getMinecraftVersion().equals("1.21.1")
                ? "GENERIC_GRAVITY"
                : "GRAVITY";
        withPermission("lodestone.bookshelf.commands.attributes.gravity");
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // When the optional selector is absent the lookup gives null, and when it
                    // selects nobody it gives an empty list; either way the sender is reset
                    // instead.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        // Only a player sender can reset itself; the console and other senders get
                        // the error message.
                        if (sender instanceof Player player) {
                            AttributeCompat.setAttribute(player, ATTRIBUTE_NAME, 0.08D);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset your gravity to 0.08"));
                        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    for (Player target : targets) {
                        AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, 0.08D);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s gravity to 0.08"));
                    }
                }));
        withSubcommand(new CommandAPICommand("set")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .withArguments(new DoubleArgument("gravity", 0D, 16D))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // The gravity value is read by position at index 1, after the selector, and
                    // its argument already limits it to the range 0 to 16.
                    Object gravityObj = args.get(1);
                    if (gravityObj instanceof Double gravity) {
                        for (Player target : targets) {
                            AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, gravity);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new gravity to " + gravity));
                        }
                    }
                }));
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // executesPlayer means only players reach this lambda, so the caller can serve
                    // as the default target when index 0 holds no Player.
                    Object targetObj = args.get(0);
                    if (targetObj instanceof Player target) {
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s gravity is " + AttributeCompat.getAttribute(target, ATTRIBUTE_NAME)));
                    } else player.sendMessage(MiniMessageHelper.deserialize("Your gravity is " + AttributeCompat.getAttribute(player, ATTRIBUTE_NAME)));
                }));
    }
}
