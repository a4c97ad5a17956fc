package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.Weather.Activity_Weather;
import com.dorbeDor.global.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 好天氣
public class Home_main_Good_Day {

	LinearLayout Good_Day_ll;
	LinearLayout page_Wait;
	ImageView IV_Weather;
	TextView TV_Degree;
	TextView TV_Zone;
	TextView TV_weather;
	TextView TV;

	String TAG = "yabe.Good_Day";
	
	View view ;
	PostJsonApi posttrans ;
	
	public Home_main_Good_Day(Context context){
		// init must run before the request starts, because the response handler writes to the
		// views it looks up.
		init(context); 
		JSONObject trans = new JSONObject();
		try {
			trans.put("action", "now");
			// Without a known location the request carries only "action".
			if(getLocation2.location != null)
			{
				Geocoder gc = null;
				gc = new Geocoder(context,Locale.TRADITIONAL_CHINESE);
				trans.put("zipcode", getLocation2.zipCode); 
			}
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// ServerIP is used as a plain prefix; no separator is added before "socialweather".
		posttrans = new PostJsonApi(context,global.ServerIP+"socialweather",trans){
			protected void onPostExecute(String result) {
				if (global.isTesting)
					Log.d(TAG, result);
				try {
					 JSONObject ResponeObj = new JSONObject(result); 
					 JSONArray ja = ResponeObj.getJSONObject("now").getJSONArray("weatherList");
		
					// The card is shown before its fields are filled.
					Good_Day_ll.setVisibility(View.VISIBLE);
					Good_Day_ll.setOnClickListener(new View.OnClickListener() {
						@Override
			    		public void onClick(View v) {
							context.startActivity(new Intent(context, Activity_Weather.class)
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
						}
					});
					page_Wait.setVisibility(View.GONE);
					// Only the first entry of weatherList is read. If the list is empty,
					// getJSONObject(0) throws here, after the card was made visible and the wait
					// panel hidden, so the texts stay as the layout set them.
					IV_Weather.setImageResource(getConditionImg(ja.getJSONObject(0).getString("the_Condition"),ja.getJSONObject(0).getString("sunrise"),ja.getJSONObject(0).getString("sunset"),ja.getJSONObject(0).getString("sdate")));
					TV_Degree.setText(ja.getJSONObject(0).getString("city_name")+ja.getJSONObject(0).getString("zone_name")+ja.getJSONObject(0).getString("tempC")+"℃");
					TV_Zone.setText(getConditionText(ja.getJSONObject(0).getString("the_Condition"))); 
					TV_weather.setText("降雨："+ja.getJSONObject(0).getString("chanceofrain")+"%");  
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Runs on the shared thread pool rather than the default serial executor, so it does not
		// queue behind other AsyncTasks.
		posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	} 
	public void init(Context context){
		// Inflated without a parent; the caller attaches the view it gets from returnView.
		view = LayoutInflater.from(context).inflate(R.layout.layout_home_good_day, null);
		Good_Day_ll = (LinearLayout)view.findViewById(R.id.Good_Day_ll);
		page_Wait = (LinearLayout)view.findViewById(R.id.page_Wait);
		IV_Weather = (ImageView)view.findViewById(R.id.IV_Weather);
		TV_Degree = (TextView)view.findViewById(R.id.TV_Degree);
		TV_Zone = (TextView)view.findViewById(R.id.TV_Zone);
		TV_weather = (TextView)view.findViewById(R.id.TV_weather);
		
		TV = (TextView)view.findViewById(R.id.TV);
		// Starts in the waiting state: wait panel shown, card and TV hidden until a response
		// arrives.
		page_Wait.setVisibility(View.VISIBLE); 
		Good_Day_ll.setVisibility(View.GONE);  
		TV.setVisibility(View.GONE);    
	}

	// true while the current time lies between sunrise and sunset
	public boolean getMorning(Date today,Date rise,Date set){
		boolean reTF = false;

		// Both bounds are exclusive: a time equal to sunrise or sunset, to the minute, counts as
		// night.
		if(rise.getTime()<today.getTime() && today.getTime()<set.getTime())
			reTF = true;
		
		return reTF;
	}
	/**
	 * Maps a condition code to a day or night drawable. Each code group keeps the same pairing in
	 * both branches: an odd-numbered image by day and the next even one by night. For example, 113
	 * gives pic01 by day and pic02 by night. Codes not listed return 0.
	 */
	public int getConditionImg(String condition, String sunrise,String sunset,String sdate){
		int con = Integer.parseInt(condition);
		int cout=0;
		Date today = null;
		Date rise = null;
		Date set = null;
		try {
			SimpleDateFormat   sdf1  =   new   SimpleDateFormat("yyyy.MM.dd HH:mm");
			// Formatting then parsing drops seconds and milliseconds, so the current time is
			// compared with sunrise and sunset to the minute. For example, with sunrise "05:10"
			// and sunset "18:40", 12:00 picks the day image and 19:00 the night one.
			today = sdf1.parse(sdf1.format(new Date())); 
			// sdate must follow "yyyy.MM.dd" and sunrise and sunset "HH:mm" to match the pattern
			// above.
			rise = sdf1.parse(sdate+" "+sunrise);
			set = sdf1.parse(sdate+" "+sunset);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	 
		if (getMorning(today,rise,set))
		{
			switch (con) 
			{ 
			case 113://Clear/Sunny
				cout = R.drawable.index_weather_pic01;		
				break;
			case 116://Partly Cloudy
				cout = R.drawable.index_weather_pic03;		
				break;
			case 119://Cloudy
			case 122://Overcast 		
				cout = R.drawable.index_weather_pic05;		
				break;
			case 143://Mist
			case 248://Fog 				
			case 260://Freezing Fog 		
				cout = R.drawable.index_weather_pic23;		
				break;
			case 176://Patchy rain nearby
				cout = R.drawable.index_weather_pic07;		
				break;
			case 179://Patchy snow nearby
			case 284://Heavy freezing drizzle 
			case 323://Patchy light snow in area 
			case 326://Light snow 
			case 329://Patchy moderate snow in area 
			case 332://Moderate snow 
			case 368://Light snow showers 
			case 371://Moderate or heavy snow showers 
				cout = R.drawable.index_weather_pic17;		
				break;
			case 182://Patchy sleet nearby
			case 317://Light sleet 
			case 320://Moderate or heavy sleet 
			case 350://Ice pellets 
				cout = R.drawable.index_weather_pic25;		
				break;
			case 185://Patchy freezing drizzle nearby  
				cout = R.drawable.index_weather_pic29;		
				break;
			case 200://Thundery outbreaks in nearby 
			case 389://Moderate or heavy rain with thunder 
				cout = R.drawable.index_weather_pic11;		
				break;
			case 227://Blowing snow 
			case 230://Blizzard 
			case 335://Patchy heavy snow  
			case 338://Heavy snow
				cout = R.drawable.index_weather_pic19;		
				break;
			case 263://Patchy light drizzle
			case 266://Light drizzle
			case 281://Freezing drizzle   
			case 293://Patchy light rain 
			case 296://Light rain  
			case 311://Light freezing rain 
			case 353://Light rain shower
				cout = R.drawable.index_weather_pic15;		
				break;
			case 299://Moderate rain at times
			case 302://Moderate rain  
			case 305://Heavy rain at times 
			case 308://Heavy rain 
			case 314://Moderate or Heavy freezing rain 
			case 356://Moderate or heavy rain shower 
			case 359://Torrential rain shower 
				cout = R.drawable.index_weather_pic09;		
				break;
			case 362://Light sleet showers 
			case 365://Moderate or heavy sleet showers 
			case 374://Light showers of ice pellets 
			case 377://Moderate or heavy showers of ice pellets
				cout = R.drawable.index_weather_pic27;		
				break;
			case 386://Patchy light rain with thunder
				cout = R.drawable.index_weather_pic13;		
				break;
			case 392://Patchy light snow with thunder  
			case 395://Moderate or heavy snow with thunder  
				cout = R.drawable.index_weather_pic21;		
				break;
			default:
				break;
			}		
		}else{
			switch (con) 
			{ 
			case 113://Clear/Sunny
				cout = R.drawable.index_weather_pic02;		
				break;
			case 116://Partly Cloudy
				cout = R.drawable.index_weather_pic04;		
				break;
			case 119://Cloudy
			case 122://Overcast 		
				cout = R.drawable.index_weather_pic06;		
				break;
			case 143://Mist 
			case 248://Fog 				
			case 260://Freezing Fog
				cout = R.drawable.index_weather_pic24;		
				break;
			case 176://Patchy rain nearby
				cout = R.drawable.index_weather_pic08;		
				break;
			case 179://Patchy snow nearby
			case 284://Heavy freezing drizzle 
			case 323://Patchy light snow in area 
			case 326://Light snow 
			case 329://Patchy moderate snow in area 
			case 332://Moderate snow 
			case 368://Light snow showers  
			case 371://Moderate or heavy snow showers 
				cout = R.drawable.index_weather_pic18;		
				break;
			case 182://Patchy sleet nearby
			case 317://Light sleet 
			case 320://Moderate or heavy sleet 
			case 350://Ice pellets 
				cout = R.drawable.index_weather_pic26;		
				break;
			case 185://Patchy freezing drizzle nearby  
				cout = R.drawable.index_weather_pic30;		
				break;
			case 200://Thundery outbreaks in nearby 
			case 389://Moderate or heavy rain with thunder 
				cout = R.drawable.index_weather_pic12;		
				break;
			case 227://Blowing snow 
			case 230://Blizzard 
			case 335://Patchy heavy snow  
			case 338://Heavy snow
				cout = R.drawable.index_weather_pic20;		
				break;
			case 263://Patchy light drizzle
			case 266://Light drizzle
			case 281://Freezing drizzle   
			case 293://Patchy light rain 
			case 296://Light rain  
			case 311://Light freezing rain 
			case 353://Light rain shower
				cout = R.drawable.index_weather_pic16;		
				break;
			case 299://Moderate rain at times
			case 302://Moderate rain  
			case 305://Heavy rain at times 
			case 308://Heavy rain 
			case 314://Moderate or Heavy freezing rain 
			case 356://Moderate or heavy rain shower 
			case 359://Torrential rain shower 
				cout = R.drawable.index_weather_pic10;		
				break;
			case 362://Light sleet showers 
			case 365://Moderate or heavy sleet showers 
			case 374://Light showers of ice pellets 
			case 377://Moderate or heavy showers of ice pellets
				cout = R.drawable.index_weather_pic28;		
				break;
			case 386://Patchy light rain with thunder
				cout = R.drawable.index_weather_pic14;		
				break;
			case 392://Patchy light snow with thunder  
			case 395://Moderate or heavy snow with thunder  
				cout = R.drawable.index_weather_pic22;		
				break;
			default:
				break;
			}	
		}	
		return cout;
	}
	/**
	 * Codes not listed get a fixed error label. Codes 179 and 329 share one label.
	 */
	public String getConditionText(String condition ){
		String cout = "";
		// condition must be a decimal integer string, or parseInt throws NumberFormatException,
		// which is not caught here.
		int con = Integer.parseInt(condition);
		switch (con) 
		{ 
		case 113://Clear/Sunny
			cout = "晴天";		
			break;
		case 116://Partly Cloudy
			cout = "晴時多雲";		
			break;
		case 119://Cloudy
			cout = "多雲";		
			break;
		case 122://Overcast 		
			cout = "陰天";		
			break;
		case 143://Mist
			cout = "靄";		
			break;
		case 176://Patchy rain nearby
			cout = "晴時多雲偶陣雨";		
			break;
		case 179://Patchy snow nearby
			cout = "局部有雪";		
			break;
		case 182://Patchy sleet nearby
			cout = "局部冰雹";		
			break;
		case 185://Patchy freezing drizzle nearby  
			cout = "局部有霜";		
			break;
		case 200://Thundery outbreaks in nearby
			cout = "局部雷雨";		
			break;
		case 227://Blowing snow 
			cout = "高吹雪";		
			break;
		case 230://Blizzard 
			cout = "暴風雪";		
			break;
		case 248://Fog 
			cout = "霧";		
			break;
		case 260://Freezing Fog 
			cout = "冰凍霧氣";		
			break;
		case 263://Patchy light drizzle
			cout = "毛毛雨";		
			break;
		case 266://Light drizzle
			cout = "細雨";		
			break;
		case 281://Freezing drizzle  
			cout = "冰冷細雨";		
			break;
		case 284://Heavy freezing drizzle 
			cout = "細雪紛飛";
			break;
		case 293://Patchy light rain 
			cout = "偶細雨";		
			break;
		case 296://Light rain
			cout = "小雨";		
			break;
		case 299://Moderate rain at times
			cout = "偶陣雨";		
			break;
		case 302://Moderate rain 
			cout = "雨天";		
			break;
		case 305://Heavy rain at times 
			cout = "偶大雨";		
			break;
		case 308://Heavy rain
			cout = "大雨";		
			break;
		case 311://Light freezing rain
			cout = "冰冷小雨";		
			break;
		case 314://Moderate or Heavy freezing rain
			cout = "冰冷雨天";		
			break;
		case 317://Light sleet
			cout = "小冰雹";		
			break;
		case 320://Moderate or heavy sleet 
			cout = "冰雹";		
			break;
		case 323://Patchy light snow in area
			cout = "局部小雪";		
			break;
		case 326://Light snow 
			cout = "小雪";		
			break;
		case 329://Patchy moderate snow in area 
			cout = "局部有雪";		
			break;
		case 332://Moderate snow 
			cout = "雪天";		
			break;
		case 335://Patchy heavy snow 
			cout = "局部大雪";		
			break;
		case 338://Heavy snow 
			cout = "大雪";		
			break;
		case 350://Ice pellets 
			cout = "冰粒";		
			break;
		case 353://Light rain shower
			cout = "小陣雨";		
			break;
		case 356://Moderate or heavy rain shower 
			cout = "陣雨";		
			break;
		case 359://Torrential rain shower 
			cout = "特大暴雨";		
			break;
		case 362://Light sleet showers 
			cout = "小雪冰珠";		
			break;
		case 365://Moderate or heavy sleet showers 
			cout = "雪中帶冰珠";		
			break;
		case 368://Light snow showers 
			cout = "小陣雪";		
			break;
		case 371://Moderate or heavy snow showers 
			cout = "陣雪";		
			break;
		case 374://Light showers of ice pellets 
			cout = "小雪中帶冰粒";		
			break;
		case 377://Moderate or heavy showers of ice pellets
			cout = "雪中帶冰粒";		
			break;
		case 386://Patchy light rain with thunder
			cout = "小雷陣雨";		
			break;
		case 389://Moderate or heavy rain with thunder 
			cout = "雷陣雨";		
			break;
		case 392://Patchy light snow with thunder  
			cout = "局部雷陣小雪";		
			break;
		case 395://Moderate or heavy snow with thunder 
			cout = "局部雷陣雪";		
			break;
		default:
			cout = "資料來源錯誤";
			break;
		}		
		return cout;
	}
	/**
	 * Blocks the calling thread until the background request finishes. onPostExecute is posted to
	 * the main thread separately, so the views may not be filled yet when this returns.
	 * Interruption or failure is only logged.
	 */
	public void getfinish(){
		try {
			posttrans.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	public View returnView(){
		return view;
	}
}
