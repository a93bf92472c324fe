// Stand-in for CommandAPI's BooleanArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

public class BooleanArgument extends Argument<Boolean> {
    public BooleanArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Boolean parse(CommandSender sender, String text) {
        // A quoted "true" fails here, though Brigadier accepts quoted booleans.
        return switch (text) {
            case "true" -> true;
            case "false" -> false;
            default -> throw bad("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
        };
    }
}
