// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException (no registry serves Paper).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
