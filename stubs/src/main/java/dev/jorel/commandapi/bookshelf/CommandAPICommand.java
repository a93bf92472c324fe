// Stand-in for CommandAPI's CommandAPICommand (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf;

import dev.jorel.commandapi.bookshelf.arguments.Argument;
import dev.jorel.commandapi.bookshelf.arguments.LiteralArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;
import dev.jorel.commandapi.bookshelf.executors.CommandExecutor;
import dev.jorel.commandapi.bookshelf.executors.PlayerCommandExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A command node: subcommands, required then optional arguments, and an executor. register() puts it in the
 * server's command map; at run time the server's args are joined with " " and parsed against this tree.
 */
public class CommandAPICommand {
    private static final String NO_PERMISSION = "I'm sorry, but you do not have permission to perform this command. "
            + "Please contact the server administrators if you believe that this is in error.";

    private final String name;
    private String permission;
    private List<String> aliases = List.of();
    private final List<Argument<?>> required = new ArrayList<>();
    private final List<Argument<?>> optional = new ArrayList<>();
    private final List<CommandAPICommand> subcommands = new ArrayList<>();
    private CommandExecutor executor;

    public CommandAPICommand(String name) {
        this.name = name.toLowerCase();
    }

    public CommandAPICommand withPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public CommandAPICommand withAliases(String... aliases) {
        this.aliases = Arrays.stream(aliases).map(String::toLowerCase).toList();
        return this;
    }

    public CommandAPICommand withArguments(Argument<?>... arguments) {
        required.addAll(List.of(arguments));
        return this;
    }

    public CommandAPICommand withOptionalArguments(Argument<?>... arguments) {
        optional.addAll(List.of(arguments));
        return this;
    }

    public CommandAPICommand withSubcommand(CommandAPICommand subcommand) {
        subcommands.add(subcommand);
        return this;
    }

    public CommandAPICommand executes(CommandExecutor executor) {
        this.executor = executor;
        return this;
    }

    public CommandAPICommand executesPlayer(PlayerCommandExecutor executor) {
        return executes((sender, args) -> {
            if (sender instanceof Player player) executor.run(player, args);
            else fail(sender, "This command has no implementations for console");
        });
    }

    /** Registers name and aliases, each also as namespace:name, replacing any command of that name. */
    public void register() {
        // Unlike CommandAPI, no Brigadier node is built, so clients get no argument syntax or
        // suggestions from this tree.
        Command command = new Command(name, "", "/" + name, aliases) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                String input = String.join(" ", args);
                run(sender, input.isEmpty() ? label : label + " " + input, input, 0);
                return true;
            }
        };
        command.setPermission(permission);
        Map<String, Command> known = Bukkit.getCommandMap().getKnownCommands();
        List<String> names = new ArrayList<>(aliases);
        names.add(0, name);
        for (String n : names) {
            known.put(n, command);
            known.put(CommandAPI.namespace + ":" + n, command);
        }
    }

    private void run(CommandSender sender, String line, String input, int pos) {
        if (permission != null && !sender.hasPermission(permission)) {
            fail(sender, NO_PERMISSION);
            return;
        }
        pos = skipSpaces(input, pos);
        int wordEnd = input.indexOf(' ', pos) < 0 ? input.length() : input.indexOf(' ', pos);
        String word = input.substring(pos, wordEnd).toLowerCase();
        for (CommandAPICommand sub : subcommands) {
            if (sub.name.equals(word) || sub.aliases.contains(word)) {
                sub.run(sender, line, input, wordEnd);
                return;
            }
        }
        List<Object> values = new ArrayList<>();
        Map<String, Object> byName = new HashMap<>();
        List<Argument<?>> arguments = new ArrayList<>(required);
        arguments.addAll(optional);
        try {
            for (int i = 0; i < arguments.size(); i++) {
                Argument<?> argument = arguments.get(i);
                pos = skipSpaces(input, pos);
                if (pos == input.length()) {
                    // Minecraft's message here reads "Unknown or incomplete command, see below for
                    // error" and adds a line marking the failing position.
                    if (i < required.size()) throw new IllegalArgumentException("Unknown or incomplete command: /" + line);
                    break;
                }
                if (argument.getPermission() != null && !sender.hasPermission(argument.getPermission())) {
                    fail(sender, NO_PERMISSION);
                    return;
                }
                int end = argument.end(input, pos);
                Object value = argument.parse(sender, input.substring(pos, end));
                pos = end;
                if (!(argument instanceof LiteralArgument)) {
                    values.add(value);
                    byName.put(argument.getNodeName(), value);
                }
            }
            pos = skipSpaces(input, pos);
            if (executor == null) throw new IllegalArgumentException("Unknown or incomplete command: /" + line);
            // Brigadier's message instead quotes the input up to the error, ending in <--[HERE],
            // rather than giving the leftover text.
            if (pos < input.length()) throw new IllegalArgumentException("Incorrect argument for command: " + input.substring(pos));
        } catch (IllegalArgumentException e) {
            fail(sender, e.getMessage());
            return;
        }
        executor.run(sender, new CommandArguments(values.toArray(), byName));
    }

    private static int skipSpaces(String input, int pos) {
        while (pos < input.length() && input.charAt(pos) == ' ') pos++;
        return pos;
    }

    private static void fail(CommandSender sender, String message) {
        sender.sendMessage(Component.text(message, NamedTextColor.RED));
    }
}
