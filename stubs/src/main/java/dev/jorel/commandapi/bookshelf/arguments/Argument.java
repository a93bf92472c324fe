// Stand-in for CommandAPI's Argument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

/** One argument node: where its text ends in the input, and how that text becomes a value. */
public abstract class Argument<T> {
    private final String nodeName;
    private String permission;

    protected Argument(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getPermission() {
        return permission;
    }

    public Argument<T> withPermission(String permission) {
        this.permission = permission;
        return this;
    }

    // Suggestions are dropped: the stand-in has no client to show them to.
    public Argument<T> replaceSuggestions(ArgumentSuggestions<CommandSender> suggestions) {
        return this;
    }

    /** End index of this argument's text starting at from (default: one word). */
    public int end(String input, int from) {
        int space = input.indexOf(' ', from);
        return space < 0 ? input.length() : space;
    }

    /** The value of the text; throws IllegalArgumentException with the message for the sender. */
    public abstract T parse(CommandSender sender, String text);

    static IllegalArgumentException bad(String message) {
        return new IllegalArgumentException(message);
    }

    static <N extends Comparable<N>> N inRange(String type, N value, N min, N max) {
        if (value.compareTo(min) < 0) throw bad(type + " must not be less than " + min + ", found " + value);
        if (value.compareTo(max) > 0) throw bad(type + " must not be more than " + max + ", found " + value);
        return value;
    }
}
