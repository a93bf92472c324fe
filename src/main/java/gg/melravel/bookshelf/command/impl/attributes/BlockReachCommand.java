/*
 * Builds a player command with reset, set and get subcommands for one reach attribute, which it
 * reads and writes through AttributeCompat by a name string. The constructor picks that string
 * once from the server's reported game version, and each subcommand lambda captures it, so all
 * three act on the same attribute. reset writes a fixed default to the selected players or, with
 * no selector, to the sender. set writes a supplied value to each selected player, and get reports
 * the value for a named player or for the caller.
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

public class BlockReachCommand extends ToggleableCommand {
    public BlockReachCommand(BookshelfPlugin plugin) {
        super(plugin, "blockreach", "attributes");
        // Only the exact version string "1.21.1" selects the player-prefixed name; any other
        // string, such as "1.21.3", gets BLOCK_INTERACTION_RANGE.
        final String ATTRIBUTE_NAME = plugin.getServer().getMinecraftVersion().equals("1.21.1")
                ? "PLAYER_BLOCK_INTERACTION_RANGE"
                : "BLOCK_INTERACTION_RANGE";
        withPermission("lodestone.bookshelf.commands.attributes.blockreach");
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // The selector is optional here, so the lookup is null when it is left out and
                    // an empty list when it matches nobody; both cases fall back to the sender.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        // A sender that is not a player has no reach to reset, so it gets an error
                        // instead.
                        if (sender instanceof Player player) {
                            player.sendMessage(MiniMessageHelper.deserialize("Reset your block reach to 4.5"));
                            // 4.5 is the game's default block reach for players, and
                            // the message repeats it as a literal.
                            AttributeCompat.setAttribute(player, ATTRIBUTE_NAME, 4.5D);
                        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    for (Player target : targets) {
                        AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, 4.5D);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s block reach to 4.5"));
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
                    // Arguments are read by position: index 0 is the selector and index 1 is the
                    // reach, which the argument already keeps at 0 or above.
                    Object reachObj = args.get(1);
                    if (reachObj instanceof Double reach) {
                        for (Player target : targets) {
                            AttributeCompat.setAttribute(target, ATTRIBUTE_NAME, reach);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new block reach to " + reach));
                        }
                    }
                }));
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // When the optional target is left out, index 0 holds no Player, so the
                    // caller's own value is shown.
                    Object targetObj = args.get(0);
                    if (targetObj instanceof Player target) {
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s block reach is " + AttributeCompat.getAttribute(target, ATTRIBUTE_NAME)));
                    } else player.sendMessage(MiniMessageHelper.deserialize("Your block reach is " + AttributeCompat.getAttribute(player, ATTRIBUTE_NAME)));
                }));
    }
}
