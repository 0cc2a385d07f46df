/*
 * Builds a scrollable map view out of JPG tiles stored under the app's files directory and labels
 * the bus stops read from a scenery text file. loadTiles parses the two grid numbers from each
 * tile name, places a 256 px background per tile and tags it. indexTiles then maps tags to views,
 * and placeStopLabels uses that index to put small text labels at each stop's position. The order
 * matters: labels can only be placed once all tiles are positioned and indexed. Stops with similar
 * cleaned names get one label, and a repeated exact name moves its label toward the new position.
 */
package com.fenmeza.aod;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Multiplayer_Betriebmap extends android.support.v7.app.AppCompatActivity{

    /**
     * Container for every tile and label; loadTiles sets its minimum size to cover the whole grid.
     */
    RelativeLayout mapLayout;
    private ArrayList<TextView> tileViews = new ArrayList<TextView>();
    /**
     * Null until indexTiles runs, so the find methods may only be called after loadTiles has added
     * all tiles.
     */
    private HashMap<Object, TextView> tileViewsByTag;
    /**
     * Maps a raw stop name to its label. A repeated stop uses it to find and move its existing
     * label.
     */
    private HashMap<Object, TextView> labelViewsByTag = new HashMap<Object, TextView>();
    /**
     * Maps a raw stop name to its cleaned form, so each distinct name is cleaned once even though
     * every record compares against all earlier labels.
     */
    private HashMap<String, String> nameCache = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiplayer_betriemap);

        mapLayout = (RelativeLayout) findViewById(R.id.absoluteLayout100);

        loadTiles();
    }

    public void loadTiles()
    {
        // Every file is expected to be named "…tile_A_B.jpg" with two integers A and B, where only
        // the first underscore after "tile_" separates them.
        ArrayList<File> tiles = IoUtil.listFiles(getFilesDir() + "/gladbeck/", false, "jpg", false);

        // The two minima start high and the two maxima start very low, so the first tile always
        // replaces all four. If there are no tiles, the values stay as they are and no tile loop
        // runs.
        int leftmostTile = 1000000;
        int topmostTile = -10000000;
        int bottomTile = -10000000;
        int lastTile = 1000000;



        for(File tile : tiles)
        {
            // For example "tile_-3_7.jpg" becomes "-3_7", and the parsed numbers are -3 and 7. The
            // "B" copies hold the same values.
            String cleanedTileName = tile.getName().substring(tile.getName().indexOf("tile_")+5,tile.getName().indexOf(".jpg"));
            int leftNumber = 0;
            int leftNumberB  = 0;
            int rightNumber = 0;
            int rightNumberB = 0;

            leftNumber = Integer.parseInt(cleanedTileName.substring(0, cleanedTileName.indexOf("_")));
            leftNumberB = Integer.parseInt(cleanedTileName.substring(0, cleanedTileName.indexOf("_")));

            rightNumber = Integer.parseInt(cleanedTileName.substring(cleanedTileName.indexOf("_") + 1));
            rightNumberB = Integer.parseInt(cleanedTileName.substring(cleanedTileName.indexOf("_") + 1));
            if(leftNumber < leftmostTile)
            {
                leftmostTile = leftNumber;
            }

            if(rightNumberB < lastTile)
            {
                lastTile = rightNumberB;
            }

            if(rightNumber > bottomTile)
            {
                bottomTile = rightNumber;
            }

            if(leftNumberB > topmostTile)
            {
                topmostTile = leftNumberB;
            }
        }

        // Both spans are inclusive. With first numbers from -5 to 14 there are 20 columns, which
        // gives a minimum width of 20 × 256 = 5120 px.
        int columns = (topmostTile - leftmostTile) + 1;
        int rows = (bottomTile - lastTile) + 1;
        mapLayout.setMinimumWidth(columns * 256);
        mapLayout.setMinimumHeight(rows * 256);

        for(File tile : tiles)
        {
            String cleanedTileName = tile.getName().substring(tile.getName().indexOf("tile_")+5,tile.getName().indexOf(".jpg"));
            int leftNumber = 0;
            int rightNumber = 0;

            leftNumber = Integer.parseInt(cleanedTileName.substring(0, cleanedTileName.indexOf("_")));
            rightNumber = Integer.parseInt(cleanedTileName.substring(cleanedTileName.indexOf("_") + 1));

            TextView imgView = new TextView(getApplicationContext());
            imgView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(tile.getPath())));
            // The first number sets the column from the left. The second is flipped, so the
            // largest second number ends up in the top row. With bottomTile 10, a tile with 7 gets
            // y = 3 × 256 = 768.
            imgView.setX((leftNumber - leftmostTile) * 256);
            imgView.setY((bottomTile - rightNumber) * 256);

            // "-3_7" becomes "_minus3_7". findTileByMapName builds the same form from a map file
            // name, so the two match.
            imgView.setTag("_" + cleanedTileName.replace("-", "minus"));

            mapLayout.addView(imgView);
            tileViews.add(imgView);
        }

        // Labels look tiles up through the index, so indexing has to happen first.
        indexTiles();
        placeStopLabels();

    }

    private void placeStopLabels()
    {
        ArrayList<String> stopNames = new ArrayList<String>();

        // Records are read in steps of six. Each record's name is at offset 1, its map file at 2
        // and its local x and y at 3 and 4.
        ArrayList<String> lines = IoUtil.readLines(getFilesDir() + "/gladbeck/gladbeck.txt");


        // Each scenery object takes six lines: type, name, map file, x, y, ...
        for (int x = 0; x < lines.size(); x += 6)
        {
            if (lines.get(x).contains("Sceneryobjects\\Generic\\bus_stop.sco"))
            {
                boolean stopNameFound = false;
                boolean busStopExists = false;
                boolean busStopExistsB = false;

                // A label is drawn only while all three flags stay false. These names are always
                // excluded.
                if (lines.get(x + 1).contains("GE-Buerer-Str.") || lines.get(x + 1).contains("GE-Buerer-Ausstieg") || lines.get(x + 1).contains("Buer-Rathaus     91") || lines.get(x + 1).contains("Buer-Rathaus     222") || lines.get(x + 1).contains("GE-Buerer-Straße-U11"))
                {
                    stopNameFound = true;
                }

                // On these tiles only the listed stops are labelled
                if (lines.get(x + 2).contains("_-20_0"))
                {
                    if (lines.get(x + 1).contains("SEV_Buer") || lines.get(x + 1).contains("Recklinghausen 210") || lines.get(x + 1).contains("Herten 211 243") || lines.get(x + 1).contains("Marl 222") || lines.get(x + 1).contains("Hassel 244"))
                    {
                        busStopExists = false;
                    } else
                    {
                        busStopExists = true;
                    }
                }

                if (lines.get(x + 2).contains("_-4_3"))
                {
                    if (lines.get(x + 1).contains("Stadion189E") || lines.get(x + 1).contains("Stadion_#Terminus"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-5_3"))
                {
                    if (lines.get(x + 1).contains("Bohmerstraße"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                // The trailing dot keeps this check from also matching a map file such as
                // "_-7_-10.", and the same holds for "_-6_-1.". The checks that follow all write
                // to the shared busStopExistsB, so the last matching one decides.
                if (lines.get(x + 2).contains("_-7_-1."))
                {
                    if (lines.get(x + 1).contains("STR_ENDE"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-6_-1."))
                {
                    if (lines.get(x + 1).contains("Goethepl.     CE56259") || lines.get(x + 1).contains("Goethepl.     SB91"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-4_-2"))
                {
                    if (lines.get(x + 1).contains("SEV_BahnhofWest") || lines.get(x + 1).contains("Bahnhof West Abfahrt") || lines.get(x + 1).contains("STR_WestBahnhof"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_14_10"))
                {
                    if (lines.get(x + 1).contains("ZOB           7SB16") || lines.get(x + 1).contains("ZOB           6NE21") || lines.get(x + 1).contains("ZOB           6SB91") || lines.get(x + 1).contains("ZOB          13SB29") || lines.get(x + 1).contains("ZOB           16b") || lines.get(x + 1).contains("ZOB           16a"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-5_-9"))
                {
                    if (lines.get(x + 1).contains("Dechenstr."))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-6_-8"))
                {
                    if (lines.get(x + 1).contains("STR_Maschinenhalle"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-9_-10"))
                {
                    if (lines.get(x + 1).contains("Hermanns.     252"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                if (lines.get(x + 2).contains("_-1_-11"))
                {
                    if (lines.get(x + 1).contains("S-Del.Str.     56"))
                    {
                        busStopExistsB = false;
                    } else
                    {
                        busStopExistsB = true;
                    }
                }

                // Only records that passed every exclusion rule reach this point.
                if(!stopNameFound && !busStopExists && !busStopExistsB)
                {

                    TextView tile = null;
                    TextView stopLabel = null;

                    try {

                        boolean stopNameAlreadyExists = false;
                        boolean stopNameAlreadyExistsB = false;

                        String currentStopName = "";

                        if (nameCache.containsKey(lines.get (x + 1)))
                        {
                            currentStopName = nameCache.get (lines.get (x + 1));
                        }
                        else
                        {
                            // Cleaning removes all digits and the start markers and turns ß into
                            // ss. For example "Goethepl.     SB91" becomes "Goethepl.     SB".
                            // "_Start" is removed before "Start" so that its underscore goes too.
                            currentStopName = lines.get (x + 1).replaceAll ("\\d", "")
                                                               .replaceAll ("_Start", "")
                                                               .replaceAll ("_start", "")
                                                               .replaceAll ("_START", "")
                                                               .replaceAll ("start", "")
                                                               .replaceAll ("Start", "")
                                                               .replaceAll ("START", "")
                                                               .replace ("ß", "ss");
                            nameCache.put (lines.get (x + 1), currentStopName);
                        }

                        // Checks this record against every name already labelled. An exact raw
                        // match marks a repeat of the same stop. Cleaned names that contain each
                        // other in either direction mark a similar stop, so "Markt 1" and "Markt
                        // 2" get only one label. A name that cleans to "" counts as contained in
                        // every other name.
                        for (String stopName : stopNames) {
                            String cleanedStopName = "";

                            if (nameCache.containsKey(stopName))
                            {
                                cleanedStopName = nameCache.get (stopName);
                            }
                            else
                            {
                                cleanedStopName = stopName.replaceAll ("\\d", "")
                                                          .replaceAll ("_Start", "")
                                                          .replaceAll ("_start", "")
                                                          .replaceAll ("_START", "")
                                                          .replaceAll ("start", "")
                                                          .replaceAll ("Start", "")
                                                          .replaceAll ("START", "")
                                                          .replace ("ß", "ss");
                                nameCache.put (stopName, cleanedStopName);
                            }

                            if (stopName.equals(lines.get(x + 1)))
                            {
                                stopNameAlreadyExistsB = true;
                            }

                            if(cleanedStopName.contains(currentStopName) || currentStopName.contains(cleanedStopName))
                            {
                                stopNameAlreadyExists = true;

                            }
                        }

                        // An exact raw match also gives equal cleaned names, so a repeat always
                        // skips this branch and falls into the else-if below.
                        if(!stopNameAlreadyExists && !stopNameAlreadyExistsB)
                        {
                            stopLabel = new TextView(getApplicationContext());
                            // If no tile was loaded for the record's map file, the lookup returns
                            // null and getX throws. The catch below then skips the record.
                            tile = findTileByMapName(lines.get(x + 2));
                            // Map position scaled to the 256 px tile
                            double tempX = tile.getX();
                            // The factor is 256/300, so a local x of 300 lands on the tile's right
                            // edge. A tile at x 512 with local x 150 gives 512 + 128 = 640, and
                            // the label then starts at 636.
                            tempX += Double.parseDouble(lines.get(x + 3)) * 0.853333333333333333;
                            stopLabel.setX((int) Math.round(tempX) - 4);
                            // Local y grows upward from the tile's bottom edge. A tile at y 768
                            // with local y 75 gives 768 + 256 − 64 = 960, which becomes 956.
                            double tempY = tile.getY() + 256;
                            tempY -= Double.parseDouble(lines.get(x + 4)) * 0.853333333333333333;
                            stopLabel.setY((int) Math.round(tempY) - 4);
                            stopLabel.setTag(lines.get(x + 1));
                            stopLabel.setText(lines.get(x + 1));
                            stopLabel.setTextColor(Color.BLACK);
                            stopLabel.setTextSize(8);

                            // The list and the map both use the raw name, which is what the
                            // exact-match test and findLabelByTag look up.
                            stopNames.add(lines.get(x + 1));
                            labelViewsByTag.put(stopLabel.getTag(), stopLabel);

                            mapLayout.addView(stopLabel);
                        }
                        else if (stopNameAlreadyExistsB)
                        {
                            // Same stop seen again: move its label to the midpoint of both positions
                            tile = findTileByMapFile(lines.get(x + 2));
                            double tempX = tile.getX();
                            tempX += Double.parseDouble(lines.get(x + 3)) * 0.853333333333333333;
                            stopLabel = new TextView(getApplicationContext());
                            stopLabel.setX((int) Math.round(tempX));
                            double tempY = tile.getY() + 256;
                            tempY -= Double.parseDouble(lines.get(x + 4)) * 0.853333333333333333;
                            stopLabel.setY((int) Math.round(tempY));

                            // The temporary label is never added and only supplies coordinates,
                            // without the 4 px shift. The existing label is removed, moved and
                            // added again. Each further repeat halves again, so with three
                            // sightings the latest counts for half and the first two for a quarter
                            // each.
                            TextView previousLabel = findLabelByTag(lines.get (x + 1));
                            mapLayout.removeView(previousLabel);
                            previousLabel.setX((previousLabel.getX() + stopLabel.getX()) / 2f);
                            previousLabel.setY((previousLabel.getY() + stopLabel.getY()) / 2f);

                            mapLayout.addView(previousLabel);
                        }
                    } catch (Exception e) {
                        // Logs the map file and the record's start index, then carries on with the
                        // next record.
                        System.out.println(lines.get(x + 2) + ": " + x);

                        if (tile != null) {
                            System.out.println("not null");
                        }
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void indexTiles()
    {
        // Rebuilt from scratch on every call. If two tiles share a tag, the later one in tileViews
        // wins.
        this.tileViewsByTag = new HashMap<Object, TextView>();
        for(int i = 0; i < tileViews.size(); i++)
        {
            this.tileViewsByTag.put(tileViews.get(i).getTag(), tileViews.get(i));
        }
    }

    /**
     * "…tile_-3_7.map" gives the tag "_minus3_7". The name must contain "tile_" and ".map", or
     * substring throws.
     */
    public TextView findTileByMapName(String mapName)
    {
        String cleanedTileName = mapName.substring(mapName.indexOf("tile_")+5,mapName.indexOf(".map"));
        String tag = "_" + cleanedTileName.replace("-", "minus");
        return findTileByTag(tag);
    }

    public TextView findTileByTag(String tag)
    {
        // Returns null for a tag that no loaded tile has.
        if(tileViewsByTag.containsKey(tag))
            return tileViewsByTag.get(tag);
        return null;
    }

    /**
     * Computes exactly the same tag as findTileByMapName.
     */
    public TextView findTileByMapFile(String mapFile)
    {
        String cleanedTileName = mapFile.substring(mapFile.indexOf("tile_")+5,mapFile.indexOf(".map"));
        String tag = "_" + cleanedTileName.replace("-", "minus");

        return findTileByTag(tag);
    }

    /**
     * Returns null when no label has been placed under that stop name.
     */
    public TextView findLabelByTag(String tag)
    {
        if (labelViewsByTag.containsKey(tag))
        {
            return labelViewsByTag.get(tag);
        }
        return null;
    }
}
