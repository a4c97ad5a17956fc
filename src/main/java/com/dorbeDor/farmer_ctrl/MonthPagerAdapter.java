package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

public class MonthPagerAdapter extends FragmentStatePagerAdapter {

	public MonthPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new MonthPagerFragment().newInstance(position);
	}

	@Override
	public int getCount() {
		// The last entry's date is split into year and 1-based month.
		String[] dateArr = new DayPageData(FarmerActivity.undJsonArray.length()-1).getSolar_date().split("-");
		
		// The month is made 0-based before it is passed to differenceOfMonth, and one is added so
		// that month also gets a page.
		return TimeProject.differenceOfMonth(Integer.parseInt(dateArr[0]),Integer.parseInt(dateArr[1])-1)+1;
	}
	
}
