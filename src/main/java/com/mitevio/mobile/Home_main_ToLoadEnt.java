/*
 * Inflates a home tile whose tap sends an ACTION_VIEW intent for a fixed web address, so the
 * system picks the app that opens it; returnView hands the inflated view to the caller.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

public class Home_main_ToLoadEnt {
	View view;
	Context  mContext;
	public Home_main_ToLoadEnt(Context context) {
		this.mContext=context;
		init();
	}

	public void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_toloadent, null);	
		view.findViewById(R.id.toload_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent("android.intent.action.VIEW");
	            i.setData(Uri.parse("http://www.jobsite.example/admin/app.asp?a=13112701"));
	            mContext.startActivity(i);
			}
		});
		
	}
	public View returnView(){
		return view;
	}
}
