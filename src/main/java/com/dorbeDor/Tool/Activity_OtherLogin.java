/*
 * Shows a full-screen one-button alert, at most one copy at a time, and on OK signs the user out
 * and returns to the home screen. The alert text defaults to a string resource and is replaced by
 * the "message" extra when the launching intent carries one. Pressing OK clears the saved login
 * state, starts a server post, sets the badge count to zero, deletes the local table, cancels
 * every notification of the app and starts Activity_Home with CLEAR_TOP and msg set to login.
 */
package com.dorbeDor.Tool;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Mem_States;

public class Activity_OtherLogin extends BaseActivity {

	static boolean isShowing;
	/**
	 * True only in the copy that set isShowing, so a copy finished at once as a duplicate does not
	 * clear the flag when it is destroyed.
	 */
	private boolean ownsFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherlogin);

		// The static flag stops a second copy from stacking while one is open. The OK handler and
		// the destroy of the copy that set it clear it.
		if(isShowing){finish();return;}
		isShowing = true;
		ownsFlag = true;

		Dialog_B dialog = new Dialog_B(this){
			
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				isShowing = false;
				new SP_Mem_States(Activity_OtherLogin.this).logout();
				new PostServerList(Activity_OtherLogin.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new set_Badger_Count(Activity_OtherLogin.this, 0);
				DBUtility utility = new DBUtility(Activity_OtherLogin.this);
				utility.DelTable();
				// The helper is created just for this delete and is closed straight after it.
				utility.close();
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
				notificationManager.cancelAll();
				
				Intent intent = new Intent();
				intent.setClass(Activity_OtherLogin.this, Activity_Home.class);
		        // With CLEAR_TOP, if Activity_Home is already in the task, the activities above
		        // it, this one included, are finished and it comes to the front.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("msg", "login");
		        Activity_OtherLogin.this.startActivity(intent);
			}
			
		};
		dialog.setMessage(R.string.Login_LoginError_System);		
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null && !bundle.isEmpty() && bundle.containsKey("message")){
			String message = bundle.getString("message", "");
			dialog.setMessage(message);
		}
		
		dialog.setPositiveText(R.string.OK);
		// False hides the negative row, leaving OK as the only way out, and Dialog_B's default
		// isCancel of false keeps backdrop taps from closing it.
		dialog.openTwo(false);
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if(ownsFlag){isShowing = false;}
		super.onDestroy();
	}
}
