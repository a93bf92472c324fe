// Stand-in for Paper's org.bukkit.event.block.Action (no registry serves Paper).
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
