/*
 * Starts a Bukkit plugin in two phases and then acts as the holder through which the rest of the
 * plugin and its API reach managers, configuration files and storage. The load phase prepares
 * PacketEvents and CommandAPI, reads the YAML configuration files, creates the warps folder and
 * migrates config.yml. The enable phase starts those libraries and picks one of three networking
 * modes from config flags: Redis alone, MongoDB with Redis, or purely local. It also loads
 * unloaded world folders and builds the infraction and player-data storage. Redis messages arrive
 * as Base64 JSON and become kicks, warnings, whispers, social-spy lines and channel chat for
 * players on this server. Storage must exist before the managers, listeners and commands that
 * receive it, so those are created last, and shutdown closes the network manager, vanish state and
 * PacketEvents in turn.
 */
package gg.melravel.bookshelf;

import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.github.retrooper.packetevents.bookshelf.settings.PacketEventsSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jorel.commandapi.bookshelf.CommandAPI;
import dev.jorel.commandapi.bookshelf.CommandAPIBukkitConfig;

import gg.melravel.bookshelf.command.impl.attributes.BlockReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.EntityReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.GravityCommand;
import gg.melravel.bookshelf.command.impl.attributes.HealthCommand;
import gg.melravel.bookshelf.command.impl.attributes.KnockbackResistanceCommand;
import gg.melravel.bookshelf.command.impl.attributes.MaxHealthCommand;
import gg.melravel.bookshelf.command.impl.attributes.ReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.ResetAttributesCommand;
import gg.melravel.bookshelf.command.impl.attributes.ScaleCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GamemodeAliasCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GamemodeCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmaCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmcCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmsCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmspCommand;
import gg.melravel.bookshelf.command.impl.infraction.AltsCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanIPCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanListCommand;
import gg.melravel.bookshelf.command.impl.infraction.HistoryCommand;
import gg.melravel.bookshelf.command.impl.infraction.KickCommand;
import gg.melravel.bookshelf.command.impl.infraction.MuteCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnbanCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnbanIPCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnmuteCommand;
import gg.melravel.bookshelf.command.impl.infraction.WarnCommand;
import gg.melravel.bookshelf.command.impl.infraction.WarnListCommand;
import gg.melravel.bookshelf.command.impl.lodestone.BookshelfCommand;
import gg.melravel.bookshelf.command.impl.lodestone.ChatCommand;
import gg.melravel.bookshelf.command.impl.lodestone.ClearPackCommand;
import gg.melravel.bookshelf.command.impl.lodestone.CraftCommand;
import gg.melravel.bookshelf.command.impl.lodestone.PingCommand;
import gg.melravel.bookshelf.command.impl.moderation.AnnounceCommand;
import gg.melravel.bookshelf.command.impl.moderation.KickAllCommand;
import gg.melravel.bookshelf.command.impl.moderation.MuteGlobalChatCommand;
import gg.melravel.bookshelf.command.impl.moderation.SocialSpyCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportAllCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportHereCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportOfflineCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportToCommand;
import gg.melravel.bookshelf.command.impl.moderation.UnmuteGlobalChatCommand;
import gg.melravel.bookshelf.command.impl.moderation.UnvanishCommand;
import gg.melravel.bookshelf.command.impl.moderation.VanishCommand;
import gg.melravel.bookshelf.command.impl.privacy.BlockCommand;
import gg.melravel.bookshelf.command.impl.privacy.PrivacyCommand;
import gg.melravel.bookshelf.command.impl.privacy.ReplyCommand;
import gg.melravel.bookshelf.command.impl.privacy.UnblockCommand;
import gg.melravel.bookshelf.command.impl.privacy.WhisperCommand;
import gg.melravel.bookshelf.command.impl.utility.BackCommand;
import gg.melravel.bookshelf.command.impl.utility.BundleCommand;
import gg.melravel.bookshelf.command.impl.utility.CloneCommand;
import gg.melravel.bookshelf.command.impl.utility.DayCommand;
import gg.melravel.bookshelf.command.impl.utility.DisenchantCommand;
import gg.melravel.bookshelf.command.impl.utility.DurabilityCommand;
import gg.melravel.bookshelf.command.impl.utility.EnderSeeCommand;
import gg.melravel.bookshelf.command.impl.utility.ExtinguishCommand;
import gg.melravel.bookshelf.command.impl.utility.FeedCommand;
import gg.melravel.bookshelf.command.impl.utility.FixCommand;
import gg.melravel.bookshelf.command.impl.utility.FlyCommand;
import gg.melravel.bookshelf.command.impl.utility.FlySpeedCommand;
import gg.melravel.bookshelf.command.impl.utility.GodModeCommand;
import gg.melravel.bookshelf.command.impl.utility.HatCommand;
import gg.melravel.bookshelf.command.impl.utility.HealCommand;
import gg.melravel.bookshelf.command.impl.utility.InventorySeeCommand;
import gg.melravel.bookshelf.command.impl.utility.ItemCooldownCommand;
import gg.melravel.bookshelf.command.impl.utility.KillAllCommand;
import gg.melravel.bookshelf.command.impl.utility.KillCommand;
import gg.melravel.bookshelf.command.impl.utility.LoreCommand;
import gg.melravel.bookshelf.command.impl.utility.MaxDurabilityCommand;
import gg.melravel.bookshelf.command.impl.utility.MidnightCommand;
import gg.melravel.bookshelf.command.impl.utility.NightCommand;
import gg.melravel.bookshelf.command.impl.utility.NightVisionCommand;
import gg.melravel.bookshelf.command.impl.utility.PVPCommand;
import gg.melravel.bookshelf.command.impl.utility.PowerToolCommand;
import gg.melravel.bookshelf.command.impl.utility.RenameCommand;
import gg.melravel.bookshelf.command.impl.utility.SaturateCommand;
import gg.melravel.bookshelf.command.impl.utility.SmiteCommand;
import gg.melravel.bookshelf.command.impl.utility.SpawnCommand;
import gg.melravel.bookshelf.command.impl.utility.SudoCommand;
import gg.melravel.bookshelf.command.impl.utility.SummonCommand;
import gg.melravel.bookshelf.command.impl.utility.ToggleDownFallCommand;
import gg.melravel.bookshelf.command.impl.utility.TopCommand;
import gg.melravel.bookshelf.command.impl.utility.VelocityCommand;
import gg.melravel.bookshelf.command.impl.utility.WalkSpeedCommand;
import gg.melravel.bookshelf.command.impl.utility.WarpCommand;
import gg.melravel.bookshelf.command.impl.utility.WorldCommand;
import gg.melravel.bookshelf.command.impl.vanilla.DismountCommand;
import gg.melravel.bookshelf.command.impl.vanilla.EnchantCommand;
import gg.melravel.bookshelf.command.impl.vanilla.GiveCommand;
import gg.melravel.bookshelf.command.impl.vanilla.MountCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TellrawCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TimeCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TitleCommand;
import gg.melravel.bookshelf.item.MobDeleterItem;
import gg.melravel.bookshelf.manager.ChatManager;
import gg.melravel.bookshelf.manager.GameManager;
import gg.melravel.bookshelf.manager.GeneralManager;
import gg.melravel.bookshelf.manager.PlayerManager;
import gg.melravel.bookshelf.manager.ScoreboardManager;
import gg.melravel.bookshelf.manager.VanishManager;
import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.LocalPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelf.storage.player.impl.LocalPlayerDataStorage;
import gg.melravel.bookshelf.storage.player.impl.MongoDBPlayerDataStorage;
import gg.melravel.bookshelfapi.BookshelfAPI;
import gg.melravel.bookshelfapi.IBookshelfAPI;
import gg.melravel.bookshelfapi.api.Configuration;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.VersionUpdater;
import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.manager.ICooldownManager;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.IGameManager;
import gg.melravel.bookshelfapi.api.manager.IMenuManager;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;
import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;
import gg.melravel.bookshelfapi.api.manager.impl.APICooldownManager;
import gg.melravel.bookshelfapi.api.manager.impl.APICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.impl.APIMenuManager;
import gg.melravel.bookshelfapi.api.manager.impl.APIScoreboardManager;
import gg.melravel.bookshelfapi.api.util.Metrics;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfapi.api.util.VariableContext;

import io.github.retrooper.packetevents.factory.spigot.SpigotPacketEventsBuilder;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class is both the Bukkit entry point and the IBookshelfAPI implementation handed to
 * BookshelfAPI.initInternalApi, so its getters are what API callers receive. The manager getters
 * return null until onEnable has assigned them.
 */
public final class BookshelfPlugin extends JavaPlugin implements IBookshelfAPI {

    /**
     * Passed to VersionUpdater as the running version, so it is the value compared against
     * published releases.
     */
    public static final String VERSION = "v2.0.24";
    /**
     * Highest config.yml schema version known here; updateConfigToLatest raises the stored
     * "version" key one step at a time until it reaches this value.
     */
    private static final int CONFIG_VERSION = 2;
    /**
     * One shared random generator, public and static so any class can draw from it; nothing in
     * this class reassigns it.
     */
    public static Random SEED = new Random();

    /**
     * Configuration wrappers are created and initialized in onLoad, each over its own YAML file,
     * and exposed through config(), chat(), infractions(), players() and scoreboard().
     */
    private Configuration scoreboard;
    private Configuration infractions;
    private Configuration config;
    private Configuration players;
    /**
     * Directory for warp data, set in onLoad; it may not exist on disk if creating it failed.
     */
    private File warpsFolder;
    /**
     * API-side managers are built at the start of onEnable, before networking and storage are
     * chosen, because they need only the plugin.
     */
    private APICooldownManager cooldownManager;
    private APIMenuManager menuManager;
    private APICustomItemManager customItemManager;
    private APIScoreboardManager scoreboardManager;
    /**
     * Plugin managers are built at the end of onEnable because they take the storage instances
     * chosen there.
     */
    private GameManager gameManager;
    private GeneralManager generalManager;
    private ChatManager chatManager;
    private VanishManager vanishManager;
    private PlayerManager playerManager;
    private Configuration chat;
    /**
     * Chosen once in onEnable: MongoDB-backed when MongoDB is enabled and a network manager
     * exists, otherwise local files. The null check there keeps an instance that is already set.
     */
    private PlayerInfractionStorage infractionStorage;
    /**
     * Chosen after the Redis subscriptions are registered, by the same MongoDB-or-local rule as
     * infraction storage.
     */
    private PlayerDataStorage playerDataStorage;
    /**
     * Null means local-only operation, because Redis is disabled, MongoDB is enabled without
     * Redis, or the connection failed. Callers of getNetworkManager must handle null.
     */
    private NetworkManager networkManager;

    /**
     * Matches on the prefix of the server's reported Minecraft version, so "1.21" and "1.21.4"
     * give true while "1.20.6" gives false. It gates the attribute commands in registerCommands.
     */
    public static boolean is1_21() {
        return Bukkit.getServer().getMinecraftVersion().startsWith("1.21");
    }

    /**
     * Runs before onEnable. PacketEvents and CommandAPI each get their load step here and their
     * init or enable step in onEnable.
     */
    @Override
    public void onLoad() {
        // Builds the PacketEvents instance for this plugin with update checks off and full stack
        // traces on. Players are not kicked when PacketEvents terminates or a packet handler
        // throws.
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this, new PacketEventsSettings()
                .checkForUpdates(false)
                .fullStackTrace(true)
                .kickIfTerminated(false)
                .kickOnPacketException(false)));

        PacketEvents.getAPI().load();
        // CommandAPI logs are silenced and commands it registers go under the "minecraft"
        // namespace.
        CommandAPI.onLoad(new CommandAPIBukkitConfig(this)
                .silentLogs(true)
                .setNamespace("minecraft"));

        // Starts metrics reporting; the instance is not kept.
        new Metrics(this, 23039);
        getLogger().info("Successfully loaded shaded CommandAPI instance.");

        // config.yml is read first because updateConfigToLatest, at the end of this method, reads
        // its "version" key.
        this.config = new Configuration(this, "config.yml");
        this.config.initialize();

        // chat.yml must also be loaded before migration, since the version 1 to 2 step may write a
        // "channels" entry into it.
        this.chat = new Configuration(this, "managers/chat.yml");
        this.chat.initialize();

        this.infractions = new Configuration(this, "managers/infractions.yml");
        this.infractions.initialize();

        // Local player data file, reachable through players().
        this.players = new Configuration(this, "data/local_players.yml");
        this.players.initialize();

        this.scoreboard = new Configuration(this, "managers/scoreboard.yml");
        this.scoreboard.initialize();


        // Warps are kept as a folder, not a single file, and mkdirs also creates the missing
        // "managers" parent. If creation fails, loading continues and only logs errors, so warp
        // features may fail later.
        this.warpsFolder = new File(this.getDataFolder(), "managers/warps");
        if (!warpsFolder.exists()) {
            if (warpsFolder.mkdirs()) {
                getLogger().info("Created \"warps\" folder.");
            } else {
                getLogger().severe("==========================================");
                getLogger().severe("Failed to initialize warps.yml file for Bookshelf!");
                getLogger().severe("Warps may not work due to this!");
                getLogger().severe("==========================================");
            }
        }

        // Must come after config and chat are initialized, because migration reads one and may
        // write the other.
        updateConfigToLatest();
    }

    /**
     * Order matters here: libraries start first, then the network manager is chosen, then storage,
     * then the managers, listeners, commands and items that depend on storage.
     */
    @Override
    public void onEnable() {
        // Completes the PacketEvents setup begun by load() in onLoad.
        PacketEvents.getAPI().init();
        CommandAPI.onEnable();

        this.cooldownManager = new APICooldownManager(this);
        this.menuManager = new APIMenuManager(this);
        this.customItemManager = new APICustomItemManager(this);
        this.scoreboardManager = new ScoreboardManager(this);

        // These flags are read through Bukkit's own getConfig(), an object separate from
        // this.config, and each defaults to false when absent.
        boolean redisEnabled = getConfig().getBoolean("networking.redis.enabled", false);
        boolean mongoEnabled = getConfig().getBoolean("networking.mongodb.enabled", false);

        // Resulting modes: Redis only gives a Redis-only manager, and MongoDB plus Redis gives the
        // combined manager. MongoDB without Redis, or neither, leaves this null, and everything
        // runs locally.
        networkManager = null;

        // Initialize Redis alone if MongoDB is disabled
        if (redisEnabled && !mongoEnabled) {
            try {
                // The Redis-only constructor takes host, port, password and the fixed prefix
                // "bookshelf:".
                networkManager = new NetworkManager(
                        getConfig().getString("networking.redis.host"),
                        getConfig().getInt("networking.redis.port"),
                        getConfig().getString("networking.redis.password"),
                        "bookshelf:"
                );
                // In this branch the manager is also registered as a Bukkit event listener.
                getServer().getPluginManager().registerEvents(networkManager, this);
                getLogger().warning("=====================================");
                getLogger().warning("Successfully connected Redis");
                getLogger().warning("Bookshelf will attempt to synchronize data across all servers locally");
                getLogger().warning("Bookshelf will also use redis to allow cross-server communication");
                getLogger().warning("=====================================");
            } catch (Exception err) {
                err.printStackTrace();
                getLogger().severe("=====================================");
                getLogger().severe("Failed to connect to Redis");
                getLogger().severe("Please check the stacktrace above for more information!");
                getLogger().severe("Defaulting to local networking as usual");
                getLogger().severe("=====================================");
                // Null here selects local storage below and skips every Redis subscription.
                networkManager = null;
            }
        }

        // Initialize MongoDB with Redis
        if (mongoEnabled && redisEnabled) {
            String mongoUri = getConfig().getString("networking.mongodb.uri");
            String mongoDb = getConfig().getString("networking.mongodb.database");

            // Parse collection names from config
            Map<String, String> collections = new HashMap<>();
            // Each key under networking.mongodb.collections maps to its configured name. For
            // example, "players: player_data" gives the entry players -> player_data; without the
            // section the map stays empty.
            if (getConfig().isConfigurationSection("networking.mongodb.collections")) {
                // getKeys(false) returns only direct children, so nested keys are not flattened
                // into the map.
                for (String key : Objects.requireNonNull(getConfig().getConfigurationSection("networking.mongodb.collections")).getKeys(false)) {
                    collections.put(key, getConfig().getString("networking.mongodb.collections." + key));
                }
            }

            try {
                // The combined constructor also takes the plugin and the MongoDB URI, database and
                // collection map; Redis settings and prefix match the Redis-only branch.
                networkManager = new NetworkManager(
                        this,
                        mongoUri,
                        mongoDb,
                        collections,
                        getConfig().getString("networking.redis.host"),
                        getConfig().getInt("networking.redis.port"),
                        getConfig().getString("networking.redis.password"),
                        "bookshelf:"
                );
                getLogger().warning("=====================================");
                getLogger().warning("Successfully connected to MongoDB and Redis");
                getLogger().warning("Bookshelf will now synchronize data through MongoDB");
                getLogger().warning("Bookshelf will now use redis to allow cross-server communication");
                getLogger().warning("=====================================");
            } catch (Exception err) {
                err.printStackTrace();
                getLogger().severe("=====================================");
                getLogger().severe("Failed to connect to MongoDB and/or Redis");
                getLogger().severe("Please check the stacktrace above for more information!");
                getLogger().severe("Defaulting to local networking as usual");
                getLogger().severe("=====================================");
                // After a failure, storage falls back to local files even though MongoDB was
                // enabled, because MongoDB storage also requires a non-null manager.
                networkManager = null;
            }
        }

        // LuckPerms is only detected and announced here; the provider is not stored by this class.
        if (getServer()
                .getPluginManager()
                .isPluginEnabled("LuckPerms")) {
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager()
                    .getRegistration(LuckPerms.class);
            if (provider != null) {
                getLogger().warning("==========================================");
                getLogger().warning("Hooked into LuckPerms!");
                getLogger().warning("If enabled, Chat Manager will now start using luckperm prefixes/suffixes.");
                getLogger().warning("==========================================");
            }
        }

        // Created now but registered as a listener at the end of onEnable, together with the
        // vanish and general managers.
        VersionUpdater versionUpdater = new VersionUpdater(
                this,
                "Bookshelf",
                "https://melravel.gg/plugin/bookshelf",
                "https://api.modrinth.com/v2/project/bookshelves/version",
                VERSION
        );

        // Scans the server's world container for directories holding level.dat and loads any that
        // Bukkit has not loaded yet. For example, a folder "arena" with level.dat and no loaded
        // world of that name is passed to createWorld.
        File serverRoot = getServer().getWorldContainer();
        File[] folders = serverRoot.listFiles(File::isDirectory);

        // File.listFiles returns null when the path is not a directory or cannot be read.
        if (folders == null) {
            getLogger().warning("No folders found in server root.");
        } else {
            for (File folder : folders) {
                if (isWorldFolder(folder)) {
                    String worldName = folder.getName();
                    // Worlds already loaded are skipped so none is loaded twice.
                    if (Bukkit.getWorld(worldName) == null) {
                        getLogger().info("Loading world: " + worldName);
                        // createWorld can return null; that case is only logged and the scan
                        // continues.
                        World world = Bukkit.createWorld(new WorldCreator(worldName));

                        if (world != null) {
                            getLogger().info("Successfully loaded: " + worldName);
                        } else {
                            getLogger().warning("Failed to load: " + worldName);
                        }
                    }
                }
            }
        }

        // The API is registered before storage and managers exist, so API getters called during
        // the rest of onEnable can return null.
        BookshelfAPI.initInternalApi(this);
        getLogger().info("Loaded the Bookshelf API.");

        // First check if storage is already initialized
        if (infractionStorage == null) {
            // Initialize infraction storage if not already done
            if (mongoEnabled && networkManager != null) {
                // MongoDB infraction storage needs both MongoDB enabled and a live manager. The
                // local fallback still receives the manager, which may be null.
                infractionStorage = new MongoDBPlayerInfractionStorage(config, networkManager);
            } else {
                infractionStorage = new LocalPlayerInfractionStorage(getDataFolder(), networkManager);
            }
            // initialize is called only on storage created here.
            infractionStorage.initialize();
        }
        if (networkManager != null) {
            // Players still online after a reload are marked online under this server's new id.
            getServer().getOnlinePlayers().forEach(p -> networkManager.updatePlayerOnlineState(p.getUniqueId(), true));
            // Handled on the main thread, where Paper allows kicks.
            networkManager.subscribe("infractions", message -> Task.run(this, () -> {
                try {
                    // Each channel carries a Base64-encoded JSON object. A decode error, parse
                    // error or missing field throws and is caught below, so a bad message is
                    // logged and dropped.
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    String playerUUID = jsonData.get("player").getAsString();
                    String action = jsonData.get("action").getAsString();
                    String type = jsonData.get("type").getAsString();
                    String reason = jsonData.get("reason").getAsString();
                    String issuer = jsonData.get("issuer").getAsString();
                    // expiresAt is compared with System.currentTimeMillis, so it is in epoch
                    // milliseconds, and -1 means no expiry.
                    long expiresAt = jsonData.get("expiresAt").getAsLong();

                    Player target = getServer().getPlayer(UUID.fromString(playerUUID));
                    // Only players on this server are acted on; other servers handle their own.
                    if (target == null || !target.isOnline()) return;

                    // KICK, BAN and WARN react only to "ADD". MUTE also handles "REMOVE", and any
                    // other type does nothing.
                    switch (type) {
                        case "KICK" -> {
                            if (action.equals("ADD")) {
                                target.kick(MiniMessageHelper.deserialize(
                                        "<yellow><bold>YOU HAVE BEEN KICKED<reset>\n\n" +
                                                "<yellow>Reason: <gray>" + reason + "\n" +
                                                "<yellow>By: <gray>" + issuer
                                ));
                            }
                        }
                        case "BAN" -> {
                            if (action.equals("ADD")) {
                                // -1 marks a permanent ban, which gets a message with no expiry
                                // line.
                                if (expiresAt == -1) {
                                    target.kick(MiniMessageHelper.deserialize(
                                            "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n" +
                                                    "<red>Reason: <gray>" + reason + "\n" +
                                                    "<red>By: <gray>" + issuer
                                    ));
                                } else {
                                    // Remaining time is computed when the message arrives. For
                                    // example, expiresAt 3,600,000 ms after now passes one hour to
                                    // getTimeString.
                                    long timeLeft = expiresAt - System.currentTimeMillis();
                                    target.kick(MiniMessageHelper.deserialize(
                                            "<red><bold>YOU ARE BANNED<reset>\n\n" +
                                                    "<red>Reason: <gray>" + reason + "\n" +
                                                    "<red>By: <gray>" + issuer + "\n" +
                                                    "<red>Expires In: <gray>" + StringHelper.getTimeString(timeLeft)
                                    ));
                                }
                            }
                        }
                        case "WARN" -> {
                            if (action.equals("ADD")) {
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <yellow><bold>YOU WERE WARNED"
                                ));
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <yellow>Reason: <gray>" + reason
                                ));
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <yellow>By: <gray>" + issuer
                                ));
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <gray>Type <yellow>\"I understand\" <gray>to acknowledge the warn!"
                                ));
                                target.sendMessage(Component.empty());
                            }
                        }
                        case "MUTE" -> {
                            if (action.equals("ADD")) {
                                // The same -1 rule applies to mutes, shown as "Never".
                                String duration = expiresAt == -1 ? "Never" :
                                        StringHelper.getTimeString(expiresAt - System.currentTimeMillis());
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <red><bold>YOU ARE MUTED"
                                ));
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <red>Reason: <gray>" + reason
                                ));
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <red>By: <gray>" + issuer
                                ));
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "  <red>Expires In: <gray>" + duration
                                ));
                                target.sendMessage(Component.empty());
                            }
                            // "REMOVE" only notifies the player; no mute state is changed here.
                            if (action.equals("REMOVE")) {
                                target.sendMessage(MiniMessageHelper.deserialize(
                                        "<green>Your mute has been uplifted!"
                                ));
                            }
                        }
                    }

                } catch (Exception e) {
                    getLogger().warning("Failed to process infraction message: " + e.getMessage());
                }
            }));
            networkManager.subscribe("socialspy", message -> {
                try {
                    // Reaches every online player on this server; the message text is tag-escaped
                    // below before being formatted.
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    String senderName = jsonData.get("sender").getAsString();
                    String targetName = jsonData.get("target").getAsString();
                    String msg = jsonData.get("message").getAsString();
                    String messageType = jsonData.get("type").getAsString();

                    // Send to all players with social spy enabled
                    getServer().getOnlinePlayers().forEach(player -> {
                        // The social-spy flag is looked up per player asynchronously, and the line
                        // is sent in the callback. The lambda reads the playerDataStorage field
                        // when a message arrives; that field is assigned further down in onEnable.
                        playerDataStorage.isSocialSpyEnabled(player.getUniqueId())
                                .thenAccept(value -> {
                                    if (value) {
                                        // "reply" uses the reply wording; any other type value
                                        // uses the whisper wording.
                                        String ssMessage = switch (messageType) {
                                            case "reply" ->
                                                    String.format("[SS: %s replies to %s: %s]", senderName, targetName, MiniMessage.miniMessage().escapeTags(msg));
                                            default ->
                                                    String.format("[SS: %s whispers to %s: %s]", senderName, targetName, MiniMessage.miniMessage().escapeTags(msg));
                                        };
                                        player.sendMessage(MiniMessageHelper.deserialize("<gray>" + ssMessage).decoration(TextDecoration.ITALIC, true));
                                    }
                                });
                    });

                } catch (Exception e) {
                    getLogger().warning("Failed to process social spy message: " + e.getMessage());
                }
            });
            networkManager.subscribe("privatemsg", message -> {
                try {
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    String senderName = jsonData.get("sender").getAsString();
                    String targetName = jsonData.get("target").getAsString();
                    String msg = jsonData.get("message").getAsString();
                    String messageType = jsonData.get("type").getAsString();

                    // Get the target player
                    Player target = getServer().getPlayerExact(targetName);
                    // The target is found by exact name, so a player on another server is skipped
                    // here.
                    if (target == null || !target.isOnline()) {
                        return; // Target player not on this server
                    }

                    // Send the message to the target player
                    VariableContext context = new VariableContext();
                    // Sender name and text are passed as the <player> and <message> placeholders
                    // rather than being joined into the template string.
                    context.set("player", senderName);
                    context.set("message", msg);

                    if ("reply".equals(messageType)) {
                        target.sendMessage(MiniMessageHelper.deserialize("<gray><player> replies to you: <message>", context).decoration(TextDecoration.ITALIC, true));
                    } else {
                        target.sendMessage(MiniMessageHelper.deserialize("<gray><player> whispers to you: <message>", context).decoration(TextDecoration.ITALIC, true));
                    }

                    // Update conversation tracking
                    UUID senderUUID = null;
                    // The sender's UUID is found by scanning this server's online players by name,
                    // so it is found only when sender and target share a server.
                    for (Player p : getServer().getOnlinePlayers()) {
                        if (p.getName().equals(senderName)) {
                            senderUUID = p.getUniqueId();
                            break;
                        }
                    }

                    // When found, each player's latest-whisper entry is set to the other.
                    if (senderUUID != null) {
                        // Update the latest whisper targets
                        playerDataStorage.setLatestWhisper(target.getUniqueId(), senderUUID);
                        playerDataStorage.setLatestWhisper(senderUUID, target.getUniqueId());
                    }

                } catch (Exception e) {
                    getLogger().warning("Failed to process private message: " + e.getMessage());
                }
            });
            networkManager.subscribe("chatchannel", message -> {
                try {
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    String senderName = jsonData.get("sender").getAsString();
                    String channel = jsonData.get("channel").getAsString();
                    String msg = jsonData.get("message").getAsString();

                    // Create the formatted message with MiniMessage syntax
                    Component channelMessage = MiniMessage.miniMessage().deserialize(String.format("<aqua><bold>%s \u00bb<reset> <aqua>%s<reset>: %s", channel, senderName, MiniMessage.miniMessage().escapeTags(msg)));

                    // Channel names compare case-insensitively. "ALL" sends the formatted line to
                    // everyone, "NETWORK" sends the raw message, and any other channel is limited
                    // by permission.
                    if ("ALL".equalsIgnoreCase(channel)) {
                        // Send to everyone
                        for (Player player : getServer().getOnlinePlayers()) {
                            player.sendMessage(channelMessage);
                        }
                    } else if ("NETWORK".equalsIgnoreCase(channel)) {
                        // Send the raw message to everyone
                        for (Player player : getServer().getOnlinePlayers()) {
                            // Here the message itself is parsed as MiniMessage without escaping,
                            // so its tags take effect, unlike in the other branches.
                            player.sendMessage(MiniMessage.miniMessage().deserialize(msg));
                        }
                    } else {
                        // Check for permission-based channel access
                        String channelPermission = "lodestone.bookshelf.chat." + channel.toLowerCase();

                        // Send only to players with the permission
                        for (Player player : getServer().getOnlinePlayers()) {
                            // The permission uses the lowercased channel; for example, channel
                            // "STAFF" requires lodestone.bookshelf.chat.staff.
                            if (player.hasPermission(channelPermission)) {
                                player.sendMessage(channelMessage);
                            }
                        }
                    }

                } catch (Exception e) {
                    getLogger().warning("Failed to process channel message: " + e.getMessage());
                }
            });

        }

        // Join IP tracking and the history and alts commands exist only with MongoDB infraction
        // storage; with local storage none of them is registered.
        if (infractionStorage instanceof MongoDBPlayerInfractionStorage mongoStorage) {
            Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this, mongoStorage), this);
            new HistoryCommand(this, mongoStorage).register();
            new AltsCommand(this, mongoStorage).register();
        }

        // Uses the same rule as infraction storage: MongoDB only with MongoDB enabled and a live
        // manager, otherwise local files in the data folder.
        if (playerDataStorage == null) {
            if (mongoEnabled && networkManager != null) {
                playerDataStorage = new MongoDBPlayerDataStorage(networkManager);
            } else {
                playerDataStorage = new LocalPlayerDataStorage(getDataFolder());
            }
        }

        // Managers are created only now because each takes the storage chosen above.
        this.chatManager = new ChatManager(this, this.infractionStorage, playerDataStorage);
        this.generalManager = new GeneralManager(this, playerDataStorage, infractionStorage);
        this.vanishManager = new VanishManager(this, playerDataStorage);
        this.gameManager = new GameManager(this);
        this.playerManager = new PlayerManager(this, playerDataStorage);
        // The version updater is registered with the two managers; registerListeners skips any
        // null entry.
        this.registerListeners(this.vanishManager, this.generalManager, versionUpdater);
        this.registerCommands();
        this.registerItems();
    }

    /**
     * A directory counts as a world only when it contains level.dat.
     */
    private boolean isWorldFolder(File folder) {
        return new File(folder, "level.dat").exists();
    }

    public Configuration players() {
        return this.players;
    }

    public GeneralManager getGeneralManager() {
        return this.generalManager;
    }

    @Override
    public IChatManager getChatManager() {
        return this.chatManager;
    }

    @Override
    public ICustomItemManager getItemManager() {
        return this.customItemManager;
    }

    @Override
    public IGameManager getGameManager() {
        return this.gameManager;
    }

    @Override
    public IPlayerManager getPlayerManager() {
        return this.playerManager;
    }

    @Override
    public IVanishManager getVanishManager() {
        return this.vanishManager;
    }

    @Override
    public IScoreboardManager getScoreboardManager() {
        return this.scoreboardManager;
    }

    /**
     * Custom items go through the custom item manager; the mob deleter is the one item added here.
     */
    public void registerItems() {
        this.customItemManager.register(new MobDeleterItem());
    }

    /**
     * Existing commands under these names are unregistered first so the plugin's own gamemode and
     * whisper commands can take them.
     */
    public void registerCommands() {
        // Must run after onEnable has set both storage fields, because many commands below receive
        // them directly.
        CommandAPI.unregister("gamemode", true);
        CommandAPI.unregister("whisper", true);
        CommandAPI.unregister("w", true);
        CommandAPI.unregister("tell", true);
        CommandAPI.unregister("msg", true);

        // LODESTONE COMMANDS
        new BookshelfCommand(this).register();
        new ChatCommand(this, this.playerDataStorage).register();

        // GAMEMODE COMMANDS
        new GamemodeAliasCommand(this).register();
        new GamemodeCommand(this).register();
        new GmaCommand(this).register();
        new GmcCommand(this).register();
        new GmsCommand(this).register();
        new GmspCommand(this).register();

        // TP COMMANDS
        new TeleportAllCommand(this).register();
        new TeleportHereCommand(this).register();
        new TeleportOfflineCommand(this).register();
        new TeleportToCommand(this).register();

        // MISC COMMANDS
        new VelocityCommand(this).register();
        new SpawnCommand(this).register();
        new SudoCommand(this).register();
        new EnderSeeCommand(this).register();
        new ToggleDownFallCommand(this).register();
        new DayCommand(this).register();
        new DurabilityCommand(this).register();
        new NightCommand(this).register();
        new MidnightCommand(this).register();
        new BackCommand(this).register();
        new RenameCommand(this).register();
        new FeedCommand(this).register();
        new FixCommand(this).register();
        new FlyCommand(this).register();
        new FlySpeedCommand(this).register();
        new HatCommand(this).register();
        new HealCommand(this).register();
        new LoreCommand(this).register();
        new TellrawCommand(this).register();
        new ItemCooldownCommand(this).register();
        new KillAllCommand(this).register();
        new KillCommand(this).register();
        new SaturateCommand(this).register();
        new TopCommand(this).register();
        new WalkSpeedCommand(this).register();
        new WarpCommand(this).register();
        new WorldCommand(this).register();
        new GodModeCommand(this, this.playerDataStorage).register();
        new DisenchantCommand(this).register();
        new InventorySeeCommand(this).register();
        new PowerToolCommand(this).register();
        new NightVisionCommand(this).register();
        new BundleCommand(this).register();
        new MaxHealthCommand(this).register();
        new KnockbackResistanceCommand(this).register();

        // Attribute and max-durability commands are registered only when is1_21 is true.
        if (BookshelfPlugin.is1_21()) {
            new GravityCommand(this).register();
            new ScaleCommand(this).register();
            new BlockReachCommand(this).register();
            new EntityReachCommand(this).register();
            new ReachCommand(this).register();
            new MaxDurabilityCommand(this).register();
        }

            // These three are registered on every version.
            new ResetAttributesCommand(this).register();
            new HealthCommand(this).register();
            new SummonCommand(this).register();

        // ADDITIONS TO VANILLA COMMANDS
        new CloneCommand(this).register();
        new TitleCommand(this).register();
        new GiveCommand(this).register();
        new EnchantCommand(this).register();
        new MountCommand(this).register();
        new DismountCommand(this).register();
        new TimeCommand(this).register();
        new SmiteCommand(this).register();
        new MuteGlobalChatCommand(this).register();
        new UnmuteGlobalChatCommand(this).register();
        new ExtinguishCommand(this).register();
        new KickAllCommand(this).register();
        new AnnounceCommand(this).register();
        new PVPCommand(this).register();
        new VanishCommand(this, this.playerDataStorage).register();
        new UnvanishCommand(this, this.playerDataStorage).register();

        // INFRACTION
        new  BanListCommand(this, this.infractionStorage).register();
        // All infraction commands share one storage instance, so they read and write the same
        // records.
        new WarnListCommand(this, this.infractionStorage).register();
        new BanIPCommand(this, this.infractionStorage).register();
        new UnbanIPCommand(this, this.infractionStorage).register();
        new UnbanCommand(this, this.infractionStorage).register();
        new BanCommand(this, this.infractionStorage).register();
        new MuteCommand(this, this.infractionStorage).register();
        new UnmuteCommand(this, this.infractionStorage).register();
        new WarnCommand(this, this.infractionStorage).register();
        new KickCommand(this, this.infractionStorage).register();

        // EXTRA
        new ClearPackCommand(this).register();
        new PingCommand(this).register();
        new CraftCommand(this).register();

        // PRIVACY COMMANDS
        new SocialSpyCommand(this, this.playerDataStorage).register();
        new PrivacyCommand(this, this.playerDataStorage).register();
        new WhisperCommand(this, this.playerDataStorage, this.infractionStorage).register();
        new UnblockCommand(this, this.playerDataStorage).register();
        new ReplyCommand(this, this.playerDataStorage, this.infractionStorage).register();
        new BlockCommand(this, this.playerDataStorage).register();
    }

    /**
     * Null entries are skipped, so a listener that was not created is never passed to
     * registerEvents.
     */
    private void registerListeners(Listener... listeners) {
        for (Listener listener : listeners) {
            if (listener != null) {
                this.getServer().getPluginManager().registerEvents(listener, this);
            }
        }
    }

    /**
     * Returns the folder set in onLoad; it may be missing on disk if mkdirs failed.
     */
    public File warps() {
        return this.warpsFolder;
    }

    public Configuration config() {
        return this.config;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Each teardown is guarded because onEnable may not have reached the matching assignment, for
     * example if it threw earlier.
     */
    @Override
    public void onDisable() {
        if (this.networkManager != null) {
            this.networkManager.shutdown();
        }

        if (this.vanishManager != null) {
            this.vanishManager.cleanup();
        }


        // Ends the PacketEvents lifecycle begun by load() in onLoad and init() in onEnable.
        PacketEvents.getAPI().terminate();
    }

    @Override
    public IMenuManager getMenuManager() {
        return this.menuManager;
    }

    @Override
    public ICooldownManager getCooldownManager() {
        return this.cooldownManager;
    }

    /**
     * Raises the config version by one per call. At version 1 it adds "channels" = ["STAFF"] to
     * chat.yml if missing and saves chat.yml, then sets version 2. That equals CONFIG_VERSION, so
     * config.yml is saved. At version 2 or above nothing happens.
     */
    private void updateConfigToLatest() {
        if (this.config.getInt("version") < CONFIG_VERSION) {
            getLogger().info("Updating configuration to the latest version...");

            // Migrate from version 1 to 2
            if (this.config.getInt("version") == 1) {
                // Add new configuration options for version 2
                if (!this.chat.contains("channels")) {
                    // An existing "channels" setting is left untouched.
                    getLogger().info("Adding channels configuration to chat.yml...");
                    this.chat.set("channels", List.of("STAFF"));
                    this.chat.save();
                }
            }

            // Update the version number
            this.config.set("version", this.config.getInt("version") + 1);

            // Recursively continue updating to latest version if needed
            if (this.config.getInt("version") < CONFIG_VERSION) {
                // Each recursive call sees the incremented value, so version 0 is first raised to
                // 1 and then takes the 1-to-2 step. config.yml is written once, after the last
                // step, while chat.yml is saved during its own step.
                updateConfigToLatest();
            } else {
                // Save all configuration changes
                this.config.save();
                getLogger().info("Configuration updated to the latest version successfully.");
            }
        }
    }

    public Configuration chat() {
        return this.chat;
    }

    public Configuration infractions() {
        return this.infractions;
    }

    public Configuration scoreboard() {
        return this.scoreboard;
    }

    /**
     * Registered only with MongoDB infraction storage; it records each joining player's IP address
     * against their UUID.
     */
    private record PlayerJoinListener(BookshelfPlugin plugin,
                                      MongoDBPlayerInfractionStorage infractionStorage) implements Listener {

        @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                // getAddress can be null, and then nothing is stored; getHostAddress gives the
                // textual IP without a port.
                String ip = event.getPlayer().getAddress() != null ?
                        event.getPlayer().getAddress().getAddress().getHostAddress() : null;
                if (ip != null) {
                    infractionStorage.storePlayerIP(event.getPlayer().getUniqueId(), ip);
                }
            }
        }

}
