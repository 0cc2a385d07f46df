/*
 * Shows text on a watch screen that stays on while open, and lets a background service push text
 * to the most recently constructed instance through a static field. The constructor records the
 * instance. onCreate captures the text view once the stub's layout is inflated. showMessage posts
 * updates to the UI thread, and onDestroy clears the static reference.
 */
package com.fenmeza.aod_wear;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmeza.aod.R;

public class MainActivity extends Activity {
    private TextView textView;
    /**
     * Set in the constructor rather than in onCreate, so it can be non-null while textView is
     * still null.
     */
    private static MainActivity instance;

    /**
     * Returns the activity most recently constructed, or null when there is none or it has been
     * destroyed.
     */
    public static MainActivity getInstance(){
        return instance;
    }

    public MainActivity(){
        instance = this;
    }

    public void showMessage(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // textView stays null until the stub's layout is inflated, so text sent before
                // then throws here and is silently dropped.
                try {
                    textView.setText(text);
                }catch(Exception e){
                }
            }
        });
    }

    public Runnable redTextTask = new Runnable() {
        @Override
        public void run() {
            textView.setTextColor(Color.parseColor("#FF0000"));
        }
    };

    public Runnable blackTextTask = new Runnable() {
        @Override
        public void run() {
            try {
                textView.setTextColor(Color.parseColor("#000000"));
            }catch(Exception e){

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        System.out.println("mainactivity 1");
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                System.out.println("mainactivity 2");
                textView = (TextView) stub.findViewById(R.id.text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the field if it still points here, so destroying an older activity does not
        // clear a newer one that already replaced it.
        if(instance == this){
            instance = null;
        }
    }
}
