/*
 * Serves a fixed version list from a local HTTP server and points the plugin's update-check URL at
 * it in config.yml. The test then checks that a joining operator is told that v2.1.0 is out while
 * v2.0.24 runs, that a non-operator is told nothing, and that the list is fetched only once.
 */
package gg.melravel.bookshelfapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VersionUpdaterTest extends ServerTest {

    /**
     * Counts hits on /versions from the HTTP server's thread, hence the atomic counter.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer versions;

    @Override
    protected void beforeStart() throws IOException {
        // A version list like Modrinth's, newest first, served on this machine.
        versions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versions.createContext("/versions", exchange -> {
            requests.incrementAndGet();
            byte[] body = "[{\"version_number\":\"v2.1.0\"},{\"version_number\":\"v2.0.24\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        versions.start();
        // Written before the server starts so the plugin reads this URL; the server above bound
        // port 0, a free port, which is read back here.
        File config = new File(folder, "plugins/Bookshelf/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "version: 2\nupdate-check:\n  url: http://127.0.0.1:"
                + versions.getAddress().getPort() + "/versions\n");
    }

    @AfterEach
    void stopVersions() {
        versions.stop(0);
    }

    @Test
    void tellsJoiningOperatorsOfANewerVersion() {
        run("op Alex");
        List<String> out = run("join Alex");
        // The check runs in the background; rejoin until its answer is in.
        for (int i = 0; i < 50 && !has(out, "[Alex] Bookshelf v2.1.0"); i++) {
            run("quit Alex");
            out = run("join Alex");
        }
        assertTrue(has(out, "[Alex] Bookshelf v2.1.0 is out (this server runs v2.0.24)"));
        assertFalse(has(run("join Bea"), "is out"));
        // One request across all the joins, so the fetched result is reused rather than fetched
        // again for each join.
        assertEquals(1, requests.get());
    }
}
