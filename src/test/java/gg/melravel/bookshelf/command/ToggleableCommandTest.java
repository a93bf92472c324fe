/*
 * Checks that the vanilla time command stays unknown until commands.vanilla.time is set true in
 * the plugin config. The config must also be saved and the server restarted before the command
 * answers.
 */
package gg.melravel.bookshelf.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.ServerTest;

import org.junit.jupiter.api.Test;

class ToggleableCommandTest extends ServerTest {

    @Test
    void offByDefaultUntilSwitchedOn() {
        assertTrue(has(run("time get"), "Unknown command"));
        BookshelfPlugin plugin = (BookshelfPlugin) server.getPluginManager().getPlugin("Bookshelf");
        plugin.config().set("commands.vanilla.time", true);
        plugin.config().save();
        restart();
        assertTrue(has(run("time get"), "The time for world is"));
    }
}
