package gg.melravel.bookshelfapi.api.manager.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.ServerTest;
import gg.melravel.bookshelfapi.api.manager.ICooldownManager;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class APICooldownManagerTest extends ServerTest {

    @Test
    void cooldownsExpireAndStayPerPlayerAndKey() throws InterruptedException {
        run("join Alex");
        run("join Bea");
        Player alex = server.getPlayerExact("Alex");
        ICooldownManager cooldowns = ((BookshelfPlugin) server.getPluginManager().getPlugin("Bookshelf")).getCooldownManager();

        cooldowns.setCooldown(alex, "WARN", 300);
        assertTrue(cooldowns.hasCooldown(alex, "WARN"));
        assertFalse(cooldowns.hasCooldown(alex, "MUTED"));
        assertFalse(cooldowns.hasCooldown(server.getPlayerExact("Bea"), "WARN"));
        Thread.sleep(400);
        assertFalse(cooldowns.hasCooldown(alex, "WARN"));
    }
}
