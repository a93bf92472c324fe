// Stand-in for CommandAPI's LiteralArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

/** A fixed word; like CommandAPI, its value is not listed among the arguments. */
public class LiteralArgument extends Argument<String> {
    public LiteralArgument(String literal) {
        super(literal);
    }

    @Override
    public String parse(CommandSender sender, String text) {
        if (!text.equals(getNodeName())) throw bad("Incorrect argument for command: expected " + getNodeName() + ", found " + text);
        return text;
    }
}
