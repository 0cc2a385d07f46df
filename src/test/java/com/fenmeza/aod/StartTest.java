/*
 * Checks Start and Anmeldung: a saved account the API accepts signs in and moves to Verbindung,
 * while a refused one moves to Anmeldung. An unreachable API shows a toast and the login button,
 * and a fresh start without an account shows that button at once. login fills Anmeldung's two
 * fields and submits. The tests on it check that success saves user id 1 and signs in, and that
 * failure toasts and saves nothing.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HostSupport {

    @Test
    public void savedAccountSignsInAndOpensVerbindung() throws Exception {
        saveAccount("geheim");
        Robolectric.buildActivity(Start.class).setup();
        opened(Verbindung.class);
        assertEquals("Max Mustermann", AppState.getInstance().getUserName());
        // The stored uuid is the test device id passed through Utils.tripleChars.
        assertEquals(Utils.tripleChars("testgeraet"), AppState.getInstance().getUuid());
    }

    @Test
    public void refusedAccountOpensAnmeldung() throws Exception {
        saveAccount("falsch");
        Robolectric.buildActivity(Start.class).setup();
        opened(Anmeldung.class);
        // A user id of 0 shows that no sign-in took place.
        assertEquals(0, (int) AppState.getInstance().getUserId());
    }

    @Test
    public void savedAccountWithoutApiSaysSoAndShowsTheLoginButton() throws Exception {
        saveAccount("geheim");
        // Nothing listens on loopback port 1, so every API call fails. The failure appears only
        // after background work, hence the wait on the button.
        System.setProperty("aod.api", "http://127.0.0.1:1/");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> start.findViewById(R.id.button51).getVisibility() == View.VISIBLE);
        assertEquals(start.getString(R.string.keineVerbindungZurDatenbank), ShadowToast.getTextOfLatestToast());
        // textView29 stays hidden both when the API cannot be reached and when no account is
        // saved.
        assertEquals(View.GONE, start.findViewById(R.id.textView29).getVisibility());
    }

    @Test
    public void withoutAccountShowsTheLoginButton() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Without a saved account the button is visible right after setup, with no wait.
        assertEquals(View.VISIBLE, start.findViewById(R.id.button51).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.textView29).getVisibility());
        start.findViewById(R.id.button51).performClick();
        opened(Anmeldung.class);
    }

    static Anmeldung login(String password) {
        Anmeldung anmeldung = Robolectric.buildActivity(Anmeldung.class).setup().get();
        ((EditText) anmeldung.findViewById(R.id.editText2)).setText("max@example.org");
        ((EditText) anmeldung.findViewById(R.id.editText3)).setText(password);
        anmeldung.findViewById(R.id.button53).performClick();
        return anmeldung;
    }

    @Test
    public void loginSavesTheAccountAndSignsIn() throws Exception {
        login("geheim");
        opened(Start.class);
        opened(Verbindung.class);
        // Default 0 when missing, so 1 shows the account id was written under "user".
        assertEquals(1, context().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 0));
        assertEquals("Max Mustermann", AppState.getInstance().getUserName());
    }

    @Test
    public void wrongLoginSaysSoAndSavesNothing() throws Exception {
        Anmeldung anmeldung = login("falsch");
        assertEquals(anmeldung.getString(R.string.anmeldungFehlgeschlagen), ShadowToast.getTextOfLatestToast());
        // Still the default 0, so a refused login stored no id.
        assertEquals(0, context().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 0));
    }
}
