/*
 * Stores infractions and join addresses in MongoDB through collections fetched from the
 * NetworkManager, which also carries the publish messages. Each public call hands its blocking
 * driver work to CompletableFuture's default async pool and returns at once; removeInfraction
 * chains its update onto getActiveInfraction. Filters for what is in force are built by inForce,
 * and matched documents become records through toInfraction.
 */
package gg.melravel.bookshelf.storage.infraction.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * One document per infraction in the collection registered under "infractions" (fields player,
 * type, reason, issuer, issuedAt, expiresAt, active), and one per player and address in the
 * collection under "ips" (fields uuid, ip, lastSeen) for alt lookups. Every call runs on the
 * common pool.
 */
public class MongoDBPlayerInfractionStorage implements PlayerInfractionStorage {

    private final MongoCollection<Document> infractions;
    private final MongoCollection<Document> ips;
    private final NetworkManager networkManager;

    public MongoDBPlayerInfractionStorage(Configuration config, NetworkManager networkManager) {
        // The collection names come from config.yml networking.mongodb.collections, which the
        // NetworkManager was built with.
        this.infractions = networkManager.getCollection("infractions");
        this.ips = networkManager.getCollection("ips");
        this.networkManager = networkManager;
    }

    @Override
    public void initialize() {
        // A null here means no collection was found for that name; checking now makes the error
        // appear when the storage is initialized rather than at the first query.
        if (infractions == null || ips == null) {
            throw new IllegalStateException("networking.mongodb.collections needs the keys \"infractions\" and \"ips\"");
        }
    }

    @Override
    public CompletableFuture<Void> addInfraction(PlayerInfraction infraction) {
        return CompletableFuture.runAsync(() -> {
            infractions.insertOne(new Document("player", infraction.player().toString())
                    .append("type", infraction.type().name())
                    .append("reason", infraction.reason())
                    .append("issuer", infraction.issuer())
                    .append("issuedAt", infraction.issuedAt())
                    .append("expiresAt", infraction.expiresAt())
                    .append("active", infraction.active()));
            // Runs only after insertOne returns, so a failed insert completes the future
            // exceptionally and sends nothing.
            PlayerInfractionStorage.publish(networkManager, "ADD", infraction);
        });
    }

    @Override
    public CompletableFuture<Void> removeInfraction(UUID player, InfractionType type) {
        // Two round trips: the lookup picks the newest record to publish, then updateMany switches
        // off every in-force record of that type for the player, not only that one.
        return getActiveInfraction(player, type).thenAccept(active -> {
            if (active != null) {
                infractions.updateMany(inForce(Filters.eq("player", player.toString()), Filters.eq("type", type.name())),
                        Updates.set("active", false));
                PlayerInfractionStorage.publish(networkManager, "REMOVE", active);
            }
        });
    }

    @Override
    public CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type) {
        return CompletableFuture.supplyAsync(() -> {
            Document doc = infractions.find(inForce(Filters.eq("player", player.toString()), Filters.eq("type", type.name())))
                    .sort(Sorts.descending("issuedAt")).first();
            return doc == null ? null : toInfraction(doc);
        });
    }

    @Override
    public CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type) {
        // Built with list, so the result is ordered newest first by issuedAt.
        return CompletableFuture.supplyAsync(() -> list(inForce(Filters.eq("type", type.name()))));
    }

    /**
     * Every infraction of the player, newest first, in force or not.
     */
    public CompletableFuture<List<PlayerInfraction>> getInfractionHistory(UUID player) {
        return CompletableFuture.supplyAsync(() -> list(Filters.eq("player", player.toString())));
    }

    public CompletableFuture<Void> storePlayerIP(UUID player, String ip) {
        // Upsert keyed on the uuid and ip pair, so each account keeps one document per address and
        // a repeat join from the same address only refreshes lastSeen.
        return CompletableFuture.runAsync(() -> ips.updateOne(
                Filters.and(Filters.eq("uuid", player.toString()), Filters.eq("ip", ip)),
                Updates.set("lastSeen", System.currentTimeMillis()),
                new UpdateOptions().upsert(true)));
    }

    /**
     * The address the player last joined from, or null if none was recorded.
     */
    public CompletableFuture<String> getLastKnownIP(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            // Highest lastSeen wins, which is the address from the latest storePlayerIP call for
            // that player.
            Document doc = ips.find(Filters.eq("uuid", player.toString())).sort(Sorts.descending("lastSeen")).first();
            return doc == null ? null : doc.getString("ip");
        });
    }

    /**
     * Every account that has joined from the address, the player itself included.
     */
    public CompletableFuture<List<UUID>> findAltsByIP(String ip) {
        return CompletableFuture.supplyAsync(() -> {
            List<UUID> alts = new ArrayList<>();
            // Because storePlayerIP keeps one document per pair, each account appears once; an
            // address never recorded gives an empty list.
            for (Document doc : ips.find(Filters.eq("ip", ip))) {
                alts.add(UUID.fromString(doc.getString("uuid")));
            }
            return alts;
        });
    }

    private List<PlayerInfraction> list(Bson filter) {
        List<PlayerInfraction> list = new ArrayList<>();
        for (Document doc : infractions.find(filter).sort(Sorts.descending("issuedAt"))) {
            list.add(toInfraction(doc));
        }
        return list;
    }

    private static Bson inForce(Bson... filters) {
        // The current time is read when the filter is built; a record whose expiresAt equals that
        // time already counts as expired, as in PlayerInfraction.inForce.
        return Filters.and(Filters.and(filters), Filters.eq("active", true), Filters.or(
                Filters.eq("expiresAt", -1L), Filters.gt("expiresAt", System.currentTimeMillis())));
    }

    private static PlayerInfraction toInfraction(Document doc) {
        // getLong and getBoolean cast the stored values, which match what addInfraction inserts; a
        // missing numeric field gives null and fails when unboxed into the record.
        return new PlayerInfraction(UUID.fromString(doc.getString("player")), InfractionType.valueOf(doc.getString("type")),
                doc.getString("reason"), doc.getString("issuer"), doc.getLong("issuedAt"), doc.getLong("expiresAt"),
                doc.getBoolean("active"));
    }
}
