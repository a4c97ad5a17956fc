/*
 * Runs a SignalR hub client in the background for as long as the service lives. onCreate builds a
 * long-polling HubConnection whose callbacks log messages and state changes and toast errors, gets
 * a proxy for the hub named in HubProxy, registers a handler for the event named in OnString and
 * then starts the connection. onDestroy stops that connection. The service is only started, never
 * bound.
 */
package com.example.signalr;

import android.app.Service;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zsoft.signala.Hubs.HubConnection;
import com.zsoft.signala.Hubs.HubOnDataCallback;
import com.zsoft.signala.Hubs.IHubProxy;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.Transport.longpolling.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalR_Service extends Service {
	String IP= "https://s.jobs.example/";
	String HubProxy ="servicecenter";
	String OnString ="PersonToPerson";
	/**
	 * Set to the real query in onCreate before the connection is built, so the empty initial value
	 * is never sent.
	 */
	String QueryString="";
	
	protected HubConnection con = null;
    protected IHubProxy hub = null;

	@Override
	public void onCreate() {
		super.onCreate();
		QueryString ="connType=ep&key=YOUR_API_KEY";
		// The query string is passed in with the address, so it travels with every request the
		// connection makes.
		con = new HubConnection(IP, this, new LongPollingTransport(),QueryString) {
            @Override
            public void OnMessage(String message)
            {
                Log.i("SignalR Message", message);
            }

            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState)
            {
            	Log.d("signalR", "newState" + newState.getState());
                // Only the Disconnected and Connected states produce a log line; any other state
                // is just the generic log above.
                switch (newState.getState())
                {
                	 case Disconnected:
                		 Log.d("signalR","Disconnected");
                	 break;
                	 case Connected:
                		 Log.d("signalR","Connected");
                	 break;
                }
            }

            @Override
            public void OnError(Exception ex)
            {
                Toast.makeText(getContext(), "On error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        try {
			hub = con.CreateHubProxy(HubProxy);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
        // The handler is registered before con.Start() so it is already in place when the
        // connection begins delivering events.
        hub.On(OnString, new HubOnDataCallback(){

			@Override
			public void OnReceived(JSONArray args) {
				// Each argument is shown as a toast and then read as an object with send_type,
				// chat_id and message; a missing key throws JSONException, which is printed, and
				// the loop moves on to the next argument.
				for(int i=0;i<args.length();i++){
					Toast.makeText(getApplicationContext(),args.opt(i).toString() , Toast.LENGTH_SHORT).show();
					JSONObject obj =(JSONObject) args.opt(i);
					try {
						Log.d("signalR", "ss   " + obj.getString("send_type") + "^^^" + obj.getString("chat_id") + "^^^" + obj.getString("message") );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
        	
        });
        con.Start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through startService.
		return null;
	}
	
	@Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate managed to build the
        // connection.
        if (con != null) {
            con.Stop();
        }
        super.onDestroy();
        Log.d("signalR", "onDestroy() executed");
    }
}
