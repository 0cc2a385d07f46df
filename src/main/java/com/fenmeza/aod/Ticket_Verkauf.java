/*
 * Sells tickets over the PC connection: each of four buttons sends its ticket code through
 * Verbindung.exchange and shows the reply in the answer text.
 */
package com.fenmeza.aod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;

public class Ticket_Verkauf extends AppCompatActivity {
	private TextView antwortText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_verkauf);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		antwortText = (TextView) findViewById(R.id.textView44);
		// The order matters because a button's index gives its code: button54 sends "ticket0" and
		// button57 "ticket3".
		int[] buttonIds = {R.id.button54, R.id.button55, R.id.button56, R.id.button57};
		
		for(int i = 0; i < buttonIds.length; i++){
			final String ticket = "ticket" + i;
			ButtonRectangle button = (ButtonRectangle) findViewById(buttonIds[i]);
			button.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The exchange runs on its own thread so the screen keeps responding while the
					// PC answers, and the reply is set back on the UI thread. On an IOException
					// the trace is printed and the previous answer stays.
					new Thread(new Runnable(){
						public void run(){
							try {
								final String antwort = Verbindung.exchange(ticket);
								runOnUiThread(new Runnable(){
									public void run(){
										antwortText.setText(antwort);
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		}
	}
	
}
