package gg.melravel.bookshelf.event;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Bookshelf's own chat event, fired by ChatManager one tick after the Paper chat event it cancels.
 * Listeners may style the line (prefix, suffix, colours) or narrow who sees it (permission,
 * viewers); any such change marks the event modified, which keeps the LuckPerms styling out.
 */
public class PlayerChatEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Component message;
    private String messageColor = "#FFFFFF";
    private String playerColor = "white";
    private Component prefix;
    private Component suffix;
    private String permission;
    private Collection<UUID> viewers;
    private boolean modified;
    private boolean cancelled;

    public PlayerChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() {
        return message;
    }

    /**
     * A hex colour ("#RRGGBB"), as ChatManager parses it with TextColor.fromHexString.
     */
    public String messageColor() {
        return messageColor;
    }

    /**
     * Takes a hex colour or a colour name such as "white".
     */
    public void messageColor(String color) {
        NamedTextColor named = NamedTextColor.NAMES.value(color.toLowerCase());
        this.messageColor = named != null ? named.asHexString() : color;
        this.modified = true;
    }

    /**
     * A MiniMessage colour (a name or "#RRGGBB"), used as the tag around the player's name.
     */
    public String playerColor() {
        return playerColor;
    }

    public void playerColor(String color) {
        this.playerColor = color;
        this.modified = true;
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
        this.modified = true;
    }

    public Component suffix() {
        return suffix;
    }

    public void suffix(Component suffix) {
        this.suffix = suffix;
        this.modified = true;
    }

    /**
     * When not null, only players holding this permission see the message.
     */
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
        this.modified = true;
    }

    /**
     * When not null, only these players see the message.
     */
    public Collection<UUID> getViewers() {
        return viewers;
    }

    public void setViewers(Collection<UUID> viewers) {
        this.viewers = viewers;
        this.modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
