/*
 * Tests the entity-removal, warp and world commands through the console of the server that
 * ServerTest sets up. Each test checks both the reply lines and the resulting world state.
 * joinAlex joins and ops a player, and count tallies entities of one type in the first loaded
 * world. The warp and world tests call restart() partway through, so later checks read back what
 * was stored. After the restart they fetch the player and the world again instead of reusing the
 * earlier references.
 */
package gg.melravel.bookshelf.command.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** killall, kill, warp, world. */
class KillWarpWorldCommandsTest extends ServerTest {

    /**
     * Opping the player lets the commands sent as "Alex: /..." run with operator rights; the
     * player is then looked up by exact name.
     */
    private Player joinAlex() {
        run("join Alex");
        run("op Alex");
        return server.getPlayerExact("Alex");
    }

    /**
     * Only the first world from getWorlds() is searched, so entities in worlds made by /world
     * create are never counted here.
     */
    private long count(EntityType type) {
        return server.getWorlds().get(0).getEntities().stream().filter(e -> e.getType() == type).count();
    }

    @Test
    void killAllTakesOneCategory() {
        joinAlex();
        // Six spawns at the same spot give two entities per category: zombie and skeleton are
        // hostiles, cow and pig are animals, and item and arrow are non-living.
        for (String type : List.of("zombie", "skeleton", "cow", "pig", "item", "arrow")) {
            run("spawn " + type + " 3 65 3");
        }
        // An unknown category is refused before anything is removed.
        assertTrue(has(run("killall foo"), "Invalid Option!"));
        assertTrue(has(run("killall hostiles"), "Removed 2 Hostiles"));
        assertEquals(0, count(EntityType.ZOMBIE) + count(EntityType.SKELETON));
        assertTrue(has(run("killall animals world -r"), "Removed 2 Animals"));
        assertTrue(has(run("killall non-living"), "Removed 2 Non-living"));
        // One cow is spawned so the "all" run has exactly one entity to remove. The player is
        // neither counted nor hurt, as the health check of 20 shows.
        run("spawn cow 3 65 3");
        assertTrue(has(run("Alex: /clearlag all"), "[Alex] Removed 1 All"));
        assertEquals(0, count(EntityType.COW));
        assertEquals(20, server.getPlayerExact("Alex").getHealth());
    }

    @Test
    void killOnlyWorksForPlayers() {
        joinAlex();
        run("spawn zombie 3 65 3");
        run("spawn item 3 65 3");
        // Sent from the console, kill gives no output and removes nothing, which the zombie count
        // of 1 confirms.
        assertTrue(run("kill @e").isEmpty());
        assertEquals(1, count(EntityType.ZOMBIE));
        // @e also selects the sender, so the player dies along with the zombie. Only one entity is
        // reported as killed, and the item is still there for the -r run.
        List<String> out = run("Alex: /kill @e");
        assertTrue(has(out, "[Alex] Killed 1 entities."));
        assertTrue(has(out, "Alex died"));
        assertEquals(0, count(EntityType.ZOMBIE));
        // With -r the remaining item is removed instead of killed, and the reply says "Removed".
        assertTrue(has(run("Alex: /kill @e -r"), "[Alex] Removed 1 entities."));
        assertEquals(0, count(EntityType.ITEM));
    }

    @Test
    void warpsPersistPageAndTeleport() {
        Player alex = joinAlex();
        World world = server.getWorlds().get(0);
        assertTrue(has(run("Alex: /warp list"), "There are no available warps."));
        // Eleven warps, w0 to w10 at x 0 to 10, spill onto a second page because the first page
        // lists ten entries.
        for (int i = 0; i < 11; i++) {
            teleport(alex, new Location(world, i, 65, 0));
            run("Alex: /warp create w" + i);
        }
        assertTrue(has(run("Alex: /warp create w1"), "That warp already exists!"));
        List<String> first = run("Alex: /warp list");
        assertTrue(has(first, "Pages 1 out of 2"));
        assertEquals(10, first.stream().filter(l -> l.startsWith("[Alex] - w")).count());
        List<String> second = run("Alex: /warp list 2");
        assertTrue(has(second, "There are 11 available warps."));
        // The backreference \1 requires the click hint to repeat the same warp name as the entry.
        assertEquals(1, second.stream().filter(l -> l.matches("\\[Alex] - (w\\d+) \\(click /warp \\1\\)")).count());

        // After the restart the warps can only come from what was saved, so /warp w3 shows that
        // they persisted.
        restart();
        alex = joinAlex();
        // w3 was created at x 3, so the reply and the new position both show 3.
        assertTrue(has(run("Alex: /warp w3"), "Warped Alex to w3 at 3.0, 65.0, 0.0"));
        assertEquals(3, alex.getLocation().getX());
        // The player is moved to z 7.5, w3 is relocated there, and then the player goes to spawn
        // and warps back to prove the new spot was stored.
        teleport(alex, new Location(world = server.getWorlds().get(0), 7.5, 65, 7.5));
        run("Alex: /warp relocate w3");
        teleport(alex, world.getSpawnLocation());
        run("Alex: /warp w3");
        assertEquals(7.5, alex.getLocation().getZ());
        assertTrue(has(run("Alex: /warp delete w3"), "Successfully deleted the warp known as w3!"));
        // Deleting a warp removes its YAML file under plugins/Bookshelf/managers/warps.
        assertFalse(new File(folder, "plugins/Bookshelf/managers/warps/w3.yml").exists());
        assertTrue(has(run("Alex: /warp w3"), "That warp doesn't exist!"));
    }

    @Test
    void worldsAreCreatedVisitedKeptAndDeleted() {
        Player alex = joinAlex();
        assertTrue(has(run("Alex: /world nowhere"), "That world is invalid."));
        assertTrue(has(run("/world create delete"), "World name cannot be \"delete\" or \"create\""));
        assertTrue(has(run("/world create flatland flat"), "World \"flatland\" has been created"));
        assertTrue(has(run("/world create empty void"), "World \"empty\" has been created"));
        // A void world offers no safe landing, so the teleport is refused and the player stays in
        // "world".
        assertTrue(has(run("Alex: /world empty"), "The location you're at is not safe to teleport to."));
        assertEquals("world", alex.getWorld().getName());

        restart();
        alex = joinAlex();
        // After the restart the console listing still shows "empty" with its environment and type,
        // so created worlds are loaded again.
        assertTrue(has(run("world empty"), "empty NORMAL void"));
        assertTrue(has(run("Alex: /world flatland"), "Teleported to flatland at 0.5, 65, 0.5"));
        assertEquals("flatland", alex.getWorld().getName());
        assertEquals(65, alex.getLocation().getY());
        // This warp points into flatland, so the test can see how it resolves once that world is
        // gone.
        run("Alex: /warp create edge");
        assertTrue(has(run("/world delete world"), "Cannot delete the default world"));
        // Deleting the world the player stands in sends the player back to "world" and removes the
        // world folder.
        assertTrue(has(run("/world delete flatland"), "World \"flatland\" has been deleted"));
        assertEquals("world", alex.getWorld().getName());
        assertFalse(new File(folder, "flatland").exists());
        // A warp whose world no longer exists still works, but it uses the player's current world.
        assertTrue(has(run("Alex: /warp edge"), "Warp found but invalid! Defaulting to your current world!"));
        // Deleting one created world leaves the other loaded.
        assertNotNull(server.getWorld("empty"));
    }
}
