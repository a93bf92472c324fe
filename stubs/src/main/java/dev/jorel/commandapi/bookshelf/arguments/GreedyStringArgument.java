// Stand-in for CommandAPI's GreedyStringArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

/** The rest of the input, spaces included. */
public class GreedyStringArgument extends Argument<String> {
    public GreedyStringArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public int end(String input, int from) {
        return input.length();
    }

    @Override
    public String parse(CommandSender sender, String text) {
        return text;
    }
}
