/*
 * Pages SelectDayFragment instances by month, using the month count that
 * TimeProject.differenceOfMonth gives for the last data entry's date, plus one.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

public class SelectDayAdapter extends FragmentStatePagerAdapter {


    public SelectDayAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new SelectDayFragment().newInstance(position);
    }

    @Override
    public int getCount() {
        // Unlike SearchSelectAdapter, this count has no asset reload if reading undJsonArray
        // throws.
        DayPageData dataNow = new DayPageData(FarmerActivity.undJsonArray.length()-1);
        String[] ymd = dataNow.getSolar_date().split("-");
        int month = TimeProject.differenceOfMonth(Integer.parseInt(ymd[0]),Integer.parseInt(ymd[1])-1);
        return month+1;
    }
}
