/*
 * Registers /bookshelf, which replies with the plugin name and version, and an install subcommand
 * with its own permission that downloads a module jar. The module name is looked up under
 * modules.<module> in the config, and the address is turned into an HTTP request before anything
 * is downloaded. The download runs asynchronously; its body is written to <module>.jar beside the
 * plugin's data folder, and the outcome is passed to Task.run for the reply.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.bukkit.command.CommandSender;

/**
 * Shows the plugin version, and "/bookshelf install <module>" downloads a module's jar from the
 * address set at config.yml "modules.<module>" into the plugins folder.
 */
public class BookshelfCommand extends ToggleableCommand {
    public BookshelfCommand(BookshelfPlugin plugin) {
        super(plugin, "bookshelf");
        this.withPermission("lodestone.bookshelf.commands.bookshelf");

        // Only "invsee++" is suggested, but any text is accepted and looked up in the config.
        this.withSubcommand(new CommandAPICommand("install")
                .withPermission("lodestone.bookshelf.commands.bookshelf.install")
                .withArguments(new StringArgument("module").replaceSuggestions(ArgumentSuggestions.strings("invsee++")))
                .executes(this::executeInstall));

        this.executes((sender, args) -> sender.sendMessage(MiniMessageHelper.deserialize(
                String.format("<yellow>%s <white>%s", plugin.getName(), BookshelfPlugin.VERSION))));
    }

    private void executeInstall(CommandSender sender, CommandArguments args) {
        String module = (String) args.get("module");
        String url = plugin.config().getString("modules." + module);
        // getString gives null for a missing key; a blank address is rejected the same way, before
        // any file or request is made.
        if (url == null || url.isBlank()) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>No download address is set for module \"%s\"", module)));
            return;
        }
        // The parent of the data folder is the plugins folder, so module "invsee++" is saved as
        // plugins/invsee++.jar.
        File jar = new File(plugin.getDataFolder().getParentFile(), module + ".jar");
        HttpRequest request;
        // URI.create throws IllegalArgumentException for malformed text, and newBuilder throws it
        // for an unsupported scheme, so both cases end in the catch below.
        try {
            request = HttpRequest.newBuilder(URI.create(url)).build();
        } catch (IllegalArgumentException e) {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>Invalid address for module \"%s\"", module)));
            return;
        }
        sender.sendMessage(MiniMessageHelper.deserialize(String.format("Downloading %s...", module)));

        // The download runs on the HTTP client's threads; the result is reported on the main thread.
        HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .whenComplete((response, error) -> {
                    String reply;
                    // When error is set, response is null, so error is tested first; only status
                    // 200 counts as success, after redirects are followed.
                    if (error != null || response.statusCode() != 200) {
                        reply = String.format("<red>Failed to download %s (%s)", module,
                                error != null ? error.getMessage() : "HTTP " + response.statusCode());
                    } else {
                        try {
                            // Files.write creates the jar or overwrites an existing file of the
                            // same name.
                            Files.write(jar.toPath(), response.body());
                            reply = String.format("Installed %s, restart the server to load it", module);
                        } catch (IOException e) {
                            reply = String.format("<red>Failed to save %s (%s)", module, e);
                        }
                    }
                    // reply is assigned in branches, so it is copied into an effectively final
                    // variable the lambda can capture.
                    String message = reply;
                    Task.run(plugin, () -> sender.sendMessage(MiniMessageHelper.deserialize(message)));
                });
    }
}
