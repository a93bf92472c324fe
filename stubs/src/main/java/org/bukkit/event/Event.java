// Stand-in for Paper's org.bukkit.event.Event (no registry serves Paper).
package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Gives every event one shared handler list; Paper's getHandlers is abstract.
 */
public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable c && c.isCancelled());
    }
}
