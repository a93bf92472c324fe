// Stand-in for Paper's org.bukkit.GameRule (no registry serves Paper).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class GameRule<T> {
    private static final List<GameRule<?>> RULES = new ArrayList<>();
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", true);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", false);

    private final String name;
    private final T defaultValue;

    private GameRule(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        RULES.add(this);
    }

    public String getName() {
        return name;
    }

    // Stand-in only: the vanilla default, which Paper reads from the server.
    public T defaultValue() {
        return defaultValue;
    }

    public static GameRule<?>[] values() {
        return RULES.toArray(new GameRule<?>[0]);
    }
}
