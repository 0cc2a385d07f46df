/*
 * Checks the language choice on the Passwort_Aendern screen: each radio button saves a code in the
 * "settings" preferences and starts Start, which shows its text in that language. The test checks
 * that each choice starts exactly one Start.
 */
package com.fenmeza.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends HostSupport {

    @Test
    public void choosingEnglishShowsStartInEnglishOnceAndSurvivesANewStart() throws Exception {
        Passwort_Aendern settings = Robolectric.buildActivity(Passwort_Aendern.class).setup().get();
        settings.findViewById(R.id.radioButton2).performClick();
        assertEquals("en", context().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals("You are not logged in.", text(opened(Start.class), R.id.textView32));
        // No second Start follows the first.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a new start, on a device in German, opens Start once more in the saved language
        RuntimeEnvironment.setQualifiers("de");
        // Built directly on a device set to German, Start finishes itself and starts a new Start,
        // which shows English because of the saved choice.
        Start first = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals("You are not logged in.", text(opened(Start.class), R.id.textView32));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // switching to another language starts it alone
        settings.findViewById(R.id.radioButton3).performClick();
        assertEquals("fr", context().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", ""));
        // The switch also starts exactly one Start.
        assertEquals(Start.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
