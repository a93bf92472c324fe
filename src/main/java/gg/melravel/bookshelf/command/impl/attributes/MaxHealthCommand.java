/*
 * Registers a toggleable maxhealth command with reset, set and get subcommands, all working on the
 * base value of the generic max health attribute of players. Reset and set loop over each selected
 * player and message the sender once per target, while get reports a base value only to the player
 * who runs it. Every attribute access goes through Objects.requireNonNull, so a player without the
 * attribute makes the call throw instead of being skipped.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class MaxHealthCommand extends ToggleableCommand {
    public MaxHealthCommand(BookshelfPlugin plugin) {
        super(plugin, "maxhealth", "attributes");
        this.withPermission("lodestone.bookshelf.commands.attributes.maxhealth");

        // Reset writes 20 both to the base max health and to current health, so a reset target is
        // also healed fully; with no selector, or a selector that matches nobody, it falls back to
        // the sender if the sender is a player.
        this.withSubcommand(
                new CommandAPICommand("reset")
                    .withOptionalArguments(
                            new EntitySelectorArgument.ManyPlayers("targets")
                    )
                    .executes((sender, args) -> {
                        List<Player> targets = (List<Player>) args.get("targets");
                        if (targets == null || targets.isEmpty()) {
                            if (sender instanceof Player) {
                                Player player = (Player) sender;
                                Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(20.0);
                                player.setHealth(20.0);
                            } else {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                            }
                            return;
                        }
                        for (Player target : targets) {
                            Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(20.0);
                            target.setHealth(20.0);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s max health to 20"));
                        }
                    })
        );

        // Set requires a selector and a whole number from 1 to 2048, plus an optional flags
        // argument whose only accepted flag is h; the argument enforces the range before the
        // executor runs.
        this.withSubcommand(
                new CommandAPICommand("set")
                    .withArguments(
                            new EntitySelectorArgument.ManyPlayers("targets")
                    )
                    .withArguments(new IntegerArgument("new_health", 1, 2048))
                    .withOptionalArguments(new FlagArgument("flags", Set.of('h')))
                    .executes((sender, args) -> {
                        List<Player> targets = (List<Player>) args.get("targets");
                        if (targets == null || targets.isEmpty()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                            return;
                        }
                        // Index 1 is the positional new_health value after targets at index 0; if
                        // it is not an Integer the executor stops without a message.
                        Object rawArg = args.get(1);
                        if (!(rawArg instanceof Integer newHealth)) {
                            return;
                        }
                        for (Player target : targets) {
                            Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(newHealth);
                            // The "h" flag also heals the target to the new maximum
                            boolean shouldHeal = FlagArgument.hasFlags(args.getByClass("flags", String.class), "h");
                            // Without h only the base value changes and no setHealth call is made;
                            // for example set with 40 and h gives a target base 40 and health 40,
                            // while set with 40 alone writes only the base 40.
                            if (shouldHeal) {
                                target.setHealth(newHealth);
                            }
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s max health to " + newHealth));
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
                            player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s max health is " + Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue()));
                            return;
                        }
                        player.sendMessage(MiniMessageHelper.deserialize("Your max health is " + Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue()));
                    })
        );



    }
}
