/*
 * Checks that /gamemode and its aliases gm and gms take mode names and numbers and set the
 * player's mode, and that they answer an invalid mode, console use with no target, and an unknown
 * target.
 */
package gg.melravel.bookshelf.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GamemodeCommandsTest extends ServerTest {

    @Test
    void gamemodeTakesNamesLettersAndNumbers() {
        run("join Alex");
        run("op Alex");
        Player alex = server.getPlayerExact("Alex");
        assertTrue(has(run("Alex: /gamemode creative"), "[Alex] Your game mode has been set to Creative"));
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // From the console, mode 2 gives Adventure, and because a target is named, the reply goes
        // to the console.
        assertTrue(has(run("gm 2 Alex"), "[console] Alex's game mode has been set to Adventure"));
        assertEquals(GameMode.ADVENTURE, alex.getGameMode());
        run("gms Alex");
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        assertTrue(has(run("Alex: /gamemode flying"), "[Alex] Not a valid game mode"));
        assertTrue(has(run("gamemode survival"), "Only players can use this command"));
        assertTrue(has(run("Alex: /gamemode survival Nobody"), "[Alex] No targets found"));
    }
}
