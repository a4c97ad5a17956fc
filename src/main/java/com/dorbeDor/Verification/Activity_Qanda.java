/*
 * Shows a question form whose mobile field is prefilled from the intent's extras and whose name
 * row is shown only when no people_id came in. Send checks the required fields, then posts them as
 * JSON to the nv/qanda endpoint through PostApiClass. A successful reply opens a dialog whose
 * confirm button closes the screen, and a popMsg reply is shown in a one-button dialog. Back and
 * Cancel both just finish the activity.
 */
package com.dorbeDor.Verification;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.nv.PostApiClass;
import com.dorbeDor.api_method.nv.ResponseInterface;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Qanda extends BaseActivity {
	
	LinearLayout LL_Qanda_Name;
	
	ImageButton IB_Back;
	ImageButton IB_Qanda_Cancel;
	ImageButton IB_Qanda_Send;
	
	EditText ET_Qanda_Name, ET_Qanda_Mobile, ET_Qanda_Mail , ET_Qanda_Msg;

	String title , people_id , mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qanda);
		
		
		LL_Qanda_Name = (LinearLayout)findViewById(R.id.LL_Qanda_Name);
		ET_Qanda_Name = (EditText)findViewById(R.id.ET_Qanda_Name);
		// Caps on typed length: name 30, mobile 10, e-mail 50 and message 800 characters.
		ET_Qanda_Name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30)});
		
		ET_Qanda_Mobile = (EditText)findViewById(R.id.ET_Qanda_Mobile);
		ET_Qanda_Mobile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
		
		ET_Qanda_Mail = (EditText)findViewById(R.id.ET_Qanda_Mail);
		ET_Qanda_Mail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
		
		ET_Qanda_Msg = (EditText)findViewById(R.id.ET_Qanda_Msg);
		ET_Qanda_Msg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(800)});
		
		IB_Back = (ImageButton)findViewById(R.id.IB_Back);
		IB_Qanda_Cancel = (ImageButton)findViewById(R.id.IB_Qanda_Cancel);
		IB_Qanda_Send = (ImageButton)findViewById(R.id.IB_Qanda_Send);
		
		IB_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		IB_Qanda_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		IB_Qanda_Send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postQanda();
			}
		});
		
		Bundle b = getIntent().getExtras();
		
		// Missing keys fall back to empty strings, so an absent people_id means the name must be
		// typed in.
		title = b.getString("title" , "");
		mobile = b.getString("mobile" , "");
		ET_Qanda_Mobile.setText(mobile);
		people_id = b.getString("people_id" , "");
		
	    if(people_id.length() == 0){
			LL_Qanda_Name.setVisibility(View.VISIBLE);
	    }
	}
	private void postQanda(){
		
        // Name is required only without a people_id, mobile always; e-mail and message are never
        // checked, so an empty message with title "A" sends the question "A-".
        if("".equals(people_id) && ET_Qanda_Name.getText().length() == 0){
        	showPop("請輸入姓名");
        	return ;
        }else if(ET_Qanda_Mobile.getText().length() == 0){
        	showPop("請輸入手機號碼");
        	return ;
        }
		
		JSONObject json = new JSONObject();
		try {
			json.put("people_id", people_id);
			json.put("people_name", ET_Qanda_Name.getText());
			json.put("mobile", ET_Qanda_Mobile.getText());
			json.put("email", ET_Qanda_Mail.getText());
			json.put("question", title+"-"+ET_Qanda_Msg.getText());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		new PostApiClass(this,global.ServerIP+"nv/qanda",json,new ResponseInterface(){
			@Override
			public void onPostResponse(JSONObject response) {
				Dialog_B d = new Dialog_B(Activity_Qanda.this){
					@Override
					protected void ok_BtnkListener() {
						super.ok_BtnkListener();
						finish();
					}
				};
				d.setMessage("謝謝您的留言，我們會儘快與您連絡。");
				d.setPositiveText("確定");
				d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				d.openTwo(false);
				d.show();
			}
			@Override
			public void onPostTimeOutCancel() {
				
			}
			@Override
			public void onPostPopMsg(JSONObject response) {
				try {
					// A reply without popMsg throws here; the error is only printed and no dialog
					// appears.
					showPop(response.getString("popMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void showPop(String msg){
		Dialog_B d = new Dialog_B(Activity_Qanda.this);
		d.setMessage(msg);
		d.setPositiveText("確定");
		// Alpha 178 of 255 gives a backdrop of black at about 70 percent opacity.
		d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		d.openTwo(false);
		d.show();
	}
}
