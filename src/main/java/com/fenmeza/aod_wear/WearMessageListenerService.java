/*
 * Handles messages from the paired device whose path carries text, then '#', then a vibration
 * flag. The text goes to the open MainActivity, or the activity is launched when none exists. A
 * "true" flag vibrates once for one second, and the static flag suppresses further vibration until
 * a "false" flag arrives.
 */
package com.fenmeza.aod_wear;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {
    private static boolean vibrating = false;

    // Messages have the form "<text>#<true|false>"
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        System.out.println(messageEvent.getPath());
        // Without a '#', indexOf gives -1, so this prints the whole path; such messages are then
        // ignored below.
        System.out.println(messageEvent.getPath().substring(messageEvent.getPath().indexOf("#")+1));
        if(messageEvent.getPath().contains("#")) {

            if(MainActivity.getInstance() == null) {
                // No screen yet: the service opens it, and the next message shows there
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                MainActivity.getInstance().showMessage(messageEvent.getPath().substring(0, messageEvent.getPath().indexOf("#")));
            }

            if (messageEvent.getPath().substring(messageEvent.getPath().indexOf("#") + 1).equals("true")) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                // Example: paths "a#true", "b#true", "c#false", "d#true" vibrate on the first and
                // fourth only.
                if(!vibrating) {
                    vibrator.vibrate(1000L);
                }

                vibrating = true;
            } else if (messageEvent.getPath().substring(messageEvent.getPath().indexOf("#") + 1).equals("false")) {
                vibrating = false;
            }
        }
    }
}
