/*
 * Builds the "year年month月" label for month page nX, using the same start as SelectDayFragment:
 * January of the year in day record 0, plus nX months. For example, a start year of 2024 and nX 14
 * give "2025年3月".
 */
package com.dorbeDor.farmer_datas;

import java.util.Calendar;

public class returnSelectMonth {
	
	Calendar cheDay;
	public returnSelectMonth(int nX){
		String[] sStr = new DayPageData(0).getSolar_date().split("-");
		cheDay = Calendar.getInstance();
		cheDay.set(Calendar.YEAR, Integer.parseInt(sStr[0]));
		cheDay.set(Calendar.MONTH, 0);
		cheDay.set(Calendar.DAY_OF_MONTH, 1);
		cheDay.set(Calendar.HOUR_OF_DAY, 0);
		cheDay.set(Calendar.MINUTE, 0);
		cheDay.set(Calendar.SECOND, 0);
		cheDay.set(Calendar.MILLISECOND, 0);
		// Lenient Calendar carries months past December into later years.
		cheDay.set(Calendar.MONTH, cheDay.get(Calendar.MONTH)+nX);
	}
	
	public String toString(){
		// Calendar.MONTH is zero-based, hence the +1.
		return String.format("%d年%d月", cheDay.get(Calendar.YEAR),cheDay.get(Calendar.MONTH)+1);
	}

}
