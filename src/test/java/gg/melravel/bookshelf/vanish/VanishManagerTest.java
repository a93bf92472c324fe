/*
 * Checks vanish end to end through scripted console lines. While vanished, a player is hidden and
 * glowing and gets an action bar; others receive no packets from that player's chest. Item pickup
 * (unless sneaking), mob targeting and advancements are cancelled, and the player is left out of
 * the ping sample and of name lookups by /ping, /msg and /block. Quit and join messages are
 * suppressed, vanish survives a rejoin, and unvanishing reverses all of this.
 */
package gg.melravel.bookshelf.vanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class VanishManagerTest extends ServerTest {

    /**
     * The lines from look are joined into one string so contains can search across them.
     */
    private String look(String name) {
        return String.join("\n", run("look " + name));
    }

    @Test
    void vanishedPlayerIsHiddenAndLeavesNoTrace() {
        run("join Alex");
        run("join Bea");
        run("op Alex");
        run("place Alex chest 2 65 2");
        List<String> out = run("open Alex 2 65 2");
        assertTrue(has(out, "[Bea] (packet) block action 2 65 2"));
        assertTrue(has(out, "[Bea] (packet) sound block.chest.open"));

        assertTrue(has(run("Alex: /uv"), "[Alex] You are already unvanished"));
        out = run("Alex: /vanish");
        // The ticks after /vanish collect delayed output such as the action bar.
        out.addAll(server.ticks(5));
        assertTrue(has(out, "[Alex] You are now vanished"));
        assertTrue(has(out, "[Alex] (action bar) You are currently vanished"));
        assertTrue(server.getPlayerExact("Alex").isGlowing());
        assertTrue(has(run("Alex: /v"), "[Alex] You are already vanished"));
        assertTrue(look("Alex").contains("hidden from [Bea]"));
        out = run("open Alex 2 65 2");
        assertFalse(has(out, "[Bea]"));
        assertTrue(has(out, "[Alex] (packet) sound block.chest.open"));

        run("spawn item 1 65 1");
        assertTrue(has(run("pickup Alex"), "(cancelled) PlayerAttemptPickupItemEvent"));
        run("sneak Alex");
        assertTrue(has(run("pickup Alex"), "Alex picked up"));
        // The first line of the spawn reply, with every non-digit removed, is used as the zombie's
        // id.
        String zombie = run("spawn zombie 3 65 3").get(0).replaceAll("\\D+", "");
        assertTrue(has(run("target " + zombie + " Alex"), "(cancelled) EntityTargetEvent"));
        assertTrue(has(run("advancement Alex story/root"), "(cancelled)"));
        assertTrue(has(run("ping"), "sample: Bea"));
        assertTrue(has(run("Bea: /ping Alex"), "[Bea] No player was found"));
        assertTrue(has(run("Bea: /msg Alex hi"), "[Bea] No player was found"));
        assertTrue(has(run("Bea: /block Alex"), "[Bea] No player was found"));
        assertTrue(has(run("Alex: /ping"), "[Alex] No player was found"));

        assertFalse(has(run("quit Alex"), "left the game"));
        assertFalse(has(run("join Alex"), "joined the game"));
        server.ticks(2);
        assertTrue(look("Alex").contains("hidden from [Bea]"));
        out = run("Alex: /unvanish");
        out.addAll(server.ticks(5));
        // Counted over the command and the five ticks after it, the unvanish message must appear
        // exactly once.
        assertEquals(1, out.stream().filter(l -> l.equals("[Alex] You are now unvanished")).count());
        assertTrue(look("Alex").contains("hidden from []"));
        assertFalse(server.getPlayerExact("Alex").isGlowing());
        assertTrue(has(run("ping"), "sample: Bea, Alex"));
        assertTrue(has(run("Bea: /ping Alex"), "[Bea] Alex's ping is"));
        assertTrue(has(run("quit Alex"), "[Bea] Alex left the game"));
    }
}
