/*
 * Pairs a world with two int coordinates, x and z, and reads them back through plain getters.
 */
package org.norsatec.libertasloader;

import org.bukkit.World;

public record ChunkVec(World world, int x, int z) {

    public int getX(){
        return x;
    }

    public int getZ(){
        return z;
    }
}
