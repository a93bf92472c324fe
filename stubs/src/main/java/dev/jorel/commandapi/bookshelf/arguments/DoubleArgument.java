// Stand-in for CommandAPI's DoubleArgument (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import org.bukkit.command.CommandSender;

public class DoubleArgument extends Argument<Double> {
    private final double min;
    private final double max;

    public DoubleArgument(String nodeName) {
        this(nodeName, -Double.MAX_VALUE);
    }

    public DoubleArgument(String nodeName, double min) {
        this(nodeName, min, Double.MAX_VALUE);
    }

    public DoubleArgument(String nodeName, double min, double max) {
        super(nodeName);
        this.min = min;
        this.max = max;
    }

    @Override
    public Double parse(CommandSender sender, String text) {
        // Plain decimals only, as Brigadier reads them (no NaN, exponents or suffixes).
        if (!text.matches("-?[0-9]*\\.?[0-9]+")) throw bad("Invalid double: " + text);
        return inRange("Double", Double.parseDouble(text), min, max);
    }
}
