/*
 * Checks that /invsee, run by an op, opens a view whose top inventory holds the five diamonds
 * given to the target player.
 */
package gg.melravel.bookshelf.menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class InventoryViewMenuTest extends ServerTest {

    @Test
    void invseeShowsTargetItems() {
        run("join Alex");
        run("op Alex");
        run("join Bea");
        run("give Bea diamond 5");
        run("Alex: /invsee Bea");
        assertTrue(server.getPlayerExact("Alex").getOpenInventory().getTopInventory().contains(Material.DIAMOND, 5));
    }
}
