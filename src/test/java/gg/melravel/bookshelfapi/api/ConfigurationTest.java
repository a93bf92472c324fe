package gg.melravel.bookshelfapi.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ConfigurationTest extends ServerTest {

    @Override
    protected void beforeStart() throws IOException {
        // A players file from an earlier run, which the jar's default must not replace.
        File players = new File(folder, "plugins/Bookshelf/data/local_players.yml");
        players.getParentFile().mkdirs();
        Files.writeString(players.toPath(), StandInServer.offlineId("Alex") + ":\n  back_location: world;10.5;70;3.5;90;0\n");
    }

    @Test
    void copiesDefaultsOnceAndKeepsSavedValues() throws IOException {
        try (InputStream jarDefault = getClass().getResourceAsStream("/managers/chat.yml")) {
            assertArrayEquals(jarDefault.readAllBytes(),
                    Files.readAllBytes(new File(folder, "plugins/Bookshelf/managers/chat.yml").toPath()));
        }
        assertTrue(has(run("muteglobalchat"), "Global chat has been muted."));
        restart();
        assertTrue(has(run("muteglobalchat"), "Global chat has been un-muted."));
    }

    @Test
    void findsThePlayersSection() {
        run("join Alex");
        run("join Bea");
        run("op Alex");
        run("op Bea");
        assertTrue(has(run("Alex: /back"), "Teleported your back location!"));
        assertEquals(10.5, server.getPlayerExact("Alex").getLocation().getX());
        assertTrue(has(run("Bea: /back"), "Bea doesn't have a back location!"));
    }
}
