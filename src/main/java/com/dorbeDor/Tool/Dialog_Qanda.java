/*
 * Builds a customer-service panel from inflated layouts and shows it by adding it over the hosting
 * Activity's content rather than as a system dialog. The panel offers a call to a fixed service
 * number and a jump into the chat screen for the service conversation, and both actions close the
 * panel afterwards. show() attaches the view and hooks the Back key on the focused view. dismiss()
 * unhooks that key and removes the view, so the two calls pair up.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Database.DBUtilityIMList;

import org.json.JSONObject;

public class Dialog_Qanda {

	private Context context;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams params;
	private ViewGroup MainView,View1,View0;
	JSONObject j1,j2;
	private View keyView;

	/**
	 * The context must be an Activity, since show() casts it to add the view.
	 */
	public Dialog_Qanda(Context activity) {
		context = activity;
		init();
	}
	private void init() {
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// base22 supplies the title bar and back button; the dialog_qanda layout is placed into
		// its RL_Main container, filling it.
		MainView = (ViewGroup) mInflater.inflate(R.layout.base22, null, false);
		View1 = (ViewGroup) mInflater.inflate(R.layout.dialog_qanda, null, false);
		View0=(ViewGroup) MainView.findViewById(R.id.RL_Main);
		View0.addView(View1, params);
		View1.setFocusable(true);// Dialog的布局
		((TextView) MainView.findViewById(R.id.TV_Title)).setText(R.string.SideMenu_Service);

		// Consuming every touch keeps taps from reaching the screen underneath while the panel is
		// shown.
		MainView.setOnTouchListener(new View.OnTouchListener() {// Dialog背景點選，因此不做任何動作
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		
		View1.setOnTouchListener(new View.OnTouchListener() {// Dialog背景點選，因此不做任何動作
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		
		View1.findViewById(R.id.TV_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:02-00000000#3"));//窗口分机
				context.startActivity(intentDial);
				dismiss();
			}
		});
		
		View1.findViewById(R.id.TV_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Activity_GoodWork.class);
				intent.putExtra("Mode","im");
				// The service chat id is read from the local IM list database and passed as the
				// "json" extra together with mode "im".
				String chat_id=new DBUtilityIMList(context).getServiceChatID();
				intent.putExtra("json", chat_id);
				context.startActivity(intent);
				dismiss();
			}
		});
	
	}
	
    public void show(){//开启Dialog，判断异常
    	((Activity) context).addContentView(MainView, params);
    	// Requesting focus first lets findFocus return a view to attach the Back listener to; if
    	// nothing is focused, the resulting exception is only logged.
    	MainView.requestFocus();
        try {
			keyView = ((Activity) context).getWindow().getDecorView().getRootView()
					.findFocus();
			keyView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dismiss();
								return true;
							}
							return false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    public void dismiss(){//关闭Dialog
    	// Clearing the listener and removing the view only when it has a parent make repeated
    	// dismiss calls harmless.
    	if (keyView != null) {
    		keyView.setOnKeyListener(null);
    		keyView = null;
    	}
		ViewParent vp = MainView.getParent();
        if (vp != null) {
        	ViewGroup group = (ViewGroup) vp;
        	group.removeView(MainView);
        }
    }
    
    /**
     * For hosts that forward key events: reacts only to the release of Back and returns true when
     * it consumed the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent Kevent) {// 放開返回鍵時關閉Dialog
		if (keyCode == KeyEvent.KEYCODE_BACK && Kevent.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
			return true;
		}
		return false;
	}
}
