/*
 * Shows a full-screen editor for one saved job-search condition, laid over the activity's content,
 * and takes over the activity window's callback while it is open. show() attaches the view and
 * hooks the back key. For a non-negative recid it also loads the record from the
 * "defaultjobsearch" endpoint and fills the pickers and toggle chips by matching saved codes
 * against bundled asset lists. The area, work, job and charm pickers write their chosen codes into
 * jArea, jWork, jJob and jCharm, and each toggle chip keeps its own on/off flag. saveData gathers
 * all of these into one JSON body and posts it as an insert or an update. dismiss() closes at once
 * only when isSave is true; otherwise it first asks whether to save, and closing restores the
 * window's previous callback.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Window.Callback so that, between show and dismiss, the activity window's key and
 * touch events reach this object first instead of the previous callback.
 */
public class Dialog_Search_Condition implements Window.Callback{
	ArrayList<SelectResultCharms>results = new ArrayList<SelectResultCharms>();
	/**
	 * Notified by dismiss on the close path; dismiss calls it directly, so it has to be set with
	 * setOnSeletcedListener before the screen is first closed.
	 */
	onDismissListener Listeners = null;
	Select_Result mReturn = new Select_Result();
	Activity act;
	LayoutInflater mInflater;
	WindowManager WM;
	/**
	 * View0 is the RL_Main container of the base layout, and View1 is the inflated condition form
	 * placed inside it.
	 */
	ViewGroup View0,View1;
	TextView TV_Head,TV_Area,TV_Work,TV_Job,TV_Charm;
	Button BTN_Cancel;
	/**
	 * DSCA is built once in init; the other three pickers are rebuilt on every click.
	 * dispatchKeyEvent closes whichever of them exist when back is pressed while a picker is open.
	 */
	Dialog_Search_Custom_Area DSCA;
	Dialog_Search_Custom_Charm DSCC;
	Dialog_Search_Custom_Job DSCUJ;
	Dialog_Search_Custom_Work DSCW;
	public  interface onDismissListener{
		void onDismiss();
	}
	/**
	 * True when there are no unsaved edits. Chip toggles, picker results and name edits clear it,
	 * while a successful save or a finished load sets it. dismiss checks it to decide between
	 * closing and asking.
	 */
	boolean isSave = true;
	/**
	 * Negative means a new record: nothing is loaded and the save action is "i". Zero or more
	 * means an existing record that getDetail loads and that saveData updates with action "u".
	 */
	int recid;
	/**
	 * Detail object of the loaded record, an empty object until setPostView replaces it. DSCA is
	 * given the instance that exists when init runs.
	 */
	JSONObject jdata;
	/**
	 * Code arrays sent on save, null until a picker returns or a record loads; org.json's put with
	 * a null value removes the key, so an unset list is left out of the request body.
	 */
	JSONArray jArea,jWork,jJob,jCharm;
	ScrollView SV;
	EditText ET_Name;
	/**
	 * Pairs a chip TextView with its on/off flag; saveData reads isOn to build the code lists, and
	 * setColor renders it.
	 */
	class TV{
		TextView TV;
		boolean isOn = false;
		
		public TV() {
			
		}
	}
	/**
	 * Each chip below maps to one fixed code in saveData and is switched on by that same code in
	 * setPostView.
	 */
	TV TV_24h = new TV();
	TV TV_Online = new TV();
	TV TV_FullTime = new TV();
	TV TV_PartTime = new TV();
	TV TV_Student = new TV();
	TV TV_Dispatch = new TV();
	TV TV_High = new TV();
	TV TV_Manage = new TV();
	TV TV_Day = new TV();
	TV TV_Night = new TV();
	TV TV_AllNight = new TV();
	TV TV_Hoilday = new TV();
	TV TV_Turn = new TV();
	TV TV_Rule = new TV();
	TV TV_Week = new TV();
	TV TV_NextWeek = new TV();
	TV TV_Scheduling = new TV();
	TV TV_Background = new TV();
	TV TV_Department = new TV();
	TV TV_Year = new TV();
	TV TV_Language = new TV();
	TV TV_Computer = new TV();
	TV TV_Identity = new TV();
	/**
	 * True while this form is the top layer; the pickers' click handlers set it false so the back
	 * key closes the open picker instead of this screen, and every picker result sets it back to
	 * true.
	 */
	boolean inThis = true;
	/**
	 * Clears isSave on any change to the name; setPostView attaches it only after writing the
	 * loaded name, so filling the field does not count as an edit.
	 */
	TextWatcher TW = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			isSave = false;
		}
	};
	/**
	 * Builds the whole view tree and every listener immediately; nothing appears on screen until
	 * show() is called.
	 */
	public Dialog_Search_Condition(Activity act,int recid) {
		this.act = act;
		this.recid = recid;
		// The stored API key from sp is sent with every request this class makes.
		sp = new SP_Mem_States(act);
		VL = new View_Loading(act);
		init();
	}
	public void setOnSeletcedListener(onDismissListener DismissListener){
		this.Listeners = DismissListener;
	}
	/**
	 * The charm list is filled by init_charm; jobs and works are filled only by getDetail, that
	 * is, for an existing record, and otherwise stay null when handed to their pickers.
	 */
	ArrayList<SelectResultCharms>charms=null;
	ArrayList<Select_Result>jobs=null;
	ArrayList<Select_Result>works=null;
	/**
	 * Holds the currently chosen areas, appended to by init_area, and is passed to the area picker
	 * as its starting selection.
	 */
	ArrayList<Select_Result>areas=new ArrayList<Select_Result>();
	/**
	 * Match-parent parameters, used both for the form inside RL_Main and for the view added to the
	 * activity content.
	 */
	RelativeLayout.LayoutParams params;
	ViewGroup RootLayout,MainView;
	ViewGroup LastView;
	/**
	 * window and lastCallback are captured in show and used by dismiss to hand event dispatch back
	 * to the previous callback.
	 */
	Window window;
	Window.Callback lastCallback;
	private void init() {
		// Loaded first so the charm list exists before any charm picker can be opened.
		init_charm();
		// Created before DSCA, because the area picker receives this object in its constructor.
		jdata = new JSONObject();
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		WM = (WindowManager)act.getSystemService(act.WINDOW_SERVICE);
		
		mInflater = (LayoutInflater)act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		// Base layout with the title bar and back button; the condition form is inflated
		// separately and nested inside its RL_Main container.
		MainView = (ViewGroup)mInflater.inflate(R.layout.base22, null, false);
		
		View1 = (ViewGroup)mInflater.inflate(R.layout.dialog_search_condition, null,false);
		View0 =(ViewGroup) MainView.findViewById(R.id.RL_Main);
		View0.addView(View1,params);
		View1.setFocusable(true);
		((TextView)MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Condition_Title);
		MainView.findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		TV_Area = (TextView)View1.findViewById(R.id.TV_Area);
		
		DSCA = new Dialog_Search_Custom_Area(act,jdata);
		DSCA.setOnSeletcedListener(new Dialog_Search_Custom_Area.onSelectedListener() {
			
			@Override
			public void AreaSelected(ArrayList<Select_Result> Results) {
				// Joins the titles with "+" and trims the last one, e.g. titles A and B give
				// "A+B+" and then "A+B"; an empty result shows the hint in grey 0x999999 instead
				// of the dark 0x222222.
				String string ="";
				for(Select_Result SR:Results){
					string+=SR.Title+"+";
				}
				
				if(string.length()>0){
					string = string.substring(0,string.length()-1);
					TV_Area.setTextColor(Color.rgb(0x22,0x22,0x22));
				}
				else{
					string = act.getString(R.string.Search_Hint_Area);
					TV_Area.setTextColor(Color.rgb(0x99,0x99,0x99));
				}
				
				TV_Area.setText(string);
				// Rebuilt from scratch on every result, so the saved codes always match the
				// picker's latest selection in its order.
				jArea = new JSONArray();
				for(Select_Result SR:Results){
					jArea.put(SR.code );
				}
				
				isSave = false;
				inThis = true;
			}
			
			// Only AreaSelected has an effect here; the metro, node and map callbacks are ignored.
			@Override
			public void MetroSelected(ArrayList<Select_Result> results) {
				
			}
			
			@Override
			public void InnodeSelected(ArrayList<SelectResultInndo> results) {
				
			}
			
			@Override
			public void MapSelected(SelectResultMap result) {
				
			}
		});
		TV_Area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current areas list is handed over as the starting selection, and inThis is
				// cleared so the next back press goes to the picker.
				DSCA.show(areas,1);
				inThis = false;
			}
		});
		
		TV_Work = (TextView)View1.findViewById(R.id.TV_Work);
		
		TV_Work.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new picker each time, with its listener registered before show so no result
				// can arrive without a handler.
				DSCW = new Dialog_Search_Custom_Work(act);
				DSCW.setOnSeletcedListener(new Dialog_Search_Custom_Work.onSelectedListener() {
					
					@Override
					public void Selected(ArrayList<Select_Result> Results) {
						String string ="";
						for(Select_Result SR:Results){
							string+=SR.Title+"+";
						}
						
						if(string.length()>0){
							string = string.substring(0,string.length()-1);
							TV_Work.setTextColor(Color.rgb(0x22,0x22,0x22));
						}
						else{
							string = act.getString(R.string.Search_Hint_Work);
							TV_Work.setTextColor(Color.rgb(0x99,0x99,0x99));
						}
						
						TV_Work.setText(string);
						jWork = new JSONArray();
						for(Select_Result SR:Results){
							jWork.put(SR.code );
						}
						isSave = false;
						inThis = true;
					}
				});
			
				inThis = false;
				DSCW.show(works);
			}
		});
		
		TV_Job = (TextView)View1.findViewById(R.id.TV_Job);
		TV_Job.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inThis = false;
				DSCUJ = new Dialog_Search_Custom_Job(act);
				DSCUJ.setOnSeletcedListener(new Dialog_Search_Custom_Job.onSelectedListener() {
					
					@Override
					public void Selected(ArrayList<Select_Result> Results) {
						String string ="";
						for(Select_Result SR:Results){
							// Uses the deepest non-empty level name, e.g. empty level 3 and level
							// 2 "X" give "X"; an entry with all three names empty adds nothing to
							// the label, but its code still goes into jJob below.
							if(SR.level_3_name.length()>0)
								string+=SR.level_3_name+"+";
							else if(SR.level_2_name.length()>0)
								string+=SR.level_2_name+"+";
							else if(SR.level_1_name.length()>0)
								string+=SR.level_1_name+"+";
						}
						
						if(string.length()>0){
							string = string.substring(0,string.length()-1);
							TV_Job.setTextColor(Color.rgb(0x22,0x22,0x22));
						}
						else{
							string = act.getString(R.string.Search_Hint_Job);
							TV_Job.setTextColor(Color.rgb(0x99,0x99,0x99));
						}
						
						TV_Job.setText(string);
						jJob = new JSONArray();
						for(Select_Result SR:Results){
							jJob.put(SR.code );
						}
						isSave = false;
						inThis = true;
					}
				});
				DSCUJ.show(jobs);
			}
		});
		
		TV_Charm = (TextView)View1.findViewById(R.id.TV_Charm);
		
		TV_Charm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DSCC = new Dialog_Search_Custom_Charm(act);
				DSCC.setOnSeletcedListener(new Dialog_Search_Custom_Charm.onSelectedListener() {
					
					@Override
					public void Selected(ArrayList<SelectResultCharms> Results) {
						String string ="";
						for(SelectResultCharms SR:Results){
							string+=SR.Title+"+";
						}
						
						if(string.length()>0){
							string = string.substring(0,string.length()-1);
							TV_Charm.setTextColor(Color.rgb(0x22,0x22,0x22));
						}
						else{
							string = act.getString(R.string.Search_Hint_Charm);
							TV_Charm.setTextColor(Color.rgb(0x99,0x99,0x99));
						}
						TV_Charm.setText(string);
						jCharm = new JSONArray();
						for(SelectResultCharms SR:Results){
							jCharm.put(SR.code );
						}
						
						isSave = false;
						inThis = true;
					}
				});
				inThis = false;
				DSCC.show(charms);
			}
		});
		
		// The name is the only required field; saveData refuses to send while it is empty.
		ET_Name = (EditText)View1.findViewById(R.id.ET_Name);
		
		
		
		
		//=================最後儲存

		View1.findViewById(R.id.IB_Save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passing true makes a successful save also close the screen.
				saveData(true);
			}
		});
		
		SV = (ScrollView)View1.findViewById(R.id.SV);
		
		//=================特色條件
		

		
		TV_24h.TV = (TextView)View1.findViewById(R.id.TV_24h);
		setAction(TV_24h);
		
		TV_Online.TV = (TextView)View1.findViewById(R.id.TV_Online);
		setAction(TV_Online);
		
		//=================工作屬性
		
		TV_FullTime.TV = (TextView)View1.findViewById(R.id.TV_FullTime);
		setAction(TV_FullTime);
		
		TV_PartTime.TV =(TextView)View1.findViewById(R.id.TV_PartTime);
		setAction(TV_PartTime);
		
		TV_Student.TV = (TextView)View1.findViewById(R.id.TV_Student);
		setAction(TV_Student);
		
		TV_Dispatch.TV = (TextView)View1.findViewById(R.id.TV_Dispatch);
		setAction(TV_Dispatch);
		
		TV_High.TV = (TextView)View1.findViewById(R.id.TV_High);
		setAction(TV_High);
		
		TV_Manage.TV = (TextView)View1.findViewById(R.id.TV_Manage);
		setAction(TV_Manage);
		
		//=================工作時段
		
		TV_Day.TV = (TextView)View1.findViewById(R.id.TV_Day);
		setAction(TV_Day);
		
		TV_Night.TV = (TextView)View1.findViewById(R.id.TV_Night);
		setAction(TV_Night);
		
		TV_AllNight.TV = (TextView)View1.findViewById(R.id.TV_AllNight);
		setAction(TV_AllNight);
		
		TV_Hoilday.TV = (TextView)View1.findViewById(R.id.TV_Holiday);
		setAction(TV_Hoilday);
		
		TV_Turn.TV = (TextView)View1.findViewById(R.id.TV_Turn);
		setAction(TV_Turn);
		
		//=================上班方式
		
		TV_Rule.TV = (TextView)View1.findViewById(R.id.TV_Rule);
		setAction(TV_Rule);
		
		TV_Week.TV = (TextView)View1.findViewById(R.id.TV_Week);
		setAction(TV_Week);
		
		TV_NextWeek.TV = (TextView)View1.findViewById(R.id.TV_Next);
		setAction(TV_NextWeek);
		
		TV_Scheduling.TV = (TextView)View1.findViewById(R.id.TV_Scheduling);
		setAction(TV_Scheduling);
		
		//=================自訂條件
		
		TV_Background.TV = (TextView)View1.findViewById(R.id.TV_Background);
		setAction(TV_Background);
		
		TV_Department.TV = (TextView)View1.findViewById(R.id.TV_Department);
		setAction(TV_Department);
		
		TV_Year.TV = (TextView)View1.findViewById(R.id.TV_Year);
		setAction(TV_Year);
		
		TV_Language.TV = (TextView)View1.findViewById(R.id.TV_Language);
		setAction(TV_Language);
		
		TV_Computer.TV = (TextView)View1.findViewById(R.id.TV_Computer);
		setAction(TV_Computer);
		
		TV_Identity.TV = (TextView)View1.findViewById(R.id.TV_Identity);
		setAction(TV_Identity);
	}
	/**
	 * Reads the height before swapping the text color and background drawable, then sets it back,
	 * so that toggling does not change the chip's height. On uses 0xE40077 with bg_text_on; off
	 * uses grey with bg_text.
	 */
	private void setColor(TV TV1){
		int h = TV1.TV.getHeight();
		TV1.TV.setTextColor(TV1.isOn?Color.rgb(0xE4,0x00,0x77):Color.rgb(0x99,0x99,0x99));
		TV1.TV.setBackgroundResource(TV1.isOn?R.drawable.bg_text_on:R.drawable.bg_text);
		TV1.TV.setHeight(h);
	}
	
	/**
	 * Both a click and a focus gain flip the chip, render it and mark the form unsaved.
	 */
	private void setAction(final TV TV1){
		TV1.TV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TV1.isOn = !TV1.isOn;
				setColor(TV1);
				isSave = false;
			}
		});
		
		TV1.TV.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				{new hideIME(act);}
				// Only a focus gain toggles the chip; losing focus runs just the line above.
				if(arg1){
					
					TV1.isOn = !TV1.isOn;
					setColor(TV1);
					isSave = false;
				}
			}
		});
	}
	/**
	 * Order matters: the view must be attached before the root view and window callback are
	 * captured, and the callback is swapped before loading starts, so the back key is handled
	 * while the request runs.
	 */
	public void show(){
		mReturn = new Select_Result();
		act.addContentView(MainView, params);
		RootLayout = (ViewGroup)act.getWindow().getDecorView().getRootView();
		LastView = MainView;
		window = act.getWindow();
		lastCallback = window.getCallback();
		window.setCallback(this);
		
		try{
			// If nothing takes focus, findFocus returns null and setOnKeyListener throws; the
			// catch swallows this, and back-key handling then rests on dispatchKeyEvent alone.
			RootLayout.requestFocus();
			View v = RootLayout.findFocus();
			v.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Consumes both the down and up events of back but closes only on the up
					// event, so one press closes the screen once.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(event.getAction() == KeyEvent.ACTION_UP){
							dismiss();
							return true;
						}
						
						return true;
					}
					else{
						return false;
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		// Loads data only for an existing record; a new record starts with empty pickers and every
		// chip off.
		getDetail();
		
	}
	View_Loading VL;
	private SP_Mem_States sp;
	/**
	 * The save flag decides only whether a successful response also closes the screen. With an
	 * empty name, an error dialog is shown and no request is sent.
	 */
	private void saveData(final boolean save){
		if(ET_Name.getEditableText().length()<1){
			// The message wraps the given string resource into a sentence saying that field is not
			// filled, so saving is impossible.
			showError(R.string.Search_Condition_Name);
		}else{
			Post_method PM;
			JSONObject mJson = new JSONObject();
			
			try {
				mJson.put("zoncodelist", jArea);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				mJson.put("woncodelist", jWork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				mJson.put("joncodelist", jJob);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				mJson.put("charmecodelist", jCharm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading view started here is stopped in method_OK, method_Timeout_Cancel and
			// method_notConnection.
			VL.start();
			
			try {
				// Encoded as UTF-8 form data, so, for example, a space becomes "+"; setPostView
				// reverses this with URLDecoder when loading.
				mJson.put("mathchname", URLEncoder.encode(ET_Name.getEditableText().toString(),"UTF-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Each chip that is on adds its fixed code in a fixed order, e.g. full time and
			// dispatch on give jobtypelist ["1","5"]; with no chips on, an empty array is sent,
			// not a missing key.
			JSONArray fearturelist = new JSONArray();
			if(TV_24h.isOn){
				fearturelist.put("sp17");
			}
			if(TV_Online.isOn){
				fearturelist.put("sp20");
			}
			try {
				mJson.put("fearturelist", fearturelist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray jobtypelist = new JSONArray();
			if(TV_FullTime.isOn){
				jobtypelist.put("1");
			}
			if(TV_PartTime.isOn){
				jobtypelist.put("2");
			}
			if(TV_Student.isOn){
				jobtypelist.put("3");
			}
			if(TV_Dispatch.isOn){
				jobtypelist.put("5");
			}
			if(TV_High.isOn){
				jobtypelist.put("6");
			}
			if(TV_Manage.isOn){
				jobtypelist.put("7");
			}
			try {
				mJson.put("jobtypelist", jobtypelist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray Worktimelist = new JSONArray();
			if(TV_Day.isOn){
				Worktimelist.put("1");
			}
			if(TV_Night.isOn){
				Worktimelist.put("2");
			}
			if(TV_AllNight.isOn){
				Worktimelist.put("3");
			}
			if(TV_Hoilday.isOn){
				Worktimelist.put("4");
			}
			if(TV_Turn.isOn){
				Worktimelist.put("5");
			}
			try {
				mJson.put("Worktimelist", Worktimelist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray Hdaylist = new JSONArray();
			if(TV_Rule.isOn){
				Hdaylist.put("1");
			}
			if(TV_Week.isOn){
				Hdaylist.put("2");
			}
			if(TV_NextWeek.isOn){
				Hdaylist.put("3");
			}
			if(TV_Scheduling.isOn){
				Hdaylist.put("4");
			}
			try {
				mJson.put("Hdaylist", Hdaylist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray Selfconditionlist = new JSONArray();
			if(TV_Background.isOn){
				Selfconditionlist.put("1");
			}
			if(TV_Department.isOn){
				Selfconditionlist.put("2");
			}
			if(TV_Year.isOn){
				Selfconditionlist.put("3");
			}
			if(TV_Language.isOn){
				Selfconditionlist.put("4");
			}
			if(TV_Computer.isOn){
				Selfconditionlist.put("5");
			}
			if(TV_Identity.isOn){
				Selfconditionlist.put("6");
			}
			try {
				mJson.put("Selfconditionlist", Selfconditionlist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			PM = new Post_method() {
				
				@Override
				public void method_OK(String json) {
					
					try {
						JSONObject mJson = new JSONObject(json);
						
						// Status is compared as the string "200". Any other status shows a toast;
						// a body that fails to parse, or lacks status, lands in the catch and
						// opens an error dialog.
						if(mJson.getString("status").equals("200")){
							isSave = true;
							if(save)
								dismiss();
						}else{
							// Duration 1 is Toast.LENGTH_LONG.
							Toast.makeText(act, R.string.Search_Condition_SaveFalse, 1).show();
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
						Dialog_B dialog = new Dialog_B(act){
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								dismiss();
							}
						};
						dialog.openTwo(false);
						dialog.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
						dialog.setMessage("儲存失敗，請洽客服。");
						dialog.setPositiveText(R.string.OK);
						dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
						dialog.show();
					}
					// Reached after success, failure status and parse error alike, so the loading
					// view always stops once a response arrives.
					VL.stop();
				}
				
				@Override
				public void method_Timeout_OK() {
					// A retry after timeout passes the same save flag, so its success closes the
					// screen only when the first attempt would have.
					saveData(save);
				}
				
				@Override
				public void method_Timeout_Cancel() {
					VL.stop();
				}

				// Closing here goes through the isSave check, so unsaved edits still bring up the
				// save prompt.
				@Override
				public void method_notConnection() {
					VL.stop();
					dismiss();
				}
			};
			
			try {
				// A new record is sent as an insert; an existing one as an update, with recid
				// wrapped in a one-element string array, e.g. 42 becomes ["42"].
				mJson.put("apikey", sp.getKey());
				if(recid<0){
					mJson.put("action", "i");
				}
				else{
					mJson.put("action", "u");
					JSONArray array = new JSONArray();
					array.put(String.valueOf(recid));
					mJson.put("recid", array);

				}
				// Posts to the same endpoint that postDefaultJobsearch reads from; only the action
				// field differs.
				new PostJsonApi(act, global.ServerIP+"defaultjobsearch", mJson, PM).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void showError(int Text){
		Dialog_B showContent = new Dialog_B(act){
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				dismiss();
			}
		};
		showContent.openTwo(false);
		showContent.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
		showContent.setMessage("您尚未填寫"+act.getString(Text)+"，無法儲存");
		showContent.setPositiveText(R.string.OK);
		showContent.setPositive_BackgroundResource(R.drawable.btn01_02);
		showContent.show();
	}
	/**
	 * With nothing unsaved, it notifies the listener, removes the view from its parent if it is
	 * still attached, closes any panels and restores the saved window callback.
	 */
	public void dismiss(){
		if(isSave){
			Listeners.onDismiss();
			ViewGroup parent = (ViewGroup) LastView.getParent();
			if (parent != null) {
				parent.removeView(LastView);
			}
	        window.closeAllPanels();
	        window.setCallback(lastCallback);
		}
		else{
			// With unsaved edits, a two-button prompt opens. OK closes the prompt and saves with
			// save=true, so only a successful response closes the screen. Cancel sets isSave to
			// true, dropping the edits, then removes the view and restores the callback.
			Dialog_B showContent = new Dialog_B(act) {
				
				@Override
				protected void ok_BtnkListener() {
					super.ok_BtnkListener();
					dismiss();
					saveData(true);
				}
				@Override
				protected void cancal_BtnListener() {
					super.cancal_BtnListener();
					isSave=true;
					dismiss ();
					ViewGroup parent = (ViewGroup) LastView.getParent();
					if (parent != null) {
						parent.removeView(LastView);
					}
			        window.closeAllPanels();
			        window.setCallback(lastCallback);
				}
			};
			showContent.openTwo(true);
			showContent .setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
			showContent .setMessage( R.string.Search_Condition_NonSave);
			showContent.setPositiveText(R.string.OK);
			showContent.setNegativeText(R.string.Cancel);
			showContent.setPositive_BackgroundResource(R.drawable.btn01_02);
			showContent.show();
		}
	}
	/**
	 * Reloads the charm list and loads the job and work lists before sending the request, because
	 * setPostView matches the saved codes against these lists.
	 */
	private void getDetail() {
		
		
		if(recid>=0){
			init_charm();
			init_job();
			init_work();
			VL.start();
			postDefaultJobsearch();
		}
	}
	/**
	 * Requests the record with action "r_detail". A timeout retry re-sends the same request;
	 * cancelling the retry or having no connection stops the loading view and tries to close the
	 * screen.
	 */
	private void postDefaultJobsearch(){
		Post_method PM = new Post_method() {
			
			@Override
			public void method_OK(String json) {
				setPostView(json);
			}
			
			@Override
			public void method_Timeout_OK() {
				postDefaultJobsearch();
			}
			
			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
				dismiss();
			}

			@Override
			public void method_notConnection() {
				VL.stop();
				dismiss();
			}
		};
		
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("apikey", sp.getKey());
			mJson.put("action", "r_detail");
			JSONArray array = new JSONArray();
			array.put(String.valueOf(recid));
			mJson.put("recid", array);
			new PostJsonApi(act, global.ServerIP+"defaultjobsearch", mJson, PM).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes the first element of the "matchcodition" array. If any key below is missing or has the
	 * wrong type, the rest of the filling is skipped, but isSave is still set to true and the
	 * loading view stopped at the end.
	 */
	private void setPostView(String json){
		try {
			jdata = new JSONObject(json).getJSONArray("matchcodition").getJSONObject(0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The name is decoded before it is shown, and TW is attached only afterwards, so
			// writing the loaded text does not mark the form unsaved.
			ET_Name.setText(URLDecoder.decode(jdata.getString("mathchname"),"UTF-8"));

			ET_Name.addTextChangedListener(TW);
			
			String st="";
			// Each saved code makes init_area reread the asset and append every matching entry to
			// areas; the label below is then built from those entries.
			JSONArray j1 = jdata.getJSONArray("zoncodelist");
			jArea=j1;
			for(int i = 0;i<j1.length();i++){
				init_area(j1.getString(i));
			}
			for(Select_Result s : areas){
				st+=s.Title+"+";
			}
			if(st.length()>0){
				st = st.substring(0,st.length()-1);
				TV_Area.setTextColor(Color.rgb(0x22,0x22,0x22));
			}
			else{
				st = act.getString(R.string.Search_Hint_Area);
				TV_Area.setTextColor(Color.rgb(0x99,0x99,0x99));
			}
			TV_Area.setText(st);
			
			st="";
			j1 = jdata.getJSONArray("woncodelist");
			jWork=j1;
			for(int i = 0;i<j1.length();i++){
				// For each saved code, every work entry with the same code, ignoring case, is
				// marked selected and labelled by its deepest non-empty level name.
				for(Select_Result s : works){
					if(s.code.equalsIgnoreCase(j1.getString(i))){
						s.isSelected = true;
						if(s.level_3_name.length()>0){
							st+=s.level_3_name+"+";
							// menu_code is split into three dash-separated parts. A level-3 match
							// ending in "00" marks every other entry with the same first two parts
							// and a third part other than "00", e.g. a match on "1-2-00" marks
							// "1-2-05" but not "1-3-05".
							if(s.menu_code.endsWith("00")){
								for(Select_Result s1:works){
									String[]ss = s.menu_code.split("-");
									String[]ss1 = s1.menu_code.split("-");
									if(ss[0].equals(ss1[0]) 
											&&ss[1].equals(ss1[1]) 
											&&!ss[2].equals(ss1[2])
											&&!ss1[2].equals("00")){
										s1.isAllSelected = true;
									}
								}
							}
							// The entry's Title is set to the same name used in the label, so the
							// picker shows it the same way.
							s.Title=s.level_3_name;
						}
						else if(s.level_2_name.length()>0){
							// A level-2 match marks every work entry that shares its level_1_name
							// and has a level 3 name.
							st+=s.level_2_name+"+";
							for(Select_Result s1:works){
								if(s1.level_1_name.equals(s.level_1_name)){
									if(s1.level_3_name.length()>0)
										s1.isAllSelected = true;
								}
							}
							
							s.Title=s.level_2_name;
						}
						else if(s.level_1_name.length()>0){
							st+=s.level_1_name+"+";
							s.Title = s.level_1_name;
						}
					}
				}
			}
			if(st.length()>0){
				st = st.substring(0,st.length()-1);
				TV_Work.setTextColor(Color.rgb(0x22,0x22,0x22));
			}
			else{
				st = act.getString(R.string.Search_Hint_Work);
				TV_Work.setTextColor(Color.rgb(0x99,0x99,0x99));
			}
			TV_Work.setText(st);
			
			st="";
			j1 = jdata.getJSONArray("joncodelist");
			jJob=j1;
			for(int i = 0;i<j1.length();i++){
				for(Select_Result s : jobs){
					if(s.code.equalsIgnoreCase(j1.getString(i))){
						s.isSelected = true;
						if(s.level_3_name.length()>0){
							st+=s.level_3_name+"+";
							// As for works, the sibling marking runs only for a level-3 match
							// whose menu_code ends in "00".
							if(s.menu_code.endsWith("00"))
							for(Select_Result s1:jobs){
								String[]ss = s.menu_code.split("-");
								String[]ss1 = s1.menu_code.split("-");
								if(ss[0].equals(ss1[0]) 
										&&ss[1].equals(ss1[1]) 
										&&!ss[2].equals(ss1[2])
										&&!ss1[2].equals("00")){
									s1.isAllSelected = true;
								}
							}
							s.Title=s.level_3_name;
						}
						else if(s.level_2_name.length()>0){
							// A level-2 job match marks entries with the same first part and a
							// different second part other than "00", but only when the matched
							// entry's own third part is "00", e.g. a match on "3-01-00" marks
							// "3-02-07" but not "3-01-07".
							st+=s.level_2_name+"+";
							for(Select_Result s1:jobs){
								String[]ss = s.menu_code.split("-");
								String[]ss1 = s1.menu_code.split("-");
								if(ss[0].equals(ss1[0]) 
										&&!ss[1].equals(ss1[1]) 
										&&!ss1[1].equals("00")
										&&ss[2].equals("00")){
									s1.isAllSelected = true;
								}
							}
							s.Title=s.level_2_name;
						}
						else if(s.level_1_name.length()>0){
							st+=s.level_1_name+"+";
							s.Title = s.level_1_name;
						}
					}
				}
			}
			if(st.length()>0){
				st = st.substring(0,st.length()-1);
				TV_Job.setTextColor(Color.rgb(0x22,0x22,0x22));
			}
			else{
				st = act.getString(R.string.Search_Hint_Job);
				TV_Job.setTextColor(Color.rgb(0x99,0x99,0x99));
			}
			TV_Job.setText(st);
			
			st="";
			j1 = jdata.getJSONArray("charmecodelist");
			jCharm=j1;
			for(int i = 0;i<j1.length();i++){
				// Charm labels use Title, which init_charm copied from Descript.
				for(SelectResultCharms s : charms){
					if(s.code.equalsIgnoreCase(j1.getString(i))){
						s.isSelected = true;
						st+=s.Title+"+";
					}
				}
			}
			if(st.length()>0){
				st = st.substring(0,st.length()-1);
				TV_Charm.setTextColor(Color.rgb(0x22,0x22,0x22));
			}
			else{
				st = act.getString(R.string.Search_Hint_Charm);
				TV_Charm.setTextColor(Color.rgb(0x99,0x99,0x99));
			}
			TV_Charm.setText(st);
			
			
			// Each recognised code switches its chip on and renders it, and unknown codes are
			// ignored; chips are only turned on here, never off, and setColor alone does not clear
			// isSave.
			j1 = jdata.getJSONArray("fearturelist");
			for(int i = 0;i<j1.length();i++){
				if(j1.getString(i).equals("sp17")){
					TV_24h.isOn = true;
					setColor(TV_24h);
				}
				else if(j1.getString(i).equals("sp20")){
					TV_Online.isOn = true;
					setColor(TV_Online);
				}
			}
			j1 = jdata.getJSONArray("jobtypelist");
			for(int i = 0;i<j1.length();i++){
				if(j1.getString(i).equals("1")){
					TV_FullTime.isOn = true;
					setColor(TV_FullTime);
				}
				else if(j1.getString(i).equals("2")){
					TV_PartTime.isOn = true;
					setColor(TV_PartTime);
				}
				else if(j1.getString(i).equals("3")){
					TV_Student.isOn = true;
					setColor(TV_Student);
				}
				else if(j1.getString(i).equals("5")){
					TV_Dispatch.isOn = true;
					setColor(TV_Dispatch);
				}
				else if(j1.getString(i).equals("6")){
					TV_High.isOn = true;
					setColor(TV_High);
				}
				else if(j1.getString(i).equals("7")){
					TV_Manage.isOn = true;
					setColor(TV_Manage);
				}
			}
			j1 = jdata.getJSONArray("worktimelist");
			for(int i = 0;i<j1.length();i++){
				if(j1.getString(i).equals("1")){
					TV_Day.isOn = true;
					setColor(TV_Day);
				}
				else if(j1.getString(i).equals("2")){
					TV_Night.isOn = true;
					setColor(TV_Night);
				}
				else if(j1.getString(i).equals("3")){
					TV_AllNight.isOn = true;
					setColor(TV_AllNight);
				}
				else if(j1.getString(i).equals("4")){
					TV_Hoilday.isOn = true;
					setColor(TV_Hoilday);
				}
				else if(j1.getString(i).equals("5")){
					TV_Turn.isOn = true;
					setColor(TV_Turn);
				}
			}
			j1 = jdata.getJSONArray("hdaylist");
			for(int i = 0;i<j1.length();i++){
				if(j1.getString(i).equals("1")){
					TV_Rule.isOn = true;
					setColor(TV_Rule);
				}
				else if(j1.getString(i).equals("2")){
					TV_Week.isOn = true;
					setColor(TV_Week);
				}
				else if(j1.getString(i).equals("3")){
					TV_NextWeek.isOn = true;
					setColor(TV_NextWeek);
				}
				else if(j1.getString(i).equals("4")){
					TV_Scheduling.isOn = true;
					setColor(TV_Scheduling);
				}
			}
			j1 = jdata.getJSONArray("selfconditionlist");
			for(int i = 0;i<j1.length();i++){
				if(j1.getString(i).equals("1")){
					TV_Background.isOn = true;
					setColor(TV_Background);
				}
				else if(j1.getString(i).equals("2")){
					TV_Department.isOn = true;
					setColor(TV_Department);
				}
				else if(j1.getString(i).equals("3")){
					TV_Year.isOn = true;
					setColor(TV_Year);
				}
				else if(j1.getString(i).equals("4")){
					TV_Language.isOn = true;
					setColor(TV_Language);
				}
				else if(j1.getString(i).equals("5")){
					TV_Computer.isOn = true;
					setColor(TV_Computer);
				}
				else if(j1.getString(i).equals("6")){
					TV_Identity.isOn = true;
					setColor(TV_Identity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Marks the freshly loaded state as saved, so the values written above do not trigger the
		// save prompt on close.
		isSave = true;
		VL.stop();
	}
	/**
	 * Reads the whole asset line by line, dropping line breaks. getString returns the "charmlsit"
	 * array's JSON text, which is parsed again; each entry's Title is its Descript. A JSON error
	 * is silently ignored, leaving the list with whatever entries were already added.
	 */
	private void init_charm() {
		charms = new ArrayList<SelectResultCharms>();
		
		try {
			 StringBuilder buf=new StringBuilder();
			 InputStream json=act.getAssets().open("charmlsit.json");//使用getAssert()LoadJson档案
			 BufferedReader in=
			     new BufferedReader(new InputStreamReader(json,"UTF-8"));
			 String str;
			
			 while((str=in.readLine())!=null) {
			     buf.append(str);
			 }
			 in.close();
			 String data = new JSONObject(buf.toString()).getString("charmlsit");
			 JSONArray dataArray = new JSONArray(data);
			 for (int i = 0; i < dataArray.length(); i++) {
				 SelectResultCharms tmpObject = new SelectResultCharms();
				 tmpObject.code = dataArray.getJSONObject(i).getString("code");
				 tmpObject.Descript = dataArray.getJSONObject(i).getString("Descript");
				 tmpObject.Title = tmpObject.Descript;
				 charms.add(tmpObject);
			 }
			 
			} catch (IOException e) {
			      e.printStackTrace();
			} catch (JSONException e) {
			}
	}
	/**
	 * Same shape as init_charm, for job_mode.json's "listObj": each entry keeps its three level
	 * names, code and menu_code. Both IO and JSON errors are only printed, so the list may end up
	 * empty or partly filled.
	 */
	private void init_job() {
		jobs = new ArrayList<Select_Result>();
		try {
			StringBuilder buf=new StringBuilder();
			InputStream json=act.getAssets().open("job_mode.json");//使用getAssert()LoadJson档案
			BufferedReader in=
			new BufferedReader(new InputStreamReader(json,"UTF-8"));
			String str;
			while((str=in.readLine())!=null) {
			     buf.append(str);
			}
			in.close();
			String data = new JSONObject(buf.toString()).getString("listObj");
			JSONArray dataArray = new JSONArray(data);
			for (int i = 0; i < dataArray.length(); i++) {
				Select_Result tmpObject = new Select_Result();
				tmpObject.level_1_name = dataArray.getJSONObject(i).getString("level_1_name");
				tmpObject.level_2_name = dataArray.getJSONObject(i).getString("level_2_name");
				tmpObject.level_3_name = dataArray.getJSONObject(i).getString("level_3_name");
				tmpObject.code = dataArray.getJSONObject(i).getString("code");
				tmpObject.menu_code = dataArray.getJSONObject(i).getString("menu_code");
				jobs.add(tmpObject);
			 }
			 
			} catch (IOException e) {
			      e.printStackTrace();
			} catch (JSONException e) {
			       e.printStackTrace();
			}
	}
	/**
	 * Builds the work list from work_mode.json the same way init_job builds the job list, with the
	 * same error handling.
	 */
	private void init_work() {
		works = new ArrayList<Select_Result>();
		try {
			StringBuilder buf=new StringBuilder();
			InputStream json=act.getAssets().open("work_mode.json");//使用getAssert()LoadJson档案
			BufferedReader in=
			new BufferedReader(new InputStreamReader(json,"UTF-8"));
			String str;
			while((str=in.readLine())!=null) {
			     buf.append(str);
			}
			in.close();
			String data = new JSONObject(buf.toString()).getString("listObj");
			JSONArray dataArray = new JSONArray(data);
			for (int i = 0; i < dataArray.length(); i++) {
				Select_Result tmpObject = new Select_Result();
				tmpObject.level_1_name = dataArray.getJSONObject(i).getString("level_1_name");
				tmpObject.level_2_name = dataArray.getJSONObject(i).getString("level_2_name");
				tmpObject.level_3_name = dataArray.getJSONObject(i).getString("level_3_name");
				tmpObject.code = dataArray.getJSONObject(i).getString("code");
				tmpObject.menu_code = dataArray.getJSONObject(i).getString("menu_code");
				works.add(tmpObject);
			 }
			 
			} catch (IOException e) {
			      e.printStackTrace();
			} catch (JSONException e) {
			       e.printStackTrace();
			}
		
	}
	/**
	 * Walks every level-1 entry and its "list_2" items and adds one entry to areas for each item
	 * whose code equals mValue; items without a code are skipped. The asset is reopened and fully
	 * parsed on every call, so N saved codes mean N reads.
	 */
	private void init_area(String mValue) {
		try {
			StringBuilder buf=new StringBuilder();
			InputStream json=act.getAssets().open("location_ex.json");//使用getAssert()LoadJson档案
			BufferedReader in=
			new BufferedReader(new InputStreamReader(json,"UTF-8"));
			String str;
			while((str=in.readLine())!=null) {
			     buf.append(str);
			}
			in.close();
			
			String data = new JSONObject(buf.toString()).getString("listObj");
			JSONArray dataArray = new JSONArray(data);
			for (int i = 0; i < dataArray.length(); i++) {
				JSONArray Array2 = dataArray.getJSONObject(i).getJSONArray("list_2");
				for(int j = 0;j<Array2.length();j++){
					if(Array2.getJSONObject(j).has("code"))
					if(Array2.getJSONObject(j).getString("code").equals(mValue)){
						Select_Result tmpObject = new Select_Result();
						tmpObject.level_1_name = dataArray.getJSONObject(i).getString("level_1_name");
						tmpObject.level_2_name = Array2.getJSONObject(j).getString("level_2_name");
						tmpObject.code = Array2.getJSONObject(j).getString("code");
						tmpObject.Title = Array2.getJSONObject(j).getString("level_2_name");
						tmpObject.menu_code = Array2.getJSONObject(j).getString("menu_code");
						areas.add(tmpObject);
					}
				}
			 }
			 
			} catch (IOException e) {
			      e.printStackTrace();
			} catch (JSONException e) {
			       e.printStackTrace();
			}
	}
	/**
	 * Returns false without forwarding, so generic motion events do not reach the window's views
	 * while this callback is installed.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * The back key's up event closes this screen when it is on top, and otherwise closes the open
	 * picker. The back key's down event and all other keys go to the window's own view hierarchy.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
			if(inThis)
				dismiss();
			else{
				// Each call has its own try, so a picker that was never created, leaving its field
				// null, does not stop the others from closing.
				try{DSCA.dismiss();}catch(Exception e){}
				try{DSCC.dismiss();}catch(Exception e){}
				try{DSCUJ.dismiss();}catch(Exception e){}
				try{DSCW.dismiss();}catch(Exception e){}
			}
			return true;
		} 
		else{
			if(window.superDispatchKeyEvent(event))
				return true;
			return false;
		}
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent arg0) {
		return false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent arg0) {
		return false;
	}

	/**
	 * Touch events are forwarded to the window's views, which keeps the form usable while this
	 * object is the callback.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0) {
		return window.superDispatchTouchEvent(arg0);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * The remaining callbacks do nothing or return false or null. The previous callback receives
	 * none of these events until dismiss restores it.
	 */
	@Override
	public void onActionModeFinished(ActionMode arg0) {

	}

	@Override
	public void onActionModeStarted(ActionMode arg0) {

	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	public void onContentChanged() {

	}

	@Override
	public boolean onCreatePanelMenu(int arg0, Menu arg1) {
		return false;
	}

	@Override
	public View onCreatePanelView(int arg0) {
		return null;
	}

	@Override
	public void onDetachedFromWindow() {

	}

	@Override
	public boolean onMenuItemSelected(int arg0, MenuItem arg1) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int arg0, Menu arg1) {
		return false;
	}

	@Override
	public void onPanelClosed(int arg0, Menu arg1) {

	}

	@Override
	public boolean onPreparePanel(int arg0, View arg1, Menu arg2) {
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onSearchRequested(SearchEvent arg0) { return false; }

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams arg0) {

	}

	@Override
	public void onWindowFocusChanged(boolean arg0) {

	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback arg0) {
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback arg0, int arg1) { return null; }

}
