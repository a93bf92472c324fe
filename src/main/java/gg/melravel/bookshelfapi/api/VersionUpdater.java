package gg.melravel.bookshelfapi.api;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the versions address once (a Modrinth version list, newest first) and, when a newer version
 * than the running one is out, tells the console and every operator who joins. The config.yml key
 * "update-check.url" (shipped empty, so the jar's default applies when a server's file lacks it)
 * replaces the address; an empty value turns the check off.
 */
public class VersionUpdater implements Listener {

    private final String name;
    private final String pageUrl;
    private final String currentVersion;
    private volatile String latestVersion;

    public VersionUpdater(JavaPlugin plugin, String name, String pageUrl, String versionsUrl, String currentVersion) {
        this.name = name;
        this.pageUrl = pageUrl;
        this.currentVersion = currentVersion;

        String url = plugin.getConfig().getString("update-check.url");
        url = url == null ? versionsUrl : url;
        if (url == null || url.isEmpty()) return;
        HttpClient.newHttpClient()
                .sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    String newest = JsonParser.parseString(response.body()).getAsJsonArray()
                            .get(0).getAsJsonObject().get("version_number").getAsString();
                    if (Arrays.compare(numbers(newest), numbers(currentVersion)) > 0) {
                        latestVersion = newest;
                        plugin.getLogger().warning(message());
                    }
                })
                .exceptionally(e -> {
                    plugin.getLogger().warning("Could not check for " + name + " updates: " + e.getCause());
                    return null;
                });
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        if (latestVersion != null && event.getPlayer().isOp()) {
            event.getPlayer().sendMessage(Component.text(message(), NamedTextColor.YELLOW)
                    .clickEvent(ClickEvent.openUrl(pageUrl)));
        }
    }

    private String message() {
        return String.format("%s %s is out (this server runs %s): %s", name, latestVersion, currentVersion, pageUrl);
    }

    /**
     * "v2.0.24" gives [2, 0, 24], so versions compare part by part as numbers.
     */
    private static int[] numbers(String version) {
        return Arrays.stream(version.split("\\D+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }
}
