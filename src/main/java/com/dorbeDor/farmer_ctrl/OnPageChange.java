/*
 * Keeps the month pager (pair) in step with the day pager it listens to. While a drag is in
 * progress, any change in scroll offset arms a flag. When a new page is then selected, the month
 * pager moves one step, but only if the swipe left the first or last day of a month in that
 * direction. After each selection the listener records whether the new day is the first or last
 * day of its month, and the next selection uses that.
 */
package com.dorbeDor.farmer_ctrl;

import androidx.viewpager.widget.ViewPager;

import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class OnPageChange implements ViewPager.OnPageChangeListener {

	ViewPager pair;
	ViewPager self;
	Calendar pageC;
	/**
	 * Index of the previously selected day page, used to work out the swipe direction.
	 */
	int olderpage;
	/**
	 * Armed by offset changes during a drag and cleared in onPageSelected, so only user swipes
	 * move the month pager.
	 */
	boolean MonthPagetSel;
	boolean isScrolling;
	float lastValue;
	/**
	 * left and right describe the page that was current before the latest selection: first or last
	 * day of its month.
	 */
	boolean left = false;
	boolean right = false;
	public OnPageChange(ViewPager pair,ViewPager self) {
		this.pair = pair;
		this.self = self;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//state 有三種
		//0 雙方到位 
		//1 開始滑動
		//2 釋放時
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 開始滑動
			// Only the dragging state counts as scrolling. Settling and idle both clear it.
			isScrolling = true;
		} else {
			isScrolling = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (isScrolling){
			// Either direction sets the same flag. The direction itself is taken later from the
			// change in page index.
			if (lastValue > positionOffset) {// 左滑
				//self 第一行日期想往月曆移動
				MonthPagetSel = true;
			} else if (lastValue < positionOffset) {// 右滑
				//self 最後一行日期想往月曆移動
				MonthPagetSel = true;
			}
		}
		lastValue = positionOffset;

	}

	@Override
	public void onPageSelected(int number) {

		//當日期頁面選到第一行或最後一行時把月曆往下一行或上一行移動(true) 
		if (MonthPagetSel){
			MonthPagetSel = false;
			// For example, if the old page was the 31st of a 31-day month, right is true, and a
			// swipe to the next page (dir 1) moves pair one month forward.
			int dir = number - olderpage;
			if (dir > 0 && right){
				pair.setCurrentItem(pair.getCurrentItem()+1);
			}else if (dir < 0 && left){
				pair.setCurrentItem(pair.getCurrentItem()-1);
			}
		}
		olderpage = number;
		
		//判斷是否為第一行或最後一行
		int day = Integer.parseInt(TimeProject.substringDay(getPageDay(number)));
        // Builds the new page's date from its year, 0-based month and day, so the month's real
        // length can be read.
        pageC = Calendar.getInstance();
        pageC.set(Calendar.YEAR, Integer.parseInt(TimeProject.substringYear(getPageDay(number))));
		pageC.set(Calendar.MONTH, Integer.parseInt(TimeProject.substringMonth(getPageDay(number))) -1);
		pageC.set(Calendar.DATE, day);
		// start is always 1. end depends on month and year, for example 29 for February in a leap
		// year.
		int start = pageC.getActualMinimum(Calendar.DAY_OF_MONTH);
		int end = pageC.getActualMaximum(Calendar.DAY_OF_MONTH); 
		if (day == end) {
			setleft(false);
			setright(true);
		} else {
			if (day == start) {
				setright(false);
				setleft(true);
			} else {
				setright(false);
				setleft(false);
			}
		}

	}
	
	public void setleft(boolean bool){
		left = bool;
	}
	
	public void setright(boolean bool){
		right = bool;
	}
	
	private String getPageDay(int number){
		String day = "";
		try {
			JSONArray jsonArray = FarmerActivity.undJsonArray;
			// The day string comes from undJsonArray at the page index. On a JSONException it
			// stays "".
			day = jsonArray.getJSONObject(number).getString("solar_date");
		} catch (JSONException e) {e.printStackTrace();}
		
		return day;
	}
}
