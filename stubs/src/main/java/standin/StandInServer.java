// Stand-in Paper server: loads plug-ins like Paper, ticks a main thread 20 times a second, keeps worlds and players,
// and prints every message a player or the console receives as `[receiver] text`.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;
import standin.luckperms.LuckPermsStandIn;

public final class StandInServer implements Server {
    private static volatile StandInServer instance;
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> known = new ConcurrentHashMap<>(); // everyone who joined, kept in usercache.txt
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final List<List<String>> captures = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final Thread main = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;
    private volatile long tick;

    private StandInServer(File folder) {
        this.folder = folder;
    }

    public static StandInServer get() {
        return instance;
    }

    public static StandInServer start(File serverFolder) {
        StandInServer s = new StandInServer(serverFolder.getAbsoluteFile());
        instance = s;
        Bukkit.setServer(s);
        s.main.start();
        s.runOnMain(s::boot);
        return s;
    }

    private void boot() {
        new File(folder, "plugins").mkdirs();
        readUsers();
        registerVanillaCommands();
        LuckPermsStandIn.register(this);
        try {
            File[] jars = new File(folder, "plugins").listFiles(f -> f.getName().endsWith(".jar"));
            // Jars load in file-name order, followed by the plug-in on the classpath. The
            // plugin.yml keys depend, softdepend, loadbefore and load are never read, while Paper
            // orders loading and enabling by them.
            Arrays.sort(jars);
            for (File jar : jars) {
                try { // like Paper, a jar that is no loadable plug-in is reported and skipped
                    load(URI.create("jar:" + jar.toURI() + "!/plugin.yml").toURL(),
                            new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
                } catch (IOException | ReflectiveOperationException | LinkageError e) {
                    print("[Server] SEVERE: Could not load 'plugins/" + jar.getName() + "': " + e);
                }
            }
            URL yml = getClass().getClassLoader().getResource("plugin.yml");
            if (yml != null) {
                load(yml, getClass().getClassLoader());
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plug-ins", e);
        }
        List<JavaPlugin> starting = new ArrayList<>();
        for (Plugin p : pluginManager.getPlugins()) {
            if (p instanceof JavaPlugin jp && !jp.isEnabled()) {
                starting.add(jp);
                guard(jp, "loading", jp::onLoad);
            }
        }
        createWorld(new WorldCreator("world"));
        for (JavaPlugin p : starting) {
            if (!guard(p, "enabling", () -> p.setEnabled(true))) {
                guard(p, "disabling", () -> p.setEnabled(false));
            }
        }
    }

    // Reads plugin.yml, creates the main class, and gives it its data folder and the place of its files.
    private void load(URL yml, ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> d;
        try (InputStream in = yml.openStream()) {
            d = new Yaml().load(in);
        }
        String name = String.valueOf(d.get("name"));
        if (pluginManager.getPlugin(name) != null) {
            // A second plug-in whose name is already taken is dropped without any message, whereas
            // Paper logs the name clash.
            return;
        }
        var description = new PluginDescriptionFile(name, String.valueOf(d.get("version")), String.valueOf(d.get("main")));
        var plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        String base = yml.toString();
        plugin.init(description, new File(folder, "plugins/" + name), base.substring(0, base.length() - "plugin.yml".length()));
        pluginManager.addPlugin(plugin);
    }

    private static boolean guard(JavaPlugin p, String what, Runnable step) {
        try {
            step.run();
            return true;
        } catch (Throwable e) {
            p.getLogger().log(Level.SEVERE, "Error occurred while " + what + " " + p.getName(), e);
            return false;
        }
    }

    // A plug-in with no jar, for stand-ins such as LuckPerms.
    public Plugin addPlugin(String name) {
        JavaPlugin p = new JavaPlugin() {
        };
        p.init(new PluginDescriptionFile(name, "stand-in", ""), new File(folder, "plugins/" + name), null);
        p.setEnabled(true);
        pluginManager.addPlugin(p);
        return p;
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            try {
                Runnable job = jobs.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                    continue;
                }
            } catch (InterruptedException e) {
                break;
            }
            next += 50_000_000L;
            try {
                scheduler.tick();
                worlds.forEach(w -> ((StandInWorld) w).tick());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                tick++;
                notifyAll();
            }
        }
        synchronized (this) {
            notifyAll();
        }
    }

    // Runs the step on the main thread and waits for it.
    public void runOnMain(Runnable step) {
        if (isPrimaryThread()) {
            step.run();
            return;
        }
        if (!running) {
            return;
        }
        FutureTask<Void> f = new FutureTask<>(step, null);
        jobs.add(f);
        try {
            f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }

    // Runs the step off the main thread, as Paper fires its async events; the main thread keeps serving jobs meanwhile.
    private void async(Runnable step) {
        if (!isPrimaryThread()) {
            step.run();
            return;
        }
        Thread t = Thread.ofPlatform().start(step);
        while (t.isAlive()) {
            try {
                Runnable job = jobs.poll(1, TimeUnit.MILLISECONDS);
                if (job != null) {
                    job.run();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Runs one console line on the main thread, lets two ticks pass for what it scheduled, and returns what was printed.
    public List<String> console(String line) {
        return capture(() -> {
            runOnMain(() -> Console.run(this, line));
            ticks(2);
        });
    }

    // Waits n ticks; returns what was printed meanwhile.
    public List<String> ticks(int n) {
        return capture(() -> {
            synchronized (this) {
                long end = tick + n;
                while (running && tick < end) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    private List<String> capture(Runnable step) {
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        captures.add(out);
        try {
            step.run();
        } finally {
            captures.removeIf(c -> c == out);
        }
        return new ArrayList<>(out);
    }

    public void stop() {
        if (!running) {
            return;
        }
        runOnMain(() -> {
            for (StandInPlayer p : online) {
                disconnect(p, Component.text("Server closed"));
            }
            List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
            Collections.reverse(plugins);
            for (Plugin p : plugins) {
                if (p instanceof JavaPlugin jp) {
                    guard(jp, "disabling", () -> jp.setEnabled(false));
                }
            }
            // No world is saved before the main thread ends, unlike Paper, which saves its worlds
            // on shutdown.
            running = false;
        });
        if (!isPrimaryThread()) {
            try {
                main.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (instance == this) {
            instance = null;
            Bukkit.setServer(null);
        }
    }

    public void print(String line) {
        System.out.println(line);
        for (List<String> c : captures) {
            c.add(line);
        }
    }

    public void out(String receiver, String text) {
        // One line per message: line breaks (kick screens) show as " | ".
        print("[" + receiver + "] " + text.replaceAll("\\n+", " | "));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    // A plug-in logger printing `[Name] LEVEL: message`.
    public Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + name + "] " + r.getLevel() + ": " + new SimpleFormatter().formatMessage(r)
                        + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        String label = (space < 0 ? commandLine : commandLine.substring(0, space)).toLowerCase();
        String[] args = space < 0 ? new String[0] : commandLine.substring(space + 1).split(" ", -1);
        Command command = commandMap.getCommand(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            command.execute(sender, label, args);
        } catch (Throwable e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command",
                    NamedTextColor.RED));
            logger("Server").log(Level.SEVERE, "Command exception: /" + commandLine, e);
        }
        return true;
    }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // A client logs in: pre-login (async), then join. Returns null when a listener refused it.
    public StandInPlayer join(String name, String ip) {
        StandInPlayer[] result = new StandInPlayer[1];
        runOnMain(() -> {
            InetAddress address = InetAddress.ofLiteral(ip);
            UUID id = offlineId(name);
            if (getPlayer(id) instanceof StandInPlayer old) {
                disconnect(old, Component.text("You logged in from another location"));
            }
            var pre = new AsyncPlayerPreLoginEvent(address, id);
            async(() -> pluginManager.callEvent(pre));
            if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                out(name, "(login refused) " + plain(pre.kickMessage()));
                return;
            }
            // Between pre-login and join no PlayerLoginEvent fires here, and no ban list or
            // whitelist is checked, unlike Paper.
            var p = new StandInPlayer(name, id, new InetSocketAddress(address, 50000), worlds.get(0).getSpawnLocation());
            p.setOp(ops.contains(id));
            online.add(p);
            known.put(id, name);
            saveUsers();
            var join = new PlayerJoinEvent(p, Component.text(name + " joined the game", NamedTextColor.YELLOW));
            pluginManager.callEvent(join);
            if (join.joinMessage() != null) {
                broadcast(join.joinMessage());
            }
            result[0] = p;
        });
        return result[0];
    }

    // A kick (reason given) or a quit (null).
    public void disconnect(StandInPlayer p, Component reason) {
        runOnMain(() -> {
            if (!online.contains(p)) {
                return;
            }
            if (reason != null) {
                out(p.getName(), "(kicked) " + plain(reason));
            }
            var quit = new PlayerQuitEvent(p, Component.text(p.getName() + " left the game", NamedTextColor.YELLOW));
            pluginManager.callEvent(quit);
            online.remove(p);
            p.remove();
            if (quit.quitMessage() != null) {
                broadcast(quit.quitMessage());
            }
        });
    }

    // Called when a player's health reaches 0: death event and message, then respawn at the main spawn.
    public void playerDied(StandInPlayer p) {
        runOnMain(() -> {
            Player killer = p.getKiller();
            var death = new PlayerDeathEvent(p, Component.text(p.getName()
                    + (killer == null ? " died" : " was slain by " + killer.getName())));
            pluginManager.callEvent(death);
            if (death.deathMessage() != null) {
                broadcast(death.deathMessage());
            }
            // The respawn happens at once at the first world's spawn and fires no
            // PlayerRespawnEvent. On Paper the client asks to respawn, and that event can choose
            // another place, such as a bed.
            p.respawn(worlds.get(0).getSpawnLocation());
        });
    }

    public void chat(StandInPlayer p, String text) {
        var event = new AsyncChatEvent(true, p, Component.text(text));
        async(() -> pluginManager.callEvent(event));
        if (!event.isCancelled()) {
            // The event's viewers and renderer are ignored: everyone online and the console get
            // the same `<name> message` line, whereas Paper renders the message for each viewer of
            // the event with its renderer.
            broadcast(Component.text("<" + p.getName() + "> ").append(event.message()));
        }
    }

    void setOp(String name, boolean op) {
        StandInPlayer p = (StandInPlayer) getPlayerExact(name);
        UUID id = p != null ? p.getUniqueId() : offlineId(name);
        known.putIfAbsent(id, name);
        if (op) {
            ops.add(id);
        } else {
            ops.remove(id);
        }
        if (p != null) {
            p.setOp(op);
        }
        saveUsers();
    }

    /**
     * Known names and op status share one text file, one `uuid name [op]` per line, where the
     * vanilla server keeps usercache.json and ops.json.
     */
    private void readUsers() {
        try {
            File f = new File(folder, "usercache.txt");
            if (f.exists()) {
                for (String line : Files.readAllLines(f.toPath())) {
                    String[] a = line.split(" ");
                    known.put(UUID.fromString(a[0]), a[1]);
                    if (a.length > 2) {
                        ops.add(UUID.fromString(a[0]));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void saveUsers() {
        List<String> lines = new ArrayList<>();
        known.forEach((id, name) -> lines.add(id + " " + name + (ops.contains(id) ? " op" : "")));
        try {
            Files.write(new File(folder, "usercache.txt").toPath(), lines);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Tiny vanilla commands, so that plug-ins have something to replace.
    private void registerVanillaCommands() {
        Command gamemode = new Command("gamemode", "", "/gamemode <mode> [player]", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                GameMode mode = Arrays.stream(GameMode.values())
                        .filter(m -> args.length > 0 && m.name().equalsIgnoreCase(args[0])).findFirst().orElse(null);
                Player target = args.length > 1 ? getPlayerExact(args[1]) : sender instanceof Player p ? p : null;
                if (!testPermission(sender)) {
                    return true;
                }
                if (mode == null || target == null) {
                    sender.sendMessage(Component.text(getUsage(), NamedTextColor.RED));
                    return true;
                }
                target.setGameMode(mode);
                sender.sendMessage(Component.text("Set " + target.getName() + "'s game mode to " + mode));
                return true;
            }
        };
        gamemode.setPermission("minecraft.command.gamemode");
        commandMap.register("minecraft", gamemode);
        commandMap.register("minecraft", new Command("msg", "", "/msg <player> <message>", List.of("tell", "w", "whisper")) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                Player target = args.length > 1 ? getPlayerExact(args[0]) : null;
                if (target == null) {
                    sender.sendMessage(Component.text(args.length > 1 ? "No player was found" : getUsage(), NamedTextColor.RED));
                    return true;
                }
                String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                sender.sendMessage(Component.text("You whisper to " + target.getName() + ": " + text, NamedTextColor.GRAY));
                target.sendMessage(Component.text(sender.getName() + " whispers to you: " + text, NamedTextColor.GRAY));
                return true;
            }
        });
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.1)";
    }

    @Override
    public String getMinecraftVersion() {
        return "1.21.1";
    }

    @Override
    public boolean getOnlineMode() {
        // This is always false here, while Paper reads online-mode from server.properties. It
        // matches the offline UUIDs that join() gives players.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    // The shortest name starting with the given one (so an exact name first).
    @Override
    public Player getPlayer(String name) {
        return online.stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new StandInOfflinePlayer(id, known.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) {
            return p;
        }
        for (Map.Entry<UUID, String> e : known.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return new StandInOfflinePlayer(e.getKey(), e.getValue());
            }
        }
        return new StandInOfflinePlayer(offlineId(name), name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    // Worlds live in <server folder>/<name>; a creator with a generator makes a void world, else a flat one.
    @Override
    public World createWorld(WorldCreator creator) {
        World w = getWorld(creator.name());
        if (w == null) {
            // The creator's environment is ignored and every new world is NORMAL. A generator is
            // never called: its presence only picks a void world over a flat one.
            w = new StandInWorld(creator.name(), new File(folder, creator.name()), World.Environment.NORMAL, creator.generator() == null);
            worlds.add(w);
        }
        return w;
    }

    // Like Paper: the main world and worlds with players in them stay.
    @Override
    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and nothing is written, whereas Paper saves the world first
        // when it is true.
        if (world == worlds.get(0) || online.stream().anyMatch(p -> p.getWorld() == world)) {
            return false;
        }
        return worlds.remove(world);
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public int broadcast(Component message) {
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    @Override
    public int broadcast(Component message, String permission) {
        int n = 1;
        for (Player p : online) {
            if (p.hasPermission(permission)) {
                p.sendMessage(message);
                n++;
            }
        }
        console.sendMessage(message);
        return n;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return StandInInventory.create(holder, size, title);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == main;
    }
}
