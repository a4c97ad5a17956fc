/*
 * Drives a phone-verification screen with three panels: mobile entry, a 4-digit SMS code, and a
 * new password. The VTYPE extra chooses the panel texts and the path taken after a correct code.
 * Data flows from postEdit (the server checks a typed number) to postSend (the server sends the
 * SMS and returns snNum) to postCheck (the code plus snNum). After that it goes to the add-member
 * screen, to the password panel and postPassword, or to showFinish and login, whose success chains
 * into getkey and the home screen. The fields mobile, snNum, people_id and isFinish carry state
 * between these asynchronous callbacks, and init must run before setVtype and setVstep because
 * both write to the views it binds.
 */
package com.dorbeDor.Verification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.api_method.nv.PostApiClass;
import com.dorbeDor.api_method.nv.ResponseInterface;
import com.dorbeDor.apis.Api_CertAgreeSend;
import com.dorbeDor.apis.Api_Login;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_addMem2;
import com.dorbeDor.login.Login_main;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Verification extends BaseActivity
{
	/**
	 * Selects the flow: each value sets a title prefix and reminder text in setVtype, picks the
	 * branch taken after a correct code in postCheck, and picks the messages in showBackPop and
	 * showFinish.
	 */
	public static enum VTYPE { BWP, LOGIN, ADDMEM, FORGET}
	
	/**
	 * Which of the three panels setVstep shows; only one is visible at a time.
	 */
	enum VSTEP { V_MOBILE, V_CHECK, V_PASSWORD }
	
	ImageButton IB_Back, IB_Resend,IB_Positive,IB_Chanch_password,IB_Cancel,IB_Send_mobile;
	TextView TV_Title,TV_Consumer_Hotline,TV_Online_Message;
	LinearLayout LL_Cancel,LL_verification_checknum,LL_verification_password,LL_verification_mobile;
	EditText ET_checkNum,ET_new_pass,ET_check_pass,ET_mobile;
	ImageView IB_showPass2, IB_checkNumx, IB_showPass1,IB_mobile_x;
	TextView TV_Err_password,TV_Err_num,TV_mobile,TV_Resend, TV_Edit_mobile,TV_Err_mobile,TV_mobile_remind;
	 
	/**
	 * Prefix such as "LOGIN-" that is put in front of the current title when the online-message
	 * screen is opened.
	 */
	String vtypeName = "";
	View_Loading viewLoading;
	
	/**
	 * isAddMem is sent to the send endpoint and is true only for ADDMEM. isFinish is sent with the
	 * code check and is false for BWP and FORGET, the two types that continue to the password
	 * panel. isEdit records that the user came from the code panel to change the number, which
	 * makes the mobile panel show its cancel row.
	 */
	boolean isAddMem = false,isFinish = true,isEdit = false;
	/**
	 * mobile is the number from the extras or from the last successful postSend; it is shown
	 * masked and sent with the password and login. snNum is the value the send endpoint returns in
	 * "msg" and is needed by resend and check. password comes from the extras and is used only for
	 * LOGIN.
	 */
	String people_id = "",mobile ="",password,snNum="";
	VTYPE vtype;
	
	/**
	 * Whether each password field currently shows its text; toggled by the eye icons.
	 */
	boolean pass1 = false, pass2 = false;
	
	/**
	 * The VTYPE extra is read as a serializable enum, and setVtype runs after init because it
	 * writes to views that init binds. An empty "id" extra falls back to the stored identity. When
	 * a mobile extra is given, an SMS is requested at once and the code panel is shown with its
	 * countdown already running; otherwise the mobile panel opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		init();
		
		Bundle b = getIntent().getExtras();
		vtype = (VTYPE) b.get("VTYPE");
		setVtype(vtype);
		
		people_id = b.getString("id","");
		if( people_id.length() == 0 ) people_id = global.getIdentity(this);
		
		password = b.getString("password","");
		
		mobile = b.getString("mobile","");
		
		if(mobile.length() > 0) 
		{
			postSend(mobile);
			setVstep(VSTEP.V_CHECK , false);
		}
		else setVstep(VSTEP.V_MOBILE,false);
	}
	
	/**
	 * Binds the views of all three panels and wires their listeners; nothing here calls the
	 * server.
	 */
	private void init()
	{
		viewLoading = new View_Loading(this);
		
		IB_Back = findViewById(R.id.IB_Back);
		TV_Title = findViewById(R.id.TV_Title);
		
		TV_Consumer_Hotline = findViewById(R.id.TV_Consumer_Hotline);
		TV_Online_Message = findViewById(R.id.TV_Online_Message);

		IB_Back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				showBackPop();
			}
		});
		
		TV_Consumer_Hotline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On OK the call is placed only when CALL_PHONE is granted; otherwise the
				// permission is requested and the method returns with the dialog still open, so OK
				// can be pressed again.
				Dialog_B dialog = new Dialog_B(Activity_Verification.this)
				{
					@Override
					protected void ok_BtnkListener()
					{
						if (ActivityCompat.checkSelfPermission(Activity_Verification.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(Activity_Verification.this, new String[]{Manifest.permission.CALL_PHONE}, 12354);
							return;
						}
						
						Intent intent1=new Intent(Intent.ACTION_CALL , Uri.parse("tel:0220000000,3"));
						Activity_Verification.this.startActivity(intent1);
						dismiss();
					}
					
					@Override
					protected void cancal_BtnListener(){
						dismiss();
					}
				};
				
				dialog.setMessage("是否播打(02)2000-0000轉3？");
				
				dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
				dialog.setPositiveText(R.string.OK);
				
				dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
				dialog.setNegativeText(R.string.Cancel);
				
				// Alpha 178 out of 255 gives the dimmed backdrop used by every dialog in this
				// screen.
				dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				
				dialog.show();
			}
		});

		TV_Online_Message.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent I = new Intent(Activity_Verification.this,Activity_Qanda.class);
				// The title is the flow prefix plus the current panel title, for example "LOGIN-"
				// followed by the code-panel title.
				I.putExtra("title",vtypeName+TV_Title.getText());
				//在手機認證頁面且已輸入號碼時帶入輸入的號碼,否則帶入目前的手機號碼
				I.putExtra("mobile",ET_mobile.getText().length() != 0 && TV_Title.getText().equals("加入會員") ? ET_mobile.getText().toString() : mobile);
				// An id equal to the stored identity is sent as empty, so only an id supplied by
				// the caller reaches the message screen.
				I.putExtra("people_id",people_id.equals(global.getIdentity(Activity_Verification.this))? "" : people_id);
				startActivity(I);
			}
		});
		
		//==========================================================================================
		LL_verification_mobile = findViewById(R.id.LL_verification_mobile);
		LL_Cancel = findViewById(R.id.LL_Cancel);
		ET_mobile = findViewById(R.id.ET_mobile);
		TV_Err_mobile = findViewById(R.id.TV_Err_mobile);
		TV_mobile_remind = findViewById(R.id.TV_mobile_remind);
		IB_Cancel = findViewById(R.id.IB_Cancel);
		IB_mobile_x = findViewById(R.id.IB_mobile_x);
		IB_Send_mobile = findViewById(R.id.IB_Send_mobile);

		// Ten characters is also the length at which the watcher below starts validating.
		ET_mobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

		ET_mobile.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// A full number equal to the current mobile re-arms the send icon, but tapping it
				// only returns to the code panel without a new SMS. Any other full number is
				// checked by the server through postEdit, which arms sending on success. Shorter
				// input disables the button by swapping in the grey icon and a no-op listener.
				if(s.length() >= 10)
				{
					if(mobile.equals(s.toString()))
					{
						TV_Err_mobile.setVisibility(View.GONE);
						IB_Send_mobile.setImageResource(R.drawable.icon_sms);

						IB_Send_mobile.setOnClickListener(new View.OnClickListener()
						{
							@Override public void onClick(View v) {setVstep(VSTEP.V_CHECK,false);}
						});
					}
					else postEdit(s.toString());
				}
				else
				{
					TV_Err_mobile.setVisibility(View.GONE);
					IB_Send_mobile.setImageResource(R.drawable.icon_sms02);

					IB_Send_mobile.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v) {}
					});
				}
			}
		});

		// Clearing the field runs the watcher's short-input branch, which disables sending.
		IB_mobile_x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {ET_mobile.setText("");}
		});

		// Returns to the code panel with isSend true, so the resend icon is armed right away
		// instead of the countdown being started.
		IB_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {setVstep(VSTEP.V_CHECK ,true);}
		});
		//==========================================================================================
		LL_verification_checknum = findViewById(R.id.LL_verification_checknum);
		ET_checkNum = findViewById(R.id.ET_checkNum);
		TV_mobile = findViewById(R.id.TV_mobile);
		TV_Edit_mobile = findViewById(R.id.TV_Edit_mobile);
		TV_Err_num = findViewById(R.id.TV_Err_num);
		TV_Resend = findViewById(R.id.TV_Resend);
		IB_Resend  = findViewById(R.id.IB_Resend);
		IB_Positive = findViewById(R.id.IB_Positive);
		IB_checkNumx = findViewById(R.id.IB_checkNumx);
		
		// postCheck rejects anything that is not exactly four characters; this cap stops longer
		// input at the field.
		ET_checkNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		TV_Edit_mobile.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Setting isEdit before switching panels makes the mobile panel show its cancel
				// row.
				isEdit = true;
				setVstep(VSTEP.V_MOBILE,false);
			}
		});
		IB_Positive.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				postCheck();
			}
		});
		IB_checkNumx.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				ET_checkNum.setText("");
			}
		});
		//==========================================================================================
		LL_verification_password = findViewById(R.id.LL_verification_password);
		ET_new_pass = findViewById(R.id.ET_new_pass);
		ET_check_pass = findViewById(R.id.ET_check_pass);
		TV_Err_password = findViewById(R.id.TV_Err_password);
		IB_showPass1 = findViewById(R.id.IB_showPass1);
		IB_showPass2 = findViewById(R.id.IB_showPass2);
		IB_Chanch_password = findViewById(R.id.IB_Chanch_password);
		
		IB_Chanch_password.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				postPassword();
			}
		});
		// Switching the input type between visible and hidden password keeps the typed text; the
		// icon reflects the new state.
		IB_showPass1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				pass1 = !pass1;
				if(pass1)
				{
					ET_new_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					IB_showPass1.setImageResource(R.drawable.icon_eyes_colse);
				}
				else
				{
					ET_new_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					IB_showPass1.setImageResource(R.drawable.icon_eyes_open);
				}
			}
		});
		IB_showPass2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				pass2 = !pass2;
				if(pass2)
				{
					ET_check_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					IB_showPass2.setImageResource(R.drawable.icon_eyes_colse);
				}
				else
				{
					ET_check_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					IB_showPass2.setImageResource(R.drawable.icon_eyes_open);
				}
			}
		});
	}
	
	/**
	 * Hides all three panels and then shows only the requested one. For V_MOBILE the number field
	 * is cleared, which fires the watcher's short-input branch and leaves send disabled. For
	 * V_CHECK, isSend true arms the resend button immediately; false disables it and starts the
	 * 60-second countdown, whose onFinish arms it later. An armed resend button, once tapped,
	 * replaces its own listener with a no-op, restarts the countdown and calls postResend, so each
	 * countdown allows one resend.
	 */
	private void setVstep(VSTEP step, boolean isSend)
	{
		LL_verification_mobile.setVisibility(View.GONE);
		LL_verification_checknum.setVisibility(View.GONE);
		LL_verification_password.setVisibility(View.GONE);

		switch (step)
		{
			case V_MOBILE:
				TV_Title.setText("加入會員");//加入會員
				
				LL_verification_mobile.setVisibility(View.VISIBLE);
				ET_mobile.setText("");

				IB_Send_mobile.setImageResource(R.drawable.icon_sms02);

				IB_Send_mobile.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v) {}
				});

				// The cancel row appears only when this panel was entered through the code panel's
				// edit link.
				if(isEdit) LL_Cancel.setVisibility(View.VISIBLE);
				else LL_Cancel.setVisibility(View.GONE);
				break;
				
			case V_CHECK:
				TV_Title.setText("輸入認證碼");//輸入認證碼
				
				LL_verification_checknum.setVisibility(View.VISIBLE);
				
				TV_mobile.setText(maskMobile(mobile));
				
				if(isSend)
				{
					IB_Resend.setImageResource(R.drawable.icon_sms);
					
					IB_Resend.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							IB_Resend.setImageResource(R.drawable.icon_sms02);
							cdt.start();
							postResend();
							IB_Resend.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {}
							});
						}
					});
				}
				else 
				{
					IB_Resend.setImageResource(R.drawable.icon_sms02);
					
					IB_Resend.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {}
					});
					cdt.start();
				}
				break;
			case V_PASSWORD:
				TV_Title.setText("重設密碼");//重設密碼
				
				LL_verification_password.setVisibility(View.VISIBLE);
				
				break;
		}
	}
	
	/**
	 * Null or input shorter than ten characters is returned unchanged. Otherwise the first two
	 * characters and everything from index 7 on are kept around five asterisks. For example,
	 * "0123456789" gives "01" + "*****" + "789" = "01*****789".
	 */
	private String maskMobile(String mobile)//取代手機號碼成人看不到的顯示
	{
		String mob_h,mob_e;
		
		if( mobile == null || mobile.length() < 10 ) return mobile;
		
		mob_h = mobile.substring(0, 2);
		mob_e = mobile.substring(7, mobile.length());
		
		return mob_h+"*****"+mob_e;
	}
	
	/**
	 * Sets the title prefix, reminder text and flags for each type. FORGET hides the edit-mobile
	 * link from the start, so that flow cannot switch numbers from the code panel.
	 */
	private void setVtype(VTYPE type)
	{
		switch (type)
		{
			case ADDMEM:
				vtypeName = "加入會員-";
				isAddMem = true;
				TV_mobile_remind.setText("我們會發送簡訊認證碼到您的手機");
				break;
			case BWP:
				vtypeName = "BWP-";
				isFinish = false;
				TV_mobile_remind.setText("為保障個資安全，將不定期進行帳號認證。");
				break;
			case LOGIN:
				vtypeName = "LOGIN-";
				TV_mobile_remind.setText("請確認連絡資訊，以確保於求職期間，企業能與您連絡。");
				break;
			case FORGET:
				vtypeName = "忘記密碼-";
				isFinish = false;
				TV_mobile_remind.setText("為確認會員資訊，請先輸入手機進行身分驗證。");
				TV_Edit_mobile.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Runs sixty seconds in one-second ticks. Each tick shows the whole seconds left by integer
	 * division, so 42500 ms left shows "42秒". Its callbacks touch views only after start, which
	 * happens after init has bound them. onFinish resets the label and arms the resend button with
	 * the same tap-once pattern used in setVstep.
	 */
	CountDownTimer cdt = new CountDownTimer(60000,1000) 
	{
		@Override
		public void onTick(long millisUntilFinished) 
		{
			TV_Resend.setText(millisUntilFinished/1000 + "秒");
		}
		@Override
		public void onFinish() 
		{
			TV_Resend.setText("重發");
			IB_Resend.setImageResource(R.drawable.icon_sms);
			
			IB_Resend.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Toast.makeText(Activity_Verification.this, "reSend", Toast.LENGTH_SHORT).show();
					IB_Resend.setImageResource(R.drawable.icon_sms02);
					cdt.start();
					postResend();
					IB_Resend.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {}
					});
				}
			});
		}
	};
	
	/**
	 * Asks the server to resend the code for the current snNum. A normal response changes nothing
	 * on screen, and a popMsg response is shown in a dialog.
	 */
	private void postResend()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("snNum", snNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new PostApiClass(this, global.ServerIP+"nv/auth/resend", json, new ResponseInterface() 
		{
			@Override
			public void onPostTimeOutCancel() {}
			@Override
			public void onPostResponse(JSONObject response) {}
			@Override
			public void onPostPopMsg(JSONObject response) 
			{
				showErrPop(response);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void postCheck()
	{
		// The length check happens locally first: anything other than four characters shows the
		// error and sends nothing.
		if(ET_checkNum.getText().length() != 4)
		{
			TV_Err_num.setVisibility(View.VISIBLE);
			TV_Err_num.setText("請輸入 4 位數認證碼");
			return;
		}
		else TV_Err_num.setVisibility(View.GONE);
		
		JSONObject json = new JSONObject();
		try {
			json.put("snNum", snNum);
			json.put("check_num", ET_checkNum.getText());
			// isFinish is false for BWP and FORGET, the flows that go on to the password panel
			// after this check.
			json.put("isFinish", isFinish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new PostApiClass(this, global.ServerIP+"nv/auth/check", json, new ResponseInterface() 
		{
			@Override
			public void onPostTimeOutCancel() {}
			@Override
			public void onPostResponse(JSONObject response) 
			{
				// Stopping the countdown keeps its onFinish from re-arming the resend button once
				// the code is accepted.
				cdt.cancel();
				// ADDMEM hands the mobile to the next sign-up screen and closes this one. BWP and
				// FORGET move to the password panel. LOGIN goes straight to showFinish, whose OK
				// logs in with the password from the extras.
				switch (vtype)
				{
					case ADDMEM:
						Intent intent = new Intent(Activity_Verification.this, Login_addMem2.class);
						intent.putExtra("memMobile", mobile);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						Activity_Verification.this.finish();
						break;
					case BWP:
					case FORGET:
						setVstep(VSTEP.V_PASSWORD,false);
						break;
					case LOGIN:
						showFinish();
						break;
				}
			}
			@Override
			public void onPostPopMsg(JSONObject response) 
			{
				// A rejected code shows the server's popMsg under the field, leaving the user on
				// the code panel to retry.
				try {
					TV_Err_num.setVisibility(View.VISIBLE);
					TV_Err_num.setText(response.getString("popMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Asks the server whether the typed number can be used. phone is captured as final because the
	 * send button's listener runs later, and it is the value postSend receives.
	 */
	private void postEdit(String s)
	{
		final String phone = s;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new PostApiClass(this, global.ServerIP+"nv/auth/edit", json, new ResponseInterface() 
		{
			@Override
			public void onPostTimeOutCancel() {}
			@Override
			public void onPostResponse(JSONObject response)
			{
				TV_Err_mobile.setVisibility(View.GONE);
				IB_Send_mobile.setImageResource(R.drawable.icon_sms);
				
				// Tapping send after a successful check requests the SMS for this number; the
				// mobile field itself is updated only when postSend succeeds.
				IB_Send_mobile.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Toast.makeText(Activity_Verification.this, "簡訊已發送", Toast.LENGTH_SHORT).show();
						postSend(phone);
					}
				});
			}
			@Override
			public void onPostPopMsg(JSONObject response)
			{
				try {
					TV_Err_mobile.setVisibility(View.VISIBLE);
					TV_Err_mobile.setText(response.getString("popMsg"));
					
					IB_Send_mobile.setImageResource(R.drawable.icon_sms02);
					
					IB_Send_mobile.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Requests the SMS code. Statuses "1" and "0" both store the returned snNum, adopt the number
	 * as mobile and open the code panel, which restarts the countdown; only "1" also hides the
	 * edit-mobile link. Any other status shows the server message, and OK closes the screen.
	 */
	private void postSend(String phone)
	{
		final String mobile_ = phone;
		JSONObject json = new JSONObject();
		
		try {
			json.put("isAddMem", isAddMem);
			json.put("id", people_id);
			json.put("mobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new PostApiClass(this, global.ServerIP+"nv/auth/send", json, new ResponseInterface() 
		{
			@Override
			public void onPostTimeOutCancel() {}
			@Override
			public void onPostResponse(JSONObject response)
			{
				try {
					if(response.getString("status").equals("1"))
					{
						TV_Edit_mobile.setVisibility(View.GONE);
						
						// "msg" carries snNum on both success statuses, while on other statuses
						// the same key holds the text shown in the dialog.
						snNum = response.getString("msg");
						
						mobile = mobile_;
						
						setVstep(VSTEP.V_CHECK , false);

					}
					else if(response.getString("status").equals("0"))
					{
						snNum = response.getString("msg");
						mobile = mobile_;
						setVstep(VSTEP.V_CHECK , false);
					}
					else
					{
						Dialog_B dialog = new Dialog_B(Activity_Verification.this)
						{
							@Override
							protected void ok_BtnkListener()
							{
								super.ok_BtnkListener();
								Activity_Verification.this.finish();
							}
						};
						
				 		dialog.setMessage(response.getString("msg"));
						dialog.setPositiveText("確定");
						dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				 		dialog.openTwo(false);
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onPostPopMsg(JSONObject response)
			{
				showErrPop(response);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Checks the input locally before calling the server. Messages are chosen in this order: empty
	 * new password, then length outside 6 to 12, then mismatch. For example, new "abc" with
	 * confirm "abc" fails the length rule, while new "abcdef" with confirm "abcdeg" fails only the
	 * match.
	 */
	private void postPassword()
	{
		boolean isAllowPass = false;
		
		if( ET_new_pass.getText().toString().length() >= 6 && ET_new_pass.getText().toString().length() <= 12) isAllowPass = true;
		if(!ET_new_pass.getText().toString().equals(ET_check_pass.getText().toString()) || !isAllowPass)
		{
			TV_Err_password.setVisibility(View.VISIBLE);
			if(ET_new_pass.getText().length() == 0 ) TV_Err_password.setText("請輸入新密碼");
			else if(!isAllowPass) TV_Err_password.setText("請輸入6~12位英文或數字");
			else TV_Err_password.setText("前後密碼輸入不一致");
			return;
		}
		else TV_Err_password.setVisibility(View.GONE);
		
		JSONObject json = new JSONObject();
		try {
			json.put("newpwd",ET_new_pass.getText());
			json.put("id", people_id);
			// mobile is the number from the extras or from the last successful postSend, the same
			// one the code was sent to.
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new PostApiClass(this, global.ServerIP+"nv/editpwd", json, new ResponseInterface() 
		{
			@Override
			public void onPostTimeOutCancel() {}
			@Override
			public void onPostResponse(JSONObject response) 
			{
				try 
				{
					// Status "1" shows the message and closes the screen on OK. Any other status
					// goes to showFinish, whose OK logs in with mobile and the new password.
					if(response.getString("status").equals("1"))
					{
						Dialog_B dialog = new Dialog_B(Activity_Verification.this)
						{
							@Override
							protected void ok_BtnkListener() 
							{
								super.ok_BtnkListener();
								Activity_Verification.this.finish();
							}
						};
						
						dialog.setMessage(response.getString("msg"));
				 		dialog.setPositiveText("確定");
				 		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				 		dialog.openTwo(false);
				 		dialog.show();
					}
					else
					{
						showFinish();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onPostPopMsg(JSONObject response) 
			{
				try {
					TV_Err_password.setVisibility(View.VISIBLE);
					TV_Err_password.setText(response.getString("popMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Confirms leaving: OK finishes the activity and cancel only closes the dialog. BWP and LOGIN
	 * share the same login warning.
	 */
	private void showBackPop()
	{
		Dialog_B dialog = new Dialog_B(this)
		{
			@Override
			protected void ok_BtnkListener() 
			{
				super.ok_BtnkListener();
				Activity_Verification.this.finish(); 
			}
			
			@Override
			protected void cancal_BtnListener() 
			{
				super.cancal_BtnListener();
			}
		};
		dialog.setMessage("提醒");
		switch (vtype)
		{
			case ADDMEM:
				dialog.setMessage2("若未完成作業，將無法加入會員");
				break;
			case BWP:
			case LOGIN:
				dialog.setMessage2("若未完成作業，將無法登入會員");
				break;
			case FORGET:
				dialog.setMessage2("若未完成作業，將無法取回密碼");
				break;
			default:
				dialog.setMessage2("若未完成作業，將無法");
				break;
		}
		dialog.setPositiveText("確定");
		dialog.setNegativeText("取消");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(true);
		dialog.show();
	}
	
	/**
	 * Shared by LOGIN after a correct code and by postPassword. The message shows the masked
	 * mobile, and OK starts login.
	 */
	private void showFinish()
	{
		Dialog_B dialog = new Dialog_B(this)
		{
			@Override
			protected void ok_BtnkListener()
			{
				super.ok_BtnkListener();
				login();
			}
		};
		
		Log.e("VerificationLog","vtype: "+vtype);
		switch (vtype)
		{
			case BWP:
			case LOGIN:
			case ADDMEM:
				dialog.setMessage("為維護個資安全，您的帳號已改為手機號碼"+maskMobile(mobile)+"。");
				break;
			case FORGET:
				dialog.setMessage("密碼已修改完成！\n"+"提醒您，自2020/12/15起，手機號碼"+maskMobile(mobile)+"可作為會員帳號登入使用。");
				break;
		}
		
		dialog.setPositiveText("確定");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(false);
		dialog.show();
	}
	
	/**
	 * Shows the response's popMsg in a single-button dialog; if popMsg is missing, the dialog
	 * opens without that message set.
	 */
	private void showErrPop(JSONObject response)
	{
		Dialog_B dialog = new Dialog_B(this);
		
		try {
			dialog.setMessage(response.getString("popMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog.setPositiveText("確定");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(false);
		dialog.show();
	}

	/**
	 * Final step after a successful login. A result with an ErrorMessage field shows a
	 * login-failed dialog. Anything else, including an empty result parsed as an empty object,
	 * opens the home screen with CLEAR_TOP. A timeout retry calls getkey again, and no connection
	 * finishes this screen.
	 */
	private void getkey()
	{
		Post_method post_method = new Post_method() 
		{
			@Override
			public void method_OK(String result) 
			{
				try {
					// Api_Sign answers "" while the stored key is under six hours old: signed in.
					JSONObject json = new JSONObject(result.isEmpty() ? "{}" : result);
					
					viewLoading.stop();
					
					if(json.has("ErrorMessage"))
					{
						Dialog_B dialog = new Dialog_B(Activity_Verification.this)
						{
							@Override
							protected void ok_BtnkListener() 
							{
								super.ok_BtnkListener();
								dismiss();
							}
						};
				 		dialog.setMessage("登入失敗 請重新登入");
				 		dialog.openTwo(true);
				 		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				 		dialog.show();
					}
					else
					{
						Intent intent = new Intent(Activity_Verification.this, Activity_Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void method_Timeout_OK()
			{
				getkey();
			}
			@Override
			public void method_Timeout_Cancel() 
			{
				viewLoading.stop();
			}
			@Override
			public void method_notConnection()
			{
				viewLoading.stop();
				finish();
			}
		};
		
		new Api_Sign(this, post_method);
	}

	/**
	 * Shows the loading view and logs in with mobile and a password. Code "0" continues to getkey,
	 * which stops the loading view. Code "18" offers to send a template through Api_CertAgreeSend
	 * using the response id, then reports the email address or a failure. Any other code shows the
	 * server message. An unparseable response sends the user to Login_main.
	 */
	private void login() 
	{
		viewLoading.start();
		
		Post_method post_method = new Post_method()
		{
			@Override
			public void method_OK(String result) 
			{
				try {
					// Declared final so the nested dialog and callback can still read "id" and
					// "email_addr" after this method returns.
					final JSONObject json = new JSONObject(result);
					if(json.getString("code").equals("0"))
					{
						getkey();
					}
					else if(json.getString("code").equals("18"))
					{
						viewLoading.stop();
						
						Dialog_B dialog = new Dialog_B(Activity_Verification.this)
						{
							@Override
							protected void ok_BtnkListener()
							{
								super.ok_BtnkListener();
								dismiss();
								
								try {
									// The template request's timeout and no-connection callbacks
									// are empty, so in those cases no follow-up dialog appears.
									new Api_CertAgreeSend(Activity_Verification.this ,json.getString("id"),
									new Post_method() 
									{
										@Override
										public void method_OK(String result) 
										{
											Dialog_B dialog = new Dialog_B(Activity_Verification.this)
											{
												@Override
												protected void ok_BtnkListener() 
												{
													super.ok_BtnkListener();
													dismiss();
													Intent intent = new Intent(Activity_Verification.this, Activity_Home.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													Activity_Verification.this.startActivity(intent);
												}
											};
											
											if(result.equals("OK"))
											{
												try {
													dialog.setMessage("已將範本發送至"+json.getString("email_addr"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											else dialog.setMessage("範本發送失敗，請洽客服");
											
											dialog.openTwo(false);
											dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
											dialog.show();
										}
										@Override
										public void method_Timeout_OK() {}
										@Override
										public void method_Timeout_Cancel() {}
										@Override
										public void method_notConnection() {}
									});
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						};
						
						dialog.setMessage(json.getString("msg"));
						
						dialog.setPositiveText("寄送範本");
						
						dialog.openTwo(false);
						
						dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						
						dialog.show();
					}
					else
					{
						viewLoading.stop();
						
						Dialog_B dialog = new Dialog_B(Activity_Verification.this)
						{
							@Override
							protected void ok_BtnkListener()
							{
								super.ok_BtnkListener();
								dismiss();
							}
						};
				 		dialog.setMessage(json.getString("msg"));
				 		dialog.openTwo(true);
				 		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				 		dialog.show();
					}
				}catch(JSONException e) {
					e.printStackTrace();
					
					viewLoading.stop();
					Dialog_B dialog = new Dialog_B(Activity_Verification.this)
					{
						@Override
						protected void ok_BtnkListener() 
						{
							super.ok_BtnkListener();
							dismiss();
							
							Intent intent = new Intent(Activity_Verification.this, Login_main.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Activity_Verification.this.startActivity(intent);
						}
					};
			 		dialog.setMessage("請重新登入");
			 		dialog.openTwo(true);
			 		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
			 		dialog.show();
				}
			}
			
			@Override
			public void method_Timeout_OK() 
			{
				// Choosing retry after a timeout calls login again, which restarts the loading
				// view and repeats the same request.
				login();
			}
			
			@Override
			public void method_Timeout_Cancel() 
			{
				viewLoading.stop();
			}
			
			@Override
			public void method_notConnection() 
			{
				viewLoading.stop();
				finish();
			}
		};
		
		// For types other than LOGIN, the new password is read from the field at this moment, so
		// it must still hold what postPassword sent.
		if(vtype == VTYPE.LOGIN)
			new Api_Login(this, mobile, password, post_method);
		else new Api_Login(this, mobile, ET_new_pass.getText().toString(), post_method);
	}

	/**
	 * Cancelling the countdown stops its ticks and onFinish from touching this activity's views
	 * after it is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		cdt.cancel();
		super.onDestroy();
	}
}
