/*
 * Stores each player's settings as one MongoDB document matched by its uuid field, in the
 * collection NetworkManager resolves under the key "players". Every call does blocking driver work
 * on the common pool and returns a future. Reads go through getOrCreate, which inserts a document
 * holding only uuid when none exists, so a read for a new player creates its record and then
 * answers with the field's default. Single-field writes use $set with upsert and need no prior
 * read; only the blocked list is read before it is changed.
 */
package gg.melravel.bookshelf.storage.player.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

public class MongoDBPlayerDataStorage implements PlayerDataStorage {

    private final MongoCollection<Document> collection;

    public MongoDBPlayerDataStorage(NetworkManager networkManager) {
        // getCollection returns null when no "players" key was configured, as with the Redis-only
        // NetworkManager; every call below then fails inside its task.
        this.collection = networkManager.getCollection("players");
    }

    /**
     * Example: the first isGodMode for a new player finds nothing, inserts a document holding only
     * that uuid and answers false from the getter's default.
     */
    private CompletableFuture<Document> getOrCreate(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            Document doc = collection.find(Filters.eq("uuid", player.toString())).first();
            if (doc == null) {
                doc = new Document("uuid", player.toString());
                collection.insertOne(doc);
            }
            return doc;
        });
    }

    @Override
    public CompletableFuture<Boolean> isGodMode(UUID player) {
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("godmode", false));
    }

    @Override
    public CompletableFuture<Void> setGodMode(UUID player, boolean enabled) {
        // With upsert, a player without a document gets one holding the filtered uuid plus the set
        // field; for an existing player only this field changes.
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("godmode", enabled)),
                new UpdateOptions().upsert(true)
        ));
    }

    @Override
    public CompletableFuture<Boolean> isVanished(UUID player) {
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("vanished", false));
    }

    @Override
    public CompletableFuture<Void> setVanished(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("vanished", enabled)),
                new UpdateOptions().upsert(true)
        ));
    }

    @Override
    public CompletableFuture<Boolean> canReceiveMessages(UUID player) {
        // The only boolean that defaults to true: a player with no stored value can receive
        // messages.
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("can_receive_messages", true));
    }

    @Override
    public CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive) {
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("can_receive_messages", canReceive)),
                new UpdateOptions().upsert(true)
        ));
    }

    @Override
    public CompletableFuture<java.util.List<UUID>> getBlockedPlayers(UUID player) {
        return getOrCreate(player).thenApply(doc -> {
            // A missing array reads as the empty default list; an entry that is not a valid UUID
            // makes fromString throw and fails the future.
            java.util.List<String> list = doc.getList("blocked_players", String.class, new java.util.ArrayList<>());
            return list.stream()
                    .map(UUID::fromString)
                    .collect(java.util.stream.Collectors.toList());
        });
    }

    @Override
    public CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked) {
        // The entry is added with $addToSet, so a concurrent change to the array is kept. Nothing
        // is written if blocked is already present.
        return CompletableFuture.runAsync(() -> {
            // A missing document is created first, so the list read below starts empty and the add
            // goes ahead.
            Document doc = collection.find(Filters.eq("uuid", player.toString())).first();
            if (doc == null) {
                doc = new Document("uuid", player.toString());
                collection.insertOne(doc);
            }
            java.util.List<String> list = doc.getList("blocked_players", String.class, new java.util.ArrayList<>());
            if (!list.contains(blocked.toString())) {
                // $addToSet also refuses a duplicate that another server added between the find
                // and this update.
                collection.updateOne(
                        Filters.eq("uuid", player.toString()),
                        new Document("$addToSet", new Document("blocked_players", blocked.toString())),
                        new UpdateOptions().upsert(true)
                );
            }
        });
    }

    @Override
    public CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked) {
        // Does nothing when the player has no document or when blocked is not in the list.
        // Otherwise $pull removes that entry alone, keeping any concurrent change to the array.
        return CompletableFuture.runAsync(() -> {
            Document doc = collection.find(Filters.eq("uuid", player.toString())).first();
            if (doc == null) {
                return;
            }
            java.util.List<String> list = doc.getList("blocked_players", String.class, new java.util.ArrayList<>());
            if (list.contains(blocked.toString())) {
                // $pull removes every entry equal to the UUID string, not just the first.
                collection.updateOne(
                        Filters.eq("uuid", player.toString()),
                        new Document("$pull", new Document("blocked_players", blocked.toString())),
                        new UpdateOptions().upsert(true)
                );
            }
        });
    }

    @Override
    public CompletableFuture<UUID> getLatestWhisper(UUID player) {
        return getOrCreate(player).thenApply(doc -> {
            // A field that was never set reads as null, so the future completes with null.
            String s = doc.getString("latest_whisper");
            return s != null ? UUID.fromString(s) : null;
        });
    }

    @Override
    public CompletableFuture<Void> setLatestWhisper(UUID player, UUID target) {
        // Stored in the string form that getLatestWhisper parses back with fromString.
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("latest_whisper", target.toString())),
                new UpdateOptions().upsert(true)
        ));
    }

    @Override
    public CompletableFuture<Boolean> isSocialSpyEnabled(UUID player) {
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("social_spy_enabled", false));
    }

    @Override
    public CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("social_spy_enabled", enabled)),
                new UpdateOptions().upsert(true)
        ));
    }

    @Override
    public CompletableFuture<String> getCurrentChatChannel(UUID player) {
        // No default is supplied, so a player who never chose a channel gets null.
        return getOrCreate(player).thenApply(doc -> doc.getString("current_chat_channel"));
    }

    @Override
    public CompletableFuture<Void> setCurrentChatChannel(UUID player, String channelName) {
        return CompletableFuture.runAsync(() -> collection.updateOne(
                Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("current_chat_channel", channelName)),
                new UpdateOptions().upsert(true)
        ));
    }
}
