// Stand-in for CommandAPI's ArgumentSuggestions (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import dev.jorel.commandapi.bookshelf.SuggestionInfo;

import java.util.function.Function;

public interface ArgumentSuggestions<S> {
    String[] suggest(SuggestionInfo<S> info);

    static <S> ArgumentSuggestions<S> strings(String... suggestions) {
        return info -> suggestions;
    }

    static <S> ArgumentSuggestions<S> strings(Function<SuggestionInfo<S>, String[]> suggestions) {
        return suggestions::apply;
    }
}
