/*
 * Shows the call screen. onCreate inflates activity_call, then init looks up the caller's text
 * views, the action rows and the status view, and attaches a click listener to each of the five
 * image buttons.
 */
package com.dorbeDor.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

public class Activity_Call extends Activity 
{
	ImageButton IB_VideoCall,IB_HangUp,IB_Take,IB_Mute,IB_Speaker;
	LinearLayout LL_IM,LL_HangUP,LL_Take,LL_Mute,LL_Speaker,LL_VideoCall;
	TextView TV_Who,TV_Job,TV_Company,TV_Descript,TV_Status;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		// Runs after setContentView because findViewById only searches the inflated layout; called
		// earlier, every lookup would return null and the setOnClickListener calls would throw
		// NullPointerException.
		init();
	}
	private void init()
	{
		TV_Company = (TextView) findViewById(R.id.TV_Company);
		
		TV_Job = (TextView) findViewById(R.id.TV_Job);
		
		TV_Who = (TextView) findViewById(R.id.TV_Who);
		
		TV_Descript = (TextView) findViewById(R.id.TV_Descript);
		
		// The LinearLayout rows are only looked up and stored, with no listeners; the clickable
		// targets are the ImageButtons found below.
		LL_IM = (LinearLayout) findViewById(R.id.LL_IM);
		LL_HangUP = (LinearLayout) findViewById(R.id.LL_Hang_UP);
		LL_Take = (LinearLayout) findViewById(R.id.LL_Take);
		LL_Mute = (LinearLayout) findViewById(R.id.LL_Mute);
		LL_Speaker = (LinearLayout) findViewById(R.id.LL_Speaker);
		LL_VideoCall = (LinearLayout) findViewById(R.id.LL_VideoCall);
		
		TV_Status = (TextView) findViewById(R.id.TV_Status);
	
		IB_HangUp = (ImageButton) findViewById(R.id.IB_HangUp);
		IB_HangUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		IB_Take = (ImageButton) findViewById(R.id.IB_Take);
		IB_Take.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		IB_Mute = (ImageButton) findViewById(R.id.IB_Mute);
		IB_Mute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		IB_Speaker = (ImageButton) findViewById(R.id.IB_Speaker);
		IB_Speaker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		IB_VideoCall = (ImageButton) findViewById(R.id.IB_VideoCall);
		IB_VideoCall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
	}
	private void postNewM6()
	{
	}

}
