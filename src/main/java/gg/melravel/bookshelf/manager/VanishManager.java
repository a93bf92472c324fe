/*
 * Hides vanished players from other players and suppresses the traces they would leave on a Paper
 * server. Vanish state is stored through PlayerDataStorage and mirrored in an in-memory UUID set
 * that every event handler and packet filter reads. vanishPlayer, unvanishPlayer and the join
 * handler update that set only after storage completes, then call runVanishCheck to reapply
 * visibility between all online players. When a vanished player opens a chest or barrel, its
 * location is recorded briefly so the PacketEvents listener can drop the lid animation and
 * open/close sounds sent to others. A per-tick task reminds vanished players of their state, and
 * cleanup unregisters the packet listener.
 */
package gg.melravel.bookshelf.manager;

import com.destroystokyo.paper.event.player.PlayerAdvancementCriterionGrantEvent;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.github.retrooper.packetevents.bookshelf.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerBlockAction;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerSoundEffect;

import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

@SuppressWarnings("UnstableApiUsage")
public class VanishManager extends BukkitRunnable implements Listener, IVanishManager {

    private final JavaPlugin plugin;
    private final PacketListenerAbstract packetListener;

    /**
     * Containers opened by a vanished player in the last 20 ticks; block action packets for these
     * locations are cancelled. It is a concurrent set because both the packet listener and
     * scheduler tasks touch it.
     */
    private final Set<Location> vanishedChests = ConcurrentHashMap.newKeySet();
    /**
     * Holds Player objects, so the quit handler removes entries by matching UUID rather than by
     * object.
     */
    private final Set<Player> vanishedPlayers = new HashSet<>();
    private final PlayerDataStorage playerDataStorage;

    /**
     * Latest vanished open per container, with opener and time; the sound filter mutes open/close
     * sounds for everyone but that opener.
     */
    private final Map<Location, VanishedChestOpen> recentVanishedChestOpens = new ConcurrentHashMap<>();

    /**
     * The vanish flag every check in this class reads; isVanished consults only this set, never
     * storage.
     */
    private final Set<UUID> vanishedCache = ConcurrentHashMap.newKeySet();

    public VanishManager(JavaPlugin plugin, PlayerDataStorage playerDataStorage) {
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;
        this.packetListener = new PacketListenerAbstract() {
            @Override
            public void onPacketSend(PacketSendEvent event) {
                // Packets whose receiver is not a Bukkit Player pass through untouched.
                if (!(event.getPlayer() instanceof Player player)) return;
                //Block Action packet
                if (event.getPacketType() == PacketType.Play.Server.BLOCK_ACTION) {
                    var wrapper = new WrapperPlayServerBlockAction(event);
                    var actionId = wrapper.getActionId();
                    // Built in the receiver's world, so it equals a stored clicked-block Location
                    // only when both world and coordinates match.
                    var containerLoc = new Location(player.getWorld(), wrapper.getBlockPosition().x, wrapper.getBlockPosition().y, wrapper.getBlockPosition().z);

                    var blockType = player.getWorld().getBlockAt(containerLoc).getType();
                    // Cancels only when the block is currently a chest or barrel, the action id is
                    // 0 or 1, and the location is in vanishedChests.
                    if (
                            (blockType == Material.CHEST || blockType == Material.BARREL) &&
                                    (actionId == 1 || actionId == 0) &&
                                    VanishManager.this.vanishedChests.contains(containerLoc)
                    ) {
                        event.setCancelled(true);
                    }
                } else if (event.getPacketType() == PacketType.Play.Server.SOUND_EFFECT) {
                    var wrapper = new WrapperPlayServerSoundEffect(event);
                    // Any exception while reading the sound key is swallowed, and the packet is
                    // then sent unchanged.
                    try {
                        var soundKey = wrapper.getSound().getName().getKey();
                        if (
                                soundKey.equals("block.chest.open") ||
                                        soundKey.equals("block.chest.close") ||
                                        soundKey.equals("block.barrel.open") ||
                                        soundKey.equals("block.barrel.close")
                        ) {
                            var now = System.currentTimeMillis();
                            // Opens older than 1000 ms are pruned before matching, so an open at
                            // t=5000 no longer mutes a sound sent at t=6001.
                            VanishManager.this.recentVanishedChestOpens.entrySet().removeIf(e -> now - e.getValue().timestamp > 1000);

                            for (Map.Entry<Location, VanishedChestOpen> entry : VanishManager.this.recentVanishedChestOpens.entrySet()) {
                                var containerLoc = entry.getKey();
                                var open = entry.getValue();
                                // Matches on the receiver's distance to a recent open, not on the
                                // sound's own position: at 7 blocks (49 < 64) the sound is muted,
                                // at exactly 8 blocks (64) it plays. The opener always hears their
                                // own sounds.
                                if (!player.getUniqueId().equals(open.player) && player.getWorld().equals(containerLoc.getWorld()) && player.getLocation().distanceSquared(containerLoc) < 64) {
                                    event.setCancelled(true);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        // Registered on construction; cleanup is the only place it is unregistered.
        PacketEvents.getAPI().getEventManager().registerListener(this.packetListener);

        // run() starts after one tick and repeats every tick.
        this.runTaskTimer(plugin, 1L, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerInteractEvent event) {
        var player = event.getPlayer();
        // Only clicks by vanished players are recorded; MONITOR runs last and ignores
        // cancellation, so cancelled clicks are recorded too.
        if (!this.vanishedCache.contains(player.getUniqueId()))
            return;

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            var block = event.getClickedBlock();
            if (block != null && (block.getType() == Material.CHEST || block.getType() == Material.BARREL)) {
                this.vanishedChests.add(block.getLocation());
                var open = new VanishedChestOpen(player.getUniqueId(), System.currentTimeMillis());
                this.recentVanishedChestOpens.put(block.getLocation(), open);
                // Both entries are removed after 20 ticks, unless the container was opened again since.
                this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> {
                    // Using open as the default lets the cleanup proceed if the sound filter
                    // already pruned the entry. It returns early if a newer open replaced it:
                    // opens at tick 0 and tick 10 keep the chest hidden until the tick-10 timer
                    // clears it at tick 30.
                    if (this.recentVanishedChestOpens.getOrDefault(block.getLocation(), open) != open) return;
                    this.vanishedChests.remove(block.getLocation());
                    this.recentVanishedChestOpens.remove(block.getLocation());
                }, 20L);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerJoinEvent e) {
        var player = e.getPlayer();
        var joinMessage = e.joinMessage();
        // The join message is withheld until storage answers and broadcast only for non-vanished
        // players, so vanished players join silently.
        e.joinMessage(null);
        this.playerDataStorage.isVanished(player.getUniqueId()).thenAccept(isVanished -> {
            if (isVanished) {
                player.setGlowing(true);
                this.vanishedPlayers.add(player);
                this.vanishedCache.add(player.getUniqueId());
            } else {
                if (joinMessage != null) {
                    Bukkit.broadcast(joinMessage);
                }
                player.setGlowing(false);
                this.vanishedCache.remove(player.getUniqueId());
            }

            // Delayed one tick, then visibility is recomputed for every pair, including the new
            // player.
            Task.later(this.plugin, this::runVanishCheck, 1);
        });
    }

    @EventHandler
    public void on(PaperServerListPingEvent e) {
        e.getPlayerSample().removeIf(playerProfile -> {
            // getNow(false) never waits: a player whose storage lookup has not completed stays in
            // the ping sample.
            return this.playerDataStorage.isVanished(playerProfile.getId()).getNow(false);
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent e) {
        var player = e.getPlayer();
        var quitMessage = e.quitMessage();
        e.quitMessage(null);
        // Like join, the quit message is broadcast only after the lookup, and only for
        // non-vanished players.
        this.playerDataStorage.isVanished(player.getUniqueId()).thenAccept(isVanished -> {
            if (isVanished) {
                // A vanished quitter is shown to everyone and sees everyone again, so no hidden
                // state carries over.
                this.plugin.getServer().getOnlinePlayers().forEach(p -> {
                    p.showPlayer(this.plugin, player);
                    player.showPlayer(this.plugin, p);
                });
            }
            if (!isVanished && quitMessage != null) {
                Bukkit.broadcast(quitMessage);
            }
            this.vanishedPlayers.removeIf(p -> p.getUniqueId().equals(player.getUniqueId()));
            // Dropped from the cache so the next join starts from the stored flag.
            this.vanishedCache.remove(player.getUniqueId());
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(PlayerAttemptPickupItemEvent e) {
        var player = e.getPlayer();
        if (!this.vanishedCache.contains(player.getUniqueId()))
            return;
        // Sneaking lets a vanished player pick items up deliberately.
        if (!player.isSneaking()) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(EntityTargetEvent e) {
        // Mobs cannot acquire a vanished player as a target.
        if (e.getTarget() instanceof Player player) {
            if (!this.vanishedCache.contains(player.getUniqueId()))
                return;

            e.setCancelled(true);
        }
    }

    @Override
    public void vanishPlayer(Player player) {
        // State, glow and visibility change only after the storage write completes; if that future
        // fails, thenRun never runs and nothing changes.
        this.playerDataStorage.setVanished(player.getUniqueId(), true).thenRun(() -> {
            player.sendMessage(MiniMessageHelper.deserialize("You are now vanished"));
            player.setGlowing(true);
            this.vanishedPlayers.add(player);
            this.vanishedCache.add(player.getUniqueId());

            // Only hide the player from those who can't see them
            Task.run(this.plugin, this::runVanishCheck);
        });
    }

    @EventHandler
    public void on(PlayerAdvancementCriterionGrantEvent e) {
        var player = e.getPlayer();
        if (isVanished(player)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void on(EntityDamageByEntityEvent e) {
        // Only a monster that hits a vanished player loses its target.
        if (!(e.getEntity() instanceof Player player) || !isVanished(player) || !(e.getDamager() instanceof Monster monster)) return;
        monster.setTarget(null);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerDeathEvent e) {
        var player = e.getPlayer();
        var killer = player.getKiller();
        // LOWEST priority runs early, so handlers at later priorities already see the killer
        // cleared.
        if (killer != null && isVanished(killer)) {
            player.setKiller(null);
        }
    }

    @Override
    public void unvanishPlayer(Player player) {
        this.playerDataStorage.setVanished(player.getUniqueId(), false).thenRun(() -> {
            // Clears the reminder that run() keeps sending while vanished.
            player.sendActionBar(Component.empty());
            player.sendMessage(MiniMessageHelper.deserialize("You are now unvanished"));
            player.setGlowing(false);
            this.vanishedPlayers.remove(player);
            this.vanishedCache.remove(player.getUniqueId());

            // Show the player to everyone on the server running this task
            Task.run(this.plugin, this::runVanishCheck);
        });
    }

    @Override
    public boolean isVanished(Player player) {
        // Reads the cache only, so a player whose join lookup is still pending counts as not
        // vanished.
        return this.vanishedCache.contains(player.getUniqueId());
    }

    @Override
    public boolean isVanished(UUID uniqueId) {
        return this.vanishedCache.contains(uniqueId);
    }

    @Override
    public void setVanished(Player player, boolean vanished) {
        if (vanished) {
            vanishPlayer(player);
        } else {
            unvanishPlayer(player);
        }
    }

    @Override
    public void setVanished(UUID uniqueId, boolean vanished) {
        var player = this.plugin.getServer().getPlayer(uniqueId);
        // Offline players are ignored, and their stored flag is left unchanged.
        if (player == null) {
            return;
        }
        setVanished(player, vanished);
    }

    public void cleanup() {
        PacketEvents.getAPI().getEventManager().unregisterListener(this.packetListener);
        // Only chest-related state is cleared; the vanish sets are left as they are.
        this.vanishedChests.clear();
        this.recentVanishedChestOpens.clear();
    }

    /**
     * Visits every ordered pair of online players. Vanished players see everyone, and non-vanished
     * players never see vanished ones. Example with A vanished and B not: pair (A,B) shows B to A
     * and hides A from B, and pair (B,A) hides A from B again.
     */
    public void runVanishCheck() {
        this.plugin.getServer().getOnlinePlayers().forEach(player -> {
            var isVanished = this.vanishedCache.contains(player.getUniqueId());
            this.plugin.getServer().getOnlinePlayers().forEach(otherPlayer -> {
                var otherIsVanished = this.vanishedCache.contains(otherPlayer.getUniqueId());
                if (isVanished && otherIsVanished) {
                    player.showPlayer(this.plugin, otherPlayer);
                    otherPlayer.showPlayer(this.plugin, player);
                } else if (isVanished) {
                    player.showPlayer(this.plugin, otherPlayer);
                    otherPlayer.hidePlayer(this.plugin, player);
                } else if (otherIsVanished) {
                    player.hidePlayer(this.plugin, otherPlayer);
                } else {
                    player.showPlayer(this.plugin, otherPlayer);
                    otherPlayer.showPlayer(this.plugin, player);
                }
            });
        });
    }

    @Override
    public void run() {
        this.plugin.getServer().getOnlinePlayers().forEach(player -> {
            if (this.vanishedCache.contains(player.getUniqueId())) {
                // Resent every tick, so the action bar text stays on screen.
                player.sendActionBar(MiniMessageHelper.deserialize("<green>You are currently vanished"));
            }
        });
    }

    /**
     * Opener's UUID and the open time in epoch milliseconds, compared against the 1000 ms window
     * in the sound filter.
     */
    private record VanishedChestOpen(UUID player, long timestamp) {
    }
}
