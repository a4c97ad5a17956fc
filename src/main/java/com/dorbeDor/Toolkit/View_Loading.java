/*
 * Shows a full-screen loading overlay, inflated from a layout, whose ImageView loops three frames
 * at 200 ms each, so one cycle is 600 ms. start() puts the overlay on top of the given container,
 * or of the window's decor view, and starts the animation. stop() clears the showing flag, queues
 * the removal on the main looper and stops the animation. The flag lets a start() that comes
 * before the queued removal runs keep the overlay in place.
 */
package com.dorbeDor.Toolkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitevio.mobile.R;

public class View_Loading {
	
	
	Activity act;
	ViewGroup RL_Main;
	LayoutInflater mInflater;
	View MainView;
	ImageView IV_Loading;
	
	AnimationDrawable animationDrawable ;

	/**
	 * Set by start() and stop() and read later inside the queued removal; volatile makes the
	 * latest write visible to that check.
	 */
	private volatile boolean showing;

	public View_Loading(Activity act, RelativeLayout RL_Main) {
		this.act = act;
		this.RL_Main = RL_Main;
		
		//找出IV_Loading
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root params are dropped and start() supplies
		// MATCH_PARENT params instead.
		MainView = mInflater.inflate(R.layout.loading, null, false);
		IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);

		//動畫定義
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_01), 200);
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_02), 200);
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_03), 200);
		animationDrawable.setOneShot(false);
		//把動畫帶入ImageView
		IV_Loading.setImageDrawable(animationDrawable);
	}

	public View_Loading(Context context) {
		
		// The context must be an Activity; the overlay goes on the window's decor view and so
		// covers the whole window.
		this.RL_Main = (ViewGroup)((Activity) context).getWindow().getDecorView();
		
		//找出IV_Loading
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.loading, null, false);
		IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);

		//動畫定義
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_01), 200);
		animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_02), 200);
		animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_03), 200);
		animationDrawable.setOneShot(false);
		//把動畫帶入ImageView
		IV_Loading.setImageDrawable(animationDrawable);
		
	}
	
	public void start(){
		showing = true;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		
		// Removing first lets start() be called again while showing: addView throws if the view
		// already has a parent, and removeView on a non-child does nothing.
		RL_Main.removeView(MainView);
		RL_Main.addView(MainView,params);
		
		MainView.bringToFront();
		
		
		//攔截點擊，避免觸發底下的元件
		MainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
	}
	
	public void stop(){
		 showing = false;
		 // The removal runs on the main looper, so stop() may be called from a background thread;
		 // the check inside sees any start() made in between.
		 Handler handle = new Handler(Looper.getMainLooper());
	            handle.post(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if (!showing) {
	                        		RL_Main.removeView(MainView);
	                        	}
	                        }
	                    });
		animationDrawable.stop();
	}
}
