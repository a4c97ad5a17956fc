/*
 * Builds a screen with two paged lists, filled from JSON POST replies: application records and
 * favourites. It swaps that screen into a host RelativeLayout with fade animations. AddView starts
 * the page-0 record request, and a successful page-0 record reply then starts the page-0
 * favourites request, so the two first loads run one after the other. Scrolling to a list's end
 * asks for its next page, and the isGR and isFC flags keep each list to one request in flight. Row
 * buttons block, delete or open a chat, and their replies edit the shared lists, counts and
 * footers in place.
 */
package com.dorbeDor.GoodWork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Goodjob.GoodFavorite;
import com.dorbeDor.Goodjob.GoodRecord;
import com.dorbeDor.farmer_view.resultListview;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because MainView and both footers are inflated with a null parent
 * and attached later. One MainView is built in the constructor and reattached to RL_Main on every
 * refresh, so list data and paging fields outlive a refresh until a page-0 reply replaces them.
 */
@SuppressLint("InflateParams")
public class Layout_GoodJob {
	/** Layout 相關*/
	View MainView;
	/**
	 * Used for MainView and both footers; each adapter fetches its own inflater.
	 */
	LayoutInflater mInflater;
	/**
	 * Supplies string resources, system services, dialogs and the context for chat intents.
	 */
	Activity act;
	/**
	 * Host container whose children RefreshScreen fades out and replaces with MainView.
	 */
	RelativeLayout RL_Main;
	/** 元件宣告 **/
	TextView TV_Favorite;//資料總筆數
	TextView TV_Record;
	resultListview LV_Favorite;//favorite資料
	resultListview LV_Record;//record資料
	/**
	 * The RL_Wait pair and their ImageViews appear only while a page after the first is loading;
	 * page-0 record loads use vl instead.
	 */
	RelativeLayout RL_Wait1;//等待的圖
	RelativeLayout RL_Wait2;//等待的圖
	ImageView IV_Loading1;//等待的動畫
	ImageView IV_Loading2;//等待的動畫
	/**
	 * Each list gets its own footer instance, because one view can be attached to only one list.
	 */
	View View_Footer1;//查看更多Layout
	View View_Footer2;//查看更多Layout
	TextView TV_Footer1;//查看更多字眼
	TextView TV_Footer2;//查看更多字眼
	/**
	 * Each list's "2" and "3" texts are shown together when its count is zero and hidden together
	 * when data arrives.
	 */
	TextView TV_Favorite2;//無資料字眼
	TextView TV_Record2;//無資料字眼
	TextView TV_Favorite3;//無資料字眼
	TextView TV_Record3;//無資料字眼

	/** 變數宣告 **/
	ArrayList<GoodRecord> GRs = new ArrayList<GoodRecord>();//儲存應徵紀錄列表的所有資料
	ArrayList<GoodFavorite> GFs = new ArrayList<GoodFavorite>();//儲存我的最愛列表的所有資料
	/**
	 * Both adapters stay null until the first non-empty reply after a page-0 reset. Null tells the
	 * reply handler to build and attach a new adapter.
	 */
	RecordAdapter RA = null;
	FavoriteAdapter FA = null;
	/** 分頁相關 **/
	int gr_count = 0;
	int gr_total_page = 0;
	int gr_page = 0;
	/**
	 * True while a record request is in flight; every reply path clears it.
	 */
	boolean isGR = false;
	//最愛
	int fc_count = 0;
	int fc_total_page = 0;
	int fc_page = 0;
	boolean isFC = false;
	//show等待視窗動畫1
	int loadingImage1 = 0;
	Handler loadingHandler1 = new Handler();
	/**
	 * Re-posts itself every 300 ms, so the animation runs until removeCallbacks is called. Trace:
	 * index 0 shows loading01_01 and becomes 1, then loading01_02 and 2, then loading01_03 and
	 * wraps back to 0.
	 */
	Runnable loadingRunnable1 = new Runnable() {
		@Override
		public void run() {
			switch (loadingImage1) {
			case 1:
				IV_Loading1.setImageResource(R.drawable.loading01_02);
				break;
			case 2:
				IV_Loading1.setImageResource(R.drawable.loading01_03);
				break;
			default:
				IV_Loading1.setImageResource(R.drawable.loading01_01);
				break;
			}
			loadingImage1++;
			if(loadingImage1 > 2){
				loadingImage1 = 0;
			}
			
			// This self-post is the only thing that keeps the animation going. Each path that
			// hides RL_Wait1 also removes the callback to stop it.
			loadingHandler1.postDelayed(loadingRunnable1, 300);
		}
	};
	//show等待視窗動畫2
	int loadingImage2 = 0;
	/**
	 * Same frame cycle as loadingHandler1, driving IV_Loading2 for the favourites list.
	 */
	Handler loadingHandler2 = new Handler();
	Runnable loadingRunnable2 = new Runnable() {
		@Override
		public void run() {
			switch (loadingImage2) {
			case 1:
				IV_Loading2.setImageResource(R.drawable.loading01_02);
				break;
			case 2:
				IV_Loading2.setImageResource(R.drawable.loading01_03);
				break;
			default:
				IV_Loading2.setImageResource(R.drawable.loading01_01);
				break;
			}
			loadingImage2++;
			if(loadingImage2 > 2){
				loadingImage2 = 0;
			}
			
			loadingHandler2.postDelayed(loadingRunnable2, 300);
		}
	};
	/**
	 * Started for page-0 record loads and before every row action, and stopped in their reply
	 * callbacks.
	 */
	View_Loading vl;
	
	/** 建構函數 **/
	public Layout_GoodJob(Activity act, RelativeLayout RL_Main) {
		this.act = act;
		this.RL_Main = RL_Main;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_goodwork, null, false);

		vl = new View_Loading(act);
		
		init();
	}

	/** 判斷畫面狀態並切換未正確的子畫面 **/
	public void RefreshScreen() {
		if (RL_Main.getChildCount() > 0) {
			RemoveView();
		} else {
			AddView();
		}
	}

	/** 移除畫面動畫 **/
	private void RemoveView() {
		AnimationSet animationSet = new AnimationSet(true);
		Animation aniAlpha = new AlphaAnimation(1,0);
		aniAlpha.setDuration(500);
		animationSet.addAnimation(aniAlpha);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// Posting moves the removal and re-add out of the animation callback into a later
				// main-thread message.
				RL_Main.post(new Runnable() {
					public void run() {
						act.runOnUiThread(new Runnable() {
							public void run() {
								RL_Main.removeAllViews();
								AddView();
							}
						});
					}
				});
			}
		});
		// ViewGroup still draws an invisible child while it has an animation. The fade therefore
		// plays, and the child stays hidden afterwards instead of snapping back to full opacity.
		RL_Main.getChildAt(0).setVisibility(View.INVISIBLE);
		RL_Main.getChildAt(0).startAnimation(animationSet);
	}

	/** 顯示畫面動畫 **/
	private void AddView() {
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Kept invisible while attached so it does not flash at full opacity before the 500 ms
		// fade-in starts.
		MainView.setVisibility(View.INVISIBLE);
		RL_Main.addView(MainView, LP);
		
		AnimationSet animationSet = new AnimationSet(true);
		Animation aniAlpha = new AlphaAnimation(0,1);
		aniAlpha.setDuration(500);
		animationSet.addAnimation(aniAlpha);
		MainView.setVisibility(View.VISIBLE);
		MainView.startAnimation(animationSet);
		
		//show畫面後開始執行應徵紀錄api
		doRecRuitedRecord(0);
	}

	/** 初始化設定 **/
	private void init() {
		TV_Favorite = (TextView)MainView.findViewById(R.id.TV_Favorite);
		TV_Record = (TextView)MainView.findViewById(R.id.TV_Record);
		LV_Favorite = (resultListview)MainView.findViewById(R.id.LV_Favorite);
		LV_Favorite.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row reaches the item count, more pages remain and no
				// favourites request is running. Example: fc_page 1 and fc_total_page 3 request
				// page 2; once fc_page reaches 3, paging stops.
				if ((firstVisibleItem+visibleItemCount >= totalItemCount) && (fc_page < fc_total_page) && !isFC) {
					doMyFavorepAPI(fc_page + 1);
				}
			}
		});
		LV_Record = (resultListview)MainView.findViewById(R.id.LV_Record);
		LV_Record.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// There is no isGR test here; doRecRuitedRecord itself ignores calls made while a
				// record request is running.
				if ((firstVisibleItem+visibleItemCount >= totalItemCount) && (gr_page < gr_total_page)) {
					doRecRuitedRecord(gr_page + 1);
				}
			}
		});
		RL_Wait1 = (RelativeLayout)MainView.findViewById(R.id.RL_Wait1);
		RL_Wait2 = (RelativeLayout)MainView.findViewById(R.id.RL_Wait2);
		IV_Loading1 = (ImageView)MainView.findViewById(R.id.IV_Loading1);
		IV_Loading2 = (ImageView)MainView.findViewById(R.id.IV_Loading2);
		TV_Record2 = (TextView)MainView.findViewById(R.id.TV_Record2);
		TV_Record3 = (TextView)MainView.findViewById(R.id.TV_Record3);
		TV_Favorite2 = (TextView)MainView.findViewById(R.id.TV_Favorite2);
		TV_Favorite3 = (TextView)MainView.findViewById(R.id.TV_Favorite3);

		View_Footer1 = mInflater.inflate(R.layout.listview_footer, null, false);
		TV_Footer1 = (TextView)View_Footer1.findViewById(R.id.TV);
		
		View_Footer2 = mInflater.inflate(R.layout.listview_footer, null, false);
		TV_Footer2 = (TextView)View_Footer2.findViewById(R.id.TV);
		
		// Shows both counts as zero before any reply has arrived.
		setText();
	}

	/** 顯示文字 **/
	private void setText() {
		TV_Record.setText(String.format(act.getString(R.string.GoodJob_Record), String.valueOf(gr_count)));
		TV_Favorite.setText(String.format(act.getString(R.string.GoodJob_Favority), String.valueOf(fc_count)));
	}

	/** 執行應徵紀錄清單API **/
	private void doRecRuitedRecord(final int page) {
		// onScroll fires many times while the end of the list is visible; this guard turns the
		// repeats into no-ops.
		if(!isGR){
			isGR = true;
			
			// Page 0 detaches the adapter and drops the old rows, so a refresh starts from an
			// empty list while vl is shown.
			if(page == 0){
				vl.start();
				GRs = new ArrayList<GoodRecord>();
				RA = null;
				LV_Record.setAdapter(null);
			} else {
				RL_Wait1.setVisibility(View.VISIBLE);
				loadingHandler1.post(loadingRunnable1);
			}
			
			Post_method PM = new Post_method() {
				@Override
				public void method_OK(String result) {
					try {
						// Only page 0 started vl, so only page 0 stops it here.
						if(page == 0){
							vl.stop();
						} 
						JSONObject jsonObject = new JSONObject(result);
						// Each successful reply resets all three paging values, and the next
						// scroll request uses gr_page + 1.
						gr_count = jsonObject.getInt("r_count");
						gr_total_page = jsonObject.getInt("total_page");
						gr_page = jsonObject.getInt("now_page");
						
						if(gr_count != 0){//有資料
							TV_Record2.setVisibility(View.GONE);
							TV_Record3.setVisibility(View.GONE);
							
							// The footer shows the page number the server reports as now_page.
							TV_Footer1.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf(gr_page)));
							TV_Footer1.setVisibility(View.VISIBLE);
							// The footer is removed here and re-added after the rows, keeping one
							// copy at the bottom. Removing a footer that is not present is
							// tolerated by the empty catch.
							try {
								LV_Record.removeFooterView(View_Footer1);
							} catch (Exception e) {
							}

							// Reading the list with getString and re-parsing it accepts recordList
							// whether the reply nests it as an array or as a JSON string.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("recordList"));
							for(int i=0; i < jsonArray.length(); i++){
								GoodRecord tmpObject = new GoodRecord();
								tmpObject.p_id = jsonArray.getJSONObject(i).getString("p_id");
								tmpObject.p_sub_id = jsonArray.getJSONObject(i).getString("p_sub_id");
								tmpObject.sub_id = jsonArray.getJSONObject(i).getString("sub_id");
								tmpObject.trans_id = jsonArray.getJSONObject(i).getString("trans_id");
								tmpObject.TransType = jsonArray.getJSONObject(i).getString("trans_type");
								tmpObject.chat_id = jsonArray.getJSONObject(i).getString("chat_id");
								// isclose is optional and counts as closed only when it equals
								// "1"; when absent, isClose keeps GoodRecord's initial value.
								if(jsonArray.getJSONObject(i).has("isclose"))
									tmpObject.isClose = jsonArray.getJSONObject(i).getString("isclose").equals("1");
								// getBoolean throws if a key is missing or not boolean-like. The
								// page then ends in the catch, with rows parsed before the bad one
								// already in GRs but not yet shown.
								tmpObject.isSave = jsonArray.getJSONObject(i).getBoolean("IsSave");
								tmpObject.isBlockEP = jsonArray.getJSONObject(i).getBoolean("IsBlockEP");
								tmpObject.isFavorEP = jsonArray.getJSONObject(i).getBoolean("IsFavorEP");
								tmpObject.job_mode3 = jsonArray.getJSONObject(i).getString("job_mode3");
								tmpObject.co_name = jsonArray.getJSONObject(i).getString("co_name");
								tmpObject.contact = jsonArray.getJSONObject(i).getString("contact");
								tmpObject.imcheck = jsonArray.getJSONObject(i).getBoolean("imcheck");
								tmpObject.trans_date = jsonArray.getJSONObject(i).getString("trans_date");
								GRs.add(tmpObject);
							}
							LV_Record.addFooterView(View_Footer1);
							setText();
							// One adapter serves every page of a load cycle, because it wraps the
							// same GRs that later pages append to.
							if(RA == null){
								RA = new RecordAdapter(GRs);
								LV_Record.setAdapter(RA);
							}
							RA.notifyDataSetChanged();
						} else {
							TV_Record2.setVisibility(View.VISIBLE);
							TV_Record3.setVisibility(View.VISIBLE);
							setText();
						}
						
						// The favourites list is first loaded only after a successful page-0
						// record reply; a JSON failure or lost connection leaves it unloaded.
						if(page == 0) {
							//先執行完應徵紀錄api後開始執行我的最愛api
							doMyFavorepAPI(0);
						}
						// RL_Wait1 is hidden on both page 0 and later pages; on page 0 it was
						// never shown.
						RL_Wait1.setVisibility(View.GONE);
						loadingHandler1.removeCallbacks(loadingRunnable1);
						
						// Cleared last, so a scroll during row processing cannot start an
						// overlapping request.
						isGR = false;
					} catch (JSONException e) {
						if(global.isTesting) e.printStackTrace();
						RL_Wait1.setVisibility(View.GONE);
						loadingHandler1.removeCallbacks(loadingRunnable1);
						
						isGR = false;
					}
				}
				@Override
				public void method_Timeout_OK() {
					// The flag is cleared first so the retry of the same page passes the guard.
					isGR = false;
					doRecRuitedRecord(page);
				}
				@Override
				public void method_Timeout_Cancel() {
					isGR = false;
					vl.stop();
					RL_Wait1.setVisibility(View.GONE);
					loadingHandler1.removeCallbacks(loadingRunnable1);
				}
				@Override
				public void method_notConnection() {
					isGR = false;
					vl.stop();
					RL_Wait1.setVisibility(View.GONE);
					loadingHandler1.removeCallbacks(loadingRunnable1);
				}
			};
			// apikey comes from SP_Mem_States. count is added whenever an earlier reply set a
			// total page count, so a page-0 refresh after a prior load also sends the old count.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("apikey", new SP_Mem_States(act).getKey());
				jsonObject.put("action", "recordlist");
				jsonObject.put("page", page);
				if(gr_total_page > 0)
					jsonObject.put("count", gr_count);
				// execute uses AsyncTask's default serial executor; the block and delete actions
				// use THREAD_POOL_EXECUTOR instead.
				new PostJsonApi(act, global.ServerIP + "recruitedrecord", jsonObject, PM).execute(new String[] {""});
			} catch (JSONException e) {
				e.printStackTrace();
				isGR = false;
			}
		}
	}

	/** 執行我的最愛清單API **/
	private void doMyFavorepAPI(final int page) {
		if(!isFC){
			isFC = true;
			// Page 0 drops the old favourites and detaches the adapter, so the first reply builds
			// a new one.
			if(page == 0){
				GFs = new ArrayList<GoodFavorite>();
				FA = null;
				LV_Favorite.setAdapter(null);
			} else {
				RL_Wait2.setVisibility(View.VISIBLE);
				loadingHandler2.post(loadingRunnable2);
			}
			
			Post_method PM = new Post_method() {
				@Override
				public void method_OK(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Paging fields are overwritten on every successful reply; onScroll uses
						// fc_page + 1 next.
						fc_count = jsonObject.getInt("r_count");
						fc_total_page = jsonObject.getInt("total_page");
						fc_page = jsonObject.getInt("now_page");
						
						if(fc_count != 0){
							TV_Favorite2.setVisibility(View.GONE);
							TV_Favorite3.setVisibility(View.GONE);
							
							TV_Footer2.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf(fc_page)));
							TV_Footer2.setVisibility(View.VISIBLE);
							try {
								LV_Favorite.removeFooterView(View_Footer2);
							} catch (Exception e) {
							}

							// The key is read exactly as the server spells it, through the same
							// getString-then-parse step as the record list.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("FavotEPList"));
							for(int i=0; i < jsonArray.length(); i++){
								GoodFavorite tmpObject = new GoodFavorite();
								tmpObject.favorid = jsonArray.getJSONObject(i).getString("favorid");//收藏ID
								tmpObject.pid = jsonArray.getJSONObject(i).getString("pid");//工作ID
								tmpObject.p_sub_id = jsonArray.getJSONObject(i).getString("p_sub_id");//部門ID
								tmpObject.sub_id = jsonArray.getJSONObject(i).getString("sub_id");//企業ID
								tmpObject.chat_id = jsonArray.getJSONObject(i).getString("chat_id");//聊天ID
								tmpObject.companyname = jsonArray.getJSONObject(i).getString("companyname");//公司名稱
								tmpObject.isSave = jsonArray.getJSONObject(i).getBoolean("IsSave");//是否是已儲存過
								tmpObject.isBlockEP = jsonArray.getJSONObject(i).getBoolean("IsBlockEP");//是否已封鎖
								tmpObject.imcheck = jsonArray.getJSONObject(i).getBoolean("imcheck");//是否為IM訂製版廣告
								tmpObject.jobname = jsonArray.getJSONObject(i).getString("jobname");//工作名稱
								tmpObject.p_people = jsonArray.getJSONObject(i).getString("p_people");//聯絡人
								tmpObject.email = jsonArray.getJSONObject(i).getString("email");//公司信箱
								tmpObject.tel = jsonArray.getJSONObject(i).getString("tel");//公司電話
								tmpObject.trans_type = jsonArray.getJSONObject(i).getString("trans_type");//應徵類型
								tmpObject.typename = jsonArray.getJSONObject(i).getString("typename");//應徵類型名稱
								tmpObject.cdate = jsonArray.getJSONObject(i).getString("cdate");//收藏日期
								GFs.add(tmpObject);
							}
							setText();
							
							// Re-added after rows are parsed, matching the removal above so
							// exactly one footer remains.
							LV_Favorite.addFooterView(View_Footer2);
							if(FA == null){
								FA = new FavoriteAdapter(GFs);
								LV_Favorite.setAdapter(FA);
							}
							FA.notifyDataSetChanged();
						} else {
							TV_Favorite2.setVisibility(View.VISIBLE);
							TV_Favorite3.setVisibility(View.VISIBLE);
							setText();
						}
						
						// Hides the page indicator and stops its frame loop on success, empty
						// result or parse failure alike.
						RL_Wait2.setVisibility(View.GONE);
						loadingHandler2.removeCallbacks(loadingRunnable2);
						
						isFC = false;
					} catch (JSONException e) {
						e.printStackTrace();
						RL_Wait2.setVisibility(View.GONE);
						loadingHandler2.removeCallbacks(loadingRunnable2);
						
						isFC = false;
					}
				}
				@Override
				public void method_Timeout_OK() {
					// Clears the flag, then retries the same page.
					isFC = false;
					doMyFavorepAPI(page);
				}
				@Override
				public void method_Timeout_Cancel() {
					isFC = false;
					RL_Wait2.setVisibility(View.GONE);
					loadingHandler2.removeCallbacks(loadingRunnable2);
				}
				@Override
				public void method_notConnection() {
					isFC = false;
					RL_Wait2.setVisibility(View.GONE);
					loadingHandler2.removeCallbacks(loadingRunnable2);
				}
			};
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("apikey", new SP_Mem_States(act).getKey());
				jsonObject.put("action", "list");
				jsonObject.put("page", page);
				// count is sent only after some reply has set fc_total_page above zero.
				if(fc_total_page > 0)
					jsonObject.put("count", fc_count);
				new PostJsonApi(act, global.ServerIP + "myfavorep", jsonObject, PM).execute(new String[] {""});
			} catch (JSONException e) {
				e.printStackTrace();
				isFC = false;
			}
		}
	}
	
	/**
	 * Deletes one application record by trans_id and then removes the row at the index it had when
	 * it was bound. The count, empty texts and footer are updated locally without reloading.
	 */
	private void postDelete(final String trans_id, final int position) {
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
				// A reply with ErrorMessage deleted nothing on the server, so the row stays.
				try {
					// A reply that cannot be parsed still falls through to the local removal
					// below.
					if (new JSONObject(result).has("ErrorMessage")) return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Decremented locally so the header matches without another list request.
				gr_count--;
				setText();
				
				GRs.remove(position);
				RA.notifyDataSetChanged();
				// Removing the last row shows the empty texts and hides the footer.
				if(GRs.size() == 0){
					TV_Record2.setVisibility(View.VISIBLE);
					TV_Record3.setVisibility(View.VISIBLE);
					TV_Footer1.setVisibility(View.GONE);
				}
				// Recomputes the footer page assuming ten rows per page. Example: 23 rows left
				// gives 23/10 = 2, plus 1, so page 3; 9 rows gives page 1.
				TV_Footer1.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf((GRs.size()/10)+1)));
			}
			@Override
			public void method_Timeout_OK() {
				// The retry reuses the same trans_id and position.
				postDelete(trans_id, position);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}
		};
		
		vl.start();
		JSONObject jsonObject = new JSONObject();
		try {
			// The body holds the del action and a transids array with a single id.
			jsonObject.put("action", "del");
			JSONArray jsonArr = new JSONArray();
				jsonArr.put(trans_id);
            jsonObject.put("transids", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new PostJsonApi(act, global.ServerIP + "recruitedrecord", jsonObject, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}
	
	/**
	 * isBlock is the row's current state: true sends delCLBlockEP, false sends AddCLBlockEP. The
	 * reply's msg, not isBlock, decides which state is then applied.
	 */
	private void postBlock(final String p_id, final boolean isBlock) {
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					// jsonObject.get throws when msg is absent, which ends in the catch with
					// nothing changed. Every row with a matching id is updated in both lists,
					// since one posting can appear in both.
					if("新增成功".equals(jsonObject.get("msg"))){
						for (int i = 0; i < GRs.size(); i++) {
							if(GRs.get(i).p_id.equals(p_id)){
								GRs.get(i).isBlockEP = true;
							}
						}
						for (int i = 0; i < GFs.size(); i++) {
							if(GFs.get(i).pid.equals(p_id)){
								GFs.get(i).isBlockEP = true;
							}
						}
						if(FA != null){
							FA.notifyDataSetChanged();
						}
						if(RA != null){
							RA.notifyDataSetChanged();
						}
						
						// The same state is stored as 1 or 0 in DBUtilityIMList, which is opened
						// and closed for this single write.
						DBUtilityIMList DbImList=new DBUtilityIMList(act);
						DbImList.setIsBlockEP(p_id, 1);
						DbImList.close();
					} else if("刪除成功".equals(jsonObject.get("msg"))){
						for (int i = 0; i < GRs.size(); i++) {
							if(GRs.get(i).p_id.equals(p_id)){
								GRs.get(i).isBlockEP = false;
							}
						}
						for (int i = 0; i < GFs.size(); i++) {
							if(GFs.get(i).pid.equals(p_id)){
								GFs.get(i).isBlockEP = false;
							}
						}
						if(FA != null){
							FA.notifyDataSetChanged();
						}
						if(RA != null){
							RA.notifyDataSetChanged();
						}
						
						DBUtilityIMList DbImList=new DBUtilityIMList(act);
						DbImList.setIsBlockEP(p_id, 0);
						DbImList.close();
					} else {
						final String msg = jsonObject.getString("msg");
						final Dialog_B dialog_B = new Dialog_B(act){
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								
								dismiss();
							}
						};
						dialog_B.openTwo(false);
						dialog_B.setMessage(msg);
						dialog_B.setPositive_BackgroundResource(R.drawable.btn01_02);
						dialog_B.setPositiveText(R.string.OK);
						dialog_B.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void method_Timeout_OK() {
				postBlock(p_id, isBlock);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}
		};
		
		vl.start();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("p_id", p_id);
			jsonObject.put("act", isBlock ? "delCLBlockEP" : "AddCLBlockEP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the list requests, this goes to global.IMServer's Message endpoint.
		new PostJsonApi(act, global.IMServer + "Message", jsonObject, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}

	/**
	 * Asks the server to remove one favourite. A reply msg matching either literal updates the
	 * chat's favourite flag in DBUtilityIMList. Any reply with a msg key then removes the row at
	 * position and updates the count and footer.
	 */
	private void postFavorite(final GoodFavorite tmpObject, final int position) {
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				vl.stop();
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("新增成功".equals(jsonObject.get("msg"))) {
						DBUtilityIMList dbImList = new DBUtilityIMList(act);
						dbImList.setIs_favor_chat(1, tmpObject.chat_id);
						dbImList.close();
					} else if ("刪除成功".equals(jsonObject.get("msg"))) {
						DBUtilityIMList dbImList = new DBUtilityIMList(act);
						dbImList.setIs_favor_chat(0, tmpObject.chat_id);
						dbImList.close();
					}
					
					// This removal runs for every msg value, including ones that match neither
					// branch above.
					GFs.remove(position);
					fc_count--;
					setText();
					FA.notifyDataSetChanged();
					if(GFs.size() == 0){
						TV_Favorite2.setVisibility(View.VISIBLE);
						TV_Favorite3.setVisibility(View.VISIBLE);
						TV_Footer2.setVisibility(View.GONE);
					}
					// Uses the same ten-rows-per-page footer arithmetic as postDelete.
					TV_Footer2.setText(String.format(act.getString(R.string.Search_Custom_Result_This_Page), String.valueOf((GFs.size()/10)+1)));
				} catch (JSONException e) {
					e.printStackTrace();
                    String msg = "";
                    try {
                        final JSONObject jsonObj = new JSONObject(result);
						if(jsonObj.has("ErrorMessage")){
	                        msg = jsonObj.getString("ErrorMessage");
						} else {
							return;
						}
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    Dialog_B dialog_B = new Dialog_B(act) {

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
                        }

                    };
                    dialog_B.openTwo(false);
                    dialog_B.setMessage(msg);
                    dialog_B.setPositive_BackgroundResource(R.drawable.btn01_02);
                    dialog_B.setPositiveText(R.string.OK);
                    // Alpha 178 of 255 gives a backdrop of about 70 percent black.
                    dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog_B.show();
				}
			}
			@Override
			public void method_Timeout_OK() {
				// Retries with the same object and position.
				postFavorite(tmpObject, position);
			}
			@Override
			public void method_Timeout_Cancel() {
				vl.stop();
			}
			@Override
			public void method_notConnection() {
				vl.stop();
			}
		};
		
		vl.start();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "del");
			jsonObject.put("p_sub_id", tmpObject.p_sub_id);
			jsonObject.put("sub_id", tmpObject.sub_id);
			jsonObject.put("reply_type", tmpObject.trans_type);
			jsonObject.put("p_id", tmpObject.pid);
			jsonObject.put("chat_id", tmpObject.chat_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on AsyncTask's serial executor, shared with the list requests, unlike postBlock and
		// postDelete.
		new PostJsonApi(act, global.ServerIP + "myfavorep", jsonObject, PM).execute(new String[] {});
	}
	
	/** 收藏Adapte **/
	class FavoriteAdapter extends ArrayAdapter<GoodFavorite>{
		private final static int mResource = R.layout.listview_favorite;
		protected LayoutInflater mInflater;
		
		public FavoriteAdapter(List<GoodFavorite> items) {
			super(act, mResource, items);
			mInflater =  ( LayoutInflater ) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
    	public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer!= null) {
				super.unregisterDataSetObserver(observer);
			}
    	}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.listview_favorite, parent, false);
				holder = new ViewHolder();
				holder.LL = (LinearLayout)convertView.findViewById(R.id.LL);
				holder.LL_Sub = (LinearLayout)convertView.findViewById(R.id.LL_Sub);
				holder.TV_Date = (TextView)convertView.findViewById(R.id.TV_Date);
				holder.TV_Company = (TextView)convertView.findViewById(R.id.TV_CompanyName);
				holder.TV_JobName = (TextView)convertView.findViewById(R.id.TV_JobName);
				holder.TV_Department = (TextView)convertView.findViewById(R.id.TV_Department);
				holder.TV_Department_Sub = (TextView)convertView.findViewById(R.id.TV_Department_Sub);
				holder.IV_Type = (ImageView)convertView.findViewById(R.id.IV_Type);
				holder.IV_Block = (ImageView)convertView.findViewById(R.id.IV_Block);
				holder.IV_Delete = (ImageView)convertView.findViewById(R.id.IV_Delete);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//*************************************************************
			final GoodFavorite tmpObject = getItem(position);
			
			//***** 設定資料 *****//
			//封鎖
			if(tmpObject.isBlockEP){
				holder.IV_Block.setImageResource(R.drawable.icon_block_touch);
			} else {
				holder.IV_Block.setImageResource(R.drawable.icon_block_normal);
			}
			// Passes the row's current block state; postBlock sends the opposite action.
			holder.IV_Block.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					postBlock(tmpObject.pid, tmpObject.isBlockEP);
				}
			});
			//刪除
			holder.IV_Delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming calls postFavorite with this row's object and the position
					// captured at bind time.
					Dialog_B dialog = new Dialog_B(act){
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							postFavorite(tmpObject, position);
						}
						@Override
						protected void cancal_BtnListener() {
							super.cancal_BtnListener();
							dismiss();
						}
					};
					dialog.setMessage(String.format("是否刪除\n%s\n%s？", tmpObject.jobname, tmpObject.p_people));
					dialog.setPositiveText("確定");
					dialog.setNegativeText("取消");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.openTwo(true);
					dialog.show();
				}
			});
			//日期
			holder.TV_Date.setText(tmpObject.cdate);
			//公司名稱
			holder.TV_Company.setText(tmpObject.companyname);
			//工作名稱
			holder.TV_JobName.setText(tmpObject.jobname);
			//聯絡人
			holder.TV_Department.setText(tmpObject.p_people);
			//應徵類型
			holder.IV_Type.setVisibility(View.VISIBLE);
			// Three exact typename values choose an icon; any other value hides the icon.
			if(tmpObject.typename.equals("應徵")){holder.IV_Type.setImageResource(R.drawable.icon01_05_on);}
			else if(tmpObject.typename.equals("配對")){holder.IV_Type.setImageResource(R.drawable.icon01_06_on);}
			else if(tmpObject.typename.equals("企業搜尋人才")){holder.IV_Type.setImageResource(R.drawable.icon01_07_on);}
			else {holder.IV_Type.setVisibility(View.GONE);}
			//點選進入此人才的IM聊天室
			holder.LL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the IM chat for this favourite, passing its ids, names and flags as
					// extras. people_id is always empty.
					Intent intent = new Intent(act, com.dorbeDor.IM.Activity_IM.class);
					intent.putExtra("chat_id", tmpObject.chat_id);
					intent.putExtra("company", tmpObject.companyname);
					intent.putExtra("name", tmpObject.jobname);
					intent.putExtra("people_id", "");
					intent.putExtra("pid", tmpObject.pid);
					intent.putExtra("p_sub_id", tmpObject.p_sub_id);
					intent.putExtra("sub_id", tmpObject.sub_id);
					intent.putExtra("Who", tmpObject.p_people);
					try{
						// If trans_type is not an integer, the TransType extra is omitted rather
						// than failing the click.
						intent.putExtra("TransType", Integer.parseInt(tmpObject.trans_type));
					} catch (NumberFormatException ex){}
					intent.putExtra("imcheck", tmpObject.imcheck);
					// Always true here, since every row in this list is a favourite; the record
					// list passes the server's isFavorEP instead.
					intent.putExtra("isFavorite", true);
					intent.putExtra("isBlock", tmpObject.isBlockEP);
					intent.putExtra("isSave", tmpObject.isSave);
					intent.putExtra("favorid", tmpObject.favorid);
					act.startActivity(intent);
				}
			});
			
			//***********************************************************
			return convertView;
		}

		/**
		 * Caches a row view's child lookups so recycled rows skip findViewById.
		 */
		class ViewHolder {
			LinearLayout LL;
			LinearLayout LL_Sub;
			TextView TV_Date;
			TextView TV_Company;
			TextView TV_JobName;
			TextView TV_Department;
			TextView TV_Department_Sub;
			ImageView IV_Type;
			ImageView IV_Block;
			ImageView IV_Delete;
		}
	}

	/** 應徵紀錄Adapte **/
	class RecordAdapter extends ArrayAdapter<GoodRecord>{
		private final static int mResource = R.layout.listview_record;
		protected LayoutInflater mInflater;
		
		public RecordAdapter(List<GoodRecord> items) {
			super(act, mResource, items);
			mInflater =  ( LayoutInflater ) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
    	public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer!= null) {
				super.unregisterDataSetObserver(observer);
			}
    	}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.listview_record, parent, false);
				holder = new ViewHolder();
				holder.LL = (LinearLayout)convertView.findViewById(R.id.LL);
				holder.TV_Date = (TextView)convertView.findViewById(R.id.TV_Date);
				holder.TV_Company = (TextView)convertView.findViewById(R.id.TV_CompanyName);
				holder.TV_JobName = (TextView)convertView.findViewById(R.id.TV_JobName);
				holder.TV_Department = (TextView)convertView.findViewById(R.id.TV_Department);
				holder.IV_Block = (ImageView)convertView.findViewById(R.id.IV_Block);
				holder.IV_Delete = (ImageView)convertView.findViewById(R.id.IV_Delete);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//*************************************************************
			final GoodRecord tmpObject = getItem(position);
			//***** 設定資料 *****//
			//公司名稱
			if(tmpObject.isClose){
				// Closed postings get a prefix before the company name.
				holder.TV_Company.setText("[已關閉]"+tmpObject.co_name);
			} else {
				holder.TV_Company.setText(tmpObject.co_name);
			}
			//日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
			Date date;
			try {
				date = sdf.parse(tmpObject.trans_date);
				// Passes the parsed epoch milliseconds to Date_Obj().IMlist for the displayed
				// text.
				holder.TV_Date.setText(new com.dorbeDor.Tool.Date_Obj().IMlist(date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.TV_Date.setText(tmpObject.trans_date);
			}
			//工作名稱
			holder.TV_JobName.setText(tmpObject.job_mode3);
			//聯絡人
			holder.TV_Department.setText(tmpObject.contact);
			//封鎖
			if(tmpObject.isBlockEP){
				holder.IV_Block.setImageResource(R.drawable.icon_block_touch);
			} else {
				holder.IV_Block.setImageResource(R.drawable.icon_block_normal);
			}
			holder.IV_Block.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					postBlock(tmpObject.p_id, tmpObject.isBlockEP);
				}
			});
			//刪除
			holder.IV_Delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming calls postDelete with the trans_id and the position captured when
					// this row was bound.
					Dialog_B dialog = new Dialog_B(act){
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							postDelete(tmpObject.trans_id, position);
						}
						@Override
						protected void cancal_BtnListener() {
							super.cancal_BtnListener();
							dismiss();
						}
					};
					dialog.setMessage(String.format("是否刪除\n%s\n%s？", tmpObject.job_mode3, tmpObject.contact));
					dialog.setPositiveText("確定");
					dialog.setNegativeText("取消");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.openTwo(true);
					dialog.show();
				}
			});
			//點選進入此人才的IM聊天室
			holder.LL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closed postings show a toast instead of opening a chat.
					if(tmpObject.isClose){
						Toast.makeText(act, "此職缺已關閉", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(act, com.dorbeDor.IM.Activity_IM.class);
						intent.putExtra("chat_id", tmpObject.chat_id);
						intent.putExtra("company", tmpObject.co_name);
						intent.putExtra("name", tmpObject.job_mode3);
						intent.putExtra("people_id", "");
						intent.putExtra("pid", tmpObject.p_id);
						intent.putExtra("p_sub_id", tmpObject.p_sub_id);
						intent.putExtra("sub_id", tmpObject.sub_id);
						intent.putExtra("Who", tmpObject.contact);
						try{
							// A non-integer TransType leaves the extra out.
							intent.putExtra("TransType", Integer.parseInt(tmpObject.TransType));
						} catch (NumberFormatException ex){}
						intent.putExtra("imcheck", tmpObject.imcheck);
						// Unlike the favourites list, this passes the server-reported favourite
						// flag and the record's trans_id.
						intent.putExtra("isFavorite", tmpObject.isFavorEP);
						intent.putExtra("isBlock", tmpObject.isBlockEP);
						intent.putExtra("isSave", tmpObject.isSave);
						intent.putExtra("trans_id", tmpObject.trans_id);
						act.startActivity(intent);
					}
				}
			});
			
			//***********************************************************
			return convertView;
		}

		/**
		 * Holds this row layout's child views so getView looks them up only when inflating.
		 */
		class ViewHolder {
			LinearLayout LL;
			TextView TV_Date;
			TextView TV_Company;
			TextView TV_JobName;
			TextView TV_Department;
			ImageView IV_Block;
			ImageView IV_Delete;
		}
	}
	
}
