/*
 * Shows the credits screen from its layout and, when that layout contains a toolbar, installs it
 * as the support action bar.
 */
package com.fenmeza.aod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class Credits extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
	}
	
}
