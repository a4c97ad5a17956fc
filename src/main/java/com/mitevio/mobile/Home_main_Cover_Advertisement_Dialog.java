/*
 * Shows a dismissible cover-advertisement dialog whose box is sized from the screen width and the
 * ad's aspect ratio, and which loads the ad's showUrl in a WebView. Links inside the ad load in
 * that same WebView, and the cache is cleared after each page finishes.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbeDor.Gson.Gson_Home_Info;

public class Home_main_Cover_Advertisement_Dialog extends Dialog{

	Context context;
	WebView WebView1;
	ImageView xx;

	public Home_main_Cover_Advertisement_Dialog(Context context, Gson_Home_Info.CoverAd coverAd) {
		super(context);
		this.context = context;
		// Window features must be requested before setContentView, so these two calls must stay in
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_advertisement);

		xx = findViewById(R.id.testxxx);
		xx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The close image cancels the dialog, which also triggers any cancel listener.
                Home_main_Cover_Advertisement_Dialog.this.cancel();
			}
		});

		WebView1 = findViewById(R.id.WebView1);

		DisplayMetrics dm = new DisplayMetrics();


		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = (int) (dm.widthPixels * coverAd.scale);
		// Float.valueOf forces a floating-point ratio. For example, widthPixels 1000 and scale 0.8
		// give a width of 800; an ad height of 600 over a width of 400 gives 1.5, so the height is
		// 1200.
		int height = (int) (width * (Float.valueOf(coverAd.height) / coverAd.width));

		FrameLayout.LayoutParams FP = new FrameLayout.LayoutParams(width, height);
		RelativeLayout coverRL = findViewById(R.id.coverRL);
		coverRL.setLayoutParams(FP);

		String Url = coverAd.showUrl;
		WebView1.loadUrl(Url);

		WebView1.setWebViewClient(wvc);
		WebView1.setWebChromeClient(new WebChromeClient());
		WebView1.loadUrl(Url);

	}
	
	WebViewClient wvc = new WebViewClient(){
		 @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // Every link is reloaded in this same view, so navigation stays inside the dialog.
			 view.loadUrl(url);
		    return true;
		   }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
		  // clearCache(true) also deletes the disk cache files after every finished page.
		  view.clearCache(true);
		 }
		};
		 
		 

}
