/*
 * A slide-out side menu that inflates its row layout, gives each row a pressed look while touched,
 * and routes row clicks to other screens, a web page, a service chat or logout. The constructor
 * must run init before viewCtrl, because viewCtrl attaches touch listeners to the row fields that
 * init looks up. checkLogin hides every row and then reveals the set that fits the login state, so
 * callers can call it again whenever that state changes. Logout posts a deregistration request;
 * only on success is the stored member key cleared and the hosting Activity relaunched.
 */
package com.dorbeDor.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.IM.PostServerList;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import org.json.JSONObject;

public class Menu_main extends RelativeLayout implements View.OnClickListener{

	/**
	 * Used to start every screen from onClick; postLogout casts it to Activity, so logout only
	 * works when the menu is built with an Activity context.
	 */
	Context ctx;
	View view;
	/**
	 * Row containers are assigned in init and compared by reference in onClick to tell which row
	 * was clicked; they stay null until init runs.
	 */
	LinearLayout LL_Login;
	LinearLayout LL_Setting;
	LinearLayout LL_ChangeProfile;
	LinearLayout LL_Subscribe;
	LinearLayout LL_ChangePassword;
	LinearLayout LL_Board;
	LinearLayout LL_Active;
	LinearLayout LL_FB;
	LinearLayout LL_Service;
	LinearLayout LL_About;
	LinearLayout LL_Logout;
	
	public Menu_main(Context context) {
		super(context);
				
		ctx = context;
		// Inflating with a null root drops the layout's root layout_* attributes; addView then
		// attaches it with default RelativeLayout params.
		view = LayoutInflater.from(context).inflate(R.layout.layout_side_menu, null);
		this.addView(view);
		// init must come before viewCtrl: viewCtrl calls setOnTouchListener on the LL_ fields,
		// which would be null without init.
		init(context);
		
		viewCtrl();	
		
		
	}
	
	
	
	/**
	 * Attaches one touch listener per row that swaps the row between a pressed style and a normal
	 * style. Each listener looks up its row's TextView and indicator image on every event, and
	 * uses the ImageButton captured just before it.
	 */
	public void viewCtrl(){
		
		// Captured as final so the anonymous listener below can reach it.
		final ImageButton IB_Login = (ImageButton) findViewById(R.id.IB_Login);
		LL_Login.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// UP and CANCEL restore the normal look; every other action, such as DOWN or MOVE,
				// applies the pressed look. A tap therefore runs DOWN (pressed), then UP (normal),
				// and a drag that the parent takes over ends with CANCEL, which also restores the
				// row.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					// Normal style: opaque white background, the row's _normal icon, black label,
					// and the indicator image hidden but still taking up space.
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
			    	IB_Login.setImageResource(R.drawable.broadside_btn10_normal);  
			    	((TextView)findViewById(R.id.TV_Login)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Login).setVisibility(View.INVISIBLE);
			    }else{
			    	// Pressed style: grey background (133,133,133), the _touch icon, white label
			    	// and the indicator shown.
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Login.setImageResource(R.drawable.broadside_btn10_touch);  
			    	((TextView)findViewById(R.id.TV_Login)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Login).setVisibility(View.VISIBLE);
			    }

				// Returning false leaves the event unconsumed, so the row's own touch handling
				// still runs and fires onClick; returning true would stop clicks from reaching
				// onClick.
				return false;
			}
		});
		
		final ImageButton IB_Setting = (ImageButton) findViewById(R.id.IB_Setting);
		LL_Setting.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
			    	IB_Setting.setImageResource(R.drawable.broadside_btn01_normal);  
			    	((TextView)findViewById(R.id.TV_Setting)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Setting).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Setting.setImageResource(R.drawable.broadside_btn01_touch);  
			    	((TextView)findViewById(R.id.TV_Setting)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Setting).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_ChangeProfile = (ImageButton) findViewById(R.id.IB_ChangeProfile);
		LL_ChangeProfile.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_ChangeProfile.setImageResource(R.drawable.broadside_btn12_normal);  
			    	((TextView)findViewById(R.id.TV_ChangeProfile)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_ChangeProfile).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_ChangeProfile.setImageResource(R.drawable.broadside_btn12_touch);  
			    	((TextView)findViewById(R.id.TV_ChangeProfile)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_ChangeProfile).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_ChangePassword = (ImageButton) findViewById(R.id.IB_ChangePassword);
		LL_ChangePassword.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_ChangePassword.setImageResource(R.drawable.broadside_btn03_normal);  
			    	((TextView)findViewById(R.id.TV_ChangePassword)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_ChangePassword).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_ChangePassword.setImageResource(R.drawable.broadside_btn03_touch);  
			    	((TextView)findViewById(R.id.TV_ChangePassword)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_ChangePassword).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_Subscribe = (ImageButton) findViewById(R.id.IB_Subscribe);
		LL_Subscribe.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_Subscribe.setImageResource(R.drawable.broadside_btn02_normal);  
			    	((TextView)findViewById(R.id.TV_Subscribe)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Subscribe).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Subscribe.setImageResource(R.drawable.broadside_btn02_touch);  
			    	((TextView)findViewById(R.id.TV_Subscribe)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Subscribe).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_Board = (ImageButton) findViewById(R.id.IB_Board);
		LL_Board.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_Board.setImageResource(R.drawable.broadside_btn04_normal);  
			    	((TextView)findViewById(R.id.TV_Board)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Board).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Board.setImageResource(R.drawable.broadside_btn04_touch);  
			    	((TextView)findViewById(R.id.TV_Board)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Board).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_Active = (ImageButton) findViewById(R.id.IB_Active);
		LL_Active.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_Active.setImageResource(R.drawable.broadside_btn05_normal);  
			    	((TextView)findViewById(R.id.TV_Active)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Active).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Active.setImageResource(R.drawable.broadside_btn05_touch);  
			    	((TextView)findViewById(R.id.TV_Active)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Active).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_FB = (ImageButton) findViewById(R.id.IB_FB);
		LL_FB.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_FB.setImageResource(R.drawable.broadside_btn06_normal);  
			    	((TextView)findViewById(R.id.TV_FB)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_FB).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_FB.setImageResource(R.drawable.broadside_btn06_touch);  
			    	((TextView)findViewById(R.id.TV_FB)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_FB).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_Service = (ImageButton) findViewById(R.id.IB_Service);
		LL_Service.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_Service.setImageResource(R.drawable.broadside_btn07_normal);  
			    	((TextView)findViewById(R.id.TV_Service)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Service).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Service.setImageResource(R.drawable.broadside_btn07_touch);  
			    	((TextView)findViewById(R.id.TV_Service)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Service).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_About = (ImageButton) findViewById(R.id.IB_About);
		LL_About.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_About.setImageResource(R.drawable.broadside_btn08_normal);  
			    	((TextView)findViewById(R.id.TV_About)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_About).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_About.setImageResource(R.drawable.broadside_btn08_touch);  
			    	((TextView)findViewById(R.id.TV_About)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_About).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
		
		final ImageButton IB_Logout = (ImageButton) findViewById(R.id.IB_Logout);
		LL_Logout.setOnTouchListener(new RelativeLayout.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundColor(Color.argb(255, 255, 255, 255));
					IB_Logout.setImageResource(R.drawable.broadside_btn09_normal);  
			    	((TextView)findViewById(R.id.TV_Logout)).setTextColor(Color.argb(255, 0, 0, 0));
			    	findViewById(R.id.IV_Logout).setVisibility(View.INVISIBLE);
			    }else{
			    	v.setBackgroundColor(Color.argb(255, 133, 133, 133));
			    	IB_Logout.setImageResource(R.drawable.broadside_btn09_touch);  
			    	((TextView)findViewById(R.id.TV_Logout)).setTextColor(Color.argb(255, 255, 255, 255));
			    	findViewById(R.id.IV_Logout).setVisibility(View.VISIBLE);
			    }

				return false;
			}
		});
		
	}

	
	/**
	 * Looks up each row inside the inflated layout and registers this menu as its click listener,
	 * so every row click ends up in onClick. If an id is missing from the layout, findViewById
	 * returns null and the matching setOnClickListener call throws.
	 */
	public void init(Context context){
		
		LL_Login = (LinearLayout) findViewById(R.id.LL_Login);
		LL_Login.setOnClickListener(this);	
		
		LL_Setting = (LinearLayout) findViewById(R.id.LL_Setting);
		LL_Setting.setOnClickListener(this);		
		
		LL_ChangeProfile = (LinearLayout) findViewById(R.id.LL_ChangeProfile);
		LL_ChangeProfile.setOnClickListener(this);		
				
		LL_Subscribe = (LinearLayout) findViewById(R.id.LL_Subscribe);
		LL_Subscribe.setOnClickListener(this);		
		
		LL_ChangePassword = (LinearLayout) findViewById(R.id.LL_ChangePassword);
		LL_ChangePassword.setOnClickListener(this);		
		
		LL_Board = (LinearLayout) findViewById(R.id.LL_Board);
		LL_Board.setOnClickListener(this);		
		
		LL_Active = (LinearLayout) findViewById(R.id.LL_Active);
		LL_Active.setOnClickListener(this);		
		
		LL_FB = (LinearLayout) findViewById(R.id.LL_FB);
		LL_FB.setOnClickListener(this);		
		
		LL_Service = (LinearLayout) findViewById(R.id.LL_Service);
		LL_Service.setOnClickListener(this);			
		
		LL_About = (LinearLayout) findViewById(R.id.LL_About);
		LL_About.setOnClickListener(this);		
	
		LL_Logout = (LinearLayout) findViewById(R.id.LL_Logout);
		LL_Logout.setOnClickListener(this);		
		
	}
	
	
	/**
	 * Sets the rows' visibility from the login flag by first making all eleven rows GONE and then
	 * revealing a subset, so earlier calls leave nothing behind. With true, eight rows show:
	 * Setting, ChangeProfile, ChangePassword, Board, FB, Service, About and Logout. With false,
	 * five show: Login, Board, FB, Service and About. Subscribe and Active stay GONE in both
	 * cases.
	 */
	public void checkLogin(boolean loginboo){
		
		// GONE, rather than INVISIBLE, removes hidden rows from the layout, so the visible rows
		// close up with no gaps.
		LL_Login.setVisibility(RelativeLayout.GONE);
		LL_Setting.setVisibility(RelativeLayout.GONE);
		LL_ChangeProfile.setVisibility(RelativeLayout.GONE);
		LL_ChangePassword.setVisibility(RelativeLayout.GONE);
		LL_Board.setVisibility(RelativeLayout.GONE);
		LL_FB.setVisibility(RelativeLayout.GONE);
		LL_Service.setVisibility(RelativeLayout.GONE);
		LL_About.setVisibility(RelativeLayout.GONE);
		LL_Logout.setVisibility(RelativeLayout.GONE);	
		LL_Subscribe.setVisibility(RelativeLayout.GONE);	
		LL_Active.setVisibility(RelativeLayout.GONE);
		
		
		if (loginboo){

			LL_Setting.setVisibility(RelativeLayout.VISIBLE);
			LL_ChangeProfile.setVisibility(RelativeLayout.VISIBLE);
			LL_ChangePassword.setVisibility(RelativeLayout.VISIBLE);
			LL_Board.setVisibility(RelativeLayout.VISIBLE);
			LL_FB.setVisibility(RelativeLayout.VISIBLE);
			LL_Service.setVisibility(RelativeLayout.VISIBLE);
			LL_About.setVisibility(RelativeLayout.VISIBLE);
			LL_Logout.setVisibility(RelativeLayout.VISIBLE);
			
		}else {
			LL_Login.setVisibility(RelativeLayout.VISIBLE);
			LL_Board.setVisibility(RelativeLayout.VISIBLE);
			LL_FB.setVisibility(RelativeLayout.VISIBLE);
			LL_Service.setVisibility(RelativeLayout.VISIBLE);
			LL_About.setVisibility(RelativeLayout.VISIBLE);
		}
		
	}
	
	
	
	/**
	 * Dispatches on the identity of the clicked row. Most rows start an Activity with
	 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the task is brought forward
	 * instead of being stacked again.
	 */
	@Override
	public void onClick(View v) {
		if (v == LL_Login){ //登入

			ctx.startActivity(new Intent(ctx, Login_main.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}else if (v == LL_Setting){ //設定
			
			ctx.startActivity(new Intent(ctx, Menu_Setting.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
		}else if (v == LL_ChangeProfile){ //個人資料
			
			ctx.startActivity(new Intent(ctx, Menu_Profile.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
		}else if (v == LL_ChangePassword){ //修改密碼
			
			ctx.startActivity(new Intent(ctx, Menu_ChangePassword.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
		}else if (v == LL_Board || v == LL_Active){ //留言板, 活動看板: no action
			
		}else if (v == LL_FB){ //粉絲專頁
			// An ACTION_VIEW intent with an http URL hands the page to whatever app handles web
			// links, normally a browser.
			String url = "http://mb.company.example/member/facebook_page_list.asp";
			Intent i  = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ctx.startActivity(i);
			
		}else if (v == LL_Service){ //服務專員
			// Unlike the other rows, this intent has no reorder flag, and it always carries a
			// "Mode" extra of "im" and a "json" extra.
			Intent intent = new Intent(ctx, Activity_GoodWork.class);
			intent.putExtra("Mode", "im");
			// When logged in, the "json" extra holds the service chat id read from the local IM
			// database; otherwise it holds a single space.
			if (global.CheckLogin(ctx)){
				DBUtilityIMList DBU_IM = new DBUtilityIMList(ctx);
				String chat_id = DBU_IM.getServiceChatID();
				intent.putExtra("json", chat_id);
			}else{
				intent.putExtra("json", " ");
			}
			ctx.startActivity(intent);
			
		}else if (v == LL_About){ //關於
			ctx.startActivity(new Intent(ctx, Menu_about.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
		}else if (v == LL_Logout){ //登出
			// Nothing changes locally here; the key is cleared and the screen reset only in the
			// success callback of the request.
			postLogout();
	    	
		}
		
	}
	
	
	
	/**
	 * Builds the callback object first, then sends a JSON post to the ServerIP2 "Register"
	 * endpoint with action "del". The callbacks decide what happens next: success logs out
	 * locally, the timeout OK path resends, and the cancel and no-connection paths do nothing.
	 */
	private void postLogout() {
		Post_method PM = new Post_method(){
			@Override
			public void method_OK(String result) {
				// clear the member key, refresh the server list and restart the current activity
				SP_Mem_States SP = new SP_Mem_States(ctx);
				SP.setKey("");
				
				// Starts a PostServerList task right after the key is cleared.
				PostServerList PSL = new PostServerList(ctx);
				PSL.execute("");
				
				// The Activity's current intent is read before finish so the same screen can be
				// started again with its original extras; the cast throws ClassCastException if
				// ctx is not an Activity.
				Intent intent = ((Activity) ctx).getIntent();
				((Activity) ctx).finish();
				ctx.startActivity(intent);
			}

			@Override
			public void method_Timeout_OK() {
				// Rebuilds the callback and payload and sends the request again; no retry count is
				// kept, so each timeout OK sends one more request.
				postLogout();
			}

			// Leaves everything as it is: the key is kept and the menu still shows the logged-in
			// rows.
			@Override
			public void method_Timeout_Cancel() {
			}

			@Override
			public void method_notConnection() {
			}
			
		};
		
		try {
			JSONObject jsonObject = new JSONObject();
			// The device token from SP_Mem_States is sent as "devid", along with a fixed "os",
			// "action" and "intype", so the server can find what to remove.
			jsonObject.put("devid", new SP_Mem_States(ctx).getToken());
			jsonObject.put("os", "android");
			jsonObject.put("action", "del");
			jsonObject.put("intype", "cl");
			// PostJsonApi runs the request asynchronously, so postLogout returns at once and the
			// result arrives later through the callbacks of PM.
			new PostJsonApi(ctx, global.ServerIP2+"Register", jsonObject, PM).execute("");
			
        } catch (Exception e) {
            // JSONObject.put can throw; if it does, the request is never sent, no callback runs
            // and the user stays logged in.
            e.printStackTrace();
        }
		
	}
	
}
