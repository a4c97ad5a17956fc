/*
 * Inflates a home tile whose tap opens the URL given to the constructor in Activity_Webview under
 * the "URL2" extra, the same key the web banner uses for its in-app links.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbeDor.Tool.Activity_Webview;

public class Home_main_appTeaching {
	View view;
	Context  mContext;
	String url;
	public Home_main_appTeaching(Context context,String url) {
		this.mContext=context;
		this.url=url;
		init();
	}

	public void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_teaching, null);	
		view.findViewById(R.id.teach_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(mContext,Activity_Webview.class);
				i.putExtra("URL2", url);
				mContext.startActivity(i);
			}
		});
		
	}
	public View returnView(){
		return view;
	}
}
