// Stand-in for the LuckPerms plug-in and its net.luckperms.api.LuckPerms service (not served by any registry here).
package standin.luckperms;

import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.function.BiFunction;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import standin.StandInPlayer;
import standin.StandInServer;

// Answers only: getUserManager().getUser(UUID) (online players), User.getUniqueId(), User.getQueryOptions(),
// User.resolveInheritedNodes(options) (getKey/getValue), User.getCachedData().getPermissionData().checkPermission(node).
// Data comes live from the player's permissionNodes(), as if granted to him or to his groups.
public final class LuckPermsStandIn {
    public static void register(StandInServer server) {
        Plugin plugin = server.addPlugin("LuckPerms");
        UserManager users = proxy(UserManager.class, (name, args) ->
                name.equals("getUser") && args.length == 1 && args[0] instanceof UUID id ? user(server, id) : no(name));
        LuckPerms luckPerms = proxy(LuckPerms.class, (name, args) -> name.equals("getUserManager") ? users : no(name));
        server.getServicesManager().register(LuckPerms.class, luckPerms, plugin, ServicePriority.Normal);
    }

    private static User user(StandInServer server, UUID id) {
        if (!(server.getPlayer(id) instanceof StandInPlayer player)) return null;
        CachedPermissionData permissions = proxy(CachedPermissionData.class, (name, args) ->
                name.equals("checkPermission") ? Tristate.of(player.permissionNodes().get(args[0])) : no(name));
        CachedDataManager cached = proxy(CachedDataManager.class, (name, args) ->
                name.equals("getPermissionData") && args.length == 0 ? permissions : no(name));
        return proxy(User.class, (name, args) -> switch (args.length == 0 ? name : name + args.length) {
            case "getUniqueId" -> id;
            case "getCachedData" -> cached;
            case "getQueryOptions" -> proxy(QueryOptions.class, (n, a) -> no(n));
            // The query options argument is ignored and nodes are not filtered by context, unlike
            // LuckPerms, which resolves inherited nodes against the options given.
            case "resolveInheritedNodes1" -> player.permissionNodes().entrySet().stream()
                    .map(e -> proxy(Node.class, (n, a) -> switch (a.length == 0 ? n : "") {
                        case "getKey" -> e.getKey();
                        case "getValue" -> e.getValue();
                        default -> no(n);
                    })).toList();
            default -> no(name);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "equals": return a.length == 1 && self == a[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return "LuckPerms stand-in " + type.getSimpleName();
            }
            return answer.apply(method.getName(), a);
        });
    }

    private static Object no(String method) {
        throw new UnsupportedOperationException("LuckPerms stand-in does not answer " + method);
    }
}
