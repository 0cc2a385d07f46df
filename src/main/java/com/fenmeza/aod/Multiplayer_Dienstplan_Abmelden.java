/*
 * One button sends the schichtenAbmelden action for the company id that Multiplayer_Betriebwahl
 * stored in AppState. The API's answer goes into the schichtenAbgemeldet text, or a no-connection
 * message is shown.
 */
package com.fenmeza.aod;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;

public class Multiplayer_Dienstplan_Abmelden extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_dienstplan_abmelden);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		// The click handler calls the API on the main thread, and this policy lets that network
		// call run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		final TextView tv = (TextView) findViewById(R.id.textView48);
		ButtonRectangle abmelden = (ButtonRectangle) findViewById(R.id.button91);
		abmelden.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		abmelden.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					// The answer, such as "3", is put unchanged into the string resource as its
					// format argument.
					String anzahl = ApiClient.fetchText("aktion.php", "a=schichtenAbmelden&betriebid=" + AppState.getInstance().getCompanyId(), true);
					tv.setText(getString(R.string.schichtenAbgemeldet, anzahl));
				} catch (IOException e) {
					tv.setText(R.string.keineVerbindungZurDatenbank);
				}
			}
		});
	}
	
}
