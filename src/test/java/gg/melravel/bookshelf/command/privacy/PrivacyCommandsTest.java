/*
 * Tests whispers, replies, social spy, blocking and the privacy toggle, with Alex and Bea joined
 * before each test. runUntil waits for the common pool to go quiet, runs the line, then ticks
 * until the expected fragment shows; shows reduces that to true or false. The second test restarts
 * the server to check that blocks and privacy settings were stored.
 */
package gg.melravel.bookshelf.command.privacy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrivacyCommandsTest extends ServerTest {

    @BeforeEach
    void joinTwo() {
        run("join Alex");
        run("join Bea");
    }

    // Storage futures run on the common pool: let earlier writes finish, then wait for the reply.
    private List<String> runUntil(String line, String fragment) {
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        List<String> out = run(line);
        // Ticks at most 40 times and returns the output either way, so callers can also assert
        // that a line is absent.
        for (int i = 0; i < 40 && !has(out, fragment); i++) {
            out.addAll(server.ticks(1));
        }
        return out;
    }

    private boolean shows(String line, String fragment) {
        return has(runUntil(line, fragment), fragment);
    }

    @Test
    void whisperAndReply() {
        run("join Cid");
        run("op Cid");
        // Cid, an op with social spy on, gets an [SS: copy of each whisper, and runUntil waits for
        // that copy.
        run("Cid: /socialspy on");
        assertTrue(shows("Alex: /r anyone?", "[Alex] There is no one to reply to"));
        List<String> out = runUntil("Bea: /msg Alex hi <b>there", "[SS:");
        // The <b> tag arrives as literal text in whispers.
        assertTrue(has(out, "[Bea] You whisper to Alex: hi <b>there"));
        assertTrue(has(out, "[Alex] Bea whispers to you: hi <b>there"));
        assertTrue(has(out, "[Cid] [SS: Bea whispers to Alex: hi <b>there]"));
        // /r goes back to Bea, who last whispered to Alex.
        out = runUntil("Alex: /r hey", "[SS:");
        assertTrue(has(out, "[Bea] Alex replies to you: hey"));
        assertTrue(has(out, "[Cid] [SS: Alex replies to Bea: hey]"));
        assertTrue(shows("Bea: /tell Nobody yo", "[Bea] No player was found"));
        // Bea naming herself is refused.
        assertTrue(shows("Bea: /w Bea yo", "[Bea] You cannot message yourself"));
        // social spy off: the next whisper reaches Alex alone
        run("Cid: /ss");
        // Waiting only for Alex's line could stop before a spy copy would arrive, so the pool is
        // drained and one more tick is run before checking that none came.
        out = runUntil("Bea: /pm Alex yo", "[Alex] Bea whispers to you: yo");
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        out.addAll(server.ticks(1));
        assertTrue(has(out, "[Alex] Bea whispers to you: yo"));
        assertFalse(has(out, "[SS:"));
    }

    @Test
    void blockAndPrivacySurviveRestart() {
        assertTrue(shows("Alex: /block Alex", "You cannot block yourself"));
        assertTrue(shows("Alex: /block Bea", "[Alex] Bea has been blocked"));
        assertTrue(shows("Alex: /privacy maybe", "Invalid Option! Use \"on\" or \"off\""));
        assertTrue(shows("Alex: /privacy on", "You will no longer receive private messages"));
        // Storage writes still pending are finished before the restart, so the reload sees the
        // block and the privacy setting.
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        restart();
        run("join Alex");
        run("join Bea");
        assertTrue(shows("Alex: /block Bea", "You've already blocked that player"));
        assertTrue(shows("Alex: /privacy on", "Your privacy setting is already on"));
        assertTrue(shows("Bea: /msg Alex hi", "[Bea] You cannot message that player"));
        run("Alex: /privacy off");
        // With privacy off the block still holds: Bea is refused, and Alex gets nothing.
        List<String> out = runUntil("Bea: /msg Alex hi", "[Bea]");
        assertTrue(has(out, "[Bea] You cannot message that player"));
        assertFalse(has(out, "[Alex]"));
        // the vanish bypass does not pass the block list; chat.bypass does, as for /reply
        run("perm Bea lodestone.bookshelf.vanish.bypass");
        assertTrue(shows("Bea: /msg Alex hi", "[Bea] You cannot message that player"));
        // Alex whispering to Bea gives her someone to reply to, yet her reply is still blocked.
        run("Alex: /msg Bea sorry");
        assertTrue(shows("Bea: /r ok", "[Bea] You cannot message that player"));
        assertTrue(shows("Alex: /unblock Alex", "You cannot unblock yourself"));
        assertTrue(shows("Alex: /unblock Bea", "[Alex] Bea has been unblocked"));
        assertTrue(shows("Alex: /unblock Bea", "That player is not blocked"));
        // Once Bea is unblocked, her reply reaches Alex.
        assertTrue(shows("Bea: /r ok", "[Alex] Bea replies to you: ok"));
    }
}
