/*
 * Picks from FarmerActivity.fumJsonArray the month records whose "mYear"-"mMonth" falls in the
 * three months starting at the month of dateStr. It uses the same inclusive month-start comparison
 * as ThreeFeastsData.
 */
package com.dorbeDor.farmer_datas;

import com.dorbeDor.farmercalendar.FarmerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreeMonthsData {
	  JSONArray jsonArr = FarmerActivity.fumJsonArray;
	
	public ThreeMonthsData(){
		
	}
	
	public JSONArray getThreeMonthsArray(String dateStr){
		JSONArray jArr = new JSONArray();
		for(int i=0; i<jsonArr.length(); i++){
			try {
				// The key is built as year-month text, such as "2024-5", which the "yyyy-MM"
				// pattern still parses as May 2024.
				if(isThreeMonth(jsonArr.getJSONObject(i).getString("mYear")+"-"+
			jsonArr.getJSONObject(i).getString("mMonth"),dateStr))
					jArr.put(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArr;
	}
	
	public boolean isThreeMonth(String farmer, String datestr){
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");  
		   
		  //by milliseconds
		   String[] SplitStr = datestr.split("-");
		   // The year and month come from the first two pieces of dateStr split on "-"; the upper
		   // bound is two months later, rolled leniently past December.
		   String yearAndMonth3 = SplitStr[0]+"-"+(Integer.parseInt(SplitStr[1])+2);
		   

		  Date date1 = null;
		  Date date2 = null;
		  Date date3 = null;
		  try {
			  date1 = sdf.parse(farmer);
			// The whole dateStr is parsed for the lower bound, and any day part after the month is
			// ignored.
			date2 = sdf.parse(datestr);
			date3 = sdf.parse(yearAndMonth3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		  return (date1.getTime()>=date2.getTime() && date1.getTime()<=date3.getTime());
	 }
}
