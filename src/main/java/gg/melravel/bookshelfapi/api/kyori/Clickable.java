package gg.melravel.bookshelfapi.api.kyori;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.entity.Player;

/**
 * A chat line with a hover text and a click action.
 */
public class Clickable {

    private final Component component;

    public Clickable(Component text, HoverEvent<Component> hover, ClickEvent click) {
        this.component = text.hoverEvent(hover).clickEvent(click);
    }

    public void sendToPlayer(Player player) {
        player.sendMessage(component);
    }
}
