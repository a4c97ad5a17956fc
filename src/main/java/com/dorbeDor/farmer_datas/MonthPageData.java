/*
 * Reads a pair of consecutive records from FarmerActivity.futJsonArray into two parallel sets of
 * fields, with the second set using the suffix 2. Page index reads records 2*index and 2*index+1;
 * for example, index 3 reads records 6 and 7.
 */
package com.dorbeDor.farmer_datas;

import com.dorbeDor.farmercalendar.FarmerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthPageData {
	
	/**
	 * jsonObj is reused and refers to the second record once construction finishes.
	 */
	JSONObject jsonObj;
	JSONArray jsonArr;
	
	String solar_date = "";
	String feasts = "";
	String meaning = "";
	String praise = "";
	String solar_time = "";
	String solar_longitude = "";
	
	String solar_date2 = "";
	String feasts2 = "";
	String meaning2 = "";
	String praise2 = "";
	String solar_time2 = "";
	String solar_longitude2 = "";

	public MonthPageData(int index){
		try {
			
			jsonArr = FarmerActivity.futJsonArray;
			// The first record of the pair fills the unsuffixed fields.
			jsonObj = jsonArr.getJSONObject(2*index);
			solar_date = jsonObj.getString("solar_date");
			feasts =jsonObj.getString("feasts");
			meaning =jsonObj.getString("meaning");
			praise = jsonObj.getString("praise");
			solar_time = jsonObj.getString("solar_time");
			solar_longitude = jsonObj.getString("solar_longitude");
			
			
			// If reading the first record throws, this line never runs and every suffixed field
			// stays empty.
			jsonObj = jsonArr.getJSONObject(2*index+1);
			solar_date2 = jsonObj.getString("solar_date");
			feasts2 =jsonObj.getString("feasts");
			meaning2 =jsonObj.getString("meaning");
			praise2 = jsonObj.getString("praise");
			solar_time2 = jsonObj.getString("solar_time");
			solar_longitude2 = jsonObj.getString("solar_longitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getSolar_date() {
		return solar_date;
	}

	public String getFeasts() {
		return feasts;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getPraise() {
		return praise;
	}

	public String getSolar_time() {
		return solar_time;
	}

	public String getSolar_longitude() {
		return solar_longitude;
	}

	public String getSolar_date2() {
		return solar_date2;
	}

	public String getFeasts2() {
		return feasts2;
	}

	public String getMeaning2() {
		return meaning2;
	}

	public String getPraise2() {
		return praise2;
	}

	public String getSolar_time2() {
		return solar_time2;
	}

	public String getSolar_longitude2() {
		return solar_longitude2;
	}
	
	

}
