// Stand-in for PacketEvents' Vector3i (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.util;

public class Vector3i {
    public final int x, y, z;

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
