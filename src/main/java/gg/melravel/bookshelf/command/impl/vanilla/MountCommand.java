package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class MountCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public MountCommand(BookshelfPlugin plugin) {
        super(plugin, "ride", "vanilla");

        withPermission("lodestone.bookshelf.commands.vanilla.ride");

        withArguments(new EntitySelectorArgument.ManyEntities("targets"));

        // Argument order matters: passengers come first and the vehicle second, and both are read
        // back by name.
        withArguments(new EntitySelectorArgument.OneEntity("target"));

        executes((sender, args) -> {
            Entity entity = (Entity) args.get("target");
            Collection<Entity> passengers = (Collection<Entity>) args.get("targets");
            if (entity == null || passengers == null) return;
            passengers.forEach(entity::addPassenger);
            // The count is the size of the selection, not the number of addPassenger calls that
            // returned true.
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s entities is now riding %s.", passengers.size(),
                    entity.getName())));
        });

        this.plugin = plugin;
    }
}
