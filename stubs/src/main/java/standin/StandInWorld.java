// Stand-in for Paper's world implementation (CraftWorld) (no registry serves Paper).
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;

// Blocks set by hand are kept in a map; below them a flat world has vanilla-like ground up to y=64
// (bedrock at the bottom, stone, three dirt, grass on top), a void world has nothing.
public class StandInWorld implements World {
    private final String name;
    private final File folder;
    private final Environment environment;
    private final boolean flat;
    final Map<StandInBlock, Material> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    /**
     * The spawn point is fixed and never stored, whereas the real server keeps it in level.dat.
     */
    private final Location spawn = new Location(this, 0.5, 65, 0.5);
    private long fullTime;
    private boolean storm;

    // A folder that already has a level.dat keeps the environment and ground written there, as in Paper.
    public StandInWorld(String name, File folder, Environment environment, boolean flat) {
        // Here level.dat is a Java properties text file with environment and flat keys, not the
        // compressed NBT file the game writes. Time and weather are not stored in it.
        File levelDat = new File(folder, "level.dat");
        Properties level = new Properties();
        level.setProperty("environment", environment.name());
        level.setProperty("flat", String.valueOf(flat));
        try {
            if (levelDat.exists()) {
                try (FileReader in = new FileReader(levelDat, StandardCharsets.UTF_8)) {
                    level.load(in);
                }
            } else {
                folder.mkdirs();
                try (FileWriter out = new FileWriter(levelDat, StandardCharsets.UTF_8)) {
                    level.store(out, "stand-in level.dat");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.name = name;
        this.folder = folder;
        this.environment = Environment.valueOf(level.getProperty("environment"));
        this.flat = Boolean.parseBoolean(level.getProperty("flat"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    @Override
    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    @Override
    public File getWorldFolder() {
        return folder;
    }

    @Override
    public long getTime() {
        return Math.floorMod(fullTime, 24000L);
    }

    // Moves the clock forward to that time of day, as Paper does.
    @Override
    public void setTime(long time) {
        fullTime += Math.floorMod(time - fullTime, 24000L);
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        storm = hasStorm;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) rules.getOrDefault(rule, rule.defaultValue());
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        rules.put(rule, newValue);
        return true;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Override
    public List<Player> getPlayers() {
        return List.copyOf(getEntitiesByClass(Player.class));
    }

    // Item entities spawned this way hold one stone, as in Paper.
    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Location l = location.clone();
        l.setWorld(this);
        Class<?> c = type.getEntityClass();
        if (c == Player.class) {
            throw new IllegalArgumentException("Cannot spawn an entity for org.bukkit.entity.Player");
        }
        return c == Item.class ? new StandInEntity.ItemEntity(l, new ItemStack(Material.STONE))
                : c == Arrow.class ? new StandInEntity.ArrowEntity(l)
                : c == LightningStrike.class ? strikeLightning(l)
                : c == Projectile.class ? new StandInEntity.ProjectileEntity(type, l)
                : type.isAlive() ? StandInMob.create(type, l) : new StandInEntity(type, l);
    }

    // An item entity holding a copy of the stack.
    @Override
    public Item dropItem(Location location, ItemStack item) {
        Location l = location.clone();
        l.setWorld(this);
        return new StandInEntity.ItemEntity(l, item);
    }

    // The bolt sets living things within 3 blocks on fire for 8 seconds and deals them 5 damage.
    @Override
    public LightningStrike strikeLightning(Location location) {
        Location l = location.clone();
        l.setWorld(this);
        // The damage and fire are dealt at once inside this call, while in Paper a lightning
        // entity hurts nearby entities during its own ticks.
        for (Entity e : getEntities()) {
            if (e instanceof StandInLivingEntity living && Math.abs(e.getLocation().getX() - l.getX()) <= 3
                    && Math.abs(e.getLocation().getY() - l.getY()) <= 6 && Math.abs(e.getLocation().getZ() - l.getZ()) <= 3) {
                living.fireTicks = Math.max(living.fireTicks, 160);
                living.hurt(5);
            }
        }
        return new StandInEntity.Lightning(l);
    }

    Material typeAt(int x, int y, int z) {
        Material m = blocks.get(new StandInBlock(this, x, y, z));
        if (m != null) {
            return m;
        }
        if (!flat || y < getMinHeight() || y > 64) {
            return Material.AIR;
        }
        return y == getMinHeight() ? Material.BEDROCK : y == 64 ? Material.GRASS_BLOCK : y > 60 ? Material.DIRT : Material.STONE;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
    }

    // One server tick: the clock (while doDaylightCycle is on) and every entity.
    public void tick() {
        if (getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE)) {
            fullTime++;
        }
        for (Entity e : getEntities()) {
            StandInEntity s = (StandInEntity) e;
            if (!s.removed && !s.dead) {
                s.tick();
            }
        }
    }

    // The text of the console's `world` line.
    public String describe() {
        List<String> lines = new ArrayList<>();
        lines.add(name + " " + environment + (flat ? " flat" : " void") + ", time " + getTime() + " (full " + fullTime
                + "), storm " + storm);
        StringBuilder r = new StringBuilder("game rules");
        for (GameRule<?> rule : GameRule.values()) {
            r.append(' ').append(rule.getName()).append('=').append(getGameRuleValue(rule));
        }
        lines.add(r.toString());
        lines.add("spawn " + StandInEntity.at(spawn));
        for (Entity e : entities) {
            lines.add(((StandInEntity) e).summary());
        }
        lines.add("players " + getPlayers().stream().map(Player::getName).toList());
        return String.join("\n", lines);
    }
}
