// Stand-in for Paper's org.bukkit.plugin.PluginManager (no registry serves Paper): plug-ins and event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>(); // in priority order

    private record Handler(Listener listener, Plugin plugin, Method method, EventHandler info) {
    }

    // Adds a plug-in made elsewhere (the server's loader, the LuckPerms stand-in).
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    /**
     * Accepts a plug-in that is not yet enabled, where Paper throws IllegalPluginAccessException.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // An annotated method with the wrong signature is skipped silently, where Paper logs
            // it as an invalid EventHandler method signature.
            if (info == null || m.isBridge() || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            m.setAccessible(true);
            int i = 0;
            while (i < handlers.size() && handlers.get(i).info.priority().compareTo(info.priority()) <= 0) {
                i++;
            }
            handlers.add(i, new Handler(listener, plugin, m, info));
        }
    }

    // Like Paper: a synchronous event only on the main thread, an asynchronous one only off it.
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered "
                    + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()
                    || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
