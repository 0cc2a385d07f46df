/*
 * Polls without end, every 100 ms. It sends "#####" and reads one reply line. The reply is split
 * into records and each record into fields, and a marker is selected by field 0. A marker is
 * placed when there are at least five fields and the checked fields are not "0" or "-1". The loop
 * stops only when the sleep throws, for example on interrupt.
 */
package com.fenmeza.aod;

import java.util.ArrayList;

public class MapUpdateThread extends Thread {

    @Override
    public void run() {

        boolean weiter = true;

        while (weiter) {

            ArrayList<String> empf;

            try {

                // Records are split at "######" before fields are split at "#####". Because the
                // shorter mark is a prefix of the longer, splitting in the other order would leave
                // stray "#" characters. An exception, such as a failed number parse, skips the
                // rest of that reply.
                empf = ApiClient.split(IoUtil.sendAndReadLine("#####"), "######");
                for (String aktuell : empf) {

                    ArrayList<String> markerdaten = ApiClient.split(aktuell, "#####");

                    if (markerdaten.size() > 0) {
                        Multiplayer_Betriebmap2.getInstance().selectMarker(markerdaten.get(0));

                        // Field 1 goes in as an int, fields 2 and 3 as doubles, and fields 0 and 4
                        // as text.
                        if (markerdaten.size() > 4 && !markerdaten.get(1).equals("0") && !markerdaten.get(2).equals("0") && !markerdaten.get(3).equals("0") && !markerdaten.get(1).equals("-1") && !markerdaten.get(2).equals("-1")) {

                            Multiplayer_Betriebmap2.getInstance().placeMarker(Double.parseDouble(markerdaten.get(2)), Double.parseDouble(markerdaten.get(3)), Integer.parseInt(markerdaten.get(1)), markerdaten.get(0), markerdaten.get(4));

                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
                weiter = false;
            }


        }
    }
}
