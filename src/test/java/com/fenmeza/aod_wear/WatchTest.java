/*
 * Drives the watch app under Robolectric by building MainActivity and WearMessageListenerService,
 * handing the service fake messages whose path carries "text#flag", then checking the activity's
 * text view and the shadow vibrator. The first test checks three things: the text is shown, a
 * "true" flag vibrates for 1000 ms, and later "true" messages stay silent until a "false" one
 * rearms it. The second test checks that a message arriving after the activity is destroyed starts
 * MainActivity. Before reading the view, the main looper is idled so that work queued on it has
 * run.
 */
package com.fenmeza.aod_wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.fenmeza.aod.R;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * Fakes a MessageEvent whose whole command sits in the path, with empty data, request id 1 and
     * source node "phone"; it is package-level static so WatchExample can reuse it.
     */
    static MessageEvent message(final String path) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "phone"; }
        };
    }

    @Test
    public void showsTheTextAndTrueVibratesOnceUntilFalseRearmsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WearMessageListenerService service = Robolectric.buildService(WearMessageListenerService.class).create().get();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator shadow = shadowOf(vibrator);

        service.onMessageReceived(message("12:00:00#true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:00:00", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertTrue(shadow.isVibrating());
        assertEquals(1000L, shadow.getMilliseconds());

        // Cancelling resets the shadow, so the following assertFalse proves that the second "true"
        // did not vibrate again, rather than seeing the first vibration still running.
        vibrator.cancel();
        service.onMessageReceived(message("12:00:01#true"));
        assertFalse(shadow.isVibrating());

        // The "false" message should rearm the vibration, so the "true" after it must vibrate
        // again and replace the shown text.
        service.onMessageReceived(message("12:00:02#false"));
        service.onMessageReceived(message("12:00:03#true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isVibrating());
        assertEquals("12:00:03", ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aMessageWithNoScreenOpensIt() throws Exception {
        // Runs the activity through its whole lifecycle to destroy, so no screen is showing when
        // the message arrives.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        WearMessageListenerService service = Robolectric.buildService(WearMessageListenerService.class).create().get();
        // Delivers the message off the main thread; join waits for it before the started-activity
        // queue is read.
        Thread binder = new Thread(() -> service.onMessageReceived(message("12:00:00#false")));
        binder.start();
        binder.join();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
