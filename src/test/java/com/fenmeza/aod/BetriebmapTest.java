/*
 * Opens the map screen on tiles and a stop list written to the app's files, then checks where
 * tiles and stop labels land. Tiles are 256 px squares laid out from the smallest x and the
 * largest y. The expected labels come only from bus stop records on tiles that exist, and the
 * second test shows that not every such stop gets one.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class BetriebmapTest extends HostSupport {
    /**
     * The scenery type of records that may become labels; a record of another type, such as the
     * baum.sco one, gets none.
     */
    static final String STOP = "Sceneryobjects\\Generic\\bus_stop.sco";

    /** Writes the tiles and gladbeck.txt (records "type|name|map file|x|y") and opens the map from Uebersicht. */
    ViewGroup openMap(String[] tiles, String... records) throws Exception {
        File folder = new File(context().getFilesDir(), "gladbeck");
        folder.mkdirs();
        for (String tile : tiles) {
            // All-black 256 × 256 JPEGs, since only their names and size matter.
            ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "tile_" + tile + ".jpg"));
        }
        StringBuilder text = new StringBuilder();
        for (String record : records) {
            // Each record becomes one line per field followed by a line "0", so six lines per
            // stop.
            text.append(record.replace('|', '\n')).append("\n0\n");
        }
        // Written as ISO-8859-15, so "ß" shows correctly only if the app reads that charset too.
        Files.writeString(new File(folder, "gladbeck.txt").toPath(), text, Charset.forName("ISO-8859-15"));
        MultiplayerTest.uebersicht(this, 0).findViewById(R.id.button90).performClick();
        return (ViewGroup) opened(Multiplayer_Betriebmap.class).findViewById(R.id.absoluteLayout100);
    }

    /** Each view of the map by its tag (tiles "_minus3_2", labels their stop name) with its position. */
    static Map<Object, String> positions(ViewGroup map) {
        // Tags are the tile and label strings, so they sort in a TreeMap.
        Map<Object, String> result = new TreeMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View view = map.getChildAt(i);
            result.put(view.getTag(), view.getX() + "," + view.getY());
        }
        return result;
    }

    @Test
    public void tilesAreLaidOutAndEachStopLabelledOnce() throws Exception {
        ViewGroup map = openMap(new String[] {"-3_2", "-2_2", "-3_1", "-1_0"},
                STOP + "|Marktplatz|tile_-3_1.map|150|150",
                STOP + "|GE-Buerer-Str. 5|tile_-2_2.map|10|10",
                "Sceneryobjects\\Generic\\baum.sco|Baum|tile_-2_2.map|10|10",
                STOP + "|Goethestraße|tile_-2_2.map|30|270",
                STOP + "|Goethestrasse_Start 2|tile_-1_0.map|10|10",
                STOP + "|Rathaus|tile_-5_5.map|10|10",
                STOP + "|Rathaus|tile_-3_2.map|0|300",
                STOP + "|Marktplatz|tile_-1_0.map|75|75");
        // The tiles span x from -3 to -1 and y from 0 to 2, three tiles each way: 3 × 256 = 768.
        assertEquals(768, map.getMinimumWidth());
        // Traced for the positions below. Tile -1_0 sits at (-1 + 3) × 256, (2 - 0) × 256 =
        // 512,512. Goethestraße on tile -2_2 (256,0) gets x = 256 + 30 × 256 / 300 - 4 = 277.6 and
        // y = (300 - 270) × 256 / 300 - 4 = 21.6, shown as 278 and 22. Marktplatz is first at
        // 124,380 and its repeat at 576,704, giving 350,542. Rathaus on the missing tile -5_5 is
        // dropped, and the two other stops are not expected at all.
        assertEquals(768, map.getMinimumHeight());
        // a label sits at tile + value * 256 / 300 (y up from the tile's bottom edge), less 4 px;
        // an exact repeat moves it to the midpoint with the repeat's position (without the 4 px)
        assertEquals(Map.of("_minus3_2", "0.0,0.0", "_minus2_2", "256.0,0.0", "_minus3_1", "0.0,256.0",
                "_minus1_0", "512.0,512.0", "Marktplatz", "350.0,542.0", "Goethestraße", "278.0,22.0",
                "Rathaus", "-4.0,-4.0"), positions(map));
        // The tile image becomes the view's background at its full 256 px width.
        assertEquals(256, ((BitmapDrawable) map.findViewWithTag("_minus3_2").getBackground()).getBitmap().getWidth());
        // Children 0 to 3 are the four tiles, which come before any label.
        for (int i = 4; i < map.getChildCount(); i++) { // the labels show their stop's name (read as ISO-8859-15)
            assertEquals(map.getChildAt(i).getTag(), ((TextView) map.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void listedTilesLabelOnlyTheirListedStops() throws Exception {
        // Of these stops only three are expected as labels: Irgendwo and Feldweg, on the same
        // tiles as kept stops, are left out, while Waldweg, alone on its tile, stays.
        ViewGroup map = openMap(new String[] {"-20_0", "-6_-1", "-6_-10"},
                STOP + "|Irgendwo|tile_-20_0.map|10|10",
                STOP + "|SEV_Buer|tile_-20_0.map|10|10",
                STOP + "|Feldweg|tile_-6_-1.map|10|10",
                STOP + "|Goethepl.     SB91|tile_-6_-1.map|10|10",
                STOP + "|Waldweg|tile_-6_-10.map|10|10");
        Set<Object> labels = positions(map).keySet();
        // Tile tags begin with "_", so what remains are the label tags.
        labels.removeIf(tag -> tag.toString().startsWith("_"));
        assertEquals(Set.of("SEV_Buer", "Goethepl.     SB91", "Waldweg"), labels);
    }
}
