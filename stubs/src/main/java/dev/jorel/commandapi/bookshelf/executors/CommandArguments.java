// Stand-in for CommandAPI's CommandArguments (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.executors;

import java.util.Map;
import java.util.Optional;

/** The parsed values in argument order (literals left out), and by node name. */
public record CommandArguments(Object[] args, Map<String, Object> argsMap) {
    public Object get(int index) {
        return index >= 0 && index < args.length ? args[index] : null;
    }

    public Object get(String name) {
        return argsMap.get(name);
    }

    public <T> T getByClass(String name, Class<T> type) {
        return type.isInstance(get(name)) ? type.cast(get(name)) : null;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getOptionalUnchecked(String name) {
        return Optional.ofNullable((T) get(name));
    }
}
