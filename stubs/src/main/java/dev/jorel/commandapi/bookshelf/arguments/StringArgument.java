// Stand-in for CommandAPI's StringArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

/** One word of the characters Brigadier allows unquoted. */
public class StringArgument extends Argument<String> {
    public StringArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public String parse(CommandSender sender, String text) {
        if (!text.matches("[0-9A-Za-z_.+-]+")) throw bad("Invalid string: " + text);
        return text;
    }
}
