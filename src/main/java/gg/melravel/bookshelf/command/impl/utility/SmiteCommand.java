/*
 * Registers /smite under commands.utility.smite; any entities, not just players, can be selected,
 * and without a selection a player sender is struck.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/**
 * Strikes lightning at the sender or at each selected entity.
 */
public class SmiteCommand extends ToggleableCommand {
    public SmiteCommand(BookshelfPlugin plugin) {
        super(plugin, "smite", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.smite");

        this.withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        this.executes((sender, args) -> {
            Collection<Entity> entities = targetsOrSender(sender, (Collection<Entity>) args.get("targets"));
            if (entities != null) {
                entities.forEach(t -> smite(sender, t));
            }
        });
    }

    private void smite(CommandSender sender, Entity target) {
        // strikeLightning makes a real strike at the entity's location, so it can damage and
        // ignite, not only show the effect.
        target.getWorld().strikeLightning(target.getLocation());
        // Identity comparison: when the sender is among the targets, or is the fallback, they get
        // the plain message; every other target is reported to the sender by name, and those
        // targets are not told themselves.
        if (target == sender) {
            sender.sendMessage(Component.text("You've been smitten!"));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been smitten!", target.getName())));
        }
    }
}
