/*
 * A scoreboard manager built from the owning plugin, with no state or behaviour of its own here.
 */
package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of a plug-in's scoreboard manager.
 */
public class APIScoreboardManager implements IScoreboardManager {

    public APIScoreboardManager(JavaPlugin plugin) {
    }
}
