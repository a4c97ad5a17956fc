package com.mitevio.mobile;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.dorbeDor.farmercalendar.FarmerActivity;
import com.dorbeDor.farmercalendar.FarmerCalendarTest;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeMainFarmerTest {

    @Test
    public void homeCardShowsTodaysAlmanac() throws Exception {
        try (MockedStatic<Calendar> clock = FarmerCalendarTest.pinToday(2026, 5, 9)) {
            View card = new Home_main_Farmer(RuntimeEnvironment.getApplication()).returnView();
            JSONObject entry = null;
            for (int i = 0; i < FarmerActivity.undJsonArray.length(); i++)
                if (FarmerActivity.undJsonArray.getJSONObject(i).getString("solar_date").equals("2026-05-09")) entry = FarmerActivity.undJsonArray.getJSONObject(i);
            assertEquals("9", ((TextView) card.findViewById(R.id.Farmer_day)).getText().toString());
            assertTrue(((TextView) card.findViewById(R.id.Farmer_LunarCalendar)).getText().toString().startsWith("農曆 "));
            assertEquals(entry.getString("suitable").replace(",", "、"), ((TextView) card.findViewById(R.id.Farmer_Appropriate)).getText().toString());
        }
        try (MockedStatic<Calendar> clock = FarmerCalendarTest.pinToday(2026, 5, 6)) {
            View card = new Home_main_Farmer(RuntimeEnvironment.getApplication()).returnView();
            assertEquals("Wed.", ((TextView) card.findViewById(R.id.Farmer_week)).getText().toString());
        }
    }
}
