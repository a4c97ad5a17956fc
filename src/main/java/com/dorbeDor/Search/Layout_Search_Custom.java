/*
 * Builds a job-search screen inside a given RelativeLayout. The user picks areas (by zone, metro
 * line, industrial zone or map point), work types, job categories and features through separate
 * dialogs, ticks work-type boxes and types a keyword. Pressing search turns those choices into one
 * JSON request body kept in jsonObject, records it in a history table of at most ten labelled
 * entries, and hands it to ForJobSearchAPI. ForJobSearchAPI posts the body with a page number and
 * appends the returned rows to the static jobSearchs list, which ResultAdapter shows; scrolling to
 * the end requests the next page with the same body. show() can open a picker dialog, prefill
 * choices from a URL's query, or post a ready JSON body, and each row can be saved or unsaved on
 * the server after a login check.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.location.Location;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Layout_Search;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Dialog_Please_Login;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout_Search_Custom {

	Activity act;
	RelativeLayout ParentView;
	SP_Mem_States sp;
	View_Loading view_Loading;
	ListView LV;

	LayoutInflater mInflater;

	TextView TV_Count, TV_Page, TV_History;

	static String adressStr = "";
	View MainView, View_Footer;
	Dialog_Search_Custom_Area DSCUA;
	Dialog_Search_Custom_Work DSCUW;
	Dialog_Search_Custom_Job DSCUJ;
	Dialog_Search_Custom_Charm DSCC;
	Dialog_Search_Custom_History DSCH;

	/**
	 * areas and works collect the choices decoded from a URL in show(). That method then assigns
	 * them to resultArea and resultWork.
	 */
	ArrayList<Select_Result> areas = new ArrayList<Select_Result>();
	ArrayList<Select_Result> works = new ArrayList<Select_Result>();
	ArrayList<SelectResultCharms> resultCharms = new ArrayList<SelectResultCharms>();
	/**
	 * At most one of resultArea, resultMetro, resultInndo and resultMap holds a selection at a
	 * time, because each area-dialog callback resets the other three.
	 */
	ArrayList<Select_Result> resultArea = new ArrayList<Select_Result>();
	ArrayList<Select_Result> resultMetro = new ArrayList<Select_Result>();
	ArrayList<Select_Result> resultWork = new ArrayList<Select_Result>();
	ArrayList<Select_Result> resultJob = new ArrayList<Select_Result>();
	SelectResultMap resultMap = null;
	/**
	 * Detail dialog of the most recently tapped row. The back-key handler reads its isShow flag
	 * and clears it.
	 */
	Dialog_Search_Result_Deatil DSRD = null;
	ArrayList<SelectResultInndo> resultInndo = new ArrayList<SelectResultInndo>();
	Location location = null;
	/**
	 * These fields are not read anywhere in this class.
	 */
	int MapType = 1;
	int MapTime = 1;
	ArrayList<SearchHistoryModel> histories;

	TextView TV_Area, TV_Work, TV_Job, TV_Charm;
	ImageButton IB_Del;
	EditText ET_Keyword;
	TextView TV_Footer;
	CheckBox CB_Full, CB_Part, CB_Student, CB_24h, CB_Online;
	RelativeLayout RL_Wait;
	ImageView IV_Loading;
	/**
	 * LastPage and TotalPage are copied from the reply's now_page and total_page. Pages count from
	 * zero, so more pages remain while LastPage < TotalPage - 1; for example, with total_page 3
	 * the pages are 0, 1 and 2.
	 */
	int LastPage = 0;
	int TotalPage = 0;
	int TotalCount = 0;

	/**
	 * Static, so every instance shares one result list. Each new search swaps in a fresh list, and
	 * ForJobSearchAPI compares against it to drop replies that belong to an earlier search.
	 */
	public static ArrayList<JobSearch> jobSearchs;

	/**
	 * Static adapter wrapping jobSearchs. Setting it to null makes the next successful reply
	 * create a new adapter and attach it to LV.
	 */
	public static ResultAdapter RA;

	String json = null;

	ArrayList<trad> trads = new ArrayList<trad>();

	ArrayList<charm> charms = new ArrayList<charm>();

	/**
	 * Request body of the current search. Paging reuses it and only rewrites its page entry, so
	 * every page is asked for with the same conditions.
	 */
	JSONObject jsonObject;
	/**
	 * True while a search request is in flight, so scroll events cannot start a second page load.
	 * Every reply callback clears it.
	 */
	boolean isLoading = false;
	int loadingImage = 0;
	Handler loadingHandler = new Handler();
	// cycles the three loading frames every 300 ms until removed
	Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			switch (loadingImage) {
			case 1:
				IV_Loading.setImageResource(R.drawable.loading01_02);
				break;
			case 2:
				IV_Loading.setImageResource(R.drawable.loading01_03);
				break;
			default:
				IV_Loading.setImageResource(R.drawable.loading01_01);
				break;
			}
			// Frame index walk: 0 shows frame 01 and becomes 1, 1 shows frame 02 and becomes 2, 2
			// shows frame 03 and becomes 3, which wraps back to 0. The animation therefore loops
			// until removeCallbacks stops it.
			loadingImage++;
			if (loadingImage > 2) {
				loadingImage = 0;
			}
			loadingHandler.postDelayed(loadingRunnable, 300);
		}
	};

	/**
	 * Inflates the screen without attaching it; show() adds it to the parent. init() has to run
	 * after MainView exists, because it finds every child view there.
	 */
	public Layout_Search_Custom(Activity a1, RelativeLayout RL) {
		act = a1;
		ParentView = RL;
		sp = new SP_Mem_States(a1);
		view_Loading = new View_Loading(a1);

		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_search_custom, null, false);

		init();
	}

	private void init() {

		// A new hideIME is built with the activity on each touch of the form. Returning false
		// leaves the touch to the scroll view, so scrolling still works.
		MainView.findViewById(R.id.SV).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideIME HIME = new hideIME(act);
				return false;
			}
		});

		// Clicking any checkbox only builds a hideIME. The checked states themselves are read when
		// the search is started.
		CB_Full = (CheckBox) MainView.findViewById(R.id.CB_FullTime);
		CB_Full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIME HIME = new hideIME(act);
			}
		});

		CB_Part = (CheckBox) MainView.findViewById(R.id.CB_PartTime);
		CB_Part.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIME HIME = new hideIME(act);
			}
		});

		CB_Student = (CheckBox) MainView.findViewById(R.id.CB_Student);
		CB_Student.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIME HIME = new hideIME(act);
			}
		});

		CB_24h = (CheckBox) MainView.findViewById(R.id.CB_24h);
		CB_24h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIME HIME = new hideIME(act);
			}
		});

		CB_Online = (CheckBox) MainView.findViewById(R.id.CB_OnLine);
		CB_Online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIME HIME = new hideIME(act);
			}
		});

		ET_Keyword = (EditText) MainView.findViewById(R.id.ET_Keyword);
		TV_Count = (TextView) MainView.findViewById(R.id.TV_Count);

		// The footer's TV is updated with the loaded page number on every successful reply.
		View_Footer = mInflater.inflate(R.layout.listview_footer, null, false);
		TV_Footer = (TextView) View_Footer.findViewById(R.id.TV);

		RL_Wait = (RelativeLayout) MainView.findViewById(R.id.RL_Wait);
		IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);

		TV_Page = (TextView) MainView.findViewById(R.id.TV_Page);

		TV_History = (TextView) MainView.findViewById(R.id.TV_History);
		// Shows the stored history list when there is at least one entry. Otherwise a Dialog_B
		// message is shown instead.
		TV_History.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (histories != null && histories.size() > 0) {
					ShowAlertDialogAndList();
				} else {
					Dialog_B dialog = new Dialog_B(act){
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
						}
					};
					dialog.setMessage("無查詢記錄");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.openTwo(false);
					dialog.show();					
				}
			}
		});

		TV_Area = (TextView) MainView.findViewById(R.id.TV_Area);
		TV_Area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_TV_Area();
			}
		});

		TV_Work = (TextView) MainView.findViewById(R.id.TV_Work);
		TV_Work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_TV_Work();
			}
		});

		TV_Job = (TextView) MainView.findViewById(R.id.TV_Job);
		TV_Job.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_TV_Job();
			}
		});

		TV_Charm = (TextView) MainView.findViewById(R.id.TV_Charm);
		TV_Charm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_TV_Charm();
			}
		});

		// Validates the conditions, builds the request body, records it in history, and then loads
		// page 0.
		MainView.findViewById(R.id.IB_Search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideIME HIME = new hideIME(act);

				// Counts selected items across every list. For example, two areas and one charm
				// give 3, so the search runs even with an empty keyword; only zero items, no map
				// point and an empty keyword trigger the prompt.
				int dateTotal = 0;
				dateTotal += resultWork.size();
				dateTotal += resultJob.size();
				dateTotal += resultArea.size();
				dateTotal += resultInndo.size();
				dateTotal += resultMetro.size();
				dateTotal += resultCharms.size();
				if (dateTotal == 0 && resultMap == null && ET_Keyword.length() == 0) {
					Dialog_B dialog = new Dialog_B(act){
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
						}
					};
					dialog.setMessage("請設定搜尋條件");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.openTwo(false);
					dialog.show();
				} else {
					// Resets before sending. The fresh jobSearchs makes any reply still pending
					// from an older search be ignored, RA null makes the first reply attach a new
					// adapter, and TotalCount returns to 0.
					view_Loading.start();
					jobSearchs = new ArrayList<JobSearch>();
					RA = null;
					TotalCount = 0;
					// This body has no apikey entry. ForJobSearchAPI adds one only when it has to
					// build the body itself, which happens when jsonObject is null.
					jsonObject = new JSONObject();
					try {
						jsonObject.put("keyword", ET_Keyword.getEditableText().toString());
						// one flag per checkbox: full time, part time, student, online, 24h
						String workType = "";
						workType += CB_Full.isChecked() ? "1" : "0";
						workType += CB_Part.isChecked() ? "1" : "0";
						workType += CB_Student.isChecked() ? "1" : "0";
						workType += CB_Online.isChecked() ? "1" : "0";
						workType += CB_24h.isChecked() ? "1" : "0";
						// Example: with only Full and 24h checked, the five flags read "10001".
						jsonObject.put("workType", workType);
						jsonObject.put("action", "jobsearch");
						JSONArray jsonArray = new JSONArray();
						for (Select_Result tmpObject : resultWork) {
							jsonArray.put(tmpObject.code);
						}
						jsonObject.put("WcodeList", jsonArray);
						jsonArray = new JSONArray();
						for (Select_Result tmpObject : resultJob) {
							jsonArray.put(tmpObject.code);
						}
						jsonObject.put("JcodeList", jsonArray);
						jsonArray = new JSONArray();
						if (resultArea != null) {
							for (Select_Result tmpObject : resultArea) {
								jsonArray.put(tmpObject.code);
							}
						}
						jsonObject.put("ZoneList", jsonArray);
						jsonArray = new JSONArray();
						if (resultInndo != null) {
							for (SelectResultInndo tmpObject : resultInndo) {
								jsonArray.put(tmpObject.ind_zone_code);
							}
						}
						jsonObject.put("Indzonecode", jsonArray);
						jsonArray = new JSONArray();
						if (resultMetro != null) {
							for (Select_Result tmpObject : resultMetro) {
								try {
									jsonArray.put(tmpObject.code);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						jsonObject.put("MetroSiteList", jsonArray);

						jsonArray = new JSONArray();
						if (resultCharms != null) {
							for (SelectResultCharms tmpObject : resultCharms) {
								jsonArray.put(tmpObject.code);
							}
						}
						jsonObject.put("charmList", jsonArray);

						jsonArray = new JSONArray();
						if (resultMap != null) {
							// This local jsonObject shadows the field only inside the if block.
							// The MapList put after the block goes to the request body.
							JSONObject jsonObject = new JSONObject();

							jsonObject.put("x", resultMap.x);
							jsonObject.put("y", resultMap.y);
							jsonObject.put("cType", resultMap.cType);
							jsonObject.put("roundMin", resultMap.roundMin);

							jsonArray.put(jsonObject);
						}
						jsonObject.put("MapList", jsonArray);

						if (TotalCount > 0) {
							jsonObject.put("count", TotalCount);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// history label built from the chosen search conditions
					String key = ET_Keyword.getEditableText().toString();
					// Example label: keyword "java" with two areas chosen and Part checked gives
					// "java+" plus the area text plus "+" plus the Part text plus "+". CB_Online
					// is not included in the label.
					if (key.length() > 0) {
						key += "+";
					}
					key += (((resultArea != null && resultArea.size() > 0) || (resultInndo != null && resultInndo.size() > 0) || (resultMap != null) || (resultMetro != null && resultMetro.size() > 0)) ? TV_Area.getText() + "+" : "");
					key += (resultWork.size() > 0 ? TV_Work.getText() + "+" : "");
					key += (resultJob.size() > 0 ? TV_Job.getText() + "+" : "");
					key += (resultCharms.size() > 0 ? TV_Charm.getText() + "+" : "");
					key += (CB_Full.isChecked() ? CB_Full.getText() + "+" : "");
					key += (CB_Part.isChecked() ? CB_Part.getText() + "+" : "");
					key += (CB_Student.isChecked() ? CB_Student.getText() + "+" : "");
					key += (CB_24h.isChecked() ? CB_24h.getText() : "");

					// Strips every trailing plus. For example, "java+" becomes "java", and a
					// keyword that itself ends with "+" loses that sign too.
					while (key.endsWith("+")) {
						key = key.substring(0, key.lastIndexOf("+"));
					}
					DBUtility dbUtility = new DBUtility(act);
					boolean havetoadd = true;

					// If an entry has the same label, it is removed and a new one carrying the
					// current body is appended, so a repeated search moves to the end of the list.
					// A new label is simply appended.
					histories = dbUtility.getDeleteSearchHistory();
					for (int i = 0; i < histories.size(); i++) {
						if (histories.get(i).key.equals(key)) {
							histories.remove(i);
							SearchHistoryModel SH = new SearchHistoryModel();
							SH.key = key;
							SH.jsonObject = jsonObject.toString();
							histories.add(SH);
							havetoadd = false;
						}
					}
					if (havetoadd) {
						SearchHistoryModel SH = new SearchHistoryModel();
						SH.key = key;
						SH.jsonObject = jsonObject.toString();
						histories.add(SH);
					}
					// The list is ordered oldest first, so trimming from index 0 keeps the ten
					// newest entries.
					while (histories.size() > 10) {
						histories.remove(0);
					}

					dbUtility.updateSearchHistory(histories);
					dbUtility.close();

					// Clears the flag so the page-0 request below is not skipped because of an
					// earlier request that never finished.
					isLoading = false;
					ForJobSearchAPI(0);
				}
			}
		});

		LV = (ListView) MainView.findViewById(R.id.LV);
		LV.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The page label assumes ten rows per page. For example, with row 23 at the top it
				// shows page 3.
				TV_Page.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf((firstVisibleItem / 10) + 1)));
				// Loads the next page when the last row is visible and the server reported more
				// pages. The isLoading guard inside ForJobSearchAPI stops repeated scroll events
				// from sending duplicates.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount && LastPage < (TotalPage - 1)) {
					ForJobSearchAPI(LastPage + 1);
				}
			}
		});
		LV.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On back-key release, the first press clears the detail dialog's isShow flag. If
				// no detail is showing, the press brings back the condition form hidden after a
				// search; otherwise the key is left unhandled.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
					if (DSRD != null && DSRD.isShow) {
						DSRD.isShow = false;
						return true;
					} else if (MainView.findViewById(R.id.SV).getVisibility() == View.GONE) {
						MainView.findViewById(R.id.SV).setVisibility(View.VISIBLE);
						return true;
					}
				}
				return false;
			}
		});

		ET_Keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// IB_Del is assigned below, before any text change can reach this callback. The
				// delete button shows only while the keyword is not empty.
				IB_Del.setVisibility(arg0.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});

		IB_Del = (ImageButton) MainView.findViewById(R.id.IB_Delete);
		IB_Del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged, which hides this button again.
				ET_Keyword.setText("");
			}
		});
	}

	/**
	 * Attaches the screen and reloads history, then acts on json. "open1" opens the area picker,
	 * "open2" opens the work picker, an http URL prefills choices from its query, and any other
	 * non-null text is posted as a complete request body.
	 */
	public void show(String json) {
		// Adds MainView only if it isn't already the first child. Another view in that slot causes
		// every child to be removed first.
		if (ParentView.getChildCount() > 0) {
			if (!ParentView.getChildAt(0).equals(MainView)) {
				ParentView.removeAllViews();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				ParentView.addView(MainView, params);
			}
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			ParentView.addView(MainView, params);
		}

		MainView.findViewById(R.id.SV).setVisibility(View.VISIBLE);
		DBUtility dbUtility = new DBUtility(act);
		// Reloads history so the history button sees the stored entries.
		histories = dbUtility.getSearchHistory();
		dbUtility.close();

		if (json != null) {
			if (json.equals("open1")) {
				do_TV_Area();
			} else if (json.equals("open2")) {
				do_TV_Work();
			} else if (json.startsWith("http")) {
				// Allowing unregistered parameters keeps every query pair. Names starting with
				// _input_local_list are looked up as area codes, and names starting with
				// _input_work_list1 as work codes.
				UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(json);
				sanitizer.setAllowUnregisteredParamaters(true);
				List<UrlQuerySanitizer.ParameterValuePair> name1 = sanitizer.getParameterList();
				// New lists are created on each call so that repeated URLs don't pile up choices.
				areas = new ArrayList<Select_Result>();
				works = new ArrayList<Select_Result>();
				for (int i = 0; i < name1.size(); i++) {
					if (name1.get(i).mParameter.startsWith("_input_local_list")) {
						init_area(name1.get(i).mValue);
					} else if (name1.get(i).mParameter.startsWith("_input_work_list1")) {
						set_work(name1.get(i).mValue);
					}
				}

				// Choices from the URL replace any metro, industrial-zone or map selection,
				// matching the one-mode-at-a-time rule of the area dialog.
				resultInndo = new ArrayList<SelectResultInndo>();
				resultMetro = new ArrayList<Select_Result>();
				resultMap = null;
				
				// Joins titles with plus signs and drops the final one. For example, titles A and
				// B give "A+B", shown in dark text; no titles put the grey hint back.
				String string = "";
				for (Select_Result SR : areas) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Area.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Area);
					TV_Area.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Area.setText(string);
				resultArea = areas;

				resultWork = works;

				string = "";
				for (Select_Result SR : works) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Work.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Work);
					TV_Work.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Work.setText(string);

			} else {
				// A complete request body is posted as given and becomes jsonObject for the later pages.
				jobSearchs = new ArrayList<JobSearch>();
				RA = null;
				try {
					jsonObject = new JSONObject(json);
					PostJsonApi the2 = new PostJsonApi(act, global.ServerIP + "ForJobSearch", jsonObject) {
						@Override
						protected void onPostExecute(String result) {
							view_Loading.stop();
							try {
								JSONObject j1 = new JSONObject(result);
								JSONObject j10 = j1.getJSONObject("top");
								JSONObject j11 = j1.getJSONObject("inner");
								// Reads the paging counters from the inner object, the same way
								// ForJobSearchAPI does. The labels are updated through a
								// main-looper post.
								TotalPage = j11.getInt("total_page");
								LastPage = j11.getInt("now_page");
								TotalCount = j11.getInt("r_count");
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										TV_Count.setText(String.format(act.getString(R.string.Search_Custom_Result), String.valueOf(TotalCount)));
										TV_Footer.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf(LastPage + 1)));
									}
								});

								// The topjob rows are marked is_top, which gives them the
								// highlighted background in the list.
								JSONArray j2 = new JSONArray(j10.getString("topjob"));
								for (int i = 0; i < j2.length(); i++) {
									JSONObject j3 = j2.getJSONObject(i);
									JobSearch tmpObject = new JobSearch();
									tmpObject.id = j3.getString("id");
									tmpObject.sub_id = j3.getString("sub_id");
									tmpObject.name = j3.getString("name");
									tmpObject.area = j3.getString("area");
									tmpObject.modify_date = j3.getString("modify_date");
									tmpObject.co_name = j3.getString("co_name");
									tmpObject.is_save = j3.getBoolean("is_save");
									tmpObject.com_p_type = j3.getString("com_p_type");
									tmpObject.pay = j3.getString("pay");
									tmpObject.com_class = (j3.getInt("com_class") == 1 ? true : false);
									tmpObject.is_exclusive = j3.getBoolean("is_exclusive");
									tmpObject.sp = j3.getString("sp");
									// These three flags are true whenever the reply's string is
									// non-empty, whatever its content.
									tmpObject.big_com_str = (j3.getString("big_com_str") != null && j3.getString("big_com_str").length() > 0);
									tmpObject.Sch = (j3.getInt("Sch") == 1 ? true : false);
									tmpObject.sort_no = (j3.getString("sort_no") != null && j3.getString("sort_no").length() > 0);
									tmpObject.is_24h = (j3.getString("is_24h") != null && j3.getString("is_24h").length() > 0);
									tmpObject.is_jobs2_step = j3.getBoolean("is_jobs2_step");
									tmpObject.imcheck = j3.getBoolean("imcheck");
									tmpObject.is_top = true;
									jobSearchs.add(tmpObject);
								}

								j2 = new JSONArray(j11.getString("myJob"));
								for (int i = 0; i < j2.length(); i++) {
									JSONObject j3 = j2.getJSONObject(i);
									JobSearch tmpObject = new JobSearch();
									tmpObject.id = j3.getString("id");
									tmpObject.sub_id = j3.getString("sub_id");
									tmpObject.name = j3.getString("name");
									tmpObject.area = j3.getString("area");
									tmpObject.modify_date = j3.getString("modify_date");
									tmpObject.co_name = j3.getString("co_name");
									tmpObject.is_save = j3.getBoolean("is_save");
									tmpObject.com_p_type = j3.getString("com_p_type");
									tmpObject.pay = j3.getString("pay");
									tmpObject.com_class = (j3.getInt("com_class") == 1 ? true : false);
									tmpObject.is_exclusive = j3.getBoolean("is_exclusive");
									tmpObject.sp = j3.getString("sp");
									tmpObject.big_com_str = (j3.getString("big_com_str") != null && j3.getString("big_com_str").length() > 0);
									tmpObject.Sch = (j3.getInt("Sch") == 1 ? true : false);
									tmpObject.sort_no = (j3.getString("sort_no") != null && j3.getString("sort_no").length() > 0);
									tmpObject.is_24h = (j3.getString("is_24h") != null && j3.getString("is_24h").length() > 0);
									tmpObject.is_jobs2_step = j3.getBoolean("is_jobs2_step");
									tmpObject.imcheck = j3.getBoolean("imcheck");
									jobSearchs.add(tmpObject);
								}

								// The adapter wraps jobSearchs itself, so later pages only need
								// notifyDataSetChanged once it exists.
								if (RA == null) {
									RA = new ResultAdapter(jobSearchs);
									LV.setAdapter(RA);
								}
								RA.notifyDataSetChanged();

								// Hides the condition form so the results fill the screen; the
								// back key shows the form again.
								MainView.findViewById(R.id.SV).setVisibility(View.GONE);
								RL_Wait.setVisibility(View.GONE);
								loadingHandler.removeCallbacks(loadingRunnable);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							isLoading = false;
						}

					};
					the2.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Posts the current search body for one page and appends the reply rows to jobSearchs. Calls
	 * made while isLoading is true are dropped, so callers reset the flag before starting a new
	 * search.
	 */
	private void ForJobSearchAPI(final int page) {
		if (!isLoading) {
			isLoading = true;

			hideIME HIME = new hideIME(act);
			RL_Wait.setVisibility(View.VISIBLE);
			loadingHandler.post(loadingRunnable);

			// The body is built from the current selections only when no search body exists yet.
			// Otherwise the stored body is reused unchanged.
			if (jsonObject == null) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("apikey", sp.getKey());
					jsonObject.put("keyword", ET_Keyword.getEditableText().toString());
					String workType = "";
					workType += CB_Full.isChecked() ? "1" : "0";
					workType += CB_Part.isChecked() ? "1" : "0";
					workType += CB_Student.isChecked() ? "1" : "0";
					workType += CB_Online.isChecked() ? "1" : "0";
					workType += CB_24h.isChecked() ? "1" : "0";
					jsonObject.put("workType", workType);
					jsonObject.put("action", "jobsearch");
					JSONArray jsonArray = new JSONArray();
					for (Select_Result tmpObject : resultWork) {
						jsonArray.put(tmpObject.code);
					}
					jsonObject.put("WcodeList", jsonArray);
					jsonArray = new JSONArray();
					for (Select_Result tmpObject : resultJob) {
						jsonArray.put(tmpObject.code);
					}
					jsonObject.put("JcodeList", jsonArray);
					jsonArray = new JSONArray();

					if (resultArea != null) {
						for (Select_Result tmpObject : resultArea) {
							jsonArray.put(tmpObject.code);
						}
					}
					jsonObject.put("ZoneList", jsonArray);
					jsonArray = new JSONArray();
					if (resultInndo != null) {
						for (SelectResultInndo tmpObject : resultInndo) {
							jsonArray.put(tmpObject.ind_zone_code);
						}
					}
					jsonObject.put("Indzonecode", jsonArray);
					jsonArray = new JSONArray();
					if (resultMetro != null) {
						for (Select_Result tmpObject : resultMetro) {
							try {
								jsonArray.put(tmpObject.code);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					jsonObject.put("MetroSiteList", jsonArray);

					jsonArray = new JSONArray();
					if (resultCharms != null) {
						for (SelectResultCharms tmpObject : resultCharms) {
							jsonArray.put(tmpObject.code);
						}
					}
					jsonObject.put("charmList", jsonArray);

					jsonArray = new JSONArray();
					if (resultMap != null) {
						JSONObject jsonObject = new JSONObject();

						jsonObject.put("x", resultMap.x);
						jsonObject.put("y", resultMap.y);
						jsonObject.put("cType", resultMap.cType);
						jsonObject.put("roundMin", resultMap.roundMin);

						jsonArray.put(jsonObject);
					}
					jsonObject.put("MapList", jsonArray);

					if (TotalCount > 0) {
						jsonObject.put("count", TotalCount);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				// Replaces the page number while keeping every other condition. For example,
				// scrolling from page 0 sends the same body with page 1.
				if (jsonObject.has("page")) {
					jsonObject.remove("page");
				}
				jsonObject.put("page", page);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Captures the list this request belongs to. If a new search has replaced jobSearchs
			// by the time a reply or timeout arrives, the callback returns without touching the
			// list or the paging state.
			final ArrayList<JobSearch> pageList = jobSearchs;
			Post_method PM = new Post_method() {
				public void method_OK(String result) {
					if (pageList != jobSearchs) {
						return;
					}
					try {
						JSONObject j1 = new JSONObject(result);
						JSONObject j10 = j1.getJSONObject("top");
						JSONObject j11 = j1.getJSONObject("inner");
						TotalPage = j11.getInt("total_page");
						LastPage = j11.getInt("now_page");
						TotalCount = j11.getInt("r_count");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								TV_Count.setText(String.format(act.getString(R.string.Search_Custom_Result), String.valueOf(TotalCount)));
								TV_Footer.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf(LastPage + 1)));
							}
						});

						// Each page's reply appends its topjob rows followed by its myJob rows.
						// The highlighted rows therefore appear at the start of every page's
						// block, not only at the top of the list.
						JSONArray j2 = new JSONArray(j10.getString("topjob"));
						for (int i = 0; i < j2.length(); i++) {
							JSONObject j3 = j2.getJSONObject(i);
							JobSearch tmpObject = new JobSearch();
							tmpObject.id = j3.getString("id");
							tmpObject.sub_id = j3.getString("sub_id");
							tmpObject.name = j3.getString("name");
							tmpObject.area = j3.getString("area");
							tmpObject.modify_date = j3.getString("modify_date");
							tmpObject.co_name = j3.getString("co_name");
							tmpObject.is_save = j3.getBoolean("is_save");
							tmpObject.com_p_type = j3.getString("com_p_type");
							tmpObject.pay = j3.getString("pay");
							tmpObject.com_class = (j3.getInt("com_class") == 1 ? true : false);
							tmpObject.is_exclusive = j3.getBoolean("is_exclusive");
							tmpObject.sp = j3.getString("sp");
							tmpObject.big_com_str = (j3.getString("big_com_str") != null && j3.getString("big_com_str").length() > 0);
							tmpObject.Sch = (j3.getInt("Sch") == 1 ? true : false);
							tmpObject.sort_no = (j3.getString("sort_no") != null && j3.getString("sort_no").length() > 0);
							tmpObject.is_24h = (j3.getString("is_24h") != null && j3.getString("is_24h").length() > 0);
							tmpObject.is_jobs2_step = j3.getBoolean("is_jobs2_step");
							tmpObject.imcheck = j3.getBoolean("imcheck");
							tmpObject.is_top = true;
							jobSearchs.add(tmpObject);
						}

						j2 = new JSONArray(j11.getString("myJob"));
						for (int i = 0; i < j2.length(); i++) {
							JSONObject j3 = j2.getJSONObject(i);
							JobSearch tmpObject = new JobSearch();
							tmpObject.id = j3.getString("id");
							tmpObject.sub_id = j3.getString("sub_id");
							tmpObject.name = j3.getString("name");
							tmpObject.area = j3.getString("area");
							tmpObject.modify_date = j3.getString("modify_date");
							tmpObject.co_name = j3.getString("co_name");
							tmpObject.is_save = j3.getBoolean("is_save");
							tmpObject.com_p_type = j3.getString("com_p_type");
							tmpObject.pay = j3.getString("pay");
							tmpObject.com_class = (j3.getInt("com_class") == 1 ? true : false);
							tmpObject.is_exclusive = j3.getBoolean("is_exclusive");
							tmpObject.sp = j3.getString("sp");
							tmpObject.big_com_str = (j3.getString("big_com_str") != null && j3.getString("big_com_str").length() > 0);
							tmpObject.Sch = (j3.getInt("Sch") == 1 ? true : false);
							tmpObject.sort_no = (j3.getString("sort_no") != null && j3.getString("sort_no").length() > 0);
							tmpObject.is_24h = (j3.getString("is_24h") != null && j3.getString("is_24h").length() > 0);
							tmpObject.is_jobs2_step = j3.getBoolean("is_jobs2_step");
							tmpObject.imcheck = j3.getBoolean("imcheck");
							jobSearchs.add(tmpObject);
						}

						// Stops the full-screen loader started by the search button or by a
						// history pick.
						view_Loading.stop();

						if (RA == null) {
							RA = new ResultAdapter(jobSearchs);
							LV.setAdapter(RA);
						}
						RA.notifyDataSetChanged();

						MainView.findViewById(R.id.SV).setVisibility(View.GONE);
						RL_Wait.setVisibility(View.GONE);
						loadingHandler.removeCallbacks(loadingRunnable);
					} catch (JSONException e1) {
						e1.printStackTrace();
						
						view_Loading.stop();

						Dialog_B dialog = new Dialog_B(act){
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								dismiss();
							}
						}; 
						dialog.openTwo(false);
						RL_Wait.setVisibility(View.GONE);
						loadingHandler.removeCallbacks(loadingRunnable);
						dialog.setMessage("無任何相關職缺");
						dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						dialog.show();						
					}
					// Cleared after both outcomes, so scrolling can request further pages.
					isLoading = false;
				}

				// Retries the same page, but only if this request still belongs to the current
				// search.
				public void method_Timeout_OK() {
					if (pageList != jobSearchs) {
						return;
					}
					isLoading = false;
					ForJobSearchAPI(page);
				}

				// Cancelling or losing the connection only stops the loaders and clears the flag.
				// Rows already loaded stay in the list.
				public void method_Timeout_Cancel() {
					isLoading = false;
					view_Loading.stop();
					RL_Wait.setVisibility(View.GONE);
					loadingHandler.removeCallbacks(loadingRunnable);
				}

				public void method_notConnection() {
					isLoading = false;
					view_Loading.stop();
					RL_Wait.setVisibility(View.GONE);
					loadingHandler.removeCallbacks(loadingRunnable);
				}
			};
			// The callback object PM receives the reply, timeout and no-connection outcomes of
			// this post.
			PostJsonApi the2 = new PostJsonApi(act, global.ServerIP + "ForJobSearch", jsonObject, PM);
			the2.execute();
		}
	}

	/**
	 * List adapter that fills each result row from a JobSearch, opens the detail dialog on tap,
	 * and toggles the saved state through the save button.
	 */
	public class ResultAdapter extends ArrayAdapter<JobSearch> {
		private final static int mResource = R.layout.listview_search_custom_result;
		protected LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ResultAdapter(List<JobSearch> items) {
			super(act, mResource, items);
		}

		/**
		 * Ignores a null observer instead of passing it to the base class.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (null != observer) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and a new holder is filled on every call. convertView is not
			// reused, so each holder belongs only to the view returned here.
			View view = mInflater.inflate(mResource, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.LL = (LinearLayout) view.findViewById(R.id.LL);
			holder.TV_Title = (TextView) view.findViewById(R.id.TV_Title);
			holder.TV_Company = (TextView) view.findViewById(R.id.TV_Company);
			holder.TV_Area = (TextView) view.findViewById(R.id.TV_Area);
			holder.TV_Payroll = (TextView) view.findViewById(R.id.TV_Payroll);
			holder.TV_SP = (TextView) view.findViewById(R.id.TV_SP);

			holder.IV_Online = (ImageView) view.findViewById(R.id.IV_Online);
			holder.IB_Save = (ImageButton) view.findViewById(R.id.IB_Save);

			holder.IV_hasOnline = (ImageView) view.findViewById(R.id.IV_hasOnline);
			holder.IV_has24h = (ImageView) view.findViewById(R.id.IV_has24h);
			holder.IV_hasBig = (ImageView) view.findViewById(R.id.IV_hasBig);
			holder.IV_is24h = (ImageView) view.findViewById(R.id.IV_is24h);
			holder.IV_First = (ImageView) view.findViewById(R.id.IV_First);
			view.setTag(holder);

			final JobSearch tmpObject = getItem(position);
			// Rows marked is_top get a pale yellow background and all other rows are white.
			holder.LL.setBackgroundColor(tmpObject.is_top ? Color.rgb(255, 255, 205) : Color.WHITE);
			holder.TV_Title.setText(tmpObject.name);
			holder.TV_Company.setText(tmpObject.co_name);
			holder.TV_Area.setText(tmpObject.area);
			holder.TV_Payroll.setText(tmpObject.pay);
			holder.TV_SP.setText(tmpObject.sp);

			holder.IV_Online.setImageResource(tmpObject.imcheck ? R.drawable.icon06_on : R.drawable.icon06_off);
			holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
			holder.IV_hasOnline.setImageResource(tmpObject.imcheck ? R.drawable.icon01_01_on : R.drawable.icon01_01_off);
			holder.IV_has24h.setImageResource(tmpObject.is_24h ? R.drawable.icon01_02_on : R.drawable.icon01_02_off);
			// The third badge is lit by a non-empty com_p_type, not by big_com_str.
			holder.IV_hasBig.setImageResource((tmpObject.com_p_type != null && tmpObject.com_p_type.length() > 0) ? R.drawable.icon01_03_on : R.drawable.icon01_03_off);

			// Only one corner badge shows: the 24h mark wins over the two-step mark, and neither
			// shows when both flags are false.
			if (tmpObject.is_24h) {
				holder.IV_is24h.setVisibility(View.VISIBLE);
				holder.IV_First.setVisibility(View.GONE);
			} else if (tmpObject.is_jobs2_step) {
				holder.IV_First.setVisibility(View.VISIBLE);
				holder.IV_is24h.setVisibility(View.GONE);
			} else {
				holder.IV_First.setVisibility(View.GONE);
				holder.IV_is24h.setVisibility(View.GONE);
			}

			holder.LL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Save changes made in the detail page are written back to this list's rows.
					DSRD = new Dialog_Search_Result_Deatil(act, tmpObject.id, tmpObject.sub_id, tmpObject.name, false) {
						@Override
						public void close_Dialog() {
						}

						@Override
						public void notifyDataSetChanging(String sub_id, boolean is_save) {
							// Updates every row sharing the sub_id, so a job listed both among the
							// top rows and the regular rows stays consistent.
							for (JobSearch jobSearch : jobSearchs) {
								if (jobSearch.sub_id.equals(sub_id))
									jobSearch.is_save = is_save;
							}
							RA.notifyDataSetChanged();
						}
					};
					DSRD.show();
				}
			});

			holder.IB_Save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The request is sent only after Dialog_Please_Login reports the login check
					// through checkLoginAfter.
					Dialog_Please_Login DPA = new Dialog_Please_Login(act) {
						@Override
						public void checkLoginAfter() {
							view_Loading.start();
							// A saved job is sent a delete, and an unsaved job is sent a save.
							if (tmpObject.is_save) {
								postIsSave(tmpObject, holder);
							} else {
								postIsNotSave(tmpObject, holder);
							}
							// The request runs asynchronously, so this still shows the old state.
							// The reply callback sets the new state and redraws the icon.
							holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
						}
					};
					DPA.show();
				}
			});
			return view;
		}

		class ViewHolder {
			LinearLayout LL;
			TextView TV_Title;
			TextView TV_Company;
			TextView TV_Area;
			TextView TV_Payroll;
			TextView TV_SP;
			ImageView IV_Online, IV_has24h, IV_hasOnline, IV_is24h, IV_First, IV_hasBig;
			ImageButton IB_Save;
		}
	}

	/**
	 * Asks the server to remove a saved job. The row is marked unsaved only when deleteed_sub_id
	 * in the reply lists at least one entry; a timeout with retry calls this method again with the
	 * same row.
	 */
	private void postIsSave(final JobSearch tmpObject, final ResultAdapter.ViewHolder holder) {
		Post_method PM = new Post_method() {
			public void method_OK(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray j = new JSONArray(jsonObject.getString("deleteed_sub_id"));

					// An empty list in the reply leaves is_save true and the icon unchanged.
					if (j.length() > 0) {
						tmpObject.is_save = false;
						holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				view_Loading.stop();
			}

			// Resends the same delete request. Each retry builds a new callback that stops the
			// loader when it finishes.
			public void method_Timeout_OK() {
				postIsSave(tmpObject, holder);
			}

			public void method_Timeout_Cancel() {
				view_Loading.stop();
			}

			public void method_notConnection() {
				view_Loading.stop();
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("act_mode", "del");
			jsonObject.put("p_ids", new JSONArray().put(tmpObject.id));
			jsonObject.put("sub_ids", new JSONArray().put(tmpObject.sub_id));
			jsonObject.put("action", "save_job");

			PostJsonApi the2 = new PostJsonApi(act, global.ServerIP + "Action", jsonObject, PM);
			the2.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of postIsSave with act_mode put. The row is marked saved only when saveed_sub_id in
	 * the reply lists at least one entry.
	 */
	private void postIsNotSave(final JobSearch tmpObject, final ResultAdapter.ViewHolder holder) {
		Post_method PM = new Post_method() {
			public void method_OK(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray j = new JSONArray(jsonObject.getString("saveed_sub_id"));
					if (j.length() > 0) {
						tmpObject.is_save = true;
						holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				view_Loading.stop();
			}

			public void method_Timeout_OK() {
				postIsNotSave(tmpObject, holder);
			}

			public void method_Timeout_Cancel() {
				view_Loading.stop();
			}

			public void method_notConnection() {
				view_Loading.stop();
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("act_mode", "put");
			jsonObject.put("p_ids", new JSONArray().put(tmpObject.id));
			jsonObject.put("sub_ids", new JSONArray().put(tmpObject.sub_id));
			jsonObject.put("action", "save_job");

			PostJsonApi the2 = new PostJsonApi(act, global.ServerIP + "Action", jsonObject, PM);
			the2.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the area picker. Its four callbacks each store one kind of choice, clear the other
	 * three, and rebuild the area label.
	 */
	private void do_TV_Area() {
		DSCUA = new Dialog_Search_Custom_Area(act);
		DSCUA.setOnSeletcedListener(new Dialog_Search_Custom_Area.onSelectedListener() {
			@Override
			public void AreaSelected(ArrayList<Select_Result> results) {
				resultInndo = new ArrayList<SelectResultInndo>();
				resultMetro = new ArrayList<Select_Result>();
				
				resultArea = results;
				resultMap = null;

				String string = "";
				for (Select_Result SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Area.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Area);
					TV_Area.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Area.setText(string);
			}

			@Override
			public void MetroSelected(ArrayList<Select_Result> results) {
				resultArea = new ArrayList<Select_Result>();
				resultInndo = new ArrayList<SelectResultInndo>();
				
				resultMetro = results;
				resultMap = null;

				String string = "";
				for (Select_Result SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Area.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Area);
					TV_Area.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Area.setText(string);
			}

			@Override
			public void InnodeSelected(ArrayList<SelectResultInndo> results) {
				resultArea = new ArrayList<Select_Result>();
				resultMetro = new ArrayList<Select_Result>();
				
				resultInndo = results;
				resultMap = null;

				String string = "";
				for (SelectResultInndo SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Area.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Area);
					TV_Area.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Area.setText(string);
			}

			@Override
			public void MapSelected(SelectResultMap result) {
				// A non-empty address becomes the label. A null result or empty address restores
				// the hint but still stores result as resultMap.
				if (result != null && result.address.length() > 0) {
					TV_Area.setTextColor(Color.rgb(34, 34, 34));
					TV_Area.setText(result.address);
				} else {
					TV_Area.setTextColor(Color.rgb(153, 153, 153));
					TV_Area.setText(R.string.Search_Hint_Area);
				}
				resultArea = new ArrayList<Select_Result>();
				resultMetro = new ArrayList<Select_Result>();
				resultInndo = new ArrayList<SelectResultInndo>();
				resultMap = result;
			}
		});

		// Reopens the picker with the current metro choice (mode 2), else the current zone choice
		// (mode 1), else nothing (mode 0). Industrial-zone and map choices are not passed back.
		if (resultMetro.size() > 0) {
			DSCUA.show(resultMetro, 2);
		} else if (resultArea.size() > 0) {
			DSCUA.show(resultArea, 1);
		} else {
			DSCUA.show(null, 0);
		}
	}

	/**
	 * Opens the work-type picker and replaces resultWork with whatever it returns.
	 */
	private void do_TV_Work() {
		DSCUW = new Dialog_Search_Custom_Work(act);
		DSCUW.setOnSeletcedListener(new Dialog_Search_Custom_Work.onSelectedListener() {
			@Override
			public void Selected(ArrayList<Select_Result> results) {
				resultWork = results;
				String string = "";
				for (Select_Result SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Work.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Work);
					TV_Work.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Work.setText(string);
			}
		});
		// The picker opens with no preselection, so an earlier choice is not shown as ticked.
		DSCUW.show(null);
	}

	/**
	 * Opens the job-category picker with no preselection. resultJob and the label are replaced on
	 * confirmation, the same way as for work types.
	 */
	private void do_TV_Job() {
		DSCUJ = new Dialog_Search_Custom_Job(act);
		DSCUJ.setOnSeletcedListener(new Dialog_Search_Custom_Job.onSelectedListener() {
			@Override
			public void Selected(ArrayList<Select_Result> results) {
				resultJob = results;
				String string = "";
				for (Select_Result SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Job.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Job);
					TV_Job.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Job.setText(string);
			}
		});
		DSCUJ.show(null);
	}

	/**
	 * Opens the feature picker with no preselection and stores its SelectResultCharms list in
	 * resultCharms.
	 */
	private void do_TV_Charm() {
		DSCC = new Dialog_Search_Custom_Charm(act);
		DSCC.setOnSeletcedListener(new Dialog_Search_Custom_Charm.onSelectedListener() {
			@Override
			public void Selected(ArrayList<SelectResultCharms> results) {
				resultCharms = results;
				String string = "";
				for (SelectResultCharms SR : results) {
					string += SR.Title + "+";
				}
				if (string.length() > 0) {
					string = string.substring(0, (string.length() - 1));
					TV_Charm.setTextColor(Color.rgb(34, 34, 34));
				} else {
					string = act.getString(R.string.Search_Hint_Charm);
					TV_Charm.setTextColor(Color.rgb(153, 153, 153));
				}
				TV_Charm.setText(string);
			}
		});
		DSCC.show(null);
	}

	/**
	 * Reloads history from the database and lists the labels in stored order, oldest first.
	 * Picking one replays the stored request body from page 0.
	 */
	private void ShowAlertDialogAndList() {
		DBUtility dbUtility = new DBUtility(act);
		histories = dbUtility.getSearchHistory();
		dbUtility.close();

		hideIME HIME = new hideIME(act);
		String[] ListStr = new String[histories.size()];
		for (int i = 0; i < ListStr.length; i++) {
			ListStr[i] = histories.get(i).key;
		}

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(act);

		DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					view_Loading.start();
					RA = null;
					jobSearchs = new ArrayList<JobSearch>();
					// The stored body is used as it is, including any page and count entries saved
					// with it. ForJobSearchAPI then only rewrites page.
					jsonObject = new JSONObject(histories.get(which).jsonObject);
					isLoading = false;
					ForJobSearchAPI(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		MyAlertDialog.setItems(ListStr, ListClick);
		AlertDialog dialog = MyAlertDialog.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Reads the whole location_ex.json asset on each call and scans every second-level entry. Each
	 * entry whose code equals mValue is added to areas, so a code appearing twice yields two
	 * results.
	 */
	private void init_area(String mValue) {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = act.getAssets().open("location_ex.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();                        
			String data = new JSONObject(buf.toString()).getString("listObj");
			JSONArray dataArray = new JSONArray(data);
			for (int i = 0; i < dataArray.length(); i++) {
				JSONArray Array2 = dataArray.getJSONObject(i).getJSONArray("list_2");
				for (int j = 0; j < Array2.length(); j++) {
					// Entries without a code key are skipped, which avoids a JSONException from
					// getString.
					if (Array2.getJSONObject(j).has("code")) {
						if (Array2.getJSONObject(j).getString("code").equals(mValue)) {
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
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads work_mode.json on each call and adds every top-level entry whose code equals mValue to
	 * works, with level_3_name as its title. A missing code key throws and ends the scan.
	 */
	private void set_work(String mValue) {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = act.getAssets().open("work_mode.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();                
			String data = new JSONObject(buf.toString()).getString("listObj");
			JSONArray dataArray = new JSONArray(data);
			for (int i = 0; i < dataArray.length(); i++) {
				if (dataArray.getJSONObject(i).getString("code").equals(mValue)) {
					Select_Result tmpObject = new Select_Result();
					tmpObject.Title = dataArray.getJSONObject(i).getString("level_3_name");
					tmpObject.code = dataArray.getJSONObject(i).getString("code");
					works.add(tmpObject);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class trad {
		public String level_1_name;
		public String level_2_name;
		public String level_3_name;
		public String menu_code;
		public String code;
	}

	class charm {
		public String code;
		public String Descript;
	}

}
