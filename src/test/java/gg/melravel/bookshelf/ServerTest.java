package gg.melravel.bookshelf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInServer;

/**
 * Starts a stand-in Paper server with Bookshelf loaded in a fresh folder before each test and stops it after, so a
 * test drives the plug-in through console lines the way a user does.
 */
public abstract class ServerTest {

    protected StandInServer server;
    protected File folder;

    @BeforeEach
    void startServer() throws IOException {
        folder = Files.createTempDirectory("bookshelf-test").toFile();
        // bStats keeps its own settings beside the plug-ins; off, so no test reaches outside this machine.
        File bStats = new File(folder, "plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\n");
        beforeStart();
        server = StandInServer.start(folder);
    }

    /** Runs before the server starts, for tests that write settings first. */
    protected void beforeStart() throws IOException {
    }

    @AfterEach
    void stopServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        try (var paths = Files.walk(folder.toPath())) {
            paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    protected List<String> run(String line) {
        return server.console(line);
    }

    // On the main thread, as a player's teleport fires a synchronous event.
    protected void teleport(Player player, Location to) {
        server.runOnMain(() -> player.teleport(to));
    }

    protected static boolean has(List<String> out, String fragment) {
        return out.stream().anyMatch(line -> line.contains(fragment));
    }

    protected void restart() {
        server.stop();
        server = StandInServer.start(folder);
    }
}
