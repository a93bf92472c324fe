// Stand-in for Paper's org.bukkit.util.Vector (no registry serves Paper).
package org.bukkit.util;

/**
 * equals is identity here, whereas Bukkit's Vector compares components.
 */
public class Vector {
    private final double x;
    private final double y;
    private final double z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
