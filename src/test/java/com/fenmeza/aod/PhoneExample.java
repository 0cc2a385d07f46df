/*
 * Walks the app screen by screen as a device would, with a fixed device id and stubbed media info.
 * It builds Start, then repeatedly idles the main looper until the app starts a next activity,
 * prints the visible text of the current screen, and builds the next one from the started intent.
 * It stops when no activity starts within the wait or the intent names no component.
 */
package com.fenmeza.aod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the phone app as Android would (see README): creates Start, runs the main looper, opens
 * each screen the app starts and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneExample {

    @Test
    public void run() throws Exception {
        // Gives ANDROID_ID a value so the app finds a device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "beispielgeraet");
        // Supplies media info for every data source, so the app's sounds can be prepared under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Activity screen = Robolectric.buildActivity(Start.class).setup().get();
        while (screen != null) {
            Intent next = null;
            // Up to 300 rounds of idling and 10 ms sleeps, about 3 s, for background work to start
            // the next screen.
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            screen = null;
            // An intent without a component, such as one opening a link, ends the walk, since
            // there is no class to build.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
    }

    /**
     * Depth-first print of the text of every visible TextView, including buttons since they extend
     * it. A hidden view is skipped together with all of its children.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
