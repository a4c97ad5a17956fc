/*
 * Shows one month as a grid of day cells and lets the user jump to a tapped day. The month is the
 * year of the first day record plus the "page" argument, counted in months from January.
 * onActivityCreated fills MonthOfDay through getMonthOfDay, and the adapter then draws each
 * nonzero cell from the DayPageData for that date. It colours weekends and holidays and marks
 * today. The shared Calendar cheDay is moved to a cell's day in getMonthOfDay, in each getView
 * call and again in each click handler.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.content.res.ColorStateList;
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

import java.util.Calendar;

public class SelectDayFragment extends Fragment {
	public final String PAGE = "page";
	int[] MonthOfDay; 
	Calendar cheDay;
	View rootView;
	GridView gridView1;
	
	/**
	 * Instance method that builds a new fragment and stores the page under "page", the same key
	 * that PAGE holds and that getMonthOfDay reads.
	 */
	public SelectDayFragment newInstance(int page) {
		SelectDayFragment fragment = new SelectDayFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // The inflated view is cached in rootView, so a fragment whose view is recreated returns
        // the same view and grid instead of inflating again.
        if(rootView == null){
    	rootView = inflater.inflate(R.layout.monthly, container, false);
    	gridView1 = (GridView)rootView.findViewById(R.id.gridView1);
        }
        return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// The cached rootView is detached from its parent so that onCreateView can hand it to a
		// new container; Android refuses to add a view that still has a parent.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the adapter is set, because getCount and getView read MonthOfDay and
		// cheDay.
		getMonthOfDay();
		gridView1.setAdapter(new baseAdapter());
	}
	
	private void getMonthOfDay(){
		// The year comes from the solar_date of day record 0, which is expected to be in
		// yyyy-MM-dd form and split on "-".
		String[] sStr = new DayPageData(0).getSolar_date().split("-");
		cheDay = Calendar.getInstance();
		cheDay.set(Calendar.YEAR, Integer.parseInt(sStr[0]));
		cheDay.set(Calendar.MONTH, 0);
		cheDay.set(Calendar.DAY_OF_MONTH, 1);
		cheDay.set(Calendar.HOUR_OF_DAY, 0);
		cheDay.set(Calendar.MINUTE, 0);
		cheDay.set(Calendar.SECOND, 0);
		cheDay.set(Calendar.MILLISECOND, 0);
		// Calendar is lenient by default, so a page past 11 rolls into later years; for example,
		// page 13 gives February of the following year.
		cheDay.set(Calendar.MONTH, cheDay.get(Calendar.MONTH)+getArguments().getInt(PAGE));
		// This works out to DAY_OF_WEEK - 1, the number of blank cells before day 1. A month
		// starting on Sunday (1) gets 0 blanks; one starting on Wednesday (4) gets 3.
		int nX = 7-(8-cheDay.get(Calendar.DAY_OF_WEEK));
		// A month that starts on Wednesday and has 31 days needs 3 + 31 = 34 cells.
		int nY = nX + cheDay.getActualMaximum(Calendar.DAY_OF_MONTH);
		MonthOfDay = new int[nY];
		// Padding cells hold 0, and the remaining cells hold 1 up to the month length in order.
		for(int i=0,day = 1; i<MonthOfDay.length; i++){
			if(i<nX)MonthOfDay[i]=0;
			else MonthOfDay[i]= day++;
		}
	}
	
	private class baseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return MonthOfDay.length;
		}

		@Override
		public Object getItem(int position) {
			return MonthOfDay[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// New cells cache the layout's default text colours in the holder, so that recycled
			// cells can be reset before any highlight is applied.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_calendar_day_cell, null, false);
				holder.txtCellGregorian = (TextView)convertView.findViewById(R.id.txtCellGregorian);
				holder.txtCellLunar = (TextView)convertView.findViewById(R.id.txtCellLunar);
				holder.imgCellHint = (ImageView)convertView.findViewById(R.id.imgCellHint);
				holder.gregorianColors = holder.txtCellGregorian.getTextColors();
				holder.lunarColors = holder.txtCellLunar.getTextColors();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Cells holding 0 are padding and get no text, colour or click listener here.
			if(MonthOfDay[position]>0) {
			// Moving cheDay to this cell's day makes its DAY_OF_WEEK and millis describe this cell
			// for the checks below.
			cheDay.set(Calendar.DAY_OF_MONTH, MonthOfDay[position]);
			holder.txtCellGregorian.setText(MonthOfDay[position]+"");
			// The date is built without zero padding, such as "2024-3-5", and DayPageData(String)
			// turns it into an index through TimeProject.differenceOfDay.
			DayPageData day = new DayPageData(String.format("%d-%d-%d", cheDay.get(Calendar.YEAR),cheDay.get(Calendar.MONTH)+1,cheDay.get(Calendar.DAY_OF_MONTH)));
			
			// On the first day of a lunar month ("初一"), the cell shows the lunar month name
			// instead of the lunar day.
			if(TimeProject.returnDayFarmerStr(day.getLunar_calendar()).equals("初一"))
				holder.txtCellLunar.setText(TimeProject.returnMonFarmerStr(day.getLunar_calendar()));
			else
				holder.txtCellLunar.setText(TimeProject.returnDayFarmerStr(day.getLunar_calendar()));
			
			
			
			
			// The colours are reset to the cached defaults first, because a recycled cell may
			// still carry the highlight of its previous day.
			holder.txtCellGregorian.setTextColor(holder.gregorianColors);
			holder.txtCellLunar.setTextColor(holder.lunarColors);
			// Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
			if(cheDay.get(Calendar.DAY_OF_WEEK)==1 || cheDay.get(Calendar.DAY_OF_WEEK)==7){
				holder.txtCellGregorian.setTextColor(getResources().getColor(R.color.text_8));
				holder.txtCellLunar.setTextColor(getResources().getColor(R.color.text_8));
			}
			if(day.getIsHoliday()){
				holder.txtCellGregorian.setTextColor(getResources().getColor(R.color.text_8));
				holder.txtCellLunar.setTextColor(getResources().getColor(R.color.text_8));
			}
			
			// This compares exact milliseconds, so it matches only when FarmerActivity.today has
			// the same zeroed time fields as cheDay.
			if(cheDay.getTimeInMillis()==FarmerActivity.today.getTimeInMillis())
				holder.imgCellHint.setBackgroundResource(R.drawable.day_mark_bg_1);
			else
				holder.imgCellHint.setBackgroundResource(0);
			
			// A final copy of the holder, so that the anonymous listener and task can use it.
			final ViewHolder holder2 = holder;
			convertView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View view) {
					(new AsyncTask<Void, Void, Void>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							holder2.imgCellHint.setBackgroundResource(R.drawable.day_mark_bg_2);
							
						}

						@Override
						protected Void doInBackground(Void... params) {
							
							return null;
						}
						
						 @Override
					     protected void onPostExecute(Void result) {
					            super.onPostExecute(result);
					            // cheDay has been moved by later getView calls since this listener
					            // was set, so it is reset to this cell's day before the pagers are
					            // moved.
					            cheDay.set(Calendar.DAY_OF_MONTH, MonthOfDay[position]);
					            ((FarmerActivity)getActivity()).day_pager.setCurrentItem(TimeProject.differenceOfDay(cheDay));
					            ((FarmerActivity)getActivity()).month_pager.setCurrentItem(TimeProject.differenceOfMonth(cheDay.get(Calendar.YEAR),cheDay.get(Calendar.MONTH)));
					            ((FarmerActivity)getActivity()).slidingdraw3.animateClose();
					            ((FarmerActivity)getActivity()).mask.setVisibility(View.GONE);
					            // Clears the pressed mark that was set in onPreExecute.
					            holder2.imgCellHint.setBackgroundResource(0);
					            
					        }
						}).execute();
				}
				
			});
		}
			return convertView;
			
			
		}
		/**
		 * Holds one cell's views and the default text colours captured when the cell was inflated.
		 */
		class ViewHolder {
			TextView txtCellGregorian;
			TextView txtCellLunar;
			ImageView imgCellHint;
			ColorStateList gregorianColors;
			ColorStateList lunarColors;
		}
		
	}
	

}
