/*
 * Drives the plugin through scripted console lines on the test server and checks god mode, the PvP
 * switch, /back and /tpoffline by their effect on player health and position. Each test has
 * players join first, and the op and teleport steps come before the command they prepare for.
 */
package gg.melravel.bookshelf.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gg.melravel.bookshelf.ServerTest;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ManagerTest extends ServerTest {

    private Player player(String name) {
        return server.getPlayerExact(name);
    }

    @Test
    void godModeBlocksDamage() {
        run("join Alex");
        run("join Bea");
        run("godmode Bea true");
        server.ticks(5);
        run("attack Alex Bea 5");
        // An unblocked hit of 5 takes health from 20 to 15, as the next test shows, so 20 here
        // means the whole hit was blocked.
        assertEquals(20, player("Bea").getHealth());
    }

    @Test
    void pvpOffStopsPlayerAttacks() {
        run("join Alex");
        run("join Bea");
        run("attack Alex Bea 5");
        // One attack of 5 while PvP is on: 20 − 5 = 15, which is the baseline the second attack
        // must leave unchanged.
        assertEquals(15, player("Bea").getHealth());
        run("pvp off");
        run("attack Alex Bea 5");
        assertEquals(15, player("Bea").getHealth());
    }

    @Test
    void backReturnsToDeathPlaceOrWhereATeleportStarted() {
        run("join Alex");
        run("op Alex");
        teleport(player("Alex"), new Location(server.getWorld("world"), 10, 70, 10));
        run("die Alex");
        // After death the player is at X 0.5, away from the death spot at X 10, so /back has
        // somewhere different to return to.
        assertEquals(0.5, player("Alex").getLocation().getX());
        run("Alex: /back");
        assertEquals(10, player("Alex").getLocation().getX());
        assertEquals(70, player("Alex").getLocation().getY());

        run("join Bea");
        teleport(player("Bea"), new Location(server.getWorld("world"), -20, 64, 7));
        run("Alex: /tphere Bea");
        assertEquals(10, player("Bea").getLocation().getX());
        // /back with a name acts on that player, returning them to X −20, where /tphere took them
        // from.
        run("Alex: /back Bea");
        assertEquals(-20, player("Bea").getLocation().getX());
    }

    @Test
    void tpofflineGoesWherePlayerLeft() {
        run("join Alex");
        run("op Alex");
        run("join Bea");
        teleport(player("Bea"), new Location(server.getWorld("world"), 20, 70, -5));
        run("quit Bea");
        run("Alex: /tpoffline Bea");
        assertEquals(20, player("Alex").getLocation().getX());
        assertEquals(-5, player("Alex").getLocation().getZ());
    }
}
