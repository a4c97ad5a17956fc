/*
 * Shows a pager of date results that arrive as a JSON array in the launching intent, opening at
 * the intent's position. Below the pager it rebuilds three panels for the current page's
 * solar_date: feast pairs, lunar month groups and an overview. onCreate parses the array, binds
 * the views in init, attaches the adapter and only then the page listener, so allja and the views
 * are set before any panel is built. The listener builds the panels on the first scroll callback
 * and again whenever the pager settles on a newly selected page. A tap on the mask closes an open
 * side drawer.
 */
package com.dorbeDor.farmercalendar;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevio.mobile.R;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.farmer_ctrl.ResultPagerAdapter;
import com.dorbeDor.farmer_datas.SunMonthData;
import com.dorbeDor.farmer_datas.ThreeFeastsData;
import com.dorbeDor.farmer_datas.ThreeMonthsData;
import com.dorbeDor.farmer_view.Feasts_month;
import com.dorbeDor.farmer_view.Moon;
import com.dorbeDor.farmer_view.MultiDirectionSlidingDrawer;
import com.dorbeDor.farmer_view.Sun_Months;
import com.dorbeDor.farmer_view.TimeProject;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultActivity extends BaseActivity{
	public ViewPager mViewPager;
	public RelativeLayout  mask;
	public SlidingDrawer slidingdraw1,slidingdraw2;                       //側拉抽屜
	public TextView explain_text,feasts_text;                          //說明，節慶文字
	public ListView explanation_list;                                 //說明列表
	public LinearLayout feasts_list;                                  //節慶容器
	MultiDirectionSlidingDrawer mDrawer;                 //向左右向上抽屜
	LinearLayout month_list_con,feasts_list_layout,updown_moon_layout,sun_month_layout,month_page_l;
	Sun_Months sm;
	Moon moon;
	Feasts_month feast;
	/**
	 * allja is the full result list, indexed by pager position; the other three arrays are fetched
	 * again from the current page's solar_date on every rebuild.
	 */
	JSONArray moonJSON,feastJSON,sun_moonJSON,allja;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_selecte_result);  
		try {
			// If the extra fails to parse, the error is only printed, and allja stays null and is
			// passed to the adapter as is.
			allja=new JSONArray(getIntent().getExtras().getString("json"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		init();
		ResultPagerAdapter rpa= new ResultPagerAdapter(getFragmentManager(),allja);
		mViewPager = (ViewPager) this.findViewById(R.id.result_pager);
		mViewPager.setAdapter(rpa);
		// The position is set before setPager_Month_Day attaches the listener, so this first
		// selection never sets changePage.
		mViewPager.setCurrentItem(getIntent().getExtras().getInt("position"));
		setPager_Month_Day();
		
	}

	private void init(){
		final TextView titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("擇日");
		mask = (RelativeLayout) findViewById(R.id.mask);
		// slidingdraw1 is checked first, so a tap closes at most one drawer, and the mask is
		// hidden only when a drawer was open. The drawers are looked up further down, before any
		// click can arrive.
		mask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(slidingdraw1.isOpened()){
					slidingdraw1.animateClose();
					mask.setVisibility(View.GONE);
				}else if(slidingdraw2.isOpened()){
					slidingdraw2.animateClose();
					mask.setVisibility(View.GONE);
				}

			}
		});
		slidingdraw1 = (SlidingDrawer) findViewById(R.id.slidingdraw1);
		explain_text = (TextView) findViewById(R.id.explain_text);
		feasts_text = (TextView) findViewById(R.id.feasts_text);
		explanation_list = (ListView) findViewById(R.id.explanation_list);

		slidingdraw2 = (SlidingDrawer)findViewById(R.id.slidingdraw2);
		feasts_list=(LinearLayout) findViewById(R.id.feasts_list);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		month_list_con = (LinearLayout) findViewById(R.id.month_list_con);
		feasts_list_layout = (LinearLayout) findViewById(R.id.feasts_list_layout);
		
		updown_moon_layout = (LinearLayout) findViewById(R.id.updown_moon_layout);
		sun_month_layout = (LinearLayout) findViewById(R.id.sun_month_layout);
		month_page_l = (LinearLayout) findViewById(R.id.month_page_l);
	}

	private void setPager_Month_Day() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The listener keeps its own state: defultLoading marks that the panels are not built
			// yet, isScrolling is true only while the user drags (state 1), and changePage holds a
			// selection until the pager goes idle.
			boolean defultLoading=true,MonthPagetSel,isScrolling,changePage;
			float lastValue;
			public void onPageSelected(int position) {
				changePage=true;
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The first scroll callback builds all three panels once, whatever the position or
				// offset.
				if(defultLoading){
					addFeastsView();
					addMonthsView();
					addOverView();
					defultLoading=false;
				}
				if(isScrolling)
					if(lastValue > arg1) {
						MonthPagetSel=true;   //leftscoll
					}else if(lastValue < arg1){
						MonthPagetSel=true; //rightscoll
					}
				lastValue = arg1;
			}

			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				case 1://手指滑动  
					isScrolling = true;  
					break;
				default:
					isScrolling = false;  
					break;
				}  
				// Panels are rebuilt only when the pager reaches state 0 (idle) after a selection,
				// not inside onPageSelected itself.
				if(arg0 == 0&&changePage){
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation event = new AlphaAnimation(1, 0);
					event.setDuration(300);
					animationSet.addAnimation(event);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {

						}

						public void onAnimationEnd(Animation animation) {
							changePage=false;
							addFeastsView();
							addMonthsView();
							addOverView();
							AlphaAnimation event = new AlphaAnimation(0, 1);
							event.setDuration(300);
							month_list_con.setVisibility(View.VISIBLE);
							month_list_con.setAnimation(event);
						}
					});
					// With the drawer open, the month list fades out over 300 ms, is rebuilt in
					// onAnimationEnd and fades back in over 300 ms; with it closed, the panels are
					// rebuilt at once.
					if(mDrawer.isOpened()){ 
						month_list_con.setVisibility(View.INVISIBLE);
						month_list_con.startAnimation(animationSet);
					}else {
						changePage=false;
						addFeastsView();
						addMonthsView();
						addOverView();
					}

				}
			}
		});
	}

	private void addFeastsView(){
		// Clearing first keeps each rebuild from stacking on views made for an earlier page.
		feasts_list_layout.removeAllViews();
		int fmonth;
		try {
			feastJSON = new ThreeFeastsData().getThreeFeastsArray(allja.getJSONObject(mViewPager.getCurrentItem()).getString("solar_date"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Date.getMonth is zero-based, so the +1 gives months 1 to 12; the first entry's month
			// decides which feast views start visible.
			fmonth = TimeProject.myFormatter.parse(feastJSON.getJSONObject(0).getString("solar_date")).getMonth()+1;
			// feast entries come in pairs
			for(int i=0;i<feastJSON.length();i+=2){
				// Each step turns entries i and i+1 into one Feasts_month. For example, months
				// 3,3,4,4 give two views at i=0 and i=2, the month-3 one visible and the month-4
				// one gone.
				int mmonth=TimeProject.myFormatter.parse(feastJSON.getJSONObject(i).getString("solar_date")).getMonth()+1;
				feast = new Feasts_month(ResultActivity.this,mmonth,feastJSON.getJSONObject(i),feastJSON.getJSONObject(i+1));
				feasts_list_layout.addView(feast.returnView());
				if(mmonth==fmonth) feast.setVisible();
				else feast.setGone();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	private void addMonthsView(){
		// moon_month starts at 0 and a new Moon is made each time mMonth differs from the previous
		// entry, so it groups consecutive runs: mMonth 5,5,6,7 gives three views, and only the
		// month-5 one is visible because it matches the first entry.
		int moon_month=0;
		updown_moon_layout.removeAllViews();
		try {
			moonJSON = new ThreeMonthsData().getThreeMonthsArray(allja
					.getJSONObject(mViewPager.getCurrentItem()).getString("solar_date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			int nowmonth=moonJSON.getJSONObject(0).getInt("mMonth");
			for(int j=0;j<moonJSON.length();j++){
				if(moon_month!=moonJSON.getJSONObject(j).getInt("mMonth")){
					moon_month=moonJSON.getJSONObject(j).getInt("mMonth");
					// Each Moon gets the whole array together with its own month value.
					moon = new Moon(ResultActivity.this,moonJSON,moon_month);
					updown_moon_layout.addView(moon.returnView());
					if(moon_month==nowmonth) moon.setVisible();
					else moon.setGone();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void addOverView(){
		// Unlike the other two panels, this one holds exactly one Sun_Months view, built from
		// SunMonthData's year array for the current page's date.
		sun_month_layout.removeAllViews();	
		try {
			sun_moonJSON = new SunMonthData().getYearArray(allja
					.getJSONObject(mViewPager.getCurrentItem()).getString("solar_date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sm = new Sun_Months(ResultActivity.this,sun_moonJSON);
		sun_month_layout.addView(sm.returnView());
	}
	
}
