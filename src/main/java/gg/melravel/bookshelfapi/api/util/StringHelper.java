package gg.melravel.bookshelfapi.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHelper {

    private static final String[] UNIT_NAMES = {"day", "hour", "minute", "second"};
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    private static final String UNIT_CODES = "dhms";
    private static final Pattern DURATION = Pattern.compile("(?i)(\\d{1,9}[smhdw])+");
    private static final Pattern DURATION_PART = Pattern.compile("(?i)(\\d{1,9})([smhdw])");

    private StringHelper() {
    }

    /**
     * A duration in words, e.g. "1 day, 2 hours"; part seconds count as a whole second. Null when
     * the duration is zero or negative (nothing left).
     */
    public static String getTimeString(long millis) {
        if (millis <= 0) return null;
        long seconds = (millis + 999) / 1000;
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < UNIT_SECONDS.length; i++) {
            long amount = seconds / UNIT_SECONDS[i];
            seconds %= UNIT_SECONDS[i];
            if (amount > 0) {
                parts.add(amount + " " + UNIT_NAMES[i] + (amount == 1 ? "" : "s"));
            }
        }
        return String.join(", ", parts);
    }

    public static String getTimeString(long millis, String fallback) {
        return millis <= 0 ? fallback : getTimeString(millis);
    }

    /**
     * The largest whole unit of a duration, e.g. "5m" or "2d"; "0s" for nothing.
     */
    public static String getShortTimeCode(long millis) {
        long seconds = Math.max(0, millis / 1000);
        int i = 0;
        while (i < UNIT_SECONDS.length - 1 && seconds < UNIT_SECONDS[i]) i++;
        return seconds / UNIT_SECONDS[i] + "" + UNIT_CODES.charAt(i);
    }

    /**
     * Parses codes like "1d2h30m" (units s, m, h, d, w) into milliseconds; 0 for empty or
     * malformed text.
     */
    public static long parseShortTimeStringToMillis(String text) {
        if (text == null || !DURATION.matcher(text).matches()) return 0;
        long seconds = 0;
        Matcher part = DURATION_PART.matcher(text);
        while (part.find()) {
            char unit = Character.toLowerCase(part.group(2).charAt(0));
            long unitSeconds = unit == 'w' ? 7 * 86400 : UNIT_SECONDS[UNIT_CODES.indexOf(unit)];
            seconds += Long.parseLong(part.group(1)) * unitSeconds;
        }
        return seconds * 1000;
    }

    /**
     * "DIAMOND_SWORD" becomes "Diamond Sword" (underscores become spaces when asked).
     */
    public static String titleCase(String text, boolean underscoresToSpaces) {
        String[] words = (underscoresToSpaces ? text.replace('_', ' ') : text).toLowerCase(Locale.ROOT).split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            if (!words[i].isEmpty()) {
                words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
            }
        }
        return String.join(" ", words);
    }
}
