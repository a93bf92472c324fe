// Stand-in Paper server: the console line parser. Console actions come first; a line starting with `/` is always
// a command, and any other line the console runs as a command.
package standin;

import com.destroystokyo.paper.event.player.PlayerAdvancementCriterionGrantEvent;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import standin.packets.PacketOut;

final class Console {
    private Console() {
    }

    static void run(StandInServer s, String line) {
        try {
            exec(s, line.strip());
        } catch (IndexOutOfBoundsException e) {
            s.out("console", "(error) missing arguments: " + line);
        } catch (RuntimeException e) {
            s.out("console", "(error) " + e.getMessage());
            if (!(e instanceof IllegalArgumentException)) {
                e.printStackTrace();
            }
        }
    }

    private static void exec(StandInServer s, String line) {
        String[] a = line.split(" +");
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            s.dispatch(s.getConsoleSender(), line.substring(1));
            return;
        }
        if (a[0].endsWith(":")) {
            Player p = player(s, a[0].substring(0, a[0].length() - 1));
            String text = line.substring(a[0].length()).strip();
            if (text.startsWith("/")) {
                s.dispatch(p, text.substring(1));
            } else {
                s.chat((StandInPlayer) p, text);
            }
            return;
        }
        switch (a[0]) {
            case "join" -> s.join(a[1], a.length > 2 ? a[2] : "127.0.0.1");
            case "quit" -> s.disconnect((StandInPlayer) player(s, a[1]), null);
            case "op", "deop" -> {
                s.setOp(a[1], a[0].equals("op"));
                s.out("console", "Made " + a[1] + (a[0].equals("op") ? " a server operator" : " no longer a server operator"));
            }
            case "perm" -> {
                boolean value = !(a.length > 3 && a[3].equals("false"));
                ((StandInPlayer) player(s, a[1])).setPermissionNode(a[2], value);
                s.out("console", a[1] + ": " + a[2] + " = " + value);
            }
            case "open" -> open(s, player(s, a[1]), num(a[2]), num(a[3]), num(a[4]));
            case "place" -> player(s, a[1]).getWorld().getBlockAt(num(a[3]), num(a[4]), num(a[5])).setType(material(a[2]));
            case "attack" -> {
                Entity attacker = entity(s, a[1]);
                Entity target = entity(s, a[2]);
                var event = new EntityDamageByEntityEvent(attacker, target, a.length > 3 ? dec(a[3]) : 1);
                if (call(s, event) && target instanceof LivingEntity living) {
                    if (attacker instanceof Player killer) {
                        living.setKiller(killer);
                    }
                    living.damage(event.getDamage());
                }
            }
            case "die" -> {
                Player p = player(s, a[1]);
                if (a.length > 2) {
                    p.setKiller(player(s, a[2]));
                }
                p.setHealth(0);
            }
            case "pickup" -> pickup(s, player(s, a[1]), a.length > 2 ? entity(s, a[2]) : null);
            case "target" -> {
                if (!(entity(s, a[1]) instanceof Mob mob)) {
                    throw new IllegalArgumentException("Entity " + a[1] + " cannot target");
                }
                Player p = player(s, a[2]);
                if (call(s, new EntityTargetEvent(mob, p))) {
                    mob.setTarget(p);
                }
            }
            case "advancement" -> {
                if (call(s, new PlayerAdvancementCriterionGrantEvent(player(s, a[1])))) {
                    s.out("console", a[1] + " was granted the criterion " + a[2]);
                }
            }
            case "ping" -> {
                List<PlayerProfile> sample = new ArrayList<>();
                s.getOnlinePlayers().forEach(p -> sample.add(new PlayerProfile(p.getUniqueId(), p.getName())));
                var event = new PaperServerListPingEvent(sample);
                if (call(s, event)) {
                    s.out("console", "(ping) " + sample.size() + " online, sample: "
                            + event.getPlayerSample().stream().map(PlayerProfile::getName).collect(Collectors.joining(", ")));
                }
            }
            case "use" -> use(s, player(s, a[1]), a);
            case "spawn" -> {
                World w = a.length == 3 || a.length == 6 ? world(s, a[a.length - 1]) : s.getWorlds().get(0);
                Location at = a.length > 4 ? new Location(w, dec(a[2]), dec(a[3]), dec(a[4])) : w.getSpawnLocation();
                Entity e = w.spawnEntity(at, EntityType.valueOf(a[1].toUpperCase()));
                s.out("console", "Spawned " + e.getType() + " with id " + e.getEntityId());
            }
            case "give" -> {
                Player p = player(s, a[1]);
                int amount = a.length > 3 ? num(a[3]) : 1;
                p.getInventory().addItem(new ItemStack(material(a[2]), amount));
                s.out("console", "Gave " + amount + " " + material(a[2]) + " to " + p.getName());
            }
            case "sneak" -> player(s, a[1]).setSneaking(!(a.length > 2 && a[2].equals("false")));
            case "click" -> {
                Player p = player(s, a[1]);
                call(s, new InventoryClickEvent(p, p.getOpenInventory().getTopInventory(), num(a[2])));
            }
            case "close" -> player(s, a[1]).closeInventory();
            case "look" -> print(s, ((StandInPlayer) player(s, a[1])).describe());
            case "world" -> print(s, ((StandInWorld) world(s, a[1])).describe());
            case "stop" -> s.stop();
            default -> s.dispatch(s.getConsoleSender(), line);
        }
    }

    // Fires the event; prints `(cancelled) Name` when a listener cancelled it.
    private static boolean call(StandInServer s, Event event) {
        if (event.callEvent()) {
            return true;
        }
        s.out("console", "(cancelled) " + event.getEventName());
        return false;
    }

    // Right-click on a chest or barrel: the interact event, then the open animation and sound to players within 16 blocks.
    private static void open(StandInServer s, Player p, int x, int y, int z) {
        Block b = p.getWorld().getBlockAt(x, y, z);
        if (b.getType() != Material.CHEST && b.getType() != Material.BARREL) {
            throw new IllegalArgumentException("No chest or barrel at " + x + " " + y + " " + z);
        }
        if (!call(s, new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, held(p), b))) {
            return;
        }
        String sound = b.getType() == Material.CHEST ? "block.chest.open" : "block.barrel.open";
        for (Player r : s.getOnlinePlayers()) {
            if (r.getWorld() == p.getWorld() && r.getLocation().distance(b.getLocation()) <= 16) {
                // The last argument is fixed at one opener here, whereas vanilla sends a chest's
                // current viewer count.
                PacketOut.blockAction(r, x, y, z, 1, 1);
                PacketOut.soundEffect(r, sound, x, y, z);
            }
        }
    }

    // Picks up the given item entity, or the nearest one in the player's world.
    private static void pickup(StandInServer s, Player p, Entity chosen) {
        Item item = chosen instanceof Item i ? i : null;
        if (chosen == null) {
            double best = Double.MAX_VALUE;
            for (Entity e : p.getWorld().getEntities()) {
                if (e instanceof Item i && e.getLocation().distance(p.getLocation()) < best) {
                    best = e.getLocation().distance(p.getLocation());
                    item = i;
                }
            }
        }
        if (item == null) {
            throw new IllegalArgumentException("No item to pick up");
        }
        // Only the attempt event fires here, and the whole stack goes in before the entity is
        // removed. Paper also fires EntityPickupItemEvent, and a full inventory takes only what
        // fits.
        if (call(s, new PlayerAttemptPickupItemEvent(p))) {
            p.getInventory().addItem(item.getItemStack());
            item.remove();
            s.out("console", p.getName() + " picked up " + item.getItemStack().getAmount() + " " + item.getItemStack().getType());
        }
    }

    private static void use(StandInServer s, Player p, String[] a) {
        String on = a.length > 2 ? a[2] : "air";
        switch (on) {
            case "air" -> call(s, new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held(p), null));
            case "block" -> call(s, new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, held(p),
                    p.getWorld().getBlockAt(num(a[3]), num(a[4]), num(a[5]))));
            case "entity" -> call(s, new PlayerInteractEntityEvent(p, entity(s, a[3]), EquipmentSlot.HAND));
            default -> throw new IllegalArgumentException("use <name> [air|block x y z|entity <id>]");
        }
    }

    private static ItemStack held(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();
        return item == null || item.getType().isAir() ? null : item;
    }

    private static void print(StandInServer s, String text) {
        for (String line : text.split("\n")) {
            s.out("console", line);
        }
    }

    private static Player player(StandInServer s, String name) {
        Player p = s.getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return p;
    }

    // An online player by name, or any entity by id.
    private static Entity entity(StandInServer s, String key) {
        Player p = s.getPlayerExact(key);
        if (p != null) {
            return p;
        }
        for (World w : s.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (String.valueOf(e.getEntityId()).equals(key)) {
                    return e;
                }
            }
        }
        throw new IllegalArgumentException("No entity " + key);
    }

    private static World world(StandInServer s, String name) {
        World w = s.getWorld(name);
        if (w == null) {
            throw new IllegalArgumentException("No world named " + name);
        }
        return w;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return m;
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }

    private static double dec(String text) {
        return Double.parseDouble(text);
    }
}
