package com.mitevio.mobile;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.dorbeDor.farmercalendar.FarmerActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeMainFarmerTest {

    @Test
    public void homeCardShowsTodaysAlmanac() throws Exception {
        View card = new Home_main_Farmer(RuntimeEnvironment.getApplication()).returnView();
        Calendar now = Calendar.getInstance();
        String today = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        JSONObject entry = null;
        for (int i = 0; i < FarmerActivity.undJsonArray.length(); i++)
            if (FarmerActivity.undJsonArray.getJSONObject(i).getString("solar_date").equals(today)) entry = FarmerActivity.undJsonArray.getJSONObject(i);
        assertNotNull("no almanac entry for " + today, entry);
        assertEquals(String.valueOf(now.get(Calendar.DATE)), ((TextView) card.findViewById(R.id.Farmer_day)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.Farmer_LunarCalendar)).getText().toString().startsWith("農曆 "));
        assertEquals(entry.getString("suitable").replace(",", "、"), ((TextView) card.findViewById(R.id.Farmer_Appropriate)).getText().toString());
    }
}
