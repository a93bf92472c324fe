/*
 * Keeps, per player UUID, a map from item type to a command string, filled and emptied by
 * /powertool (alias pt) using the type in the main hand. The same object is registered as an event
 * listener; on a right-click with an item it looks up the player's binding for that item's type
 * and runs it as the player. Binding and lookup share the tools map, so a new binding takes effect
 * on the next click.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Binds a command to the type of the held item, per player; right-clicking with that item runs it.
 * Without a command the binding is removed. Bindings live in memory only.
 */
public class PowerToolCommand extends ToggleableCommand implements Listener {
    /**
     * Outer entries are created on first use of the command and stay even when their inner map
     * empties; each player has at most one command per material.
     */
    private final Map<UUID, Map<Material, String>> tools = new HashMap<>();

    public PowerToolCommand(BookshelfPlugin plugin) {
        super(plugin, "powertool", "utility");
        this.withAliases("pt");
        this.withPermission("lodestone.bookshelf.commands.utility.powertool");
        this.withOptionalArguments(new GreedyStringArgument("command"));

        this.executesPlayer((player, args) -> {
            Material type = player.getInventory().getItemInMainHand().getType();
            if (type.isAir()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot bind a command to nothing!"));
                return;
            }
            Map<Material, String> bound = tools.computeIfAbsent(player.getUniqueId(), u -> new HashMap<>());
            String item = StringHelper.titleCase(type.name(), true);
            if (args.get("command") instanceof String command) {
                // A leading slash is stripped because performCommand takes the command without it:
                // "/heal" is stored as "heal", while the message repeats the text as typed.
                bound.put(type, command.startsWith("/") ? command.substring(1) : command);
                player.sendMessage(MiniMessageHelper.deserialize(String.format("Bound \"%s\" to %s", command, item)));
            } else if (bound.remove(type) != null) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("Unbound the command from %s", item)));
            } else {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s has no command bound", item)));
            }
        });

        // Listener registration happens here in the constructor, independent of the config check
        // in register().
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void on(PlayerInteractEvent event) {
        // && binds tighter than ||, so this returns for a null item or for any action other than
        // the two right-clicks.
        if (event.getItem() == null
                || event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // getOrDefault with an empty map avoids adding entries for players who never bound
        // anything.
        String command = tools.getOrDefault(event.getPlayer().getUniqueId(), Map.of()).get(event.getItem().getType());
        if (command != null) {
            // Cancelling stops the item's normal right-click use; performCommand runs the command
            // as the player, with that player's permissions.
            event.setCancelled(true);
            event.getPlayer().performCommand(command);
        }
    }
}
