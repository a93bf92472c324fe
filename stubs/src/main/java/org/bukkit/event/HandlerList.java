// Stand-in for Paper's org.bukkit.event.HandlerList (no registry serves Paper). The stand-in's PluginManager
// dispatches by event type, so events keep their HandlerList only for Bukkit's shape.
package org.bukkit.event;

public class HandlerList {
}
