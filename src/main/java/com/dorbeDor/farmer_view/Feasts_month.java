/*
 * Builds one view from the feast_month layout holding a month heading and two feast entries, each
 * with its name, solar and lunar date, time, solar longitude, meaning and praise text. The
 * constructor binds the text views before filling both entries from two JSON objects with the same
 * keys.
 */
package com.dorbeDor.farmer_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_datas.DayPageData;

import org.json.JSONException;
import org.json.JSONObject;

public class Feasts_month {
    /**
     * Inflated without a parent, so the caller must add it to a container to show it.
     */
    View view;
    TextView feasts_t,feasts_mt,feasts_ft,feasts_day,feasts_sun,feasts_mean,feasts_song,
            feasts_ft2,feasts_day2,feasts_sun2,feasts_mean2,feasts_song2;
    /**
     * Reused for both entries: it is rebuilt from each object's solar_date just before that
     * entry's lunar date is read.
     */
    DayPageData Dpd;
    public Feasts_month(Context context,int mm,JSONObject jo,JSONObject jo2){
        init(context,mm);
        setMonthView(jo,jo2);
    }

    private void init(Context context,int mm) {
        view = LayoutInflater.from(context).inflate(R.layout.feast_month, null);
        feasts_t = (TextView)view.findViewById(R.id.feasts_t);
        feasts_mt = (TextView)view.findViewById(R.id.feasts_mt);
        feasts_ft = (TextView)view.findViewById(R.id.feasts_ft);
        feasts_day = (TextView)view.findViewById(R.id.feasts_day);
        feasts_sun = (TextView)view.findViewById(R.id.feasts_sun);
        feasts_mean = (TextView)view.findViewById(R.id.feasts_mean);
        feasts_song = (TextView)view.findViewById(R.id.feasts_song);
        feasts_ft2 = (TextView)view.findViewById(R.id.feasts_ft2);
        feasts_day2 = (TextView)view.findViewById(R.id.feasts_day2);
        feasts_sun2 = (TextView)view.findViewById(R.id.feasts_sun2);
        feasts_mean2 = (TextView)view.findViewById(R.id.feasts_mean2);
        feasts_song2 = (TextView)view.findViewById(R.id.feasts_song2);
        // Month heading, e.g. mm = 3 gives "3月".
        feasts_mt.setText(String.format("%d月",mm));
    }

    private void setMonthView(JSONObject jsonObject1,JSONObject jsonObject2) {
        try {
            // A missing key throws JSONException, which is only printed, so fields set before it
            // keep their text and every later one, including the whole second entry, is left
            // unset.
            Dpd = new DayPageData(jsonObject1.getString("solar_date"));
            feasts_ft.setText(jsonObject1.getString("feasts"));
            // Shows "M月D日 ( lunar month lunar day ) HH : MM". parseInt drops leading zeros, so
            // "03" and "05" become 3月5日. The lunar month stays a string so a 閏 prefix reaches
            // monthIntToStr. solar_time must hold the hour at positions 0-1 and the minute at 3-4.
            feasts_day.setText(String.format("%d月%d日 ( %s%s ) %s : %s", Integer.parseInt(TimeProject.substringMonth(jsonObject1.getString("solar_date"))), Integer.parseInt(TimeProject.substringDay(jsonObject1.getString("solar_date"))), TimeProject.monthIntToStr(TimeProject.substringMonth(Dpd.getLunar_calendar())), TimeProject.dayIntToStr(Integer.parseInt(TimeProject.substringDay(Dpd.getLunar_calendar()))), jsonObject1.getString("solar_time").substring(0, 2), jsonObject1.getString("solar_time").substring(3, 5)));
            feasts_sun.setText(String.format("太陽黃經  : %s°", jsonObject1.getString("solar_longitude")));
            feasts_mean.setText(jsonObject1.getString("meaning"));
            feasts_song.setText(jsonObject1.getString("praise"));
            // Same steps for the second object; Dpd is replaced and afterwards reflects only this
            // object.
            Dpd = new DayPageData(jsonObject2.getString("solar_date"));
            feasts_ft2.setText(jsonObject2.getString("feasts"));
            feasts_day2.setText(String.format("%d月%d日 ( %s%s ) %s : %s", Integer.parseInt(TimeProject.substringMonth(jsonObject2.getString("solar_date"))), Integer.parseInt(TimeProject.substringDay(jsonObject2.getString("solar_date"))), TimeProject.monthIntToStr(TimeProject.substringMonth(Dpd.getLunar_calendar())), TimeProject.dayIntToStr(Integer.parseInt(TimeProject.substringDay(Dpd.getLunar_calendar()))), jsonObject2.getString("solar_time").substring(0, 2), jsonObject2.getString("solar_time").substring(3, 5)));
            feasts_sun2.setText(String.format("太陽黃經  : %s°", jsonObject2.getString("solar_longitude")));
            feasts_mean2.setText(jsonObject2.getString("meaning"));
            feasts_song2.setText(jsonObject2.getString("praise"));
        }catch (JSONException e){e.printStackTrace();}
    }

    /**
     * Toggles only the feasts_t heading; the rest of the view keeps its visibility.
     */
    public void setVisible() {
        feasts_t.setVisibility(View.VISIBLE);
    }

    public void setGone() {
        feasts_t.setVisibility(View.GONE);
    }

    public View returnView(){
        return view;
    }
}
