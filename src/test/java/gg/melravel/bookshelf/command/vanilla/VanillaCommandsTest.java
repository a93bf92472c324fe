/*
 * Tests the commands under the vanilla package: ride and dismount, enchant, give, tellraw, time
 * and title. beforeStart rewrites the bundled config.yml before the server starts so that enchant,
 * give, time and title are enabled. Before each test two players join, and only the first one is
 * opped. The tests read command replies and then check passengers, enchantments, inventory
 * contents and world time directly.
 */
package gg.melravel.bookshelf.command.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VanillaCommandsTest extends ServerTest {
    private Player alex;
    private Player bea;

    @Override
    protected void beforeStart() throws IOException {
        Path config = folder.toPath().resolve("plugins/Bookshelf/config.yml");
        Files.createDirectories(config.getParent());
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        // The regex matches any of the four names followed by ": false", and $1 keeps the matched
        // name, so "give: false" becomes "give: true".
        Files.writeString(config, text.replaceAll("(enchant|give|time|title): false", "$1: true"));
    }

    @BeforeEach
    void joinAlexAndBea() {
        run("join Alex");
        run("op Alex");
        run("join Bea");
        alex = server.getPlayerExact("Alex");
        bea = server.getPlayerExact("Bea");
    }

    @Test
    void rideAndDismount() {
        // Only the digits of the first reply line are kept; the test relies on these being just
        // the new entity's id.
        String id = run("spawn PIG 3 65 3").get(0).replaceAll("\\D", "");
        // The pig just spawned is the only one in the world, so the first pig found is that one.
        Pig pig = server.getWorlds().get(0).getEntitiesByClass(Pig.class).iterator().next();
        // @a makes both players ride the pig, which the passenger count of 2 confirms.
        assertTrue(has(run("Alex: /ride @a " + id), "2 entities is now riding Pig."));
        assertEquals(2, pig.getPassengers().size());
        assertTrue(has(run("dismount " + id), "Pig stopped riding 2 passengers."));
        assertTrue(pig.getPassengers().isEmpty());
    }

    @Test
    void enchantChecksItemAndLevelUnlessForced() {
        assertTrue(has(run("Alex: /enchant sharpness"), "Alex is not holding any item"));
        run("give Alex diamond_sword");
        ItemStack sword = alex.getInventory().getItemInMainHand();
        assertTrue(has(run("Alex: /enchant efficiency"), "Diamond Sword cannot support that enchantment"));
        assertTrue(has(run("Alex: /enchant sharpness 10"), "10 is higher than the maximum level of 5"));
        assertTrue(sword.getEnchantments().isEmpty());
        assertTrue(has(run("Alex: /enchant sharpness 10 -f"), "Applied enchantment Sharpness to Alex's item"));
        assertEquals(10, sword.getEnchantments().get(Enchantment.SHARPNESS));
        // -f needs the bypass node.
        run("perm Bea lodestone.bookshelf.commands.vanilla.enchant");
        // Bea has the enchant node and holds a valid item, so only the missing bypass node can
        // cause the refusal.
        run("give Bea diamond_sword");
        assertTrue(has(run("Bea: /enchant sharpness 10 -f"), "permission"));
        assertTrue(bea.getInventory().getItemInMainHand().getEnchantments().isEmpty());
    }

    @Test
    void giveAddsToTheSendersInventory() {
        assertTrue(has(run("Alex: /give diamond 5"), "Gave 5 Diamond to Alex."));
        // /i is a short form of give; with no count it gives one stone.
        run("Alex: /i stone");
        // An unknown item name is echoed back in the error reply.
        assertTrue(has(run("Alex: /give nothing_at_all"), "nothing_at_all"));
        assertTrue(alex.getInventory().contains(Material.DIAMOND, 5));
        assertTrue(alex.getInventory().contains(Material.STONE, 1));
    }

    @Test
    void tellrawSendsJsonOrMiniMessage() {
        // JSON text is accepted, and Bea's line shows only its plain content, "hi".
        assertTrue(has(run("Alex: /tellraw @a {\"text\":\"hi\",\"color\":\"red\"}"), "[Bea] hi"));
        assertTrue(has(run("Alex: /tellraw Bea <green>hey <bold>there"), "[Bea] hey there"));
        // Input that parses as neither JSON nor MiniMessage gets an error reply sent to the
        // sender.
        assertTrue(has(run("Alex: /tellraw Bea {bad json}"), "[Alex] Invalid JSON or MiniMessage"));
    }

    @Test
    void timeFreezesGetsAndScrollsForward() {
        World world = server.getWorlds().get(0);
        // The first time freeze switches the daylight cycle gamerule off, and the second one
        // switches it back on.
        assertTrue(has(run("time freeze"), "Disabled daylight cycling"));
        assertEquals(false, world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        world.setTime(500);
        assertTrue(has(run("time get"), "The time for world is 500"));
        // Scrolling moves the time over several ticks; five ticks are enough to reach exactly
        // 1000.
        run("time scroll day");
        server.ticks(5);
        assertEquals(1000, world.getTime());
        // A target already passed is the next day's.
        world.setTime(14000);
        // Starting from 14000, the morning target has already passed, so the time keeps moving
        // forward instead of going back to 1000.
        run("time scroll day 100");
        assertTrue(world.getTime() > 14000);
        assertTrue(has(run("time freeze"), "Enabled daylight cycling"));
        // with the daylight cycle on, reaching the target skips no day
        server.ticks(120);
        assertTrue(has(run("world world"), "(full 25"));
    }

    @Test
    void titleShowsToTheTargets() {
        // Title and subtitle are followed by fade-in, stay and fade-out times of 10, 40 and 10.
        // The reply shows both texts without their tags.
        assertTrue(has(run("title Bea full \"<red>Hello\" \"Sub\" 10 40 10"), "[Bea] (title) Hello | Sub"));
        assertTrue(has(run("title @a full Hi"), "Showing full title for 2 players"));
        assertTrue(has(run("title Nobody full Hi"), "No targets found"));
    }
}
