/*
 * Converts a .tmx map, read line by line at fixed positions, into a plain-text level file named
 * lvl.txt. main asks for the source name, writes size, tile, tileset and background headers, and
 * copies the tile rows. It then scans the remaining lines and hands each named object group to a
 * reader method. All methods share the static reader, writer and line fields, so each group reader
 * starts from the line main just matched and leaves line where the group ended. Every section
 * opens with -1, and the file ends with -1.
 */
package Parser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class Main {
    /**
     * line is the current input line, shared between main and the reader methods; subStr and ind2
     * are scratch values for slicing attribute values.
     */
    static String line, subStr, num;
    static int height = 0, ind2 = 0, cordX, cordY;
    static BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));
    static BufferedReader reader;
    static BufferedWriter writer;

    public static void main(String[] args) throws Exception {
        System.out.print("Please enter source file name: ");
        String source = consoleReader.readLine();

        while (true) {
            // ".tmx" is appended when missing, so entering "level" checks "level.tmx"; the retry
            // loop returns once console input ends.
            if (!source.endsWith(".tmx")) source = source + ".tmx";
            if (new File(source).exists()) break;
            else {
                System.out.print("Please enter correct file name: ");
                source = consoleReader.readLine();
                if (source == null) return;
                System.out.println();
            }
        }

        reader = new BufferedReader(new FileReader(source));
        writer = new BufferedWriter(new FileWriter("lvl.txt", false));

        // The first input line is skipped, and the map attributes are read from the second.
        reader.readLine();

        line = reader.readLine();
        writer.write("MAP_SIZE" + '\n');
        // The offset 7 skips `width="`, and the value runs up to the next quote, so width="40"
        // writes 40.
        subStr = line.substring(line.indexOf("width") + 7);
        ind2 = subStr.indexOf('"');
        writer.write(subStr.substring(0, ind2) + " ");
        // The offset 8 skips `height="`; height is parsed because it sets how many tile rows are
        // copied below.
        subStr = line.substring(line.indexOf("height") + 8);
        ind2 = subStr.indexOf('"');
        height = Integer.parseInt(subStr.substring(0, ind2));
        writer.write(height + "\n");
        writer.write("TILE_SIZE ");
        // The offset 11 skips `tilewidth="`.
        subStr = line.substring(line.indexOf("tilewidth") + 11);
        ind2 = subStr.indexOf('"');
        writer.write(subStr.substring(0, ind2) + "\n");

        line = reader.readLine();
        writer.write("TILE_SET_SOURCE ");
        subStr = line.substring(line.indexOf("source") + 8);
        ind2 = subStr.indexOf('"');
        // The tileset name gets a leading quote and "tsx" becomes "png", so tiles.tsx is written
        // as "tiles.png.
        writer.write("\"" + subStr.substring(0, ind2).replace("tsx", "png") + "\n");
        writer.write("TILE_SET_WIDTH " + "8\n");

        writer.write("BACKGROUND " + "\"back.png" + '\n');

        // Skips the two lines before the comma-separated tile rows.
        reader.readLine();
        reader.readLine();

        // Writes one row per map row with commas turned into spaces, so "1,2,3," becomes "1 2 3 ".
        for (int i = 0; i < height; i++) {
            line = reader.readLine();
            writer.write(line.replace(",", " ") + '\n');
        }

        reader.readLine();
        reader.readLine();

        // The group readers advance line, so the later checks in the same pass look at the line
        // where a reader stopped.
        while (true) {
            line = reader.readLine();
            if (line.contains("name=\"SPAWN POINT\"")) readSpawnpoint();
            if (line.contains("name=\"ITEM\"")) readItem();
            if (line.contains("name=\"ENEMY\"")) readEnemy();
            if (line.contains("name=\"FRIEND\"")) readFriend();
            if (line.contains("name=\"END\"")) readEnd();

            if (line.contains("</map>")) break;
        }

        writer.write("-1");
        reader.close();
        writer.close();
        System.out.println("Your level is ready, please don't forget to write background name in txt");

        System.out.println("Enter any key to esc...");
        consoleReader.readLine();
        consoleReader.close();
    }

    static void readEnd() throws Exception {
        writer.write("-1\n");
        writer.write("END" + '\n');
        line = reader.readLine();
        // Each coordinate is the text between the quotes of x or y, parsed as a float and
        // truncated, so x="12.7" gives 12.
        cordX = (int) Float.parseFloat(line.substring(line.indexOf("x=\"") + 3, line.indexOf("\" y=")));
        cordY = (int) Float.parseFloat(line.substring(line.indexOf("y=\"") + 3, line.indexOf("\" width")));
        writer.write(cordX + " " + cordY + '\n');
    }

    static void readSpawnpoint() throws Exception {
        writer.write("-1\n");
        writer.write("SPAWN_POINT" + '\n');
        line = reader.readLine();
        line.replace(".", ",");
        cordX = (int) Float.parseFloat(line.substring(line.indexOf("x=\"") + 3, line.indexOf("\" y=")));
        cordY = (int) Float.parseFloat(line.substring(line.indexOf("y=\"") + 3, line.indexOf("\" width")));
        writer.write(cordX + " " + cordY + '\n');
    }

    static void readItem() throws Exception {
        writer.write("-1\n");
        writer.write("ITEM" + '\n');

        // Starts on the group line itself. Each object line writes "x y " and each property line
        // writes its value and a newline, so x 64, y 32 and value 3 give "64 32 3". The loop stops
        // at </objectgroup> or at a self-closing empty group.
        while (true) {
            if (line.contains("</objectgroup>") || line.contains("name=\"ITEM\"/>")) break;
            if (line.contains("<object id")) {
                cordX = (int) Float.parseFloat(line.substring(line.indexOf("x=\"") + 3, line.indexOf("\" y=")));
                cordY = (int) Float.parseFloat(line.substring(line.indexOf("y=\"") + 3, line.indexOf("\" width=")));
                writer.write(cordX + " " + cordY + " ");
            }
            if (line.contains("<property name")) {
                num = line.substring(line.indexOf("value=\"") + 7, line.indexOf("\"/>"));
                writer.write(num + '\n');
            }
            line = reader.readLine();
        }
    }

    /**
     * Follows the same pattern as readItem, ending at </objectgroup> or a self-closing ENEMY
     * group.
     */
    static void readEnemy() throws Exception {
        writer.write("-1\n");
        writer.write("ENEMY" + '\n');

        while (true) {
            if (line.contains("</objectgroup>") || line.contains("name=\"ENEMY\"/>")) break;
            if (line.contains("<object id")) {
                cordX = (int) Float.parseFloat(line.substring(line.indexOf("x=\"") + 3, line.indexOf("\" y=")));
                cordY = (int) Float.parseFloat(line.substring(line.indexOf("y=\"") + 3, line.indexOf("\" width=")));
                writer.write(cordX + " " + cordY + " ");
            }
            if (line.contains("<property name")) {
                num = line.substring(line.indexOf("value=\"") + 7, line.indexOf("\"/>"));
                writer.write(num + '\n');
            }
            line = reader.readLine();
        }
    }

    static void readFriend() throws Exception {
        writer.write("-1\n");
        writer.write("FRIEND" + '\n');

        while (true) {
            if (line.contains("</objectgroup>") || line.contains("name=\"FRIEND\"/>")) break;

            if (line.contains("<object id")) {
                cordX = (int) Float.parseFloat(line.substring(line.indexOf("x=\"") + 3, line.indexOf("\" y=")));
                // The y value here ends at `">` rather than `" width=`, so the y attribute must
                // close the object tag.
                cordY = (int) Float.parseFloat(line.substring(line.indexOf("y=\"") + 3, line.indexOf("\">")));
                writer.write(cordX + " " + cordY + " ");
            }
            if (line.contains("<property name")) {
                num = line.substring(line.indexOf("value=\"") + 7, line.indexOf("\"/>"));
                writer.write(num + '\n');
            }
            line = reader.readLine();
        }
    }
}
