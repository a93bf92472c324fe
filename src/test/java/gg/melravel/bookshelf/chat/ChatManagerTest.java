/*
 * Drives chat end to end through console lines. Before the server starts, a chat.yml is written
 * that bans two words and sets up two channels. One test covers a LuckPerms prefix node in the
 * name, the repeat, banned-word and character-spam filters, and a cooldown set by permission meta.
 * The other covers channel switching, player blocks, the global mute with its bypasses, and the
 * mute lasting through a restart.
 */
package gg.melravel.bookshelf.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatManagerTest extends ServerTest {

    @Override
    protected void beforeStart() throws IOException {
        File chat = new File(folder, "plugins/Bookshelf/managers/chat.yml");
        chat.getParentFile().mkdirs();
        // A configured cooldown of 0 lets messages follow each other at once, so only the
        // per-player cooldown set later can hold one back.
        Files.writeString(chat.toPath(), "enabled: true\nbanned_words: [darn, \"fo+\"]\nchat_cooldown: 0\nchannels: [STAFF, Builders]\n");
    }

    @BeforeEach
    void joinThree() {
        run("join Alex");
        run("join Bea");
        run("join Cid");
        // Cid holds the alerts permission, so he receives the staff notices about Alex's filtered
        // messages.
        run("perm Cid lodestone.bookshelf.alerts");
    }

    @Test
    void formatsWithLuckPermsAndFiltersSpam() {
        run("perm Alex prefix.<red>[VIP] ");
        assertTrue(has(run("Alex: hello"), "[Bea] [VIP] Alex: hello"));
        // This differs from the first message only in case and is still caught as a repeat; only
        // Alex and Cid see any output.
        List<String> out = run("Alex: Hello");
        assertTrue(has(out, "[Alex] UH OH! You cannot send the same message twice in a row!"));
        assertTrue(has(out, "[Cid] [Alex: Has sent the same message twice.]"));
        assertFalse(has(out, "[Bea]"));
        out = run("Alex: oh darn");
        assertTrue(has(out, "[Alex] UH OH! Your message contains a blacklisted word!"));
        assertTrue(has(out, "[Cid] [Alex: Has said a blacklisted word: darn]"));
        // banned words also match as whole-word regular expressions
        assertTrue(has(run("Alex: fooo"), "blacklisted word: fooo"));
        // Five repeats of one letter are refused, while four followed by a different letter reach
        // the other players.
        assertTrue(has(run("Alex: aaaaa"), "[Alex] UH OH! Your message contains an absurd amount of character spam!"));
        assertTrue(has(run("Alex: aaaab"), "[Bea] [VIP] Alex: aaaab"));
        // LuckPerms meta overrides the configured cooldown
        run("perm Bea chat_cooldown.5");
        run("Bea: one");
        // This is sent right after "one", so it falls inside Bea's five-second cooldown and is not
        // delivered.
        out = run("Bea: two");
        assertTrue(has(out, "[Bea] UH OH! You can send messages every 5 seconds!"));
        assertFalse(has(out, "Bea: two"));
    }

    @Test
    void routesChannelsMuteAndBlocks() {
        assertTrue(has(run("Alex: /chat staff"), "You don't have permission to use the 'STAFF' channel!"));
        run("perm Alex lodestone.bookshelf.chat.staff");
        run("perm Cid lodestone.bookshelf.chat.staff");
        assertTrue(has(run("Alex: /chat staff"), "[Alex] Switched to channel: STAFF"));
        assertTrue(has(run("Alex: /chat nope"), "Channel 'NOPE' does not exist!"));
        // a channel configured in mixed case is found whatever case is typed
        run("perm Bea lodestone.bookshelf.chat.builders");
        assertTrue(has(run("Bea: /chat builders"), "[Bea] Switched to channel: BUILDERS"));
        run("Bea: /chat all");
        assertTrue(has(run("Alex: /chat network"), "Network chat is not available - Redis is not connected!"));
        // Alex is still in STAFF after the two failed switches, so only Cid, who also holds the
        // staff permission, gets the message.
        List<String> out = run("Alex: secret");
        assertTrue(has(out, "[Cid] STAFF » Alex: secret"));
        assertFalse(has(out, "[Bea]"));
        assertTrue(has(run("Alex: /chat"), "Current channel: STAFF"));
        run("Alex: /chat all");

        // a blocked player's chat no longer reaches the blocker, and only him
        run("Bea: /block Alex");
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS); // the block is saved asynchronously
        out = run("Alex: hi all");
        assertTrue(has(out, "[Cid] Alex: hi all"));
        assertFalse(has(out, "[Bea]"));
        assertTrue(has(run("Bea: hi back"), "[Alex] Bea: hi back"));
        run("Bea: /unblock Alex");
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        assertTrue(has(run("Alex: seen again"), "[Bea] Alex: seen again"));

        // As an operator, Cid may mute chat and can keep talking while it is muted.
        run("op Cid");
        assertTrue(has(run("Cid: /muteglobalchat"), "Global chat has been muted."));
        out = run("Bea: hello?");
        assertTrue(has(out, "[Bea] UH OH! Chat is currently muted!"));
        assertFalse(has(out, "[Alex]"));
        assertTrue(has(run("Cid: ops still talk"), "[Alex] Cid: ops still talk"));
        run("perm Bea lodestone.bookshelf.chat.bypass");
        assertTrue(has(run("Bea: bypass"), "[Alex] Bea: bypass"));

        // the mute is saved in chat.yml and holds after a restart until /unmutechat
        restart();
        // The restart brings up a fresh server, so the players join again, Cid gets the alerts
        // permission back and is made operator again.
        joinThree();
        run("op Cid");
        assertTrue(has(run("Bea: still?"), "[Bea] UH OH! Chat is currently muted!"));
        assertTrue(has(run("Cid: /unmutechat"), "[Cid] Global chat has been un-muted."));
        // A second unmute reports that chat is already un-muted instead of changing anything.
        assertTrue(has(run("Cid: /unmutechat"), "[Cid] Global chat is already un-muted!"));
        assertTrue(has(run("Bea: free"), "[Alex] Bea: free"));
    }
}
