/*
 * Builds a job-list panel from a layout and fills it from asynchronous JSON POST requests. The
 * constructor inflates the views and shows only a wait placeholder, then starts the fetches; each
 * response callback stores a JSONArray in a field and, where it applies, redraws. When logged in,
 * three requests fill jsonArr0, jsonArr1 and jsonArr2, and the three tab labels set selNum and
 * call addView to switch lists. When logged out, one request, with coordinates if a location is
 * known, fills jsonArr0 and only the recom_work heading is shown, without tabs. Responses may
 * arrive in any order, so each callback redraws only the list it owns.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_GoodJob {

	/**
	 * Log tag built from the runtime class name, so a subclass logs under its own name.
	 */
	String TAG = "yabe." + this.getClass().getSimpleName();

	Context mContext;
	SP_Mem_States sms;
	View view;
	/**
	 * isLogin keeps the constructor value; loginTF tracks the current state and is what setLogin
	 * and getfinish compare and read.
	 */
	boolean isLogin, loginTF;
	/**
	 * selNum picks the tab: 0 is the default list (jsonArr0), 1 is jsonArr1 and 2 is jsonArr2.
	 * page_num is the number of rows addView tries to draw.
	 */
	int selNum, page_num;
	/**
	 * Row icons, indexed by selNum, so the order must match tabs 0, 1 and 2.
	 */
	int[] selPic = {R.drawable.push_icon, R.drawable.recruited_icon,
			R.drawable.beloved_icon };

	/**
	 * Each array is null until its request's callback parses a response.
	 */
	JSONArray jsonArr0, jsonArr1, jsonArr2;
	/**
	 * Kept in a field so getfinish can wait on the default-list request.
	 */
	@SuppressWarnings("rawtypes")
	PostJsonApi posttrans;

	LinearLayout work_tab, im_see_more, page_Wait, goodjob_list;
	TextView recom_work, work_recom, work_record, work_save;

	public Home_main_GoodJob(@SuppressWarnings("hiding") Context context,
			boolean isLogin, int num) {
		this.isLogin = isLogin;
		mContext = context;
		loginTF = isLogin;
		page_num = num;
		sms = new SP_Mem_States(mContext);
		// init must run first, because the callbacks started by doSomething write to the views it
		// looks up.
		init();
		doSomething(isLogin);
	}

	/**
	 * Shared by the three tab labels: it marks the tapped tab white and the other two grey, then
	 * redraws from that tab's array.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.work_recom:
				selNum = 0;
				work_recom.setBackgroundColor(Color.parseColor("#ffffff"));
				work_record.setBackgroundColor(Color.parseColor("#969696"));
				work_save.setBackgroundColor(Color.parseColor("#969696"));
				addView();
				break;
			case R.id.work_record:
				selNum = 1;
				work_recom.setBackgroundColor(Color.parseColor("#969696"));
				work_record.setBackgroundColor(Color.parseColor("#ffffff"));
				work_save.setBackgroundColor(Color.parseColor("#969696"));
				addView();
				break;
			case R.id.work_save:
				selNum = 2;
				work_recom.setBackgroundColor(Color.parseColor("#969696"));
				work_record.setBackgroundColor(Color.parseColor("#969696"));
				work_save.setBackgroundColor(Color.parseColor("#ffffff"));
				addView();
				break;
			}

		}
	};

	/**
	 * Inflates with a null parent, so the caller must attach returnView() to its own container.
	 * Until the first response arrives, only page_Wait is visible.
	 */
	public void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_home_goodjob, null);
		work_tab = (LinearLayout) view.findViewById(R.id.work_tab);
		im_see_more = (LinearLayout) view.findViewById(R.id.im_see_more);
		page_Wait = (LinearLayout) view.findViewById(R.id.page_Wait);
		goodjob_list = (LinearLayout) view.findViewById(R.id.goodjob_list);

		recom_work = (TextView) view.findViewById(R.id.recom_work);
		work_recom = (TextView) view.findViewById(R.id.work_recom);
		work_record = (TextView) view.findViewById(R.id.work_record);
		work_save = (TextView) view.findViewById(R.id.work_save);

		page_Wait.setVisibility(View.VISIBLE);
		work_tab.setVisibility(View.GONE);
		im_see_more.setVisibility(View.GONE);
		goodjob_list.setVisibility(View.GONE);
		recom_work.setVisibility(View.GONE);
	}

	/**
	 * Sets selNum to 0 before sending, so the first redraw always shows the default list. The
	 * views are not reset to the wait state here, so on a call from setLogin the old list stays on
	 * screen until the new response arrives.
	 */
	public void doSomething(boolean boo) {
		if (boo) {//登入
			selNum = 0;
			JSONObject defaultjobsearch = new JSONObject();
			try {
				defaultjobsearch.put("apikey", sms.getKey());
				defaultjobsearch.put("action", "webpushjob");
				defaultjobsearch.put("TpyeC", "index");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The logged-in default search uses the configurable global.ServerIP base, while the
			// other endpoints in this method are fixed strings.
			String strRecom = global.ServerIP + "defaultjobsearch";
			posttrans = new PostJsonApi(mContext, strRecom, defaultjobsearch) {

				@Override
				protected void onPostExecute(String result) {
					if (global.isTesting)
						Log.d(TAG, result);
					try {
						JSONObject resultJB = new JSONObject(result);
						// If "myJob" is missing, getJSONArray throws, and the catch leaves the
						// panel showing only the wait placeholder.
						jsonArr0 = resultJB.getJSONArray("myJob");
						work_tab.setVisibility(View.VISIBLE);
						goodjob_list.setVisibility(View.VISIBLE);
						im_see_more.setVisibility(View.VISIBLE);
						page_Wait.setVisibility(View.GONE);
						recom_work.setVisibility(View.GONE);
						// The tab listeners are attached only after jsonArr0 is set, so a tab
						// click can never draw list 0 from a null array.
						work_recom.setOnClickListener(listener);
						work_record.setOnClickListener(listener);
						work_save.setOnClickListener(listener);
						addView();
						im_see_more.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			// Passing the shared thread pool lets the three requests run at the same time instead
			// of waiting in AsyncTask's default serial queue.
			posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);

			JSONObject message = new JSONObject();
			try {
				message.put("apikey", sms.getKey());
				message.put("act", "get_apply_job");
				// Asks the server for two items on page 0.
				message.put("page_num", 2);
				message.put("page", 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String urlmessage = "http://api.jobboard.example/commonAPI/api/message";
			PostJsonApi postmessage = new PostJsonApi(mContext, urlmessage,
					message) {

				@Override
				protected void onPostExecute(String result) {
					if (global.isTesting)
						Log.d(TAG, result);
					try {
						// This response is parsed as a top-level array, not as an object with a
						// "myJob" key. It redraws only if tab 1 is already selected; otherwise the
						// array waits until that tab is tapped.
						jsonArr1 = new JSONArray(result);
						if (selNum == 1)
							addView();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			postmessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);

			JSONObject jobsearch = new JSONObject();
			try {
				jobsearch.put("apikey", sms.getKey());
				jobsearch.put("action", "showsavejob");
				jobsearch.put("page_num", 2);
				jobsearch.put("page", 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String urljobsearch = "http://api.jobboard.example/webapi/api/forjobsearch";
			PostJsonApi postjobsearch = new PostJsonApi(mContext, urljobsearch,
					jobsearch) {

				@Override
				protected void onPostExecute(String result) {
					if (global.isTesting)
						Log.d(TAG, result);
					try {
						JSONObject resultJB = new JSONObject(result);
						// Like the tab 1 callback, this fills jsonArr2 now but redraws only when
						// tab 2 is the one showing.
						jsonArr2 = resultJB.getJSONArray("myJob");
						if (selNum == 2)
							addView();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			postjobsearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);
		} else {//登出
			selNum = 0;
			JSONObject defaultjobsearch = new JSONObject();
			try {
				defaultjobsearch.put("apikey", "");
				defaultjobsearch.put("action", "webpushjob");
				defaultjobsearch.put("TpyeC", "index");
				// The coordinates are sent only when a location has been found; otherwise the
				// request goes out without "x" and "y".
				if (getLocation2.location != null) {
					defaultjobsearch.put("y", getLocation2.yy);
					defaultjobsearch.put("x", getLocation2.ll);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String strRecom = "http://api.jobboard.example/webapi/api/defaultjobsearch";
			posttrans = new PostJsonApi(mContext, strRecom, defaultjobsearch) {

				@Override
				protected void onPostExecute(String result) {
					if (global.isTesting)
						Log.d(TAG, result);
					try {
						JSONObject resultJB = new JSONObject(result);
						jsonArr0 = resultJB.getJSONArray("myJob");
						// The logged-out layout shows the recom_work heading and hides the tabs
						// and im_see_more, so selNum stays 0.
						recom_work.setVisibility(View.VISIBLE);
						goodjob_list.setVisibility(View.VISIBLE);
						page_Wait.setVisibility(View.GONE);
						im_see_more.setVisibility(View.GONE);
						work_tab.setVisibility(View.GONE);
						addView();
						im_see_more.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);
		}
	}

	/**
	 * Clears the list and rebuilds up to page_num rows, putting a 1dp grey divider between rows
	 * but not after the last. For example, with page_num 3 it adds row 0, divider, row 1, divider,
	 * row 2.
	 */
	public void addView() {
		JSONObject jb;
		goodjob_list.removeAllViews();
		switch (selNum) {
		case 0:
			// If the array has fewer entries than page_num, getJSONObject throws for the missing
			// index. The catch skips that row and its divider, and the loop goes on.
			for (int i = 0; i < page_num; i++) {
				try {
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.listview_recom_job, null);
					ImageView work_icon = (ImageView) view1
							.findViewById(R.id.work_icon);
					TextView biz_name = (TextView) view1
							.findViewById(R.id.biz_name);
					TextView biz_job = (TextView) view1
							.findViewById(R.id.biz_job);
					TextView biz_area = (TextView) view1
							.findViewById(R.id.biz_area);
					// The lookup comes after the row views are inflated but before addView, so a
					// failed lookup adds nothing to the list.
					jb = jsonArr0.getJSONObject(i);
					work_icon.setImageResource(selPic[selNum]);
					biz_name.setText(jb.getString("co_name"));
					biz_job.setText(jb.getString("name"));
					biz_area.setText(jb.getString("area"));
					goodjob_list.addView(view1);

					final ImageView iv = new ImageView(mContext);
					iv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, dptopx(1)));
					iv.setBackgroundColor(Color.parseColor("#c3c3c3"));
					if (i < page_num - 1)
						goodjob_list.addView(iv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			// Stays null until the tab 1 request returns, so tapping the tab earlier just leaves
			// the list empty.
			if (jsonArr1 == null)
				break;
			for (int i = 0; i < page_num; i++) {
				try {
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.listview_recom_job, null);
					ImageView work_icon = (ImageView) view1
							.findViewById(R.id.work_icon);
					TextView biz_name = (TextView) view1
							.findViewById(R.id.biz_name);
					TextView biz_job = (TextView) view1
							.findViewById(R.id.biz_job);
					TextView biz_area = (TextView) view1
							.findViewById(R.id.biz_area);
					jb = (JSONObject) jsonArr1.get(i);
					work_icon.setImageResource(selPic[selNum]);
					// Entries in this list use different keys: a name, a mode and a transaction
					// date fill the three text fields.
					biz_name.setText(jb.getString("show_p_name"));
					biz_job.setText(jb.getString("job_mode3"));
					biz_area.setText(jb.getString("trans_date"));
					goodjob_list.addView(view1);
					final ImageView iv = new ImageView(mContext);
					iv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, dptopx(1)));
					iv.setBackgroundColor(Color.parseColor("#c3c3c3"));
					if (i < page_num - 1)
						goodjob_list.addView(iv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			// Same guard as tab 1: the list stays empty until the tab 2 response has been parsed.
			if (jsonArr2 == null)
				break;
			for (int i = 0; i < page_num; i++) {
				try {
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.listview_recom_job, null);
					ImageView work_icon = (ImageView) view1
							.findViewById(R.id.work_icon);
					TextView biz_name = (TextView) view1
							.findViewById(R.id.biz_name);
					TextView biz_job = (TextView) view1
							.findViewById(R.id.biz_job);
					TextView biz_area = (TextView) view1
							.findViewById(R.id.biz_area);
					jb = (JSONObject) jsonArr2.get(i);
					work_icon.setImageResource(selPic[selNum]);
					biz_name.setText(jb.getString("co_name"));
					biz_job.setText(jb.getString("name"));
					biz_area.setText(jb.getString("area"));
					goodjob_list.addView(view1);
					final ImageView iv = new ImageView(mContext);
					iv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, dptopx(1)));
					iv.setBackgroundColor(Color.parseColor("#c3c3c3"));
					if (i < page_num - 1) {
						goodjob_list.addView(iv);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Fetches again only when the login state really changes, so repeated calls with the same
	 * value do nothing.
	 */
	public void setLogin(boolean boo) {
		if (boo != loginTF) {
			loginTF = boo;
			doSomething(loginTF);
		}
	}

	/**
	 * Blocks the calling thread until the default-list request finishes, but only when logged in.
	 * Interruption and execution failures are only printed.
	 */
	public void getfinish() {
		try {
			if (loginTF)
				posttrans.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	public View returnView() {
		return view;
	}

	/**
	 * Converts dp to pixels with the screen density and truncates the result. With density 2.0,
	 * 1dp gives 2px; with density 1.5, 1dp gives 1.5, which becomes 1px.
	 */
	public int dptopx(int dp) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float px = dp * dm.density;
		return (int) px;
	}
}
