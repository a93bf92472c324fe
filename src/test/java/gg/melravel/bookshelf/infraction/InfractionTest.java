/*
 * Tests bans, IP bans and stored infraction lists through console commands, reading kick and
 * refused-login messages from the join output. The timed ban test waits in real time, so its
 * duration check depends on the system clock.
 */
package gg.melravel.bookshelf.infraction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import org.junit.jupiter.api.Test;

class InfractionTest extends ServerTest {

    @Test
    void banRefusesLoginUntilUnbannedOrExpired() throws InterruptedException {
        run("join Bea");
        // Banning a player who is online kicks them at once.
        assertTrue(has(run("ban Bea x -d 1h"), "(kicked) YOU ARE BANNED"));
        assertTrue(has(run("join Bea"), "(login refused) YOU ARE BANNED"));
        run("unban Bea sorry");
        assertFalse(has(run("join Bea"), "(login refused)"));

        // A one-second ban still refuses an immediate join. Sleeping 1100 ms then moves past its
        // expiry, so the next join goes through.
        run("ban Bea y -d 1s");
        assertTrue(has(run("join Bea"), "(login refused)"));
        Thread.sleep(1100);
        assertFalse(has(run("join Bea"), "(login refused)"));
    }

    @Test
    void ipBanRefusesThatAddressOnly() {
        run("banip 10.0.0.5 x");
        // The second join argument sets the address, so only the banned address is refused.
        assertTrue(has(run("join Carl 10.0.0.5"), "(login refused) YOU ARE PERMANENTLY BANNED"));
        assertFalse(has(run("join Dan 10.0.0.6"), "(login refused)"));
    }

    @Test
    void listsShowStoredInfractionsAfterRestart() {
        run("join Bea");
        run("join Carl");
        run("warn Bea spamming");
        run("ban Carl griefing -d 1d");
        assertTrue(has(run("warnlist"), "Bea"));
        // The lists and the ban come back after a restart, so infractions are kept in storage.
        restart();
        assertTrue(has(run("warnlist"), "Bea"));
        assertTrue(has(run("banlist"), "Carl"));
        assertTrue(has(run("join Carl"), "(login refused)"));
    }
}
