/*
 * End-to-end tests for Main.main: each test writes a TMX map into a temporary folder, scripts the
 * console answers through Main.consoleReader and captures System.out. The tests then compare the
 * lvl.txt left in the working directory against expected text. HEAD and HEAD_OUT are a matching
 * input/output pair that every expected result starts with. Group fragments are appended after
 * HEAD, and the expected text adds a "-1"-separated section per group in map order.
 */
package Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A 3-by-2 map with one CSV tile layer and a spawn object at the non-integer x 31.7, which the
     * expected output shows as 31.
     */
    static final String HEAD = """
            <?xml version="1.0" encoding="UTF-8"?>
            <map version="1.10" tiledversion="1.10.2" orientation="orthogonal" renderorder="right-down" width="3" height="2" tilewidth="32" tileheight="32" infinite="0" nextlayerid="7" nextobjectid="6">
             <tileset firstgid="1" source="tiles.tsx"/>
             <layer id="1" name="Tiles" width="3" height="2">
              <data encoding="csv">
            1,2,3,
            4,5,6
            </data>
             </layer>
             <objectgroup id="2" name="SPAWN POINT">
              <object id="1" x="31.7" y="64" width="32" height="32"/>
             </objectgroup>
            """;

    /**
     * The \s escape keeps the trailing space after "3", which a text block would otherwise strip.
     */
    static final String HEAD_OUT = """
            MAP_SIZE
            3 2
            TILE_SIZE 32
            TILE_SET_SOURCE "tiles.png
            TILE_SET_WIDTH 8
            BACKGROUND "back.png
            1 2 3\s
            4 5 6
            -1
            SPAWN_POINT
            31 64
            """;

    static final String ENEMY = """
             <objectgroup id="4" name="ENEMY">
              <object id="3" x="40" y="50" width="32" height="32">
               <properties>
                <property name="type" type="int" value="1"/>
               </properties>
              </object>
             </objectgroup>
            """;

    static final String END = """
             <objectgroup id="6" name="END">
              <object id="5" x="90" y="32" width="32" height="32"/>
             </objectgroup>
            """;

    /**
     * Console text captured by the latest convert call, so tests can check the prompts Main
     * printed.
     */
    String output;

    // Runs Main.main as a user would: first a name that doesn't exist, then the map without
    // ".tmx", then Enter; returns the lvl.txt it writes.
    String convert(String map) throws Exception {
        Path tmx = folder.getRoot().toPath().resolve("level.tmx");
        Files.writeString(tmx, map);
        String typed = folder.getRoot() + "/missing\n" + folder.getRoot() + "/level\n\n";
        Main.consoleReader = new BufferedReader(new StringReader(typed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush makes sure everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring in finally keeps a failing run from leaving System.out redirected for
            // later tests.
            System.setOut(console);
        }
        output = out.toString();
        // lvl.txt is read from the working directory, not the temporary folder, so removeLevel
        // must delete it after each test.
        return Files.readString(Path.of("lvl.txt"));
    }

    @After
    public void removeLevel() {
        new File("lvl.txt").delete();
    }

    @Test
    public void convertsEveryGroup() throws Exception {
        // The FRIEND object has a point and no size, yet still yields "x y type"; END objects give
        // only "x y".
        String lvl = convert(HEAD + """
                 <objectgroup id="3" name="ITEM">
                  <object id="2" x="10" y="20" width="16" height="16">
                   <properties>
                    <property name="type" type="int" value="3"/>
                   </properties>
                  </object>
                 </objectgroup>
                """ + ENEMY + """
                 <objectgroup id="5" name="FRIEND">
                  <object id="4" x="70" y="80">
                   <properties>
                    <property name="type" type="int" value="2"/>
                   </properties>
                   <point/>
                  </object>
                 </objectgroup>
                """ + END + "</map>\n");
        assertTrue(output.contains("Please enter correct file name: "));
        assertEquals(HEAD_OUT + "-1\nITEM\n10 20 3\n-1\nENEMY\n40 50 1\n-1\nFRIEND\n70 80 2\n"
                + "-1\nEND\n90 32\n-1", lvl);
    }

    @Test
    public void emptyGroupsKeepTheirSections() throws Exception {
        // Self-closing groups contain no objects but still emit their header followed by "-1".
        String lvl = convert(HEAD + " <objectgroup id=\"3\" name=\"ITEM\"/>\n" + ENEMY
                + " <objectgroup id=\"5\" name=\"FRIEND\"/>\n</map>\n");
        assertEquals(HEAD_OUT + "-1\nITEM\n-1\nENEMY\n40 50 1\n-1\nFRIEND\n-1", lvl);
        // A second conversion in the same test overwrites level.tmx, lvl.txt and output.
        lvl = convert(HEAD + " <objectgroup id=\"4\" name=\"ENEMY\"/>\n" + END + "</map>\n");
        assertEquals(HEAD_OUT + "-1\nENEMY\n-1\nEND\n90 32\n-1", lvl);
    }
}
