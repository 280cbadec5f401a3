package org.norsatec.libertasloader;

public class ChunkVec {

    private final int x;
    private final int z;

    public ChunkVec(int x, int z){
        this.x = x;
        this.z = z;
    }

    public int getX(){
        return x;
    }

    public int getZ(){
        return z;
    }
}
