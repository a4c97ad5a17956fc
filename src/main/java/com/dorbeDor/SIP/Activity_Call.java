/*
 * Shows the call screen. onCreate sets the activity_call layout, then init looks up the text
 * views, button rows and image buttons by id. init also attaches a click listener to each of the
 * five image buttons.
 */
package com.dorbeDor.SIP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

public class Activity_Call extends Activity{
	
	/**
	 * These view references stay null until init runs from onCreate.
	 */
	TextView TV_Company;
	TextView TV_Job;
	TextView TV_Who;
	TextView TV_Descript;
	TextView TV_Status;
	LinearLayout LL_IM;
	LinearLayout LL_HangUP;
	LinearLayout LL_Take;
	LinearLayout LL_Mute;
	LinearLayout LL_Speaker;
	LinearLayout LL_VideoCall;
	ImageButton IB_HangUp;
	ImageButton IB_Take;
	ImageButton IB_Mute;
	ImageButton IB_Speaker;
	ImageButton IB_VideoCall;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
         
        setContentView(R.layout.activity_call);
		
		// init must come after setContentView, because findViewById searches the content view.
		// Called earlier, it would return null and the setOnClickListener calls would throw.
		init();
    }

	private void init(){
    	// Each cast must match the view's type in the layout, or a ClassCastException is thrown
    	// when the activity opens.
    	TV_Company    = (TextView) findViewById( R.id.TV_Company );
    	TV_Job        = (TextView) findViewById( R.id.TV_Job );
    	TV_Who        = (TextView) findViewById( R.id.TV_Who );
    	TV_Descript   = (TextView) findViewById( R.id.TV_Descript );
    	LL_IM         = (LinearLayout) findViewById( R.id.LL_IM );
    	LL_HangUP     = (LinearLayout) findViewById( R.id.LL_Hang_UP );
    	LL_Take       = (LinearLayout) findViewById( R.id.LL_Take );
    	LL_Mute       = (LinearLayout) findViewById( R.id.LL_Mute );
    	LL_Speaker    = (LinearLayout) findViewById( R.id.LL_Speaker );
    	LL_VideoCall  = (LinearLayout) findViewById( R.id.LL_VideoCall );
    	
    	TV_Status     = (TextView) findViewById( R.id.TV_Status );
    	
    	// Each button gets its listener right after lookup. If the layout lacks that id,
    	// findViewById returns null and a NullPointerException is thrown here.
    	IB_HangUp     = (ImageButton) findViewById( R.id.IB_HangUp );
    	IB_HangUp.setOnClickListener(new ImageButton.OnClickListener() { public void onClick(View v) {
    		
    	}});
    	IB_Take       = (ImageButton) findViewById( R.id.IB_Take );
    	IB_Take.setOnClickListener(new ImageButton.OnClickListener() { 
    		public void onClick(View v) {
       		 	
    	}});
    	IB_Mute       = (ImageButton) findViewById( R.id.IB_Mute );
    	IB_Mute.setOnClickListener(new ImageButton.OnClickListener() { public void onClick(View v) { 
    		
    	}});
    	IB_Speaker    = (ImageButton) findViewById( R.id.IB_Speaker );
    	IB_Speaker.setOnClickListener(new ImageButton.OnClickListener() { public void onClick(View v) {
    		
    	}});
    	IB_VideoCall  = (ImageButton) findViewById( R.id.IB_VideoCall );
    	IB_VideoCall.setOnClickListener(new ImageButton.OnClickListener() { public void onClick(View v) {  
    		
    	}});

	}
	
	private void postNewM6(){
    	
    }
}
