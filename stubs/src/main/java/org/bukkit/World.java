// Stand-in for Bukkit's World: keeps which chunks it generated and which are loaded, as "x,z".
package org.bukkit;

import java.util.Set;

public record World(String name, Set<String> generated, Set<String> loaded) {

    // Generates the chunk if it never was, and loads it.
    public boolean loadChunk(int x, int z, boolean generate) {
        generated.add(x + "," + z);
        loaded.add(x + "," + z);
        return true;
    }

    public boolean unloadChunk(int x, int z) {
        return loaded.remove(x + "," + z);
    }
}
