package com.dorbeDor.Weather;

import com.mitevio.mobile.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the weather picture for a condition code of the weather service (113 clear ... 395 snow
 * with thunder; the same codes as the string resources window_weather<code>). Codes not listed
 * give 0 (no picture).
 */
public class getWindowWeatherImg {

	/** The large picture of the current weather. */
	public static int getWindowWeatherImg(int code) {
		return getImg(code, false);
	}

	/** The icon of one day of the week forecast. */
	public static int getWindowWeatherIconWeek(int code) {
		return getImg(code, false);
	}

	/** The icon of one hourly entry: the night picture from 18:00 to 05:59. */
	public static int getWindowWeatherIconHour(int code, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		return getImg(code, hour < 6 || hour >= 18);
	}

	private static int getImg(int code, boolean night) {
		switch (code) {
		case 113://Clear/Sunny
			return night ? R.drawable.weather_clear_night : R.drawable.weather_clear;
		case 116://Partly Cloudy
			return night ? R.drawable.weather_partly_cloudy_night : R.drawable.weather_partly_cloudy;
		case 119://Cloudy
		case 122://Overcast
			return R.drawable.weather_cloudy;
		case 143://Mist
		case 248://Fog
		case 260://Freezing Fog
			return R.drawable.weather_fog;
		case 176://Patchy rain nearby
			return night ? R.drawable.weather_patchy_rain_night : R.drawable.weather_patchy_rain;
		case 179://Patchy snow nearby
		case 284://Heavy freezing drizzle
		case 323://Patchy light snow
		case 326://Light snow
		case 329://Patchy moderate snow
		case 332://Moderate snow
		case 368://Light snow showers
		case 371://Moderate or heavy snow showers
			return R.drawable.weather_snow;
		case 182://Patchy sleet nearby
		case 317://Light sleet
		case 320://Moderate or heavy sleet
		case 350://Ice pellets
			return R.drawable.weather_sleet;
		case 185://Patchy freezing drizzle nearby
			return R.drawable.weather_freezing_drizzle;
		case 200://Thundery outbreaks nearby
		case 389://Moderate or heavy rain with thunder
			return R.drawable.weather_thunder;
		case 227://Blowing snow
		case 230://Blizzard
		case 335://Patchy heavy snow
		case 338://Heavy snow
			return R.drawable.weather_heavy_snow;
		case 263://Patchy light drizzle
		case 266://Light drizzle
		case 281://Freezing drizzle
		case 293://Patchy light rain
		case 296://Light rain
		case 311://Light freezing rain
		case 353://Light rain shower
			return R.drawable.weather_light_rain;
		case 299://Moderate rain at times
		case 302://Moderate rain
		case 305://Heavy rain at times
		case 308://Heavy rain
		case 314://Moderate or heavy freezing rain
		case 356://Moderate or heavy rain shower
		case 359://Torrential rain shower
			return R.drawable.weather_heavy_rain;
		case 362://Light sleet showers
		case 365://Moderate or heavy sleet showers
		case 374://Light showers of ice pellets
		case 377://Moderate or heavy showers of ice pellets
			return R.drawable.weather_ice;
		case 386://Patchy light rain with thunder
			return R.drawable.weather_rain_thunder;
		case 392://Patchy light snow with thunder
		case 395://Moderate or heavy snow with thunder
			return R.drawable.weather_snow_thunder;
		default:
			return 0;
		}
	}
}
