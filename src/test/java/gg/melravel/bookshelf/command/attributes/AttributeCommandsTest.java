/*
 * Tests the attribute commands through their set, get and reset forms, with Alex as an op and Bea
 * as a plain player. Each test reads values back through base() and checks both the reply and the
 * attribute itself. It also checks that bad values, a missing permission and console use with no
 * target leave everything unchanged.
 */
package gg.melravel.bookshelf.command.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.ServerTest;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttributeCommandsTest extends ServerTest {
    private Player alex;
    private Player bea;

    @BeforeEach
    void joinAlexAndBea() {
        run("join Alex");
        run("op Alex");
        run("join Bea");
        alex = server.getPlayerExact("Alex");
        bea = server.getPlayerExact("Bea");
    }

    /**
     * Reads the base value, not the modified total, so the assertions see exactly what set and
     * reset write.
     */
    private static double base(Player p, Attribute a) {
        return p.getAttribute(a).getBaseValue();
    }

    @Test
    void setGetResetWriteTheirAttribute() {
        // Each row holds a command name, the attribute it writes and the default that reset must
        // restore, and the loop runs the same checks for every row.
        Object[][] commands = {
                {"blockreach", Attribute.PLAYER_BLOCK_INTERACTION_RANGE, 4.5},
                {"entityreach", Attribute.PLAYER_ENTITY_INTERACTION_RANGE, 3.0},
                {"gravity", Attribute.GENERIC_GRAVITY, 0.08},
                {"knockbackresistance", Attribute.GENERIC_KNOCKBACK_RESISTANCE, 0.0},
                {"scale", Attribute.GENERIC_SCALE, 1.0}};
        for (Object[] command : commands) {
            Attribute a = (Attribute) command[1];
            // @a targets both players, and a reply line containing Set Bea's shows that Bea was
            // covered; the command name is the failure message.
            assertTrue(has(run("Alex: /" + command[0] + " set @a 2.5"), "Set Bea's"), (String) command[0]);
            assertEquals(2.5, base(alex, a));
            assertEquals(2.5, base(bea, a));
            assertTrue(has(run("Alex: /" + command[0] + " get Bea"), " is 2.5"), (String) command[0]);
            // reset with no target resets the sender, Alex, as the assertions below show.
            run("Alex: /" + command[0] + " reset Bea");
            run("Alex: /" + command[0] + " reset");
            assertEquals(command[2], base(bea, a));
            assertEquals(command[2], base(alex, a));
            // From the console, reset without a target finds none.
            assertTrue(has(run(command[0] + " reset"), "No targets found"));
            assertTrue(has(run("Alex: /" + command[0] + " set Nobody 2"), "No targets found"));
        }
        // reach writes both ranges, reset puts back the defaults 4.5 and 3.
        run("Alex: /reach set Bea 8");
        assertEquals(8, base(bea, Attribute.PLAYER_BLOCK_INTERACTION_RANGE));
        assertEquals(8, base(bea, Attribute.PLAYER_ENTITY_INTERACTION_RANGE));
        // get on reach reports the entity reach, here 8.0.
        assertTrue(has(run("Alex: /reach get Bea"), "Bea's entity reach is 8.0"));
        run("Alex: /reach reset Bea");
        assertEquals(4.5, base(bea, Attribute.PLAYER_BLOCK_INTERACTION_RANGE));
        assertEquals(3, base(bea, Attribute.PLAYER_ENTITY_INTERACTION_RANGE));
    }

    @Test
    void badInputAndMissingPermissionAreAnsweredAndChangeNothing() {
        // Each reply only has to echo the bad input or a bound: abc is no number, 17 draws a reply
        // naming 16, and 2.5 is refused for max health. Bea lacks the scale node, and the
        // console's health get is answered with no implementations.
        assertTrue(has(run("Alex: /health set Alex abc"), "abc"));
        assertTrue(has(run("Alex: /gravity set Bea 17"), "16"));
        assertTrue(has(run("Alex: /maxhealth set Bea 2.5"), "2.5"));
        assertTrue(has(run("Bea: /scale set Bea 3"), "permission"));
        assertTrue(has(run("health get"), "no implementations"));
        assertEquals(20, alex.getHealth());
        assertEquals(0.08, base(bea, Attribute.GENERIC_GRAVITY));
        assertEquals(20, base(bea, Attribute.GENERIC_MAX_HEALTH));
        assertEquals(1, base(bea, Attribute.GENERIC_SCALE));
        // The scale node alone is enough for Bea to set her own scale.
        run("perm Bea lodestone.bookshelf.commands.attributes.scale");
        run("Bea: /scale set Bea 3");
        assertEquals(3, base(bea, Attribute.GENERIC_SCALE));
    }

    @Test
    void healthStaysWithinEachTargetsMaxHealth() {
        run("Alex: /health set Bea 10");
        assertTrue(has(run("Alex: /health get Bea"), "Bea's health is 10.0"));
        // 25 is refused against Bea's max health of 20, and her health stays 10.
        assertTrue(has(run("Alex: /health set Bea 25"), "Health must be between 1.0 and 20.0"));
        assertEquals(10, bea.getHealth());
        // The first target out of range stops the command: Alex (max 20) is set, Bea (max 12) is not.
        bea.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(12);
        assertTrue(has(run("Alex: /health set @a 15"), "Health must be between 1.0 and 12.0"));
        assertEquals(15, alex.getHealth());
        assertEquals(10, bea.getHealth());
        // Resetting health fills it to the target's current max, 12, not to 20.
        run("Alex: /health reset Bea");
        assertEquals(12, bea.getHealth());
    }

    @Test
    void maxHealthHealsOnlyWithTheFlag() {
        run("Alex: /maxhealth set Bea 10");
        // Setting max health to 10 first pulls Bea's health down to 10; raising the max to 30
        // without -h leaves her health there.
        run("Alex: /maxhealth set Bea 30");
        assertEquals(30, base(bea, Attribute.GENERIC_MAX_HEALTH));
        assertEquals(10, bea.getHealth());
        // -h also heals each target up to the new max of 30.
        run("Alex: /maxhealth set @a 30 -h");
        assertEquals(30, alex.getHealth());
        assertEquals(30, bea.getHealth());
        // Reset lowers the max to 20, and Bea's health of 30 comes down to 20 with it.
        assertTrue(has(run("Alex: /maxhealth reset Bea"), "Reset Bea's max health to 20"));
        assertEquals(20, bea.getHealth());
    }

    @Test
    void resetAttributesRestoresDefaultsAndTellsTheTarget() {
        run("Alex: /scale set Bea 3");
        run("Alex: /gravity set Bea 1");
        run("Alex: /maxhealth set Bea 10");
        // The notice reaches Bea herself; the defaults checked below include movement speed 0.1
        // and attack damage 1, which were never changed.
        assertTrue(has(run("Alex: /resetattributes Bea"), "[Bea] All attributes have been reset for Bea"));
        assertEquals(1, base(bea, Attribute.GENERIC_SCALE));
        assertEquals(0.08, base(bea, Attribute.GENERIC_GRAVITY));
        assertEquals(20, base(bea, Attribute.GENERIC_MAX_HEALTH));
        assertEquals(0.1, base(bea, Attribute.GENERIC_MOVEMENT_SPEED));
        assertEquals(1, base(bea, Attribute.GENERIC_ATTACK_DAMAGE));
        assertTrue(has(run("resetattributes"), "No targets found"));
    }
}
