/*
 * Registers a toggleable vanilla-category command that takes an entity selector. It makes each
 * selected entity that has passengers eject them, and reports one line per such entity to the
 * sender.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class DismountCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public DismountCommand(BookshelfPlugin plugin) {
        super(plugin, "dismount", "vanilla");

        withPermission("lodestone.bookshelf.commands.vanilla.dismount");

        withArguments(new EntitySelectorArgument.ManyEntities("targets"));

        executes((sender, args) -> {
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            if (entities == null) return;
            entities.forEach(e -> {
                // Entities without passengers are skipped without a reply, so a selection where
                // none has riders produces no message at all.
                if (e.getPassengers().size() > 0) {
                    // The message is built before eject so that the passenger count still reflects
                    // the riders being removed.
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s stopped riding %s passengers.",
                            e.getName(), e.getPassengers().size())));
                    e.eject();
                }
            });
        });

        this.plugin = plugin;
    }
}
