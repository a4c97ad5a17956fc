/*
 * Adapter for the day pager: each position becomes a DayPagerFragment for that index, and the page
 * count is derived from the date of the last undJsonArray entry.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

public class DayPagerAdapter extends FragmentStatePagerAdapter {

	public DayPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new DayPagerFragment().newInstance(position);
	}

	@Override
	public int getCount() {
		// Count is TimeProject.differenceOfDay on the last entry's solar date, plus one so that
		// last date gets its own page.
		return TimeProject.differenceOfDay(new DayPageData(FarmerActivity.undJsonArray.length()-1).getSolar_date())+1;
	}

}
