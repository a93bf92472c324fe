/*
 * Tests the utility commands from back to heal. Each test sends commands as the console or as a
 * player, then checks the reply lines and the changed player, item or entity state. beforeStart
 * writes a copy of the bundled config.yml before the server starts, with clone and enchant
 * switched on. joinPlayers runs before each test: it joins two players, ops only the first, and
 * keeps both players and the first world in fields. Helpers find a spawned entity by the id
 * printed in the spawn reply, dump a player's state with look, read and set item damage, and drop
 * empty inventory slots.
 */
package gg.melravel.bookshelf.command.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.ServerTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class UtilityBackToHealTest extends ServerTest {
    private Player alex;
    private Player bea;
    private World world;

    @Override
    protected void beforeStart() throws IOException {
        // clone and enchant are off by default.
        File config = new File(folder, "plugins/Bookshelf/config.yml");
        // mkdirs creates the plugin folder first, because writeString does not create missing
        // parent folders.
        config.getParentFile().mkdirs();
        // The replace calls match plain text, so they only take effect if the resource holds the
        // exact lines "clone: false" and "enchant: false".
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        Files.writeString(config.toPath(), text.replace("clone: false", "clone: true").replace("enchant: false", "enchant: true"));
    }

    @BeforeEach
    void joinPlayers() {
        // Only the first player is opped; the second stays an ordinary player and serves as a
        // target.
        run("join Alex");
        run("op Alex");
        run("join Bea");
        alex = server.getPlayerExact("Alex");
        bea = server.getPlayerExact("Bea");
        world = server.getWorlds().get(0);
    }

    private Entity spawn(String type) {
        // The new entity's id is taken after the last space of the first reply line, so a line
        // ending in " 42" gives 42. orElseThrow makes the test stop if no entity in the first
        // world has that id.
        String line = run("spawn " + type + " 3 65 3").get(0);
        int id = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
        return world.getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().orElseThrow();
    }

    private String look(String name) {
        // The look output is joined into one string so tests can search it with contains for
        // fragments such as "food 20,".
        return String.join("\n", run("look " + name));
    }

    private static void damage(ItemStack item, int damage) {
        // The cast relies on the item's meta being Damageable, which holds for the tools and
        // armour used with it here.
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDamage(damage);
        item.setItemMeta(meta);
    }

    private static int damageOf(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    /**
     * getContents returns null for empty slots; dropping those leaves one entry per filled slot.
     */
    private static List<ItemStack> filled(ItemStack[] contents) {
        return Arrays.stream(contents).filter(Objects::nonNull).toList();
    }

    @Test
    void backTeleportsAnotherPlayerAndReportsBadLocations() {
        assertTrue(has(run("Alex: /back Bea"), "Bea doesn't have a back location!"));
        teleport(bea, new Location(world, 10, 70, 10));
        // Dying at 10, 70, 10 records that spot as the back location that /back then uses.
        run("die Bea");
        assertTrue(has(run("Alex: /back Bea"), "Teleported Bea to their back location!"));
        assertEquals(10, bea.getLocation().getX());
        ((BookshelfPlugin) server.getPluginManager().getPlugin("Bookshelf")).players()
                .set(bea.getUniqueId() + ".back_location", "world;ten");
        // The line above stores a value under "<uuid>.back_location" whose coordinate is not a
        // number, so the next /back cannot parse it.
        assertTrue(has(run("Alex: /back Bea"), "Couldn't parse Bea's back location!"));
        assertTrue(has(run("back"), "Only players can use this command"));
    }

    @Test
    void bundlePacksTheInventoryIntoNumberedContainers() {
        assertTrue(has(run("Alex: /bundle chest"), "Your inventory is empty! Nothing to bundle."));
        // 35 stacks of 64 stone fill 35 of the 36 main slots, leaving exactly one empty slot.
        for (int i = 0; i < 35; i++) {
            run("give Alex stone 64");
        }
        assertTrue(has(run("Alex: /bundle box"), "Please specify a valid type"));
        // With -k the command needs two empty slots and refuses with only one, which leaves all 35
        // stacks in place.
        assertTrue(has(run("Alex: /bundle chest -k"), "You need at least 2 empty slots"));
        assertEquals(35, filled(alex.getInventory().getContents()).size());
        // The 35 stacks fill one 27-slot barrel and spill 8 into a second, so two containers
        // replace the stone. The first one is checked to hold 27 stacks.
        assertTrue(has(run("Alex: /bundle barrel"), "Bundled your inventory into 2 barrels!"));
        List<ItemStack> left = filled(alex.getInventory().getContents());
        assertEquals(2, left.size());
        BlockStateMeta meta = (BlockStateMeta) left.get(0).getItemMeta();
        // The display name is turned into plain text, so formatting does not affect the comparison
        // with "Bundle 1".
        assertEquals("Bundle 1", StandInServer.plain(meta.displayName()));
        assertEquals(27, filled(((BlockInventoryHolder) meta.getBlockState()).getInventory().getContents()).size());
    }

    @Test
    void cloneCopiesTheHeldItemOrTheWholeInventory() {
        assertTrue(has(run("Alex: /clone Bea hand"), "You must be holding an item."));
        run("give Alex diamond_sword");
        run("give Alex stone 5");
        run("give Bea dirt");
        // @a with a count of 3 gives three swords to the other player only. The reply names just
        // Bea, and the sender still holds a single sword.
        assertTrue(has(run("Alex: /clone @a hand 3"), "Cloned 3 Diamond Sword to Bea."));
        assertFalse(alex.getInventory().contains(Material.DIAMOND_SWORD, 2));
        assertTrue(bea.getInventory().contains(Material.DIAMOND_SWORD, 3));
        assertTrue(has(run("Alex: /clone Bea wand"), "Invalid type."));
        assertTrue(has(run("Alex: /clone Nobody hand"), "No players found."));
        // Cloning the whole inventory replaces Bea's items: the dirt and the extra swords are
        // gone, and the 5 stone are copied over.
        run("Alex: /clone Bea inventory");
        assertFalse(bea.getInventory().contains(Material.DIRT, 1));
        assertFalse(bea.getInventory().contains(Material.DIAMOND_SWORD, 2));
        assertTrue(bea.getInventory().contains(Material.STONE, 5));
    }

    @Test
    void dayMovesToTheNextMorning() {
        // 13000 is past morning, so day moves to 1000. The range up to 1020 allows for a few ticks
        // passing before the check.
        world.setTime(13000);
        assertTrue(has(run("day"), "Set the time to 1000"));
        assertTrue(world.getTime() >= 1000 && world.getTime() < 1020);
    }

    @Test
    void disenchantRemovesOneOrAllEnchantments() {
        assertTrue(has(run("Alex: /disenchant"), "Alex is not holding any item"));
        run("give Alex diamond_sword");
        run("Alex: /enchant sharpness 3");
        run("Alex: /enchant unbreaking 2");
        run("Alex: /enchant looting 1");
        assertTrue(has(run("Alex: /disenchant minecraft:mending"), "Alex's item does not have that enchantment"));
        // Removing one enchantment leaves two, and a bare /disenchant then removes both at once,
        // as its count of 2 shows.
        assertTrue(has(run("Alex: /disenchant sharpness @a"), "Removed enchantment Sharpness from Alex's item"));
        assertTrue(has(run("Alex: /disenchant"), "Removed 2 enchantments from Alex's item"));
        assertTrue(alex.getInventory().getItemInMainHand().getEnchantments().isEmpty());
    }

    @Test
    void durabilitySetsRemainingUses() {
        assertTrue(has(run("Alex: /durability 5"), "You cannot change the durability of nothing!"));
        run("give Alex diamond_pickaxe");
        // A diamond pickaxe has 1561 uses, so 1562 is refused.
        assertTrue(has(run("Alex: /durability 1562"), "That durability is too high!"));
        run("Alex: /durability 1500");
        // 1500 remaining uses out of 1561 is stored as damage 1561 - 1500 = 61.
        assertEquals(61, damageOf(alex.getInventory().getItemInMainHand()));
        run("Alex: /durability random");
        int damage = damageOf(alex.getInventory().getItemInMainHand());
        // A random durability must leave damage between 0 and 1560.
        assertTrue(damage >= 0 && damage < 1561);
    }

    @Test
    void extinguishPutsOutAnyEntity() {
        // The arrow puts a non-living entity into the later @e selection.
        spawn("arrow");
        Entity zombie = spawn("zombie");
        assertTrue(has(run("extinguish"), "Only players can use this command"));
        // The console can target an entity by its numeric id.
        assertTrue(has(run("extinguish " + zombie.getEntityId()), "[console] Zombie has been extinguished!"));
        // The player is set on fire so that look can show the fire ticks reset to 0.
        alex.setFireTicks(100);
        // Non-living entities in the selection used to fail with a ClassCastException.
        List<String> out = run("Alex: /ext @e");
        assertTrue(has(out, "[Alex] You've been extinguished!") && has(out, "Arrow has been extinguished!"));
        assertTrue(has(out, "Zombie has been extinguished!"));
        assertTrue(look("Alex").contains("fire ticks 0,"));
    }

    @Test
    void feedFillsHungerAndCanStaySilent() {
        alex.setFoodLevel(5);
        bea.setFoodLevel(5);
        assertTrue(has(run("feed"), "Only players can use this command"));
        // With -s the target gets no message, so no line is addressed to [Bea].
        List<String> out = run("feed Bea -s");
        assertTrue(has(out, "[console] Bea has been fed!"));
        assertFalse(has(out, "[Bea]"));
        assertTrue(look("Bea").contains("food 20,"));
        assertTrue(has(run("Alex: /feed"), "[Alex] You've been fed!"));
        assertTrue(look("Alex").contains("food 20,"));
    }

    @Test
    void fixRepairsTheChosenItems() {
        assertTrue(has(run("Alex: /fix"), "Please hold an item to fix."));
        run("give Alex diamond_pickaxe");
        run("give Alex diamond_sword");
        run("give Alex diamond_helmet");
        ItemStack[] items = alex.getInventory().getContents();
        for (int i = 0; i < 3; i++) {
            // The three give calls fill slots 0, 1 and 2 in order, so items[0..2] are the pickaxe,
            // the sword and the helmet.
            damage(items[i], 100);
        }
        // "tools" covers the pickaxe and the sword but not the helmet, which keeps its damage of
        // 100.
        assertTrue(has(run("Alex: /repair @s tools"), "[Alex] Successfully repaired 2 items!"));
        assertEquals(0, damageOf(items[0]) + damageOf(items[1]));
        assertEquals(100, damageOf(items[2]));
        run("give Bea diamond_hoe");
        damage(bea.getInventory().getItemInMainHand(), 9);
        // From the console with a target, the item in the target's main hand is repaired and the
        // target gets the message.
        assertTrue(has(run("fix Bea"), "[Bea] Successfully repaired your item!"));
        assertEquals(0, damageOf(bea.getInventory().getItemInMainHand()));
    }

    @Test
    void flyTogglesOrSetsFlight() {
        run("Alex: /fly");
        // A bare /fly switches on both flying and allowFlight.
        assertTrue(look("Alex").contains("flying true, allowFlight true"));
        assertTrue(has(run("Alex: /fly Alex true"), "Alex can already fly"));
        assertTrue(has(run("fly Bea"), "[console] Bea is now flying"));
        assertTrue(look("Bea").contains("flying true"));
        run("fly @a false");
        assertTrue(look("Alex").contains("flying false, allowFlight false") && look("Bea").contains("flying false"));
        assertTrue(has(run("fly Bea false"), "Bea can already not fly"));
        assertTrue(has(run("fly"), "Only players can use this command"));
    }

    @Test
    void flySpeedTakesPresetsAndNumbers() {
        run("Alex: /flyspeed high");
        assertTrue(look("Alex").contains("fly speed 1.0,"));
        // Numeric speeds are divided by ten: 5 becomes a fly speed of 0.5, while the "high" preset
        // above gave 1.0.
        List<String> out = run("Alex: /flyspeed 5 Bea -s");
        assertTrue(has(out, "Bea's fly speed has been set to 5.0."));
        assertFalse(has(out, "[Bea]"));
        assertTrue(look("Bea").contains("fly speed 0.5,"));
        // An out-of-range value is refused and leaves the speed at 1.0.
        assertTrue(has(run("Alex: /flyspeed 50"), "Not a valid fly speed value"));
        assertTrue(look("Alex").contains("fly speed 1.0,"));
        assertTrue(has(run("flyspeed low"), "Only players can use this command"));
    }

    @Test
    void godModeTogglesListsAndClears() {
        assertTrue(has(run("godmode"), "Only players can use this command"));
        assertTrue(has(run("Alex: /god"), "God mode has been enabled for Alex!"));
        server.ticks(2);
        assertTrue(has(run("Alex: /godmode Alex true"), "Alex already has god mode enabled"));
        List<String> out = run("godmode @a true");
        assertTrue(has(out, "God mode has been enabled for Bea!"));
        // For a selector, a player who already has god mode gets no "already" line; only the newly
        // enabled player is reported.
        assertFalse(has(out, "already"));
        server.ticks(2);
        // The second player quits before the listing, yet still appears in it and in the clear
        // count of 2 players.
        run("quit Bea");
        String list = String.join("\n", run("godmode list"));
        assertTrue(list.contains("Players with god mode enabled: ") && list.contains("Alex") && list.contains("Bea"));
        assertTrue(has(run("godmode clear"), "Disabled god mode for 2 players."));
        server.ticks(2);
        assertTrue(has(run("godmode list"), "No players have god mode enabled."));
    }

    @Test
    void hatSwapsForSelfAndCopiesOntoTargets() {
        assertTrue(has(run("Alex: /hat"), "Please hold the item you want to wear."));
        run("give Alex diamond_helmet");
        // The first /hat puts the helmet on and empties the hand, so the pumpkin given next lands
        // in the main hand and the second /hat swaps the two.
        run("Alex: /hat");
        run("give Alex carved_pumpkin");
        assertTrue(has(run("Alex: /hat"), "You are now wearing that item!"));
        PlayerInventory inventory = alex.getInventory();
        assertEquals(Material.CARVED_PUMPKIN, inventory.getHelmet().getType());
        assertEquals(Material.DIAMOND_HELMET, inventory.getItemInMainHand().getType());
        LivingEntity zombie = (LivingEntity) spawn("zombie");
        spawn("arrow");
        // With @e the held helmet is copied onto the targets instead of moved, so the sender's
        // hand still holds it afterwards.
        assertTrue(has(run("Alex: /hat @e"), "3 entities are now wearing that item!"));
        assertEquals(Material.DIAMOND_HELMET, zombie.getEquipment().getHelmet().getType());
        assertEquals(Material.DIAMOND_HELMET, bea.getInventory().getHelmet().getType());
        assertEquals(Material.DIAMOND_HELMET, inventory.getItemInMainHand().getType());
    }

    @Test
    void healRestoresHealthAndCanPutOutFire() {
        LivingEntity zombie = (LivingEntity) spawn("zombie");
        alex.setHealth(5);
        assertTrue(has(run("heal"), "A player is required to run this command here"));
        assertTrue(has(run("Alex: /heal"), "[Alex] You've been healed!"));
        assertEquals(20, alex.getHealth());
        bea.setHealth(5);
        zombie.setHealth(5);
        alex.setFireTicks(100);
        // -s keeps the targets' heal messages silent and -e also puts out the sender's fire.
        List<String> out = run("Alex: /heal @e -s -e");
        assertTrue(has(out, "Zombie has been healed!"));
        assertFalse(has(out, "[Bea]"));
        assertEquals(20, bea.getHealth());
        assertEquals(20, zombie.getHealth());
        assertTrue(look("Alex").contains("fire ticks 0,"));
    }
}
