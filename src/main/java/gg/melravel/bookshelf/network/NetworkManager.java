/*
 * Connects a server to shared MongoDB and Redis backends and carries cross-server traffic over
 * Redis. The full constructor opens the Mongo client, resolves each configured collection under a
 * logical key and registers itself for join and quit events, while the Redis-only constructor sets
 * up just the pool. Join and quit feed updatePlayerOnlineState, which keeps one Redis key per
 * player naming the current server, and isPlayerOnlineAnyServer reads that key. Messages leave
 * through publish, which prefixes every channel name, and arrive through subscribe, whose
 * listeners shutdown ends before it closes the pool and the Mongo client.
 */
package gg.melravel.bookshelf.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import gg.melravel.bookshelf.BookshelfPlugin;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

public class NetworkManager implements Listener {

    private final MongoClient mongoClient;
    private final MongoDatabase mongoDatabase;
    /**
     * Maps the logical keys from the configuration to their collections, e.g. "players" to
     * whatever collection name was configured for it; getCollection looks keys up here.
     */
    private final Map<String, MongoCollection<org.bson.Document>> collections = new HashMap<>();
    private final JedisPool jedisPool;
    private final String redisChannelPrefix;
    /**
     * Holds every listener that subscribe creates so shutdown can end them; the copy-on-write list
     * lets shutdown iterate while another thread adds.
     */
    private final List<JedisPubSub> subscriptions = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    // Names this server in the online keys it writes.
    private final String serverId = UUID.randomUUID().toString();

    public NetworkManager(BookshelfPlugin plugin, String mongoUri, String mongoDatabaseName, Map<String, String> collectionNames,
                          String redisHost, int redisPort, String redisPassword, String redisChannelPrefix) {
        this.mongoClient = MongoClients.create(mongoUri);
        this.mongoDatabase = mongoClient.getDatabase(mongoDatabaseName);
        for (Map.Entry<String, String> entry : collectionNames.entrySet()) {
            this.collections.put(entry.getKey(), mongoDatabase.getCollection(entry.getValue()));
        }

        // A null or empty password means connecting without authentication; otherwise the pool
        // uses a 2000 ms timeout and authenticates with the password.
        if (redisPassword != null && !redisPassword.isEmpty()) {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword);
        } else {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort);
        }

        this.redisChannelPrefix = redisChannelPrefix;

        // Registering last, after every field is set, means join and quit events only reach a
        // fully built manager.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Redis only: there is no Mongo client, collections stays empty so getCollection always
     * returns null. BookshelfPlugin registers it as the join/quit listener.
     */
    public NetworkManager(String redisHost, int redisPort, String redisPassword, String redisChannelPrefix) {
        this.mongoClient = null;
        this.mongoDatabase = null;

        if (redisPassword != null && !redisPassword.isEmpty()) {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword);
        } else {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort);
        }

        this.redisChannelPrefix = redisChannelPrefix;
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        updatePlayerOnlineState(player.getUniqueId(), true);
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        updatePlayerOnlineState(player.getUniqueId(), false);
    }

    public MongoCollection<org.bson.Document> getCollection(String key) {
        return collections.get(key);
    }

    /**
     * Borrows a pooled connection and gives it back on close; with a prefix of "net:", a call for
     * "privatemsg" publishes on "net:privatemsg".
     */
    public void publish(String channel, String message) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.publish(redisChannelPrefix + channel, message);
        }
    }

    public void publishPrivateMessage(String senderName, String targetName, String message, MessageType messageType) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("sender", senderName);
        jsonData.addProperty("target", targetName);
        jsonData.addProperty("message", message);
        jsonData.addProperty("type", messageType.name().toLowerCase());

        // Receivers must Base64-decode the payload before parsing the JSON; type holds the
        // lowercase enum name, e.g. WHISPER becomes "whisper".
        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
        publish("privatemsg", encodedData);
    }

    public void publishSocialSpy(String senderName, String targetName, String message, MessageType messageType) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("sender", senderName);
        jsonData.addProperty("target", targetName);
        jsonData.addProperty("message", message);
        jsonData.addProperty("type", messageType.name().toLowerCase());

        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
        // Same payload as publishPrivateMessage, sent on the "socialspy" channel instead so
        // listeners for each can be told apart.
        publish("socialspy", encodedData);
    }

    public enum MessageType {
        WHISPER, REPLY
    }

    /**
     * jedis.subscribe blocks until unsubscribed (shutdown), so it runs on its own daemon thread,
     * which does not keep the JVM alive. The consumer gets only the payload, not the channel name.
     */
    public void subscribe(String channel, Consumer<String> onMessage) {
        // The callback runs on the subscriber thread, not on the thread that called subscribe.
        JedisPubSub subscription = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                onMessage.accept(message);
            }
        };
        // Added before the thread starts so shutdown can reach it even before it has connected.
        subscriptions.add(subscription);
        Thread subscriberThread = new Thread(() -> {
            try (Jedis jedis = jedisPool.getResource()) {
                jedis.subscribe(subscription, redisChannelPrefix + channel);
            }
        });
        subscriberThread.setDaemon(true);
        subscriberThread.start();
    }

    public void shutdown() {
        for (JedisPubSub subscription : subscriptions) {
            // A subscription whose thread has not subscribed yet is skipped; unsubscribing an
            // active one makes its blocking subscribe call return and release its connection.
            if (subscription.isSubscribed()) {
                subscription.unsubscribe();
            }
        }
        // The pool is closed only after the unsubscribes are sent; the Mongo client is null under
        // the Redis-only constructor, hence the check.
        jedisPool.close();
        if (mongoClient != null) {
            mongoClient.close();
        }
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public String getRedisChannelPrefix() {
        return redisChannelPrefix;
    }

    /**
     * Online state is the key prefix + "online:" + uuid with the id of the server the player last
     * joined as value. Going offline deletes the key only while it still names this server, so a
     * player who has already joined another server stays online. Null ids are ignored.
     */
    public void updatePlayerOnlineState(UUID uniqueId, boolean isOnline) {
        if (uniqueId == null) {
            return;
        }


        try (var jedis = getJedisPool().getResource()) {
            String key = getRedisChannelPrefix() + "online:" + uniqueId;
            if (isOnline) {
                // A join overwrites any earlier value, so the last server joined wins: a player
                // moving from server A to server B leaves the key naming B.
                jedis.set(key, serverId);
            } else {
                // The script runs atomically in Redis, so no other server's set can slip between
                // the get and the del; it returns 1 when it deleted the key and 0 otherwise.
                jedis.eval("if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0",
                        List.of(key), List.of(serverId));
            }
        }
    }

    public boolean isPlayerOnlineAnyServer(UUID uniqueId) {
        if (uniqueId == null) {
            return false;
        }

        try (var jedis = getJedisPool().getResource()) {
            // Must match the key built in updatePlayerOnlineState.
            String key = getRedisChannelPrefix() + "online:" + uniqueId;
            // Any value names the server the player is on; get returns null for a missing key.
            return jedis.get(key) != null;
        }
    }

}
