/*
 * Picks from FarmerActivity.futJsonArray the records whose solar_date falls in a three-month
 * window that starts at the month of dateStr. Records are copied into a new array in their
 * original order.
 */
package com.dorbeDor.farmer_datas;

import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreeFeastsData {
	JSONArray jsonArr = FarmerActivity.futJsonArray;
	
	public ThreeFeastsData(){
		
	}
	
	public JSONArray getThreeFeastsArray(String dateStr){
		JSONArray jArr = new JSONArray();
		for(int i=0; i<jsonArr.length(); i++){
			try {
				// A record missing "solar_date" is printed and skipped; the loop goes on to the
				// next record.
				if(isThreeMonth(jsonArr.getJSONObject(i).getString("solar_date"),dateStr))
					jArr.put(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArr;
	}
	
	public boolean isThreeMonth(String farmer, String datestr){
		  
		  // With only year and month in the pattern, parse(String) ignores the trailing day, so
		  // "2024-05-17" parses as 1 May 2024.
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");  
		   
		  //by milliseconds
		   String yearAndMonth2 = datestr.substring(0, 7);
		   // The month plus 2 can pass 12. For example, November gives "2024-13", which the
		   // default lenient parser rolls to January 2025.
		   String yearAndMonth3 = TimeProject.substringYear(datestr)+"-"+
		   (Integer.parseInt(TimeProject.substringMonth(datestr))+2);

		  Date date1 = null;
		  Date date2 = null;
		  Date date3 = null;
		  try {
			date1 = sdf.parse(farmer);
			date2 = sdf.parse(yearAndMonth2);
			date3 = sdf.parse(yearAndMonth3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		  // Both bounds are inclusive and every date is cut to its month start. For a May dateStr
		  // the window runs from 1 May to 1 July, so every record in May, June or July passes.
		  return (date1.getTime()>=date2.getTime() && date1.getTime()<=date3.getTime());
	 }
}
