/*
 * Starts AmsipService when the key_autostart preference is set; the preference defaults to false
 * when absent, so nothing starts until the user enables it.
 */
package com.beldanix.vbyantisip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AutoStartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autostart = preferences.getBoolean("key_autostart", false);
		if(autostart){
			// An explicit class makes the intent resolve only to AmsipService.
			Intent myService = new Intent();
			myService.setClass(context, AmsipService.class);
			context.startService(myService);
		}
	}

}
