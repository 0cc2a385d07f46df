package com.fenmeza.aod_wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.fenmeza.aod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the watch app as Android would (see README): creates MainActivity and the message
 * service, hands the service a message and prints what the watch shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchExample {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WearMessageListenerService service = Robolectric.buildService(WearMessageListenerService.class).create().get();
        service.onMessageReceived(WatchTest.message(System.getProperty("message", "12:00:00#true")));
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("Watch shows: " + ((TextView) activity.findViewById(R.id.text)).getText());
        System.out.println("Vibrated: " + (shadowOf(vibrator).isVibrating() ? shadowOf(vibrator).getMilliseconds() + " ms" : "no"));
    }
}
