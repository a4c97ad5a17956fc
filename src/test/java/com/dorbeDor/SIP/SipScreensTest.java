package com.dorbeDor.SIP;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Chronometer;

import com.beldanix.vbyantisip.AmsipConfigurationActivity;
import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipScreensTest {

    @Test
    public void settingsScreenShowsTheStoredAccount() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_domain", "10.0.0.1").putString("key_password", "yes123")
                .putString("key_protocol", "bogus").commit();
        AmsipConfigurationActivity a = Robolectric.buildActivity(AmsipConfigurationActivity.class).setup().get();
        assertEquals("10.0.0.1", a.findPreference("key_domain").getSummary());
        assertEquals("******", a.findPreference("key_password").getSummary());
        assertEquals("UDP", a.findPreference("key_protocol").getSummary());
        assertEquals("--", a.findPreference("key_username").getSummary());
        assertFalse(a.findPreference("key_h264_hardware_encoder_name").isEnabled());
    }

    @Test
    public void callScreensOpenWithTheirViews() {
        for (Class<? extends Activity> screen : new Class[]{Activity_Call.class, com.dorbeDor.gcm.Activity_Call.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertTrue(a.findViewById(R.id.TV_Status) instanceof Chronometer);
            assertTrue(a.findViewById(R.id.IB_HangUp).hasOnClickListeners());
        }
    }
}
