/*
 * Counts app launches in the "apprater" shared preferences. Once there have been at least three
 * launches and a waiting period has passed since the stored start time, it shows a dialog asking
 * the user to rate the app in the store. The dialog offers to open the store page, to close for
 * now, or to never ask again. The last choice stores "dontshowagain", and from then on onAppLaunch
 * returns at once.
 */
package com.fenmeza.aod;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

//Prompt for Google play
public class RateAppPrompt {
    /**
     * Because this is static, the change to 5 after a prompt lasts only for the current process.
     * The wait is daysUntilPrompt*24*60*60*1000 ms in int arithmetic: 86,400,000 for 1 day and
     * 432,000,000 for 5 days.
     */
    private static int daysUntilPrompt = 1;//Days until launch of alert
    private static int minLaunches = 3; //how many times launch app before

    public static void onAppLaunch(final Context mContext) {
    	
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return ;
        }
        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch count
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no start time has been saved yet, so the current time is saved as the
        // start time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launchCount >= minLaunches) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (daysUntilPrompt * 24 * 60 * 60 * 1000)) {
                showRatingDialog(mContext, editor);
                daysUntilPrompt = 5;
                // The launch count is not reset, only the start time. After this, each launch that
                // comes after the wait shows the prompt again.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
            }
        }

        // apply() writes asynchronously. The "Nein, danke" button uses commit(), which writes
        // synchronously.
        editor.apply();
    }
    public static void showRatingDialog(final Context mContext, final android.content.SharedPreferences.Editor editor) {
    	
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Bewertung");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("Wenn Sie diese App mögen, dann geben Sie doch eine positive Bewertung. Danke für Ihre Unterstützung!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Jetzt bewerten");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme needs a store app. Without one nothing opens.
                try {
                    // The store page is addressed by the app's package id, using the market:
                    // scheme.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.fenmeza.aod")));
                } catch (ActivityNotFoundException e) {
                    // no store app to open the page
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Erinnern Sie mich später");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("Nein, danke");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If editor is null, the refusal is not stored and the prompt can appear again.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
