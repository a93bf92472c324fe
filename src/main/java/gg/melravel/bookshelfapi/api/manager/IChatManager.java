/*
 * Global chat mute state, plus a check by UUID for whether a player may bypass it.
 */
package gg.melravel.bookshelfapi.api.manager;

import java.util.UUID;

public interface IChatManager {

    boolean isChatMuted();

    void setChatMuted(boolean muted);

    boolean canPlayerBypassChat(UUID uniqueId);
}
