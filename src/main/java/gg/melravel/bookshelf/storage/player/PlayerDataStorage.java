/*
 * Declares the per-player settings the plugin keeps as get/set pairs, each answering with a
 * CompletableFuture so callers need not block on the backing store. In this document it is
 * implemented by a YAML file store and a MongoDB store.
 */
package gg.melravel.bookshelf.storage.player;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerDataStorage {

    CompletableFuture<Boolean> isGodMode(UUID player);

    CompletableFuture<Void> setGodMode(UUID player, boolean enabled);

    CompletableFuture<Boolean> isVanished(UUID player);

    CompletableFuture<Void> setVanished(UUID player, boolean enabled);

    CompletableFuture<Boolean> canReceiveMessages(UUID player);

    CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive);

    CompletableFuture<java.util.List<UUID>> getBlockedPlayers(UUID player);

    CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked);

    CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked);

    CompletableFuture<UUID> getLatestWhisper(UUID player);

    CompletableFuture<Void> setLatestWhisper(UUID player, UUID target);

    CompletableFuture<Boolean> isSocialSpyEnabled(UUID player);

    CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled);

    /**
     * Defaults differ: for a player without a channel the YAML store answers "ALL" and the MongoDB
     * store null.
     */
    CompletableFuture<String> getCurrentChatChannel(UUID player);

    CompletableFuture<Void> setCurrentChatChannel(UUID player, String channelName);
}
