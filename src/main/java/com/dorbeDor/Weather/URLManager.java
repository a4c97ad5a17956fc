package com.dorbeDor.Weather;

/**
 * Holds web endpoint strings as public static fields that any code can read or reassign.
 * Layout_Weater_Daily builds its weather-list address from global.ServerIP and not from
 * WeatherPerson here.
 */
public class URLManager {
	
	public static String MY_PHOTO = "https://api.jobsite.example/webapi/api/SocialGoodDayList";
	public static String UPLOAD_IMG = "https://api.jobsite.example/webapi/api/SocialGoodDayUpload";
	public static String SocialGoodDay = "https://api.jobsite.example/webapi/api/SocialGoodDay";
	public static String JobEnglish = "https://api.jobsite.example/WEBAPI/api/SocialEnglish";
	public static String Weather = "https://api.jobsite.example/webapi/api/socialweather";
	public static String WeatherPerson = "https://api.jobsite.example/webapi/api/weatherperson";
	public static String eng_mp3_download_path = "https://mb.jobsite.example/eng_folder/";
	
	public URLManager(){
		
	}
}
