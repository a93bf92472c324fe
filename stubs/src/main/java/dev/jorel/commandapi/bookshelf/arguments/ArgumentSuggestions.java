// Stand-in for CommandAPI's ArgumentSuggestions (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.arguments;

import dev.jorel.commandapi.bookshelf.SuggestionInfo;

import java.util.function.Function;

// Suggestions are kept on the argument only: the stand-in has no client to show them to.
public interface ArgumentSuggestions<S> {
    String[] suggest(SuggestionInfo<S> info);

    static <S> ArgumentSuggestions<S> strings(String... suggestions) {
        return info -> suggestions;
    }

    static <S> ArgumentSuggestions<S> strings(Function<SuggestionInfo<S>, String[]> suggestions) {
        return suggestions::apply;
    }
}
