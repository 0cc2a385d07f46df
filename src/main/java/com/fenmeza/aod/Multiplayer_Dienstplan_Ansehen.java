/*
 * Shows the shifts assigned to the user in the current company and refreshes them every two
 * seconds while the screen is open. onCreate starts a worker thread that fetches the list from the
 * API, builds one text with a weekday header wherever the day changes, stores it in shiftPlan and
 * posts refreshTask to the UI thread. onDestroy interrupts that thread to end the loop.
 */
package com.fenmeza.aod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class Multiplayer_Dienstplan_Ansehen extends AppCompatActivity {
	String shiftPlan;
	TextView shiftText;
	private Thread update;
	private static Multiplayer_Dienstplan_Ansehen instance = null;
	
	/**
	 * Records each constructed activity in instance, which getInstance returns; getInstance
	 * constructs one only when none exists yet.
	 */
	public Multiplayer_Dienstplan_Ansehen(){
		instance = this;
	}
	
	public static Multiplayer_Dienstplan_Ansehen getInstance() {
		if (instance == null) {
			instance = new Multiplayer_Dienstplan_Ansehen();
		}
		return instance;
	}
	
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.multiplayer_dienstplan_ansehen);
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    shiftText = (TextView) findViewById(R.id.textView40);
	    if(toolbar != null) {
	        setSupportActionBar(toolbar);
	    }
	    
	    update = new Thread(new Runnable() {
	    	public void run(){
	    		runOnUiThread(new Runnable() { public void run() { shiftText.setText(""); } });
	    		// An interrupt that arrives during the fetch leaves the flag set, so the following
	    		// sleep throws at once and the thread returns.
	    		while(!Thread.interrupted()){
	    			try {
						ArrayList<String> shifts = ApiClient.fetchList("anfordern.php", "a=deineZugeteiltenSchichten&betriebid=" + AppState.getInstance().getCompanyId() + "&spontan=false", true);
						String oldDay = "";
		    			String text = "";
		    			for(String one : shifts){
		    				// Fields split on #####: 0 is the day, 1 follows the karte label, 2
		    				// and 3 form the bus value, and 4 follows the trip label. A header is
		    				// added only when field 0 differs from the previous entry, so entries
		    				// of one day must arrive together.
		    				ArrayList<String> cut = (ApiClient.split(one, "#####"));
		    				if(!oldDay.equals(cut.get(0))){
		    					oldDay = cut.get(0);
		    					text += "\n\n" + IoUtil.weekdayName(oldDay) + ", " + oldDay + "\n\n";
		    				}
		    				// A -1 in field 2 shows the nachWahl text; otherwise fields 12 and A
		    				// give "12 (A)".
		    				String bus = cut.get(2).equals("-1") ? getString(R.string.nachWahl) : cut.get(2) + " ("  + cut.get(3) + ")";
		    				text += getString(R.string.karte) + getString(R.string.dl) + cut.get(1) + "\n" + getString(R.string.trip) + getString(R.string.dl) + cut.get(4) + "\n" + getString(R.string.bus) + getString(R.string.dl) + bus + "\n\n";
		    			}
		    			
		    			// An empty list leaves text empty, which refreshTask then replaces with
		    			// the no-shift message.
		    			if(text.length() > 3){
			    			text = text.substring(2); //Die '\n' Zeichen am Anfang
			    		}
			    		
			    		shiftPlan = text;
			    		runOnUiThread(refreshTask);
					} catch (IOException e) {
						shiftPlan = getString(R.string.keineVerbindungZurDatenbank);
						runOnUiThread(refreshTask);
					}
	    			
	    			try {
	    				Thread.sleep(2000);
	    			} catch (InterruptedException e) {
	    				return; // the screen was left
	    			}
	    		}
	    	}
	    });
	    
	    update.start();
	 }
	 
	 @Override
	 protected void onDestroy() {
	    update.interrupt();
	    super.onDestroy();
	 }

	 private Runnable refreshTask = new Runnable(){
			public void run(){
				if(shiftPlan.equals("")){
					shiftPlan = getString(R.string.keineSchichtZugeteilt);
				}
				shiftText.setText(shiftPlan);	
			}
	  };

}
