/*
 * Runs the launch sequence: it reads stored login data, switches to the saved language if needed,
 * and asks the API whether an update or a new-app notice must be shown. It then either logs in
 * automatically or shows the login button. The two API checks run directly in onCreate, and a
 * required update sets haltprogramm, which skips the login step. Automatic login runs on its own
 * thread next to a timer thread that reveals the delay text after ten seconds. Results reach the
 * screen through runOnUiThread, or by starting Verbindung or Anmeldung.
 */
package com.fenmeza.aod;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class Start extends AppCompatActivity {
	//Variablen
	private TextView statusText;
	private TextView delayedText;
	private TextView loadingText;
	private ButtonRectangle loginButton;
	private String email;
	private String password;
	private int userId;
	/**
	 * Set by the constructor and used as the Context for intents and dialogs created inside
	 * anonymous classes.
	 */
	private static Start instance = null;
	
	//Initialisierung
	public Start(){
		instance = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
		    setSupportActionBar(toolbar);
		}
		
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		statusText = (TextView) findViewById(R.id.textView32);
		loadingText = (TextView) findViewById(R.id.textView29);
		delayedText = (TextView) findViewById(R.id.textView30);
		loginButton = (ButtonRectangle) findViewById(R.id.button51);
		loginButton.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		loginButton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	Intent intent = new Intent(instance, Anmeldung.class);
		    	startActivity(intent);
	        }
	    });
		
		SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
		email = prefs.getString("email", "");
		password = prefs.getString("pw", "");
		// 0 is the default when no id was stored, and below it counts as no saved account.
		userId = prefs.getInt("id", 0);
		
		AppState.getInstance().setUserId(userId);
		
		try{
			String language = getSharedPreferences("settings", MODE_PRIVATE).getString("language", "");
			if(language == null)
				language = "";
			
			// Only a language that is not in force yet opens Start again, which then goes on in it
			if(!language.equals("") && !language.equals(getResources().getConfiguration().locale.getLanguage())) {
				changeLanguage(language);
				// finish keeps this Start out of the back stack, and return skips the checks and
				// login, which the new Start runs. For example, a saved fr under locale de opens a
				// new Start, which finds fr in force and continues.
				finish();
				return;
			}
		}
		catch(Exception e){
			
		}
		
		boolean haltprogramm = false;
		try {// Update?
			// Any failure here, whether from the request, a list shorter than twelve entries or a
			// non-number, is printed and treated as no update.
			ArrayList<String> updateList = ApiClient.fetchList("anfordern.php", "a=updateVersion", false);
			// Entry 10 is read as the newest version code and entry 11 as the package name for the
			// store link.
			int newestVersion = Integer.parseInt(updateList.get(10));
			final String packageName = updateList.get(11);
			int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			
			// Compared with the versionCode of this install; 12 against 11 shows the dialog and
			// halts startup.
			if(newestVersion > currentVersion){
				//Neuste Version im Store verfügbar! Update notwendig!
				final com.gc.materialdesign.b.a myNewDialog = new com.gc.materialdesign.b.a(instance, getString(R.string.updateVerfuegbar), getString(R.string.updateVerfuegbarText));
				myNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						try {
							// Opened on dismissal; if no app handles market links, the exception
							// is swallowed and nothing opens.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} catch (ActivityNotFoundException e) {
							// no store app to open the page
						}
					}
				});
				myNewDialog.show();
				// The a() button is relabelled OK and the b() button is hidden.
				ButtonFlat button1 = myNewDialog.a();
				button1.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
				button1.setText(getString(R.string.ok));
				ButtonFlat button2 = myNewDialog.b();
				button2.setVisibility(View.GONE);
				haltprogramm = true;
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {//Neue App verfügbar?
			final ArrayList<String> newApp = ApiClient.fetchList("anfordern.php", "a=neueApp", false);
			// Entry 0 picks the case. A value of 0 or less shows nothing, 1 opens the store page
			// for the package in entry 1 on dismissal, and any other positive value shows the
			// dialog built from entries 3 and 2 with no action.
			int newAppVersion = Integer.parseInt(newApp.get(0));
			if(newAppVersion > 0){
				final com.gc.materialdesign.b.a myNewDialog = new com.gc.materialdesign.b.a(instance, newApp.get(3), newApp.get(2));
				if(newAppVersion == 1)
					myNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + newApp.get(1))));
								} catch (ActivityNotFoundException e) {
									// no store app to open the page
								}
							}
						});
				else myNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						
						}
					});
				
				myNewDialog.show();
				ButtonFlat button1 = myNewDialog.a();
				button1.setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
				button1.setText(getString(R.string.ok));
				ButtonFlat button2 = myNewDialog.b();
				button2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
		if(haltprogramm == false){
			// All three stored values must be present; an empty email or password, or an id of 0,
			// leaves the login button showing.
			if(!email.equals("") && !password.equals("") && userId != 0) {
			//Zugangsdaten gespeichert. Einloggen! Weiterleitung!
				loginButton.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				//Timer wenn verzögerung auftritt
				final Thread timer = new Thread(new Runnable() {
					public void run() {
						try {
							// Ten uninterrupted seconds reveal the delay text; an interrupt makes
							// sleep throw, and the text stays hidden.
							Thread.sleep(10000);
							runOnUiThread(new Runnable() {
								public void run() {
									delayedText.setVisibility(View.VISIBLE);
								}
							});
						} catch (Exception e) {
						}
					}
				});
				
				timer.start();
				// Without an answer from the API the loading screen gives way to the message and the login button
				final Runnable noConnection = new Runnable() {
					public void run() {
						timer.interrupt();
						Toast.makeText(getApplicationContext(), R.string.keineVerbindungZurDatenbank, Toast.LENGTH_LONG).show();
						loadingText.setVisibility(View.GONE);
						loginButton.setVisibility(View.VISIBLE);
					}
				};
				Thread login = new Thread(new Runnable() {
					public void run() {
						try {
							// The API answers with a number, and 1 means the stored id, email and
							// tripleChars password match. URL-encoding keeps characters such as &
							// or = in the email from breaking the query. A reply that is not a
							// number ends in noConnection.
							int existiertAccount = Integer.valueOf(ApiClient.fetchText("anfordern.php", "a=existiertAccount&id="+ userId + "&mail="+ URLEncoder.encode(email, "UTF-8") + "&passwort="+ URLEncoder.encode(Utils.tripleChars(password), "UTF-8"), false));
							if (existiertAccount == 1){
								// The device's ANDROID_ID, passed through Utils.tripleChars, is
								// sent as the last login and kept as the uuid in AppState.
								Utils.updateLastLogin(Utils.tripleChars(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
								AppState.getInstance().setUuid(Utils.tripleChars(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
								AppState.getInstance().setUserName(ApiClient.fetchText("anfordern.php", "a=userNameZuId&id=" + userId, true));
								startActivity(new Intent(instance, Verbindung.class));
							} else {
								// A rejected account clears the user id in AppState and sends the
								// user to the login form.
								AppState.getInstance().setUserId(0);
								timer.interrupt();
								Intent intent = new Intent(instance, Anmeldung.class);
								startActivity(intent);
							}
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(noConnection);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							runOnUiThread(noConnection);
						}
					}
				});
				
				login.start();
			} else {
				// Einloggen nicht möglich, weil kein Account vorhanden ist! Loginbutton wird angezeigt!
				loadingText.setVisibility(View.GONE);
				delayedText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Unlike the language screen's version, this one does not save the choice. It sets the locale
	 * on the application resources and starts a new Start, and onCreate follows the call with
	 * finish.
	 */
	public void changeLanguage(String s){
		Locale locale = new Locale(s);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, Start.class);
        startActivity(refresh);
	}
}
