/*
 * Provides a knockback resistance command that reads and writes the base value of the Bukkit
 * knockback-resistance attribute directly, with no version-dependent lookup. reset sets the base
 * to 0.0 on the selected players, or on a player sender when no one is selected. set writes a
 * value of 0 or more to each selected player, with no upper bound in the argument. get reports the
 * base value for a named player or for the caller. Each access goes through
 * Objects.requireNonNull, so a player lacking this attribute instance raises a
 * NullPointerException and stops the command.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;
import java.util.Objects;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class KnockbackResistanceCommand  extends ToggleableCommand {
    public KnockbackResistanceCommand(BookshelfPlugin plugin) {
        super(plugin, "knockbackresistance", "attributes");
        withPermission("lodestone.bookshelf.commands.attributes.knockbackresistance");
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // The optional selector gives null when it is omitted and an empty list when
                    // it matches nobody, and both cases route to the sender.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        if (sender instanceof Player player) {
                            // Only the base value is written, so any modifiers on the attribute
                            // still apply on top of 0.0.
                            Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(0D);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset your knockback resistance to 0.0"));
                        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    for (Player target : targets) {
                        // Targets are reset one at a time, and each one produces its own
                        // confirmation line for the sender.
                        Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(0D);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s knockback resistance to 0.0"));
                    }
                }));
        withSubcommand(new CommandAPICommand("set")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .withArguments(new DoubleArgument("knockback_resistance", 0D))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // The resistance value comes from position 1, after the selector; its argument
                    // only enforces a lower bound of 0.
                    Object resistance = args.get(1);
                    if (resistance instanceof Double resistanceDouble) {
                        for (Player target : targets) {
                            // The value is written as given, so for example an input of 2.5 is
                            // stored even though it is above 1.0.
                            Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(resistanceDouble);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s knockback resistance to " + resistanceDouble));
                        }
                    }
                }));
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // Index 0 is the optional player; anything that is not a Player, including its
                    // absence, falls through to the caller.
                    Object target = args.get(0);
                    if (target instanceof Player targetPlayer) {
                        // getBaseValue leaves out modifiers, so the reported number is the stored
                        // base rather than the effective resistance.
                        player.sendMessage(MiniMessageHelper.deserialize(targetPlayer.getName() + "'s knockback resistance is " + Objects.requireNonNull(targetPlayer.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).getBaseValue()));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("Your knockback resistance is " + Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).getBaseValue()));
                    }
                }));
    }
}
