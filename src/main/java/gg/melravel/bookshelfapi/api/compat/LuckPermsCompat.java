package gg.melravel.bookshelfapi.api.compat;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * LuckPerms lookups that fall back to plain Bukkit when LuckPerms is not running.
 */
public final class LuckPermsCompat {

    private LuckPermsCompat() {
    }

    /**
     * The text after {@code nodePrefix} of the first node the player has, own or from his groups,
     * starting with it, e.g. "&lt;red&gt;[VIP] " for "prefix.&lt;red&gt;[VIP] ". Null without such a
     * node or LuckPerms user.
     */
    public static String getGroupNodeValue(UUID player, String nodePrefix) {
        User user = user(player);
        if (user == null) return null;
        return user.resolveInheritedNodes(user.getQueryOptions()).stream()
                .filter(Node::getValue)
                .map(Node::getKey)
                .filter(key -> key.startsWith(nodePrefix))
                .map(key -> key.substring(nodePrefix.length()))
                .findFirst()
                .orElse(null);
    }

    public static boolean hasPermission(Player player, String node) {
        User user = user(player.getUniqueId());
        if (user == null) return player.hasPermission(node);
        return user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
    }

    private static User user(UUID uniqueId) {
        if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) return null;
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        return provider == null ? null : provider.getProvider().getUserManager().getUser(uniqueId);
    }
}
