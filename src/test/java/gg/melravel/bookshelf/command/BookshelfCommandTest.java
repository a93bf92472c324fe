/*
 * Checks the bookshelf command's version reply and its module install, which downloads a jar from
 * the address that config.yml gives. beforeStart starts a local HTTP server and writes the config
 * before the plugin server starts. The test then ticks the server while it waits for the
 * asynchronous download, and stopHttp shuts the HTTP server after each test.
 */
package gg.melravel.bookshelf.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BookshelfCommandTest extends ServerTest {
    /**
     * Body served at /invsee.jar; the installed file must equal it byte for byte.
     */
    private static final byte[] JAR = "not really a jar".getBytes();
    private HttpServer http;

    // The module address comes from config.yml, pointed at a local HTTP server.
    @Override
    protected void beforeStart() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below and written into the
        // module URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/invsee.jar", exchange -> {
            exchange.sendResponseHeaders(200, JAR.length);
            exchange.getResponseBody().write(JAR);
            exchange.close();
        });
        http.start();
        File config = new File(folder, "plugins/Bookshelf/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "version: 2\nupdate-check:\n  url: \"\"\nmodules:\n  invsee++: http://127.0.0.1:"
                + http.getAddress().getPort() + "/invsee.jar\n");
    }

    @AfterEach
    void stopHttp() {
        http.stop(0);
    }

    @Test
    void showsVersionAndInstallsModule() throws Exception {
        assertTrue(has(run("bookshelf"), "Bookshelf v2.0.24"));
        assertTrue(has(run("bookshelf install nothing"), "No download address is set for module \"nothing\""));
        // The download reports back a few ticks later.
        List<String> out = new ArrayList<>(run("bookshelf install invsee++"));
        assertTrue(has(out, "Downloading invsee++..."));
        // Polls at most 100 single ticks and collects their output, so a download that never ends
        // fails the assertion below instead of looping forever.
        for (int i = 0; i < 100 && !has(out, "[console] Installed invsee++"); i++) {
            out.addAll(server.ticks(1));
        }
        assertTrue(has(out, "[console] Installed invsee++"));
        File jar = new File(folder, "plugins/invsee++.jar");
        assertArrayEquals(JAR, Files.readAllBytes(jar.toPath()));
    }
}
