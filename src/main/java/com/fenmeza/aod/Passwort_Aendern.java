/*
 * Lets the user pick the app language with three radio buttons, and the send button only finishes
 * the screen. Each choice goes through changeLanguage. It switches the application resources to
 * that locale, saves the code under settings and starts Start, whose own check reads that setting
 * on later launches.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.Locale;

public class Passwort_Aendern extends AppCompatActivity {

	ApiClient serverRequest = new ApiClient();
	private SharedPreferences.Editor prefsEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwort_aendern);
        
        // Allows network and disk access on the main thread without StrictMode reacting.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		// The portrait_only resource decides, per device configuration, whether rotation is
		// locked.
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		ButtonRectangle send = (ButtonRectangle) findViewById(R.id.button80);
		RadioButton de = (RadioButton) findViewById(R.id.radioButton);
		RadioButton en = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton fr = (RadioButton) findViewById(R.id.radioButton3);
		
		send.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		final SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
		
		send.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	finish();
	        }
	    });
		
		de.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Acting only on true ignores the call made when this button loses its check.
               if(isChecked) changeLanguage("de");
            }
        });
		
		en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked) changeLanguage("en");
            }
        });
		
		fr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked) changeLanguage("fr");
            }
        });
	}
	
	/**
	 * Sets the locale on the application's Resources configuration and applies it with the current
	 * display metrics, so resources loaded afterwards use it. The code, for example fr, is saved
	 * as language in the settings preferences, where Start compares it with the locale in force.
	 */
	public void changeLanguage(String s){
		Locale locale = new Locale(s);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        prefsEditor = getSharedPreferences("settings", MODE_PRIVATE).edit();
		prefsEditor.putString("language", s);
		// apply updates the in-memory preferences at once and writes to disk later, so the Start
		// opened next already reads the new value.
		prefsEditor.apply();
        Intent refresh = new Intent(this, Start.class);
        startActivity(refresh);
	}
}
