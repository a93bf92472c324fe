package gg.melravel.bookshelfapi.api.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class MiniMessageHelper {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private MiniMessageHelper() {
    }

    public static Component deserialize(String text) {
        return MINI_MESSAGE.deserialize(text);
    }

    /**
     * Fills &lt;key&gt; placeholders with the context's values, taken as plain text so they cannot
     * add tags of their own.
     */
    public static Component deserialize(String text, VariableContext context) {
        return MINI_MESSAGE.deserialize(text, context.resolver());
    }

    public static String serialize(Component component) {
        return MINI_MESSAGE.serialize(component);
    }

    /**
     * Joins two components side by side, so the second does not inherit the first one's style.
     */
    public static Component persistStyle(Component first, Component second) {
        return Component.textOfChildren(first, second);
    }
}
