// Stand-in for CommandAPI's TextArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

/** A "quoted string" (\" and \\ escaped) or one word. */
public class TextArgument extends Argument<String> {
    public TextArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public int end(String input, int from) {
        // Only double quotes open a quoted string here; Brigadier also accepts single quotes.
        if (input.charAt(from) != '"') return super.end(input, from);
        for (int i = from + 1; i < input.length(); i++) {
            if (input.charAt(i) == '\\') i++;
            else if (input.charAt(i) == '"') {
                if (i + 1 < input.length() && input.charAt(i + 1) != ' ') throw bad("Expected whitespace after a quoted string");
                return i + 1;
            }
        }
        throw bad("Unclosed quoted string");
    }

    @Override
    public String parse(CommandSender sender, String text) {
        return text.startsWith("\"") ? text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1") : text;
    }
}
