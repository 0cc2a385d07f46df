/*
 * Runs the connect screen: the user types an address or picks a scanned host, and the activity
 * connects to it on port 4042 and then opens MainAnzeige. The scan button probes the local subnet
 * on a worker thread, then connects to every host that answered. Once a connection succeeds, the
 * activity keeps the socket's line writer and reader, and other code reaches them through the
 * static instance. The static exchange method sends one command over that shared pair and waits
 * for its one-line reply. Before any of that, onCreate asks the server for update and notice data
 * and may show a message about it.
 */
package com.fenmeza.aod;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Verbindung extends android.support.v7.app.AppCompatActivity {

    private ArrayAdapter<String> adapter;
    private  Button button;
    private  EditText editText;
    private TextView textView;
    private Spinner spinner;
    private String selectedItem;
    /**
     * Static list of addresses that accepted a probe in the current subnet scan. Each scan clears
     * it first, and up to 149 pool threads append to it through the synchronized addFoundHost.
     */
    private static final ArrayList<String> foundHosts = new ArrayList<String>();
    private Socket socket = null;
    private ConnectThread connectThread;
    private MediaPlayer erfolgMp3;
    private MediaPlayer fehlerMp3;
    private ButtonRectangle button85;
    /**
     * Set both by the constructor and in onCreate, so worker threads and other classes reach the
     * running activity through getInstance and runOnUiThread.
     */
    private static Verbindung instance;
    private CheckBox checkBox;
    private CheckBox checkBox2;
    private PrintWriter writer;
    private BufferedReader reader;
    /**
     * Each of the socket, writer, reader and last address has its own static lock, so reading one
     * field never waits on a thread that is setting another.
     */
    private static final Object writerLock = new Object();
    private static final Object readerLock = new Object();
    private static final Object socketLock = new Object();
    private static final Object ipLock = new Object();
    private String lastIp;

    public Verbindung() {
        instance = this;
    }

    /**
     * Returns the most recently constructed activity. If none exists yet, it builds a bare
     * Verbindung whose onCreate never ran, so its views, socket and streams are all null.
     */
    public static Verbindung getInstance() {
        if(instance != null) {
            return instance;
        } else {
            instance = new Verbindung();
            return instance;
        }
    }
    private boolean exitPending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verbindung);
        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        instance = this;
        // Allows blocking work on the main thread, which the fetchList calls below need because
        // they run directly inside onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        editText = (EditText) findViewById(R.id.editText);
        final Button imageButton = (Button) findViewById(R.id.imageButton);
        textView = (TextView) findViewById(R.id.textView4);
        spinner = (Spinner) findViewById(R.id.spinner);
        button  = (Button) findViewById(R.id.button);
        checkBox = (CheckBox) findViewById(R.id.checkBox2);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox3);
        button85 = (ButtonRectangle)  findViewById(R.id.button85);
        // The last address typed is kept under "ip" in the private "settings" file and is restored
        // into the field at each start; with no saved value the field starts empty.
        final SharedPreferences prefs = getSharedPreferences("settings", 0);
        editText.setText(prefs.getString("ip", ""));
        button85.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
        try {
            // The reply is read by position: index 10 is parsed as the newest version code and
            // index 11 as the package name. A short list, a non-number or a failed package lookup
            // throws, and the catch below then skips the notice.
            ArrayList<String> liste = ApiClient.fetchList("anfordern.php", "a=updateVersion", false);
            int nummer= Integer.parseInt(liste.get(10));
            final String packageName=liste.get(11);
            int versionInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Example: a server value of 12 against an installed versionCode of 11 shows the
            // notice; 11 against 11 shows nothing.
            if (nummer>versionInt){
                final com.gc.materialdesign.b.a logo = new com.gc.materialdesign.b.a(instance,getString(R.string.updateVerfuegbar), getString(R.string.updateVerfuegbarText) );
                logo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            // no store app to open the page
                        }
                    }
                });
                logo.show();
                // The first returned button gets the shared ripple speed and the OK label; the
                // second is hidden, so only one button is left.
                ButtonFlat buttonFlat = logo.a();
                buttonFlat.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
                buttonFlat.setText(getString(R.string.ok));
                ButtonFlat flat = logo.b();
                flat.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Index 0 selects the case. For 1 and 2, index 3 and index 2 supply the two strings,
            // and for 1 index 1 supplies the package. Code 1 opens the store page on dismiss, code
            // 2 does nothing on dismiss, and 0, negatives or 3 and above show nothing. Any
            // exception here is dropped without a trace.
            final ArrayList<String> listen = ApiClient.fetchList("anfordern.php", "a=neueApp", false);
            final String code=listen.get(0);
            int resc=Integer.parseInt(code);
            if(resc>0){
                if(resc<3) {
                    final com.gc.materialdesign.b.a logo;
                    logo = new com.gc.materialdesign.b.a(instance, listen.get(3), listen.get(2));
                    if (resc == 1) {
                        logo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listen.get(1))));
                                } catch (ActivityNotFoundException e) {
                                    // no store app to open the page
                                }
                            }
                        });
                    } else if (resc == 2) {
                        logo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                    }
                    logo.show();
                    ButtonFlat buttonFlat = logo.a();
                    buttonFlat.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
                    buttonFlat.setText(getString(R.string.ok));
                    ButtonFlat flat = logo.b();
                    flat.setVisibility(View.GONE);
                }
            }
        }  catch (Exception e){
        }
        // Both boxes only write to AppState when they change; nothing in this file reads AppState
        // back to preset them.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.getInstance().setDarkLayout(isChecked);
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked polls every 300 ms, unchecked every 25 ms.
                    AppState.getInstance().setPollInterval(300);
                } else {
                    AppState.getInstance().setPollInterval(25);
                }
            }
        });
        RateAppPrompt.onAppLaunch(Verbindung.this);
        // Shows the chooser right away if AppState still holds two or more hosts, for example
        // after returning to this screen.
        updateIpList();
        // In the enabled mode the screen always offers manual entry: the spinner is hidden and the
        // scan button, address field and prompt are shown.
        if(AppState.getInstance().getEnabled()){
            spinner.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            textView.setText(R.string.ipEingeben);
        }
        if(AppState.getInstance().isReady()){
            textView.setText(getString(R.string.ipEingeben) + "\n\n" + getString(R.string.freiesSpielOmsiDirektStarten));
        }
        erfolgMp3 = MediaPlayer.create(Verbindung.this, R.raw.erfolg);
        fehlerMp3 = MediaPlayer.create(Verbindung.this, R.raw.fehler);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan button stays disabled until the scan thread ends, so two scans never
                // overlap. It is enabled again through runOnUiThread because views may only change
                // on the UI thread.
                button.setEnabled(false);
                Toast.makeText(getApplicationContext(), R.string.ipsWerdenGesucht, Toast.LENGTH_LONG).show();
                Thread t = new Thread() {
                    @SuppressWarnings("unused")
                    public void run() {
                        // Hosts are cleared before the scan, so the chooser only lists hosts found
                        // by this run.
                        AppState.getInstance().getConnectedHosts().clear();
                        scanLocalNetwork();
                        updateIpList();
                        instance.runOnUiThread(new Runnable() {
                            public void run() {
                                button.setEnabled(true);
                            }
                        });

                    }
                };
                t.start();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = adapter.getItem(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageButton.setEnabled(false);
                Thread t = new Thread() {
                    @SuppressWarnings("unused")
                    public void run() {
                        // The typed address is saved before connecting, so it is restored even
                        // when the connection fails.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ip", editText.getText().toString());
                        editor.apply();
                        // The spinner selection is used while the chooser is shown (two or more
                        // hosts), otherwise the typed address. Both paths connect on port 4042.
                        if (AppState.getInstance().getConnectedHosts().size() < 2) {
                            AppState.getInstance().setHost(editText.getText().toString());
                            if (!AppState.getInstance().getEnabled()) {
                                connectThread = new ConnectThread(AppState.getInstance().getHost(), 4042);
                            } else {
                                connectThread = new ConnectThread(AppState.getInstance().getHost(), 4042);
                            }
                        } else {
                            AppState.getInstance().setHost(selectedItem);
                            if (!AppState.getInstance().getEnabled()) {
                                connectThread = new ConnectThread(AppState.getInstance().getHost(), 4042);
                            } else {
                                connectThread = new ConnectThread(AppState.getInstance().getHost(), 4042);
                            }
                        }
                        // Starting and then joining makes the connection attempt synchronous on
                        // this worker thread, so the socket field can be checked once join
                        // returns.
                        connectThread.start();
                        try {
                            connectThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (socket != null){
                            if(socket.isConnected()){
                                erfolgMp3.start();
                                instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.verbindungErfolgreich, Toast.LENGTH_LONG).show();
                                    }
                                });
                                try {
                                    // The writer is built with autoflush set, so each println is
                                    // sent at once. Both streams must be set before MainAnzeige
                                    // opens, because exchange reads them through getInstance.
                                    Verbindung.getInstance().setWriter(new PrintWriter(new BufferedWriter(new OutputStreamWriter(Verbindung.getInstance().getSocket().getOutputStream())), true));
                                    Verbindung.getInstance().setReader(new BufferedReader(new InputStreamReader(Verbindung.getInstance().getSocket().getInputStream())));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                startActivity(new Intent(instance, MainAnzeige.class));
                            }
                        }else{
                            showConnectionFailed();
                            // Clearing the host on failure leaves no address behind from an
                            // attempt that did not connect.
                            AppState.getInstance().setHost("");
                            fehlerMp3.start();
                        }
                        instance.runOnUiThread(new Runnable() {
                            public void run() {
                                imageButton.setEnabled(true);
                            }
                        });

                    }
                };
                t.start();
            }
        });
        button85.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, Multiplayer_Betriebwahl.class);
                startActivity(intent);
            }
        });
    }

    @SuppressWarnings("unused")
    public void scanSubnet(String subnet) {
        ExecutorService es = Executors.newFixedThreadPool(150);
        foundHosts.clear();
        for (int i = 1; i < 150; i++) {
            final String host = subnet + "." + i;
            es.execute(new Runnable() {
                public void run() {
                    SocketAddress sockaddr = new InetSocketAddress(host, 4042);
                    Socket soc = new Socket();
                    try {
                        soc.connect(sockaddr, 2000);
                        addFoundHost(host);
                    } catch (Exception ignored) {

                    } finally {
                        try {
                            soc.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
        System.out.println(1);
        // shutdown accepts no new probes, and the wait is capped at 5000 ms. Since each probe
        // times out after 2000 ms, the wait normally ends early. If it is interrupted, the scan
        // goes on with whatever hosts have been found so far.
        es.shutdown();
        try {
            es.awaitTermination(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        System.out.println(2);
        // A ConnectThread is started for every host that answered, all at once, and every one is
        // joined before any result is checked. The connectThread field is left holding the last
        // one started.
        ArrayList<ConnectThread> threads = new ArrayList<ConnectThread>();
        for (String host : foundHosts) {
            connectThread = new ConnectThread(host, 4042);
            connectThread.start();
            threads.add(connectThread);
        }
        for (ConnectThread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }

        // With at most one connected host, the socket is judged here: success sets up the streams,
        // and a null or unconnected socket runs the failure path. With two or more, nothing
        // happens here; the caller's updateIpList then shows the chooser.
        if (AppState.getInstance().getConnectedHosts().size() <= 1) {
        try{
            if (socket != null){
                if(socket.isConnected()){
                    erfolgMp3.start();
                    instance.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.verbindungErfolgreich, Toast.LENGTH_LONG).show();
                        }
                    });
                    try {
                        Verbindung.getInstance().setWriter(new PrintWriter(new BufferedWriter(new OutputStreamWriter(Verbindung.getInstance().getSocket().getOutputStream())), true));
                        Verbindung.getInstance().setReader(new BufferedReader(new InputStreamReader(Verbindung.getInstance().getSocket().getInputStream())));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // In the enabled mode, success closes this screen and returns to the previous
                    // one; otherwise MainAnzeige is opened.
                    if(AppState.getInstance().getEnabled()){
                        finish();
                    }else{
                        startActivity(new Intent(instance, MainAnzeige.class));
                    }
                }else{
                    showConnectionFailed();
                    AppState.getInstance().setHost("");
                    fehlerMp3.start();
                }
            }else{
                showConnectionFailed();
                AppState.getInstance().setHost("");
                fehlerMp3.start();
            }

                }catch (Exception e){}
        }
    }
    private static final Object exchangeLock = new Object();

    /**
     * Sends one command line to the PC and reads its reply line. The poll thread, the click
     * handlers and the ticket threads share one socket, so each holds the lock until its own reply
     * is read; otherwise one may take the other's reply.
     */
    public static String exchange(String command) throws IOException {
        // The lock is held across send and read so that each caller gets its own reply. readLine
        // returns null once the PC closes the stream, and a write error raises no exception,
        // because PrintWriter swallows it.
        synchronized (exchangeLock) {
            getInstance().getWriter().println(command);
            getInstance().getWriter().flush();
            return getInstance().getReader().readLine();
        }
    }

    public PrintWriter getWriter(){
        synchronized (writerLock) {
            return writer;
        }
    }

    /**
     * The setters and the reader and socket getters also synchronize on the activity, in addition
     * to each field's own static lock.
     */
    public synchronized void setWriter(PrintWriter writer) {
        synchronized (writerLock) {
        this.writer=writer;
    }
    }

    public synchronized BufferedReader getReader() {
        synchronized (readerLock) {
            return reader;
        }
    }

    public synchronized void setReader(BufferedReader reader) {
        synchronized (readerLock) {
            this.reader =reader;
        }
    }

    public synchronized Socket getSocket() {
        synchronized (socketLock) {
            return socket;
        }
    }

    public synchronized void setSocket(Socket socket) {
        synchronized (socketLock) {
           this.socket=socket;
        }
    }

    public void setLastIp(String lastIp) {
        synchronized (ipLock) {
            this.lastIp = lastIp;
        }
    }

    @SuppressWarnings("unused")
    public void scanLocalNetwork() {
        String ip = LocalAddress.getAddress(true);
        // strip the last octet to get the subnet prefix
        do {
            ip = ip.substring(0, ip.length() - 1);
        } while (ip.charAt(ip.length() - 1) != '.');
        scanSubnet(ip.substring(0, ip.length() - 1));
    }

    /**
     * Static and synchronized, so probes running concurrently on pool threads take turns adding to
     * the shared list.
     */
    public static synchronized void addFoundHost(String hostname) {
        foundHosts.add(hostname);
    }

    public void updateIpList() {
        // With two or more hosts, the list is copied into a new adapter on the UI thread and the
        // screen switches to the chooser, hiding the scan button and the address field. Otherwise
        // only the spinner is hidden.
        if(AppState.getInstance().getConnectedHosts().size()>1) {
            instance.runOnUiThread(new Runnable() {
                @SuppressWarnings("ReplaceAllDot")
                public void run() {
                    List<String> ips = new ArrayList<String>();
                    for (int i = 0; i < AppState.getInstance().getConnectedHosts().size(); i++) {
                        ips.add(AppState.getInstance().getConnectedHosts().get(i));
                    }
                    // A new adapter replaces the old one each time, and the spinner listener reads
                    // selectedItem from whichever adapter is current.
                    adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, ips);
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    spinner.setAdapter(adapter);
                    textView.setText(R.string.mehrerIps);
                    button.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
            });
        }else{
            spinner.setVisibility(View.GONE);
        }
    }
    @SuppressWarnings("ALL")
    @Override
    public void onBackPressed() {
        // Each back press shows the hint and schedules a runnable that ends the whole process 2000
        // ms later.
        exitPending = true;
        Toast.makeText(this, this.getResources().getString(R.string.nochmalZurueck), Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                exitPending = false;
                System.exit(0);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    private void showConnectionFailed() {
        // The message depends on the enabled mode. Both are posted through runOnUiThread because
        // the connect and scan threads call this method.
        if(!AppState.getInstance().getEnabled()) {
            instance.runOnUiThread(new Runnable() {
                @SuppressWarnings("ReplaceAllDot")
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.verbindungNichtErfolgreich, Toast.LENGTH_LONG).show();
                }
            });
        }else{
            instance.runOnUiThread(new Runnable() {
                @SuppressWarnings("ReplaceAllDot")
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.verbindungNichtErfolgreichOmsi, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by their title against the localized strings. An item that matches
        // none of them still returns true, so it counts as handled.
        if(item.getTitle().equals(getString(R.string.credits))){
            Intent intent = new Intent(getApplicationContext(), Credits.class);
            startActivity(intent);
        }else if(item.getTitle().equals(getString(R.string.about_us))){
            Intent intent = new Intent(getApplicationContext(), About.class);
            startActivity(intent);
        }else if(item.getTitle().equals(getString(R.string.settings))){
            Intent intent = new Intent(getApplicationContext(), Passwort_Aendern.class);
            startActivity(intent);
        }
        return true;
    }
}
