/*
 * Tests the commands from itemcooldown through pvp. Each test sends console or player commands and
 * checks the replies along with the state read from look output or the Bukkit API. A player named
 * Alex is joined and opped before each test and kept in a field; the night vision test also joins
 * a second, un-opped player. Item tests give the player an item first, so the item in the main
 * hand is what the command changes.
 */
package gg.melravel.bookshelf.command.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** itemcooldown, lore, maxdurability, night, midnight, nightvision, pvp. */
class UtilityItemCooldownToPvpTest extends ServerTest {
    private Player alex;

    @BeforeEach
    void joinAlex() {
        run("join Alex");
        run("op Alex");
        alex = server.getPlayerExact("Alex");
    }

    @Test
    void itemCooldownIsSecondsTimesTwentyTicks() {
        // ic is a short form of itemcooldown.
        assertTrue(has(run("Alex: /ic diamond_sword 5"), "[Alex] Set cooldown of Diamond Sword to 5 seconds"));
        // The look output lists each cooldown as MATERIAL=ticks. 5 seconds at 20 ticks a second is
        // 100, and the check only needs more than 90 because ticks can pass before look runs.
        Matcher m = Pattern.compile("DIAMOND_SWORD=(\\d+)").matcher(String.join("\n", run("look Alex")));
        assertTrue(m.find());
        assertTrue(Integer.parseInt(m.group(1)) > 90);
        assertTrue(has(run("itemcooldown stone 3"), "[console] Only players can use this command"));
    }

    @Test
    void loreReplacesWithNonItalicLines() {
        assertTrue(has(run("Alex: /lore \"one\""), "You cannot change the lore of nothing!"));
        run("give Alex stone");
        // MiniMessage tags such as <red> are applied to each lore line. Lines without a style are
        // set to non-italic, not left to the default.
        assertTrue(has(run("Alex: /lore \"<red>one\" \"two\""), "Changed the lore of your item!"));
        List<Component> lore = alex.getInventory().getItemInMainHand().getItemMeta().lore();
        assertEquals(List.of("one", "two"), lore.stream().map(StandInServer::plain).toList());
        assertEquals(NamedTextColor.RED, lore.get(0).color());
        assertEquals(TextDecoration.State.FALSE, lore.get(1).decoration(TextDecoration.ITALIC));
        // Setting lore again replaces all earlier lines, so only one line remains.
        run("Alex: /lore \"three\"");
        assertEquals(1, alex.getInventory().getItemInMainHand().getItemMeta().lore().size());
    }

    @Test
    void maxDurabilitySetsAndResets() {
        assertTrue(has(run("Alex: /maxdurability get"), "You are not holding an item!"));
        run("give Alex diamond_sword");
        assertTrue(has(run("Alex: /maxdurability set 100"), "Set max durability of that item to 100"));
        assertEquals(100, ((Damageable) alex.getInventory().getItemInMainHand().getItemMeta()).getMaxDamage());
        assertTrue(has(run("Alex: /maxdurability get"), "The max durability for this item is 100"));
        // A max durability below 1 is refused.
        assertTrue(has(run("Alex: /maxdurability set 0"), "Integer must not be less than 1"));
        // Reset goes back to the item type's own value, 1561 for a diamond sword.
        assertTrue(has(run("Alex: /maxdurability reset"), "Reset max durability of this item to 1561"));
        assertTrue(has(run("Alex: /maxdurability get"), "The max durability for this item is 1561"));
    }

    @Test
    void nightAndMidnightSetTheTimeOfDay() {
        World world = server.getWorlds().get(0);
        world.setTime(20000);
        // night sets 13000 from any starting time, here 20000.
        assertTrue(has(run("night"), "[console] Set the time to 13000"));
        // The upper bound of 13100 allows for ticks that pass before the check.
        assertTrue(world.getTime() >= 13000 && world.getTime() < 13100);
        assertTrue(has(run("Alex: /midnight"), "[Alex] Set the time to 18000"));
    }

    @Test
    void nightVisionTogglesAndTargetsOthers() {
        run("join Bea");
        assertTrue(has(run("Alex: /nv"), "Night vision enabled."));
        assertTrue(has(run("look Alex"), "night_vision:21474"));
        assertTrue(has(run("Alex: /nv on"), "Night vision is already enabled."));
        assertTrue(has(run("Alex: /nv maybe"), "Invalid argument. Use 'on' or 'off'."));
        // A bare /nv toggles the effect, so the second call turns it off.
        run("Alex: /nv");
        assertFalse(alex.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertTrue(has(run("nightvision on Bea"), "Night vision enabled for Bea."));
        Player bea = server.getPlayerExact("Bea");
        assertTrue(bea.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        run("Alex: /nv off Bea");
        assertFalse(bea.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        // Without a target, the console is refused.
        assertTrue(has(run("nightvision on"), "This command can only be run by a player."));
    }

    @Test
    void pvpSetsOrToggles() {
        // PVP starts enabled, so "on" reports no change.
        assertTrue(has(run("pvp on"), "PVP is already enabled!"));
        assertTrue(has(run("pvp maybe"), "Invalid argument! Use 'on' or 'off'"));
        // togglepvp flips the current setting without taking an argument.
        assertTrue(has(run("togglepvp"), "PVP is now disabled!"));
        // "false" is accepted just like "off".
        assertTrue(has(run("pvp false"), "PVP is already disabled!"));
        assertTrue(has(run("Alex: /pvp"), "[Alex] PVP is now enabled!"));
    }
}
