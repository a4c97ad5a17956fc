/*
 * Keeps a SignalR long-polling connection to the "servicecenter" hub and listens for
 * "PersonToPerson" events. Each JSON object received is rewritten as a "^^^"-separated string and
 * broadcast to Notification_Service with from=1. onCreate builds the connection and subscription,
 * onStartCommand starts it after a 10-second delay, and onDestroy cancels any pending start and
 * stops it.
 */
package com.dorbeDor.gcm;

import android.app.Service;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.zsoft.signala.Hubs.HubConnection;
import com.zsoft.signala.Hubs.HubOnDataCallback;
import com.zsoft.signala.Hubs.IHubProxy;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.Transport.longpolling.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalR_Service extends Service
{
	String IP = "https://s.jobsite.example/";
	String HubProxy = "servicecenter";
	String OnString = "PersonToPerson";
	String QueryString = "";
	HubConnection con = null;
	IHubProxy hub = null;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returns null, so clients cannot bind to this service; it runs only in started mode.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		SP_Mem_States sp = new SP_Mem_States(getApplicationContext());
		// The stored API key from SP_Mem_States goes into the connection query string along with
		// connType=cl.
		QueryString = "connType=cl&apikey="+sp.getKey();
		con = new HubConnection(IP, getApplicationContext(), new LongPollingTransport(), QueryString)
		{
			
			@Override
			public void OnError(Exception exception) 
			{
				
			}
			
			@Override
			public void OnStateChanged(final StateBase oldState, final StateBase newState)
			{
				// State changes are not acted upon
				switch (newState.getState()) 
				{
				case Connected:
					break;
				case Connecting:
					break;
				case Disconnected:
					break;
				case Reconnecting:
					break;
				default:
					break;
				}
			}
		};
		try 
		{
			hub = con.CreateHubProxy(HubProxy);
		} catch (OperationApplicationException e) 
		{
			e.printStackTrace();
		}
		hub.On(OnString, new HubOnDataCallback()
		{
			@Override
			public void OnReceived(JSONArray args) 
			{
				if(global.isTesting) Log.d("appdev.SignalR", "JSONArray~~~~~" + args);
				Intent p;
				for(int i = 0 ; i < args.length() ; i++)
				{
					// Each element is cast to JSONObject. A missing key makes getString throw
					// JSONException, which skips only that element and leaves the rest of the
					// array intact.
					JSONObject jb = (JSONObject) args.opt(i);
					try
					{
						String ss;
						// For call pushes (send_type 2), the talk_message_id is put in front of
						// the message, which the receiver's "@" split then reads as call[0]. For
						// example, id 900, chat 42 and message "77@bob" become
						// "2^^^42^^^900@77@bob^^^900".
						if(jb.getString("send_type").equals("2"))
						{
							ss = jb.getString("send_type")+"^^^"+jb.getString("chat_id")+"^^^"+jb.getString("talk_message_id")+"@"+jb.getString("message")+"^^^"+jb.getString("talk_message_id");
						}
						else
						{
							ss = jb.getString("send_type")+"^^^"+jb.getString("chat_id")+"^^^"+jb.getString("message")+"^^^"+jb.getString("talk_message_id");
						}
						if(global.isTesting) Log.d("appdev.SignalR", "SignalR === "+ss);
						if(global.isTesting) Toast.makeText(getApplicationContext(), "SignalR = = "+ss, Toast.LENGTH_LONG).show();
						p = new Intent(getApplicationContext(),Notification_Service.class);
						p.putExtra("Message", ss);
						p.putExtra("from", 1);
						getApplicationContext().sendBroadcast(p);
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	Handler handler = new Handler();
	
	Runnable run = new Runnable()
	{
		@Override
		public void run() 
		{
			con.Start();
		}
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Each start request posts the connect runnable again with a 10,000 ms delay.
		handler.postDelayed(run, 10000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The pending start is removed before Stop, so a delayed con.Start cannot run after the
		// service is destroyed.
		handler.removeCallbacks(run);
		con.Stop();
	}
	
	
}
