package com.dorbeDor.api_method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class getLocation2Test {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void withoutPermissionTheFixedPlaceIsUsed() {
        getLocation2.city = null;
        new getLocation2(c, false);   // what Activity_Home does without the location permission
        assertEquals("台北市", getLocation2.city);
        assertEquals("內湖區", getLocation2.area);
        assertEquals("114", getLocation2.zipCode);
        assertEquals(25.078055, getLocation2.ll, 0);
    }

    @Test
    public void locationOffAsksForItAndAnUnknownPlaceKeepsTheLastAddress() {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        getLocation2 g = new getLocation2(c, true);
        assertEquals("請開啟定位服務", ShadowToast.getTextOfLatestToast());

        g.setTryCatch();
        Location fix = new Location("gps");
        fix.setLatitude(22.6);
        fix.setLongitude(120.3);
        g.onLocationChanged(fix);     // the geocoder finds no address for it
        assertSame(fix, getLocation2.location);
        assertEquals("台北市", getLocation2.city);
        assertEquals(25.078055, getLocation2.ll, 0);
    }
}
