// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile (no registry serves Paper).
package com.destroystokyo.paper.profile;

import java.util.UUID;

/**
 * Plain class here, unlike Paper's interface.
 */
public class PlayerProfile {
    private final UUID id;
    private final String name;

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
