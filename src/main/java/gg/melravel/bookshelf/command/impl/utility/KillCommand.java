/*
 * Kills the entities picked by a selector, or removes them when the r flag is given, but acts only
 * when a player runs it. Each target that is a player is killed directly and not counted. Any
 * other target is looked for among the entities of the sender's world and then killed, removed or
 * skipped, and the count is reported back.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class KillCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public KillCommand(BookshelfPlugin plugin) {
        super(plugin, "kill", "utility");

        withPermission("lodestone.bookshelf.commands.utility.kill");

        withArguments(new EntitySelectorArgument.ManyEntities("targets"));

        withOptionalArguments(
                new FlagArgument(
                        "flags",
                        Set.of('r')
                )
        );

        executes((sender, args) -> {
            // The many-entities selector yields a collection of entities, so this cast is
            // unchecked.
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            // A missing selector result ends the command without any message.
            if (entities == null) return;

            boolean shouldRemove = FlagArgument.hasFlags(args.getByClass("flags", String.class), "r");
            AtomicInteger count = new AtomicInteger();

            // Only player senders act on the targets; for any other sender the count stays zero
            // and only the report below runs.
            if (sender instanceof Player player) {
                entities.forEach(entity -> {
                    // Player targets are killed here and return before the counter, so they never
                    // appear in the reported total.
                    if (entity instanceof Player target) {
                        target.setHealth(0.0);
                        return;
                    }

                    // The target is matched by identity against the entities of the sender's own
                    // world, so targets in other worlds are left untouched and uncounted. The work
                    // grows as the number of targets times the world's entity count.
                    player.getWorld().getEntities().forEach(e -> {
                        if (e == entity) {
                            if (shouldRemove) {
                                entity.remove();
                            } else if (!(entity instanceof LivingEntity livingEntity)) {
                                return;
                            } else {
                                livingEntity.setHealth(0.0);
                            }

                            count.getAndIncrement();
                        }
                    });
                });
            }

            if (sender instanceof ConsoleCommandSender) {
                // The console gets a report only when something was counted. Any other sender
                // always gets one, even "Killed 0 entities."
                if (count.get() > 0) {
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s %s entities.", shouldRemove ? "Removed" : "Killed", count.get())));
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s %s entities.", shouldRemove ? "Removed" : "Killed", count.get())));
            }
        });

        this.plugin = plugin;
    }
}
