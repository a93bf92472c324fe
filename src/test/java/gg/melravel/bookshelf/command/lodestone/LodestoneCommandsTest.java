/*
 * Checks /clearpack and /ping for a non-op player: ping answers for oneself or another player.
 * clearpack needs its permission node before it clears the sender's or a named player's resource
 * packs, and it refuses unknown names.
 */
package gg.melravel.bookshelf.command.lodestone;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class LodestoneCommandsTest extends ServerTest {

    @Test
    void clearPackAndPing() {
        run("join Alex");
        run("join Bea");
        assertTrue(has(run("Alex: /clearpack"), "do not have permission"));
        assertTrue(has(run("Alex: /ping"), "[Alex] Your ping is"));
        assertTrue(has(run("Alex: /ping Bea"), "[Alex] Bea's ping is"));
        run("perm Alex lodestone.bookshelf.commands.clearpack");
        assertTrue(has(run("Alex: /clearpack"), "[Alex] (resource packs cleared)"));
        List<String> out = run("Alex: /clearpack Bea");
        assertTrue(has(out, "[Bea] (resource packs cleared)"));
        // Clearing Bea's packs sends Alex no line at all.
        assertFalse(has(out, "[Alex]"));
        assertTrue(has(run("Alex: /clearpack Zed"), "[Alex] That player doesn't exist!"));
    }
}
