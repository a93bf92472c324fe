/*
 * Tests ban, IP ban, banlist, kick, mute and warn, which demand a reason and, where needed, a
 * duration. They spare holders of the moderation bypass node and take effect on join, chat, kick
 * screens and lists. moderator() gives Carl, a non-op, only the named command nodes, and count()
 * tallies output lines for the paged ban list. Two tests sleep past short durations to see them
 * expire.
 */
package gg.melravel.bookshelf.command.infraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class InfractionCommandsTest extends ServerTest {

    // A non-op moderator holding only the given command nodes.
    private void moderator(String... nodes) {
        run("join Carl");
        for (String node : nodes) {
            run("perm Carl lodestone.bookshelf.commands." + node);
        }
    }

    /**
     * Counts lines containing the fragment, so the bullet prefix • P counts one line per listed
     * ban.
     */
    private static long count(List<String> out, String fragment) {
        return out.stream().filter(line -> line.contains(fragment)).count();
    }

    @Test
    void banNeedsReasonAndDurationAndSparesBypass() {
        run("join Bea");
        run("join Dan");
        // Dan holds the bypass node, so the console's ban of Dan is refused below.
        run("perm Dan lodestone.bookshelf.moderation.bypass");
        moderator("infractions.ban", "moderation.unban");
        assertTrue(has(run("Carl: /ban Bea"), "[Carl] You must provide a reason to ban that player!"));
        assertTrue(has(run("Carl: /ban Bea griefing"), "[Carl] You must provide how long to ban that player for!"));
        assertTrue(has(run("ban Nobody griefing"), "That player does not exist"));
        assertTrue(has(run("ban Dan griefing -d 1h"), "You cannot ban this player"));
        // 5x is not a valid duration, so the reply is the same as for a missing one.
        assertTrue(has(run("Carl: /ban Bea griefing -d 5x"), "[Carl] You must provide how long to ban that player for!"));
        // the duration flag may stand inside the reason and combine units
        List<String> out = run("Carl: /ban Bea griefing -d 1d2h at spawn");
        // 1d2h prints as 1 day, 2 hours, and the reason joins the words on both sides of the flag.
        assertTrue(has(out, "[Carl] Bea has been banned for 1 day, 2 hours for 'griefing at spawn'"));
        assertTrue(has(out, "Expires In: 1 day, 2 hours"));
        // Carl holds the unban node, but unban also needs a reason, so Bea stays banned and her
        // join is refused.
        assertTrue(has(run("Carl: /unban Bea"), "[Carl] You must provide a reason to unban that player!"));
        assertTrue(has(run("join Bea"), "(login refused)"));
    }

    @Test
    void ipBanWithDurationSparesBypassAndUnbanipLiftsIt() {
        run("join Alex 10.0.0.5");
        run("op Alex");
        run("join Bea 10.0.0.5");
        // 10.0.5 has only three parts and is refused, as is 10.0.0 for unbanip below.
        assertTrue(has(run("banip 10.0.5 x"), "Invalid IP address!"));
        List<String> out = run("banip 10.0.0.5 x -d 2h");
        assertTrue(has(out, "IP 10.0.0.5 has been banned for 2 hours for 'x'"));
        assertTrue(has(out, "[Bea] (kicked) YOU ARE BANNED"));
        assertFalse(has(out, "[Alex] (kicked)"));
        assertTrue(has(run("unbanip 10.0.0"), "Invalid IP address!"));
        assertTrue(has(run("unbanip 10.0.0.5"), "IP 10.0.0.5 has been unbanned."));
        // After unbanip, a player from the same address can join again.
        assertFalse(has(run("join Bea 10.0.0.5"), "(login refused)"));
    }

    @Test
    void banlistPagesNewestFirstAndDropsExpiredBans() throws InterruptedException {
        assertTrue(has(run("banlist"), "No active bans found"));
        // P1 to P5 get one hour and P6 only two seconds, so P6 is the newest ban yet expires
        // first.
        for (int i = 1; i <= 6; i++) {
            run("join P" + i);
            run("ban P" + i + " x -d " + (i == 6 ? "2s" : "1h"));
        }
        List<String> out = run("banlist");
        // Pages hold five entries, newest first: six bans make two pages, with P6 leading page 1
        // and P1, the oldest, alone on page 2.
        assertEquals(5, count(out, "• P"));
        assertTrue(has(out, "• P6") && has(out, "Page 1/2"));
        out = run("banlist 2");
        assertEquals(1, count(out, "• P"));
        assertTrue(has(out, "• P1") && has(out, "Page 2/2"));
        // Sleeping past P6's two seconds drops it, and the five bans left fit on one page. Asking
        // bans, an alias, for page 2 then shows Page 1/1.
        Thread.sleep(2100);
        out = run("bans 2");
        assertEquals(5, count(out, "• P"));
        assertTrue(has(out, "Page 1/1"));
        assertFalse(has(out, "• P6"));
    }

    @Test
    void kickNeedsReasonAndRecordsOfflineTargets() {
        run("join Bea");
        moderator("infractions.kick");
        assertTrue(has(run("Carl: /kick Bea"), "[Carl] You must provide a reason to kick that player!"));
        List<String> out = run("Carl: /kick Bea spam");
        assertTrue(has(out, "[Bea] (kicked) YOU HAVE BEEN KICKED"));
        assertTrue(has(out, "[Carl] Bea has been kicked for 'spam'"));
        // Bea is offline after the kick, yet kicking her again still reports a kick, so offline
        // targets are recorded too.
        assertNull(server.getPlayerExact("Bea"));
        assertTrue(has(run("Carl: /kick Bea again"), "[Carl] Bea has been kicked for 'again'"));
        run("join Bea");
        out = run("Carl: /kick Bea being rude today");
        // The kick screen shows the reason after a bar.
        assertTrue(has(out, "[Bea] (kicked) YOU HAVE BEEN KICKED | being rude today"));
        assertTrue(has(out, "[Carl] Bea has been kicked for 'being rude today'"));
    }

    @Test
    void muteNeedsDurationExpiresAndUnmuteLiftsIt() throws InterruptedException {
        // Alex is an op (no chat cooldown); ops hold no bypass node, so they can be muted.
        run("join Alex");
        run("op Alex");
        moderator("moderation.mute", "moderation.unmute");
        // A mute from Carl without a duration is refused; tempmute with -d 1s mutes for one
        // second.
        assertTrue(has(run("Carl: /mute Alex spam"), "[Carl] You must provide how long to mute that player for!"));
        List<String> out = run("Carl: /tempmute Alex spam -d 1s");
        assertTrue(has(out, "[Carl] Alex has been muted for 1 second for 'spam'"));
        assertTrue(has(out, "[Alex]   YOU ARE MUTED"));
        // The muted line is not delivered; after 1.1 seconds the mute has lapsed, and Carl sees
        // Alex's chat.
        assertFalse(has(run("Alex: one"), "Alex: one"));
        Thread.sleep(1100);
        assertTrue(has(run("Alex: two"), "[Carl] Alex: two"));

        // Without a duration (console may) the mute never expires.
        assertTrue(has(run("mute Alex spam"), "Alex has been muted indefinitely for 'spam'"));
        assertFalse(has(run("Alex: three"), "Alex: three"));
        assertTrue(has(run("Carl: /unmute Alex"), "[Carl] You must provide a reason to unmute that player!"));
        // The console's unmute with a reason lifts the mute and tells Alex.
        assertTrue(has(run("unmute Alex sorry"), "[Alex] Your mute has been uplifted!"));
        assertTrue(has(run("Alex: four"), "[Carl] Alex: four"));
    }

    @Test
    void warnBlocksChatUntilUnderstood() {
        run("join Alex");
        run("op Alex");
        assertTrue(has(run("warn Nobody x"), "That player does not exist"));
        // Alex gets the warning notice, and warnlist lists him until he acknowledges it.
        assertTrue(has(run("warn Alex be nice"), "[Alex]   YOU WERE WARNED"));
        assertTrue(has(run("warnlist"), "• Alex"));
        // blocked, and the notice is not repeated while its cooldown runs
        List<String> out = run("Alex: hello");
        assertFalse(has(out, "Alex: hello") || has(out, "YOU WERE WARNED"));
        out = run("Alex: I understand");
        assertTrue(has(out, "[Alex] You've acknowledged the warn!"));
        assertFalse(has(out, "[console] Alex: I understand"));
        assertTrue(has(run("Alex: hello"), "[console] Alex: hello"));
        assertTrue(has(run("warns"), "No active warnings found"));
    }
}
