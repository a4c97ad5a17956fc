/*
 * Finds the entry in FarmerActivity.smoJsonArray whose "mYear" equals the first four characters of
 * a date, and returns that entry's "wTime" array.
 */
package com.dorbeDor.farmer_datas;

import com.dorbeDor.farmercalendar.FarmerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunMonthData {
	JSONObject jsonObj;
	JSONArray jsonArr = FarmerActivity.smoJsonArray;

	public SunMonthData(){
		
	}
	
	public JSONArray getYearArray(String dateStr){
		try {
			for(int i=0; i<jsonArr.length(); i++){
				if(isSameYear(dateStr,jsonArr.getJSONObject(i).getString("mYear"))){
					jsonObj =  jsonArr.getJSONObject(i);
					// jsonArr is overwritten here, so the loop goes on over the wTime array, and
					// later calls on the same instance search that array rather than smoJsonArray.
					jsonArr = jsonObj.getJSONArray("wTime");
				}
			}
		} catch (JSONException e) {
			
		}
		// When no year matches, the array searched is returned unchanged. A JSONException is
		// swallowed, and whatever jsonArr then holds is returned.
		return jsonArr;
	}

	/**
	 * Compares only the first four characters of a, so "2024-05-01" matches "2024".
	 */
	public boolean isSameYear(String a, String b){
		if(a.subSequence(0, 4).equals(b)){
			return true;
		} 
		return false;
	}
}
