/*
 * Lets the user pick one of their companies. onCreate loads the list from the API, splits each
 * entry into an id and a name held in two parallel lists, and shows the names in a spinner. The
 * button stores the chosen id and name in AppState and opens Multiplayer_Uebersicht.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.util.ArrayList;

public class Multiplayer_Betriebwahl extends AppCompatActivity {
	private static Multiplayer_Betriebwahl instance = null;
	/**
	 * Kept at the same index as betriebNamen: spinner position i shows betriebNamen[i], whose id
	 * is betriebIds[i].
	 */
	private ArrayList<String> betriebIds = new ArrayList<String>();
	private ArrayList<String> betriebNamen = new ArrayList<String>();
	
	public Multiplayer_Betriebwahl(){
		instance = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_betriebwahl);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		// The list is fetched on the main thread in onCreate, and this policy lets that network
		// call run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		TextView tv = (TextView) findViewById(R.id.textView47);
		final Spinner spinner = (Spinner) findViewById(R.id.spinner2);
		ButtonRectangle weiter = (ButtonRectangle) findViewById(R.id.button86);
		weiter.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		try {
			ArrayList<String> betriebe = ApiClient.fetchList("anfordern.php", "a=deineBetriebe", true);
			for(String one : betriebe){
				// An entry "3#####Linienbus" yields id "3" and name "Linienbus".
				ArrayList<String> cut = ApiClient.split(one, "#####");
				betriebIds.add(cut.get(0));
				betriebNamen.add(cut.get(1));
			}
		} catch (IOException e) {
			// The lists stay empty, so the spinner shows nothing and its selected position is -1.
			tv.setText(R.string.keineVerbindungZurDatenbank);
		}
		
		// The adapter shows betriebNamen, which is complete at this point, so spinner positions
		// match the id list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, betriebNamen);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		
		weiter.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int position = spinner.getSelectedItemPosition();
				if (position < 0) {
					return; // no company to choose (none or no connection)
				}
				// AppState carries the choice to later screens; Multiplayer_Dienstplan_Abmelden
				// sends this id with its request.
				AppState.getInstance().setCompanyId(betriebIds.get(position));
				AppState.getInstance().setCompanyName(betriebNamen.get(position));
				Intent intent = new Intent(instance, Multiplayer_Uebersicht.class);
				startActivity(intent);
			}
		});
	}
	
}
