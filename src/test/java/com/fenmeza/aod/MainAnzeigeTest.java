/*
 * Runs the live display, MainAnzeige, against the PC server that HostSupport starts. open connects
 * through Verbindung, after which WearCommThread polls the PC into AppState and updateRunnable
 * shows what it read. The tests check the shown values, the colour bands of the delay, the door
 * and form buttons, the moves to other screens by button and swipe, and how an ended connection
 * returns to Verbindung. stopPolling and waitForPoll control when AppState changes under a test.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MainAnzeigeTest extends HostSupport {

    /** Connects from Verbindung to the PC stand-in as a user does and opens the live display. */
    static MainAnzeige open() throws Exception {
        AppState state = AppState.getInstance();
        // These settings are made before the screens start, so the display reads them from its
        // first poll; a test that needs ticketShown false has to reset it after open.
        state.setDarkLayout(true);
        state.setTicketShown(true);
        state.setPollInterval(25);
        Verbindung verbindung = Robolectric.buildActivity(Verbindung.class).setup().get();
        ((EditText) verbindung.findViewById(R.id.editText)).setText("127.0.0.1");
        // The click opens a socket to the PC that HostSupport started at the typed address.
        verbindung.findViewById(R.id.imageButton).performClick();
        return opened(MainAnzeige.class);
    }

    /** Stops the poll thread, so that AppState holds what the test puts there. */
    static void stopPolling() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WearCommThread) {
                thread.interrupt();
                // Joining makes sure the thread has ended, not only been asked to, before the test
                // writes AppState.
                thread.join(5000);
            }
        }
    }

    /** Waits until the poll thread has read the PC and updateRunnable has shown it. */
    static void waitForPoll(MainAnzeige screen) throws Exception {
        TextView time = (TextView) screen.findViewById(R.id.textView);
        // Clearing both the stored and the shown time means that a non-empty time can only come
        // from a later poll and update.
        AppState.getInstance().setTime("");
        time.setText("");
        waitFor(() -> time.getText().length() > 0);
    }

    static void swipe(View view, float dx, float dy) {
        // The listener is called directly with a down at 300,300, a move halfway and an up at the
        // end, 10 ms apart.
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long t = android.os.SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    static Object gauge(MainAnzeige screen, String field) throws Exception {
        // Reads a field of the progress bar by name through reflection, so the test needs no
        // getter.
        java.lang.reflect.Field f = screen.getProgressBar().getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen.getProgressBar());
    }

    @Test
    public void showsThePcValuesLive() throws Exception {
        MainAnzeige screen = open();
        // Once this field shows a poll, the other values below are checked from that same display.
        waitFor(() -> text(screen, R.id.textView6).equals("12"));
        assertEquals("42", AppState.getInstance().getSpeed());
        assertEquals(42, gauge(screen, "progress"));
        assertEquals("42", gauge(screen, "title"));
        assertTrue(text(screen, R.id.textView).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("+0,0", text(screen, R.id.textView2));
        assertEquals(screen.getColor(R.color.auswertungsGrün), ((TextView) screen.findViewById(R.id.textView2)).getCurrentTextColor());
        // The screen appends °C to the temperature value.
        assertEquals("21.5\u00b0C", text(screen, R.id.textView8));
        assertEquals("8.0", text(screen, R.id.textView7));
        assertEquals("Naechster Halt: Rathaus", text(screen, R.id.textView11));
        assertEquals("Ziel: Hauptbahnhof", text(screen, R.id.textView13));
    }

    @Test
    public void delayIsColouredByItsBand() throws Exception {
        MainAnzeige screen = open();
        // Without this, a poll would overwrite the delays set below.
        stopPolling();
        TextView delay = (TextView) screen.findViewById(R.id.textView2);
        int green = screen.getColor(R.color.auswertungsGrün);
        int yellow = screen.getColor(R.color.auswertungsGelb);
        int red = screen.getColor(R.color.auswertungsRot);
        // After "+", values below 3,0 are green, 3,0 up to 4,9 yellow, and 5,0 or more red. After
        // "-", values down to -1,9 are green, -2,0 to -3,9 yellow, and -4,0 or below red. Each
        // edge is checked from both sides.
        String[] delays = {"+2,9", "+3,0", "+4,9", "+5,0", "-1,9", "-2,0", "-3,9", "-4,0"};
        int[] colours = {green, yellow, yellow, red, green, yellow, yellow, red};
        for (int i = 0; i < delays.length; i++) {
            AppState.getInstance().setDelay(delays[i]);
            screen.updateRunnable.run();
            assertEquals(delays[i], View.VISIBLE, delay.getVisibility());
            assertEquals(delays[i], colours[i], delay.getCurrentTextColor());
        }
        // The value "," hides the delay field.
        AppState.getInstance().setDelay(",");
        screen.updateRunnable.run();
        assertEquals(View.GONE, delay.getVisibility());
    }

    @Test
    public void deadPollThreadOpensVerbindungAgain() throws Exception {
        open();
        java.net.Socket socket = Verbindung.getInstance().getSocket();
        // the PC ends the connection: the poll thread reads the end of the stream and dies
        socket.shutdownInput();
        // Verbindung opens again without any user action.
        opened(Verbindung.class);
        socket.close();
    }

    @Test
    public void doorButtonsAndFormGoToThePc() throws Exception {
        MainAnzeige screen = open();
        waitFor(() -> "42".equals(AppState.getInstance().getSpeed()));
        View first = screen.findViewById(R.id.imageButton);
        // a PC slow to answer keeps the door's own thread waiting, not the screen
        assertTrue(whileSlow(pc, first::performClick) < 1500);
        // Speed reads 0 while a door is open and 42 once the same button closes it; each of the
        // four doors toggles like this.
        waitFor(() -> "0".equals(AppState.getInstance().getSpeed()));
        first.performClick();
        waitFor(() -> "42".equals(AppState.getInstance().getSpeed()));
        for (int door : new int[] {R.id.ImageButton2, R.id.ImageButton3, R.id.ImageButton4}) {
            screen.findViewById(door).performClick();
            waitFor(() -> "0".equals(AppState.getInstance().getSpeed()));
            screen.findViewById(door).performClick();
            waitFor(() -> "42".equals(AppState.getInstance().getSpeed()));
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so the printed form reply can be checked, and finally restores it
        // even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        View form = screen.findViewById(R.id.button29);
        try {
            assertTrue(whileSlow(pc, form::performClick) < 1500);
            // The button stays disabled until the PC replies, so the form cannot be requested
            // twice at once.
            assertFalse(form.isEnabled());
            waitFor(form::isEnabled);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Formular gezeigt"));
    }

    @Test
    public void ticketAndIbisButtonsAndSwipesMoveOn() throws Exception {
        MainAnzeige screen = open();
        View gestures = screen.findViewById(R.id.relativeLayout);
        screen.findViewById(R.id.button8).performClick();
        opened(Ticket_Verkauf.class);
        // A swipe of 300 px to the left also opens the ticket screen.
        swipe(gestures, -300, 0);
        opened(Ticket_Verkauf.class);
        screen.findViewById(R.id.button50).performClick();
        opened(Ibis.class);
        // Opening Ibis sets the loading flag; clearing it by hand shows that the swipe sets it
        // again on its own.
        assertTrue(AppState.getInstance().getLoading().get());
        AppState.getInstance().getLoading().set(false);
        // A swipe of 300 px downward also opens Ibis.
        swipe(gestures, 0, 300);
        opened(Ibis.class);
        assertTrue(AppState.getInstance().getLoading().get());
    }

    @Test
    public void connectButtonGoesBackToVerbindungOnce() throws Exception {
        MainAnzeige screen = open();
        java.net.Socket socket = Verbindung.getInstance().getSocket();
        screen.findViewById(R.id.button).performClick();
        opened(Verbindung.class);
        // The button stays disabled, so a second click cannot open Verbindung again.
        assertFalse(screen.findViewById(R.id.button).isEnabled());
        // the display's poll thread must not open Verbindung a second time
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof WearCommThread));
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
        socket.close();
    }

    @Test
    public void standingBusOpensTheTicketScreenOnceWhenBothOptionsAreOn() throws Exception {
        // Set before open so the screen starts with it. ticketShown is cleared after open because
        // open sets it.
        AppState.getInstance().setAutoTicket(true);
        MainAnzeige screen = open();
        AppState.getInstance().setTicketShown(false);
        CheckBox option = (CheckBox) screen.findViewById(R.id.checkBox);
        option.performClick();
        // Opening the door brings the speed to 0, so the bus is standing.
        screen.findViewById(R.id.imageButton).performClick();
        waitFor(() -> "0".equals(AppState.getInstance().getSpeed()));
        waitForPoll(screen);
        // After one click on the check box a standing bus opens nothing; after a second click it
        // opens the ticket screen once, and a later poll opens no second one.
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
        option.performClick();
        opened(Ticket_Verkauf.class);
        waitForPoll(screen);
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
    }
}
