// Stand-in for CommandAPI's IntegerArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

public class IntegerArgument extends Argument<Integer> {
    private final int min;
    private final int max;

    public IntegerArgument(String nodeName) {
        this(nodeName, Integer.MIN_VALUE);
    }

    public IntegerArgument(String nodeName, int min) {
        this(nodeName, min, Integer.MAX_VALUE);
    }

    public IntegerArgument(String nodeName, int min, int max) {
        super(nodeName);
        this.min = min;
        this.max = max;
    }

    @Override
    public Integer parse(CommandSender sender, String text) {
        try {
            // parseInt also takes a leading plus such as +5, which Brigadier's integer reader
            // rejects.
            return inRange("Integer", Integer.parseInt(text), min, max);
        } catch (NumberFormatException e) {
            throw bad("Invalid integer: " + text);
        }
    }
}
