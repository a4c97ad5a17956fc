/*
 * Fills one list row per entry of a JSON array of search results, showing the solar date with its
 * weekday, the lunar date, the suitable and unsuitable lists, the zodiac_signs and
 * three_bad_position values, and the lucky times. Each row tints its date block red for holidays
 * or weekends and blue otherwise. It then colors every occurrence of each search keyword in either
 * the suitable or the unsuitable text, as canB selects. Tapping a row starts ResultActivity with
 * the whole array as a string, the keywords, canB and the row position. keywordSize is written in
 * getView and read by the click listener, so a row's keywords are copied using the count taken
 * when a row was last bound.
 */
package com.dorbeDor.farmer_ctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.ResultActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {

    Context context;
    Set<String> keyword;
    /**
     * Chooses which text gets keyword highlights: true marks the suitable list with text_8, false
     * marks the unsuitable list with text_9.
     */
    boolean canB;
    JSONArray searchJA;
    /**
     * Keyword count captured during getView; it sizes the array that the click listener builds.
     */
    int keywordSize;

    public SearchAdapter(Context context,JSONArray searchJA, Set<String> keyword, boolean canB){
        this.context = context;
        this.keyword = keyword;
        this.canB = canB;
        this.searchJA = searchJA;
    }

    /**
     * Caches a row's views in the row's tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView result_year ;
        TextView result_date ;
        TextView result_week ;
        TextView result_farmer;
        TextView term_text_1;
        TextView term_text_2;
        TextView term_text_3;
        TextView term_text_4;
    }

    @Override
    public int getCount() {
        return searchJA.length();
    }

    /**
     * Returns no item; rows are read straight from searchJA by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are cached; otherwise the holder comes from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.result_item_l,null,false);
            viewHolder.result_year = convertView.findViewById(R.id.result_year);
            viewHolder.result_date = convertView.findViewById(R.id.result_date);
            viewHolder.result_week = convertView.findViewById(R.id.result_week);
            viewHolder.result_farmer = convertView.findViewById(R.id.result_farmer);
            viewHolder.term_text_1 = convertView.findViewById(R.id.term_text_1);
            viewHolder.term_text_2 = convertView.findViewById(R.id.term_text_2);
            viewHolder.term_text_3 = convertView.findViewById(R.id.term_text_3);
            viewHolder.term_text_4 = convertView.findViewById(R.id.term_text_4);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A JSONException or ParseException is printed and ends filling for this pass, so fields
        // after the failing one are not updated.
        try {
            setHolidayColor(viewHolder.result_year,viewHolder.result_date,viewHolder.result_date,viewHolder.result_week,position);
            viewHolder.result_year.setText(TimeProject.substringYear(searchJA.getJSONObject(position).getString("solar_date")));
            viewHolder.result_date.setText( TimeProject.substringMonth(searchJA.getJSONObject(position).getString("solar_date")) + "." +  TimeProject.substringDay(searchJA.getJSONObject(position).getString("solar_date")));
            Calendar cal = Calendar.getInstance();
            cal.setTime(TimeProject.myFormatter.parse(searchJA.getJSONObject(position).getString("solar_date")));
            viewHolder.result_week.setText(TimeProject.returnWeek(cal.get(Calendar.DAY_OF_WEEK)));
            viewHolder.result_farmer.setText("農曆 " + TimeProject.returnFarmerStr(searchJA.getJSONObject(position).getString("lunar_calendar")));
            // Comma-separated lists are shown with the enumeration comma, so "a,b" becomes "a、b".
            viewHolder.term_text_1.setText(searchJA.getJSONObject(position).getString("suitable").replace(",","、"));
            viewHolder.term_text_2.setText(searchJA.getJSONObject(position).getString("unsuitable").replace(",","、"));

            // Each keyword pass starts from the view's current text, and SpannableString keeps the
            // spans it is given, so highlights from earlier keywords stay.
            Iterator iterator = keyword.iterator();
            keywordSize = keyword.size();
            if(canB){
                while (iterator.hasNext()) {
                    fontcolor(viewHolder.term_text_1, iterator.next().toString(),context.getResources().getColor(R.color.text_8));
                }
            }else{
                while (iterator.hasNext()) {
                    fontcolor(viewHolder.term_text_2, iterator.next().toString(),context.getResources().getColor(R.color.text_9));
                }
            }
            viewHolder.term_text_3.setText(searchJA.getJSONObject(position).getString("zodiac_signs") + " / " + searchJA.getJSONObject(position).getString("three_bad_position"));
            viewHolder.term_text_4.setText(searchJA.getJSONObject(position).getString("luckytime").replace(",","、"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Set on every bind, so the captured position matches the row now showing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances the iterator exactly keywordSize times to copy the keywords into an
                // array for the Intent extra.
                Iterator itr = keyword.iterator();
                String[] keywordString = new String[keywordSize];
                for (int i = 0; i < keywordString.length; i++){
                    keywordString[i] = itr.next().toString();
                }
                Intent it = new Intent(context, ResultActivity.class);
                it.putExtra("json", searchJA.toString());
                it.putExtra("canB", canB);
                it.putExtra("keyword", keywordString);
                it.putExtra("position", position);
                context.startActivity(it);
            }
        });

        return convertView;
    }

    /**
     * The first view gets the top background and the second gets the bottom background and date
     * color; the fourth gets the weekday color. Holidays and weekends use the _r backgrounds with
     * #ab000d text, and other days use the plain backgrounds with text_blue.
     */
    private void setHolidayColor(TextView textView,TextView textView1,TextView textView2,TextView textView3,int position) throws ParseException, JSONException{
        if(getIsHoliday(position)){
            textView.setBackgroundResource(R.drawable.date_block_bg_1_top_r);
            textView1.setBackgroundResource(R.drawable.date_block_bg_1_bottom_r);
            textView1.setTextColor(Color.parseColor("#ab000d"));
            textView3.setTextColor(Color.parseColor("#ab000d"));
        }else{
            Calendar cal = Calendar.getInstance();
            cal.setTime(TimeProject.myFormatter.parse(searchJA.getJSONObject(position).getString("solar_date")));
            // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so this branch covers
            // weekends.
            if(cal.get(Calendar.DAY_OF_WEEK)==1 || cal.get(Calendar.DAY_OF_WEEK)==7){
                textView.setBackgroundResource(R.drawable.date_block_bg_1_top_r);
                textView1.setBackgroundResource(R.drawable.date_block_bg_1_bottom_r);
                textView1.setTextColor(Color.parseColor("#ab000d"));
                textView3.setTextColor(Color.parseColor("#ab000d"));
            }else{
                textView.setBackgroundResource(R.drawable.date_block_bg_1_top);
                textView1.setBackgroundResource(R.drawable.date_block_bg_1_bottom);
                textView1.setTextColor(context.getResources().getColor(R.color.text_blue));
                textView3.setTextColor(context.getResources().getColor(R.color.text_blue));
            }
        }
    }

    /**
     * Returns true exactly when some festivalArr entry has isHoliday true: the loop breaks on the
     * first such entry, and otherwise it keeps the entry with the lowest festivalType, whose
     * isHoliday is false. For example, two non-holiday entries of types 3 and 1 keep type 1 and
     * return false. An empty array gives false, and a missing festivalArr key throws to getView.
     */
    private boolean getIsHoliday(int pos) throws JSONException{

        boolean result = false;
        JSONArray festivalArr = searchJA.getJSONObject(pos).getJSONArray("festivalArr");
        JSONObject holiday =null;
        for(int i=0;i<festivalArr.length();i++){
            if(festivalArr.getJSONObject(i).getBoolean("isHoliday")) {
                holiday = festivalArr.getJSONObject(i);
                break;
            }

            if(holiday==null){
                holiday = festivalArr.getJSONObject(i);
            }else{
                if(festivalArr.getJSONObject(i).getInt("festivalType") < holiday.getInt("festivalType")) {
                    holiday = festivalArr.getJSONObject(i);
                }
            }
        }

        if(holiday !=null){
            result = holiday.getBoolean("isHoliday");
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Wraps each non-overlapping occurrence of keyword in a ForegroundColorSpan, resuming the
     * search just past each match; "aa" in "aaaa" colors 0–2 and 2–4.
     */
    private void fontcolor(TextView textView,String keyword,int color){
        Spannable spannable = new SpannableString(textView.getText());
        int index = TextUtils.indexOf(spannable, keyword);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index+keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = TextUtils.indexOf(spannable, keyword, index + keyword.length());
        }
        textView.setText(spannable);
    }
}
