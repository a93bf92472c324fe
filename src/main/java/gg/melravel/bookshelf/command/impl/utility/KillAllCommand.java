/*
 * Clears entities from one world by category. The type argument picks a filter, the optional world
 * argument overrides the default world, and the f and r flags change what is spared and how
 * entities go. The world is resolved first, then each entity in the list from getEntities is
 * tested by the lambda of the chosen case. That lambda kills living entities by setting their
 * health to zero or removes them outright, adding to a shared counter that is reported once the
 * switch ends.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;

public class KillAllCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public KillAllCommand(BookshelfPlugin plugin) {
        super(plugin, "killall", "utility");

        withAliases("clearlag");
        withPermission("lodestone.bookshelf.commands.utility.killall");

        // The suggestions only help with typing: any string parses, and values the switch does not
        // know fall into its default branch.
        withArguments(
                new StringArgument("type")
                        .replaceSuggestions(ArgumentSuggestions.strings(
                                "players", "hostiles", "creatures", "animals", "items", "projectiles", "mobs", "non-living", "mobs", "all"
                        )));

        withOptionalArguments(new WorldArgument("world"));

        // Only the letters f and r are accepted. Here f lets entities with a custom name (and
        // players, in the all case) be hit, and r removes entities instead of killing them.
        withOptionalArguments(
                new FlagArgument(
                        "flags",
                        Set.of('f', 'r')
                )
        );

        executes(this::executeCommand);

        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        World world;

        // Without a world argument this slot is null, so the instanceof fails and the world falls
        // back to the sender's own world, or to the first loaded world for a non-player sender
        // such as the console.
        if (args.get(1) instanceof World w) {
            world = w;
        } else if (sender instanceof Player player) {
            world = player.getWorld();
        } else {
            world = plugin.getServer().getWorlds().get(0);
        }

        // Pattern matching both checks the argument's type and binds it, so the block runs only
        // when a string type was parsed.
        if (args.get(0) instanceof String type) {
            List<Entity> entities = world.getEntities();

            // Lowercasing lets MOBS or Mobs match the lowercase case labels, and this lowercase
            // form is also what gets title-cased in the final report.
            type = type.toLowerCase();
            // A lambda cannot change a local int, so the counter is held in an effectively final
            // AtomicInteger that every forEach branch increments.
            AtomicInteger count = new AtomicInteger();
            // Force is read once here, while the r flag is read again inside each lambda for every
            // entity.
            boolean force = FlagArgument.hasFlags(args.getByClass("flags", String.class), "f");

            switch (type) {
                default -> {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option!"));
                    return;
                }
                case "all" ->
                        entities.forEach(e -> {
                            // This custom-name check comes before the player test, so without f
                            // any named entity is spared, players included.
                            if (!force && e.customName() != null) return;

                            // With r, every entity except players is removed outright even when f
                            // is also given, and players are never removed by this path.
                            if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                                if (e instanceof Player) return;
                                e.remove();
                            } else if (e instanceof Player && !force) {
                                return;
                            } else if (e instanceof LivingEntity l) {
                                // A living entity gets zero health and dies normally, while
                                // entities with no health, such as items or projectiles, are
                                // removed instead.
                                l.setHealth(0.0);
                            } else {
                                e.remove();
                            }

                            // Only entities that get past every early return are counted, so
                            // spared ones do not inflate the total.
                            count.getAndIncrement();
                        });
                case "mobs" ->
                        entities.forEach(e -> {
                            // Only Mob instances are considered, and the name check and the r flag
                            // apply only to those matches.
                            if (e instanceof Mob m) {
                                if (!force && e.customName() != null) return;

                                if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                                    if (e instanceof Player) return;
                                    e.remove();
                                } else {
                                    m.setHealth(0.0);
                                }

                                count.getAndIncrement();
                            }
                        });
                case "players" ->
                        entities.forEach(e -> {
                            // The name check runs before the player test, so a player with a
                            // custom name survives unless f is given; r has no effect in this
                            // case.
                            if (!force && e.customName() != null) return;

                            if (e instanceof Player player) {
                                player.setHealth(0.0);
                                count.getAndIncrement();
                            }
                        });
                case "non-living" ->
                        entities.forEach(e -> {
                            // Removes every entity that is not a LivingEntity, such as items and
                            // projectiles, ignoring custom names and both flags.
                            if (!(e instanceof LivingEntity)) {
                                e.remove();
                                count.getAndIncrement();
                            }
                        });
                case "hostiles" ->
                        entities.forEach(e -> {
                            // Same pattern as mobs, narrowed to Monster: named ones are spared
                            // without f, r removes them, and otherwise their health goes to zero.
                            if (e instanceof Monster monster) {
                                if (!force && monster.customName() != null) return;

                                if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                                    if (e instanceof Player) return;
                                    e.remove();
                                } else {
                                    monster.setHealth(0.0);
                                }

                                count.getAndIncrement();
                            }
                        });
                case "creatures" ->
                        entities.forEach(e -> {
                            // Same pattern as mobs, narrowed to Creature.
                            if (e instanceof Creature creature) {
                                if (!force && creature.customName() != null) return;

                                if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                                    if (e instanceof Player) return;
                                    e.remove();
                                } else {
                                    creature.setHealth(0.0);
                                }

                                count.getAndIncrement();
                            }
                        });
                case "animals" ->
                        entities.forEach(e -> {
                            // Same pattern as mobs, narrowed to Animals.
                            if (e instanceof Animals animal) {
                                if (!force && animal.customName() != null) return;

                                if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                                    if (e instanceof Player) return;
                                    e.remove();
                                } else {
                                    animal.setHealth(0.0);
                                }

                                count.getAndIncrement();
                            }
                        });
                case "items" ->
                        entities.forEach(e -> {
                            // Dropped item entities are removed whatever their name and flags.
                            if (e instanceof Item) {
                                e.remove();
                                count.getAndIncrement();
                            }
                        });
                case "projectiles" ->
                        entities.forEach(e -> {
                            // Projectiles are removed whatever their name and flags.
                            if (e instanceof Projectile) {
                                e.remove();
                                count.getAndIncrement();
                            }
                        });
            }

            // This runs after any valid case, because the invalid-option branch returns first. The
            // word Removed is used even when entities were killed by setting health, and the type
            // is shown title-cased by StringHelper.
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("Removed %s %s", count.get(), StringHelper.titleCase(type, true))));
        }
    }
}
