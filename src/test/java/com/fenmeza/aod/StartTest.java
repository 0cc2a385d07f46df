package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HostSupport {

    @Test
    public void savedAccountSignsInAndOpensVerbindung() throws Exception {
        saveAccount("geheim");
        Robolectric.buildActivity(Start.class).setup();
        opened(Verbindung.class);
        assertEquals("Max Mustermann", AppState.getInstance().getSessionId());
        assertEquals(Utils.tripleChars("testgeraet"), AppState.getInstance().getUuid());
    }

    @Test
    public void refusedAccountOpensAnmeldung() throws Exception {
        saveAccount("falsch");
        Robolectric.buildActivity(Start.class).setup();
        opened(Anmeldung.class);
        assertEquals(0, (int) AppState.getInstance().getUserId());
    }

    @Test
    public void withoutAccountShowsTheLoginButton() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.button51).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.textView29).getVisibility());
        start.findViewById(R.id.button51).performClick();
        opened(Anmeldung.class);
    }
}
