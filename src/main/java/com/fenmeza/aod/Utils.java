package com.fenmeza.aod;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private final static ApiClient apiClient = new ApiClient();

    private final static SecureRandom random = new SecureRandom();

    private static Utils instance;

    public Utils() {
        instance = this;
    }

    /**
     * Hängt für jedes Zeichen den dreifachen Zeichencode als Zahl an
     *
     * @param kodieren zu kodierende Zeichenkette
     * @return kodierte Zeichenfolge
     */
    public static String tripleChars(String kodieren) {
        String rueckgabe = "";
        for (int i = 0; i < kodieren.length(); i++) {
            rueckgabe += (kodieren.charAt(i) * 3);
        }
        return rueckgabe;
    }

    /**
     * Ermittelt das heutige Datum in Form von <Jahr>-<Monat>-<Tag>, wenn
     * Internetverbindung besteht. Ansonsten wird der String "" zurückgegeben.
     *
     * @return heutiges Datum als String
     */
    public static String getToday() {

        String rueckgabe = "";

        try {
            rueckgabe = trimToDate(fetchTimestamp());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rueckgabe;
    }

    public static String fetchTimestamp() {

        String rueckgabe = "";

        try {
            rueckgabe = ApiClient.fetchText("anfordern.php", "a=timestamp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rueckgabe;
    }

    /**
     * Wandelt einen Timestamp in eine Zeiteinheit mit gegebenem Definitionsbe-
     * reich um.
     *
     * @param frueh Timestamp von früher
     * @param spaet Timestamp von später
     * @param unit Definitionsbereich der Zeiteinheit
     * @return Zeitspanne zwischen den Timestamps in der gegebenen Einheit
     */
    public static long timeBetween(final Date frueh, final Date spaet, final TimeUnit unit) {
        return unit.convert(spaet.getTime() - frueh.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Schneidet alles ab, was nach dem typischen Datum der Formel
     * jjjj-mm-tt... kommt.
     *
     * @param datum Datum möglicherweise mit Uhrzeit etc.
     * @return Datum im Format jjjj-mm-tt
     */
    public static String trimToDate(final String datum) {
        return datum.substring(0, 10);
    }

    /**
     * Bestimmt die Tage bis ein gegebenes Ablaufdatum erreicht ist.
     *
     * @param ende Ablaufdatum
     * @return Tage bis Ablaufdatum erreicht ist
     */
    public static long daysUntilExpiry(String ende) {
        System.out.println("Ablauf: " + ende);
        System.out.println("Heute: " + trimToDate(getToday()));

        if (ende.equals(trimToDate(getToday()))) {
            return 0;
        }

        return timeBetween(Date.valueOf(trimToDate(getToday())), Date.valueOf(ende), TimeUnit.DAYS) + 1;
    }

    /**
     * Aktualisiert den Zeitpunkt des letzten Logins.
     *
     * @param anmeldeart Anmeldeart
     */
    public static void updateLastLogin(String anmeldeart) {

        try {
            ApiClient.fetchText("aktion.php", "a=updateLetzterLogin&id=" + AppState.getInstance().getUserId() + "&geraet=" + anmeldeart, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rundet eine Double auf 2 Nachkommastellen
     *
     * @param zahl Double-Zahl, die gerundet werden soll
     * @return Auf 2 Nachkommastellen gerundete Double-Zahl
     */
    public static double roundToCents(double zahl) {
        return (double) Math.round(zahl * 100) / 100;
    }

    /**
     * Konvertiert einen Hex-String in ein ByteArray
     *
     * @param s Der Hex-String
     * @return Das korrespondierende ByteArray (null, wenn Fehler)
     */
    private static byte[] hexToBytes(String s) {
        if (s == null) {
            return null;
        } else {
            int len = s.length();
            byte[] data;
            if (len % 2 == 1) {
                data = null;
            } else {
                data = new byte[len / 2];

                for (int i = 0; i < len; i += 2) {
                    data[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
                }
            }
            return data;
        }
    }

    /**
     * Entschlüsselt einen AES-Ciphertext mit dem gegebenen Key und festem
     * CBC-Initialisierungsvektor
     *
     * @param ciphertext Der AES-verschlüsselte Hex-Ciphertext als String
     * @param key Der AES-Key
     * @return Der entschlüsselte String (bei Fehler "")
     */
    public static String decryptAes(String ciphertext, String key) {
        String entschluesselt;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("6382604610673524".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);

            byte[] decrypted = cipher.doFinal(hexToBytes(ciphertext));

            entschluesselt = null;

            try {
                entschluesselt = new String(decrypted, "UTF-8");
            } catch (Exception ignored) {
            }

        } catch (Exception ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
            entschluesselt = "";
        }

        return entschluesselt;
    }

    public static int randomInt(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

}
