/*
 * Builds a view from the sun_month_l layout and appends one sun_month_items row per entry of a
 * JSON array. Each row shows the entry's status, its mDay joined directly to can_see, and its
 * explanation. All rows are created once, in the constructor.
 */
package com.dorbeDor.farmer_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Sun_Months {
    View view;
    LinearLayout sun_month_ll;
    JSONArray jsonArr;
    public Sun_Months(Context context,JSONArray jsonArr){
        this.jsonArr = jsonArr;
        init(context);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.sun_month_l, null);
        sun_month_ll = (LinearLayout)view.findViewById(R.id.sun_month_ll);
        addDayView(context);
    }
    private void addDayView(Context context) {
        for (int i=0;i<jsonArr.length();i++){
            // Each entry has its own try. A missing key skips only that entry, and because addView
            // is the last step, no partly filled row is added.
            try {
                View inviewV = LayoutInflater.from(context).inflate(R.layout.sun_month_items,null);
                TextView status = (TextView)inviewV.findViewById(R.id.sun_status);
                TextView mDay = (TextView)inviewV.findViewById(R.id.sun_mDay_can_see);
                TextView explanation_con = (TextView)inviewV.findViewById(R.id.explanation_con);
                status.setText(jsonArr.getJSONObject(i).getString("status"));
                mDay.setText(jsonArr.getJSONObject(i).getString("mDay")+jsonArr.getJSONObject(i).getString("can_see"));
                explanation_con.setText(jsonArr.getJSONObject(i).getString("explanation"));
                sun_month_ll.addView(inviewV);
            }catch (JSONException e){}
        }
    }

    public View returnView(){
        return view;
    }
}
