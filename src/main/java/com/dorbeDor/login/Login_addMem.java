/*
 * Runs a member-registration form: it checks the entered fields on the device, then posts them as
 * JSON to the server's Register endpoint through PostJsonApi. On a 200 status it signs the new
 * member in with loginTaskForaddMem and offers to continue to Activity_GoodWork. init wires the
 * views, the terms dialog and three linked birth-date spinners whose year labels are kept in
 * years. postAddMem runs its checks in a fixed order and reports only the first failure through
 * showMessage. checkID serves both the account field's focus-out check and postAddMem.
 */
package com.dorbeDor.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Tool.Dialog_A;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_addMem extends Activity {
	EditText ET_Account, ET_Name, ET_Name_1,ET_NickName, ET_Email, ET_Phone, ET_Password1 ,ET_Password2;
	Spinner SPN_Year, SPN_Month, SPN_Day;
	View_Loading vl;
	CheckBox CB;
	SP_Mem_States sp ;
	LayoutInflater mInflater;
	String[] years;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_addmem);
		sp = new	SP_Mem_States(this);

		init();
	}

	private void init() {
		
		vl = new View_Loading(this);
		
		findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.TV_Rule).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog_A dialog_A = new Dialog_A(Login_addMem.this);
				dialog_A.setOnClickLisetner(new Dialog_A.OnButtonClickListener() {
					@Override
					public Object onClose_Press() {
						return null;
					}
				});
				TextView TV = new TextView(getApplicationContext());
				TV.setTextColor(Color.rgb(34, 34, 34));
				float f =getResources().getDimension(R.dimen.wrd_14pt);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
				try {
					// Reads the asset with a single read sized by available(). If opening or
					// reading fails, the trace is printed and the dialog still opens with an empty
					// text view.
					InputStream is = getAssets().open("rule.txt");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					TV.setText(new String(buffer));
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialog_A.addView(TV, null);
				dialog_A.setTitle(R.string.Login_AddMember_Note2);
				new hideIME(Login_addMem.this);
				dialog_A.show();
			}
		});

		ET_Account = (EditText) findViewById(R.id.ET_Account);
		ET_Account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		ET_Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the field runs checkID; a non-empty result is shown and the field is
					// cleared.
					String checkIdStr = checkID(ET_Account.getEditableText().toString());
					if (!checkIdStr.equals("")) {
						showMessage(checkIdStr);
						ET_Account.setText("");
					}
				}
			}
		});

		ET_Name = (EditText) findViewById(R.id.ET_Name);
		ET_Name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		
		ET_Name_1 = (EditText) findViewById(R.id.ET_Name_1);
		ET_Name_1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		ET_NickName = (EditText) findViewById(R.id.ET_NickName);
		ET_Email = (EditText) findViewById(R.id.ET_Email);
		ET_Phone = (EditText) findViewById(R.id.ET_CellPhone);
		ET_Password1 = (EditText) findViewById(R.id.ET_Password1);
		ET_Password1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		ET_Password2 = (EditText) findViewById(R.id.ET_Password2);
		ET_Password2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

		SPN_Year = (Spinner) findViewById(R.id.SPN_Year);
		SPN_Month = (Spinner) findViewById(R.id.SPN_Month);
		SPN_Day = (Spinner) findViewById(R.id.SPN_Day);
		// Years run from 1921 to sixteen years before the current one, newest first. Example: if
		// endYear were 1923, yearCount is 2 and the array has 3 slots; i = 0, 1, 2 writes 1921,
		// 1922, 1923 into indices 2, 1, 0. Each label starts with the four-digit year, which the
		// month listener and b_date read back with substring(0, 4), followed by the format string
		// filled with i + 10.
		int endYear = Calendar.getInstance().get(Calendar.YEAR)-16 ;
		int startYear = 1921;
		int yearCount = endYear-startYear ;
		years = new String[yearCount+1];
		for (int i = 0; i < yearCount+1; i++) {
			years[yearCount-i] = 			
					new StringBuilder(String.valueOf(String.valueOf(i+startYear)))
					.append(
							String.format(getString(R.string.Login_AddMember_Year_Format),
									String.valueOf(i + 10)
									)
					)
					.toString();
		}
		ArrayAdapter<String> yearList = new ArrayAdapter<String>(this, R.layout.spinner1, years);
		SPN_Year.setAdapter(yearList);
		String months[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		ArrayAdapter<String> monthList = new ArrayAdapter<String>(this, R.layout.spinner1, months);
		SPN_Month.setAdapter(monthList);
		SPN_Year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				new hideIME(Login_addMem.this);
				int day = SPN_Day.getSelectedItemPosition();
				// Calls the month listener directly so the day list is rebuilt for the new year,
				// letting February gain or lose its 29th day. This needs the month listener that
				// init attaches below; before that, getOnItemSelectedListener would give null. The
				// saved day is then restored but clamped: position 28 in February becomes 27 when
				// the new list has 28 days. Position -1, meaning no selection, is left alone.
				SPN_Month.getOnItemSelectedListener().onItemSelected(SPN_Month, null, SPN_Month.getSelectedItemPosition(), 0);
				if (day >= 0)
					SPN_Day.setSelection(Math.min(day, SPN_Day.getCount() - 1));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				new hideIME(Login_addMem.this);
			}
		});

		// The day list is rebuilt when a month or a year is picked. It uses the year selected at that
		// moment: 31 days by default, 30 for months 4, 6, 9 and 11, and 28 or 29 for February.
		SPN_Month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int perMonth = 31;
				// arg2 is the zero-based month position, so position 1 is February.
				int y = Integer.parseInt(	years[SPN_Year.getSelectedItemPosition()].substring(0,4)	);
				switch ((int) (arg2 + 1)) {
					case 4:
					case 6:
					case 9:
					case 11:
						perMonth = 30;
						break;
					case 2:
						// Divisible by 4 but not by 100, unless also by 400: 1924 gives 29 days,
						// 1925 gives 28.
						if (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)) {
							perMonth = 29;
						} else {
							perMonth = 28;
						}
						break;
				}

				String Day[] = new String[perMonth];
				for (int i = 0; i < perMonth; i++) {
					Day[i] = String.valueOf(i + 1);
				}
				ArrayAdapter<String> dayList = new ArrayAdapter<String>(Login_addMem.this, R.layout.spinner1, Day);
				// A new adapter replaces the day choices and resets the selection, which is why
				// the year listener restores it afterward.
				SPN_Day.setAdapter(dayList);
				new hideIME(Login_addMem.this);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				new hideIME(Login_addMem.this);
			}
		});
		SPN_Day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				new hideIME(Login_addMem.this);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				new hideIME(Login_addMem.this);
			}
		});

		CB = (CheckBox) findViewById(R.id.CB);

		ImageButton IB_OK = (ImageButton) findViewById(R.id.IB_OK);
		IB_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postAddMem();
			}
		});
	}

	private void postAddMem() {
		// matches() needs the whole phone text to fit "[0-9]*", so any non-digit fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(ET_Phone.getEditableText().toString());
		Pattern pattern_Account = Pattern.compile("[a-zA-Z0-9]");

		Dialog_B d = new Dialog_B(this);
		String checkIdStr;
		// Checks run in order and stop at the first failure: ID, surname, given name, combined
		// name length, e-mail, phone length, digits only, "09" prefix, password length, password
		// match, then the agreement box.
		if (!(checkIdStr = checkID(ET_Account.getEditableText().toString())).equals("")) {
			showMessage(checkIdStr);
		} else if (ET_Name.getEditableText().toString().length() <= 0) {
			String ss = getResources().getString(R.string.Login_AddMember_Error_Name_Length);
			showMessage(ss);
		}else if (ET_Name_1.getEditableText().toString().length() <= 0) {
			String ss = getResources().getString(R.string.Login_AddMember_Error_Name_Length_1);
			showMessage(ss);
		}else if (( ET_Name_1.getEditableText().toString().length() + ET_Name.getEditableText().toString().length() ) > 10){
			String ss = getResources().getString(R.string.Login_AddMember_Error_Name_Length_2);
			showMessage(ss);

		}else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(ET_Email.getText().toString()).matches()) {
			String ss = getResources().getString(R.string.Login_AddMember_Error_Email_Format);
			showMessage(ss);
		} else if (ET_Phone.getText().toString().length() < 10) {
			String ss = getResources().getString(R.string.Login_AddMember_Error_Phone_Length);
			showMessage(ss);
		} else if (!matcher.matches()) {
			String ss = getResources().getString(R.string.Login_AddMember_Error_Phone_Format1);
			showMessage(ss);
		} else if (!ET_Phone.getEditableText().toString().startsWith("09") ){
			String ss = getResources().getString(R.string.Login_AddMember_Error_Phone_Format2);
			showMessage(ss);
		} else if ((ET_Password1.getEditableText().toString().length() <= 12 && ET_Password1.getEditableText().toString().length() >= 6) == false) {
			showMessage(getResources().getString(R.string.Login_AddMember_Error_password_error1));

		} else if (!ET_Password1.getEditableText().toString().equals(ET_Password2.getEditableText().toString())) {
			showMessage(getResources().getString(R.string.Login_AddMember_Error_password_error2));

		} else{
			// The loading view starts before the agreement check and is stopped again at once if
			// the box is unchecked.
			vl.start();
			if (!CB.isChecked()) {
				vl.stop();
				String ss = getResources().getString(R.string.Login_AddMember_Error_Not_Agree);
				showMessage(ss);
			} else {

				// If the user retries after a timeout, postAddMem runs again from the start,
				// re-checking and re-posting. Cancelling only stops the loading view, and a lost
				// connection closes the screen.
				Post_method PM = new Post_method() {
					@Override
					public void method_Timeout_OK() {
						postAddMem();
					}

					@Override
					public void method_Timeout_Cancel() {
						vl.stop();
					}

					@Override
					public void method_notConnection() {
						Login_addMem.this.finish() ;
					}

					@Override
					public void method_OK(String json) {
						vl.stop();

						try {
							// The reply must carry an integer Status and a string ErrorMessage; a
							// missing key throws JSONException, which is only printed.
							JSONObject jb = new JSONObject(json);
							int code = jb.getInt("Status");
							String message = jb.getString("ErrorMessage");
							if(code==200){
								JSONObject postjb = new JSONObject();
								postjb.put("id", ET_Account.getEditableText().toString().toUpperCase());
								postjb.put("pwd", ET_Password1.getEditableText().toString());


								loginTaskForaddMem lt =  new loginTaskForaddMem(Login_addMem.this, postjb){
									@Override
									protected void onPostExecute(String result) {
										// After login, a two-button prompt over a dark backdrop
										// (alpha 178 of 255) asks whether to continue. OK opens
										// Activity_GoodWork with Mode "more" and an empty json
										// extra; cancel just closes this screen.
										super.onPostExecute(result);
										Dialog_B dialog = new Dialog_B(Login_addMem.this){

											@Override
											protected void ok_BtnkListener() {
												super.ok_BtnkListener();

												Intent i = new Intent(Login_addMem.this, Activity_GoodWork.class);
												i.putExtra("Mode", "more");
												i.putExtra("json", "");
												Login_addMem.this.startActivity(i);
												Login_addMem.this.finish();


											}

											@Override
											protected void cancal_BtnListener() {
												Login_addMem.this.finish();
											}




										};
										dialog.setMessage("是否進入編輯履歷") ;
										dialog.openTwo(true) ;
										dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0)) ;
										dialog.show();


									}
								} ;
								lt.execute("") ;



							}else{
								showMessage(message);
							}






						} catch (JSONException e) {
							e.printStackTrace();
						}



					}
				};

				JSONObject jsonObject = new JSONObject();
				// Builds the four-digit year from the label, followed by the month and day
				// positions plus one, each zero-padded to two digits. Example: the 1922 label,
				// month position 2 and day position 4 give 19220305. getSelectedItemId matches the
				// position because ArrayAdapter uses positions as item IDs.
				String b_date = new StringBuilder(String.valueOf(years[SPN_Year.getSelectedItemPosition()].substring(0, 4))).append(String.format("%02d", SPN_Month.getSelectedItemPosition() + 1))
						.append(String.format("%02d", SPN_Day.getSelectedItemId() + 1).toString()).toString() ;
				try {
					// The ID is sent upper-cased, as checkID and the login payload also treat it.
					jsonObject.put("people_idno", ET_Account.getEditableText().toString().toUpperCase())  ;
					jsonObject.put("b_date", b_date);
					jsonObject.put("email", ET_Email.getEditableText().toString()) ;
					jsonObject.put("mobile", ET_Phone.getEditableText().toString());// mobile


					jsonObject.put("n_name", ET_NickName.getEditableText().toString());// n_name

					jsonObject.put("people_last_name", ET_Name.getEditableText().toString()) ;
					jsonObject.put("people_first_name", ET_Name_1.getEditableText().toString()) ;
					jsonObject.put("w_password", ET_Password1.getEditableText().toString())  ;

					new PostJsonApi(this
							, new StringBuilder(String.valueOf(global.ServerIP)).append("Register").toString()
							,jsonObject
							, PM).execute("");

				} catch (JSONException e) {
				}


			}
		}
	}

	/**
	 * Returns "" for an acceptable ID, otherwise a message to show. The checks run in order:
	 * empty, first character not a letter, length other than 10, then a second character other
	 * than '1' or '2'. Because the length check comes first, charAt(1) is only reached with 10
	 * characters. Example: "a123456789" becomes "A123456789", passes every check and returns "".
	 */
	private String checkID(String id) {

		int length = id.length();

		String ID_check = id.toUpperCase();

		if (length == 0)
			return ("請輸入身分證字號");
		if (!(Character.isLetter(ID_check.charAt(0))))
			return ("身分證字號第一碼必須是英文字母");
		if (length != 10)
			return (getResources().getString(R.string.Login_AddMember_Error_Account_Length));

		char sex = ID_check.charAt(1);
		if (sex != '1' && sex != '2')
			return ("身分證字號第二碼必須是1(男生)或2(女生)");
		return "";
	}

	/**
	 * Each call builds a new one-button dialog over a light backdrop (alpha 51 of 255, about 20%).
	 */
	private void showMessage(String Message) {
		Dialog_B d = new Dialog_B(this);
		d.setMessage(Message);
		d.setPositiveText(R.string.Login_AddMember_OK);
		d.openTwo(false);
		d.setDialogBackgroundColor(Color.argb(51, 0, 0, 0));
		d.show();
	}
}
