/*
 * Runs a loop that sends the current time and fullscreen flag to connected Wear nodes, polls the
 * vehicle state from the server through Verbindung.exchange into AppState, and posts MainAnzeige's
 * updateRunnable. While AppState's loading flag is set, each pass instead fetches "ibis" and
 * refreshes the Ibis screen, pausing 20 ms. googleApiClient is a static field shared by all
 * instances. connectClient builds it with this thread as the connection callback, and onConnected
 * sends "/start_activity" again and registers for data events.
 */
package com.fenmeza.aod;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.util.ArrayList;

public class WearCommThread extends Thread
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    @Override
    public void run() {
        new ApiClient();
        connectClient();
        
        sendMessage("/start_activity", "");
        
        
        
        // Counts polling passes outside the loading state. It resets at 720, which is a multiple
        // of 20, so the every-20th-pass fetch below keeps its rhythm: passes 0, 20, …, 700, then 0
        // again.
        int counter=0;
        
        boolean lauf=true;
        // This holds the last combined reply. If an exchange throws, test keeps its old value, so
        // the previous reply is parsed again.
        String test="";
        
        // The loop ends only through the isInterrupted() check or an InterruptedException in the
        // sleeps below.
        while (lauf != false) {
        	if(isInterrupted()) {
        		break;
        	}
			if (googleApiClient.isConnected() && googleApiClient != null) {
				// send time
				String fullscreen = "false";

				if(AppState.getInstance().isFullscreen()) fullscreen = "true";

				try{
					// The time and fullscreen flag travel as the message path, for example time
					// "T" in fullscreen becomes "T#true", with an empty payload.
					sendMessage(AppState.getInstance().getTime()+"#"+fullscreen,"");
				}
				catch(Exception e){}
				try {
					// The 500 ms pause happens only while connected. While disconnected, the loop
					// goes on to polling without it.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
        	} else {
        		try{
        		// connect() is asynchronous: while not connected the same client is connected
        		// again once its last attempt has ended.
        		if(!googleApiClient.isConnecting()) googleApiClient.connect();
        		}catch(Exception e){}
	
        	}


            if(!AppState.getInstance().getLoading().get()) {
                try{
                    test=Verbindung.exchange("infosMainAnzeige");}
                catch(IOException e){}


                // A combined reply has at least ten '#'-separated fields in this order: speed,
                // time, delay, passengers, inside and outside temperature, next stop, destination,
                // auto-login, fullscreen. An empty first field becomes "0", and commas become
                // dots, e.g. "1,5" to "1.5".
                if(!test.equals("")){
                    ArrayList<String> array = ApiClient.split(test,"#");
                    String str = array.get(0);

                    if(str.equals("")) {
                        str = "0";
                    }
                    str = str.replace(",",".");
                    AppState.getInstance().setSpeed(str);
                    AppState.getInstance().setTime(array.get(1));
                    AppState.getInstance().setDelay(array.get(2));
                    AppState.getInstance().setPassengers(array.get(3));
                    AppState.getInstance().setTemperature(array.get(4));
                    AppState.getInstance().setOutsideTemperature(array.get(5));
                    AppState.getInstance().setNextStop(array.get(6));
                    AppState.getInstance().setDestination(array.get(7));
                    // Any value other than "true" or "false" leaves the setting unchanged; the
                    // same holds for fullscreen below.
                    if(array.get(8).equals("true")) AppState.getInstance().setAutoLogin(true);
                    else if(array.get(8).equals("false")) AppState.getInstance().setAutoLogin(false);

                    if(array.get(9).equals("true")) AppState.getInstance().setFullscreen(true);
                    else if(array.get(9).equals("false")) AppState.getInstance().setFullscreen(false);

                }else {//no combined reply: query each value separately
                    // In the fallback path, speed and time are fetched on every pass. The other
                    // values are fetched only when counter is a multiple of 20, which includes the
                    // first pass.
                    try {
                        String str = Verbindung.exchange("Geschwindigkeit");//Fetch speed
                        if(str.equals("")) {
                            str = "0";
                        }
                        str = str.replace(",",".");
                        AppState.getInstance().setSpeed(str);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } //Read answer

                    try {
                        AppState.getInstance().setTime(Verbindung.exchange("Uhrzeit"));//FETCH time
                    } catch (IOException e) {
                        e.printStackTrace();
                    } //Read answer

                    if(counter%20==0){//every 20th time

                        try {
                            AppState.getInstance().setDelay(Verbindung.exchange("Verspaetung"));//FETCH different things
                        } catch (IOException e) {
                            e.printStackTrace();
                        } //Read answer

                        try {
                            AppState.getInstance().setTemperature(Verbindung.exchange("TemperaturInnen"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            AppState.getInstance().setDestination(Verbindung.exchange("ZielHaltestelle"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        try {
                            AppState.getInstance().setOutsideTemperature(Verbindung.exchange("TemperaturAussen"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            AppState.getInstance().setNextStop(Verbindung.exchange("NaechsteHaltestelle"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } //Read answer
                        try {
                            AppState.getInstance().setPassengers(Verbindung.exchange("Passagiere"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } //Read answer
                        try {
                            Verbindung.exchange("Auswertung"); // its reply is read, so the next command gets its own
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }
                }


                // Posted once per non-loading pass, after either the combined or the separate
                // fetches.
                MainAnzeige.getInstance().runOnUiThread(MainAnzeige.getInstance().updateRunnable);

                try {
                    System.out.println(AppState.getInstance().getPollInterval());
                    // The pause in milliseconds. An interrupt during this sleep ends the thread.
                    Thread.sleep(AppState.getInstance().getPollInterval());

                } catch (InterruptedException interruptedException) {
                    break;
                }
                // The counter is advanced only after the sleep, so a pass that is interrupted does
                // not count.
                counter++;
                if(counter==720) counter=0;

            }
            else{ //USER at IBIS
                try {
                    // In the loading state the counter does not advance, and the time sent to the
                    // watch is whatever was last stored in AppState.
                    AppState.getInstance().setLastUpdate(Verbindung.exchange("ibis"));
                } catch (IOException e) {
                    e.printStackTrace();
                }


                try {
                    // Ibis may have no instance yet. Any exception while posting is ignored, so
                    // the loop keeps running.
                    if(Ibis.getInstance()!= null) {
                        Ibis.getInstance().runOnUiThread(Ibis.getInstance().statusUpdater);
                    }
                } catch (Exception e) {
                }
                try {//Wait
                    Thread.sleep(20);
                } catch (InterruptedException e) {
               break;
                }
            }



            }
    }
    
    
     /**
      * Static, so every WearCommThread shares one client, and connectClient replaces it for all of
      * them.
      */
     static GoogleApiClient googleApiClient;
     
     @Override
     public void onConnected(Bundle connectionHint) {
         System.out.println("eroflgreich connected");
         sendMessage("/start_activity", "");
         Wearable.DataApi.addListener(googleApiClient, this);
     }
     
     
     @Override
     public void onConnectionSuspended(int cause) {
     }
    
     @Override
     public void onConnectionFailed(ConnectionResult result) {
     }
     
     private void connectClient() {
         // Built from MainAnzeige's application context, with this thread registered only as
         // connection callbacks.
         googleApiClient = new GoogleApiClient.Builder(MainAnzeige.getInstance().getApplicationContext())
                 .addApi(com.google.android.gms.wearable.Wearable.API)
                 .addConnectionCallbacks(this)
                 .build();
         googleApiClient.connect();
     }
     
     private void sendMessage( final String path, final String text ) {
         // Each call starts its own thread, which blocks on await() for the node list and then for
         // each send in turn. The text is encoded with the platform default charset.
         new Thread( new Runnable() {
           @Override
           public void run() {
             NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( googleApiClient ).await();
             for(Node node : nodes.getNodes()) {
               MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( googleApiClient, node.getId(),
                       path, text.getBytes() ).await();
             }
           }
         }).start();
       }

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

}
