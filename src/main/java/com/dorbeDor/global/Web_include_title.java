/*
 * Shows a web page, given by the starting intent's "url" extra, under a fixed title with a back
 * button. The WebViewClient shows a progress dialog when a page starts and hides it when the page
 * finishes. It also stamps latetime on every loaded resource, and tt polls that stamp each second
 * to hide the dialog once loading goes quiet. Back steps through the WebView history and closes
 * the screen at its start.
 */
package com.dorbeDor.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevio.mobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class Web_include_title extends Activity {
	WebView wv;
	String url = "" ;
	ProgressDialog WaitDialog ;
	int timeout = 5000 ;
	long latetime;
	Timer timer ;
	
	ImageButton backBtn ;
	ImageButton loginBtn ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Requires the intent to carry extras. The URL is read before setListener, which loads it.
		url = this.getIntent().getExtras().getString("url");
		setContentView(R.layout.web_include_title);
		WaitDialog = new ProgressDialog(this);
		wv = (WebView) findViewById(R.id.WebView1);
		setListener();
	}

	private void setListener() {
		backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wv.canGoBack())
					wv.goBack();
				else
					finish() ;
			}
		});
		loginBtn = (ImageButton)findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);
		
		TextView TV_title = ((TextView)findViewById(R.id.title)) ;
		TV_title.setText("yes123求職網");
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {
				if (WaitDialog != null && !WaitDialog.isShowing()) {
					WaitDialog.show();
				}
				
				// A started URL whose marker text first occurs at index 2 through 14 closes this
				// screen instead of showing it. An occurrence at index 0, 1 or from 15 on does
				// not.
				if(url.indexOf("yes123")>1 && url.indexOf("yes123")<15){
					if (WaitDialog != null && WaitDialog.isShowing()) {
						WaitDialog.dismiss();
					}
					Web_include_title.this.finish();
				}
				
				// Runs tt on the main thread through the handler; a TimerTask is a Runnable, so
				// the timer field plays no part.
				handler.postDelayed(tt, 1000);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				latetime = System.currentTimeMillis(); 
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (WaitDialog != null && WaitDialog.isShowing()) {
					WaitDialog.dismiss();
				}
			}
		}) ;
		wv.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
					if(wv.canGoBack()){
						wv.goBack();				
					}else
						finish() ;
					// Back is always consumed; any other key returns false.
					ret = true;
				break;
		}
		return ret;
	}
	
	Handler handler = new Handler();
	// Dismisses the wait dialog once no resource has loaded for 5 seconds
	TimerTask tt = new TimerTask(){
		@Override
		public void run() {
			// Example: with latetime at t, checks up to t+5000 repost themselves, and the first
			// check after t+5000 dismisses the dialog and ends the chain.
			if(System.currentTimeMillis() - latetime > 5000) {
				if (WaitDialog != null && WaitDialog.isShowing()) {
					WaitDialog.dismiss();
				}
			} else {
				handler.postDelayed(tt, 1000);
			}
		}
	};
	
	
}
