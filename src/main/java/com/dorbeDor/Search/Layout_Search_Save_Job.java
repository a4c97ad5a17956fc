/*
 * Shows the user's saved jobs from the server as a paged list inside a host layout, lets rows be
 * ticked and deleted, and moves a top bar and a bottom menu as the list scrolls. show() attaches
 * the inflated view and asks for page 0 through ForJobSearchAPI, whose callback parses each page
 * into the shared JS list and creates or refreshes ResultAdapter. Reaching the list end requests
 * the next page, while isLoading keeps requests from overlapping and callbacks for a list replaced
 * by a page-0 reload are ignored. Ticked rows show RL_Menu, whose delete button posts their ids
 * and then reloads from page 0.
 */
package com.dorbeDor.Search;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_ForJobSearch;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout_Search_Save_Job
{
	ImageView IV_Loading;
	RelativeLayout ParentView, RL_Wait, RL_Menu;
	LinearLayout tLLL;
	TextView text_Count;
	ListView LV;
	LayoutInflater mInflater;
	View MainView;
	Activity act;
	View_Loading VL;
	
	/**
	 * Filled from the latest page response. Pages run from 0 to TotalPage - 1, and LastPage holds
	 * the server's now_page.
	 */
	int TotalPage = 0,
	LastPage = 0,
	TotalCount = 0;
	/**
	 * Backing list of the adapter. A page-0 request swaps in a new instance, and callbacks compare
	 * against this reference to spot stale responses.
	 */
	ArrayList<JobSearch> JS = new ArrayList<JobSearch>();
	/**
	 * Set when a page request starts and cleared by its callbacks, so only one page request is
	 * active at a time.
	 */
	boolean isLoading = false;
	/**
	 * Scroll tracking for the top bar: old is the previous estimated offset, between the latest
	 * change, y the current scroll of tLLL (0 to scroll_height), header_height the height of the
	 * list's blank header.
	 */
	int old = 0, now = 0, between = 0, y = 0, scroll_height = 0, header_height = 0;
	
	SP_Mem_States sp;
	
	/**
	 * Inflates the layout but does not attach it; show() puts it into ParentView and loads data.
	 */
	public Layout_Search_Save_Job(Activity act, RelativeLayout ParentView, LinearLayout tLLL, TextView text_Count)
	{
		this.act = act;
		this.ParentView = ParentView;
		this.tLLL = tLLL;
		this.text_Count = text_Count;
		VL = new View_Loading(act);
		
		sp = new SP_Mem_States(act);
		
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = mInflater.inflate(R.layout.layout_search_save_job, null, false);
        
        scroll_height = new SP_First_Use(act).getScroll_height();
        header_height = new SP_First_Use(act).getHeader_height();
        
        init();
	}

	private void init()
	{
        IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);
		RL_Wait = (RelativeLayout) MainView.findViewById(R.id.RL_Wait);
		LV = (ListView) MainView.findViewById(R.id.LV);
		// A touch-driven scroll hides the bottom menu and an idle list brings it back.
		LV.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					close_bot();
				}
				else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					open_bot();
				}
			}
			
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				now = getScrollY();
				// The top bar moves only when the estimated offset changed since the last
				// callback.
				if(now != old)
				{
					between = now - old;
					old = now;
					
					// slide the top bar along with the list, clamped to [0, scroll_height]
					if(y < scroll_height || between < 0)
					{
						// Once y reaches scroll_height, further downward deltas are skipped but
						// upward (negative) ones still apply. With scroll_height 100 and y 90, a
						// delta of 30 gives 120, clamped to 100; a later delta of 20 is skipped.
						y += between;
					}
					
					if(y < 0)
					{
						y = 0;
					}
					else
					{
						if(y > scroll_height)
						{
							y = scroll_height;
						}
					}
					
					tLLL.scrollTo(0, y);
				}
				
				// Loads more when the last row is visible, more pages remain and no request is
				// running. With TotalPage 3 and LastPage 1, page 2 is requested; after LastPage
				// becomes 2, 2 < 2 fails and loading stops.
				if(((firstVisibleItem + visibleItemCount) >= totalItemCount) && (LastPage < TotalPage - 1) && (!isLoading))
				{
					RL_Wait.setVisibility(View.VISIBLE);
					loadingHandler.post(loadingRunnable);
					
					ForJobSearchAPI(LastPage + 1);
				}
			}
		});
		
		RL_Menu = (RelativeLayout) MainView.findViewById(R.id.RL_MENU);
		MainView.findViewById(R.id.IB_Cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears every tick, then refreshes rows and hides the menu, but only once an
				// adapter exists.
				Iterator<JobSearch> iterator = JS.iterator();
				while(iterator.hasNext())
				{
					iterator.next().is_checked = false;
				}
				
				if(RA != null)
				{
					RA.notifyDataSetChanged();
					showMenu();
				}
			}
		});
		
		MainView.findViewById(R.id.IB_Delete).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				postDelete();
			}
		});
	}
	
	/**
	 * Estimates the list's scroll offset from the second attached child, taking all rows to share
	 * its height; returns 0 with fewer than two children. First visible position 3, height 200 and
	 * top -50 give 50 + 600 = 650.
	 */
	private int getScrollY()
	{
		View c = LV.getChildAt(1);
		if(c == null)
		{
			return 0;
		}
		
		int firstVisiblePosition = LV.getFirstVisiblePosition();
		int top = c.getTop();
		return - top + firstVisiblePosition * c.getHeight();
	}
	
	/**
	 * Sends the ids of ticked rows for deletion. On success the list is reloaded from page 0 and
	 * each sub_id returned is marked unsaved in DBUtilityIMList.
	 */
	private void postDelete()
	{
		Post_method PM = new Post_method()
		{
			@Override
			public void method_OK(String result)
			{
				try
				{
					JSONObject jObj = new JSONObject(result);
					if(jObj.has("deleteed_sub_id"))
					{
						// Clearing isLoading lets the reload pass the guard in ForJobSearchAPI
						// even if a page request is still running. The loading view started below
						// is stopped by that reload's callback.
						LastPage = 0;
						isLoading = false;
						ForJobSearchAPI(LastPage);
						
						JSONArray tmpJA = jObj.getJSONArray("deleteed_sub_id");
						for(int i = 0;i<tmpJA.length();i++)
						{
							new DBUtilityIMList(act).setIsSave(0, tmpJA.getString(i));
						}
					}
					else
					{
						VL.stop();
						// Falls back to a fixed message when the response carries no ErrorMessage.
						String ErrorMessage = "資料錯誤";
						if(jObj.has("ErrorMessage"))
						{
							ErrorMessage = jObj.getString("ErrorMessage");
						}
						
						Dialog_B DB = new Dialog_B(act)
						{
							@Override
							protected void ok_BtnkListener()
							{
								super.ok_BtnkListener();
								dismiss();
							}
						};
						DB.openTwo(false);
						DB.setMessage(ErrorMessage);
						DB.setPositive_BackgroundResource(R.drawable.btn01_02);
						DB.setPositiveText(R.string.OK);
						DB.show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					VL.stop();
					Toast.makeText(act, "資料錯誤", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void method_Timeout_OK()
			{
				// A retry builds the request again from the rows ticked at that moment.
				postDelete();
			}
			
			@Override
			public void method_Timeout_Cancel()
			{
				VL.stop();
			}
			
			@Override
			public void method_notConnection()
			{
				VL.stop();
			}
		};
		
		VL.start();
		
		// id and sub_id are parallel arrays: entry i of each belongs to the same ticked row.
		JSONArray id = new JSONArray();
		JSONArray sub_id = new JSONArray();
		for(JobSearch js:JS)
		{
			if(js.is_checked)
			{
				id.put(js.id);
				sub_id.put(js.sub_id);
			}
		}
		
		new Api_Action(act, true, id, sub_id, PM);
	}
	
	/**
	 * Attaches MainView only when it is not already the first child, replacing any other content,
	 * then reloads from page 0 with the loading view shown.
	 */
	public void show()
	{
		if(ParentView.getChildCount() > 0)
		{
			if(!ParentView.getChildAt(0).equals(MainView))
			{
				ParentView.removeAllViews();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ParentView.addView(MainView, layoutParams);
			}
		}
		else
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ParentView.addView(MainView, layoutParams);
		}
		
		LastPage = 0;
		
		VL.start();
		
		text_Count.setVisibility(View.VISIBLE);
		
		tLLL.setVisibility(View.VISIBLE);
		
		ForJobSearchAPI(LastPage);
	}
	
	/**
	 * Returns at once while another request is running. Page 0 drops the adapter and the list, so
	 * the response builds a new adapter over a new list.
	 */
	private void ForJobSearchAPI(final int page)
	{
		if(isLoading)
		{
			return;
		}
		isLoading = true;
		
		if(page == 0)
		{
			RA = null;
			JS = new ArrayList<JobSearch>();
		}
		
		// Captured so callbacks can tell whether a later page-0 reload has replaced JS.
		final ArrayList<JobSearch> list = JS;
		Post_method PM = new Post_method()
		{
			@Override
			public void method_OK(String result)
			{
				if(list != JS)
				{
					return;
				}
				try
				{
					JSONObject jObj = new JSONObject(result);
					// myJob is read as a string and parsed as an array. A parse error stops adding
					// at the failing item; items added before it stay and the view is still
					// refreshed.
					JSONArray tmpJA = new JSONArray(jObj.getString("myJob"));
					TotalPage = jObj.getInt("total_page");
					LastPage = jObj.getInt("now_page");
					TotalCount = jObj.getInt("r_count");
					for(int i = 0;i<tmpJA.length();i++)
					{
						JSONObject tmpJO = tmpJA.getJSONObject(i);
						JobSearch tmpJS = new JobSearch();
						tmpJS.id = tmpJO.getString("id");
						tmpJS.sub_id = tmpJO.getString("sub_id");
						// Flags are decoded differently: is_24h and isclose need "1", jobs2_step
						// any nonzero number, big_com_str and sort_no any non-empty string.
						tmpJS.is_24h = tmpJO.getString("is_24h").equals("1");
						tmpJS.is_jobs2_step = tmpJO.getInt("jobs2_step") != 0;
						tmpJS.interview_date = tmpJO.getString("interview_date");
						tmpJS.name = tmpJO.getString("name");
						tmpJS.pay = tmpJO.getString("pay");
						tmpJS.big_com_str = tmpJO.getString("big_com_str").length() > 0;
						tmpJS.sort_no = tmpJO.getString("sort_no").length() > 0;
						tmpJS.isclose = tmpJO.getString("isclose").equals("1");
						tmpJS.co_name = tmpJO.getString("co_name");
						tmpJS.date = tmpJO.getString("date");
						tmpJS.area = tmpJO.getString("area");
						tmpJS.sp = tmpJO.getString("sp");
						tmpJS.com_p_type = tmpJO.getString("com_p_type");
						tmpJS.modify_date = tmpJO.getString("modify_date");
						tmpJS.is_exclusive = tmpJO.getBoolean("comp_exclusive");
						tmpJS.is_video = false;
						
						JS.add(tmpJS);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if(RA == null)
				{
					// The blank header of header_height is added once per ListView, so reloads do
					// not stack headers.
					if(LV.getHeaderViewsCount() == 0)
					{
						TextView empty = new TextView(act);
						empty.setHeight(header_height);
						LV.addHeaderView(empty);
					}
					
					RA = new ResultAdapter(JS);
					LV.setAdapter(RA);
				}
				
				RA.notifyDataSetChanged();
				
				// The page total is appended only when at least one job was counted.
				String tText = String.format(act.getString(R.string.Search_SaveJob_Result), String.valueOf(TotalCount));
				if(TotalCount > 0)
				{
					tText += "/" + String.format(act.getString(R.string.Search_SaveJob_Result1), String.valueOf(TotalPage));
				}
				
				text_Count.setText(tText);
				
				VL.stop();
				
				RL_Wait.setVisibility(View.GONE);
				loadingHandler.removeCallbacks(loadingRunnable);
				
				// Cleared last, after the view is updated, so a scroll callback cannot start the
				// next page earlier.
				isLoading = false;
			}
			
			@Override
			public void method_Timeout_OK()
			{
				if(list != JS)
				{
					return;
				}
				isLoading = false;
				
				// Retries the same page; isLoading is cleared first so the guard lets it through.
				ForJobSearchAPI(page);
			}
			
			@Override
			public void method_Timeout_Cancel()
			{
				if(list != JS)
				{
					return;
				}
				isLoading = false;
				VL.stop();
				RL_Wait.setVisibility(View.GONE);
				loadingHandler.removeCallbacks(loadingRunnable);
			}
			
			@Override
			public void method_notConnection()
			{
				if(list != JS)
				{
					return;
				}
				isLoading = false;
				VL.stop();
				RL_Wait.setVisibility(View.GONE);
				loadingHandler.removeCallbacks(loadingRunnable);
			}
		};
		
		new Api_ForJobSearch(act, 0, page, PM);
		
		// Runs right after the request is sent; after a page-0 reset JS is empty, so the menu is
		// hidden.
		showMenu();
	}
	
	/**
	 * Shows RL_Menu if any row is ticked, otherwise hides it.
	 */
	private void showMenu()
	{
		for(JobSearch js: JS)
		{
			if(js.is_checked)
			{
				RL_Menu.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		RL_Menu.setVisibility(View.GONE);
	}
	
	/**
	 * Animates RL_Menu's content scroll back to 0 over 350 ms, from wherever close_bot left it.
	 */
	private void open_bot()
	{
		ObjectAnimator oa = ObjectAnimator.ofInt(RL_Menu, "scrollY", RL_Menu.getScrollY(), 0);
		oa.setDuration(350);
		oa.start();
	}
	
	private void close_bot()
	{
		// Scrolls RL_Menu's content by minus its own height, moving it down out of view.
		ObjectAnimator oa = ObjectAnimator.ofInt(RL_Menu, "scrollY", RL_Menu.getScrollY(), -RL_Menu.getHeight());
		oa.setDuration(350);
		oa.start();
	}
	
	/**
	 * Null until the first page response builds it, and reset by each page-0 request.
	 */
	ResultAdapter RA;
	class ResultAdapter extends ArrayAdapter<JobSearch>
	{
		protected LayoutInflater mInflater;

		public ResultAdapter(List<JobSearch> mItems)
		{
			super(act, R.layout.listview_search_save_job, mItems);
			
			mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Ignores null observers instead of passing them to the superclass.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			if(observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}

		/**
		 * Reuses the ViewHolder kept in the row's tag. Listeners are set on every bind so they act
		 * on the item now shown, not the one the recycled row showed before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listview_search_save_job, parent, false);
				
				holder = new ViewHolder();
				holder.RL = (RelativeLayout) convertView.findViewById(R.id.RL);
				holder.TV_Title = (TextView) convertView.findViewById(R.id.TV_Title);
				holder.TV_Company = (TextView) convertView.findViewById(R.id.TV_Company);
				holder.TV_Area = (TextView) convertView.findViewById(R.id.TV_Area);
				holder.TV_Payroll = (TextView) convertView.findViewById(R.id.TV_Payroll);
				holder.TV_WorkExperience = (TextView) convertView.findViewById(R.id.TV_WorkExperience);
				holder.TV_SP = (TextView) convertView.findViewById(R.id.TV_SP);
				holder.IV_Title = (ImageView) convertView.findViewById(R.id.IV_Title);
				holder.CB = (CheckBox) convertView.findViewById(R.id.CB);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final JobSearch tmpObject = getItem(position);
			
			holder.RL.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closed jobs only show a short message; others open a detail dialog for the
					// item's id, sub_id and name, with both callbacks left empty.
					if(tmpObject.isclose)
					{
						Toast.makeText(act, "此職缺已關閉", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Dialog_Search_Result_Deatil DialogDetail = new Dialog_Search_Result_Deatil(Layout_Search_Save_Job.this,
								act, tmpObject.id, tmpObject.sub_id, tmpObject.name) {
							@Override
							public void notifyDataSetChanging(String SaveJobTitle, boolean is_add) {

							}

							@Override
							public void close_Dialog() {

							}
						};
						DialogDetail.show();
					}
				}
			});
			
			if(tmpObject.isclose)
			{
				// Closed jobs get a fixed prefix before the title.
				holder.TV_Title.setText("[已關閉]" + tmpObject.name);
			}
			else
			{
				holder.TV_Title.setText(tmpObject.name);
			}
			
			holder.TV_Company.setText(tmpObject.co_name);
			holder.TV_Area.setText(tmpObject.area);
			holder.TV_Payroll.setText(tmpObject.pay);
			holder.TV_WorkExperience.setText(tmpObject.WorkExperience);
			holder.TV_SP.setText(tmpObject.sp);
			
			// recycled rows may have had the icon hidden
			holder.IV_Title.setVisibility(View.VISIBLE);
			// Icon priority is video, exclusive, 24h, then jobs2_step; with none set the icon is
			// hidden. Items built in this class set is_video to false, so the video icon does not
			// appear for them.
			if(tmpObject.is_video)
			{
				holder.IV_Title.setImageResource(R.drawable.icon_bsvedio);
			}
			else
			{
				if(tmpObject.is_exclusive)
				{
					holder.IV_Title.setImageResource(R.drawable.icon_sort_exclusive);
				}
				else if(tmpObject.is_24h)
				{
					holder.IV_Title.setImageResource(R.drawable.icon_sort_24h);
				}
				else if(tmpObject.is_jobs2_step)
				{
					holder.IV_Title.setImageResource(R.drawable.icon_sort_urgent);
				}
				else
				{
					holder.IV_Title.setVisibility(View.GONE);
				}
			}
			
			final ViewHolder holder1 = holder;
			holder.CB.setChecked(tmpObject.is_checked);
			holder.CB.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggles the item's flag and syncs the checkbox to it, so the model stays the
					// source of truth when the row is recycled.
					tmpObject.is_checked = !tmpObject.is_checked;
					holder1.CB.setChecked(tmpObject.is_checked);
					showMenu();
				}
			});
			
			return convertView;
		}
		
		class ViewHolder
		{
			RelativeLayout RL;
			TextView TV_Title, TV_Company, TV_Area, TV_Payroll, TV_WorkExperience, TV_SP;
			ImageView IV_Title;
			CheckBox CB;
		}
	}

	/**
	 * Bound to the looper of the thread that builds this object, where the frame runnable runs.
	 */
	Handler loadingHandler = new Handler();
	/**
	 * Index of the next frame to show, wrapping from 2 back to 0.
	 */
	int loadingImage = 0;
	/**
	 * Cycles three frames every 300 ms and reposts itself until removeCallbacks is called when a
	 * page request ends.
	 */
	Runnable loadingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			switch (loadingImage)
			{
				case 0:
					IV_Loading.setImageResource(R.drawable.loading01_01);
					break;

				case 1:
					IV_Loading.setImageResource(R.drawable.loading01_02);
					break;

				case 2:
					IV_Loading.setImageResource(R.drawable.loading01_03);
					break;
			}
			
			loadingImage++;
			if(loadingImage > 2)
			{
				loadingImage = 0;
			}
			
			loadingHandler.postDelayed(this, 300);
		}
	};

}
