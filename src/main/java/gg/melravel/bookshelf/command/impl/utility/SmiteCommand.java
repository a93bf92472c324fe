package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Strikes lightning at the sender or at each selected entity.
 */
public class SmiteCommand extends ToggleableCommand {
    public SmiteCommand(BookshelfPlugin plugin) {
        super(plugin, "smite", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.smite");

        this.withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        this.executes((sender, args) -> {
            @Nullable Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            if (entities == null && sender instanceof Player player) {
                entities = List.of(player);
            }
            if (entities == null || entities.isEmpty() && !(sender instanceof Player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                return;
            }
            entities.forEach(t -> smite(sender, t));
        });
    }

    private void smite(CommandSender sender, Entity target) {
        target.getWorld().strikeLightning(target.getLocation());
        if (target == sender) {
            sender.sendMessage(Component.text("You've been smitten!"));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been smitten!", target.getName())));
        }
    }
}
