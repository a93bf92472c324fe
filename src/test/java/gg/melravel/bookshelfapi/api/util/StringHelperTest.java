package gg.melravel.bookshelfapi.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class StringHelperTest {

    @Test
    void parsesDurationCodes() {
        assertEquals(((24 + 2) * 60 + 30) * 60_000L, StringHelper.parseShortTimeStringToMillis("1d2h30m"));
        assertEquals(14 * 86_400_000L + 5_000, StringHelper.parseShortTimeStringToMillis("2W5s"));
        // Empty, unknown units, loose text and numbers without unit all mean "no duration".
        assertEquals(0, StringHelper.parseShortTimeStringToMillis(""));
        assertEquals(0, StringHelper.parseShortTimeStringToMillis(null));
        assertEquals(0, StringHelper.parseShortTimeStringToMillis("5x"));
        assertEquals(0, StringHelper.parseShortTimeStringToMillis("1d and more"));
        assertEquals(0, StringHelper.parseShortTimeStringToMillis("30"));
    }

    @Test
    void wordsDurations() {
        assertEquals("1 day, 2 hours, 1 minute, 4 seconds", StringHelper.getTimeString(((26 * 60 + 1) * 60 + 4) * 1000L));
        assertEquals("3 seconds", StringHelper.getTimeString(3000));
        // A part second still left counts as a second; nothing left is null or the fallback.
        assertEquals("1 second", StringHelper.getTimeString(1));
        assertNull(StringHelper.getTimeString(0));
        assertNull(StringHelper.getTimeString(-5000, null));
        assertEquals("Never", StringHelper.getTimeString(-1, "Never"));

        assertEquals("5m", StringHelper.getShortTimeCode(5 * 60_000 + 59_000));
        assertEquals("2d", StringHelper.getShortTimeCode(2 * 86_400_000L + 3_600_000));
        assertEquals("0s", StringHelper.getShortTimeCode(400));
    }

    @Test
    void titleCasesNames() {
        assertEquals("Diamond Sword", StringHelper.titleCase("DIAMOND_SWORD", true));
        assertEquals("Fire_aspect", StringHelper.titleCase("fire_aspect", false));
    }
}
