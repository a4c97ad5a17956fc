package com.mitevio.mobile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Activity_Home.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.IV_Loading).isShown());
    }
}
