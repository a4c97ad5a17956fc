/*
 * Shows a two-step help form: a list of second-level topics, then a form for sending a complaint
 * about one of them. onCreate first loads a three-level question tree from a bundled JSON asset
 * into questions. It then keeps only the first-level entry whose code matches the intent's "code"
 * extra. show1 and show2 swap the whole layout in place, and showIn2 records which one is showing
 * so the back key and back button can step between them. The chosen row is passed through
 * currentQuestion. sendMessage posts the form's fields, the selected third-level code and the 0–5
 * rating as JSON.
 */
package com.dorbeDor.IM;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.global.global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Service extends FragmentActivity {
	ListView LV;
	QuestionAdapter QA;
	/**
	 * Children of the matched first-level entry. This list is rebuilt on every call to show1 and
	 * is the list backing the adapter.
	 */
	ArrayList<Question> level2;
	ArrayList<Question> questions;
	/**
	 * Set by a row click in QuestionAdapter before show2 runs. show2 and sendMessage both read it,
	 * so it must not be null when they run.
	 */
	Question currentQuestion;
	LayoutInflater mInflater;
	
	String Level3Code = "";
	/**
	 * Comes from the intent's "code" extra and is compared against each top-level "po_code1".
	 * sendMessage sends it back as "po_code1".
	 */
	String Level2Code = "";
	String Level2Name = "";
	
	boolean showIn2 = false; // 是否在第二層
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Level2Code = bundle.getString("code", "");
		}
		
		// The dialog only informs the user. Setup still continues, and show1 then finds no
		// matching entry and shows an empty list.
		if ("".equals(Level2Code)) {
			Dialog_B dialog = new Dialog_B(this){
				protected void ok_BtnkListener() {
					super.ok_BtnkListener();
					dismiss();
				}

			};
			dialog.setMessage("JobBank尚未提供相關資料");
			dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
			dialog.openTwo(false);
			dialog.show();
		}
		// setData must run before show1, because show1 scans the questions list it fills.
		setData();
		show1();
		init();
	}
	
	private void init() {
		
	}
	
	private void setData() {
		questions = new ArrayList<Question>();

	    try {
	        StringBuilder buf = new StringBuilder();
	        
	        InputStream json = getAssets().open("question_list.json");
	        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
	        String          str;

	        while((str=in.readLine()) != null) {
	            // Lines are joined without separators, which is enough for JSON text.
	            buf.append(str);
	        }

	        in.close();

	        // The asset holds an object whose "data" field is an array of first-level entries.
	        // Each entry nests "level2" and then "level3" arrays.
	        String data = new JSONObject(buf.toString()).getString("data");
	        JSONArray dataArray = new JSONArray(data);
	        for (int i = 0; i < dataArray.length(); i++) {
	        	Question Q1 = new Question();
	        	Q1.code = dataArray.getJSONObject(i).getString("po_code1");
	        	Q1.name = dataArray.getJSONObject(i).getString("po_name1");
	        	Q1.NextLevel = new ArrayList<Question>();
	        	JSONArray level2 = dataArray.getJSONObject(i).getJSONArray("level2");
	        	for (int j = 0; j < level2.length(); j++) {
	        		Question Q2 = new Question();
	        		Q2.code = level2.getJSONObject(j).getString("po_code2");
	        		Q2.name = level2.getJSONObject(j).getString("po_name2");
	        		Q2.NextLevel = new ArrayList<Question>();
	        		JSONArray level3 = level2.getJSONObject(j).getJSONArray("level3");
	        		for (int k = 0; k < level3.length(); k++) {
	        			Question Q3 = new Question();
	        			Q3.code = level3.getJSONObject(k).getString("r_code1");
	        			Q3.name = level3.getJSONObject(k).getString("r_name1");
	        			Q2.NextLevel.add(Q3);
	        		}
	        		Q1.NextLevel.add(Q2);
	        	}
	        	// A first-level entry is added only after all of its children have parsed. An
	        	// entry whose parsing throws is therefore never added.
	        	questions.add(Q1);
	        }
	        
	    } catch (IOException e) {
	        // On a read or parse error, questions keeps only the entries that completed before the
	        // failure. That can be none, which leaves the list empty.
	        e.printStackTrace();
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
	
	/** 顯示第一層 */
	private void show1() {
		showIn2 = false;
		String title = getString(R.string.Service_Select);
		// Replacing the content view discards the form views, so every view is looked up again
		// after this.
		setContentView(R.layout.activity_im_service_select);
		findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		level2 = new ArrayList<Question>();
		// 找第一層
		for (Question q : questions) {
			// If several entries share the code, all of their children are appended and the title
			// shows the last one's name.
			if (q.code.equals(Level2Code)) {
				Level2Name = q.name;
				((TextView)findViewById(R.id.TV_Title)).setText(String.format(title, Level2Name));
				for (Question q2 : q.NextLevel) {
					level2.add(q2);
				}
			}
		}
		
		LV = (ListView) findViewById(R.id.LV);
		QA = new QuestionAdapter(level2);
		LV.setAdapter(QA);
	}
	
	private void show2() {
		showIn2 = true;
		// The form is a new layout, so the view fields below are bound again on every entry to
		// this screen.
		setContentView(R.layout.activity_im_service_appeal);
		findViewById(R.id.IV_Cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show1();
			}
		});
		
		// The contact panel is shown only to guests. sendMessage uses the same check to decide
		// whether to send the panel's fields.
		findViewById(R.id.LL_NotLogin).setVisibility(global.CheckLogin(Activity_Service.this) ? View.GONE : View.VISIBLE);
		
		ImageView IV_Type = (ImageView) findViewById(R.id.IV_Type);
		TextView TV_Type = (TextView) findViewById(R.id.TV_Type);
		TextView TV_Item = (TextView) findViewById(R.id.TV_Item);
		Spinner SPN = (Spinner) findViewById(R.id.SPN_Kind);
		IV1 = (ImageView) findViewById(R.id.IV1);
		IV2 = (ImageView) findViewById(R.id.IV2);
		IV3 = (ImageView) findViewById(R.id.IV3);
		IV4 = (ImageView) findViewById(R.id.IV4);
		IV5 = (ImageView) findViewById(R.id.IV5);
		ET = (EditText) findViewById(R.id.ET);
		ET_Name = (EditText) findViewById(R.id.ET_Name);
		ET_Tel = (EditText) findViewById(R.id.ET_Tel);
		ET_Email = (EditText) findViewById(R.id.ET_Email);
		
		String s = new StringBuilder().append("<font color=#222222>").append(getString(R.string.IM_Service_Desc)).append("</font>")
				.append("<small><font color=#ff0000>").append(getString(R.string.IM_Service_Desc2)).append("</font></small>").toString();
		((TextView)findViewById(R.id.TV_Desc)).setText(Html.fromHtml(s));
		
		// Each visit to the form starts with no rating, so setAngryLevel below shows every icon as
		// off.
		AngryLevel = 0;
		
		
		TV_Type.setText(Level2Name);
		TV_Item.setText(new StringBuilder().append(getString(R.string.IM_Service_Item)).append(currentQuestion.name).toString());
		// A code with no matching branch leaves whatever image the layout sets for IV_Type.
		if (Level2Code.equals("26")) {
			IV_Type.setImageResource(R.drawable.help_26);
		} else if (Level2Code.equals("25")) {
			IV_Type.setImageResource(R.drawable.help_25);
		} else if (Level2Code.equals("23")) {
			IV_Type.setImageResource(R.drawable.help_23);
		} else if (Level2Code.equals("21")) {
			IV_Type.setImageResource(R.drawable.help_21);
		} else if (Level2Code.equals("28")) {
			IV_Type.setImageResource(R.drawable.help_28);
		} else if (Level2Code.equals("29")) {
			IV_Type.setImageResource(R.drawable.help_29);
		} else if (Level2Code.equals("30")) {
			IV_Type.setImageResource(R.drawable.help_30);
		} else if (Level2Code.equals("31")) {
			IV_Type.setImageResource(R.drawable.help_31);
		}
		
		// The spinner's labels come from the third-level children of the chosen row, in the same
		// order as NextLevel. That is why the position arg2 indexes NextLevel directly.
		String[] kinds = new String[currentQuestion.NextLevel.size()];
		for (int i=0;i<kinds.length;i++) kinds[i] = currentQuestion.NextLevel.get(i).name;
		// The spinner reports its initial selection of entry 0, which sets Level3Code. If there
		// are no third-level entries, nothing is selected and Level3Code stays empty.
		Level3Code = "";
		SPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Level3Code = currentQuestion.NextLevel.get(arg2).code;
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		ArrayAdapter<String> kindAdapter = new ArrayAdapter<String>(this, R.layout.spinner1, kinds);
		kindAdapter.setDropDownViewResource(R.layout.spinner2);
		SPN.setAdapter(kindAdapter);
		
		setAngryLevel();
		// Each icon sets the rating to its own position, from 1 to 5, and then redraws all five
		// icons.
		IV1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AngryLevel = 1;
				setAngryLevel();
			}
		});
		IV2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AngryLevel = 2;
				setAngryLevel();
			}
		});
		IV3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AngryLevel = 3;
				setAngryLevel();
			}
		});
		IV4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AngryLevel = 4;
				setAngryLevel();
			}
		});
		IV5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AngryLevel = 5;
				setAngryLevel();
			}
		});
		
		findViewById(R.id.IV_Send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}
	
	private void sendMessage() {
		// method_OK runs with the server's reply. A timeout retry calls sendMessage again, which
		// rebuilds the payload from the current field values.
		Post_method PM = new Post_method() {
			
			@Override
			public void method_notConnection() {
				
			}
			
			@Override
			public void method_OK(String result) {
				try {
					final JSONObject jsonObject = new JSONObject(result);
					Dialog_B dialog = new Dialog_B(Activity_Service.this){
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							dismiss();
							try {
								// The screen closes only when the reply's status is "200". For any
								// other status, the dialog just closes and the form stays open.
								if ("200".equals(jsonObject.getString("status")))
									Activity_Service.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					dialog.openTwo(false);
					// If the reply is not JSON or has no "msg", a JSONException is caught and no
					// dialog is shown.
					dialog.setMessage(jsonObject.getString("msg"));
					dialog.setNegative_BackgroundResource(R.drawable.btn01_02);
					dialog.setNegativeText(R.string.OK);
					dialog.setDialogBackgroundColor(Color.argb(189, 0, 0, 0));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
			@Override
			public void method_Timeout_OK() {
				sendMessage();
			}
			
			@Override
			public void method_Timeout_Cancel() {
				
			}
		};
		
		// Level3Code is empty when the chosen row has no third-level entries. AngryLevel is 0 when
		// no icon was tapped.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("po_code1", Level2Code);
			jsonObject.put("po_code2", currentQuestion.code);
			jsonObject.put("r_code1", Level3Code);
			jsonObject.put("angry_point", AngryLevel);
			jsonObject.put("msg", ET.getEditableText().toString());
			// Device identification is built as the brand and the device name separated by a
			// space.
			jsonObject.put("mobileType", new StringBuilder().append(Build.BRAND).append(" ").append(Build.DEVICE).toString());
			
			// The contact fields are shown only to guests (LL_NotLogin), so only guests send them.
			if (!global.CheckLogin(Activity_Service.this)) {
				jsonObject.put("username", ET_Name.getEditableText().toString());
				jsonObject.put("email", ET_Email.getEditableText().toString());
				jsonObject.put("mobile", ET_Tel.getEditableText().toString());
			}
			// The endpoint is the configured server address followed by "qanda".
			new PostJsonApi(Activity_Service.this, new StringBuilder().append(global.ServerIP).append("qanda").toString(),
					jsonObject,PM, true).execute(new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	EditText ET;
	EditText ET_Name,ET_Tel,ET_Email;
	ImageView IV1,IV2,IV3,IV4,IV5;
	int AngryLevel = 0;
	/**
	 * Turns all five icons off first, then lets the switch fall through. For example, with
	 * AngryLevel 3, IV3, IV2 and IV1 turn on and IV4 and IV5 stay off. With 0, all stay off.
	 */
	private void setAngryLevel() {
		IV1.setImageResource(R.drawable.btn03_06_off);
		IV2.setImageResource(R.drawable.btn03_06_off);
		IV3.setImageResource(R.drawable.btn03_06_off);
		IV4.setImageResource(R.drawable.btn03_06_off);
		IV5.setImageResource(R.drawable.btn03_06_off);
		
		// fall through: light up every level up to the selected one
		switch (AngryLevel) {
		case 5 : IV5.setImageResource(R.drawable.btn03_06_on);
		case 4 : IV4.setImageResource(R.drawable.btn03_06_on);
		case 3 : IV3.setImageResource(R.drawable.btn03_06_on);
		case 2 : IV2.setImageResource(R.drawable.btn03_06_on);
		case 1 : IV1.setImageResource(R.drawable.btn03_06_on);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the form, back returns to the topic list instead of closing the screen. It closes the
		// screen only from the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showIn2) 
				show1();
			else
				finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	class QuestionAdapter extends ArrayAdapter<Question> {

		public QuestionAdapter(List<Question> items) {
			// The resource id is 0 because getView inflates its own row layout and never uses the
			// default one.
			super(Activity_Service.this, 0, items);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored rather than passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, so the click listener below is always bound to the
			// current position's item.
			View view = mInflater.inflate(R.layout.listview_im_service_select, parent, false);
			final Question tmpObject = getItem(position);
			((TextView)view.findViewById(R.id.TV)).setText(tmpObject.name);
			
			view.findViewById(R.id.RL).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Stores the tapped topic before show2 reads it to build the form.
					currentQuestion = tmpObject;
					show2();
				}
			});
			return view;
		}
	}
}
