/*
 * Drives the multiplayer screens under Robolectric against the test host's API and chat server. It
 * covers the company chooser, the overview, viewing the shift plan, signing off from shifts, and
 * the chat. The static helpers chain the screens in order: signIn ends at Verbindung, betriebwahl
 * at the company chooser, and uebersicht at one company's overview, so each test begins where it
 * needs to. chatServer seeds messages and online users by talking to the chat socket as a second
 * client. Many checks use waitFor because the screens fill their text from background work.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MultiplayerTest extends HostSupport {

    /** Signs in as the app does (account 1 in companies 1 and 2) up to Verbindung. */
    static Verbindung signIn(HostSupport host) throws Exception {
        // Widening the account line in the data text before serving it is what gives the company
        // chooser two entries instead of one.
        host.startApi(Files.readString(DATA).replace("Max Mustermann | 1", "Max Mustermann | 1,2"));
        saveAccount("geheim");
        // Building Start is enough, because it signs in with the account saved just before and
        // moves on to Verbindung.
        Robolectric.buildActivity(Start.class).setup();
        return opened(Verbindung.class);
    }

    static Multiplayer_Betriebwahl betriebwahl(HostSupport host) throws Exception {
        signIn(host).findViewById(R.id.button85).performClick();
        return opened(Multiplayer_Betriebwahl.class);
    }

    /**
     * company is a spinner position, so 0 picks the first company and 1 the second. button86 then
     * opens the overview for that choice.
     */
    static Multiplayer_Uebersicht uebersicht(HostSupport host, int company) throws Exception {
        Multiplayer_Betriebwahl wahl = betriebwahl(host);
        ((Spinner) wahl.findViewById(R.id.spinner2)).setSelection(company);
        wahl.findViewById(R.id.button86).performClick();
        return opened(Multiplayer_Uebersicht.class);
    }

    /** Sends lines to the chat socket as another client; the last one must get a reply, which is returned. */
    static String chatServer(String... lines) throws Exception {
        // Each call opens a fresh connection and sends every line with autoflush. It then blocks
        // on a single readLine, so only one reply line is read; readLine gives null if the server
        // closes first. Both streams close when the try ends.
        try (Socket socket = new Socket("127.0.0.1", 8081);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            for (String line : lines) {
                out.println(line);
            }
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    @Test
    public void chosenCompanyShowsItsNameAndWhoIsOnlineAndBackReturnsToVerbindung() throws Exception {
        // Marks Erika Beispiel as present in company 2's chat before the overview for the second
        // company opens, so its online list has her.
        chatServer("aktuellerChat##-##2##-##Erika Beispiel");
        Multiplayer_Betriebwahl wahl = betriebwahl(this);
        Spinner spinner = (Spinner) wahl.findViewById(R.id.spinner2);
        // Two entries because signIn widened the account to companies 1 and 2; position 1 is the
        // company whose name is checked on the overview.
        assertEquals(2, spinner.getCount());
        assertEquals("Stadtbus Musterstadt", spinner.getItemAtPosition(0));
        spinner.setSelection(1);
        wahl.findViewById(R.id.button86).performClick();
        // A one-slot array lets the lambda hand out the opened screen, since a lambda may only
        // capture effectively final locals.
        Multiplayer_Uebersicht[] shown = new Multiplayer_Uebersicht[1];
        // a chat server slow to answer does not keep the screen from opening
        assertTrue(whileSlow(chat, () -> shown[0] = opened(Multiplayer_Uebersicht.class)) < 1500);
        Multiplayer_Uebersicht uebersicht = shown[0];
        assertEquals("Regionalverkehr Beispieltal", text(uebersicht, R.id.textView42));
        // The online list arrives later than the screen, hence the wait. The expected text is the
        // heading, a newline, then each name followed by a newline.
        waitFor(() -> text(uebersicht, R.id.textView43).equals(uebersicht.getString(R.string.gerade_online) + "\nErika Beispiel\n"));

        uebersicht.onBackPressed();
        Intent back = shadowOf(uebersicht).getNextStartedActivity();
        assertEquals(Verbindung.class.getName(), back.getComponent().getClassName());
        // Exact equality means the back intent carries these two flags and no others, so
        // Verbindung starts as the only screen of a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    public void withoutApiBetriebwahlSaysSoAndItsButtonOpensNothing() throws Exception {
        Verbindung verbindung = signIn(this);
        // The API goes away only after sign-in, so the chooser itself still opens but finds
        // nothing to load.
        api.close();
        verbindung.findViewById(R.id.button85).performClick();
        Multiplayer_Betriebwahl wahl = opened(Multiplayer_Betriebwahl.class);
        assertEquals(wahl.getString(R.string.keineVerbindungZurDatenbank), text(wahl, R.id.textView47));
        wahl.findViewById(R.id.button86).performClick();
        // With no data loaded, the continue button starts no activity at all.
        assertNull(shadowOf(wahl).getNextStartedActivity());
    }

    @Test
    public void shiftPlanByWeekdayRefreshesToNoneAndNoConnection() throws Exception {
        uebersicht(this, 0).findViewById(R.id.button87).performClick();
        Multiplayer_Dienstplan_Ansehen screen = opened(Multiplayer_Dienstplan_Ansehen.class);
        // The plan loads in the background; any text at all means the first load is done.
        waitFor(() -> text(screen, R.id.textView40).length() > 0);
        // R.string.dl stands between label and value
        assertEquals(("Montag, 12.05.2025\n\nKarte~Musterstadt\nFahrt~Linie 7 Umlauf 1\nBus~104 (Gelenkbus)\n\n"
                + "\n\nDienstag, 13.05.2025\n\nKarte~Musterstadt\nFahrt~Linie 7 Umlauf 2\nBus~nach Wahl\n\n"
                + "\n\nDonnerstag, 15.05.2025\n\nKarte~Musterstadt\nFahrt~Linie 12 Umlauf 3\nBus~211 (Solobus)\n\n")
                .replace("~", screen.getString(R.string.dl)), text(screen, R.id.textView40));

        // The (?m) flag makes ^ and $ match at every line, so every line starting with "schicht =
        // " is blanked. The screen then switching to the no-shift text proves it keeps refreshing
        // on its own.
        startApi(Files.readString(DATA).replaceAll("(?m)^schicht = .*$", ""));
        waitFor(() -> text(screen, R.id.textView40).equals(screen.getString(R.string.keineSchichtZugeteilt)));
        api.close();
        // A further refresh after the API closes replaces the plan with the no-connection text.
        waitFor(() -> text(screen, R.id.textView40).equals(screen.getString(R.string.keineVerbindungZurDatenbank)));
    }

    @Test
    public void signingOffRemovesTheShiftsFromThePlan() throws Exception {
        Multiplayer_Uebersicht uebersicht = uebersicht(this, 0);
        uebersicht.findViewById(R.id.button88).performClick();
        Multiplayer_Dienstplan_Abmelden abmelden = opened(Multiplayer_Dienstplan_Abmelden.class);
        abmelden.findViewById(R.id.button91).performClick();
        // The count 3 matches the three days the plan shows for this account in the shift plan
        // test.
        assertEquals(abmelden.getString(R.string.schichtenAbgemeldet, "3"), text(abmelden, R.id.textView48));

        // Reopening from the same overview shows the plan after signing off, which must now be
        // empty.
        uebersicht.findViewById(R.id.button87).performClick();
        Multiplayer_Dienstplan_Ansehen plan = opened(Multiplayer_Dienstplan_Ansehen.class);
        waitFor(() -> text(plan, R.id.textView40).length() > 0);
        assertEquals(plan.getString(R.string.keineSchichtZugeteilt), text(plan, R.id.textView40));
    }

    /** The threads running code of the shift plan screen. */
    static Set<Thread> planThreads() {
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().startsWith(Multiplayer_Dienstplan_Ansehen.class.getName())))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void leavingTheShiftPlanEndsItsRefresh() throws Exception {
        Multiplayer_Uebersicht uebersicht = uebersicht(this, 0);
        Set<Thread> before = planThreads();
        uebersicht.findViewById(R.id.button87).performClick();
        // The screen is built from the started intent with a controller rather than fetched with
        // opened, so the test can drive pause, stop and destroy itself.
        ActivityController<Multiplayer_Dienstplan_Ansehen> plan = Robolectric.buildActivity(
                Multiplayer_Dienstplan_Ansehen.class, shadowOf(uebersicht).getNextStartedActivity()).setup();
        waitFor(() -> text(plan.get(), R.id.textView40).length() > 0);
        Set<Thread> refresh = planThreads();
        refresh.removeAll(before);
        // Subtracting the threads from before opening leaves exactly the one refresh thread the
        // screen started.
        assertEquals(1, refresh.size());
        plan.get().onBackPressed();
        plan.pause().stop().destroy();
        // Only the thread found above is watched; it must end once the screen is destroyed.
        waitFor(() -> !refresh.iterator().next().isAlive());
    }

    /**
     * 60 characters with no space: 26 lowercase letters, 10 digits and A to X.
     */
    static final String WORD = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWX";

    @Test
    public void chatShowsTheCompanysMessagesOnceAndSendsWhatIsTyped() throws Exception {
        // The trailing ####1 or ####2 ties a message to a company. Only the first belongs to the
        // chosen first company, so the second must never show. The last line is the one that gets
        // a reply.
        chatServer("chatErika Beispiel: Hallo 'Max'####1", "chatErika Beispiel: Nur Betrieb zwei####2", "geradeOnline##-##1");
        uebersicht(this, 0).findViewById(R.id.button89).performClick();
        Multiplayer_Chat chat = opened(Multiplayer_Chat.class);
        // Each shown message begins with a newline, including the first.
        String shown = "\nErika Beispiel: Hallo 'Max'";
        waitFor(() -> text(chat, R.id.textView49).equals(shown));

        EditText input = (EditText) chat.findViewById(R.id.editText4);
        chat.findViewById(R.id.button92).performClick(); // empty: not sent
        input.setText("Bis gleich 'Erika' " + WORD);
        chat.findViewById(R.id.button92).performClick();
        // A sent message clears the input field at once.
        assertEquals("", input.getText().toString());
        // The sender is the signed-in name. The 60-character word is shown broken by a space after
        // each 28 characters: 28, then 28, then the last 4.
        String sent = "\nMax Mustermann: Bis gleich 'Erika' abcdefghijklmnopqrstuvwxyz01 23456789ABCDEFGHIJKLMNOPQRST UVWX";
        waitFor(() -> text(chat, R.id.textView49).endsWith(sent));
        // a later message proves that polls went on
        chatServer("chatErika Beispiel: Bis dann####1", "geradeOnline##-##1");
        waitFor(() -> text(chat, R.id.textView49).endsWith("Bis dann"));
        // Exact equality proves that no message appears twice and that the other company's message
        // never appears.
        assertEquals(shown + sent + "\nErika Beispiel: Bis dann", text(chat, R.id.textView49));
    }

    @Test
    public void reopenedChatEndsTheOldPollerAndShowsEachMessageOnce() throws Exception {
        chatServer("chatErika Beispiel: Eins####1", "chatErika Beispiel: Zwei####1", "geradeOnline##-##1");
        Multiplayer_Uebersicht uebersicht = uebersicht(this, 0);
        ChatPoller first;
        synchronized (IoUtil.class) { // the first poll waits for the screen, then gets both messages at once
            uebersicht.findViewById(R.id.button89).performClick();
            opened(Multiplayer_Chat.class);
            // Taken while the lock is held, so this is the poller started for the first screen.
            first = ChatPoller.getInstance();
        }
        // the poller has handed "Eins" to the (paused) UI thread and waits for it with "Zwei"
        long end = System.currentTimeMillis() + 10000;
        // Polls in 5 ms steps for up to 10 s until the idle flag turns false. That marks the
        // poller as busy handing over, so the second chat opens while the first poller still holds
        // Zwei.
        while (AppState.getInstance().getIdle().get()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        uebersicht.findViewById(R.id.button89).performClick();
        // Built from the started intent and set up directly, so the new screen starts while the
        // first one still exists.
        Multiplayer_Chat again = Robolectric.buildActivity(Multiplayer_Chat.class,
                shadowOf(uebersicht).getNextStartedActivity()).setup().get();
        // Opening the chat again must end the first poller.
        waitFor(() -> !first.isAlive());
        chatServer("chatErika Beispiel: Drei####1", "geradeOnline##-##1");
        waitFor(() -> text(again, R.id.textView49).endsWith("Drei"));
        // Each of the three messages appears once, although Zwei was still held by the ended
        // poller when the new screen started.
        assertEquals("\nErika Beispiel: Eins\nErika Beispiel: Zwei\nErika Beispiel: Drei", text(again, R.id.textView49));
    }

    @Test
    public void chatLinkConnectsAgainWhenClosedAndTheChatSaysWhenTheServerIsGone() throws Exception {
        chatServer("chatErika Beispiel: Hallo####1", "geradeOnline##-##1");
        // Port 0 gets a free ephemeral port on loopback with a backlog of 1;
        // closing.accept().close() below ends the server side of link at once.
        try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket link = new Socket(InetAddress.getLoopbackAddress(), closing.getLocalPort())) {
            closing.accept().close(); // the server has closed this connection
            // AppState now reads and writes over a connection the peer has already closed.
            AppState.getInstance().setReader(new BufferedReader(new InputStreamReader(link.getInputStream())));
            AppState.getInstance().setWriter(new PrintWriter(link.getOutputStream()));
            // The chat line still comes back, so sendAndReadLine must have connected again after
            // the closed link failed.
            assertEquals("Erika Beispiel: Hallo", IoUtil.sendAndReadLine("aktuellerChat##-##1##-##Max Mustermann"));
        }
        // Now the chat server itself is gone, and AppState's link is closed and cleared, so
        // opening the chat cannot reach it.
        chat.close();
        AppState.getInstance().getReader().close();
        AppState.getInstance().setReader(null);
        AppState.getInstance().setWriter(null);
        uebersicht(this, 0).findViewById(R.id.button89).performClick();
        Multiplayer_Chat screen = opened(Multiplayer_Chat.class);
        waitFor(() -> text(screen, R.id.textView49).equals(screen.getString(R.string.keineVerbindungZurDatenbank)));
    }
}
