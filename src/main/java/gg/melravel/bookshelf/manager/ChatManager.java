/*
 * Takes over server chat by cancelling Paper's async chat event and re-firing the message as a
 * PlayerChatEvent scheduled through Task.later with a delay of 1. The PlayerChatEvent handler then
 * runs the message through, in order, active warn and mute checks, the chat-wide mute, the
 * banned-word and character-spam filters, and the cooldown and duplicate-message checks. A message
 * that survives is formatted from LuckPerms group nodes and sent by the sender's chat channel,
 * either to local players or published through the network manager. Two per-player maps hold
 * cooldown and last-message state between messages, and the quit handler clears them.
 */
package gg.melravel.bookshelf.manager;

import com.google.gson.JsonObject;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerChatEvent;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatManager implements Listener, IChatManager {

  private final BookshelfPlugin plugin;
  /**
   * The last MiniMessage-serialized message each player sent. It is compared case-insensitively
   * against the next one to reject an identical repeat, and it is only written for players without
   * the bypass permission.
   */
  private final HashMap<UUID, String> lastMessages = new HashMap<>();
  /**
   * The absolute epoch-millis time until which each player may not chat, e.g. a message at 10,000
   * with a 3 second cooldown stores 13,000.
   */
  private final HashMap<UUID, Long> spamCooldown = new HashMap<>();

  private final PlayerInfractionStorage infractionStorage;
  private final PlayerDataStorage playerDataStorage;

  public ChatManager(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage, PlayerDataStorage playerDataStorage) {
    this.plugin = plugin;
    //noinspection UnstableApiUsage
    this.infractionStorage = infractionStorage;
    this.playerDataStorage = playerDataStorage;

    // Each instance registers itself as a listener, so constructing it is all that is needed to
    // receive the three event types below.
    plugin.getServer().getPluginManager().registerEvents(this, plugin);
  }

  /**
   * LOWEST priority runs this before other AsyncChatEvent listeners; when chat handling is
   * disabled in config it returns without touching the event, so the normal chat path stays in
   * effect.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void on(AsyncChatEvent event) {
    if (!plugin.chat().getBoolean("enabled", false))
      return;

    Player player = event.getPlayer();

    PlayerChatEvent playerChatEvent = new PlayerChatEvent(player, event.message());

    // With distinguishable_operators on, operators get white name and message colors and a STAFF
    // prefix before the event is re-fired.
    if (player.isOp() &&
      plugin.chat().getBoolean("distinguishable_operators", false)) {
      playerChatEvent.messageColor("white");
      playerChatEvent.playerColor("white");
      playerChatEvent.prefix(MiniMessageHelper.deserialize("<red><bold>STAFF<reset>"));
    }

    // The re-fired event becomes the only delivery path, so the original must be cancelled or the
    // message would also go out through the normal broadcast.
    Task.later(plugin, playerChatEvent::callEvent, 1);
    event.setCancelled(true);
  }

  /**
   * HIGHEST priority lets other PlayerChatEvent listeners cancel or alter the event first; a
   * cancelled event is dropped here.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void on(PlayerChatEvent event) {
    if (event.isCancelled())
      return;

    Player player = event.getPlayer();

    //noinspection UnstableApiUsage
    PlayerInfractionStorage.PlayerInfraction warn =
      infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.WARN).join();
    // The storage lookup is joined, blocking this thread until it answers. While a warn is active,
    // every message is cancelled and nothing is broadcast.
    if (warn != null) {
      event.setCancelled(true);

      // The check compares the MiniMessage-serialized text, so any case of "i understand" clears
      // the warn, but text carrying formatting tags does not.
      if (MiniMessageHelper.serialize(event.message()).equalsIgnoreCase("i understand")) {
        player.sendMessage(MiniMessageHelper.deserialize("<green>You've acknowledged the warn!"));
        //noinspection UnstableApiUsage
        infractionStorage.removeInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.WARN);
        return;
      }

      // The warning banner is shown at most once per 10000 cooldown; messages sent during the
      // cooldown are silently dropped.
      if (plugin.getCooldownManager().hasCooldown(player, "WARN_WARNING_COOLDOWN")) {
        return;
      }

      String reason = warn.reason() != null ? warn.reason() : "Warned by an operator";

      player.sendMessage(Component.empty()); // THIS CREATES A NEWLINE
      player.sendMessage(MiniMessageHelper.deserialize("  <yellow><bold>YOU WERE WARNED"));
      player.sendMessage(MiniMessageHelper.deserialize("  <yellow>Reason: <gray>" + reason));
      player.sendMessage(Component.empty()); // THIS CREATES A NEWLINE
      player.sendMessage(MiniMessageHelper.deserialize("  <gray>Type <yellow>\"I understand\" <gray>to acknowledge the warn!"));
      player.sendMessage(Component.empty()); // THIS CREATES A NEWLINE

      plugin.getCooldownManager().setCooldown(player, "WARN_WARNING_COOLDOWN", 10000);
      return;
    }

    //noinspection UnstableApiUsage
    PlayerInfractionStorage.PlayerInfraction mute =
      infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).join();
    // Mutes are only checked when no warn is active, so a warned and muted player first sees the
    // warn banner.
    if (mute != null) {
      event.setCancelled(true);

      if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN")) {
        return;
      }

      String reason = mute.reason() != null ? mute.reason() : "Muted";
      // An expiresAt of -1 marks a permanent mute. Otherwise the remaining time is expiresAt minus
      // now, e.g. an expiry 60,000 ms ahead passes 60000 to getTimeString.
      String duration =
        mute.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

      player.sendMessage(Component.empty()); // THIS CREATES A NEWLINE
      player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
      player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
      player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
      player.sendMessage(Component.empty()); // THIS CREATES A NEWLINE

      plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10000);
      return;
    }

    // Operators skip the chat-wide mute and both content filters, and non-operators holding the
    // bypass permission skip them through canPlayerBypassChat.
    if (!player.isOp()) {
      if (plugin.chat().getBoolean("muted") && !canPlayerBypassChat(player.getUniqueId())) {
        player.sendMessage(MiniMessageHelper.deserialize(
          "<red><bold>UH OH! <reset><red>Chat is currently muted!"
        ));
        event.setCancelled(true);
        return;
      }
      if (!canPlayerBypassChat(player.getUniqueId())) {
        // The lowercased serialized text feeds both the banned-word and spam checks.
        String rawMessage = MiniMessageHelper.serialize(event.message()).toLowerCase();

        // Each banned_words entry is tested against every space-separated word, both as a
        // case-insensitive literal and as a regex that must match the whole word, e.g. an entry
        // "bad.*" blocks "badly". The first hit alerts holders of the alerts permission, then
        // cancels the message.
        for (String bannedWord : plugin.chat().getStringList("banned_words")) {
          String[] words = rawMessage.split(" "); // Split the message into individual words.

          for (String word : words) {
            if (word.equalsIgnoreCase(bannedWord) || word.matches(bannedWord)) {
              // Broadcast the message blocking information to users with the alerts permission.
              //noinspection deprecation
              Bukkit.broadcast(
                Component.text(String.format(
                    "[%s: Has said a blacklisted word: %s]",
                    player.getName(), word
                  ), NamedTextColor.GRAY, TextDecoration.ITALIC),
                "lodestone.bookshelf.alerts"
              );

              player.sendMessage(MiniMessageHelper.deserialize(
                "<red><bold>UH OH! <reset><red>Your message contains a blacklisted word!"
              ));

              event.setCancelled(true);
              return;
            }
          }
        }

        // This runs only after no banned word matched; the full message is included in the alert.
        if (containsDuplicateCharacterSegment(rawMessage)) {
          // Broadcast the message blocking information to users with the alerts permission.
          //noinspection deprecation
          Bukkit.broadcast(
            Component.text(String.format(
                "[%s: Has spammed an abundance of characters: %s]",
                player.getName(), rawMessage
              ), NamedTextColor.GRAY, TextDecoration.ITALIC),
            "lodestone.bookshelf.alerts"
          );

          player.sendMessage(MiniMessageHelper.deserialize(
            "<red><bold>UH OH! <reset><red>Your message contains an absurd amount of character spam!"
          ));

          event.setCancelled(true);
          return;
        }
      }
    }

    // Cooldown and duplicate checks apply to everyone without the bypass permission, operators
    // included.
    if (!player.hasPermission("lodestone.bookshelf.chat.bypass")) {
      // The config value in seconds, defaulting to 3, is overridden by a LuckPerms chat_cooldown.
      // group node. A non-numeric node value is ignored and the config value is kept.
      int chatCooldown = plugin.chat().getInt("chat_cooldown", 3);
      String cooldownNode = LuckPermsCompat.getGroupNodeValue(player.getUniqueId(), "chat_cooldown.");
      if (cooldownNode != null) {
        try {
          chatCooldown = Integer.parseInt(cooldownNode);
        } catch (NumberFormatException ignored) {}
      }

      // The reply states the configured interval, not the time left.
      if (spamCooldown.containsKey(player.getUniqueId())) {
        if (spamCooldown.get(player.getUniqueId()) - System.currentTimeMillis() > 0) {
          player.sendMessage(MiniMessageHelper.deserialize(
            String.format("<red><bold>UH OH! <reset><red>You can send messages every %s!", StringHelper.getTimeString(chatCooldown * 1000L))
          ));
          event.setCancelled(true);
          return;
        }
      }

      // A rejected message updates neither map, so the cooldown is not restarted and the stored
      // message stays the comparison target.
      if (lastMessages.containsKey(player.getUniqueId())) {
        if (lastMessages.get(player.getUniqueId()).equalsIgnoreCase(MiniMessageHelper.serialize(event.message()))) {
          //noinspection deprecation
          Bukkit.broadcast(
            MiniMessageHelper.deserialize(String.format(
              "<gray><italic>[%s: Has sent the same message twice.]", player.getName()
            )),
            "lodestone.bookshelf.alerts"
          );
          player.sendMessage(MiniMessageHelper.deserialize("<red><bold>UH OH! <reset><red>You cannot send the same message twice in a row!"));
          event.setCancelled(true);
          return;
        }
      }

      // Both maps are written only after the message passed every check, e.g. a 3 second cooldown
      // at time T stores T + 3000.
      spamCooldown.put(player.getUniqueId(), System.currentTimeMillis() + (chatCooldown * 1000L));
      lastMessages.put(player.getUniqueId(), MiniMessageHelper.serialize(event.message()));
    }

    // LuckPerms prefix, suffix, rank color and chat color are applied only when the event reports
    // it was not modified. A node prefix or suffix goes through persistStyle together with the
    // current one, or an empty component when there is none.
    if (!event.isModified()) {
      String prefix = LuckPermsCompat.getGroupNodeValue(player.getUniqueId(), "prefix.");
      String suffix = LuckPermsCompat.getGroupNodeValue(player.getUniqueId(), "suffix.");
      String rankColor = LuckPermsCompat.getGroupNodeValue(player.getUniqueId(), "rank_color.");
      String chatColor = LuckPermsCompat.getGroupNodeValue(player.getUniqueId(), "chat_color.");

      if (chatColor != null)
        event.messageColor(chatColor);
      if (suffix != null)
        event.suffix(MiniMessageHelper.persistStyle(
          MiniMessageHelper.deserialize(suffix),
          event.suffix() == null ? Component.empty() : event.suffix()
        ));
      if (prefix != null)
        event.prefix(MiniMessageHelper.persistStyle(
          MiniMessageHelper.deserialize(prefix),
          event.prefix() == null ? Component.empty() : event.prefix()
        ));
      if (rankColor != null)
        event.playerColor(rankColor);
    }

    Component prefix = event.prefix();
    Component suffix = event.suffix();

    // A prefix or suffix that serializes to blank text counts as absent, so no separating space is
    // added for it.
    boolean hasNoPrefix = prefix == null || MiniMessageHelper.serialize(prefix).isBlank();
    boolean hasNoSuffix = suffix == null || MiniMessageHelper.serialize(suffix).isBlank();

    Component tellRawComponent = Component.empty();

    if (!hasNoPrefix) {
      tellRawComponent = tellRawComponent.append(prefix);
    }

    // A space goes between the prefix and the name unless there is no prefix or it already ends in
    // a space. The player color is used as a MiniMessage tag, e.g. "white" becomes "<white>", and
    // legacy § codes are stripped from the display name.
    tellRawComponent = tellRawComponent.append(
      MiniMessageHelper.deserialize(String.format(
        "%s<%s>%s: <reset>".trim(),
        (hasNoPrefix || MiniMessageHelper.serialize(prefix).endsWith(" ")) ? "" : " ",
        event.playerColor(),
        MiniMessageHelper.serialize(event.getPlayer().displayName()).replaceAll("§[a-zA-Z0-9]", "")
      ))
    );

    // The color is set on the root component after the message is appended, so it applies to every
    // part that has no color of its own. A space is then added before the suffix unless there is
    // no suffix or it already ends in a space.
    tellRawComponent = tellRawComponent.append(event.message())
      .color(TextColor.fromHexString(event.messageColor()))
      .append(Component.text(hasNoSuffix || MiniMessageHelper.serialize(suffix).endsWith(" ") ? "" : " "));

    if (!hasNoSuffix) {
      tellRawComponent = tellRawComponent.append(suffix);
    }

    // Check if player is in a custom channel
    String playerChannel = plugin.getPlayerManager().getCurrentChatChannel(player);
    if (playerChannel == null) {
      playerChannel = "ALL"; // Default to ALL channel
    }

    // Create channel-specific message format
    Component channelMessage = createChannelMessage(player, event, playerChannel);

    // Determine recipients based on channel type
    if ("ALL".equalsIgnoreCase(playerChannel)) {
      // Global channel - send to all players
      for (Player p : plugin.getServer().getOnlinePlayers()) {
        // Each recipient is skipped if the event's permission or viewer list excludes them, or if
        // their stored block list (written by /block) contains the sender.

        if (event.getPermission() != null && !p.hasPermission(event.getPermission())) {
          continue;
        }

        if (event.getViewers() != null && !event.getViewers().contains(p.getUniqueId())) {
          continue;
        }

        if (playerDataStorage.getBlockedPlayers(p.getUniqueId()).join().contains(player.getUniqueId())) {
          continue;
        }

        p.sendMessage(tellRawComponent);
      }

      plugin.getServer().getConsoleSender().sendMessage(tellRawComponent);
    } else if ("NETWORK".equalsIgnoreCase(playerChannel)) {
      // Network-wide channel - send through Redis
      if (plugin.getNetworkManager() != null) {
        sendChannelMessageToRedis(player, event, playerChannel);
      } else {
        player.sendMessage(MiniMessageHelper.deserialize("<red>Network chat is not available - Redis is not connected!"));
      }
    } else {
      // Other channels - try Redis first, fallback to local players with permissions
      String channelPermission = "lodestone.bookshelf.chat." + playerChannel.toLowerCase();

      if (plugin.getNetworkManager() != null) {
        // Send through Redis
        sendChannelMessageToRedis(player, event, playerChannel);
      } else {
        // Fallback to local players with permissions
        for (Player p : plugin.getServer().getOnlinePlayers()) {
          if (event.getPermission() != null && !p.hasPermission(event.getPermission())) {
            continue;
          }

          if (event.getViewers() != null && !event.getViewers().contains(p.getUniqueId())) {
            continue;
          }

          if (playerDataStorage.getBlockedPlayers(p.getUniqueId()).join().contains(player.getUniqueId())) {
            continue;
          }

          // Check if player has permission for this channel
          if (p.hasPermission(channelPermission)) {
            p.sendMessage(channelMessage);
          }
        }

        plugin.getServer().getConsoleSender().sendMessage(channelMessage);
      }
    }
  }

  /**
   * Clearing both maps on quit keeps them from growing and gives a rejoining player no cooldown or
   * duplicate history.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void on(PlayerQuitEvent event) {
    spamCooldown.remove(event.getPlayer().getUniqueId());
    lastMessages.remove(event.getPlayer().getUniqueId());
  }

  @Override
  public boolean isChatMuted() {
    return plugin.chat().getBoolean("muted", false);
  }

  @Override
  public void setChatMuted(boolean value) {
    // The new value is saved to the chat config at once, so it persists and is read by the muted
    // check in the chat handler.
    plugin.chat().set("muted", value);
    plugin.chat().save();
  }

  @Override
  public boolean canPlayerBypassChat(UUID uniqueId) {
    // An offline player resolves to null and therefore never bypasses.
    Player player = plugin.getServer().getPlayer(uniqueId);
    return player != null && player.hasPermission("lodestone.bookshelf.chat.bypass");
  }

  /**
   * Splits on runs of whitespace and returns true if any word is one character repeated at least
   * five times, e.g. "ok aaaaa" is true but "heeeeey" is false because its letters differ.
   */
  private boolean containsDuplicateCharacterSegment(String str) {
    if (str == null || str.isEmpty()) {
      return false;
    }

    String[] words = str.split("\\s+"); // Split the string by whitespace to get words.

    for (String word : words) {
      // Check if any word consists of a single character repeated five or more times.
      if (isSingleCharacterRepeated(word)) {
        return true;
      }
    }

    return false;
  }

  private boolean isSingleCharacterRepeated(String word) {
    if (word.length() < 5) {
      return false; // If the word is shorter than 5 characters, it can't contain 5 or more of the same character.
    }

    char firstChar = word.charAt(0);
    for (int i = 1; i < word.length(); i++) {
      if (word.charAt(i) != firstChar) {
        return false; // If any character is different from the first, it cannot be just one character repeated.
      }
    }
    return true; // All characters are the same as the first, so it's just one character repeated.
  }

  /**
   * Channel lines ignore prefixes, suffixes and rank colors, e.g. "STAFF » Steve: " in aqua
   * followed by the message recolored white.
   */
  private Component createChannelMessage(Player player, PlayerChatEvent event, String channelType) {
    // Create a channel-specific message format
    return MiniMessageHelper.deserialize(String.format(
      "<aqua><bold>%s »<reset> <aqua>%s<reset>: ",
      channelType, player.getName()
    )).append(event.message().color(NamedTextColor.WHITE));
  }

  /**
   * Builds a JSON object with sender name, channel, MiniMessage-serialized message and the current
   * time, Base64-encodes its platform-default bytes and publishes it on "chatchannel". Any
   * exception is only logged as a warning, and the sender gets no notice.
   */
  private void sendChannelMessageToRedis(Player player, PlayerChatEvent event, String channelType) {
    try {
      JsonObject jsonData = new JsonObject();
      jsonData.addProperty("sender", player.getName());
      jsonData.addProperty("channel", channelType);
      jsonData.addProperty("message", MiniMessageHelper.serialize(event.message()));
      jsonData.addProperty("timestamp", System.currentTimeMillis());

      // Encode the JSON data as base64
      String encodedMessage = Base64.getEncoder().encodeToString(jsonData.toString().getBytes());
      plugin.getNetworkManager().publish("chatchannel", encodedMessage);

    } catch (Exception e) {
      plugin.getLogger().warning("Failed to send channel message to Redis: " + e.getMessage());
    }
  }
}
