package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.BindException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standins.Api;
import standins.Chat;
import standins.Pc;

/**
 * Does the host's part for the tests: the stand-ins on 127.0.0.1 with the app pointed at them,
 * a device id, media, and opening the screens the app starts as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSupport {
    static final Path DATA = Path.of("stubs/server/standins.txt");
    Api api;
    Chat chat;
    Pc pc;

    @Before
    public void startHost() throws Exception {
        pc = bind(() -> Pc.start(4042, DATA));
        chat = bind(() -> Chat.start(8081));
        startApi(Files.readString(DATA));
        System.setProperty("aod.chat", "127.0.0.1");
        // the app's state as a new process has it (the sandbox keeps statics between test classes)
        AppState.getInstance().getConnectedHosts().clear();
        AppState.getInstance().getLoading().set(false);
        AppState.getInstance().getIdle().set(true);
        if (AppState.getInstance().getReader() != null) {
            AppState.getInstance().getReader().close();
        }
        AppState.getInstance().setReader(null);
        AppState.getInstance().setWriter(null);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "testgeraet");
        // Play services read the app's manifest once per process: let that happen while the app is up,
        // not in a client's check that a former test left behind
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context());
    }

    /** Starts a stand-in on its fixed port: a listener closed while its thread waits in accept frees the port a moment later. */
    static <T> T bind(Callable<T> start) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return start.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    /** Starts the API stand-in on data given as the data file's text. */
    void startApi(String data) throws Exception {
        if (api != null) {
            api.close();
        }
        Path file = Files.createTempFile("standins", ".txt");
        Files.writeString(file, data);
        api = Api.start(0, file);
        System.setProperty("aod.api", "http://127.0.0.1:" + api.port() + "/");
    }

    @After
    public void stopHost() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WearCommThread || thread instanceof ChatPoller) {
                thread.interrupt();
            }
        }
        Socket socket = Verbindung.getInstance().getSocket();
        if (socket != null) {
            socket.close();
        }
        pc.close();
        chat.close();
        api.close();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves the stand-in's first account, as Anmeldung does after a login. */
    static void saveAccount(String password) {
        context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("email", "max@example.org").putString("pw", password).putInt("id", 1).commit();
    }

    /** Runs the step while the stand-in answers nothing for three seconds (its replies wait for its lock); returns how long the step took. */
    static long whileSlow(Object standIn, Callable<?> step) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (standIn) {
                held.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // let go
                }
            }
        }).start();
        held.await();
        long start = System.currentTimeMillis();
        step.call();
        return System.currentTimeMillis() - start;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts and opens it as Android would. */
    static <T extends Activity> T opened(Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }
}
