/*
 * Drives the Ibis keypad against the PC server that HostSupport starts. Each press goes to the PC,
 * which changes its state, and the test waits until WearCommThread's poll brings the new status
 * into the text view. The tests also cover the buttons that step between stops, the ticket screen
 * reached from the toolbar and the loading flag.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IbisTest extends HostSupport {

    /** Opens Ibis from the live display's IBIS button, as a user does. */
    static Ibis openIbis() throws Exception {
        MainAnzeigeTest.open().findViewById(R.id.button50).performClick();
        return opened(Ibis.class);
    }

    /** Clicks a key and waits until the PC's status line, polled by WearCommThread, shows its effect. */
    static void press(Ibis ibis, int key, String shown) throws Exception {
        ibis.findViewById(key).performClick();
        // Waiting on a substring keeps the check independent of the other fields of the status
        // line.
        waitFor(() -> text(ibis, R.id.autoResizeTextView).contains(shown));
    }

    @Test
    public void keypadGoesToThePcAndItsStatusIsShown() throws Exception {
        Ibis ibis = openIbis();
        waitFor(() -> text(ibis, R.id.autoResizeTextView)
                .equals("Linie 7 Route 0 Ziel 0 Modus linie Eingabe \nMarktplatz"));
        int[] digits = {R.id.button63, R.id.button62, R.id.button61, R.id.button64, R.id.button65,
                R.id.button66, R.id.button67, R.id.button68, R.id.button69, R.id.button71};
        String typed = "";
        for (int i = 0; i < digits.length; i++) {
            // (i + 1) % 10 makes the tenth button the digit 0, so typed grows as 1, 12, and so on
            // up to 1234567890.
            typed += (i + 1) % 10;
            press(ibis, digits[i], "Eingabe " + typed + "\n");
        }
        press(ibis, R.id.button75, "Modus route");
        // This key moves the input into the route, and the next digit starts a fresh input, so
        // only 5 shows.
        press(ibis, R.id.button72, "Route 1234567890 ");
        press(ibis, R.id.button65, "Eingabe 5\n");
        // This key empties the input.
        press(ibis, R.id.button70, "Eingabe \n");
        press(ibis, R.id.button73, "Modus ziel");
        press(ibis, R.id.button74, "Modus linie");
    }

    @Test
    public void vorRueckAndFortschaltungStoreTheirReplyAsTheDelay() throws Exception {
        Ibis ibis = openIbis();
        press(ibis, R.id.button78, "\nRathaus");
        // The delay in AppState follows the reply to each key: Rathaus comes with +1,5 and
        // Marktplatz with +0,0.
        waitFor(() -> "+1,5".equals(AppState.getInstance().getDelay()));
        press(ibis, R.id.button76, "\nMarktplatz");
        waitFor(() -> "+0,0".equals(AppState.getInstance().getDelay()));
        press(ibis, R.id.button77, "\nRathaus");
        waitFor(() -> "+1,5".equals(AppState.getInstance().getDelay()));
    }

    @Test
    public void toolbarOpensTicketsAndLeavingClearsTheLoadingFlag() throws Exception {
        Ibis ibis = openIbis();
        ibis.findViewById(R.id.toolbar).performClick();
        // Opening tickets from the toolbar leaves the loading flag false, unlike the IBIS button
        // in MainAnzeigeTest.
        assertFalse(AppState.getInstance().getLoading().get());
        opened(Ticket_Verkauf.class);
        // Set by hand so the back press has a flag to clear.
        AppState.getInstance().getLoading().set(true);
        ibis.onBackPressed();
        assertFalse(AppState.getInstance().getLoading().get());
    }

    @Test
    public void ticketButtonsSellThroughThePc() throws Exception {
        MainAnzeigeTest.open().findViewById(R.id.button8).performClick();
        Ticket_Verkauf tickets = opened(Ticket_Verkauf.class);
        int[] buttons = {R.id.button54, R.id.button55, R.id.button56, R.id.button57};
        String[] names = {"Einzelfahrschein", "Kinderfahrschein", "Kurzstrecke", "Tagesticket"};
        for (int i = 0; i < buttons.length; i++) {
            String sold = names[i] + " verkauft: 1";
            tickets.findViewById(buttons[i]).performClick();
            waitFor(() -> text(tickets, R.id.textView44).equals(sold));
        }
        // The PC counts sales per ticket kind, so a second Einzelfahrschein reads 2.
        tickets.findViewById(R.id.button54).performClick();
        waitFor(() -> text(tickets, R.id.textView44).equals("Einzelfahrschein verkauft: 2"));
    }
}
