package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VerbindungTest extends HostSupport {
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchSounds() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopWatching() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    boolean playing(int sound) {
        return players.stream().anyMatch(p -> p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    static Verbindung verbindung() {
        return Robolectric.buildActivity(Verbindung.class).setup().get();
    }

    static boolean toast(int text) {
        return context().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the notice's OK button and returns what its dismissal started. */
    static Intent confirm(Dialog notice) {
        assertTrue(notice.isShowing());
        ((com.gc.materialdesign.b.a) notice).a().performClick();
        return next();
    }

    void startApiWith(String from, String to) throws Exception {
        startApi(Files.readString(DATA).replace(from, to));
    }

    /** Job 2 on Start: the update notice opens the store on dismissal and sign-in stops, even with a saved account. */
    @Test
    public void updateNoticeOpensTheStoreAndHaltsSignInOnStart() throws Exception {
        startApiWith("version = 1", "version = 2");
        saveAccount("geheim");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.updateVerfuegbar), shadowOf(notice).getTitle());
        assertEquals("market://details?id=com.fenmeza.aod", confirm(notice).getDataString());
        assertNull(next());
        assertEquals(View.VISIBLE, start.findViewById(R.id.button51).getVisibility());
    }

    /** Job 2 on Verbindung: update notice, neueApp 1 (store) and 2 (no store); code 3 and an API that is down show nothing. */
    @Test
    public void noticesOnVerbindung() throws Exception {
        startApiWith("version = 1", "version = 2");
        verbindung();
        assertEquals("market://details?id=com.fenmeza.aod", confirm(ShadowDialog.getLatestDialog()).getDataString());

        startApiWith("neueApp = 0 | com.fenmeza.aod", "neueApp = 1 | com.example.neu");
        verbindung();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Hinweis", shadowOf(notice).getTitle());
        assertEquals("market://details?id=com.example.neu", confirm(notice).getDataString());

        startApiWith("neueApp = 0", "neueApp = 2");
        verbindung();
        assertNull(confirm(ShadowDialog.getLatestDialog()));

        int shown = ShadowDialog.getShownDialogs().size();
        startApiWith("neueApp = 0", "neueApp = 3");
        verbindung();
        api.close();
        verbindung();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Job 4: the typed address connects on 4042 (sound, toast, MainAnzeige) and is saved and restored. */
    @Test
    public void connectsToTheTypedAddressAndSavesIt() throws Exception {
        Verbindung screen = verbindung();
        ((EditText) screen.findViewById(R.id.editText)).setText("127.0.0.1");
        screen.findViewById(R.id.imageButton).performClick();
        waitFor(() -> toast(R.string.verbindungErfolgreich) && playing(R.raw.erfolg));
        opened(MainAnzeige.class);
        assertEquals("127.0.0.1", context().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("ip", ""));
        assertEquals("127.0.0.1", ((EditText) verbindung().findViewById(R.id.editText)).getText().toString());
    }

    /** Jobs 4 and 13: after going back with the display's connect button, the typed address connects again. */
    @Test
    public void connectsAgainAfterGoingBack() throws Exception {
        MainAnzeige display = MainAnzeigeTest.open();
        display.findViewById(R.id.button).performClick();
        Verbindung screen = opened(Verbindung.class);
        screen.findViewById(R.id.imageButton).performClick();
        opened(MainAnzeige.class);
    }

    /** Job 4: no PC on 4042: failure toast and error sound, no screen. */
    @Test
    public void failedConnectSaysSoWithTheErrorSound() throws Exception {
        pc.close();
        Verbindung screen = verbindung();
        ((EditText) screen.findViewById(R.id.editText)).setText("127.0.0.1");
        screen.findViewById(R.id.imageButton).performClick();
        waitFor(() -> toast(R.string.verbindungNichtErfolgreich) && playing(R.raw.fehler));
        assertFalse(playing(R.raw.erfolg));
        assertNull(next());
    }

    /** Job 5: the search (as its button's thread runs it, on the loopback subnet) finds the PC and connects. */
    @Test
    public void searchFindsThePcAndConnects() throws Exception {
        Verbindung screen = verbindung();
        new Thread(() -> screen.scanSubnet("127.0.0")).start();
        opened(MainAnzeige.class);
        assertTrue(toast(R.string.verbindungErfolgreich));
        assertTrue(playing(R.raw.erfolg));
    }

    /** Job 5: a search finding several PCs fills the chooser, and connect goes to the one chosen there. */
    @Test
    public void searchWithSeveralPcsFillsTheChooser() throws Exception {
        Verbindung screen = verbindung();
        try (ServerSocket second = new ServerSocket(4042, 50, InetAddress.getByName("127.0.0.2"))) {
            Thread search = new Thread(() -> {
                screen.scanSubnet("127.0.0");
                screen.updateIpList();
            });
            search.start();
            waitFor(() -> !search.isAlive());
            Spinner chooser = (Spinner) screen.findViewById(R.id.spinner);
            assertEquals(View.VISIBLE, chooser.getVisibility());
            assertEquals(2, chooser.getAdapter().getCount());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // connect goes to the PC chosen there: the search's own connections are taken first
            second.setSoTimeout(500);
            try {
                while (true) second.accept();
            } catch (java.net.SocketTimeoutException drained) {
            }
            chooser.setSelection("127.0.0.2".equals(chooser.getAdapter().getItem(0)) ? 0 : 1);
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.imageButton).performClick();
            second.setSoTimeout(10000);
            second.accept().close();
        }
    }

    /** Job 6: checkBox2 sets the dark/automatic ticket flag, checkBox3 the polling 300 ms / 25 ms. */
    @Test
    public void optionsSetDarkLayoutsAndSlowPolling() {
        AppState.getInstance().setDarkLayout(true);
        AppState.getInstance().setPollInterval(25);
        Verbindung screen = verbindung();
        screen.findViewById(R.id.checkBox2).performClick();
        assertFalse(AppState.getInstance().isDarkLayout());
        screen.findViewById(R.id.checkBox2).performClick();
        assertTrue(AppState.getInstance().isDarkLayout());
        screen.findViewById(R.id.checkBox3).performClick();
        assertEquals(300, AppState.getInstance().getPollInterval());
        screen.findViewById(R.id.checkBox3).performClick();
        assertEquals(25, AppState.getInstance().getPollInterval());
    }

    /** Job 7: the menu items, through the toolbar's real menu. */
    @Test
    public void menuOpensCreditsAboutAndSettings() throws Exception {
        Toolbar toolbar = (Toolbar) verbindung().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.credits, 0);
        opened(Credits.class);
        toolbar.getMenu().performIdentifierAction(R.id.about_us, 0);
        opened(About.class);
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        opened(Passwort_Aendern.class);
    }

    /** Launches Verbindung as if more days had passed since the first launch than RateAppPrompt waits. */
    static void launchDaysLater() {
        context().getSharedPreferences("apprater", 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 10 * 86400000L).commit();
        verbindung();
    }

    /** Job 9: no prompt on the second launch, the prompt on the third, none after "Nein, danke". */
    @Test
    public void ratingPromptFromTheThirdLaunchUntilNoThanks() {
        verbindung();
        launchDaysLater();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        launchDaysLater();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Bewertung", shadowOf(prompt).getTitle());
        ArrayList<View> no = new ArrayList<>();
        prompt.getWindow().getDecorView().findViewsWithText(no, "Nein, danke", View.FIND_VIEWS_WITH_TEXT);
        no.get(0).performClick();
        assertFalse(prompt.isShowing());
        launchDaysLater();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Job 10: the hint, and the ending (System.exit) pending 2 s ahead; it is never run here. */
    @Test
    public void backShowsTheHintAndEndsTheAppTwoSecondsLater() {
        Verbindung screen = verbindung();
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        screen.onBackPressed();
        assertTrue(toast(R.string.nochmalZurueck));
        assertEquals(now + 2000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
    }
}
