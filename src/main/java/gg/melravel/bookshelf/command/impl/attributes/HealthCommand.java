/*
 * Offers a health command whose subcommands work on players' current health, using the base value
 * of the Bukkit max-health attribute as the upper limit. reset sets health to that base value on
 * the selected players, or on a player sender when no one is selected. set applies a requested
 * health to each selected player after checking it against that player's own limit. get reports
 * current health for a named player or for the caller. Any player without a max-health attribute
 * instance makes Objects.requireNonNull throw.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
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

public class HealthCommand extends ToggleableCommand {
    public HealthCommand(BookshelfPlugin plugin) {
        super(plugin, "health", "attributes");
        withPermission("lodestone.bookshelf.commands.attributes.health");
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        // The sender's own reset sends no confirmation message, unlike the
                        // per-target loop below.
                        if (sender instanceof Player player) {
                            player.setHealth(Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue());
                        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    for (Player target : targets) {
                        // The base value ignores attribute modifiers, so health is restored to the
                        // unmodified maximum.
                        target.setHealth(Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue());
                        // getHealth is read after setHealth, so the message shows the value just
                        // applied.
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s max health to " + target.getHealth()));
                    }
                }));
        withSubcommand(new CommandAPICommand("set")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .withArguments(new DoubleArgument("new_health", 1D, 2048D))
                .withOptionalArguments(new FlagArgument("flags", Set.of('h')))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }

                    // Index 1 is the requested health; its argument only accepts 1 to 2048, and
                    // each target's own maximum is checked below.
                    Object healthObj = args.get(1);
                    if (healthObj instanceof Double newHealth) {
                        for (Player target : targets) {
                            double maxHealth = Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue();
                            // For example, with a base max health of 20.0, a request of 25.0
                            // passes the argument's bounds but fails here and reports the range
                            // 1.0 to 20.0.
                            if (newHealth < 1D || newHealth > maxHealth) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>Health must be between 1.0 and " + maxHealth));
                                // This return leaves the whole lambda, so any targets later in the
                                // list are left unchanged, while earlier ones have already been
                                // set.
                                return;
                            }
                            target.setHealth(newHealth);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s health to " + newHealth));
                        }
                    }
                }));
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // Index 0 holds the optional player; when it is left out, the caller's own
                    // health is shown.
                    Object targetObj = args.get(0);
                    if (targetObj instanceof Player target)
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s health is " + target.getHealth()));
                    else player.sendMessage(MiniMessageHelper.deserialize("Your health is " + player.getHealth()));
                }));
    }
}
