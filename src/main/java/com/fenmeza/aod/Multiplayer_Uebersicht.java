/*
 * Shows the company name from AppState and four buttons, each of which starts another screen of
 * the company area. A background thread fills the online-user text by sending a request with the
 * company id through IoUtil and listing each returned entry on its own line under the
 * gerade_online heading. The result is posted to the UI thread, and any exception shows the
 * connection error text instead. Pressing back leaves this area for Verbindung.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;

public class Multiplayer_Uebersicht extends AppCompatActivity {
	private static Multiplayer_Uebersicht instance = null;
	private TextView onlineUsers;
	/**
	 * Failure notes from the online-user thread, which appends one entry each time its request
	 * throws.
	 */
	private ArrayList<String> errors = new ArrayList<String>();
 
	/**
	 * Stores itself in instance, which the click listeners and onBackPressed use as the Context
	 * for their intents.
	 */
	public Multiplayer_Uebersicht(){
		instance = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_uebersicht);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		// Lets code on the main thread do network and disk access without StrictMode reacting.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		ButtonRectangle abmelden = (ButtonRectangle) findViewById(R.id.button88);
		ButtonRectangle ansehen = (ButtonRectangle) findViewById(R.id.button87);
		ButtonRectangle chat = (ButtonRectangle) findViewById(R.id.button89);
		ButtonRectangle map = (ButtonRectangle) findViewById(R.id.button90);
		TextView tv = (TextView) findViewById(R.id.textView42);
		onlineUsers = (TextView) findViewById(R.id.textView43);
		tv.setText(AppState.getInstance().getCompanyName());
		// Each of the four buttons gets the rippleDauer integer resource, converted from dp to
		// pixels, as its ripple speed.
		abmelden.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		ansehen.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		chat.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		map.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		
		abmelden.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(instance, Multiplayer_Dienstplan_Abmelden.class);
				startActivity(intent);	
			}	
		});
		
		ansehen.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(instance, Multiplayer_Dienstplan_Ansehen.class);
				startActivity(intent);
			}
		});
		
		chat.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(instance, Multiplayer_Chat.class);
				startActivity(intent);
			}	
		});
		
		map.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(instance, Multiplayer_Betriebmap.class);
				startActivity(intent);
			}	
		});
		
		// The chat server is asked on its own thread, so the screen does not wait for it
		new Thread(new Runnable() {
			public void run() {
				String who = "";
				try {
					// The reply line is split on ##-##, and each piece is followed by a newline,
					// so two pieces give two lines.
					ArrayList<String> online = ApiClient.split(IoUtil.sendAndReadLine("geradeOnline##-##" + AppState.getInstance().getCompanyId()),"##-##");
					for(String one : online){
						who += one + "\n";
					}
				} catch (Exception e) {
					errors.add("No connection");
					who = getString(R.string.keineVerbindungZurDatenbank);
				}
				
				// Built as a final local so the UI-thread runnable can read it; setText has to run
				// on the UI thread, hence runOnUiThread.
				final String shown = getString(R.string.gerade_online) + "\n" + who;
				runOnUiThread(new Runnable() { public void run() { onlineUsers.setText(shown); } });
			}
		}).start();
	}
	
	@Override
	public void onBackPressed(){
		// NEW_TASK together with CLEAR_TASK removes every activity of the task and makes
		// Verbindung its root, so back cannot return to these screens.
		Intent intent = new Intent(instance, Verbindung.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
        startActivity(intent);
	}
	
}
