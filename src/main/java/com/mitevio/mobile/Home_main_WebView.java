/*
 * Shows a server-configured web banner on the home screen and decides where taps on its links go.
 * The constructor keeps the config JSON, and init inflates the layout and calls params. params
 * sizes the WebView from the Height/Width ratio, sets the optional title and loads showUrl with an
 * os parameter, plus the stored key when signed in. wvc sends tapped links elsewhere, and setLogin
 * and doSomething show or hide the whole view by showType and login state.
 */
package com.mitevio.mobile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_WebView {

	View view;
	LinearLayout page_Wait;
	LinearLayout.LayoutParams imageparams;
	WebView WebView1;
	float mDpi;
	JSONObject jb;
	Context context;
	TextView about_weather;
	String showUrl;
	int showType = 0;
	boolean loginTF;
	boolean loginApplied;
	Animator.AnimatorListener al;
	int x=40;
	public Home_main_WebView(Context context,JSONObject jb) {
		this.jb=jb;
		this.context=context;
		init(context);
		mDpi = context.getResources()
				.getDisplayMetrics().densityDpi;
		try {
			// showType is read only after init, so params runs while it is still 0; it matters
			// later for link taps and visibility.
			showType = jb.getInt("showType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void init(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.layout_home_web, null);	   
		about_weather=(TextView)view.findViewById(R.id.about_weather);
		WebView1=(WebView)view.findViewById(R.id.WebView1);
		page_Wait = (LinearLayout) view.findViewById(R.id.page_Wait);

		about_weather.setVisibility(View.GONE);
		WebView1.setVisibility(View.GONE);
		page_Wait.setVisibility(View.VISIBLE);
		params();

	}

	public void params() {

		try {
			// 取得螢幕屬性
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) context).getWindowManager()
			.getDefaultDisplay()
			.getMetrics(displaymetrics);

			//螢幕寬度
			
			int width =  displaymetrics.widthPixels ;
			
			// 比例
			Float scale = (float) jb.getInt("Height")/jb.getInt("Width");
			//圖片長度
			int imageheight=(int) (width*scale);
			imageparams = new LinearLayout.LayoutParams(
					width,
					imageheight);
			WebView1.setLayoutParams(imageparams);
			
			showUrl = jb.getString("showUrl");  
			
			try{
				// A missing title is caught here so the page still loads; the label then stays
				// hidden, as init left it.
				if(jb.getString("title").equals("")){
					about_weather.setVisibility(View.GONE);
				}else {
					about_weather.setVisibility(View.VISIBLE);
					about_weather.setText(jb.getString("title"));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			WebView1.setVisibility(View.VISIBLE);
			WebView1.setWebViewClient(wvc);
			WebView1.setWebChromeClient(new WebChromeClient());
			page_Wait.setVisibility(View.GONE);
			WebView1.getSettings().setJavaScriptEnabled(true);
			// With global.isMbt2 the host part of showUrl is swapped before loading; the logged
			// URL shows the unswapped address with the key masked.
			if(global.isMbt2){
				if (global.CheckLogin(context)) {
					WebView1.loadUrl(showUrl.replace("m.jobsite","mbt2.jobsite")+"?os=android&apikey="+ new SP_Mem_States(context).getKey());
					if (global.isTesting) {
						Log.d("app."+new Object(){}.getClass().getEnclosingClass().getSimpleName(),showUrl+"?os=android&apikey=***" );
					}
				}else {
					WebView1.loadUrl(showUrl.replace("m.jobsite","mbt2.jobsite")+"?os=android");
					if (global.isTesting) {
						Log.d("app."+new Object(){}.getClass().getEnclosingClass().getSimpleName(),showUrl+"?os=android" );
					}
				}
			}
			else{
				if (global.CheckLogin(context)) {
					WebView1.loadUrl(showUrl+"?os=android&apikey="+ new SP_Mem_States(context).getKey());
					if (global.isTesting) {
						Log.d("app."+new Object(){}.getClass().getEnclosingClass().getSimpleName(),showUrl+"?os=android&apikey=***" );
					}
				}else {
					WebView1.loadUrl(showUrl+"?os=android");
					if (global.isTesting) {
						Log.d("app."+new Object(){}.getClass().getEnclosingClass().getSimpleName(),showUrl+"?os=android" );
					}
				}
			}
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/** 連結攔截處理 (for web) **/
	WebViewClient wvc = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			String APIKey = null;
			// Only a load of exactly showUrl is redirected; the URLs loaded in params already
			// carry the query string, so they don't match and are not reloaded again.
			if(url.equals(showUrl)){
				if (global.CheckLogin(context)) {
					APIKey =  new SP_Mem_States(context).getKey();
					view.loadUrl(url+"?os=android&apikey="+APIKey);
				}else{
					view.loadUrl(url+"?os=android");
				}
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/** 判斷是不是 履歷診斷網頁 **/
			if(global.isTesting){

				Log.d("asd", "String url  "+url);
			}
			// Checks run in order: the assessment path, matched case-insensitively, opens in
			// Activity_Webview; a path with /App/Teaching, matched case-sensitively, goes to an
			// outside app; anything else opens in-app, unless showType is 3 and no one is signed
			// in, which shows a dialog whose OK opens Login_main.
			if (url.toLowerCase().contains("assessment/sp.asp")) {  
				Intent i=new Intent(context,Activity_Webview.class);
				i.putExtra("URL2", url);
				context.startActivity(i);
			}
			//用URL去判斷是哪一頁 
			else if(url.indexOf("/App/Teaching")!=-1){
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				context.startActivity(browserIntent);
			}
			else{
				if(showType == 3 && !global.CheckLogin(context) ){
					Dialog_B dialog = new Dialog_B(context){
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							dismiss();
							context.startActivity(new Intent(context,Login_main.class));
						}
					};
					dialog.openTwo(false);
					dialog.setMessage("請先登入");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					

					dialog.show();
				}
				else{
					Intent i=new Intent(context,Activity_Webview.class);
					i.putExtra("URL2", url);
					context.startActivity(i);
				}
			}
			// Returning true for every URL keeps the banner itself from navigating.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{		
			view.clearCache(true);
		}

	};


	/**
	 * Ignores boo and asks global.CheckLogin instead: signed in, showType 2 hides the view; signed
	 * out, showType 1 hides it; every other value keeps it visible.
	 */
	public void doSomething(boolean boo) {
		if(global.CheckLogin(context)){
			if(showType!=2){
				view.setVisibility(View.VISIBLE);
			}
			else{
				view.setVisibility(View.GONE);
			}
		}
		else{
			if(showType!=1){
				view.setVisibility(View.VISIBLE);
			}
			else{
				view.setVisibility(View.GONE);	
			}
		}

	}


	public void getfinish() {

	}


	public void setLogin(boolean boo) {
		// loginApplied makes the first call always apply, even when boo equals the default false
		// of loginTF.
		if(!loginApplied || boo!=loginTF){
			loginApplied=true;
			loginTF=boo;
			doSomething(boo);
		}
		
	}
	
	
	public View returnView(){
		return view;
	}
	public static int dptopx(Context context,int dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int width = (int) (dp * metrics.density);
		return width;
	}


	public void DoObjectAnimator() {

		al = new Animator.AnimatorListener(){
			ObjectAnimator objectAnimator;

			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				
				long Duration = Math.abs(view.getScrollY())<view.getHeight()/2 ? 0 : 1;
				int Dy= 0;
				
				// Dy is the step size: x starts at 40 and grows by one per end event, so steps go
				// 0, 1, 2 and so on; x is never reset between calls.
				if(x<40){
					Dy = 1;
				}
				else{
					Dy = (x-40) ;
				}
				
				// Once the next step would bring scrollY above minus a quarter of the height, it
				// snaps to 0 with no listener, ending the chain; otherwise it moves by Dy and
				// listens again. With height 400 and scrollY -300, steps go on until scrollY + Dy
				// passes -100.
				if(view.getScrollY()+Dy>-(view.getHeight()*0.25)){
					objectAnimator = ObjectAnimator.ofInt(view, "scrollY",
							view.getScrollY(),0).setDuration(Duration);
					
					
				}
				else {
					
					objectAnimator = ObjectAnimator.ofInt(view, "scrollY",
							view.getScrollY(),
							view.getScrollY()+Dy).setDuration(Duration);
					objectAnimator.addListener(al);
				}
				x++;

				objectAnimator.start();
				
			}
		};

		// A zero-length animation from scrollY to itself only serves to fire the listener's first
		// onAnimationEnd.
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "scrollY",
				view.getScrollY(),view.getScrollY()).setDuration(0);
		objectAnimator.addListener(al);
		objectAnimator.start();
	}
}
