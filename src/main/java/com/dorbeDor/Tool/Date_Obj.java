/*
 * Formats timestamps as short Chinese labels for message lists and headers. IMlist and IM share
 * one scheme: truncate now and the timestamp to local midnight, count whole days between them, and
 * return 昨天 (yesterday) for one day, a weekday name for other gaps under five days, or a dotted
 * year.month.day otherwise. IMlist takes milliseconds and shows anything after today's midnight as
 * HH:mm; IM takes seconds and returns 今天 (today) instead. info_time, sameDay and time also take
 * seconds, while secTotime formats a duration.
 */
package com.dorbeDor.Tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Date_Obj {

	public String IMlist(long timeStamps) {

		try {
			SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy/MM/dd");
			// Formatting and reparsing with a date-only pattern drops the time of day, giving
			// today's local midnight.
			Date now = simpleDF.parse(simpleDF.format(new Date()));
			
			Date initTime = new Date(timeStamps);
			// Any moment after today's midnight, future days included, is treated as today.
			if(initTime.getTime() > now.getTime()){
				SimpleDateFormat simpleDF2 = new SimpleDateFormat("HH:mm");
				return simpleDF2.format(initTime);
			}
			Date initTakeTime = simpleDF.parse(simpleDF.format(initTime));
			
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			
			Calendar c2 = Calendar.getInstance();
			c2.setTime(initTakeTime);
			
			int year = c2.get(Calendar.YEAR);
			int month = c2.get(Calendar.MONTH)+1;
			int day = c2.get(Calendar.DATE);
			int weekday = c2.get(Calendar.DAY_OF_WEEK);
			
			Long dd = now.getTime() - initTakeTime.getTime(); 
			// Rounding absorbs a 23- or 25-hour day across a daylight-saving change; two days back
			// gives 172800000 / 86400000 = 2.
			int day2 = (int) Math.round(dd/(double)(24*60*60*1000));
		
			int abs = Math.abs(day2);
			
			// For example, if today is Friday, a Tuesday timestamp gives 3 and returns 星期二; eight
			// days back falls through to the dotted date.
			if(abs==1){
				return "昨天";
			}else if(abs<5){
				switch(weekday){
					case Calendar.SUNDAY:
						return "星期日";
					case Calendar.MONDAY:
						return "星期一";
					case Calendar.TUESDAY:
						return "星期二";
					case Calendar.WEDNESDAY:
						return "星期三";
					case Calendar.THURSDAY:
						return "星期四";
					case Calendar.FRIDAY:
						return "星期五";
					case Calendar.SATURDAY:
						return "星期六";
				}
			}
			
			// Month and day are zero-padded to two digits, so month 3 and day 5 print as 03 and
			// 05.
			String dateStr = "%d.%02d.%02d";
			return String.format(dateStr, year,month,day);			
					
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String IM(long timeStamps) {

		try {
			SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy/MM/dd");
			Date now = simpleDF.parse(simpleDF.format(new Date()));
			
			// The multiplication by 1000 means IM expects Unix seconds, unlike IMlist.
			Date initTime = new Date(timeStamps*1000);
			
			if(initTime.getTime() > now.getTime()){
				return "今天";
			}
			
			Date initTakeTime = simpleDF.parse(simpleDF.format(initTime));
			
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			
			Calendar c2 = Calendar.getInstance();
			c2.setTime(initTakeTime);
			
			int year = c2.get(Calendar.YEAR);
			int month = c2.get(Calendar.MONTH)+1;
			int day = c2.get(Calendar.DATE);
			int weekday = c2.get(Calendar.DAY_OF_WEEK);
			
			Long dd = now.getTime() - initTakeTime.getTime(); 
			int day2 = (int) Math.round(dd/(double)(24*60*60*1000));
		
			int abs = Math.abs(day2);
			
			if(abs==1){
				return "昨天";
			}else if(abs<5){
				switch(weekday){
					case Calendar.SUNDAY:
						return "星期日";
					case Calendar.MONDAY:
						return "星期一";
					case Calendar.TUESDAY:
						return "星期二";
					case Calendar.WEDNESDAY:
						return "星期三";
					case Calendar.THURSDAY:
						return "星期四";
					case Calendar.FRIDAY:
						return "星期五";
					case Calendar.SATURDAY:
						return "星期六";
				}
			}
			
			String dateStr = "%d.%02d.%02d";
			return String.format(dateStr, year,month,day);			
					
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	public String secTotime(int sec){		
		// For example 3725 s gives 1 h, 2 min, 5 s and prints 1:02:05; 125 s has no hours and
		// prints 02:05. Hours are never padded.
		int seconds = sec%60;
		int minutes = (sec/60)%60;
		int hours = sec/3600;
		
		if(hours==0){
			return (minutes<10?"0"+minutes:minutes)+":"+(seconds<10?"0"+seconds:seconds);
		}else{
			return hours+":"+(minutes<10?"0"+minutes:minutes)+":"+(seconds<10?"0"+seconds:seconds);
		}
	}
	public String info_time(long timeStamps){		
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date time = new Date(timeStamps*1000);	
		return simpleDF.format(time);
	}
	public boolean sameDay(long timeStamps1,long timeStamps2){
		// Compares local calendar dates as strings, so two second-based timestamps a minute apart
		// on either side of local midnight count as different days.
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy/MM/dd");
		
		String time1 = simpleDF.format(new Date(timeStamps1*1000));
		String time2 = simpleDF.format(new Date(timeStamps2*1000));
		return time1.equals(time2);
	}
	
	String dateStr = "%d.%02d.%02d";
	
	public String time(long timeStamps){		
		SimpleDateFormat simpleDF2 = new SimpleDateFormat("HH:mm");
		return simpleDF2.format(new Date(timeStamps*1000));
	}
	
}
