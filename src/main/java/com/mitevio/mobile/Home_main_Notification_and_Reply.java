/*
 * Builds the home-screen section for notifications and replies. init inflates the layout in a
 * loading state, then doSomething either fetches the notice list in the background or shows a
 * login prompt. The response handler keeps the records in jsonArr and page_num, and addView turns
 * them into clickable rows. setLogin reruns the same choice for a new login state, getfinish
 * blocks until the fetch is done, and returnView hands the inflated view to the caller. After the
 * response is handled, the local unread count is reset, even when parsing threw JSONException.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_Notification_and_Reply {

	/**
	 * Static, so it holds the count label from whichever instance ran init last.
	 */
	public static TextView im_Count;
	String TAG = "yabe.home_notification";
	Context mContext;
	View view;
	LinearLayout no_login,im_see_more,page_Wait,yes_login;
	TextView no_login_text,about_im;
	
	/**
	 * Records from the last response; page_num is their count, and addView builds one row for
	 * each.
	 */
	JSONArray jsonArr;
	int page_num;
	GetApi getapi;
	boolean loginTF;
	/**
	 * init must run before doSomething, because doSomething reads and changes the views that init
	 * looks up.
	 */
	public Home_main_Notification_and_Reply(Context context,boolean isLogin){
		mContext = context;
		loginTF = isLogin;
		init();
		doSomething(loginTF);
	}
	public void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_im, null);
		no_login = (LinearLayout)view.findViewById(R.id.no_login);
		im_see_more = (LinearLayout)view.findViewById(R.id.im_see_more);
		page_Wait = (LinearLayout)view.findViewById(R.id.page_Wait);
		yes_login = (LinearLayout)view.findViewById(R.id.yes_login);
		no_login_text = (TextView)view.findViewById(R.id.no_login_text);
		about_im = (TextView)view.findViewById(R.id.about_im);
		im_Count = (TextView)view.findViewById(R.id.im_Count);
		
		// Starts in the loading state, with only the wait panel visible, until doSomething or the
		// response picks the real state.
		page_Wait.setVisibility(View.VISIBLE);
		yes_login.setVisibility(View.GONE);
		im_see_more.setVisibility(View.GONE);
		no_login.setVisibility(View.GONE);
		about_im.setVisibility(View.GONE);
	}
	
	/**
	 * When true, this starts an asynchronous GET and returns at once. When false, it shows the
	 * login prompt right away.
	 */
	public void doSomething(boolean boo){
		if(boo){
			// Sends a GET with an empty parameter map. onPostExecute runs on the UI thread after
			// the request, which is why it can change views directly.
			getapi = new GetApi(mContext, global.getServerIP+"webApi/member/v1/notice",new HashMap<String, String>(),null){
				@Override
				protected void onPostExecute(String result){
					if(global.isTesting)Log.d(TAG,result);
					try {
						// Expects data.records in the response. A missing key throws JSONException
						// and takes the fallback branch below.
						JSONObject json = new JSONObject(result).getJSONObject("data");
						jsonArr = json.getJSONArray("records");
						page_num = jsonArr.length();
						// An empty list shows the server's message in the prompt panel. A tap on
						// that panel opens the GoodWork screen in im mode.
						if(jsonArr.length()==0){
							no_login_text.setText(new JSONObject(result).getString("message"));
							no_login.setVisibility(View.VISIBLE);
							no_login.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(mContext,Activity_GoodWork.class);
									i.putExtra("Mode","im");
									mContext.startActivity(i);
								}
							});
							about_im.setVisibility(View.VISIBLE);
							im_see_more.setVisibility(View.GONE);
							yes_login.setVisibility(View.GONE);
							page_Wait.setVisibility(View.GONE);
							about_im.setText("通知與回覆");
						}else{
							yes_login.setVisibility(View.VISIBLE);
							im_see_more.setVisibility(View.VISIBLE);
							about_im.setVisibility(View.VISIBLE);
							page_Wait.setVisibility(View.GONE);
							no_login.setVisibility(View.GONE);
							about_im.setText("通知與回覆");
							addView();
							
							im_Count.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(mContext,Activity_GoodWork.class);
									i.putExtra("Mode","im");
									mContext.startActivity(i);
								}});
							im_see_more.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(mContext,Activity_GoodWork.class);
									i.putExtra("Mode","im");
									mContext.startActivity(i);
								}});
						}
					} catch (JSONException e) {
						// On bad JSON, shows fixed no-notice text, and the panel's click listener
						// does nothing.
						e.printStackTrace();
						no_login_text.setText("無任何通知。");
						no_login.setVisibility(View.VISIBLE);
						no_login.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						about_im.setVisibility(View.VISIBLE);
						im_see_more.setVisibility(View.GONE);
						yes_login.setVisibility(View.GONE);
						page_Wait.setVisibility(View.GONE);
						about_im.setText("通知與回覆");
					}
					// Runs after either branch, including the JSONException path.
					DBUtilityIMList imdb = new DBUtilityIMList(mContext);
					imdb.ResetUnreadCount();
				}
			};
			// The thread-pool executor lets this request run alongside the other home sections'
			// tasks, rather than queueing behind them on the serial default executor.
			getapi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			// Logged-out state: the prompt panel opens the login screen when tapped.
			no_login.setVisibility(View.VISIBLE);
			about_im.setVisibility(View.VISIBLE);
			no_login_text.setText("無法顯示，請登入。");
			page_Wait.setVisibility(View.GONE);
			yes_login.setVisibility(View.GONE);
			im_see_more.setVisibility(View.GONE);
			about_im.setText("通知與回覆");
			no_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,Login_main.class).addFlags(262144));
				}
			});
		}
	}
	/**
	 * Clears yes_login first, so a repeat call after setLogin does not stack duplicate rows. Each
	 * record adds a row and then a divider, so 3 records give 6 children. A record missing a field
	 * throws before its row is added and is skipped.
	 */
	public void addView(){
		yes_login.removeAllViews();
		for(int i=0;i<page_num;i++){
			try {
				final View view1 = LayoutInflater.from(mContext).inflate(R.layout.listview_mail, null);
				TextView biz_name =(TextView)view1.findViewById(R.id.biz_name);
				TextView biz_job=(TextView)view1.findViewById(R.id.biz_job);
				TextView im_time=(TextView)view1.findViewById(R.id.im_time);
				// Final so the click listeners can capture it.
				final JSONObject jb = jsonArr.getJSONObject(i);
				
				biz_name.setText(jb.getString("pName"));
				biz_job.setText(jb.getString("jobName"));
				im_time.setText(jb.getString("createDate"));
				// transType 0 shows the name in red and opens the web view at the record's url.
				// Any other value shows black and passes the whole record as JSON to the im
				// screen.
				if(jb.getInt("transType")==0){
					biz_name.setTextColor(Color.RED);
					view1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,Activity_Webview.class);
							try {
								intent.putExtra("URL2",jb.getString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("close_title", true);
							mContext.startActivity(intent);
						}
					});
				}
				else{
					biz_name.setTextColor(Color.BLACK);
					view1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(mContext,Activity_GoodWork.class);
							i.putExtra("Mode","im");
							i.putExtra("json",jb.toString());
							mContext.startActivity(i);
						}
					});
				}
				yes_login.addView(view1);
				
				// 1dp divider line between entries
				ImageView iv = new ImageView(mContext);
				// The height comes from dptopx(1); at density 2.0 that is 2 px.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dptopx(1));
				iv.setLayoutParams(layoutParams);
				iv.setBackgroundColor(Color.parseColor("#c3c3c3"));
				yes_login.addView(iv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setLogin(boolean boo){
		loginTF = boo;
		doSomething(loginTF);
	}
	/**
	 * Waits only when loginTF is true, the case in which doSomething created getapi. AsyncTask.get
	 * returns when the background work ends, so onPostExecute may still be pending.
	 */
	public void getfinish(){
		try {
			if(loginTF){
				getapi.get();
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	public View returnView(){
		return view;
	}
    /**
     * The cast truncates: 1 dp at density 1.5 gives 1 px, and at density 0.75 it gives 0.
     */
    public int dptopx(int dp) {  
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();  
        int px = (int) (dp * metrics.density);  
        return px;  
    }  
}
