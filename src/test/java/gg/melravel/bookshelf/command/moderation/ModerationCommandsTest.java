/*
 * Tests broadcast, kickall and the teleport commands with Alex as an op and Bea and Carl as plain
 * players. Before the plugin starts, beforeStart writes a local_players.yml entry for Bea, keyed
 * by her offline id, with an offline_location that /tpoffline cannot parse.
 */
package gg.melravel.bookshelf.command.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ModerationCommandsTest extends ServerTest {

    @Override
    protected void beforeStart() throws IOException {
        // A damaged offline location for Bea.
        File players = new File(folder, "plugins/Bookshelf/data/local_players.yml");
        players.getParentFile().mkdirs();
        Files.writeString(players.toPath(), StandInServer.offlineId("Bea") + ":\n  offline_location: world;1;2\n");
    }

    // Alex (op), Bea and Carl online.
    private Player threePlayers() {
        run("join Alex");
        run("op Alex");
        run("join Bea");
        run("join Carl");
        return player("Alex");
    }

    private Player player(String name) {
        return server.getPlayerExact(name);
    }

    @Test
    void announceReachesEveryone() {
        threePlayers();
        // The <red> tag is stripped, and the line reaches players and the console with the
        // Announcement prefix; announce with no message is incomplete.
        List<String> out = run("broadcast <red>Restart soon");
        assertTrue(has(out, "[Bea] [Announcement] Restart soon"));
        assertTrue(has(out, "[console] [Announcement] Restart soon"));
        assertTrue(has(run("announce"), "Unknown or incomplete command"));
    }

    @Test
    void kickallSparesOpsAndPermissionHolders() {
        threePlayers();
        // Alex's op status and Carl's kickall node spare both, so only Bea is kicked and the count
        // is 1.
        run("perm Carl lodestone.bookshelf.commands.moderation.kickall");
        List<String> out = run("kickall Go away");
        assertTrue(has(out, "[Bea] (kicked) Go away"));
        assertFalse(has(out, "[Alex] (kicked)") || has(out, "[Carl] (kicked)"));
        assertTrue(has(out, "[console] Kicked 1 players"));
    }

    @Test
    void teleportCommandsMovePlayersAndEntities() {
        Player alex = threePlayers();
        teleport(alex, new Location(server.getWorld("world"), 30, 70, 30));
        // tpall counts all three online players, Alex included, and moves everyone to Alex at 30,
        // 70, 30.
        assertTrue(has(run("Alex: /tpall"), "[Alex] Teleported 3 players to Alex."));
        assertEquals(30, player("Bea").getLocation().getX());
        assertEquals(70, player("Carl").getLocation().getY());
        assertTrue(has(run("tpall"), "Only players can use this command"));

        // After Bea moves to -8, 65, 12, tpto brings Alex there, so Alex's z becomes 12.
        teleport(player("Bea"), new Location(server.getWorld("world"), -8, 65, 12));
        assertTrue(has(run("Alex: /tpto Bea"), "[Alex] Teleported to Bea."));
        assertEquals(-8, alex.getLocation().getX());
        assertTrue(has(run("Alex: /tpto Nobody"), "No entity was found"));

        // The spawn reply ends with the entity id, taken from after its last space; tphere moves
        // the zombie to Alex, whose z is 12 from the tpto above.
        String line = run("spawn ZOMBIE 0 65 0").get(0);
        String id = line.substring(line.lastIndexOf(' ') + 1);
        assertTrue(has(run("Alex: /tphere " + id), "[Alex] Teleported Zombie to Alex."));
        Entity zombie = server.getWorld("world").getEntities().stream()
                .filter(e -> String.valueOf(e.getEntityId()).equals(id)).findFirst().orElseThrow();
        assertEquals(12, zombie.getLocation().getZ());
        // No entity has id 999.
        assertTrue(has(run("Alex: /tphere 999"), "There are no available targets to teleport."));

        // Bea's stored location fails to parse, and Zed has none stored.
        assertTrue(has(run("Alex: /tpoffline Bea"), "Couldn't parse Bea's offline location!"));
        assertTrue(has(run("Alex: /tpoffline Zed"), "Zed doesn't have an offline location!"));
    }
}
