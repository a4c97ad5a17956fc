package com.mitevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start-up path through the launcher against the stand-in backend (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    private static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String dialogs() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    @Test
    public void newInstallShowsOnboardingThenHomeFromHomeInfo() throws Exception {
        Activity home = launch();
        ViewPager pages = home.findViewById(R.id.VP);
        await(() -> pages.getAdapter() != null && pages.isShown());
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.try_out).performClick();
        await(() -> texts(home.getWindow().getDecorView()).contains("外場服務人員"));
        String screen = texts(home.getWindow().getDecorView());
        assertTrue(screen.contains("行政助理"));
        assertTrue(screen.contains("登入"));
        assertTrue(backend.calls.toString().contains("home_info/config/V1"));
    }

    @Test
    public void returningMemberIsSignedInAgainAndSeesTheirName() throws Exception {
        SP_First_Use first = new SP_First_Use(RuntimeEnvironment.getApplication());
        first.setIsFirst();
        first.setUpdate();
        SP_Mem_States mem = new SP_Mem_States(RuntimeEnvironment.getApplication());
        mem.setKey("stale-key");
        mem.setid("a@example.com");
        mem.setpwds("pass1234");
        Activity home = launch();
        await(() -> texts(home.getWindow().getDecorView()).contains("王小明"));
        assertNotEquals("stale-key", mem.getKey());
        assertSame(backend.members.get("a@example.com"), backend.keys.get(mem.getKey()));
    }

    @Test
    public void maintenanceWindowAndForcedUpdateStopTheStart() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        backend.maintainFrom = f.format(new Date(System.currentTimeMillis() - 3600_000));
        backend.maintainTo = f.format(new Date(System.currentTimeMillis() + 3600_000));
        backend.maintainTitle = "系統維護中";
        backend.maintainMsg = "預計一小時後恢復";
        Activity home = launch();
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) started.add(i);
            return !started.isEmpty();
        });
        assertEquals(Construction.class.getName(), started.get(0).getComponent().getClassName());
        Activity page = Robolectric.buildActivity(Construction.class, started.get(0)).setup().get();
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.contains("系統維護中") && shown.contains("預計一小時後恢復"));
        home.finish();

        backend.maintainFrom = backend.maintainTo = "2000/01/01 00:00";
        backend.minimumVersion = "9.0";
        backend.latestVersion = "9.0";
        launch();
        await(() -> dialogs().contains("新版本 9.0 已推出"));
        assertTrue(dialogs().contains("更新"));
    }
}
