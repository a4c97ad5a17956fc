/*
 * Shows one month header per pager page and builds the yearly feast list in FarmerActivity's
 * drawer. On activity creation it loads MonthPageData for the page index and fills the year, the
 * month and two feast lines. A tap on the right-hand header rebuilds the drawer for the year of
 * the month pager's current page: it filters FarmerActivity.futJsonArray down to that year into
 * jsonArr, then adds one Feasts_month group per month. A tap on the month area opens the
 * date-selection drawer in step with the month pager.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_datas.MonthPageData;
import com.dorbeDor.farmer_datas.returnSelectMonth;
import com.dorbeDor.farmer_view.Feasts_month;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class MonthPagerFragment extends Fragment {
	/**
	 * Bundle key written by newInstance and read in onActivityCreated.
	 */
	final String M_PAGE = "page";
	View rootView;
	FarmerActivity mainObj;
	Feasts_month feast;
	/**
	 * Filled by getAllFeastsArray with that year's entries. addAllFeastsView reads it right after.
	 */
	JSONArray jsonArr;
	MonthPageData Mpd;
	LinearLayout  top_right;
	LinearLayout  month_touch;
	TextView top_year;
	TextView top_month;
	TextView top_right1;
	TextView top_right2;

	public MonthPagerFragment newInstance(int page) {
		MonthPagerFragment fm = new MonthPagerFragment();
		Bundle args = new Bundle();
		args.putInt(M_PAGE, page);
		fm.setArguments(args);
		return fm;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused. onDestroyView detaches it so it can be
		// returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_month, container, false);
			top_right = (LinearLayout) rootView.findViewById(R.id.top_right);
			month_touch = (LinearLayout) rootView.findViewById(R.id.month_touch);
			top_year = (TextView) rootView.findViewById(R.id.top_year);
			top_month = (TextView) rootView.findViewById(R.id.top_month);
			top_right1 = (TextView) rootView.findViewById(R.id.top_right1);
			top_right2 = (TextView) rootView.findViewById(R.id.top_right2);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainObj = (FarmerActivity) getActivity();
		Mpd = new MonthPageData(getArguments().getInt(M_PAGE));
		setTop_zone();
	}

	private void setTop_zone(){
		top_year.setText(String.format("陽曆 %s年", TimeProject.substringYear(Mpd.getSolar_date())));
		top_month.setText(TimeProject.substringMonth(Mpd.getSolar_date()));
		// Each feast line shows name, month, day and the first five characters of the solar time.
		// A time shorter than five characters makes substring throw.
		top_right1.setText(String.format("%s %s月%s日 %s",
				Mpd.getFeasts(), 
				TimeProject.substringMonth(Mpd.getSolar_date()),
				TimeProject.substringDay(Mpd.getSolar_date()),
				Mpd.getSolar_time().substring(0,5))
		);
		top_right2.setText(String.format("%s %s月%s日 %s",
				Mpd.getFeasts2(),
				TimeProject.substringMonth(Mpd.getSolar_date2()),
				TimeProject.substringDay(Mpd.getSolar_date2()),
				Mpd.getSolar_time2().substring(0,5))
		);
		top_right.setOnClickListener(clickListener);
		month_touch.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_right://農曆清單
				// The list is rebuilt on every tap, even when the drawer is already open.
				addAllFeastsView();
				if (!mainObj.slidingdraw2.isOpened()){
					mainObj.slidingdraw2.animateOpen();
					mainObj.mask.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.month_touch:
				if (!mainObj.slidingdraw3.isOpened()){
					mainObj.slidingdraw3.animateOpen();
					mainObj.selDay.setCurrentItem(mainObj.month_pager.getCurrentItem(), false);
					mainObj.txtTitleGregorian.setText(new returnSelectMonth(mainObj.month_pager.getCurrentItem()).toString());
					mainObj.mask.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void addAllFeastsView(){
		// Clears the previous year's groups before new ones are added.
		mainObj.feasts_list.removeAllViews();
		
		mainObj.feasts_text.setText(String.format("%d節氣", getYear()));
		getAllFeastsArray(getYear());
		
		try {
			// Date.getMonth is 0-based, so one is added. The month of the first entry decides
			// which group starts visible.
			int month = TimeProject.myFormatter.parse(jsonArr.getJSONObject(0).getString("solar_date")).getMonth()+1;
			// Starts at 0, which matches no month 1–12, so the first entry always opens a group.
			int check = 0;
			for (int a = 0; a < jsonArr.length(); a++){//依照不同月份把節慶放入不同Layout
				int nowmonth = TimeProject.myFormatter.parse(jsonArr.getJSONObject(a).getString("solar_date")).getMonth()+1; 
				// A new group starts whenever the month changes. This assumes entries are in date
				// order, otherwise a month that reappears later gets a second group.
				if (check != nowmonth){
					check = nowmonth;
					// Each group is built from the entry that opens its month and the entry that
					// follows it.
					feast = new Feasts_month(getActivity(),check,jsonArr.getJSONObject(a),jsonArr.getJSONObject(a+1));

					mainObj.feasts_list.addView(feast.returnView());
					
					// Only the first month's group is expanded; the others start hidden.
					if (check == month)
						feast.setVisible();
					else
						feast.setGone();
				}
			}
		} catch (JSONException e) {e.printStackTrace();} 
		  catch (ParseException e) {e.printStackTrace();}
	}
	
	//取出現在的IndexPage的年
	private int getYear(){
		// Counts months from January 1 of the year of entry 0, the same base the day pages use.
		String[] startday = new DayPageData(0).getSolar_date().split("-");
		
		Calendar cc = Calendar.getInstance();
		cc.set(Calendar.YEAR, Integer.parseInt(startday[0]));
		cc.set(Calendar.MONTH, 0);
		cc.set(Calendar.DATE, 1);
		cc.set(Calendar.HOUR_OF_DAY, 0);
		cc.set(Calendar.MINUTE, 0);
		cc.set(Calendar.SECOND, 0);
		cc.set(Calendar.MILLISECOND, 0);

		// Lenient rollover turns the month offset into a year. For example, offset 14 from year Y
		// gives month 14, which is March of Y+1, so Y+1 is returned.
		cc.set(Calendar.MONTH, cc.get(Calendar.MONTH)+mainObj.month_pager.getCurrentItem()); 
		return cc.get(Calendar.YEAR);
	}
	
	private void getAllFeastsArray(int number){
		// A new array on each call, so earlier results do not pile up. A JSONException skips only
		// that entry.
		jsonArr = new JSONArray();
		for (int a = 0; a < FarmerActivity.futJsonArray.length(); a++){
			try {
				String nowdate = FarmerActivity.futJsonArray.getJSONObject(a).getString("solar_date");
				if (isAllYear(number,nowdate)){
					jsonArr.put(FarmerActivity.futJsonArray.getJSONObject(a));
				}
			} catch (JSONException e) {e.printStackTrace();}
		}
	}
	
	private boolean isAllYear(int number,String data){
		// Compares the year part of the date string as an integer.
		if (number == Integer.parseInt(TimeProject.substringYear(data))){
			return true;
		} else {
			return false;
		}
	}
}
