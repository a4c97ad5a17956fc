/*
 * Shows one day of a calendar, taken from a JSON array of day records, and lets the user open
 * explanation and feast drawers in the hosting activity. onCreateView inflates the layout once and
 * caches it with its views. onActivityCreated then takes the record at the page index from the
 * arguments, sets a Calendar to that record's date at midnight, and wraps the record in
 * DayPageData. Four zone setters then fill the screen, so those fields must be set before the
 * setters run. A shared click listener fills and opens ResultActivity drawers. They show item
 * explanations looked up in FarmerActivity.feJsonArray, or per-month views of the year's entries
 * from FarmerActivity.futJsonArray.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_datas.MonthPageData;
import com.dorbeDor.farmer_view.Feasts_month;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;
import com.dorbeDor.farmercalendar.ResultActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be a ResultActivity, because the click handlers cast to it. Its intent
 * must carry the "keyword" and "canB" extras, and also "json" when allja is not passed in.
 */
public class ResultPagerFragment extends Fragment{
	TextView feasts_text2;
	TextView should_text;
	TextView avoid_text;
	TextView rush_text;
	TextView lucky_text;
	TextView position_text;
	TextView guitar_god_text;
	TextView twelve_kanstar_text;
	TextView twenty_eight_stars_text;
	TextView ominous_text;
	TextView top_year;
	TextView top_month;
	TextView top_right1;
	TextView top_right2;
	TextView day_t;
	TextView farmer_day_t;
	TextView feasts_t;
	TextView feasts_t2;
	LinearLayout top_right;
	LinearLayout should_ll;
	LinearLayout avoid_ll;
	/**
	 * The one record of allja that this page shows, picked by mMonthIndex.
	 */
	JSONObject jsonObj;
	DayPageData Dpd;
	MonthPageData Mpd;
	/**
	 * The shown record's solar date at midnight; setFirst_zone reads the weekday and day of month
	 * from it.
	 */
	Calendar calendar;
	JSONArray allja;
	TextView nine_text;
	Feasts_month feast;

	/**
	 * Bundle key for the index into allja.
	 */
	final String ARG_PAGE = "page";
	/**
	 * Kept across view re-creation, so onCreateView returns the same inflated tree and found views
	 * instead of inflating again.
	 */
	View rootView;
	int mMonthIndex;
	 
    /**
     * With this constructor allja stays null, and onActivityCreated parses it from the intent's
     * "json" extra.
     */
    public ResultPagerFragment() {}
    
    public ResultPagerFragment(JSONArray allja){
    	this.allja = allja;
    }
 	
    public ResultPagerFragment newInstance(int page) {
    	// The new fragment gets this instance's allja; only the page index goes through the
    	// arguments bundle. A re-created fragment reads allja again from the activity's intent.
    	ResultPagerFragment fragment = new ResultPagerFragment(allja);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null)
        {
			rootView = inflater.inflate(R.layout.fragment_date, container, false);
			top_right = (LinearLayout) rootView.findViewById(R.id.top_right);
			top_year = (TextView) rootView.findViewById(R.id.top_year);
			top_month = (TextView) rootView.findViewById(R.id.top_month);
			top_right1 = (TextView) rootView.findViewById(R.id.top_right1);
			top_right2 = (TextView) rootView.findViewById(R.id.top_right2);
			day_t = (TextView) rootView.findViewById(R.id.day_t);
			farmer_day_t = (TextView) rootView.findViewById(R.id.farmer_day_t);
			feasts_t = (TextView) rootView.findViewById(R.id.feasts_t);
			feasts_t2 = (TextView) rootView.findViewById(R.id.feasts_t2);
			should_ll = (LinearLayout) rootView.findViewById(R.id.should_ll);
			avoid_ll = (LinearLayout) rootView.findViewById(R.id.avoid_ll);
	    	feasts_text2 = (TextView) rootView.findViewById(R.id.feasts_text2);
	    	should_text = (TextView) rootView.findViewById(R.id.should_text);
	    	avoid_text = (TextView) rootView.findViewById(R.id.avoid_text);
	    	rush_text = (TextView) rootView.findViewById(R.id.rush_text);
	    	lucky_text = (TextView) rootView.findViewById(R.id.lucky_text);
	    	position_text = (TextView) rootView.findViewById(R.id.position_text);
	    	guitar_god_text = (TextView) rootView.findViewById(R.id.guitar_god_text);
	    	twelve_kanstar_text = (TextView) rootView.findViewById(R.id.twelve_kanstar_text);
	    	twenty_eight_stars_text = (TextView) rootView.findViewById(R.id.twenty_eight_stars_text);
	    	nine_text = (TextView) rootView.findViewById(R.id.nine_text);
	    	ominous_text = (TextView) rootView.findViewById(R.id.ominous_text);
        }
        return rootView;
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container so it can be attached again when
        // onCreateView returns it next time.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        parentViewGroup.removeView(rootView);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The arguments must have been set, as newInstance does; otherwise getArguments returns
		// null here.
		mMonthIndex = getArguments().getInt(ARG_PAGE);
		try {
			if (allja == null)
				allja = new JSONArray(getActivity().getIntent().getExtras().getString("json"));
			jsonObj = allja.getJSONObject(mMonthIndex);
			calendar = Calendar.getInstance();
			// The month string is 1-based and Calendar.MONTH is 0-based, so a parsed month of 3
			// becomes 2.
			calendar.set(Calendar.YEAR, Integer.parseInt(TimeProject.substringYear(jsonObj.getString("solar_date"))));
			calendar.set(Calendar.MONTH, Integer.parseInt(TimeProject.substringMonth(jsonObj.getString("solar_date"))) - 1);
			calendar.set(Calendar.DATE, Integer.parseInt(TimeProject.substringDay(jsonObj.getString("solar_date"))));
			// Clears the time fields so the calendar holds only the date, not the current time of
			// day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Dpd = new DayPageData(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setTop_zone();
		setFirst_zone();
		setSecond_zone();
		setThird_zone();
	}
	 
	private void setTop_zone(){
		DayPageData base = new DayPageData(0);
		// The base record's solar_date is split on "-", and its first part is used as the base
		// year.
		String[] base_date = base.getSolar_date().split("-");
		try {
			int date_year = Integer.parseInt(TimeProject.substringYear(jsonObj.getString("solar_date")));
			int date_month = Integer.parseInt(TimeProject.substringMonth(jsonObj.getString("solar_date")));
			// months counted from the year of the first day page
			int mid_month = 12 * (date_year-Integer.parseInt(base_date[0])) + (date_month - 1); 
			// Example: a base year of 2019 and a record in March 2020 give 12 * 1 + 2 = 14, which
			// is the index passed to MonthPageData.
			Mpd = new MonthPageData(mid_month);
			top_year.setText(String.format("陽曆 %s年", TimeProject.substringYear(Mpd.getSolar_date())));
			top_month.setText(TimeProject.substringMonth(Mpd.getSolar_date()));
			// substring(0, 5) keeps the first five characters of the time string, so that string
			// must be at least five long.
			top_right1.setText(String.format("%s %s月%s日 %s", Mpd.getFeasts(), TimeProject.substringMonth(Mpd.getSolar_date()),TimeProject.substringDay(Mpd.getSolar_date()), Mpd.getSolar_time().substring(0, 5)));
			top_right2.setText(String.format("%s %s月%s日 %s", Mpd.getFeasts2(), TimeProject.substringMonth(Mpd.getSolar_date2()),TimeProject.substringDay(Mpd.getSolar_date2()), Mpd.getSolar_time2().substring(0, 5)));
		} catch (JSONException e) {
			// On a JSON failure the right-hand texts are blanked, but the click listener below is
			// still attached.
			top_right1.setText("");
			top_right2.setText("");
			e.printStackTrace();
		}
		top_right.setOnClickListener(clickListener);
	}
	
	private void setFirst_zone(){ 
		// Holidays, and otherwise Sundays (DAY_OF_WEEK 1) and Saturdays (7), get colour text_3 on
		// all four header texts.
		if(Dpd.getIsHoliday()){
			day_t.setTextColor(getResources().getColor(R.color.text_3));
			farmer_day_t.setTextColor(getResources().getColor(R.color.text_3));
			feasts_t.setTextColor(getResources().getColor(R.color.text_3));
			feasts_t2.setTextColor(getResources().getColor(R.color.text_3));
		} else {
			int week_day = calendar.get(Calendar.DAY_OF_WEEK);
			if(week_day == 1 || week_day == 7){
				day_t.setTextColor(getResources().getColor(R.color.text_3));
				farmer_day_t.setTextColor(getResources().getColor(R.color.text_3));
				feasts_t.setTextColor(getResources().getColor(R.color.text_3));
				feasts_t2.setTextColor(getResources().getColor(R.color.text_3));
			}
		}
		
		day_t.setText(calendar.get(Calendar.DATE)+"");
		farmer_day_t.setText("農曆 "+TimeProject.returnFarmerStr(Dpd.getLunar_calendar()) + TimeProject.returnWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		feasts_t.setText(Dpd.getFName());
		feasts_t2.setText(Dpd.getFeasts());
	}
	
	private void setSecond_zone(){
		String[] keyword = getActivity().getIntent().getExtras().getStringArray("keyword");
		// Attribution is cut at offsets 3 and 6. The first three characters go through
		// getZodiacName, the next three are kept as they are, and the rest follows after a space,
		// so the string needs at least six characters.
		String feasts_text2_str = TimeProject.getZodiacName(Dpd.getAttribution().substring(0, 3))
								+ Dpd.getAttribution().substring(3, 6) + " "
								+ Dpd.getAttribution().substring(6);
		feasts_text2.setText(feasts_text2_str);
		should_text.setText((Dpd.getSuitable()).replace(",", "、"));
		avoid_text.setText((Dpd.getUnsuitable()).replace(",", "、"));
		// canB chooses the target: when true, keywords are coloured text_8 in the suitable list;
		// otherwise they are coloured text_9 in the unsuitable list.
		if(getActivity().getIntent().getExtras().getBoolean("canB")){
			for(int i = 0;i < keyword.length;i++)
				fontcolor(should_text,keyword[i], getResources().getColor(R.color.text_8)); 
		} else {
			for(int i = 0;i < keyword.length;i++)
				fontcolor(avoid_text,keyword[i], getResources().getColor(R.color.text_9));
		}
		rush_text.setText(Dpd.getZodiac_signs() + " / "+Dpd.getThree_bad_position());
		lucky_text.setText((Dpd.getLuckytime()).replace(",", "、"));
		should_ll.setOnClickListener(clickListener);
		avoid_ll.setOnClickListener(clickListener);
	}
	
	private void setThird_zone(){
		position_text.setText(Dpd.getPosition());
		guitar_god_text.setText((Dpd.getPropitious()).replace(",", "、"));
		twelve_kanstar_text.setText(Dpd.getTwelve());
		twenty_eight_stars_text.setText(Dpd.getTwenty_eight());
		nine_text.setText(Dpd.getNine());
		ominous_text.setText((Dpd.getOminous()).replace(",", "、"));
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ResultActivity activity = (ResultActivity) getActivity();
			switch (v.getId()) {
			case R.id.should_ll:
				// Fills and opens the drawer only when it is closed, so an open drawer keeps its
				// content.
				if(!activity.slidingdraw1.isOpened()){
					activity.explain_text.setText("宜");
					activity.explain_text.setTextColor(getResources().getColor(R.color.text_8));
					setSimpleAdapter(activity.explanation_list, true);
					activity.slidingdraw1.animateOpen(); 
					activity.mask.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.avoid_ll:
				if(!activity.slidingdraw1.isOpened()){
					activity.explain_text.setText("忌");
					activity.explain_text.setTextColor(getResources().getColor(R.color.text_9));
					setSimpleAdapter(activity.explanation_list, false);
					activity.slidingdraw1.animateOpen(); 
					activity.mask.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.top_right:
				// Rebuilds the feast list on every click, even when the drawer is already open.
				addAllFeastsView();
				if(!activity.slidingdraw2.isOpened()){
					activity.slidingdraw2.animateOpen(); 
					activity.mask.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			} 
		} 
	};
 
	private void addAllFeastsView() {
		try {
			ResultActivity activity = (ResultActivity) getActivity();
			activity.feasts_list.removeAllViews();// 避免重複加入同樣的東西!    
			// The year comes from the activity's current pager item, which is not necessarily this
			// fragment's mMonthIndex.
			activity.feasts_text.setText(String.format("%s節氣", TimeProject.substringYear(allja.getJSONObject(activity.mViewPager.getCurrentItem()).getString("solar_date"))));
			JSONArray ja = new JSONArray();
			// Keeps only the futJsonArray entries whose solar_date falls in that year, in their
			// original order.
			for(int i = 0; i < FarmerActivity.futJsonArray.length(); i++){
				if(isAllYear(TimeProject.substringYear(allja.getJSONObject(activity.mViewPager.getCurrentItem()).getString("solar_date")), FarmerActivity.futJsonArray.getJSONObject(i).getString("solar_date")))
					ja.put(FarmerActivity.futJsonArray.getJSONObject(i));
			}
			Calendar cal = Calendar.getInstance();
			// The month of the first kept entry becomes the only month expanded at first. With no
			// kept entries, getJSONObject(0) throws, and the exception is caught below.
			cal.setTime(TimeProject.myFormatter.parse(ja.getJSONObject(0).getString("solar_date")));
			int resource_Month  = cal.get(Calendar.MONTH) + 1;
			int month = 0;
			// month starts at 0, so the first entry always starts a group. A new Feasts_month is
			// made each time the month changes, from that entry and the one after it.
			for(int j = 0; j < ja.length(); j++){
				Date mDte = TimeProject.myFormatter.parse(ja.getJSONObject(j).getString("solar_date"));
				if(month != (mDte.getMonth() + 1)){
					month = mDte.getMonth() + 1;
					// If the last entry starts a new month, getJSONObject(j + 1) throws. The
					// exception is caught below, so the list stays as built up to that point.
					feast = new Feasts_month(getActivity(), month, ja.getJSONObject(j) ,ja.getJSONObject(j+1));
					activity.feasts_list.addView(feast.returnView());
					if(month == resource_Month)
						feast.setVisible();
					else
						feast.setGone();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * True when the year part of sday equals xyear as a string.
	 */
	private boolean isAllYear(String xyear, String sday){
		String year = TimeProject.substringYear(sday);
		if(xyear.equals(year))
			return true;
		return false;
	}
 
	private void setSimpleAdapter(ListView lv, boolean isS){
		String[] from = { "name","con" };
		int[] to = {R.id.explanation_name, R.id.explanation_con};
		// Each map's "name" and "con" values go to explanation_name and explanation_con in each
		// row of term_explanation_l.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(isS), R.layout.term_explanation_l, from, to);
		lv.setAdapter(adapter);
	}
  
	/**
	 * Builds one row per comma-separated item of the suitable or unsuitable string, with the
	 * item's explanation as "con".
	 */
	private List<HashMap<String,Object>> getData(boolean isS) {
		DayPageData d = Dpd;
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String,Object>>();
		String[] is;
		if(isS)
			is = d.getSuitable().split(",");
		else
			is = d.getUnsuitable().split(",");
		String[] con = new String[is.length];
		for(int j = 0;j < is.length;j++){
			// If any item equals this literal, a single row holding the whole unsplit string and
			// an empty "con" is returned, and no lookup is done.
			if(is[j].equals("宜事少取！")){
				HashMap<String, Object> map = new HashMap<String, Object>();
				if(isS)
					map.put("name", d.getSuitable());	
				else 
					map.put("name", d.getUnsuitable());	
				map.put("con", "");
				mylist.add(map);
				return mylist;
			}
		}
		try {	
			// For each item, scans the explainarr of every feJsonArray entry in order. The
			// labelled break stops at the first matching explain_name, and an item with no match
			// keeps a null con.
			for(int i=0; i<is.length; i++){
				int m = 0;
				firststep:
				while(m < FarmerActivity.feJsonArray.length()) {
					JSONArray yearKajan = FarmerActivity.feJsonArray.getJSONObject(m).getJSONArray("explainarr");
					for(int k = 0; k < yearKajan.length(); k++){
						String name = yearKajan.getJSONObject(k).getString("explain_name");
						if(is[i].equals(name)){
							con[i] = yearKajan.getJSONObject(k).getString("explain");
							break firststep;
						}
					}
				m++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for(int j=0;j < is.length;j++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A full-width colon follows each name in the row.
			map.put("name", is[j]+"：");	
			map.put("con", con[j]);		
			mylist.add(map);
		}
		return mylist;
	}
	
    /**
     * Colours every non-overlapping match of ks in the view's current text. The search resumes at
     * the end of each match, so in "aaa" the key "aa" is coloured once, at offset 0.
     */
    private  void fontcolor(TextView tv, String ks,int color){
    	Spannable spannable = new SpannableString(tv.getText());
        int index = TextUtils.indexOf(spannable, ks);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index,
            		index + ks.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = TextUtils.indexOf(spannable, ks, index + ks.length());
        }
    	tv.setText(spannable); 
    } 
  
}
