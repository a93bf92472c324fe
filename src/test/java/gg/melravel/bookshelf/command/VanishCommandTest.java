package gg.melravel.bookshelf.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import org.junit.jupiter.api.Test;

class VanishCommandTest extends ServerTest {

    @Test
    void vanishesOnce() {
        run("join Alex");
        run("op Alex");
        assertTrue(has(run("Alex: /vanish"), "[Alex] You are now vanished"));
        server.ticks(2);
        assertTrue(server.getPlayerExact("Alex").isGlowing());
        assertTrue(has(run("Alex: /v"), "[Alex] You are already vanished"));
    }
}
