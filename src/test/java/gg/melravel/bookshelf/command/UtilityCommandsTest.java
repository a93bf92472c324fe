/*
 * Runs one utility command per test against Alex and checks the game state it changes:
 * inventories, game mode, item names, saturation, entities, weather, position, velocity and walk
 * speed. Lines starting with a name run as that player, and the rest run from the console, as the
 * "Only players" replies show.
 */
package gg.melravel.bookshelf.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class UtilityCommandsTest extends ServerTest {
    private Player alex;
    private World world;

    /**
     * Runs before each test, so every test starts with Alex online and opped and with world set to
     * the first world.
     */
    @BeforeEach
    void joinAlex() {
        run("join Alex");
        run("op Alex");
        alex = server.getPlayerExact("Alex");
        world = server.getWorlds().get(0);
    }

    @Test
    void enderSeeOpensTheTargetsEnderChest() {
        run("join Bea");
        run("Alex: /endersee Bea");
        // assertSame checks that the open top inventory is Bea's own ender chest object.
        assertSame(server.getPlayerExact("Bea").getEnderChest(), alex.getOpenInventory().getTopInventory());
    }

    @Test
    void powerToolRunsTheBoundCommandUntilUnbound() {
        // With nothing in hand the bind is refused; once Alex holds a stick, /gmc is bound to it
        // and using it in air switches Alex to creative.
        assertTrue(has(run("Alex: /powertool gmc"), "You cannot bind a command to nothing!"));
        run("give Alex stick");
        assertTrue(has(run("Alex: /powertool /gmc"), "Bound \"/gmc\" to Stick"));
        run("use Alex air");
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // With no argument the binding is cleared; setting survival first shows that the next use
        // no longer runs /gmc.
        run("Alex: /powertool");
        alex.setGameMode(GameMode.SURVIVAL);
        run("use Alex air");
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void renameSetsANonItalicName() {
        assertTrue(has(run("Alex: /rename Blade"), "You cannot rename nothing!"));
        run("give Alex diamond_sword");
        // The <red> tag is parsed away, leaving the plain text Sharp Blade with italic set to
        // FALSE, not merely unset.
        run("Alex: /rename <red>Sharp Blade");
        var name = alex.getInventory().getItemInMainHand().getItemMeta().displayName();
        assertEquals("Sharp Blade", StandInServer.plain(name));
        assertEquals(TextDecoration.State.FALSE, name.decoration(TextDecoration.ITALIC));
    }

    @Test
    void saturateFillsSaturationSilently() {
        alex.setSaturation(0);
        // -s keeps the command from messaging Alex, so no [Alex] line appears, yet saturation
        // still goes from 0 to 20.
        assertFalse(has(run("saturate Alex -s"), "[Alex]"));
        assertEquals(20f, alex.getSaturation());
        assertTrue(has(run("saturate"), "Only players can use this command"));
    }

    @Test
    void smiteStrikesTheTargets() {
        assertTrue(has(run("smite Alex"), "Alex has been smitten!"));
        assertEquals(1, world.getEntitiesByClass(org.bukkit.entity.LightningStrike.class).size());
    }

    @Test
    void spawnTeleportsToTheFirstWorldsSpawn() {
        // Moving Alex to 100, 65, 100 first makes the jump to spawn visible; only X and Z are
        // compared.
        teleport(alex, new Location(world, 100, 65, 100));
        run("Alex: /spawn");
        assertEquals(world.getSpawnLocation().getX(), alex.getLocation().getX());
        assertEquals(world.getSpawnLocation().getZ(), alex.getLocation().getZ());
    }

    @Test
    void sudoRunsCommandsOrChats() {
        run("sudo Alex /gmc");
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // Alex's chat line reaches Alex, in whatever format the chat settings give it.
        assertTrue(run("sudo Alex hello").stream().anyMatch(l -> l.startsWith("[Alex]") && l.endsWith("hello")));
    }

    @Test
    void summonSpawnsTheAmount() {
        assertTrue(has(run("Alex: /summon dragonfly"), "That entity type doesn't exist!"));
        assertTrue(has(run("Alex: /summon zombie 3"), "Summoned 3 Zombie"));
        // Counts the zombies in the world, so the check covers the three spawned entities and not
        // just the reply.
        assertEquals(3, world.getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).count());
    }

    @Test
    void toggleDownFallFlipsTheStorm() {
        // The console run turns the storm on and Alex's run turns it off, so the command flips the
        // current state for either sender.
        run("toggledownfall");
        assertTrue(world.hasStorm());
        run("Alex: /toggledownfall");
        assertFalse(world.hasStorm());
    }

    @Test
    void topStandsOnTheHighestBlock() {
        // With stone placed at y 70, standing on top of it means y 71.
        run("place Alex stone 0 70 0");
        run("Alex: /top");
        assertEquals(71, alex.getLocation().getY());
    }

    @Test
    void velocitySetsTheVector() {
        run("velocity Alex 0 1.5 0");
        assertEquals(1.5, alex.getVelocity().getY());
    }

    @Test
    void walkSpeedTakesPresetsAndNumbers() {
        // The preset high gives 1, a number n gives n / 10, so 5 gives 0.5, and 50 is refused.
        run("Alex: /walkspeed high");
        assertEquals(1f, alex.getWalkSpeed());
        run("Alex: /walkspeed 5");
        assertEquals(0.5f, alex.getWalkSpeed());
        assertTrue(has(run("Alex: /walkspeed 50"), "Not a valid walk speed value"));
    }
}
