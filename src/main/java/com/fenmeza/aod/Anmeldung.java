/*
 * Logs a user in. The button sends the typed mail and the password, passed through
 * Utils.tripleChars, to the API, and a non-zero numeric answer is the account id. On success the
 * mail, the typed password and the id go into the private "user" preferences and Start opens;
 * otherwise a toast shows why the login failed.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.net.URLEncoder;

public class Anmeldung extends AppCompatActivity {
	/**
	 * The constructor sets it to the newest instance, and the click listener uses it as the
	 * Intent's context.
	 */
	private static Anmeldung instance = null;
	
	public Anmeldung(){
		instance = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anmeldung);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		// The click handler calls ApiClient on the main thread, and permitting every operation
		// keeps Android from rejecting that network call.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		final EditText mailText = (EditText) findViewById(R.id.editText2);
		final EditText passwordText = (EditText) findViewById(R.id.editText3);
		ButtonRectangle anmelden = (ButtonRectangle) findViewById(R.id.button53);
		anmelden.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		anmelden.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String mail = mailText.getText().toString();
				String password = passwordText.getText().toString();
				try {
					// URL-encoding keeps characters such as & or = in the values from breaking the
					// query. An answer of "17" gives id 17 and a login, and "0" means the data was
					// refused. An answer that is not a number lands in the catch below, as an
					// IOException does.
					int id = Integer.parseInt(ApiClient.fetchText("anfordern.php", "a=anmelden&mail=" + URLEncoder.encode(mail, "UTF-8") + "&passwort=" + URLEncoder.encode(Utils.tripleChars(password), "UTF-8"), false));
					if(id != 0){
						SharedPreferences.Editor prefsEditor = getSharedPreferences("user", MODE_PRIVATE).edit();
						prefsEditor.putString("email", mail);
						prefsEditor.putString("pw", password);
						prefsEditor.putInt("id", id);
						prefsEditor.apply();
						startActivity(new Intent(instance, Start.class));
					} else {
						Toast.makeText(getApplicationContext(), R.string.anmeldungFehlgeschlagen, Toast.LENGTH_LONG).show();
					}
				} catch (IOException | NumberFormatException e) {
					Toast.makeText(getApplicationContext(), R.string.keineVerbindungZurDatenbank, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
}
