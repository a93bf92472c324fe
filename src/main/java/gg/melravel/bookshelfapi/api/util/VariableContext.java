/*
 * Collects placeholders in the order they are set and hands them as one resolver to
 * MiniMessageHelper, which shares this package and so can call the package-private resolver
 * method.
 */
package gg.melravel.bookshelfapi.api.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Values for the &lt;key&gt; placeholders of {@link MiniMessageHelper#deserialize(String, VariableContext)}.
 */
public class VariableContext {

    private final List<TagResolver> placeholders = new ArrayList<>();

    public VariableContext set(String key, Object value) {
        // Values pass through String.valueOf, so a null value shows as the text "null".
        placeholders.add(Placeholder.unparsed(key, String.valueOf(value)));
        return this;
    }

    TagResolver resolver() {
        return TagResolver.resolver(placeholders);
    }
}
