// Stand-in for Paper's entity implementation (CraftEntity) (no registry serves Paper).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

// An entity joins the world of its location when it is created and leaves it at remove().
public class StandInEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private final List<StandInEntity> passengers = new ArrayList<>();
    private StandInEntity vehicle;
    private Vector velocity = new Vector();
    protected int fireTicks;
    private boolean visualFire;
    private boolean glowing;
    protected boolean removed;
    protected boolean dead;

    public StandInEntity(EntityType type, Location location) {
        this(type, UUID.randomUUID(), location);
    }

    protected StandInEntity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
        world().entities.add(this);
    }

    StandInWorld world() {
        return (StandInWorld) location.getWorld();
    }

    // "IRON_GOLEM" -> "Iron Golem"
    static String nice(String enumName) {
        StringBuilder b = new StringBuilder();
        for (String word : enumName.toLowerCase(Locale.ROOT).split("_")) {
            b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String getName() {
        return nice(type.name());
    }

    // Nothing names entities in the stand-in.
    @Override
    public Component customName() {
        return null;
    }

    // Entities other than players hold no permissions and ignore messages.
    @Override
    public boolean hasPermission(String name) {
        // Bukkit falls back to a registered permission's default, so a node that defaults to true
        // passes there. In this stub every node fails.
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    // As in Paper: not while dead or carrying passengers; a player's teleport fires PlayerTeleportEvent, which may
    // cancel it or change where it goes; a rider gets off first.
    @Override
    public boolean teleport(Location to) {
        // A null location throws NullPointerException here, whereas Paper checks for it and throws
        // IllegalArgumentException.
        if (to.getWorld() == null) {
            throw new IllegalArgumentException("location.world");
        }
        if (removed || dead || !passengers.isEmpty()) {
            return false;
        }
        if (this instanceof Player player) {
            PlayerTeleportEvent event = new PlayerTeleportEvent(player, location.clone(), to.clone());
            if (!event.callEvent()) {
                return false;
            }
            to = event.getTo();
        }
        place(to);
        return true;
    }

    // Off any vehicle and there, with no event (as a respawn in Paper).
    void place(Location to) {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
        moveTo(to);
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    void moveTo(Location to) {
        world().entities.remove(this);
        location = to.clone();
        world().entities.add(this);
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    // Refused for itself, its own vehicles, a dead entity or one in another world; a rider changes vehicle.
    @Override
    public boolean addPassenger(Entity passenger) {
        // Paper throws IllegalArgumentException when an entity is asked to carry itself, but this
        // stub returns false.
        for (StandInEntity e = this; e != null; e = e.vehicle) {
            if (e == passenger) {
                return false;
            }
        }
        StandInEntity p = (StandInEntity) passenger;
        if (p.removed || p.dead || p.vehicle == this || p.getWorld() != getWorld()) {
            return false;
        }
        if (p.vehicle != null) {
            p.vehicle.passengers.remove(p);
        }
        p.vehicle = this;
        p.location = location.clone();
        passengers.add(p);
        return true;
    }

    @Override
    public boolean eject() {
        passengers.forEach(p -> p.vehicle = null);
        boolean had = !passengers.isEmpty();
        passengers.clear();
        return had;
    }

    @Override
    public void remove() {
        if (!removed) {
            eject();
            if (vehicle != null) {
                vehicle.passengers.remove(this);
            }
            world().entities.remove(this);
            removed = true;
        }
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public void setVisualFire(boolean fire) {
        visualFire = fire;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public Vector getVelocity() {
        return velocity;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    // One server tick.
    void tick() {
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    static String at(Location l) {
        return l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ();
    }

    // One line of the `world` listing.
    String summary() {
        return "#" + id + " " + type + " " + getName() + " at " + at(location)
                + (passengers.isEmpty() ? "" : " passengers " + passengers.stream().map(Entity::getName).toList());
    }

    // Fire, visual fire, glowing, velocity, vehicle and passengers, for `look`.
    String state() {
        return "fire ticks " + fireTicks + ", visual fire " + visualFire + ", glowing " + glowing + ", velocity "
                + velocity + ", vehicle " + (vehicle == null ? "none" : vehicle.getName()) + ", passengers "
                + passengers.stream().map(Entity::getName).toList();
    }

    public static class ItemEntity extends StandInEntity implements Item {
        private final ItemStack stack;

        public ItemEntity(Location location, ItemStack stack) {
            super(EntityType.ITEM, location);
            this.stack = stack.clone();
        }

        @Override
        public ItemStack getItemStack() {
            // Each call returns a copy, so editing it leaves the entity's stack unchanged. Paper's
            // CraftItem returns a mirror that writes through.
            return stack.clone();
        }

        @Override
        String summary() {
            return super.summary() + " holding " + stack;
        }
    }

    public static class ProjectileEntity extends StandInEntity implements Projectile {
        public ProjectileEntity(EntityType type, Location location) {
            super(type, location);
        }
    }

    public static class ArrowEntity extends ProjectileEntity implements Arrow {
        public ArrowEntity(Location location) {
            super(EntityType.ARROW, location);
        }
    }

    // A bolt lasts a few ticks, as in vanilla.
    public static class Lightning extends StandInEntity implements LightningStrike {
        private int life = 5;

        public Lightning(Location location) {
            super(EntityType.LIGHTNING_BOLT, location);
        }

        @Override
        void tick() {
            if (--life < 0) {
                remove();
            }
        }
    }
}
