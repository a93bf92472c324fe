/*
 * Registers a toggleable resetattributes command that sets every attribute a player has back to
 * its default base value, then pins attack damage to 1.0 and movement speed to 0.1. Unlike the
 * other attribute commands it has no subcommands: the optional player selector and the executor
 * sit on the command itself.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;
import java.util.Objects;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

public class ResetAttributesCommand extends ToggleableCommand {
    public ResetAttributesCommand(BookshelfPlugin plugin) {
        super(plugin, "resetattributes", "attributes");

        this.withPermission("lodestone.bookshelf.commands.attributes.resetattributes");

        this.withOptionalArguments(
                new EntitySelectorArgument.ManyPlayers("targets")
        );

        // A missing or empty selector resets the sender when it is a player and otherwise sends an
        // error.
        this.executes(((sender, args) -> {
            List<Player> targets = (List<Player>) args.get("targets");
            if (targets == null || targets.isEmpty()) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    // Attribute.values() covers all enum constants; any the player does not have
                    // return null from getAttribute and are skipped.
                    for (Attribute attribute : Attribute.values()) {
                        AttributeInstance att = player.getAttribute(attribute);
                        if (att != null) {
                            att.setBaseValue(Objects.requireNonNull(player.getAttribute(attribute)).getDefaultValue());
                        }
                    }
                    // These two writes come after the loop so their fixed values replace whatever
                    // defaults the loop just set; here requireNonNull throws if either attribute
                    // is absent.
                    Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)).setBaseValue(1.0);
                    Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)).setBaseValue(0.1);
                    player.sendMessage(MiniMessageHelper.deserialize(String.format("<green>All attributes have been reset for %s", player.getName())));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                }
                return;
            }
            // In the targeted branch each target, rather than the sender, is told of its own
            // reset, so the sender gets no confirmation.
            for (Player target : targets) {
                for (Attribute attribute : Attribute.values()) {
                    AttributeInstance att = target.getAttribute(attribute);
                    if (att != null) {
                        att.setBaseValue(Objects.requireNonNull(target.getAttribute(attribute)).getDefaultValue());
                    }
                }
                Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)).setBaseValue(1.0);
                Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)).setBaseValue(0.1);
                target.sendMessage(MiniMessageHelper.deserialize(String.format("<green>All attributes have been reset for %s", target.getName())));
            }
        }));
    }
}
