/*
 * Checks the loader command end to end: start builds a fresh server with alice as operator and
 * returns its world's live set of generated chunks, and run feeds console lines and ticks, then
 * returns the output printed since the last call.
 */
package org.norsatec.libertasloader;

import static org.junit.Assert.assertEquals;

import java.io.*;
import java.util.*;

import org.bukkit.Server;
import org.junit.Test;

// Drives the plug-in as the stand-in server loads it by plugin.yml, from the build's classes.
public class LibertasLoaderTest {

    /**
     * Output of a region small enough for one batch, with the silent flag left off.
     */
    private static final String ONE_BATCH = "Chunk Generation initialized\nGenerating batch 0/0\nGeneration Complete\n";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    // Starts a server where alice is an op; returns the chunks its world generated.
    private Set<String> start(Properties grants) throws Exception {
        // The field is static, so clearing it keeps a handler set during an earlier start out of
        // the next server.
        LibertasLoader.permissionHandler = null;
        server = new Server(new PrintStream(out, true), grants);
        server.load(new File("target/classes"));
        server.run("op alice");
        return server.getWorld("world").generated();
    }

    // Runs the lines, then the ticks; returns what was printed, with each "[NAME] [ll] " left out.
    private String run(int ticks, String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        String printed = out.toString().replaceAll("\\[\\w+] \\[ll] ", "");
        out.reset();
        return printed;
    }

    @Test
    public void badArgumentsGenerateNothing() throws Exception {
        Set<String> generated = start(null);
        assertEquals(5, run(1, "alice /ll world 1 2").lines().count());
        assertEquals("World does not exist\nCoordinates must be integers\nCoordinates must be integers\n",
                run(1, "alice /ll nowhere 0 0 1 1", "alice /ll world 0 0 1.5 1", "alice /ll world 0 3000000000 1 1"));
        assertEquals(Set.of(), generated);
    }

    @Test
    public void generatesEveryChunkOfTheRegionAgainAndAgain() throws Exception {
        Set<String> generated = start(null);
        // Blocks -1..40 by -1..20 fall in chunks -1..2 by x and -1..1 by z, which gives the twelve
        // chunks below.
        assertEquals(ONE_BATCH, run(1, "alice /ll world -1 -1 40 20"));
        assertEquals(Set.of("-1,-1", "-1,0", "-1,1", "0,-1", "0,0", "0,1", "1,-1", "1,0", "1,1", "2,-1", "2,0",
                "2,1"), generated);
        assertEquals(Set.of(), server.getWorld("world").loaded());
        assertEquals(ONE_BATCH, run(1, "alice /ll world 100 100 140 140"));
        // Blocks 100..140 span chunks 6..8 both ways, nine new chunks, so 12 + 9 = 21.
        assertEquals(21, generated.size());
    }

    @Test
    public void generatesHundredChunksEveryTenTicks() throws Exception {
        Set<String> generated = start(null);
        // Blocks 0..159 by 0..399 make 10 x 25 = 250 chunks, which is three batches of at most
        // 100.
        assertEquals("Chunk Generation initialized\nGenerating batch 0/2\n", run(1, "alice /ll world 0 0 159 399"));
        // A failing command between batches leaves the running generation alone.
        assertEquals("World does not exist\n", run(9, "alice /ll nowhere 0 0 1 1"));
        assertEquals(100, generated.size());
        assertEquals("Generating batch 1/2\n", run(1));
        assertEquals("Generating batch 2/2\nGeneration Complete\n", run(10));
        assertEquals(250, generated.size());
        // The trailing true drops the batch lines, and 21 ticks are enough for all three batches.
        assertEquals("Chunk Generation initialized\nGeneration Complete\n", run(21, "alice /ll world 0 0 159 399 true"));
    }

    @Test
    public void onlyPermittedPlayersRunTheCommand() throws Exception {
        Set<String> generated = start(null);
        // bob is no operator and the console line is refused too, so each gets only the usage text
        // with the label it typed.
        assertEquals("[bob] /ll WORLD X1 Z1 X2 Z2 [silent]\n/libertasloader WORLD X1 Z1 X2 Z2 [silent]\n",
                run(1, "bob /ll world 0 0 1 1", "libertasloader world 0 0 1 1"));
        assertEquals(Set.of(), generated);

        Properties grants = new Properties();
        grants.setProperty("bob", "libertasloader");
        // Once Permissions grants the node, bob may run the command, while alice, though an
        // operator, now gets the usage.
        start(grants);
        assertEquals("[alice] /ll WORLD X1 Z1 X2 Z2 [silent]\n" + ONE_BATCH, run(1, "alice /ll world 0 0 1 1", "bob /ll world 0 0 1 1"));
    }
}
