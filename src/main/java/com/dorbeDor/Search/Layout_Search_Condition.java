/*
 * Shows up to five saved search conditions and, for a chosen one, a paged list of matching jobs
 * from the server. The constructor inflates the layout once. show attaches it to the host and
 * calls getList, which fills the five slots with names and click handlers. Tapping a filled slot
 * resets paging and calls getDetail; each page it loads is appended to the static jobSearchs list
 * behind the static RA adapter, and the condition list is hidden. Scrolling to the end loads the
 * next page, isLoading keeps one list request in flight, and back restores the conditions.
 */
package com.dorbeDor.Search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Layout_Search;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout_Search_Condition {
	/**
	 * Host container that show fills with MainView.
	 */
	RelativeLayout ParentView;
	View MainView;
	LayoutInflater mInflater;

	ScrollView SV;
	TextView TV1, TV2, TV3, TV4, TV5;

	ImageButton IB1, IB2, IB3, IB4, IB5;
	TextView TV_Count;

	Activity act;
	View_Loading VL;
	SP_Mem_States sp;
	ImageView IV_Loading;

	/**
	 * Slot number 1 to 5 of the condition button last used to open the editor; set just before
	 * each Dialog_Search_Condition is shown.
	 */
	int selected = 0;

	ListView LV;
	/**
	 * Holds the open detail dialog so the key listener on LV can check and clear its isShow flag.
	 */
	Dialog_Search_Result_Deatil DSRD = null;

	/**
	 * Paging state copied from each "list" response (r_count, total_page, now_page); setZero
	 * clears all three before a condition's first page.
	 */
	int totalCount = 0;
	int totalPage = 0;
	int LastPage = 0;
	View View_Footer;
	RelativeLayout RL_Wait;
	TextView TV_Footer;

	/**
	 * Both are static, so every instance shares them; a page-0 request replaces the list and nulls
	 * RA so the next response builds a fresh adapter on the new list.
	 */
	public static ArrayList<JobSearch> jobSearchs;
	public static ResultAdapter RA;

	/**
	 * MainView is inflated with a null root, so it gets its MATCH_PARENT layout params only when
	 * show adds it to ParentView.
	 */
	public Layout_Search_Condition(final Activity activity, RelativeLayout layout) {
		act = activity;
		ParentView = layout;

		VL = new View_Loading(activity);
		sp = new SP_Mem_States(activity);

		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_search_condition, null, false);

		init();
	}

	/**
	 * Finds the views and gives each of the five slots placeholder text and the shared listener;
	 * getList later replaces a slot's text and both its listeners once the server returns a
	 * condition for that position.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		SV = (ScrollView) MainView.findViewById(R.id.SV);
		LV = (ListView) MainView.findViewById(R.id.LV);
		LV.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 10 plus 5 visible reaches a total of 15 (the footer
				// counts), and with LastPage 1 below totalPage 3 this asks for page 2 of
				// Currentid. The callback repeats while the list sits at the bottom; getDetail's
				// isLoading check drops those repeats until the response arrives.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (LastPage < totalPage) {
						getDetail(Currentid, LastPage + 1);
					}
				}
			}
		});
		LV.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the detail dialog reports isShow, any key event is consumed and only
				// clears the flag; the back-key check below is not reached.
				if (DSRD != null && DSRD.isShow) {
					DSRD.isShow = false;
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (SV.getVisibility() == View.GONE) {
						SV.setVisibility(View.VISIBLE);
						return true;
					}
					return false;
				}
				return false;
			}
		});
		TV_Count = (TextView) MainView.findViewById(R.id.TV_Count);
		// The footer is inflated once and reused; getDetail removes and re-adds it on every page.
		View_Footer = mInflater.inflate(R.layout.listview_footer, null, false);
		TV_Footer = (TextView) View_Footer.findViewById(R.id.TV);
		RL_Wait = (RelativeLayout) MainView.findViewById(R.id.RL_Wait);
		IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);

		TV1 = (TextView) MainView.findViewById(R.id.TV1);
		TV2 = (TextView) MainView.findViewById(R.id.TV2);
		TV3 = (TextView) MainView.findViewById(R.id.TV3);
		TV4 = (TextView) MainView.findViewById(R.id.TV4);
		TV5 = (TextView) MainView.findViewById(R.id.TV5);

		IB1 = (ImageButton) MainView.findViewById(R.id.IB_Save1);
		IB2 = (ImageButton) MainView.findViewById(R.id.IB_Save2);
		IB3 = (ImageButton) MainView.findViewById(R.id.IB_Save3);
		IB4 = (ImageButton) MainView.findViewById(R.id.IB_Save4);
		IB5 = (ImageButton) MainView.findViewById(R.id.IB_Save5);

		// Placeholder per slot: the slot number formatted into Search_Default_Default in dark grey
		// #222222, then the not-set text in light grey #cccccc.
		TV1.setText(
				Html.fromHtml("<font color=#222222>" + String.format(act.getString(R.string.Search_Default_Default), 1)
						+ "</font><font color=#cccccc>" + act.getString(R.string.Search_Default_Default_Not_Setting)
						+ "</font>"));
		TV2.setText(
				Html.fromHtml("<font color=#222222>" + String.format(act.getString(R.string.Search_Default_Default), 2)
						+ "</font><font color=#cccccc>" + act.getString(R.string.Search_Default_Default_Not_Setting)
						+ "</font>"));
		TV3.setText(
				Html.fromHtml("<font color=#222222>" + String.format(act.getString(R.string.Search_Default_Default), 3)
						+ "</font><font color=#cccccc>" + act.getString(R.string.Search_Default_Default_Not_Setting)
						+ "</font>"));
		TV4.setText(
				Html.fromHtml("<font color=#222222>" + String.format(act.getString(R.string.Search_Default_Default), 4)
						+ "</font><font color=#cccccc>" + act.getString(R.string.Search_Default_Default_Not_Setting)
						+ "</font>"));
		TV5.setText(
				Html.fromHtml("<font color=#222222>" + String.format(act.getString(R.string.Search_Default_Default), 5)
						+ "</font><font color=#cccccc>" + act.getString(R.string.Search_Default_Default_Not_Setting)
						+ "</font>"));

		// Until getList fills a slot, its button opens the confirmation in listener.
		IB1.setOnClickListener(listener);
		IB2.setOnClickListener(listener);
		IB3.setOnClickListener(listener);
		IB4.setOnClickListener(listener);
		IB5.setOnClickListener(listener);
	}

	/**
	 * MainView is added only when ParentView is empty or its first child is another view, in which
	 * case all other views are removed first; getList runs on every call, so the condition names
	 * refresh each time the screen is shown.
	 */
	public void show() {
		if (ParentView.getChildCount() > 0) {
			if (!ParentView.getChildAt(0).equals(MainView)) {
				ParentView.removeAllViews();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				ParentView.addView(MainView, params);
			}
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			ParentView.addView(MainView, params);
		}
		getList();
	}

	/**
	 * Posts action "r_all" with the apikey to global.ServerIP plus "defaultjobsearch"; the
	 * response's "matchcodition" array is read in order, entry i from 0 to 4 filling TVi+1 and
	 * IBi+1, and any further entries are only added to jobs.
	 */
	private void getList() {
		Post_method PM = new Post_method() {

			@Override
			public void method_OK(String string) {
				try {
					// Bad JSON or a missing key jumps to the catch, keeping whatever slots were
					// already filled; VL.stop still runs after the catch.
					JSONArray jsonArray = new JSONObject(string).getJSONArray("matchcodition");
					jobs = new ArrayList<defaultjobs>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// A new final object per iteration lets each slot's listeners capture
						// their own recid and name.
						final defaultjobs tmpObject = new defaultjobs();
						tmpObject.mathchname = URLDecoder
								.decode(jsonArray.getJSONObject(i).getString("mathchname"), "UTF-8");
						tmpObject.recid = jsonArray.getJSONObject(i).getInt("recid");
						jobs.add(tmpObject);
						switch (i) {
						case 0:
							TV1.setText(tmpObject.mathchname);
							TV1.setTextColor(Color.rgb(0, 127, 127));
							TV1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Resetting paging first means the page-0 request omits count
									// and getDetail starts a fresh result list.
									setZero();
									getDetail(tmpObject.recid, 0);
								}
							});
							IB1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A filled slot opens the editor with its recid; when the
									// editor dismisses, the whole condition list is fetched again.
									selected = 1;
									Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, tmpObject.recid);
									DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

										@Override
										public void onDismiss() {
											getList();
										}
									});
									DSC.show();
								}
							});
							break;
						case 1:
							TV2.setText(tmpObject.mathchname);
							TV2.setTextColor(Color.rgb(0, 127, 127));
							TV2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									setZero();
									getDetail(tmpObject.recid, 0);
								}
							});
							IB2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selected = 2;
									Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, tmpObject.recid);
									DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

										@Override
										public void onDismiss() {
											getList();
										}
									});
									DSC.show();
								}
							});
							break;
						case 2:
							TV3.setText(tmpObject.mathchname);
							TV3.setTextColor(Color.rgb(0, 127, 127));
							TV3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									setZero();
									getDetail(tmpObject.recid, 0);
								}
							});
							IB3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selected = 3;
									Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, tmpObject.recid);
									DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

										@Override
										public void onDismiss() {
											getList();
										}
									});
									DSC.show();
								}
							});
							break;
						case 3:
							TV4.setText(tmpObject.mathchname);
							TV4.setTextColor(Color.rgb(0, 127, 127));
							TV4.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									setZero();
									getDetail(tmpObject.recid, 0);
								}
							});
							IB4.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selected = 4;
									Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, tmpObject.recid);
									DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

										@Override
										public void onDismiss() {
											getList();
										}
									});
									DSC.show();
								}
							});
							break;
						case 4:
							TV5.setText(tmpObject.mathchname);
							TV5.setTextColor(Color.rgb(0, 127, 127));
							TV5.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									setZero();
									getDetail(tmpObject.recid, 0);
								}
							});
							IB5.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selected = 5;
									Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, tmpObject.recid);
									DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

										@Override
										public void onDismiss() {
											getList();
										}
									});
									DSC.show();
								}
							});
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Runs after both success and parse failure, pairing with the VL.start in getList.
				VL.stop();
			}

			@Override
			public void method_Timeout_OK() {
				// A timeout retry reruns the whole fetch, including another VL.start and slot
				// reset of jobs.
				getList();
			}

			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
			}

			@Override
			public void method_notConnection() {
				VL.stop();
			}
		};

		// The condition list is made visible before the request, so it returns even if results
		// were showing.
		SV.setVisibility(View.VISIBLE);
		VL.start();
		jobs = new ArrayList<defaultjobs>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("action", "r_all");
			new PostJsonApi(act, String.valueOf(global.ServerIP) + "defaultjobsearch", jsonObject, PM).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setZero() {
		totalCount = 0;
		totalPage = 0;
		LastPage = 0;
	}

	/**
	 * Shared handler for slots with no condition: asks for confirmation with
	 * Search_Condition_NoData, and on OK opens Dialog_Search_Condition with -1 instead of a recid,
	 * refetching the list when it dismisses; Cancel only dismisses.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Log.d("yabe", String.valueOf(v.getId()));

			Dialog_B dialog = new Dialog_B(act) {
				protected void ok_BtnkListener() {
					super.ok_BtnkListener();
					dismiss();
					// Maps the pressed button's id to its slot number, e.g. IB_Save3 gives 3;
					// other ids leave selected unchanged.
					switch (v.getId()) {
					case R.id.IB_Save1:
						selected = 1;
						break;
					case R.id.IB_Save2:
						selected = 2;
						break;
					case R.id.IB_Save3:
						selected = 3;
						break;
					case R.id.IB_Save4:
						selected = 4;
						break;
					case R.id.IB_Save5:
						selected = 5;
						break;
					default:
						break;
					}
					Dialog_Search_Condition DSC = new Dialog_Search_Condition(act, -1);
					DSC.setOnSeletcedListener(new Dialog_Search_Condition.onDismissListener() {

						@Override
						public void onDismiss() {
							getList();
						}
					});
					DSC.show();
				};

				protected void cancal_BtnListener() {
					super.cancal_BtnListener();
					dismiss();
				};
			};
			dialog.openTwo(true);
			dialog.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
			dialog.setMessage(R.string.Search_Condition_NoData);
			dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
			dialog.setPositiveText(R.string.OK);
			dialog.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
			dialog.setNegativeText(R.string.Cancel);
			dialog.show();
		}
	};

	/**
	 * Conditions from the last "r_all" response in server order; index i corresponds to slot i +
	 * 1.
	 */
	ArrayList<defaultjobs> jobs = new ArrayList<defaultjobs>();

	private class defaultjobs {
		String mathchname;
		int recid;
	}

	/**
	 * Recid whose results are shown, reused by the scroll listener for later pages; isLoading is
	 * true from a request's start until its callback runs.
	 */
	int Currentid = 0;
	boolean isLoading = false;

	/**
	 * Loads one page of results for a condition: page 0 starts a new list, higher pages append.
	 * The response sets the paging fields, appends rows to jobSearchs, re-adds the footer and
	 * hides the condition list.
	 */
	private void getDetail(final int recid, final int page) {
		// Calls made while a request is pending are dropped, not queued.
		if (isLoading == false) {
			isLoading = true;
			Currentid = recid;
			// Page 0 clears earlier results; later pages keep them and show RL_Wait with the frame
			// animation instead.
			if (page == 0) {
				jobSearchs = new ArrayList<JobSearch>();
				RA = null;
				VL.start();
			} else {
				// Posting runs the first frame at once; loadingRunnable then reposts itself until
				// a callback removes it.
				loadingHandler.post(loadingRunnable);
				RL_Wait.setVisibility(View.VISIBLE);
			}

			Post_method PM = new Post_method() {

				@Override
				public void method_OK(String string) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						// Example for TV_Count: r_count 42 and total_page 3 give
						// Search_Custom_Result formatted with "42", a slash, then
						// Search_Custom_Result1 formatted with "3".
						totalCount = jsonObject.getInt("r_count");
						totalPage = jsonObject.getInt("total_page");
						LastPage = jsonObject.getInt("now_page");

						TV_Count.setText(
								String.format(act.getString(R.string.Search_Custom_Result), String.valueOf(totalCount))
										+ "/" + String.format(act.getString(R.string.Search_Custom_Result1),
												String.valueOf(totalPage)));
						TV_Footer.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page),
								String.valueOf(LastPage)));
						// The footer is removed before rows are appended and added back after, so
						// it stays last and appears once; any exception from the removal is
						// ignored.
						try {
							LV.removeFooterView(View_Footer);
						} catch (Exception e) {

						}
						// myJob is read with getString and parsed again as an array.
						JSONArray j2 = new JSONArray(jsonObject.getString("myJob"));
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
							// Integer flags become true only when equal to 1; the string fields
							// big_com_str, sort_no and is_24h become true when non-empty. A
							// missing key throws and skips the rest of the page.
							tmpObject.com_class = (j3.getInt("com_class") == 1);
							tmpObject.is_exclusive = j3.getBoolean("is_exclusive");

							tmpObject.sp = j3.getString("sp");
							tmpObject.big_com_str = (j3.getString("big_com_str") != null && j3.getString("big_com_str")
									.length() > 0) ? true : false;
							tmpObject.Sch = (j3.getInt("Sch") == 1) ? true : false;
							tmpObject.sort_no = (j3.getString("sort_no") != null && j3.getString("sort_no").length() > 0) ? true
									: false;
							tmpObject.is_24h = (j3.getString("is_24h") != null && j3.getString("is_24h").length() > 0) ? true
									: false;
							tmpObject.is_jobs2_step = j3.getBoolean("is_jobs2_step");

							jobSearchs.add(tmpObject);
						}

						LV.addFooterView(View_Footer);
						// The adapter is built only for the first page after a reset; later pages
						// reuse it and notifyDataSetChanged shows the rows appended to the same
						// list.
						if (RA == null) {
							RA = new ResultAdapter(jobSearchs);
							LV.setAdapter(RA);
						}

						RA.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This cleanup also runs after a parse error, so SV is hidden and isLoading
					// cleared, letting the next scroll retry.
					VL.stop();
					SV.setVisibility(View.GONE);
					RL_Wait.setVisibility(View.GONE);
					loadingHandler.removeCallbacks(loadingRunnable);
					isLoading = false;
				}

				@Override
				public void method_Timeout_OK() {
					// isLoading must be cleared before retrying, otherwise the guard at the top
					// would drop the retry.
					isLoading = false;
					getDetail(recid, page);
				}

				@Override
				public void method_Timeout_Cancel() {
					isLoading = false;
					VL.stop();
					RL_Wait.setVisibility(View.GONE);
					loadingHandler.removeCallbacks(loadingRunnable);
				}

				@Override
				public void method_notConnection() {
					isLoading = false;
					VL.stop();
					RL_Wait.setVisibility(View.GONE);
					loadingHandler.removeCallbacks(loadingRunnable);
				}
			};
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("apikey", sp.getKey());
				jsonObject.put("action", "list");
				JSONArray j = new JSONArray();
				j.put(recid);
				jsonObject.put("recid", j);
				jsonObject.put("page", page);
				// count is sent only once a response has set totalCount, so the first page of a
				// condition after setZero never includes it.
				if (totalCount > 0)
					jsonObject.put("count", totalCount);
				new PostJsonApi(act, String.valueOf(global.ServerIP) + "defaultjobsearch", jsonObject, PM).execute();
			} catch (JSONException e) {
				e.printStackTrace();
				isLoading = false;
			}
		}
	}

	/**
	 * Unsaves one job: posts action "save_job" with act_mode "del" and single-element p_ids and
	 * sub_ids arrays to global.ServerIP plus "Action".
	 */
	private void postIsSave(final JobSearch tmpObject, final ResultAdapter.ViewHolder holder) {
		Post_method PM = new Post_method() {

			@Override
			public void method_OK(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONArray j = new JSONArray(jsonObject.getString("deleteed_sub_id"));
					// Only a non-empty deleteed_sub_id array clears is_save and redraws the row's
					// button; an empty one leaves the row as it was.
					if (j.length() > 0) {
						tmpObject.is_save = false;
						holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on
								: R.drawable.btn03_01_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				VL.stop();
			}

			@Override
			public void method_Timeout_OK() {
				postIsSave(tmpObject, holder);
			}

			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
			}

			@Override
			public void method_notConnection() {
				VL.stop();
			}
		};
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("act_mode", "del");
			JSONArray j1 = new JSONArray();
			j1.put(tmpObject.id);
			jsonObject.put("p_ids", j1);
			JSONArray j2 = new JSONArray();
			j2.put(tmpObject.sub_id);
			jsonObject.put("sub_ids", j2);
			jsonObject.put("action", "save_job");

			new PostJsonApi(act, String.valueOf(global.ServerIP) + "Action", jsonObject, PM).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves one job: the same request as postIsSave with act_mode "put"; only a non-empty
	 * saveed_sub_id array sets is_save and redraws the button.
	 */
	private void postIsNotSave(final JobSearch tmpObject, final ResultAdapter.ViewHolder holder) {
		Post_method PM = new Post_method() {

			@Override
			public void method_OK(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONArray j = new JSONArray(jsonObject.getString("saveed_sub_id"));
					if (j.length() > 0) {
						tmpObject.is_save = true;
						holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on
								: R.drawable.btn03_01_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				VL.stop();
			}

			@Override
			public void method_Timeout_OK() {
				// A timeout retry posts the same request again for the same row and holder.
				postIsNotSave(tmpObject, holder);
			}

			@Override
			public void method_Timeout_Cancel() {
				VL.stop();
			}

			@Override
			public void method_notConnection() {
				VL.stop();
			}
		};
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apikey", sp.getKey());
			jsonObject.put("act_mode", "put");
			JSONArray j1 = new JSONArray();
			j1.put(tmpObject.id);
			jsonObject.put("p_ids", j1);
			JSONArray j2 = new JSONArray();
			j2.put(tmpObject.sub_id);
			jsonObject.put("sub_ids", j2);
			jsonObject.put("action", "save_job");

			new PostJsonApi(act, String.valueOf(global.ServerIP) + "Action", jsonObject, PM).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over jobSearchs; getView builds every row from the item at that position and wires
	 * its detail and save clicks.
	 */
	public class ResultAdapter extends ArrayAdapter<JobSearch> {
		private static final int mResource = R.layout.listview_search_custom_result;
		protected LayoutInflater mInflater;

		class ViewHolder {
			LinearLayout LL;
			TextView TV_Title;
			TextView TV_Company;
			TextView TV_Area;
			TextView TV_Payroll;
			TextView TV_SP;
			ImageView IV_Online;
			ImageButton IB_Save;
			ImageView IV_hasOnline;
			ImageView IV_has24h;
			ImageView IV_hasBig;
			ImageView IV_is24h;
			ImageView IV_First;
		}

		public ResultAdapter(List<JobSearch> items) {
			super(Layout_Search_Condition.this.act, mResource, items);
			mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Null observers are ignored rather than passed on to ArrayAdapter.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		/**
		 * A new row is inflated on each call and convertView is not reused, so every row gets a
		 * new holder and new listeners.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(mResource, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.LL = (LinearLayout) convertView.findViewById(R.id.LL);
			holder.TV_Title = (TextView) convertView.findViewById(R.id.TV_Title);
			holder.TV_Company = (TextView) convertView.findViewById(R.id.TV_Company);
			holder.TV_Area = (TextView) convertView.findViewById(R.id.TV_Area);
			holder.TV_SP = (TextView) convertView.findViewById(R.id.TV_SP);
			holder.TV_Payroll = (TextView) convertView.findViewById(R.id.TV_Payroll);
			holder.IV_Online = (ImageView) convertView.findViewById(R.id.IV_Online);
			holder.IB_Save = (ImageButton) convertView.findViewById(R.id.IB_Save);
			holder.IV_hasOnline = (ImageView) convertView.findViewById(R.id.IV_hasOnline);
			holder.IV_has24h = (ImageView) convertView.findViewById(R.id.IV_has24h);
			holder.IV_hasBig = (ImageView) convertView.findViewById(R.id.IV_hasBig);
			holder.IV_is24h = (ImageView) convertView.findViewById(R.id.IV_is24h);
			holder.IV_First = (ImageView) convertView.findViewById(R.id.IV_First);
			convertView.setTag(holder);

			final JobSearch tmpObject = getItem(position);
			// Rows with is_top use a pale yellow background, the others white.
			holder.LL.setBackgroundColor(tmpObject.is_top ? Color.rgb(255, 255, 205) : // 黃色
					Color.WHITE); // 白色
			holder.TV_Title.setText(tmpObject.name);
			holder.TV_Company.setText(tmpObject.co_name);
			holder.TV_Area.setText(tmpObject.area);
			holder.TV_Payroll.setText(tmpObject.pay);
			holder.TV_SP.setText(tmpObject.sp);
			// IV_Online and IV_hasOnline both follow imcheck; IV_hasBig is on when com_p_type is
			// non-empty.
			holder.IV_Online.setImageResource(tmpObject.imcheck ? R.drawable.icon06_on : R.drawable.icon06_off);
			holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
			holder.IV_hasOnline.setImageResource(tmpObject.imcheck ? R.drawable.icon01_01_on
					: R.drawable.icon01_01_off);
			holder.IV_has24h.setImageResource(tmpObject.is_24h ? R.drawable.icon01_02_on : R.drawable.icon01_02_off);
			holder.IV_hasBig.setImageResource((tmpObject.com_p_type != null && tmpObject.com_p_type.length() > 0) ? R.drawable.icon01_03_on
					: R.drawable.icon01_03_off);

			// At most one badge shows: is_24h wins over is_jobs2_step, and with neither both are
			// hidden.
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
				public void onClick(View v) {
					// Kept in DSRD so the list's key listener can close the dialog.
					// Save changes made in the detail page are written back to this list's rows.
					DSRD = new Dialog_Search_Result_Deatil(act, tmpObject.id, tmpObject.sub_id, tmpObject.name, false) {
						@Override
						public void close_Dialog() {
						}

						@Override
						public void notifyDataSetChanging(String sub_id, boolean is_save) {
							// Applies the save change to every row with the same sub_id, then
							// redraws through the static RA.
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
				public void onClick(View v) {
					// The current flag picks the request: a saved row is unsaved and an unsaved
					// row is saved.
					VL.start();
					if (tmpObject.is_save) {
						postIsSave(tmpObject, holder);
					} else {
						postIsNotSave(tmpObject, holder);
					}
					// The flag has not changed yet here, so this redraws the current state; the
					// request callbacks flip it once the server confirms.
					holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on
							: R.drawable.btn03_01_off);
				}
			});

			return convertView;
		}
	}

	/**
	 * Frame index 0 to 2 for the page-load animation; it is not reset, so each animation resumes
	 * from the last frame shown.
	 */
	int loadingImage = 0;
	Handler loadingHandler = new Handler();
	/**
	 * Each run shows the frame for loadingImage and reposts itself after 300 ms; getDetail's
	 * callbacks stop it with removeCallbacks.
	 */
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
			// Example: 0 shows loading01_01, 1 shows loading01_02, 2 shows loading01_03, then the
			// index wraps to 0, so the three frames repeat about every 900 ms.
			loadingImage++;
			if (loadingImage > 2)
				loadingImage = 0;
			loadingHandler.postDelayed(loadingRunnable, 300);
		}
	};
}
