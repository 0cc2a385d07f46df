/*
 * Tells connected wearables to start their activity. onCreate builds and connects a client with
 * the Wearable API. Once connected, onConnected sends "/start_activity" with an empty payload to
 * every connected node and registers the activity as a data listener. The remaining callbacks do
 * nothing.
 */
package com.fenmeza.aod;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

@SuppressWarnings("unused")
public class Wear extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        googleApiClient.connect();
    }

    /**
     * Runs on a new thread because each await blocks until the node list or send result arrives.
     * The payload m is sent as its default-charset bytes, and results are not checked.
     */
    private void sendMessage(final String p, final String m) {
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient ).await();
                for ( Node node : nodes.getNodes() ) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            googleApiClient, node.getId(), p, m.getBytes()).await();
                }
            }
        }).start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("eroflgreich connected");
        sendMessage("/start_activity", "");
        Wearable.DataApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDataChanged(DataEventBuffer buffer) {

    }
}
