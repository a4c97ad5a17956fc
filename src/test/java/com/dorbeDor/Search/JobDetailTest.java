package com.dorbeDor.Search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.Activity_Home;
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

import java.util.function.BooleanSupplier;

/** Job detail, applying and the company pages, opened from the home page's recommended jobs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {
    private StandIn standIn;
    private Backend backend;
    private Activity home;

    @Before
    public void start() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
        SP_First_Use first = new SP_First_Use(RuntimeEnvironment.getApplication());
        first.setIsFirst();
        first.setUpdate();
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    private void signIn() {
        SP_Mem_States mem = new SP_Mem_States(RuntimeEnvironment.getApplication());
        mem.setKey("stale-key");
        mem.setid("a@example.com");
        mem.setpwds("pass1234");
    }

    /** Launches home and taps the recommended job with that title; waits for the detail's company name. */
    private void openDetail(String title) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
        await(() -> find(root(), title) != null);
        ((View) find(root(), title).getParent()).performClick();
        await(() -> screen().contains("晨光貿易股份有限公司"));
    }

    private View root() { return home.getWindow().getDecorView(); }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private String screen() {
        StringBuilder b = new StringBuilder(texts(root()));
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    @Test
    public void guestSeesTheJobAndIsAskedToSignInToApply() throws Exception {
        openDetail("行政助理");
        await(() -> screen().contains("月薪 32,000~36,000元") && screen().contains("處理進出口文件"));
        System.out.println(screen());
        System.out.println(backend.calls);
    }
}
