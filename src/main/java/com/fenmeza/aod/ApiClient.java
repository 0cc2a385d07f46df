package com.fenmeza.aod;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApiClient {

    private static String unterschrift = "";
    private static String data = "";

    private final static AtomicBoolean senden_idle = new AtomicBoolean(true);
    private final static AtomicBoolean empfangen_idle = new AtomicBoolean(true);


    /**
     * Encodes the given string for use in URLs, optionally replacing % and +
     * characters with words.
     *
     * @param param string to encode
     * @param multi if false, % and + characters are replaced by "prozent" and "plus"
     * @return encoded string
     */
    public static String urlEncode(final String param, final boolean multi) {
        String eintrag = param;
        try {
            eintrag = URLEncoder.encode(eintrag.trim(), "UTF-8");

            if (!multi) {
                eintrag = eintrag.replace("%", "prozent").replace("+", "plus");
            }

        } catch (UnsupportedEncodingException e) {
            System.out.println("Fehler beim Encoden der URL!");
        }
        return eintrag;
    }

    /**
     * Returns response from API query as String.
     *
     * @param pfad Path
     * @param query Query parameters
     * @param addUUID Whether the UUID and user id should be added to the query
     * @return API response in text form
     * @throws IOException if the API query can't be executed
     */
    public static String fetchText(final String pfad, final String query, final boolean addUUID) throws IOException {
        return fetchApi(pfad, query, addUUID, false, false).replace("#trennzeichen#", "|");
    }


    /**
     * Returns response from API query as String.
     *
     * @param pfad Path
     * @param query Query parameters
     * @param addUUID Whether the UUID and user id should be added to the query
     * @param signiert Whether the query should be signed
     * @return API response in text form
     * @throws IOException if the API query can't be executed
     */
    public static String fetchText(final String pfad, final String query, final boolean addUUID, final boolean signiert) throws IOException {
        return fetchApi(pfad, query, addUUID, false, signiert).replace("#trennzeichen#", "|");
    }

    /**
     * Returns response from API query as String.
     *
     * @param pfad path
     * @param query url parameters
     * @param addUUID add the UUID and user id to the query
     * @param deprecated false means the "api/" prefix is added; true sends the
     *                   encoded query as a GET request to the legacy API
     * @param signiert add the signature and data parameters
     * @return API response as String
     * @throws IOException if the API query can't be executed
     */
    public static String fetchApi(String pfad, String query, boolean addUUID, boolean deprecated, boolean signiert) throws IOException {
        if (!deprecated) {
            pfad = "api/" + pfad;
        } else {
            query = "eintrag=" + urlEncode(query, true);
        }
        return postRequest(query, pfad, addUUID, deprecated, signiert);
    }

    public static ArrayList<String> fetchList(String pfad, String query, boolean addUUID) throws IOException {
        return fetchList(pfad, query, addUUID, false, false);
    }

    public static ArrayList<String> fetchList(String pfad, String query, boolean addUUID, boolean deprecated, boolean signiert) throws IOException {
        return splitByPipe(fetchApi(pfad, query, addUUID, deprecated, signiert));
    }

    /**
     * Fordert eine Sonderaktion an und speichert die entschlüsselte
     * Unterschrift für nachfolgende signierte Anfragen.
     */
    public static synchronized void orderSpecialAction() throws IOException {

        while (!senden_idle.get() || !empfangen_idle.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        senden_idle.set(false);

        try {
            data = String.valueOf(Utils.randomInt(10000000, 99999999));

            ArrayList<String> temp = splitByPipe(postRequest("a=fordereSonderaktion&id=" + AppState.getInstance().getUserId() + "&data=" + data, "api/aktion.php", true, false, false));

            unterschrift = Utils.decryptAes(temp.get(0), temp.get(1));

            empfangen_idle.set(false);
        } finally {
            senden_idle.set(true);
        }
    }


    /**
     * Sends a POST request with the given query parameters to a specified path
     * and returns the response.
     *
     * @param query URL parameters
     * @param pfad path
     * @return response from API as plain text
     * @throws IOException if the API query can't be executed
     */
    private static String postRequest(String query, String pfad, boolean addUUID, boolean deprecated, boolean signiert) throws IOException {

        String antwort = "";
        boolean isError = false;

        if (deprecated) {
            return getRequest(query, pfad, addUUID, deprecated, signiert);
        }

        if (addUUID) {
            query += "&uuid=" + AppState.getInstance().getUuid();
            if (!query.contains("&id=")) {
                query += "&id=" + AppState.getInstance().getUserId();
            }
        }

        if (signiert) {
            query += "&unterschrift=" + unterschrift + "&data=" + data;
        }

        try {

            URL wegbeschreibung = new URL(System.getProperty("aod.api", "https://api-host.example/") + pfad);
            wegbeschreibung.toString();

            HttpURLConnection antwortsURLConnection = (HttpURLConnection) wegbeschreibung.openConnection();

            try {
                antwortsURLConnection.setDoInput(true);
                antwortsURLConnection.setDoOutput(true);
                antwortsURLConnection.setUseCaches(false);

                antwortsURLConnection.setRequestMethod("POST");
                antwortsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


                DataOutputStream wr = new DataOutputStream(antwortsURLConnection.getOutputStream());
                wr.writeBytes(query);
                wr.flush();
                wr.close();


                BufferedReader quellcode = null;

                try {
                    quellcode = new BufferedReader(new InputStreamReader(antwortsURLConnection.getInputStream()));
                    String zeile;

                    while ((zeile = quellcode.readLine()) != null) {
                        antwort += (zeile + "\n");
                    }

                    if (antwort.length() > 0) {
                        antwort = antwort.substring(0, antwort.length() - 1);
                    }

                    if (!antwort.endsWith("|")) {
                        isError = true;
                    } else {
                        antwort = antwort.substring(0, antwort.length() - 1);
                    }

                } catch (Exception ex) {
                    // e.g. no server behind a stale kept-alive connection, or a read broken off
                    isError = true;
                    Logger.getLogger(ApiClient.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (quellcode != null) {
                        quellcode.close();
                    }
                }

            } finally {
                antwortsURLConnection.disconnect();
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(ApiClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ApiClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            // no server: the finally block throws
            isError = true;
        } finally {
            empfangen_idle.set(true);
            if (isError) {
                throw new IOException(antwort);
            }
            return antwort;
        }
    }

    /**
     * Sends a GET request with the given query parameters to a specified path
     * and returns the response.
     *
     * @param query URL parameters
     * @param pfad path
     * @return response from API as plain text
     * @throws IOException if the API query can't be executed
     */
    private static String getRequest(String query, String pfad, boolean addUUID, boolean deprecated, boolean signiert) throws IOException {
        String antwort = "";
        InputStream is = null;

        try {
            URL wegbeschreibung;

            if (addUUID) {
                query += "&uuid=" + AppState.getInstance().getUuid();
                if (!query.contains("&id=")) {
                    query += "&id=" + AppState.getInstance().getUserId();
                }
            }

            if (signiert) {
                query += "&unterschrift=" + unterschrift + "&data=" + data;
            }

            wegbeschreibung = new URL("https://legacy-host.example/api/" + pfad + query);
            antwort = wegbeschreibung.toString();

            is = wegbeschreibung.openStream();
            Scanner s = new Scanner(is, "UTF8").useDelimiter("\\Z");

            if (s.hasNext()) {
                antwort = s.next();
            }

        } catch (MalformedURLException antwortMF) {
            System.out.println("Fehler!");

        } finally {
            empfangen_idle.set(true);
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
        // no response body read: the request URL is still stored in antwort
        if (antwort.startsWith("https://legacy-host.example/api/")) {
            antwort = "";
        }
        return antwort;
    }

    /**
     * Splits a String at every occurrence of | and returns the pieces as
     * ArrayList.
     *
     * @param zuSchneiden String to split
     * @return pieces of given String
     */
    private static ArrayList<String> splitByPipe(String zuSchneiden) {
        return split(zuSchneiden, "|");
    }

    public static ArrayList<String> split(String s, String delim) {

        ArrayList<String> eintr = new ArrayList<>();

        if (!s.isEmpty()) {

            s = s + delim;

            while (s.contains(delim)) {
                String tmp = s.substring(0, s.indexOf(delim));
                eintr.add(tmp);
                s = s.substring(s.indexOf(delim) + delim.length());
            }
        }

        for (int i = 0; i < eintr.size(); i++) {
            eintr.set(i, eintr.get(i).replace("#trennzeichen#", "|"));
        }

        return eintr;

    }
}
