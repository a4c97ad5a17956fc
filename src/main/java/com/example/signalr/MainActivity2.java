/*
 * Starts SignalR_Service as soon as the screen is created, then lets the user stop it with the
 * cancel button and start it again with the other button; both handlers reuse the same Intent, so
 * they always address that one service.
 */
package com.example.signalr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mitevio.mobile.R;

public class MainActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signalr_main2);
		final Intent i = new Intent(this,SignalR_Service.class);
		// Starting an already running service does not create a second instance; it only delivers
		// another start request.
		startService(i);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View arg0) {
				  // Stopping ends the service, which makes its onDestroy stop the hub connection.
				  stopService(i);
			  }
		  });
		
		Button btnClick = (Button) findViewById(R.id.btnClick);
		btnClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startService(i);
			}
		});
	}

}
