// Stand-in for Paper's player implementation (CraftPlayer) (no registry serves Paper).
package standin;

import java.net.InetSocketAddress;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

// Everything the player would see or hear is printed through StandInServer.out as "[Name] ...".
public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private final InetSocketAddress address;
    private final StandInInventory enderChest = new StandInInventory(this, 27, Component.text("Ender Chest"));
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20;
    private float saturation = 5;
    private float flySpeed = 0.1f;
    private float walkSpeed = 0.2f;
    private boolean op;
    private boolean sneaking;
    private boolean allowFlight;
    private boolean flying;
    private InventoryView view;
    private String lastActionBar;

    public StandInPlayer(String name, UUID uuid, InetSocketAddress address, Location spawn) {
        super(EntityType.PLAYER, uuid, spawn);
        this.name = name;
        this.address = address;
        getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(1);
        getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.1);
    }

    private void out(String text) {
        StandInServer.get().out(name, text);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Component displayName() {
        return Component.text(name);
    }

    // Every Audience.sendMessage overload ends here; a clickable line shows what a click runs.
    @Override
    public void sendMessage(Identity source, Component message, MessageType type) {
        var click = message.clickEvent();
        out(StandInServer.plain(message) + (click == null ? "" : " (click " + click.value() + ")"));
    }

    // Vanish sends the same bar every tick, so only a change is printed.
    @Override
    public void sendActionBar(Component message) {
        String text = "(action bar) " + StandInServer.plain(message);
        if (!text.equals(lastActionBar)) {
            lastActionBar = text;
            out(text);
        }
    }

    @Override
    public void showTitle(Title title) {
        out("(title) " + StandInServer.plain(title.title()) + " | " + StandInServer.plain(title.subtitle()));
    }

    @Override
    public void clearResourcePacks() {
        out("(resource packs cleared)");
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored and only the sound's key is printed, whereas
        // Paper plays the sound at that place with that volume and pitch.
        out("(sound) " + sound.getKey().getKey());
    }

    // An explicit node wins; anything else is granted to operators.
    @Override
    public boolean hasPermission(String node) {
        // Defaults declared for registered permissions are ignored here. A non-op therefore lacks
        // a node that Paper would grant through a true default, and an op has a node that a false
        // default would deny in Paper.
        return permissions.getOrDefault(node, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermissionNode(String node, boolean value) {
        permissions.put(node, value);
    }

    public Map<String, Boolean> permissionNodes() {
        return permissions;
    }

    @Override
    public boolean isOnline() {
        return !removed;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public int getPing() {
        // Always 0 here; Paper reports the measured latency of the connection.
        return 0;
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public void kick(Component message) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!"); // as Paper refuses it
        }
        StandInServer.get().disconnect(this, message);
    }

    @Override
    public boolean performCommand(String command) {
        return StandInServer.get().dispatch(this, command);
    }

    @Override
    public void chat(String msg) {
        StandInServer.get().chat(this, msg);
    }

    @Override
    public void setFoodLevel(int value) {
        food = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying &= flight;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    private static float speed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException("Speed value (" + value + ") must be between -1 and 1");
        }
        return value;
    }

    @Override
    public void setFlySpeed(float value) {
        flySpeed = speed(value);
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        walkSpeed = speed(value);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    // As in vanilla, creative and spectator may fly (spectators always do), the others may not.
    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired, so listeners cannot see or cancel the change. The
        // flight flags are also reset when the mode is unchanged, so a survival player's
        // allowFlight is cleared, whereas Paper leaves an unchanged mode alone.
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || allowFlight && flying;
    }

    @Override
    boolean invulnerable() {
        return gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        // A negative value just removes the cooldown here; Paper rejects it with
        // IllegalArgumentException.
        if (ticks > 0) {
            cooldowns.put(material, ticks);
        } else {
            cooldowns.remove(material);
        }
    }

    // Closes what was open first.
    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so nothing can cancel the opening; Paper fires one and
        // returns null when it is cancelled.
        closeInventory();
        StandInInventory inv = (StandInInventory) inventory;
        view = new InventoryView(inv, inv.title());
        out("(opened) " + StandInServer.plain(inv.title()) + ": " + inv.describe());
        return view;
    }

    // With nothing open, the player's own inventory.
    @Override
    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(inventory, inventory.title());
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            Inventory top = view.getTopInventory();
            view = null;
            new InventoryCloseEvent(this, top).callEvent();
        }
    }

    // The server fires the death event, then calls respawn.
    @Override
    void die() {
        closeInventory();
        StandInServer.get().playerDied(this);
    }

    // After a death: drops the inventory (unless keepInventory), then back at the spawn, healed and fed, no effects.
    public void respawn(Location spawn) {
        if (!getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY)) {
            for (ItemStack item : inventory.getContents()) {
                if (item != null) {
                    new ItemEntity(location, item);
                }
            }
            inventory.clear();
        }
        dead = false;
        setHealth(maxHealth());
        food = 20;
        saturation = 5;
        fireTicks = 0;
        effects.clear();
        setKiller(null);
        setVelocity(new Vector());
        eject();
        place(spawn);
    }

    @Override
    void tick() {
        super.tick();
        cooldowns.replaceAll((m, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    // The text of the console's `look` line.
    public String describe() {
        return String.join("\n",
                name + " at " + at(location) + " yaw " + location.getYaw() + " pitch " + location.getPitch()
                        + ", gamemode " + gameMode,
                "health " + getHealth() + "/" + maxHealth() + ", food " + food + ", saturation " + saturation,
                "flying " + flying + ", allowFlight " + allowFlight + ", fly speed " + flySpeed + ", walk speed "
                        + walkSpeed + ", sneaking " + sneaking,
                state(),
                "potion effects " + effects.values(),
                "attributes " + attributes(),
                "held " + inventory.getItemInMainHand(),
                "inventory " + inventory.describe(),
                "helmet " + inventory.getHelmet(),
                "ender chest " + enderChest.describe(),
                "open inventory " + (view == null ? "none" : StandInServer.plain(view.title()) + ": "
                        + ((StandInInventory) view.getTopInventory()).describe()),
                "cooldowns " + cooldowns + ", op " + op + ", permissions " + permissions,
                "hidden from " + Bukkit.getOnlinePlayers().stream().filter(p -> !p.canSee(this)).map(Player::getName).toList());
    }
}
