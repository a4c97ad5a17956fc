/*
 * Holds one day's almanac record, copied from a JSON object into string fields plus a single
 * chosen festival. Its three constructors differ only in how they find the object. The first takes
 * an index into FarmerActivity.undJsonArray, the second takes the object itself, and the third
 * takes a date string that TimeProject.differenceOfDay converts to an index. If any key is
 * missing, the JSONException is printed. Fields read before the failure keep their values, and the
 * rest keep their defaults: empty strings, 0 and false.
 */
package com.dorbeDor.farmer_datas;

import com.dorbeDor.farmer_view.TimeProject;
import com.dorbeDor.farmercalendar.FarmerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayPageData {

	String solar_date="";	//公曆日期yyyy-MM-dd
	String zodiac_signs="";	//十二生肖
	String lunar_calendar="";	//農曆日期
	String three_bad_position = "";	//凶位
	String attribution="";	//屬(十二地支)
	String luckytime="";		//時時吉
	String position="";		//吉位
	
	String everytime_watchout="";	//時煞
	String twelve="";	//十二值神
	String twenty_eight="";	//二十八星曜
	String nine ="";	//九宮飛星 
	String propitious="";	//吉神方位
	String ominous="";	//凶神方位
	String suitable="";//宜
	String unsuitable="";//忌
	
	//節日	
	String feasts ="";//節日name
	/**
	 * fDateType, fDate, fName, festivalType and isHoliday all come from the one festival entry
	 * chosen by the constructor.
	 */
	String  fDateType = "";//類型
	String  fDate = "";
	String  fName ="";
	int festivalType = 0;
	boolean isHoliday = false;//假日
	
	
	/**
	 * day is a position in FarmerActivity.undJsonArray; position 0 is the record SelectDayFragment
	 * reads the year from.
	 */
	public DayPageData(int day){
		try {
			JSONObject mainJob = FarmerActivity.undJsonArray.getJSONObject(day);
			solar_date = mainJob.getString("solar_date");
			zodiac_signs = mainJob.getString("zodiac_signs");
			lunar_calendar = mainJob.getString("lunar_calendar");
			three_bad_position=mainJob.getString("three_bad_position");
			attribution =mainJob.getString("attribution");
			luckytime = mainJob.getString("luckytime");
			position =mainJob.getString("position");
			everytime_watchout = mainJob.getString("everytime_watchout");
			twelve =mainJob.getString("twelve");
			twenty_eight = mainJob.getString("twenty_eight");
			nine = mainJob.getString("nine");
			propitious = mainJob.getString("propitious");
			ominous = mainJob.getString("ominous");
			suitable =mainJob.getString("suitable");
			unsuitable=mainJob.getString("unsuitable");
			feasts =mainJob.getString("feasts");
			// "festivalArr" is required; if it is missing, the exception skips all festival
			// fields.
			JSONArray festivalArr = mainJob.getJSONArray("festivalArr");
			JSONObject cheJOb = null;
			// The first entry with isHoliday true wins at once. Otherwise the entry with the
			// smallest festivalType wins, and ties keep the earlier one. For types [3, 1, 1] with
			// no holiday, index 1 is chosen. A later holiday entry replaces any earlier pick.
			for(int i=0; i<festivalArr.length(); i++){
				if(festivalArr.getJSONObject(i).getBoolean("isHoliday")){
					cheJOb = festivalArr.getJSONObject(i);
					break;
				}
				if(cheJOb==null)
					cheJOb = festivalArr.getJSONObject(i);
				else if(festivalArr.getJSONObject(i).getInt("festivalType")
				 <cheJOb.getInt("festivalType")){
					cheJOb = festivalArr.getJSONObject(i);
				}
			}
			// An empty festivalArr leaves the festival fields at their defaults.
			if(cheJOb!=null){
				fDateType = cheJOb.getString("fDateType");
				fDate = cheJOb.getString("fDate");
				fName = cheJOb.getString("fName");
				festivalType = cheJOb.getInt("festivalType");
				isHoliday = cheJOb.getBoolean("isHoliday");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The given object is read directly, with no lookup in a shared array.
	 */
	public DayPageData(JSONObject job){
		
		
		try {
			JSONObject mainJob = job;
			solar_date = mainJob.getString("solar_date");
			zodiac_signs = mainJob.getString("zodiac_signs");
			lunar_calendar = mainJob.getString("lunar_calendar");
			three_bad_position=mainJob.getString("three_bad_position");
			attribution =mainJob.getString("attribution");
			luckytime = mainJob.getString("luckytime");
			position =mainJob.getString("position");
			everytime_watchout = mainJob.getString("everytime_watchout");
			twelve =mainJob.getString("twelve");
			twenty_eight = mainJob.getString("twenty_eight");
			nine = mainJob.getString("nine");
			propitious = mainJob.getString("propitious");
			ominous = mainJob.getString("ominous");
			suitable =mainJob.getString("suitable");
			unsuitable=mainJob.getString("unsuitable");
			feasts =mainJob.getString("feasts");
			JSONArray festivalArr = mainJob.getJSONArray("festivalArr");
			JSONObject cheJOb = null;
			// Uses the same rule as the index constructor: the first holiday wins, otherwise the
			// lowest festivalType, with the earlier entry on ties.
			for(int i=0; i<festivalArr.length(); i++){
				if(festivalArr.getJSONObject(i).getBoolean("isHoliday")){
					cheJOb = festivalArr.getJSONObject(i);
					break;
				}
				if(cheJOb==null)
					cheJOb = festivalArr.getJSONObject(i);
				else if(festivalArr.getJSONObject(i).getInt("festivalType")
				 <cheJOb.getInt("festivalType")){
					cheJOb = festivalArr.getJSONObject(i);
				}
			}
			if(cheJOb!=null){
				fDateType = cheJOb.getString("fDateType");
				fDate = cheJOb.getString("fDate");
				fName = cheJOb.getString("fName");
				festivalType = cheJOb.getInt("festivalType");
				isHoliday = cheJOb.getBoolean("isHoliday");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
		
	/**
	 * date is converted to an index into FarmerActivity.undJsonArray by
	 * TimeProject.differenceOfDay; SelectDayFragment passes unpadded "yyyy-M-d" strings.
	 */
	public DayPageData(String date){
		try {
			JSONObject mainJob = FarmerActivity.undJsonArray.getJSONObject(TimeProject.differenceOfDay(date));
			solar_date = mainJob.getString("solar_date");
			zodiac_signs = mainJob.getString("zodiac_signs");
			lunar_calendar = mainJob.getString("lunar_calendar");
			three_bad_position=mainJob.getString("three_bad_position");
			attribution =mainJob.getString("attribution");
			luckytime = mainJob.getString("luckytime");
			position =mainJob.getString("position");
			everytime_watchout = mainJob.getString("everytime_watchout");
			twelve =mainJob.getString("twelve");
			twenty_eight = mainJob.getString("twenty_eight");
			nine = mainJob.getString("nine");
			propitious = mainJob.getString("propitious");
			ominous = mainJob.getString("ominous");
			suitable =mainJob.getString("suitable");
			unsuitable=mainJob.getString("unsuitable");
			feasts =mainJob.getString("feasts");
			JSONArray festivalArr = mainJob.getJSONArray("festivalArr");
			JSONObject cheJOb = null;
			for(int i=0; i<festivalArr.length(); i++){
				if(festivalArr.getJSONObject(i).getBoolean("isHoliday")){
					cheJOb = festivalArr.getJSONObject(i);
					break;
				}
				if(cheJOb==null)
					cheJOb = festivalArr.getJSONObject(i);
				else if(festivalArr.getJSONObject(i).getInt("festivalType")
				 <cheJOb.getInt("festivalType")){
					cheJOb = festivalArr.getJSONObject(i);
				}
			}
			if(cheJOb!=null){
				fDateType = cheJOb.getString("fDateType");
				fDate = cheJOb.getString("fDate");
				fName = cheJOb.getString("fName");
				festivalType = cheJOb.getInt("festivalType");
				isHoliday = cheJOb.getBoolean("isHoliday");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getSolar_date() {
		return solar_date;
	}

	public String getZodiac_signs() {
		return zodiac_signs;
	}

	public String getLunar_calendar() {
		return lunar_calendar;
	}

	public String getThree_bad_position() {
		return three_bad_position;
	}

	public String getAttribution() {
		return attribution;
	}

	public String getLuckytime() {
		return luckytime;
	}

	public String getPosition() {
		return position;
	}

	public String getEverytime_watchout() {
		return everytime_watchout;
	}

	public String getTwelve() {
		return twelve;
	}

	public String getTwenty_eight() {
		return twenty_eight;
	}

	public String getNine() {
		return nine;
	}

	public String getPropitious() {
		return propitious;
	}

	public String getOminous() {
		return ominous;
	}

	public String getSuitable() {
		return suitable;
	}

	public String getUnsuitable() {
		return unsuitable;
	}

	public String getFeasts() {
		return feasts;
	}

	public String getFDateType() {
		return fDateType;
	}

	public String getFDate() {
		return fDate;
	}

	public String getFName() {
		return fName;
	}
	
	/**
	 * Despite its spelling, this returns festivalType from the chosen festival entry.
	 */
	public int getPestivalType(){
		return festivalType;
	}
	
	/**
	 * True only when the chosen festival entry has isHoliday set.
	 */
	public boolean getIsHoliday(){
		return isHoliday;
	}

}
