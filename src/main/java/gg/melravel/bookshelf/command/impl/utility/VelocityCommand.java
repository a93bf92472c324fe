/*
 * Registers /velocity under commands.utility.velocity with a required entity selector and three
 * doubles, which are combined into one vector and set on every selected entity before one summary
 * goes to the sender.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Sets the velocity of every selected entity to the given x, y and z.
 */
public class VelocityCommand extends ToggleableCommand {
    public VelocityCommand(BookshelfPlugin plugin) {
        super(plugin, "velocity", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.velocity");
        this.withArguments(new EntitySelectorArgument.ManyEntities("targets"), new DoubleArgument("x"),
                new DoubleArgument("y"), new DoubleArgument("z"));

        this.executes((sender, args) -> {
            // The selector is required here, so targetsOrSender only acts on an empty selection,
            // telling the sender and returning null.
            Collection<Entity> entities = targetsOrSender(sender, (Collection<Entity>) args.get("targets"));
            if (entities == null) {
                return;
            }
            Vector velocity = new Vector((double) args.get("x"), (double) args.get("y"), (double) args.get("z"));
            entities.forEach(e -> e.setVelocity(velocity));
            // One entity is named; otherwise the count is shown, e.g. "3 entities", and the
            // doubles print as e.g. 0.0, 1.5, 0.0.
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("Set the velocity of %s to %s, %s, %s",
                    entities.size() == 1 ? entities.iterator().next().getName() : entities.size() + " entities",
                    velocity.getX(), velocity.getY(), velocity.getZ())));
        });
    }
}
