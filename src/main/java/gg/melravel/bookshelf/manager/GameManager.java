/*
 * Keeps one in-memory PvP flag that other code flips through IGameManager, and listens for entity
 * damage to cancel player-on-player hits while the flag is off.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.manager.IGameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Holds the server-wide PvP switch (on at start, not saved) and enforces it.
 */
public class GameManager implements Listener, IGameManager {

    private boolean pvpEnabled = true;

    /**
     * Registers itself as a listener on construction, so creating the manager is enough to start
     * enforcing the flag.
     */
    public GameManager(BookshelfPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void on(EntityDamageByEntityEvent event) {
        // The damager must itself be a Player, so only direct hits are checked; damage dealt
        // through other entities passes.
        if (!pvpEnabled && event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
            event.setCancelled(true);
        }
    }

    @Override
    public boolean isPVPEnabled() {
        return pvpEnabled;
    }

    @Override
    public void setPVPEnabled(boolean enabled) {
        this.pvpEnabled = enabled;
    }
}
