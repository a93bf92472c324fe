// Stand-in for CommandAPI's SuggestionInfo (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf;

public record SuggestionInfo<S>(S sender) {
}
