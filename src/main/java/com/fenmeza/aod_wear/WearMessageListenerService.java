package com.fenmeza.aod_wear;

import android.content.Context;
import android.os.Vibrator;

import com.google.android.gms.wearable.g;
import com.google.android.gms.wearable.i;

public class WearMessageListenerService extends i {
    /**
     * The suffix "true" vibrates for one second only when the previous suffix was not "true", and
     * "false" re-arms it. For example, true, true, false, true vibrates twice.
     */
    private static boolean vibrating = false;

    // Messages have the form "<text>#<true|false>"
    @Override
    public void a(g messageEvent) {
        System.out.println(messageEvent.a());
        // Without "#", indexOf returns -1, so this prints the whole message.
        System.out.println(messageEvent.a().substring(messageEvent.a().indexOf("#")+1));
        if(messageEvent.a().contains("#")) {

            MainActivity.getInstance().showMessage(messageEvent.a().substring(0, messageEvent.a().indexOf("#")));

            if (messageEvent.a().substring(messageEvent.a().indexOf("#") + 1).equals("true")) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                if(!vibrating) {
                    vibrator.vibrate(1000L);
                }

                vibrating = true;
            } else if (messageEvent.a().substring(messageEvent.a().indexOf("#") + 1).equals("false")) {
                vibrating = false;
            }
        }
    }
}
