/*
 * Runs the plugin against a Redis server and a MongoDB server and plays the network's other server
 * with a plain Jedis client that publishes and subscribes on bookshelf: channels. beforeStart
 * starts both backends, writes a config pointing at them and mirrors stdout into a buffer. run and
 * send record where the buffer ends, perform a step, then tick the server until a given fragment
 * appears, and return the new lines. Stored state is checked by querying MongoDB directly, and
 * published messages are captured by a daemon subscriber thread into a queue; stopNetwork restores
 * stdout and shuts everything down after each test.
 */
package gg.melravel.bookshelf.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.fppt.jedismock.RedisServer;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.ServerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bson.Document;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import standin.StandInServer;
import standin.mongo.MongoLauncher;

/** Bookshelf with Redis (jedis-mock) and MongoDB (mongo-java-server); the other server is a plain Jedis client. */
class NetworkTest extends ServerTest {

    /**
     * Static, so MongoLauncher starts the MongoDB server once, in the first beforeStart, and later
     * tests reuse its URI; isolation comes from the per-test database name instead.
     */
    private static String mongoUri;
    /**
     * A new Redis server per test on port 0, a free port, so the real port is always read back
     * with getBindPort.
     */
    private RedisServer redis;
    private MongoClient mongo;
    private MongoDatabase db;
    /**
     * Unique per test instance through nanoTime, so tests sharing the one MongoDB server never
     * read each other's documents.
     */
    private final String dbName = "t" + System.nanoTime();
    /**
     * Receives every byte printed to System.out once beforeStart replaces it; waits search only
     * the part after an offset recorded before the step.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The original System.out, taken at construction before beforeStart swaps it; bytes are echoed
     * to it, and stopNetwork puts it back.
     */
    private final PrintStream stdout = System.out;
    /**
     * Filled by the subscriber thread with "channel json" strings and polled by the tests with a
     * timeout, so a missing publish shows up as null.
     */
    private final BlockingQueue<String> published = new LinkedBlockingQueue<>();
    /**
     * Null until listen is called; stopNetwork unsubscribes it so the blocking subscribe on the
     * daemon thread returns.
     */
    private JedisPubSub listener;

    @Override
    protected void beforeStart() throws IOException {
        redis = RedisServer.newRedisServer(0).start();
        if (mongoUri == null) {
            mongoUri = MongoLauncher.start(0);
        }
        mongo = MongoClients.create(mongoUri);
        db = mongo.getDatabase(dbName);
        // Must come after both backends are up, as it reads redis.getBindPort() and mongoUri.
        writeConfig(true);
        // Everything printed (log lines too) also goes to the log, also what other threads print between ticks.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte goes both to the buffer and to the real console, so output stays
                // visible while tests search it.
                log.write(b);
                stdout.write(b);
            }
        }, true));
    }

    /**
     * Builds config.yml from the /config.yml resource by text replacement. The first replaceFirst
     * turns on the first "enabled: false" and the second sets the next one to mongoOn; the log
     * lines checked in the tests show that Redis stays on while MongoDB follows mongoOn. The port,
     * URI and database text must appear verbatim in the resource, since String.replace silently
     * does nothing when it finds no match.
     */
    private void writeConfig(boolean mongoOn) throws IOException {
        Path config = new File(folder, "plugins/Bookshelf/config.yml").toPath();
        Files.createDirectories(config.getParent());
        Files.writeString(config, new String(getClass().getResourceAsStream("/config.yml").readAllBytes())
                .replaceFirst("enabled: false", "enabled: true")
                .replaceFirst("enabled: false", "enabled: " + mongoOn)
                .replace("port: 6379", "port: " + redis.getBindPort())
                .replace("mongodb://127.0.0.1:27017", mongoUri)
                .replace("database: bookshelf", "database: " + dbName));
    }

    @AfterEach
    void stopNetwork() throws IOException {
        System.setOut(stdout);
        if (listener != null && listener.isSubscribed()) {
            listener.unsubscribe();
        }
        server.stop();
        redis.stop();
        mongo.close();
    }

    /**
     * Opens a new connection on every call; callers close it with try-with-resources.
     */
    private Jedis jedis() {
        return new Jedis(redis.getHost(), redis.getBindPort());
    }

    // Publishes as another server would, then waits until the fragment is printed here.
    private List<String> send(String channel, String json, String fragment) {
        // The payload is Base64 of the JSON bytes, the same encoding listen decodes. The
        // bookshelf: prefix is added here, so callers pass the bare channel name.
        return run(() -> {
            try (Jedis j = jedis()) {
                j.publish("bookshelf:" + channel, Base64.getEncoder().encodeToString(json.getBytes()));
            }
        }, fragment);
    }

    // Records every message on those channels (decoded) until the test ends.
    private void listen(String... channels) {
        listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // Entries look like "bookshelf:infractions {...}", which tests match with
                // contains.
                published.add(channel + " " + new String(Base64.getDecoder().decode(message)));
            }
        };
        // subscribe blocks until unsubscribe, so it runs on its own thread; making it a daemon
        // thread keeps it from holding the JVM open.
        Thread t = new Thread(() -> {
            try (Jedis j = jedis()) {
                j.subscribe(listener, channels);
            }
        });
        t.setDaemon(true);
        t.start();
        // Waiting until the subscription is active keeps messages published right after listen
        // from being missed.
        waitFor(listener::isSubscribed);
    }

    /**
     * Advances the server one tick at a time, up to 300 ticks, stopping as soon as the condition
     * holds; the final assertTrue fails the test if it never does.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            server.ticks(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Runs the console line, then waits until the fragment is printed (replies may come from other threads).
    private List<String> run(String line, String fragment) {
        // The inner run(line) is the inherited one-argument run, whose returned lines are dropped,
        // since the log captured from the mark covers them.
        return run(() -> run(line), fragment);
    }

    private List<String> run(Runnable step, String fragment) {
        // mark is the buffer length before the step, so only output from the step onward is
        // searched and returned, split into lines; this includes anything other threads print
        // after the mark.
        int mark = log.toString().length();
        step.run();
        waitFor(() -> log.toString().substring(mark).contains(fragment));
        return List.of(log.toString().substring(mark).split("\n"));
    }

    private Document doc(String collection, String field, Object value) {
        // Returns the first document whose field equals value, or null if there is none.
        return db.getCollection(collection).find(Filters.eq(field, value)).first();
    }

    // Empty until /block has written the player's document and its field.
    private List<String> blockedBy(String name) {
        Document player = doc("players", "uuid", id(name));
        // The default passed to getList gives an empty list when the field is absent.
        return player == null ? List.of() : player.getList("blocked_players", String.class, List.of());
    }

    private static String id(String name) {
        // Documents are keyed by the UUID string that StandInServer.offlineId gives for the name.
        return StandInServer.offlineId(name).toString();
    }

    @Test
    void storesInMongoAndSharesInfractionsOverRedis() throws InterruptedException {
        assertTrue(log.toString().contains("Successfully connected to MongoDB and Redis"));
        listen("bookshelf:infractions");
        run("join Alex 10.0.0.1");
        run("join Bea");
        run("quit Bea");
        run("op Alex");
        run("Alex: /socialspy");
        // The player document can exist before social_spy_enabled is written, so both are checked;
        // getBoolean's false default covers a missing field.
        waitFor(() -> doc("players", "uuid", id("Alex")) != null
                && doc("players", "uuid", id("Alex")).getBoolean("social_spy_enabled", false));
        waitFor(() -> doc("player_ips", "uuid", id("Alex")) != null);
        assertEquals("10.0.0.1", doc("player_ips", "uuid", id("Alex")).getString("ip"));

        assertTrue(has(run("ban Bea griefing -d 1d"), "Bea has been banned for 1 day"));
        waitFor(() -> doc("infractions", "player", id("Bea")) != null);
        assertEquals("griefing", doc("infractions", "player", id("Bea")).getString("reason"));
        // poll waits up to 3 seconds for the subscriber thread; a null here means the ban was
        // never published.
        String msg = published.poll(3, TimeUnit.SECONDS);
        assertNotNull(msg);
        assertTrue(msg.contains("\"player\":\"" + id("Bea") + "\"") && msg.contains("\"action\":\"ADD\"")
                && msg.contains("\"type\":\"BAN\""));

        // Another server bans and mutes players who are online here.
        assertTrue(has(send("infractions", "{\"player\":\"" + id("Alex") + "\",\"action\":\"ADD\",\"type\":\"MUTE\","
                + "\"reason\":\"spam\",\"issuer\":\"Mod\",\"expiresAt\":-1}", "Expires In: Never"), "[Alex]   YOU ARE MUTED"));
        // expiresAt −1 makes the remote ban permanent, which the kick message shows as PERMANENTLY
        // BANNED.
        assertTrue(has(send("infractions", "{\"player\":\"" + id("Alex") + "\",\"action\":\"ADD\",\"type\":\"BAN\","
                + "\"reason\":\"cheats\",\"issuer\":\"Mod\",\"expiresAt\":-1}", "(kicked)"),
                "[Alex] (kicked) YOU ARE PERMANENTLY BANNED | Reason: cheats | By: Mod"));
        // The other player quit earlier, so this ban kicks the last player online.
        waitFor(() -> server.getOnlinePlayers().isEmpty());
    }

    @Test
    void deliversMessagesFromOtherServers() {
        run("join Alex");
        run("join Bea");
        run("join Carl");
        run("op Alex");
        run("Alex: /socialspy");
        waitFor(() -> doc("players", "uuid", id("Alex")) != null
                && doc("players", "uuid", id("Alex")).getBoolean("social_spy_enabled", false));
        // The "<b>" arrives as literal text, so tags in whispers from other servers are not
        // rendered.
        assertTrue(has(send("privatemsg", "{\"sender\":\"Zoe\",\"target\":\"Bea\",\"message\":\"hi <b>\",\"type\":\"whisper\"}",
                "whispers to you"), "[Bea] Zoe whispers to you: hi <b>"));
        List<String> spy = send("socialspy", "{\"sender\":\"Zoe\",\"target\":\"Yan\",\"message\":\"psst\",\"type\":\"reply\"}", "[SS:");
        // Only the player with social spy on sees the relayed reply; the other online player must
        // not.
        assertTrue(has(spy, "[Alex] [SS: Zoe replies to Yan: psst]"));
        assertFalse(has(spy, "[Bea] [SS"));

        run("perm Bea lodestone.bookshelf.chat.staff");
        // Only the player holding the staff chat node gets STAFF messages; the third player,
        // without it, gets none.
        List<String> staff = send("chatchannel", "{\"sender\":\"Zoe\",\"channel\":\"STAFF\",\"message\":\"meeting\"}", "[Bea] STAFF");
        assertTrue(has(staff, "[Bea] STAFF » Zoe: meeting"));
        assertFalse(has(staff, "[Carl]"));
        // Here the <red> tag is rendered away, unlike the whisper's <b>, so the printed line is
        // just "Restart soon".
        List<String> all = send("chatchannel", "{\"sender\":\"Zoe\",\"channel\":\"NETWORK\",\"message\":\"<red>Restart soon\"}",
                "[Carl] Restart soon");
        assertTrue(has(all, "[Bea] Restart soon"));

        // the chat block list is read from MongoDB too
        run("perm Bea lodestone.bookshelf.chat.bypass");
        run("Alex: /block Bea");
        // The wait lasts until MongoDB holds the block, because the next chat line must be
        // filtered by it.
        waitFor(() -> blockedBy("Alex").contains(id("Bea")));
        List<String> out = run("Bea: only for Carl");
        assertTrue(has(out, "[Carl] Bea: only for Carl"));
        assertFalse(has(out, "[Alex]"));
        run("Alex: /unblock Bea");
        waitFor(() -> blockedBy("Alex").isEmpty());
        assertTrue(has(run("Bea: for all"), "[Alex] Bea: for all"));
    }

    @Test
    void whisperReachesPlayerOnlineElsewhere() throws InterruptedException {
        run("join Bea");
        run("quit Bea");
        run("join Alex");
        // A player who quit here and has no online key in Redis cannot be whispered.
        assertTrue(has(run("Alex: /msg Bea hi", "No player"), "[Alex] No player was found"));
        listen("bookshelf:privatemsg");
        // Local players are marked under bookshelf:online:<uuid>. Setting that key for the absent
        // player makes her count as online elsewhere, so /msg is published on privatemsg instead
        // of failing.
        try (Jedis j = jedis()) {
            assertTrue(j.exists("bookshelf:online:" + id("Alex")));
            j.set("bookshelf:online:" + id("Bea"), "true");
        }
        assertTrue(has(run("Alex: /msg Bea hello there", "You whisper"), "[Alex] You whisper to Bea: hello there"));
        String msg = published.poll(3, TimeUnit.SECONDS);
        assertNotNull(msg);
        assertTrue(msg.contains("\"sender\":\"Alex\",\"target\":\"Bea\",\"message\":\"hello there\",\"type\":\"whisper\""));
        // Bea moves on from here, and her join on the other server comes before her quit here: she stays online.
        run("join Bea");
        try (Jedis j = jedis()) {
            j.set("bookshelf:online:" + id("Bea"), "true");
        }
        // Quitting here must leave the key the other server set, which is why the next whisper
        // still goes through.
        run("quit Bea");
        assertTrue(has(run("Alex: /msg Bea still there?", "You whisper"), "[Alex] You whisper to Bea: still there?"));
        run("quit Alex");
        try (Jedis j = jedis()) {
            // Quitting a player who is not online elsewhere removes the key.
            assertFalse(j.exists("bookshelf:online:" + id("Alex")));
        }
    }

    @Test
    void altsAndHistoryReadMongo() {
        run("join Alex 10.0.0.1");
        run("join Bea 10.0.0.1");
        run("join Carl 10.0.0.2");
        // This name is opped but never joins, so it exists without IP history, unlike "Zed", which
        // is never used and is reported as not existing.
        run("op Dan");
        run("ban Bea alt -d 1d");
        waitFor(() -> doc("infractions", "player", id("Bea")) != null);
        List<String> alts = run("alts Alex", "Alts for Alex");
        assertTrue(has(alts, "Alts for Alex | Alex Bea"));
        assertFalse(has(alts, "Carl"));
        assertTrue(has(run("alts Zed"), "That player does not exist"));
        assertTrue(has(run("alts Dan", "No IP history"), "No IP history found for Dan"));

        // The loop adds six infractions, three warnings and three kicks; the first kick takes the
        // player offline for the rest.
        for (int i = 0; i < 3; i++) {
            run("warn Carl w" + i);
            run("kick Carl k" + i);
        }
        // Carl was online for the first warning only; it was not announced a second time over Redis.
        assertEquals(1, log.toString().split("YOU WERE WARNED", -1).length - 1);
        List<String> page1 = run("infractions Carl", "Page 1/2");
        // Six infractions at five per page give five entries on page 1 and one on page 2.
        assertEquals(5, page1.stream().filter(l -> l.contains(" ago - By CONSOLE")).count());
        // Page 9 is past the last page, yet the output shows Page 2/2, so an out-of-range page
        // shows the last one.
        List<String> page2 = run("history Carl 9", "Page 2/2");
        assertEquals(1, page2.stream().filter(l -> l.contains(" ago - By CONSOLE")).count());
        assertTrue(has(run("infractions Dan", "No infractions"), "No infractions found for Dan"));

        // A permanent mute (expiresAt -1) in force: green bullet, and "Permanent" on hover, not "Expired Infraction".
        // The console prints plain text, so this sender keeps the components to read colour and hover.
        run("mute Dan spam");
        waitFor(() -> doc("infractions", "player", id("Dan")) != null);
        List<Component> seen = new CopyOnWriteArrayList<>();
        // Records every component sent to it; replies can arrive on another thread, hence the
        // copy-on-write list.
        CommandSender mod = new CommandSender() {
            public String getName() { return "Mod"; }
            public boolean hasPermission(String node) { return true; }
            public boolean isOp() { return true; }
            public void sendMessage(Identity source, Component message, MessageType type) { seen.add(message); }
        };
        // The dispatch is handed to the main thread, and the replies are then awaited with waitFor
        // rather than read at once.
        server.runOnMain(() -> server.dispatch(mod, "history Dan"));
        waitFor(() -> seen.size() > 2);
        // The third component received is the one read as the mute entry.
        Component mute = seen.get(2);
        // hoverEvent(null) returns a copy without the hover, so only the line's own styling is
        // serialized: a green bullet, then the gold type.
        assertTrue(MiniMessage.miniMessage().serialize(mute.hoverEvent(null)).startsWith("<green>• <gold>Mute"));
        // The hover's value is its text component, whose plain text must end with the issuer line
        // followed by Permanent.
        assertTrue(StandInServer.plain((Component) mute.hoverEvent().value()).endsWith("Issued By: CONSOLE\nPermanent"));
    }

    @Test
    void dupeIpBanAlsoBansAltsOnThatAddress() {
        ((BookshelfPlugin) server.getPluginManager().getPlugin("Bookshelf")).infractions().set("dupe-ip", true);
        run("join Alex 10.0.0.7");
        run("join Bea 10.0.0.7");
        // Both address records are awaited before the ban so the lookup by address can find the
        // alt.
        waitFor(() -> doc("player_ips", "uuid", id("Alex")) != null && doc("player_ips", "uuid", id("Bea")) != null);
        List<String> out = run("ban Bea cheats -d 1d", "Alts Affected");
        assertTrue(has(out, "[console] Alts Affected: Alex"));
        assertTrue(has(out, "[Alex] (kicked) YOU ARE BANNED | cheats"));
        // The alt's ban outlasts the kick: joining again from the same address is refused.
        assertTrue(has(run("join Alex 10.0.0.7"), "[Alex] (login refused)"));
    }

    @Test
    void redisOnlyServerTracksOnlinePlayersAndShutdownEndsSubscriptions() throws IOException {
        String whisper = "{\"sender\":\"Zoe\",\"target\":\"Alex\",\"message\":\"hi\",\"type\":\"whisper\"}";
        run("join Alex");
        // The first whisper is delivered while the first server instance runs.
        send("privatemsg", whisper, "Zoe whispers to you");
        // With the second "enabled" set to false, the restarted server connects to Redis alone, as
        // the next log line shows.
        writeConfig(false);
        restart();
        assertTrue(log.toString().contains("Successfully connected Redis"));
        run("join Alex");
        try (Jedis j = jedis()) {
            assertTrue(j.exists("bookshelf:online:" + id("Alex")));
        }
        // The stopped server's subscriptions are gone: the second whisper is shown once.
        send("privatemsg", whisper, "Zoe whispers to you");
        // The extra ticks give any leftover subscription from the stopped instance time to print a
        // duplicate.
        server.ticks(10);
        // The whole log should hold two occurrences, one per instance; a third would mean the old
        // subscription still delivered.
        assertEquals(2, log.toString().split("Zoe whispers to you: hi", -1).length - 1);
    }
}
