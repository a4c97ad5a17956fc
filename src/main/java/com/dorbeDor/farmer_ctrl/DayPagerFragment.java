/*
 * Shows one calendar day per pager page, using the page index both as a day offset and as the
 * index into the day data. Once the activity exists, the fragment builds a Calendar for the page's
 * date, loads a DayPageData for the same index, and fills three zones of text. It also wires taps
 * that open FarmerActivity's sliding drawers. Tapping the suitable or unsuitable rows builds a
 * list of terms with their explanations, looked up in FarmerActivity.feJsonArray. The cached root
 * view is reused across view re-creations, so onDestroyView detaches it from its old parent.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_datas.returnSelectMonth;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DayPagerFragment extends Fragment{
	/**
	 * Bundle key shared by newInstance and onActivityCreated for the page index.
	 */
	final String D_PAGE = "page";
	DayPageData Dpd;
	/**
	 * Holds Jan 1 of the first data year until setToday shifts it by the page index.
	 */
	Calendar firstdayC;
	View rootView;

	TextView day_t;
	TextView farmer_day_t;
	TextView feasts_t;
	TextView feasts_t2;
	LinearLayout should_ll;
	LinearLayout avoid_ll;
	LinearLayout day_touch;
	TextView feasts_text2;
	TextView should_text;
	TextView avoid_text;
	TextView rush_text;
	TextView lucky_text;
	TextView position_text;
	TextView guitar_god_text;
	TextView twelve_kanstar_text;
	TextView twenty_eight_stars_text;
	TextView nine_text;
	TextView ominous_text;
	
	/**
	 * Called on a throwaway instance; the returned fragment is a separate object that carries the
	 * page index in its arguments.
	 */
	public DayPagerFragment newInstance(int page) {
        DayPagerFragment fm = new DayPagerFragment();
        Bundle args = new Bundle();
        args.putInt(D_PAGE, page);
        
        fm.setArguments(args);
        return fm;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its lookups are built only once per fragment instance; later calls return
		// the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_day,container, false);
			day_touch = (LinearLayout)rootView.findViewById(R.id.day_touch);
			day_t = (TextView) rootView.findViewById(R.id.day_t);
			farmer_day_t = (TextView) rootView.findViewById(R.id.farmer_day_t);
			feasts_t = (TextView) rootView.findViewById(R.id.feasts_t);
			feasts_t2 = (TextView) rootView.findViewById(R.id.feasts_t2);
			should_ll = (LinearLayout)rootView.findViewById(R.id.should_ll);
			avoid_ll = (LinearLayout)rootView.findViewById(R.id.avoid_ll);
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
	    // Detaching the cached view from its parent lets onCreateView return it again and place it
	    // in a new container.
	    super.onDestroyView();
	    ((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//開始日期
		String[] firstday = new DayPageData(0).getSolar_date().split("-");
		// The calendar starts at midnight on January 1 of the year of entry 0, not on entry 0's
		// own date, so page offsets count from the start of that year.
		firstdayC = Calendar.getInstance(); 
		firstdayC.set(Calendar.YEAR, Integer.parseInt(firstday[0]));
		firstdayC.set(Calendar.MONTH, 0);
		firstdayC.set(Calendar.DATE, 1);
		firstdayC.set(Calendar.HOUR_OF_DAY, 0);
        firstdayC.set(Calendar.MINUTE, 0);
        firstdayC.set(Calendar.SECOND, 0);
        firstdayC.set(Calendar.MILLISECOND, 0);
        
        // Calendar is lenient by default, so an oversized DATE rolls forward. For example, page 40
        // gives DATE 41 in January, which becomes February 10.
        setToday(getArguments().getInt(D_PAGE));
        
        // The day data is indexed by the same page number as the calendar offset.
        Dpd = new DayPageData(getArguments().getInt(D_PAGE));
        
        setFirst_zone();
        setSecond_zone();
        setThird_zone();
	}

	private void setToday(int number){
		// Adds the offset to the current DATE. This must run after the Jan 1 setup in
		// onActivityCreated.
		firstdayC.set(Calendar.DATE, (firstdayC.get(Calendar.DATE)+number));
	}
	
	private void setFirst_zone(){
		// Holidays, Sundays (1) and Saturdays (7) get colour text_3 in the header. Other days keep
		// the colours set in the layout.
		if ( Dpd.getIsHoliday() ){
			day_t.setTextColor(getResources().getColor(R.color.text_3));
			farmer_day_t.setTextColor(getResources().getColor(R.color.text_3));
			feasts_t.setTextColor(getResources().getColor(R.color.text_3));
			feasts_t2.setTextColor(getResources().getColor(R.color.text_3));
		} else {
			switch (firstdayC.get(Calendar.DAY_OF_WEEK)) {
			case 1://日
			case 7://六
				day_t.setTextColor(getResources().getColor(R.color.text_3));
				farmer_day_t.setTextColor(getResources().getColor(R.color.text_3));
				feasts_t.setTextColor(getResources().getColor(R.color.text_3));
				feasts_t2.setTextColor(getResources().getColor(R.color.text_3));
				break;
			}
		}
		
		day_t.setText(firstdayC.get(Calendar.DATE)+"");
		// Combines the lunar date string with the weekday text taken from the page's Calendar.
		farmer_day_t.setText("農曆 "+TimeProject.returnFarmerStr(Dpd.getLunar_calendar())+TimeProject.returnWeek(firstdayC.get(Calendar.DAY_OF_WEEK)));
		feasts_t.setText(Dpd.getFName());
		feasts_t2.setText(Dpd.getFeasts());
		day_touch.setOnClickListener(clickListener);
	}


	private void setSecond_zone(){
		//歲次
		String year ="",month = "",day = "";
		// The attribution string is cut at fixed positions: characters 0–2 form the year part,
		// which is mapped through getZodiacName, 3–5 the month, and the rest the day. It must be
		// at least six characters long or substring throws.
		year = Dpd.getAttribution().substring(0, 3);
		month = Dpd.getAttribution().substring(3, 6)+" ";
		day = Dpd.getAttribution().substring(6);
		feasts_text2.setText(TimeProject.getZodiacName(year)+month+day);
		// Comma-separated lists are shown joined with the ideographic comma.
		should_text.setText(Dpd.getSuitable().replace(",", "、"));
		avoid_text.setText(Dpd.getUnsuitable().replace(",", "、"));
		rush_text.setText(Dpd.getZodiac_signs()+" / "+Dpd.getThree_bad_position());
		lucky_text.setText(Dpd.getLuckytime().replace(",", "、"));
		should_ll.setOnClickListener(clickListener);
		avoid_ll.setOnClickListener(clickListener);
	}

	private void setThird_zone(){
		position_text.setText(Dpd.getPosition());
		guitar_god_text.setText(Dpd.getPropitious().replace(",", "、"));
		twelve_kanstar_text.setText(Dpd.getTwelve());
		twenty_eight_stars_text.setText(Dpd.getTwenty_eight());  
		nine_text.setText(Dpd.getNine());
		ominous_text.setText(Dpd.getOminous().replace(",", "、"));
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each branch opens its drawer only when it is closed, so repeated taps do not refill
			// the list or restart the animation.
			FarmerActivity act = (FarmerActivity)getActivity();
			switch (view.getId()) {
			case R.id.should_ll://宜
				if (!act.slidingdraw1.isOpened()){
					act.explain_text.setText("宜");
					act.explain_text.setTextColor(getResources().getColor(R.color.text_8));
					// true selects the suitable terms and false the unsuitable ones, matching
					// getData's flag.
					setSimpleAdapter(act.explanation_list,true);
					act.slidingdraw1.animateOpen();
					act.mask.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.avoid_ll://忌
				if (!act.slidingdraw1.isOpened()){
					act.explain_text.setText("忌");
					act.explain_text.setTextColor(getResources().getColor(R.color.text_9));
					setSimpleAdapter(act.explanation_list,false);
					act.slidingdraw1.animateOpen();
					act.mask.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.day_touch:
				if (!act.slidingdraw3.isOpened()){
					act.slidingdraw3.animateOpen();
					// The date-selection pager and its title follow the month pager's current
					// position.
					act.selDay.setCurrentItem(act.month_pager.getCurrentItem(), false);
					act.txtTitleGregorian.setText(new returnSelectMonth(act.month_pager.getCurrentItem()).toString());
					act.mask.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Maps each row's "name" and "con" keys onto the two text views of term_explanation_l.
	 */
	private void setSimpleAdapter(ListView lv,boolean bool){
		//SimpleAdapter
		SimpleAdapter adapter= new SimpleAdapter(
				getActivity(), getData(bool), R.layout.term_explanation_l,
				new String[]{ "name", "con" },
				new int[]{ R.id.explanation_name, R.id.explanation_con });
		lv.setAdapter(adapter);
	}

	private List<HashMap<String, Object>> getData(boolean bool) {
		String[] split_str;
		String[] con_str;
		
		if (bool){
			// Terms are comma-separated. For example, "A,B" gives two terms, with one explanation
			// slot for each.
			split_str = Dpd.getSuitable().split(",");
			con_str = new String[split_str.length];
		}else{
			split_str = Dpd.getUnsuitable().split(",");
			con_str = new String[split_str.length];
		}
		
		for (int a = 0; a < split_str.length; a++) {
			// If any term equals this marker, the whole raw string becomes one row with an empty
			// explanation, and no lookup is done.
			if (split_str[a].equals("宜事少取！")) {
				List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hm = new HashMap<String, Object>();
				if (bool)
					hm.put("name", Dpd.getSuitable());
				else
					hm.put("name", Dpd.getUnsuitable());
				hm.put("con", "");
				lst.add(hm);

				return lst;
			}
		}
		
		// A JSONException stops all remaining lookups, leaving the later explanation slots null.
		try {
			for (int a = 0; a < split_str.length; a++){
				// search every group until the term's explanation is found
				search:
				for (int b = 0; b < FarmerActivity.feJsonArray.length(); b++) {

					// Each group in feJsonArray holds an "explainarr" of name/explanation pairs.
					JSONArray ja = FarmerActivity.feJsonArray.getJSONObject(b).getJSONArray("explainarr");
					for (int c = 0; c < ja.length(); c++) {
						String explain_name = ja.getJSONObject(c).getString("explain_name");

						// The labeled break ends the search across all groups at the first match.
						// A term with no match keeps a null explanation.
						if (split_str[a].equals(explain_name)) {
							con_str[a] = ja.getJSONObject(c).getString("explain");
							break search;
						}
					}

				}
			}

		} catch (JSONException e) {e.printStackTrace();}

		List<HashMap<String, Object>> listRecord = new ArrayList<HashMap<String, Object>>();


		for (int i = 0; i < split_str.length; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// A full-width colon is appended to each term, so "A,B" gives rows "A：" and "B：" with
			// their looked-up explanations.
			map.put("name", split_str[i]+"：");
			map.put("con", con_str[i]);
			
			listRecord.add(map);

		}

		return listRecord;
	}
}
