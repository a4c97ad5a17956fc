/*
 * Shows one month as a grid of day cells, the month being January of the first data entry's year
 * advanced by the page argument. getMonthOfDay fills MonthOfDay with leading zeros for blank cells
 * followed by day numbers, and it must run before the adapter is set, because getCount reads that
 * array. Each cell moves the shared cheDay calendar to its day to look up lunar data and the
 * weekday. Tapping a day writes it as year.month.day into the host SearchActivity's start or end
 * field, chosen by the activity's textViewId, and closes the picker.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;
import com.dorbeDor.farmercalendar.SearchActivity;

import java.util.Calendar;

public class SearchSelectFragment extends Fragment {
    public static final String PAGE = "page";
    View rootView;
    GridView gridView1;
    Calendar cheDay;

    int[] MonthOfDay;

    /**
     * Builds a new fragment that holds page in its arguments; the instance it is called on is not
     * used.
     */
    public SearchSelectFragment newInstance(int page) {
        SearchSelectFragment DayViewerFragment = new SearchSelectFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        DayViewerFragment.setArguments(args);
        return DayViewerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates only on the first call and returns the cached rootView afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 將Layout實例化 return rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.monthly, container, false);
            gridView1 = rootView.findViewById(R.id.gridView1);
        }
        return rootView;
    }

    /**
     * Detaches the cached rootView from its parent so it can be returned again by onCreateView,
     * since a view may have only one parent.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // MonthOfDay must exist before the adapter is attached, since getCount returns its length.
        getMonthOfDay();
        gridView1.setAdapter(new baseAdapter());
    }

    private void getMonthOfDay(){
        // Anchors paging at midnight on January 1 of the year in the first entry's solar_date,
        // split on "-".
        DayPageData data = new DayPageData(0);
        String[] ymd = data.getSolar_date().split("-");
        cheDay = Calendar.getInstance();

        cheDay.set(Calendar.YEAR, Integer.parseInt(ymd[0]));
        cheDay.set(Calendar.MONTH, 0);
        cheDay.set(Calendar.DAY_OF_MONTH, 1);

        cheDay.set(Calendar.HOUR_OF_DAY, 0);
        cheDay.set(Calendar.MINUTE, 0);
        cheDay.set(Calendar.SECOND, 0);
        cheDay.set(Calendar.MILLISECOND, 0);

        // Calendar is lenient by default, so months past 11 roll into later years; page 13 gives
        // February of the next year.
        cheDay.set(Calendar.MONTH, cheDay.get(Calendar.MONTH)+getArguments().getInt(PAGE));

        // number of blank cells before the first day of the month
        int firstDay = 7 - (8 - cheDay.get(Calendar.DAY_OF_WEEK));
        // Cell count is days plus blanks: a month starting on Wednesday (DAY_OF_WEEK 4) has 7 - (8
        // - 4) = 3 blanks, so 31 days make 34 cells.
        int lastDay = cheDay.getActualMaximum(Calendar.DAY_OF_MONTH) + firstDay;

        MonthOfDay = new int[lastDay];
        int aaa = 1;
        // Blank cells hold 0 and day cells hold 1 up to the month's length in order; getView
        // treats 0 as empty.
        for(int s=0;s<MonthOfDay.length;s++){
            if (s < firstDay) {
                MonthOfDay[s] = 0;
            } else {
                MonthOfDay[s] = aaa;
                aaa++;
            }
        }
    }

    private class baseAdapter extends BaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_calendar_day_cell,null,false);
                viewHolder.txtCellGregorian = convertView.findViewById(R.id.txtCellGregorian);
                viewHolder.txtCellLunar = convertView.findViewById(R.id.txtCellLunar);
                viewHolder.imgCellHint = convertView.findViewById(R.id.imgCellHint);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Zero cells get no text, colors or listener. Only day cells move the shared cheDay,
            // which the click handler later sets again.
            if(MonthOfDay[position]>0) {
                cheDay.set(Calendar.DAY_OF_MONTH, MonthOfDay[position]);
                viewHolder.txtCellGregorian.setText(""+MonthOfDay[position]);

                // Looks up the lunar data by a year-month-day key without zero padding.
                DayPageData undData = new DayPageData(String.format("%d-%d-%d", cheDay.get(Calendar.YEAR), cheDay.get(Calendar.MONTH) + 1, cheDay.get(Calendar.DAY_OF_MONTH)));

                // On 初一 the cell shows returnMonFarmerStr's text instead of the day text.
                if(TimeProject.returnDayFarmerStr(undData.getLunar_calendar()).equals("初一")){
                    viewHolder.txtCellLunar.setText(TimeProject.returnMonFarmerStr(undData.getLunar_calendar()));
                }else{
                    viewHolder.txtCellLunar.setText(TimeProject.returnDayFarmerStr(undData.getLunar_calendar()));
                }

                if (cheDay.get(Calendar.DAY_OF_WEEK) == 1 || cheDay.get(Calendar.DAY_OF_WEEK) == 7) {
                    viewHolder.txtCellGregorian.setTextColor(getResources().getColor(R.color.text_8));
                    viewHolder.txtCellLunar.setTextColor(getResources().getColor(R.color.text_8));
                }

                // cheDay's time fields are zero, so this matches only when FarmerActivity.today
                // holds that same instant.
                if(cheDay.getTimeInMillis() == FarmerActivity.today.getTimeInMillis()){
                    viewHolder.imgCellHint.setBackgroundResource(R.drawable.day_mark_bg_1);
                }

                if (cheDay.get(Calendar.DAY_OF_WEEK) == 1 || cheDay.get(Calendar.DAY_OF_WEEK) == 7) {
                    viewHolder.txtCellGregorian.setTextColor(getResources().getColor(R.color.text_8));
                    viewHolder.txtCellLunar.setTextColor(getResources().getColor(R.color.text_8));
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // doInBackground does no work, so the task only runs the highlight in
                        // onPreExecute and the selection in onPostExecute as separate main-thread
                        // callbacks.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                viewHolder.imgCellHint.setBackgroundResource(R.drawable.day_mark_bg_2);
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // cheDay is shared by all cells and may have been moved by later
                                // binds, so the tapped day is set again before formatting.
                                cheDay.set(Calendar.DAY_OF_MONTH, MonthOfDay[position]);
                                // Requires the host activity to be a SearchActivity; a textViewId
                                // matching neither field changes no date but still closes the
                                // picker.
                                SearchActivity activity = (SearchActivity) getActivity();
                                if(activity.textViewId == R.id.day_start_select){
                                    activity.day1 = String.format("%d.%d.%d",cheDay.get(Calendar.YEAR),cheDay.get(Calendar.MONTH)+1,cheDay.get(Calendar.DAY_OF_MONTH));
                                    activity.dayStart.setText(activity.day1);
                                }else if(activity.textViewId == R.id.day_end_select){
                                    activity.day2 = String.format("%d.%d.%d",cheDay.get(Calendar.YEAR),cheDay.get(Calendar.MONTH)+1,cheDay.get(Calendar.DAY_OF_MONTH));
                                    activity.dayEnd.setText(activity.day2);
                                }

                                activity.searchSliding2.animateClose();
                                activity.mask.setVisibility(View.GONE);
                                activity.cancel_select();
                                activity.select_result.setVisibility(View.GONE);
                                viewHolder.imgCellHint.setBackgroundResource(0);

                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                return null;
                            }
                        }.execute();

                    }
                });
            }


            return convertView;
        }

        @Override
        public int getCount() {
            return MonthOfDay.length;
        }

        class ViewHolder {

            TextView txtCellGregorian;
            TextView txtCellLunar;
            ImageView imgCellHint;
        }

        @Override
        public Object getItem(int position) {
            // The item is the cell's day number, or 0 for blanks.
            return MonthOfDay[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


}
