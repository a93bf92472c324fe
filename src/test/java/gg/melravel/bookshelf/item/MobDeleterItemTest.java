/*
 * Tests the mob deleter custom item from crafting to use. The first /ci gives two blaze rods to
 * the opped player. Using them on a spawned zombie removes that zombie. With a full inventory, a
 * second /ci drops the crafted stack on the ground.
 */
package gg.melravel.bookshelf.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MobDeleterItemTest extends ServerTest {

    @Test
    void craftedMobDeleterRemovesZombie() {
        run("join Alex");
        run("op Alex");
        assertTrue(has(run("Alex: /craft nothing"), "That custom id doesn't exist!"));
        // ci is a short form of craft; the reply shows the amount as x2.
        assertTrue(has(run("Alex: /ci mob_deleter 2"), "x2 of Mob Deleter"));
        ItemStack hand = server.getPlayerExact("Alex").getInventory().getItemInMainHand();
        assertEquals(Material.BLAZE_ROD, hand.getType());
        assertEquals(2, hand.getAmount());
        List<String> spawned = run("spawn zombie 3 65 3");
        // The regex keeps the last run of digits on the final spawn reply line, which is taken to
        // be the new zombie's id.
        String id = spawned.get(spawned.size() - 1).replaceAll(".*?(\\d+)\\D*$", "$1");
        // The player uses the held item on the entity with that id, which deletes it.
        assertTrue(has(run("use Alex entity " + id), "Deleted"));
        assertFalse(server.getWorld("world").getEntities().stream().anyMatch(e -> e.getEntityId() == Integer.parseInt(id)));
        // with a full inventory the crafted items are dropped at his feet
        ItemStack[] stones = new ItemStack[36];
        Arrays.fill(stones, new ItemStack(Material.STONE, 64));
        // runOnMain sets the inventory on the server's main thread, and 36 stacks of 64 stone
        // leave no free slot.
        server.runOnMain(() -> server.getPlayerExact("Alex").getInventory().setContents(stones));
        assertTrue(has(run("Alex: /ci mob_deleter 3"), "x3 of Mob Deleter"));
        // The dropped stack appears as an Item entity in the world holding 3 blaze rods.
        assertTrue(server.getWorld("world").getEntities().stream().anyMatch(e -> e instanceof Item item
                && item.getItemStack().getType() == Material.BLAZE_ROD && item.getItemStack().getAmount() == 3));
    }
}
