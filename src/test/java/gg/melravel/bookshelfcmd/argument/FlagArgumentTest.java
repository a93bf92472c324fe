package gg.melravel.bookshelfcmd.argument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class FlagArgumentTest {

    @Test
    void splitsReasonFromValueFlags() {
        String input = "  spamming -d 7d in  chat -s ";
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(input, Set.of('d'));
        assertEquals("7d", flags.getFlagValue('d'));
        assertTrue(flags.hasFlag('s'));
        assertNull(flags.getFlagValue('s'));
        assertEquals("spamming in chat", FlagArgument.sanitizeInput(input, Set.of('d')));

        // A value flag at the end has no value; "-5" is text, not a flag.
        FlagArgument.ParsedFlags bare = FlagArgument.parseFlags("lag -5 -d", Set.of('d'));
        assertTrue(bare.hasFlag('d'));
        assertNull(bare.getFlagValue('d'));
        assertEquals("lag -5", bare.text());
        assertEquals("", FlagArgument.sanitizeInput("-d 1h", Set.of('d')));
    }

    @Test
    void seesPlainFlagsEvenWithoutValueFlags() {
        // EnchantCommand passes Set.of() and a missing optional argument (null).
        assertTrue(FlagArgument.parseFlags("-f", Set.of()).hasFlag('f'));
        assertFalse(FlagArgument.parseFlags(null, Set.of()).hasFlag('f'));

        assertTrue(FlagArgument.hasFlags("-s -e", "es"));
        assertFalse(FlagArgument.hasFlags("-s", "se"));
        assertFalse(FlagArgument.hasFlags("-se", "s"));
        assertFalse(FlagArgument.hasFlags(null, "s"));
    }
}
