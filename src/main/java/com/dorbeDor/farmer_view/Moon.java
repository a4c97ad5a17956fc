/*
 * Builds a view from the updown_moons layout listing moon-phase dates and times for one month,
 * taken from the entry of a JSON array whose mMonth equals the given month. The constructor stores
 * the array before calling init, because init binds the views and at once fills them through
 * setDayTime, setText and Split. Each phase has two slots, a first and a second occurrence. The
 * row of second occurrences is hidden when none of them has a time. setVisible and setGone switch
 * the title, table row and divider together.
 */
package com.dorbeDor.farmer_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Moon {
    View view;
    TextView feasts_t,which_day,
            day1_1, time1_1, day1_2, time1_2,
            day2_1, time2_1, day2_2, time2_2,
            day3_1, time3_1, day3_2, time3_2,
            day4_1, time4_1, day4_2, time4_2;
    LinearLayout gone_ll,dash_v1,tablerow;
    ImageView gone_line;
    /**
     * Must be assigned before init, which reads it while filling the views.
     */
    JSONArray jsonArr;
    public Moon(Context context,JSONArray jsonArr,int mon){
        this.jsonArr = jsonArr;
        init(context,mon);
    }

    private void init(Context context,int mon) {
        view = LayoutInflater.from(context).inflate(R.layout.updown_moons, null);
        tablerow = (LinearLayout)view.findViewById(R.id.tablerow);
        gone_ll = (LinearLayout)view.findViewById(R.id.gone_ll);
        dash_v1 = (LinearLayout)view.findViewById(R.id.dash_v1);
        gone_line = (ImageView) view.findViewById(R.id.gone_line);
        feasts_t = (TextView)view.findViewById(R.id.feasts_t);
        which_day = (TextView)view.findViewById(R.id.which_day);

        day1_1 = (TextView) view.findViewById(R.id.day1_1);
        time1_1 = (TextView) view.findViewById(R.id.time1_1);
        day1_2 = (TextView) view.findViewById(R.id.day1_2);
        time1_2 = (TextView) view.findViewById(R.id.time1_2);
        day2_1 = (TextView) view.findViewById(R.id.day2_1);
        time2_1 = (TextView) view.findViewById(R.id.time2_1);
        day2_2 = (TextView) view.findViewById(R.id.day2_2);
        time2_2 = (TextView) view.findViewById(R.id.time2_2);
        day3_1 = (TextView) view.findViewById(R.id.day3_1);
        time3_1 = (TextView) view.findViewById(R.id.time3_1);
        day3_2 = (TextView) view.findViewById(R.id.day3_2);
        time3_2 = (TextView) view.findViewById(R.id.time3_2);
        day4_1 = (TextView) view.findViewById(R.id.day4_1);
        time4_1 = (TextView) view.findViewById(R.id.time4_1);
        day4_2 = (TextView) view.findViewById(R.id.day4_2);
        time4_2 = (TextView) view.findViewById(R.id.time4_2);
        which_day.setText(mon+"月");
        setDayTime(context,mon);
    }
    /**
     * Scans every entry. If several share the month, each match overwrites the text, so the last
     * one wins. With no match, the views keep the text the layout gave them.
     */
    private void setDayTime(Context context, int mon) {
        try {
            for (int i=0;i<jsonArr.length();i++){
                if (mon==jsonArr.getJSONObject(i).getInt("mMonth")){
                    setText(i);
                }
            }
        }catch (JSONException e){e.printStackTrace();}
    }

    /**
     * Fills the _1 views from NewMoon, FirstQuarter, AllMoonOne and LastQuarter, then the _2 views
     * from the same keys with suffix 2. A missing key throws JSONException, which is printed and
     * leaves the remaining views and the visibility unchanged.
     */
    private void setText(int dayid) {
        try {
            String[] strArr1 = Split(jsonArr.getJSONObject(dayid).getString("NewMoon"));
            day1_1.setText(strArr1[0]);
            time1_1.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("FirstQuarter"));
            day2_1.setText(strArr1[0]);
            time2_1.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("AllMoonOne"));
            day3_1.setText(strArr1[0]);
            time3_1.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("LastQuarter"));
            day4_1.setText(strArr1[0]);
            time4_1.setText(strArr1[1]);

            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("NewMoon2"));
            day1_2.setText(strArr1[0]);
            time1_2.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("FirstQuarter2"));
            day2_2.setText(strArr1[0]);
            time2_2.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("AllMoonOne2"));
            day3_2.setText(strArr1[0]);
            time3_2.setText(strArr1[1]);
            strArr1 = Split(jsonArr.getJSONObject(dayid).getString("LastQuarter2"));
            day4_2.setText(strArr1[0]);
            time4_2.setText(strArr1[1]);

            // Only the second-slot time fields decide this. Split returns empty strings for an
            // empty value, so a month with no second occurrences hides gone_ll and dash_v1.
            if (time1_2.getText().length()>0||time2_2.getText().length()>0||time3_2.getText().length()>0||time4_2.getText().length()>0){
                gone_ll.setVisibility(View.VISIBLE);
                dash_v1.setVisibility(View.VISIBLE);
            } else {
                gone_ll.setVisibility(View.GONE);
                dash_v1.setVisibility(View.GONE);
            }
        }catch (JSONException e){e.printStackTrace();}
    }

    /**
     * Splits "date time" on spaces and keeps the date from index 8 on with 日 appended, e.g.
     * "yyyy-MM-08 12:30" gives {"08日", "12:30"}. An empty input yields two empty strings, so index
     * 1 still exists for the caller.
     */
    private String[] Split(String datestr) {
        if (datestr.length()>0){
            String[] strArr = datestr.split(" ");
            strArr[0] = strArr[0].substring(8)+"日";
            return strArr;
        } else
            return new String[]{"",""};
    }

    /**
     * gone_ll and dash_v1 are not changed here; their visibility is set only by setText.
     */
    public void setVisible() {
        feasts_t.setVisibility(View.VISIBLE);
        tablerow.setVisibility(View.VISIBLE);
        gone_line.setVisibility(View.VISIBLE);

    }

    public void setGone() {
        feasts_t.setVisibility(View.GONE);
        tablerow.setVisibility(View.GONE);
        gone_line.setVisibility(View.GONE);
    }

    public View returnView(){
        return view;
    }
}
