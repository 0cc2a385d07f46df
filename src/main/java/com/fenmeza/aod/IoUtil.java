/*
 * Carries the line-based socket traffic with the chat server, plus helpers for reading text files,
 * listing files and naming weekdays. The connection's reader and writer are kept in AppState.
 * connectToServer fetches the port through ApiClient, opens a new socket and replaces both
 * streams; sendLine and sendAndReadLine use them and reconnect and resend once on failure. Both
 * are synchronized on the class, so one thread's request and its reply line stay paired. File
 * listing can scan subdirectories on UploadThread instances that add to the same list, and
 * listFilesWithOptions calls UploadThread.joinAll() before returning it.
 */
package com.fenmeza.aod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoUtil {
    private IoUtil() { }


    //Skip BOM at the start of the reader
    private static void skipBom(Reader reader) {
        try {
            // mark(1) lets reset() go back to the first character whenever it is not U+FEFF, so at
            // most that single character is skipped. On an empty stream, read returns -1 and
            // maybeBom[0] stays '\0', so the reader is reset. An IOException is ignored, and the
            // reader stays wherever it is.
            reader.mark(1);
            char[] maybeBom = new char[1];
            reader.read(maybeBom);
            if(maybeBom[0] != 0xFEFF) {
                reader.reset();
            }
        }
        catch(IOException e) {
        }
    }
    public static ArrayList<String> readLines(String file) {
        return readLinesEncoded(file, "ISO-8859-15");
    }
    //Read Files
    public static ArrayList<String> readLinesEncoded(String file, String encoding) {
        // Errors are swallowed: a missing file or an unsupported encoding name gives an empty
        // list, and a read failure partway through returns the lines read so far.
        ArrayList<String> lines = new ArrayList<String>();
        FileInputStream fis = null;
        Reader reader = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(file);
            reader = new InputStreamReader(fis, encoding);
            br = new BufferedReader(reader);

            skipBom(br);

            String line;
            while((line = br.readLine()) != null) {
                lines.add(line);
            }
        }
        catch(IOException e) { }
        finally {
            // Each stream is closed on its own and close failures are ignored, so one failing
            // close does not skip the others.
            if(fis != null) { try { fis.close(); } catch(IOException e) { } }
            if(reader != null) { try { reader.close(); } catch(IOException e) { } }
            if(br != null) { try { br.close(); } catch(IOException e) { } }
        }

        return lines;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
    /**
     * Parses "dd.MM.yyyy" with a default, lenient SimpleDateFormat, so a day past the month's end
     * rolls over into the next month. Text that cannot be parsed is logged and returns an empty
     * string.
     */
    public static String weekdayName(String date) {
        String dateName = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(date));
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY: dateName="Montag"; break;
                case Calendar.TUESDAY: dateName="Dienstag"; break;
                case Calendar.WEDNESDAY: dateName="Mittwoch"; break;
                case Calendar.THURSDAY: dateName="Donnerstag"; break;
                case Calendar.FRIDAY: dateName="Freitag"; break;
                case Calendar.SATURDAY: dateName="Samstag"; break;
                case Calendar.SUNDAY: dateName="Sonntag"; break;
            }
        } catch (ParseException ex) {
            Logger.getLogger(IoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return dateName;
    }

    // list file
    public static ArrayList<File> listFiles(final String parentDir, final boolean recursive, final String endung, final boolean threaded) {
        // Passes recursive as directoryRecursive as well, and leaves directories out of the
        // result.
        return listFilesWithOptions(parentDir, recursive, endung, threaded, recursive, false);
    }
    public static ArrayList<File> listFilesWithOptions(final String parentDir, final boolean recursive,
            final String endung, final boolean threaded, final boolean directoryRecursive,
            final boolean includeDirectories)
    {
        ArrayList<File> fileList = new ArrayList<File>();
        collectFilesRecursive(parentDir, recursive, endung, fileList, threaded, directoryRecursive, includeDirectories);
        // In threaded mode, subdirectories are scanned by UploadThread instances that add to
        // fileList, and this call runs before the list is returned.
        UploadThread.joinAll();
        return fileList;
    }
    protected static void collectFiles(final String parentDir, final boolean recursive, final String endung,
            ArrayList<File> fileList, final boolean threaded, final boolean directoryRecursive)
    {
        collectFilesRecursive(parentDir, recursive, endung, fileList, threaded, directoryRecursive, false);
    }
    /**
     * recursive applies only to parentDir itself. Each subdirectory is scanned with
     * directoryRecursive as its recursive flag, so recursive=true with directoryRecursive=false
     * goes exactly one level down. An empty endung matches every file. Otherwise the name must end
     * in "." plus endung, case-sensitively, so "txt" matches "a.txt" but not "a.TXT".
     */
    protected static void collectFilesRecursive(final String parentDir, final boolean recursive, final String endung,
            ArrayList<File> fileList, final boolean threaded, final boolean directoryRecursive,
            final boolean includeDirectories)
    {
        File[] files = new File(parentDir).listFiles();
        if(files == null) { return; } // no access or directory doesn't exist
        for (int i = 0; i < files.length; i++) {
            File actualFile = files[i];
            if (actualFile.isDirectory()) {
                if(includeDirectories) {
                    // Adds go through synchronized(fileList) because UploadThread instances may
                    // add to the same list at the same time.
                    synchronized(fileList) { fileList.add(actualFile); }
                }
                if (recursive) {
                    if(!threaded) {
                        collectFilesRecursive(actualFile.getAbsolutePath(), directoryRecursive, endung, fileList, false, directoryRecursive, includeDirectories);
                    }
                    else {
                        // Only directoryRecursive and endung are passed on, not
                        // includeDirectories.
                        new UploadThread(actualFile.getAbsolutePath(), endung, fileList, directoryRecursive).start();
                    }
                }
            }
            else if (actualFile.toString().endsWith("." + endung) || endung.equals("")) {
                synchronized(fileList) { fileList.add(actualFile); }
            }
        }
    }
    
    
    public static void connectToServer(){
        Socket echoSocket = null; //Erstellen der Verbindung
        try {
        	// The port is fetched again on every connect. A reply that is not a number makes
        	// parseInt throw a NumberFormatException, which this method does not catch. The host
        	// comes from the "aod.chat" system property, with a built-in default.
        	int port=Integer.parseInt(ApiClient.fetchText("anfordern.php","a=sonstiges&name=AktuellerPort",false)); 
            echoSocket = new Socket(System.getProperty("aod.chat", "203.0.113.10"), port);
        } catch (UnknownHostException e) {
            System.out.println("Unknown Host :"+ "server.example"); //Host nicht bekannt
        } catch (IOException e) {
            System.out.println("Cant connect to server at "+11844+". Make sure it is running."); //Verbindung fehlgeschlagen
        }


        // If the socket could not be opened, echoSocket is null and the streams in AppState are
        // left unchanged.
        if(echoSocket !=null) {
            try {
            	BufferedReader oldReader = AppState.getInstance().getReader();
            	// The reader decodes UTF-8, while the OutputStreamWriter below uses the platform
            	// default charset.
            	AppState.getInstance().setReader(new BufferedReader(new InputStreamReader(echoSocket.getInputStream(), "UTF-8"))); //EinAusgake initialisieren
            	AppState.getInstance().setWriter(new PrintWriter(new OutputStreamWriter(echoSocket.getOutputStream())));
            	// The new streams are stored first and the previous reader is closed afterwards.
            	if(oldReader != null) { oldReader.close(); } // ends the old connection
            } catch(IOException e) {
                System.out.println("Exception during communication. Server probably closed connection.");
            }
        }
    }
    /**
     * Synchronized so request/reply pairs from different threads cannot interleave on the socket.
     * After a failed read or a closed connection it reconnects, waits one second and sends the
     * same line once more; that reply goes to the caller, and a second failure is thrown.
     */
    public synchronized static String sendAndReadLine(String text) throws IOException {
        sendLine(text); //Text senden

        //Versuchen Antwort zu erhalten, sonst verbindung neu aufbauen
        try{
            String antwort = AppState.getInstance().getReader().readLine();
            // A null from readLine means the stream has ended. Turning it into an IOException
            // sends this case into the reconnect path below, as a null reader's
            // NullPointerException also does.
            if(antwort == null) { throw new IOException("Server closed the connection"); }
            return antwort;

        }catch(Exception e){
            try{
            connectToServer();}catch(Exception e2){
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                // Restores the interrupt flag, so ChatPoller's isInterrupted() check or its next
                // sleep still ends that thread.
                Thread.currentThread().interrupt();
            }
            // The resend happens inside the same synchronized call, so no other thread's line can
            // come between it and its reply.
            sendLine(text);
            String antwort = AppState.getInstance().getReader().readLine();
            if(antwort == null) { throw new IOException("Server closed the connection"); }
            return antwort;
        }
    }

    public synchronized static void sendLine(String text) throws IOException {
        // Connects lazily when either stream is missing. A failing send reconnects and retries
        // once a second later; without a connection then it throws.
        if(AppState.getInstance().getWriter() == null || AppState.getInstance().getReader() == null) { connectToServer(); }//Verbinden

        try{
        	// PrintWriter does not throw IOException from println or flush; it records errors
        	// internally. The catch below therefore mostly fires when no writer exists, for
        	// example because the connect above failed.
        	AppState.getInstance().getWriter().println(text);
        	AppState.getInstance().getWriter().flush();

        }catch(Exception e){

            try{
                connectToServer();}catch(Exception e2){
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
                // The writer is checked before recursing, so the recursive call runs only with a
                // writer in place.
                if(AppState.getInstance().getWriter() == null) { throw new IOException("No connection to the server"); }
                sendLine(text);
        }

    }
}
