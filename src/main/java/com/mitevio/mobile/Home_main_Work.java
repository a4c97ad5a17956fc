/*
 * Inflates the home search bar and wires its two panels, each starting Activity_GoodWork with Mode
 * "search" and a different "json" extra, "open1" for RL2 and "open2" for RL3, so the target can
 * tell which panel was tapped.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorbeDor.GoodWork.Activity_GoodWork;

public class Home_main_Work {
	Context context;
	View Work ;
	public Home_main_Work(final Context context) {
		this.context=context;
		Work  = LayoutInflater.from(context).inflate(R.layout.layout_home_searchbar,null);	
		RelativeLayout RL2=(RelativeLayout) Work.findViewById(R.id.RL2);
		RelativeLayout RL3=(RelativeLayout) Work.findViewById(R.id.RL3);
		RL2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent;
				intent = new Intent(context, Activity_GoodWork.class);
				intent.putExtra("Mode", "search");    
				intent
				.putExtra("json","open1");    
				context.startActivity(intent);
				
			}
		});
		RL3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent;
				intent = new Intent(context, Activity_GoodWork.class);
				intent.putExtra("Mode", "search");    
				intent
				.putExtra("json","open2");    
				context.startActivity(intent);
			}
		});
		
	}
	public  View returnView(){
		return Work;
	}
	/**
	 * getHeight is 0 until the view has been laid out, so calling this right after construction
	 * returns 0.
	 */
	public int gethight(){
		return Work.getHeight();
	}
	public static int dptopx(Context context,int dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The product is truncated, so 10 dp at density 1.5 gives 15.
		int width = (int) (dp * metrics.density);
		return width;
	}

}
