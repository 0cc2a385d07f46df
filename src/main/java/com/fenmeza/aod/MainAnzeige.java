/*
 * Android screen that shows live bus data (speed dial, time, delay, passengers, inside and outside
 * temperature, next stop, destination) and sends door, form and ticket commands to the PC.
 * onCreate picks a layout, binds the views, starts the WearCommThread listener and wires the
 * buttons and gestures. updateRunnable copies the shared AppState singleton into the views; it
 * changes views, so it must run on the UI thread. Commands go out through Verbindung.exchange on
 * short worker threads. When the listener thread dies without having been interrupted,
 * connectRunnable returns to the Verbindung screen.
 */
package com.fenmeza.aod;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.utils.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.wearable.Wearable;
import com.lylc.widget.circularprogressbar.example.CircularProgressBar;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class MainAnzeige extends android.support.v7.app.AppCompatActivity
{
    /**
     * Set by the constructor, so it always points at the most recently created activity. It serves
     * as the Intent context and lets the crash handler tell whether this activity is still
     * current.
     */
    private static MainAnzeige instance;
	private TextView nextStopText;
	private TextView destinationText;
	private ImageButton doorButton0;
	private ImageButton doorButton1;
	private ImageButton doorButton2;
	private ImageButton doorButton3;
	private TextView timeText;
	private CircularProgressBar progressBar;
	private TextView passengersText;
	private TextView temperatureText;
	private TextView outsideTemperatureText;
	private TextView deltaText;
	private CheckBox autoTicketCheckBox;
    /**
     * One listener thread per activity, started once at the end of onCreate's setup. Interrupting
     * it marks the leave as deliberate, so the crash handler does not open the connection screen a
     * second time.
     */
    private WearCommThread listenerThread = new WearCommThread();
    
    public MainAnzeige()
    {
    	// A second activity replaces the reference, and older instances then fail the
    	// getInstance() check in the crash handler.
    	instance = this;
    }
    
    public static MainAnzeige getInstance()
    {
        return instance;
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dark or light layout follows AppState. If inflating the preferred one throws, the
		// other layout is used. The same flag also gates the automatic ticket screen in
		// updateRunnable.
		if(AppState.getInstance().isDarkLayout())
		{
			try
			{
				setContentView(R.layout.mainanzeige_dunkel);		
			}
			catch (Exception e)
			{
				setContentView(R.layout.mainanzeige);
			}
		}
		else
		{
			try
			{
				setContentView(R.layout.mainanzeige);
			}
			catch (Exception e)
			{
				setContentView(R.layout.mainanzeige_dunkel);
			}
		}
		
		// permitAll lifts every StrictMode thread check on the UI thread, so blocking I/O there,
		// such as network calls, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try
		{
			// Keeps the display on while this window is visible; a failure here is ignored and the
			// screen simply may dim.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
		}
		
		// These fields are read by updateRunnable, so they must be bound before it first runs.
		// Each id must exist in whichever layout was inflated.
		timeText = (TextView) findViewById(R.id.textView);
		deltaText = (TextView) findViewById(R.id.textView2);
		progressBar = (CircularProgressBar) findViewById(R.id.circularprogressbar1);
		passengersText = (TextView) findViewById(R.id.textView6);
		temperatureText = (TextView) findViewById(R.id.textView8);
		outsideTemperatureText = (TextView) findViewById(R.id.textView7);
		nextStopText = (TextView) findViewById(R.id.textView11);
		destinationText = (TextView) findViewById(R.id.textView13);
		autoTicketCheckBox = (CheckBox) findViewById(R.id.checkBox);
		final ButtonFlat connectButton = (ButtonFlat) findViewById(R.id.button);
		ButtonFlat ticketButton = (ButtonFlat) findViewById(R.id.button8);
		final ButtonFlat formButton = (ButtonFlat) findViewById(R.id.button29);
		ButtonFlat thirdButton = (ButtonFlat) findViewById(R.id.button31);
		ButtonFlat ibisButton = (ButtonFlat) findViewById(R.id.button50);
		ButtonFlat fifthButton = (ButtonFlat) findViewById(R.id.button52);
		RelativeLayout gestureLayout = (RelativeLayout) findViewById(R.id.relativeLayout); 
		doorButton0 = (ImageButton) findViewById(R.id.imageButton);
		doorButton1 = (ImageButton) findViewById(R.id.ImageButton2);
		doorButton2 = (ImageButton) findViewById(R.id.ImageButton3);
		doorButton3 = (ImageButton) findViewById(R.id.ImageButton4);

		// The ripple duration resource is converted from dp to pixels for each button; formButton
		// keeps its default speed.
		connectButton.setRippleSpeed(Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		ticketButton.setRippleSpeed(Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		thirdButton.setRippleSpeed(Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		ibisButton.setRippleSpeed(Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		fifthButton.setRippleSpeed(Utils.dpToPx(getResources().getInteger(R.integer.rippleDauer), getResources()));
		
		// If the listener thread dies, go back to the connection screen
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				// This runs on the dying listener thread, so the switch is posted to the UI
				// thread. Only the newest instance goes back; an older one leaves its thread.
				if(!thread.isInterrupted() && getInstance() == MainAnzeige.this)
				{
					runOnUiThread(connectRunnable);
				}
			}
		};

		// The handler is attached before start() so that an exception thrown right after the
		// thread starts is still handled.
		listenerThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		listenerThread.start();
	

		
		ibisButton.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View view)
			{
				// Raises AppState's loading flag before opening Ibis, exactly as the swipe-down
				// gesture does.
				AppState.getInstance().getLoading().set(true);
				startActivity(new Intent(getInstance(), Ibis.class));
			}
		});
		
		
		autoTicketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				// updateRunnable reads the checkbox state back to allow the automatic ticket screen.
				AppState.getInstance().setAutoTicket(isChecked);
			}
		});
		
		
		connectButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The button is disabled against a double tap, and the listener is interrupted
				// before leaving so its handler ignores its death. NEW_TASK|CLEAR_TASK removes
				// this activity from the task, which makes Verbindung the new root.
				connectButton.setEnabled(false);
				listenerThread.interrupt();
				Intent intent = new Intent(getInstance(),Verbindung.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
        		   
         });
		
		ticketButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getInstance(),Ticket_Verkauf.class));

			}
        		   
         });
		
		formButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The button stays disabled while the exchange runs. The reply is printed, and the
				// button is re-enabled through runOnUiThread because only the UI thread may touch
				// views.
				formButton.setEnabled(false);
				
				new Thread(new Runnable() {
					public void run() {
						try
						{
							System.out.println(Verbindung.exchange("formZeigen"));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						runOnUiThread(new Runnable() { public void run() { formButton.setEnabled(true); } });
					}
				}).start();

			}
        		   
         });
				
		// Swiping left does what the ticket button does, and swiping down does what the Ibis
		// button does, loading flag included.
		gestureLayout.setOnTouchListener(new GestureHandler(getApplicationContext())
		{
			
			@Override
			public void onSwipeLeft()
			{
				startActivity(new Intent(getInstance(),Ticket_Verkauf.class));
			}
			
			@Override
			public void onSwipeDown()
			{
				AppState.getInstance().getLoading().set(true);
				startActivity(new Intent(getInstance(),Ibis.class));
			}
		});
		
		doorButton0.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// The command is sent on its own thread, which reads one reply line and discards it,
				// so the UI thread does not wait for the PC.
				new Thread(new Runnable() {
					public void run() {
						try
						{
							Verbindung.exchange("openTuer0");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		// Doors 1 to 3 work like door 0 and differ only in the command string sent, "openTuer1" to
		// "openTuer3".
		doorButton1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				new Thread(new Runnable() {
					public void run() {
						try
						{
							Verbindung.exchange("openTuer1");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		doorButton2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				new Thread(new Runnable() {
					public void run() {
						try
						{
							Verbindung.exchange("openTuer2");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		doorButton3.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				new Thread(new Runnable() {
					public void run() {
						try
						{
							Verbindung.exchange("openTuer3");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
				
	}
	
	/**
	 * updateRunnable goes through this getter to reach the speed dial.
	 */
	public CircularProgressBar getProgressBar()
	{
		return progressBar;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
        try
		{
        	// Removes the wearable data listener and disconnects the shared static client.
        	// Exceptions are swallowed, so a client that is not connected or not created does not
        	// crash the pause.
        	Wearable.DataApi.removeListener(WearCommThread.googleApiClient, listenerThread);
    		WearCommThread.googleApiClient.disconnect();
 		}
		catch (Exception e)
		{
		}
	}

	@Override
    protected void onDestroy()
	{
        super.onDestroy();
       
		// Disconnects the static client again, outside any try. onPause always runs before
		// onDestroy, so the client is normally already disconnected.
		WearCommThread.googleApiClient.disconnect();
	}
	

    /**
     * Posted by the crash handler. It opens the connection screen first and then interrupts the
     * listener thread, so any later failure of that thread is ignored.
     */
    public Runnable connectRunnable = new Runnable()
    {
		
		@Override
		public void run()
		{
			startActivity(new Intent(getInstance(),Verbindung.class));
			
			listenerThread.interrupt();

		}
	};	
    
    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed()
    {
    	
    }
    
    /**
     * Each value sits in its own try block, so one malformed or missing field leaves only that
     * view unchanged while the rest still update.
     */
    public Runnable updateRunnable = new Runnable()
    {
		

		@Override
		public void run()
		{
			try
			{
				// The speed string must be a whole number. Something like "12.5" throws, and
				// because title and subtitle share this try, the whole dial keeps its old state.
				getProgressBar().setProgress(Integer.parseInt(AppState.getInstance().getSpeed()));
				getProgressBar().setTitle(AppState.getInstance().getSpeed());
				getProgressBar().setSubTitle("km/h");
			}
			catch (Exception e)
			{
			}

			
			try
			{
				timeText.setText(AppState.getInstance().getTime());
			}
			catch (Exception e)
			{
			}
			
			
			try
			{
				
				// "," and "" both mean "no delay value", and the view is hidden. Any other text is
				// shown and then colored.
				if(!AppState.getInstance().getDelay().equals(",") && !AppState.getInstance().getDelay().equals("")) 
				{
					deltaText.setVisibility(View.VISIBLE);
					deltaText.setText(AppState.getInstance().getDelay());
					
					
					
					// A plus sign and spaces are removed and the rest is parsed in French number
					// format, so the decimal comma and a minus sign are read: "+3,5" becomes 3.5 and
					// turns yellow, "-2,0" becomes -2.0. Text that fails to parse lands in the catch
					// and keeps its previous color.
					double doubleValue = NumberFormat.getInstance(Locale.FRANCE).parse(deltaText.getText().toString().replace("+","").replace(" ","")).doubleValue();
					
					// Red is tested before yellow, which makes the bands: at least 5 or at most -4
					// is red, at least 3 or at most -2 is yellow, anything else is green. For
					// example 4 gives yellow, -4 gives red and 2.9 gives green.
					if(doubleValue >= 5)
					{
						deltaText.setTextColor(getResources().getColor(R.color.auswertungsRot));
					}
					else if(doubleValue <= -4)
					{
						deltaText.setTextColor(getResources().getColor(R.color.auswertungsRot));
					}
					else if(doubleValue >= 3)
					{
						deltaText.setTextColor(getResources().getColor(R.color.auswertungsGelb));
					}
					else if(doubleValue <= -2)
					{
						deltaText.setTextColor(getResources().getColor(R.color.auswertungsGelb));
					}
					else
					{
						deltaText.setTextColor(getResources().getColor(R.color.auswertungsGrün));
					}
				}
				else
				{
					deltaText.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				passengersText.setText(AppState.getInstance().getPassengers());
			}
			catch (Exception e)
			{
			}
			
			
			try
			{
				temperatureText.setText(AppState.getInstance().getTemperature());
			}
			catch (Exception e)
			{
			}
			
			
			try
			{
				outsideTemperatureText.setText(AppState.getInstance().getOutsideTemperature());
			}
			catch (Exception e)
			{
			}

			try
			{
				// A missing stop shows the "not compatible" string instead. Visibility is not
				// changed in that branch, so the view keeps whatever visibility it had.
				if(!AppState.getInstance().getNextStop().equals(",") && !AppState.getInstance().getNextStop().equals(""))
				{
					nextStopText.setVisibility(View.VISIBLE);
					nextStopText.setText(AppState.getInstance().getNextStop());
				}
				else
				{
					nextStopText.setText(R.string.busNichtKompatibel);
				}
			}
			catch (Exception e)
			{
			}
			
			try
			{
				if(!AppState.getInstance().getDestination().equals(",") && !AppState.getInstance().getDestination().equals(""))
				{
					destinationText.setVisibility(View.VISIBLE);
					destinationText.setText(AppState.getInstance().getDestination());
				}
				else
				{
					destinationText.setText(R.string.busNichtKompatibel);
				}
			}
			catch (Exception e)
			{
			}
			
			
			
			
			try
			{
			    if(AppState.getInstance().isDarkLayout())
			    {
					 // This fires only while both options are on, the bus stands (speed below 1) and
					 // the ticket screen has not been shown yet.
					 if(Float.valueOf(AppState.getInstance().getSpeed()) < 1)
					 {
						 if(!AppState.getInstance().isTicketShown())
						 {
							 if(AppState.getInstance().isAutoTicket())
							 {
								 // The flag is set before the ticket screen opens, so later runs
								 // of this runnable do not open it again while the bus is still
								 // standing.
								 AppState.getInstance().setTicketShown(true);
									
								 startActivity(new Intent(getInstance(),Ticket_Verkauf.class));
							 }
							
							
						 }
						 
					 }
			    }
	        } catch (Exception e) {
	            
	        }
			
			
		}
	};

}
