// Stand-in for CommandAPI's EntitySelectorArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** Selectors @a @p @r @s @e, a player name or an entity id, resolved against the server's players and worlds. */
public class EntitySelectorArgument {
    private EntitySelectorArgument() {
    }

    static <E> List<E> select(CommandSender sender, String text, Class<E> type, boolean one) {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        List<Entity> found = new ArrayList<>();
        switch (text) {
            case "@a" -> found.addAll(players);
            case "@r" -> {
                if (!players.isEmpty()) found.add(players.get(ThreadLocalRandom.current().nextInt(players.size())));
            }
            // Nearest to the sender in its world; a sender without a place (console) gets the first player.
            case "@p" -> players.stream().min(Comparator.comparingDouble(p -> sender instanceof Entity e
                    && e.getWorld() == p.getWorld() ? e.getLocation().distanceSquared(p.getLocation()) : Double.MAX_VALUE))
                    .ifPresent(found::add);
            case "@s" -> {
                if (sender instanceof Entity e) found.add(e);
            }
            case "@e" -> found.addAll(entities(players));
            default -> {
                // Selectors with bracketed arguments, such as @e[type=pig], end up here and fail,
                // while Minecraft accepts them.
                if (text.startsWith("@")) throw Argument.bad("Unknown selector type '" + text + "'");
                // A name finds only an online player; other text is matched against numeric entity
                // ids, where Minecraft's entity argument takes a UUID.
                Player player = Bukkit.getPlayerExact(text);
                if (player != null) found.add(player);
                else entities(players).stream().filter(e -> text.equals(String.valueOf(e.getEntityId()))).forEach(found::add);
            }
        }
        List<E> result = new ArrayList<>();
        found.stream().filter(type::isInstance).map(type::cast).forEach(result::add);
        if (one && result.isEmpty()) throw Argument.bad(type == Player.class ? "No player was found" : "No entity was found");
        // Counts actual matches, so @a passes with one player online; Minecraft rejects a
        // many-result selector outright.
        if (one && result.size() > 1) throw Argument.bad("Only one entity is allowed, but the provided selector allows more than one");
        return result;
    }

    private static Set<Entity> entities(List<Player> players) {
        Set<Entity> all = new LinkedHashSet<>(players);
        for (World world : Bukkit.getWorlds()) all.addAll(world.getEntities());
        return all;
    }

    public static class OnePlayer extends Argument<Player> {
        public OnePlayer(String nodeName) {
            super(nodeName);
        }

        @Override
        public Player parse(CommandSender sender, String text) {
            return select(sender, text, Player.class, true).get(0);
        }
    }

    public static class ManyPlayers extends Argument<List<Player>> {
        public ManyPlayers(String nodeName) {
            super(nodeName);
        }

        @Override
        public List<Player> parse(CommandSender sender, String text) {
            return select(sender, text, Player.class, false);
        }
    }

    public static class OneEntity extends Argument<Entity> {
        public OneEntity(String nodeName) {
            super(nodeName);
        }

        @Override
        public Entity parse(CommandSender sender, String text) {
            return select(sender, text, Entity.class, true).get(0);
        }
    }

    public static class ManyEntities extends Argument<List<Entity>> {
        public ManyEntities(String nodeName) {
            super(nodeName);
        }

        @Override
        public List<Entity> parse(CommandSender sender, String text) {
            return select(sender, text, Entity.class, false);
        }
    }
}
