package gg.melravel.bookshelf.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class MobDeleterItemTest extends ServerTest {

    @Test
    void craftedMobDeleterRemovesZombie() {
        run("join Alex");
        run("op Alex");
        assertTrue(has(run("Alex: /craft mob_deleter"), "Mob Deleter"));
        assertTrue(server.getPlayerExact("Alex").getInventory().getItemInMainHand().getType() == Material.BLAZE_ROD);
        List<String> spawned = run("spawn zombie 3 65 3");
        String id = spawned.get(spawned.size() - 1).replaceAll(".*?(\\d+)\\D*$", "$1");
        assertTrue(has(run("use Alex entity " + id), "Deleted"));
        assertFalse(server.getWorld("world").getEntities().stream().anyMatch(e -> e.getEntityId() == Integer.parseInt(id)));
    }
}
