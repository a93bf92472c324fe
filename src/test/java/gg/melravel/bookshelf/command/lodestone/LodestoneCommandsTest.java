package gg.melravel.bookshelf.command.lodestone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class LodestoneCommandsTest extends ServerTest {

    @Test
    void clearPackCraftAndPing() {
        run("join Alex");
        run("join Bea");
        assertTrue(has(run("Alex: /clearpack"), "do not have permission"));
        assertTrue(has(run("Alex: /ping"), "[Alex] Your ping is 0 ms!"));
        assertTrue(has(run("Alex: /ping Bea"), "[Alex] Bea's ping is 0 ms!"));
        run("perm Alex lodestone.bookshelf.commands.clearpack");
        assertTrue(has(run("Alex: /clearpack"), "[Alex] (resource packs cleared)"));
        List<String> out = run("Alex: /clearpack Bea");
        assertTrue(has(out, "[Bea] (resource packs cleared)"));
        assertFalse(has(out, "[Alex]"));
        assertTrue(has(run("Alex: /clearpack Zed"), "[Alex] That player doesn't exist!"));

        run("perm Alex lodestone.bookshelf.commands.craft");
        assertTrue(has(run("Alex: /craft nothing"), "That custom id doesn't exist!"));
        assertTrue(has(run("Alex: /ci mob_deleter 2"), "x2 of Mob Deleter"));
        assertEquals(2, server.getPlayerExact("Alex").getInventory().getItemInMainHand().getAmount());
    }
}
