package gg.melravel.bookshelfcmd.argument;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Free text mixed with "-x" flags, e.g. "griefing -d 7d". Flags named as value flags take the next
 * word as their value; any other "-x" word is a plain flag.
 */
public class FlagArgument extends GreedyStringArgument {

    /**
     * @param allowedFlags the flags offered as suggestions
     */
    public FlagArgument(String nodeName, Set<Character> allowedFlags) {
        super(nodeName);
        replaceSuggestions(ArgumentSuggestions.strings(allowedFlags.stream().map(flag -> "-" + flag).toArray(String[]::new)));
    }

    /**
     * Whether every flag in {@code flags} (e.g. "sr") is given; false for no input.
     */
    public static boolean hasFlags(String input, String flags) {
        if (input == null) return false;
        ParsedFlags parsed = parseFlags(input, Set.of());
        return flags.chars().allMatch(flag -> parsed.hasFlag((char) flag));
    }

    /**
     * The input without its flags and the values of value flags; "" when nothing is left.
     */
    public static String sanitizeInput(String input, Set<Character> valueFlags) {
        return parseFlags(input, valueFlags).text();
    }

    public static ParsedFlags parseFlags(String input, Set<Character> valueFlags) {
        Map<Character, String> flags = new HashMap<>();
        List<String> text = new ArrayList<>();
        String[] words = input == null ? new String[0] : input.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.length() == 2 && word.charAt(0) == '-' && Character.isLetter(word.charAt(1))) {
                char flag = word.charAt(1);
                flags.put(flag, valueFlags.contains(flag) && i + 1 < words.length ? words[++i] : null);
            } else if (!word.isEmpty()) {
                text.add(word);
            }
        }
        return new ParsedFlags(flags, String.join(" ", text));
    }

    /**
     * The flags found in an input (value null for a plain flag) and the text around them.
     */
    public record ParsedFlags(Map<Character, String> flags, String text) {

        public boolean hasFlag(char flag) {
            return flags.containsKey(flag);
        }

        public String getFlagValue(char flag) {
            return flags.get(flag);
        }
    }
}
