package com.dorbeDor.Weather;

import static org.junit.Assert.assertEquals;

import com.mitevio.mobile.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class getWindowWeatherImgTest {

    private static Date at(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 1, hour, 0, 0);
        return c.getTime();
    }

    @Test
    public void hourIconsTurnToNightFromSixPmToSixAm() {
        assertEquals(R.drawable.weather_clear, getWindowWeatherImg.getWindowWeatherIconHour(113, at(6)));
        assertEquals(R.drawable.weather_clear, getWindowWeatherImg.getWindowWeatherIconHour(113, at(17)));
        assertEquals(R.drawable.weather_clear_night, getWindowWeatherImg.getWindowWeatherIconHour(113, at(18)));
        assertEquals(R.drawable.weather_clear_night, getWindowWeatherImg.getWindowWeatherIconHour(113, at(5)));
        assertEquals(R.drawable.weather_heavy_rain, getWindowWeatherImg.getWindowWeatherIconHour(302, at(23)));
        assertEquals(R.drawable.weather_partly_cloudy, getWindowWeatherImg.getWindowWeatherImg(116));
        assertEquals(0, getWindowWeatherImg.getWindowWeatherIconWeek(999));
    }
}
