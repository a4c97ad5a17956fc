/*
 * Builds a home-screen card that shows today's farmer's-calendar entry. The constructor loads the
 * "farmer" array from a bundled JSON asset into a static field of FarmerActivity, sets the current
 * time to midnight, and builds a DayPageData from TimeProject's day difference. It then inflates
 * the layout and fills it through init. doSomething repeats the date and data step and posts a
 * refresh of the same TextViews, which init must already have bound.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_Farmer {
    View view;
    TextView Farmer_week, Farmer_day, Farmer_LunarCalendar, Farmer_Appropriate, Farmer_Taboo, Farmer_Conflict, Farmer_Auspicious;
    Context mContext;
    DayPageData Dpd;
    Calendar today;
    String TAG = "yabe." + "Home_Farmer";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 (Sunday) to 7
     * (Saturday): a Wednesday gives 4, so index 3 and "Wed.".
     */
    String[] weekDays = {"Sun.", "Mon.", "Tue.", "Wed.", "Thu.", "Fri.", "Sat."};

    public Home_main_Farmer(Context mContext) {
        this.mContext = mContext;
        // This is a static field, so every instance and FarmerActivity share it. It is null when
        // the asset's JSON cannot be parsed.
        FarmerActivity.undJsonArray = getAssets(mContext, "undergoes_Unicon.json");
        today = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond pins today to midnight, so the day
        // difference counts whole days.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // today and Dpd must be set before init, which reads both to fill the views.
        Dpd = new DayPageData(TimeProject.differenceOfDay(today));
        init(mContext);
    }

    public void doSomething() {
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Dpd = new DayPageData(TimeProject.differenceOfDay(today));
        // The no-argument Handler uses the calling thread's looper, so the text updates run there
        // after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Farmer_week.setText(weekDays[today.get(Calendar.DAY_OF_WEEK) - 1]);
                Farmer_day.setText(today.get(Calendar.DAY_OF_MONTH) + "");
                Farmer_LunarCalendar.setText("農曆 " + TimeProject.returnFarmerStr(Dpd.getLunar_calendar()));
                // Comma-separated lists are shown with the ideographic comma "、".
                Farmer_Appropriate.setText(Dpd.getSuitable().replace(",", "、"));
                Farmer_Taboo.setText(Dpd.getUnsuitable().replace(",", "、"));
                Farmer_Conflict.setText(Dpd.getZodiac_signs() + " / " + Dpd.getThree_bad_position());
                Farmer_Auspicious.setText(Dpd.getLuckytime().replace(",", "、"));
            }
        });
    }

    public void getfinish() {
    }

    public void init(final Context context) {
        // Inflated with no parent, so a caller attaches the view it gets from returnView.
        view = LayoutInflater.from(context).inflate(R.layout.layout_home_farmer, null);
        Farmer_week = view.findViewById(R.id.Farmer_week);
        Farmer_day = view.findViewById(R.id.Farmer_day);
        Farmer_LunarCalendar = view.findViewById(R.id.Farmer_LunarCalendar);
        Farmer_Appropriate = view.findViewById(R.id.Farmer_Appropriate);
        Farmer_Taboo = view.findViewById(R.id.Farmer_Taboo);
        Farmer_Conflict = view.findViewById(R.id.Farmer_Conflict);
        Farmer_Auspicious = view.findViewById(R.id.Farmer_Auspicious);
        Farmer_week.setText(weekDays[today.get(Calendar.DAY_OF_WEEK) - 1]);
        Farmer_day.setText(today.get(Calendar.DAY_OF_MONTH) + "");
        Farmer_LunarCalendar.setText("農曆 " + TimeProject.returnFarmerStr(Dpd.getLunar_calendar()));
        Farmer_Appropriate.setText(Dpd.getSuitable().replace(",", "、"));
        Farmer_Taboo.setText(Dpd.getUnsuitable().replace(",", "、"));
        Farmer_Conflict.setText(Dpd.getZodiac_signs() + " / " + Dpd.getThree_bad_position());
        Farmer_Auspicious.setText(Dpd.getLuckytime().replace(",", "、"));
    }

    private JSONArray getAssets(Context context, String fileJson) {
        String json = null;
        try {
            InputStream open = context.getAssets().open(fileJson);
            int size = open.available();
            byte[] buffer = new byte[size];
            open.read(buffer);
            open.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject jobject = new JSONObject(json);
            // Only the "farmer" array of the top-level object is returned. A JSONException prints
            // its trace and yields null.
            return jobject.getJSONArray("farmer");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public View returnView() {
        return view;
    }
}
