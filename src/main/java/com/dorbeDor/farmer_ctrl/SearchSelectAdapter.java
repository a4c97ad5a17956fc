/*
 * Pages fragments one per month for a day picker. The page count comes from the solar date of the
 * last entry in FarmerActivity.undJsonArray. If that first attempt throws, the array is reloaded
 * from the undergoes_Unicon.json asset and the count is computed again.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSelectAdapter extends FragmentStatePagerAdapter{

    Context mContext;
    public SearchSelectAdapter(FragmentManager fm,Context context){
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Calls newInstance on a throwaway fragment; the returned fragment carries position as its
        // page argument.
        return new SearchSelectFragment().newInstance(position);
    }

    @Override
    public int getCount() {
        // Count is TimeProject.differenceOfMonth for the year and zero-based month of the last
        // entry's solar_date, plus one so that month has its own page.
        int month;
        try {
            DayPageData dataNow = new DayPageData(FarmerActivity.undJsonArray.length()-1);
            String[] ymd = dataNow.getSolar_date().split("-");
            month = TimeProject.differenceOfMonth(Integer.parseInt(ymd[0]),Integer.parseInt(ymd[1])-1);
            return month+1;
        } catch (Exception e) {
            try {
                FarmerActivity.undJsonArray = new JSONObject(getAssets(mContext,"undergoes_Unicon.json")).getJSONArray("farmer");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            DayPageData dataNow = new DayPageData(FarmerActivity.undJsonArray.length()-1);
            String[] ymd = dataNow.getSolar_date().split("-");
            month = TimeProject.differenceOfMonth(Integer.parseInt(ymd[0]),Integer.parseInt(ymd[1])-1);
            return month+1;
        }
    }

    /**
     * Decodes the whole asset as UTF-8 from a buffer sized by available() and filled by one read;
     * returns null on IOException.
     */
    private String getAssets(Context context, String assetsName){
        String result = null;
        try {
            InputStream is = context.getAssets().open(assetsName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
