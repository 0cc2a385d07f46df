/*
 * Shows the multiplayer chat. Sending goes through ChatPoller.sendFromView, and onCreate restarts
 * ChatPoller. Text changes come in two ways: setChatText replaces the text on the UI thread, and
 * setPendingText followed by appendRunnable appends to it.
 */
package com.fenmeza.aod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

public class Multiplayer_Chat extends AppCompatActivity {
	/**
	 * The constructor sets it and getInstance returns it, so code outside the activity can reach
	 * the newest chat screen.
	 */
	private static Multiplayer_Chat instance = null;
	private TextView chatText;
	private String pendingText = "";
	
	public Multiplayer_Chat(){
		instance = this;
	}
	
	public static Multiplayer_Chat getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_chat);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		chatText = (TextView) findViewById(R.id.textView49);
		final EditText input = (EditText) findViewById(R.id.editText4);
		ButtonRectangle senden = (ButtonRectangle) findViewById(R.id.button92);
		senden.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		senden.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ChatPoller.sendFromView(input);
			}
		});
		
		ChatPoller.getInstance().restart();
	}
	
	/**
	 * Posts to the UI thread, so any thread may call it.
	 */
	public void setChatText(final String text){
		runOnUiThread(new Runnable(){
			public void run(){
				chatText.setText(text);
			}
		});
	}
	
	public void setPendingText(String text){
		pendingText = text;
	}
	
	/**
	 * Reads pendingText when it runs, not when posted. So setPendingText must come first, and a
	 * second setPendingText before it runs replaces the text. It does not post itself, so it has
	 * to run on the UI thread. After appending it sets AppState's idle flag to true.
	 */
	public Runnable appendRunnable = new Runnable(){
		public void run(){
			chatText.append(pendingText);
			AppState.getInstance().getIdle().set(true);
		}
	};
	
}
