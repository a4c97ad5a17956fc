package com.mitevio.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The home page's blocks and links, and the ways into it (launch extras, its receiver), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    public static Application app;
    StandIn standIn;
    Backend backend;
    Activity home;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.dorbeDor.api_method.OkHttpClientManager.getOkHttpClient().connectionPool().evictAll(); // none to an earlier test's stand-in
        standIn = StandIn.start(backend = Seed.small());
        SP_First_Use first = new SP_First_Use(app);
        first.setIsFirst();
        first.setUpdate();
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The launcher with these extras (name, value, ...), as a guest or signed in as a@example.com; waits for home. */
    Activity launch(boolean member, String... extras) throws Exception {
        if (member) {
            SP_Mem_States mem = new SP_Mem_States(app);
            mem.setKey("stale-key");
            mem.setid("a@example.com");
            mem.setpwds("pass1234");
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) launch.putExtra(extras[i], extras[i + 1]);
        home = Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
        await(() -> home.findViewById(R.id.home_body_versionnum) != null && texts(home.getWindow().getDecorView()).contains("找工作"));
        return home;
    }

    /** Clicks v and returns the next activity the app started (failing if none). */
    public static Intent press(View v) throws InterruptedException {
        shadowOf(app).clearNextStartedActivities();
        v.performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String target(Intent i) {
        return i.getComponent() != null ? i.getComponent().getShortClassName() + " " + i.getExtras()
                : i.getAction() + " " + i.getData();
    }

    /** The view that takes the click for the text shown (the text itself or the row holding it). */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void guestHomeBuildsEveryBlockFromHomeInfoAndItsLinksOpen() throws Exception {
        backend.coverAdUrl = "https://m.jobsite.example/cover_ad.html"; // a cover ad running
        launch(false);
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover instanceof Home_main_Cover_Advertisement_Dialog && cover.isShowing());
        assertEquals("https://m.jobsite.example/cover_ad.html", shadowOf((WebView) cover.findViewById(R.id.WebView1)).getLastLoadedUrl());
        cover.findViewById(R.id.testxxx).performClick();
        assertEquals("https://m.jobsite.example/home_block.html", shadowOf((WebView) home.findViewById(R.id.home_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, home.findViewById(R.id.home_body_More).getVisibility());
        View root = home.getWindow().getDecorView();
        assertTrue(target(press(home.findViewById(R.id.home_addButton))).contains("Activity_Verification"));
        assertTrue(target(press(home.findViewById(R.id.home_loginButton))).contains("Login_main"));
        assertTrue(target(press(home.findViewById(R.id.banner_imageView))).contains("URL2=https://m.jobsite.example/?"));
        assertTrue(target(press(home.findViewById(R.id.home_fbButton))).contains("https://www.facebook.com/example"));
        assertTrue(target(press(home.findViewById(R.id.home_lineButton))).contains("line.me"));
        RecyclerView tools = home.findViewById(R.id.home_recyclerView);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 1000);
        assertTrue(target(press(withText(tools, "薪資查詢"))).contains("salary.asp"));
        assertTrue(target(press(home.findViewById(R.id.home_main_s04_g))).contains("Activity_FindJob"));
        assertTrue(target(press(home.findViewById(R.id.home_body_qanda))).contains("newsuggestion.html?os=android"));
        assertTrue(target(press(home.findViewById(R.id.home_body_about))).contains("aboutMe.html"));
        await(() -> home.findViewById(R.id.banner_image).hasOnClickListeners());
        assertTrue(target(press(home.findViewById(R.id.banner_image))).contains("event.html"));
        withText(root, "外場服務人員").performClick();
        await(() -> backend.calls.toString().contains("JobDetail/") && backend.calls.toString().contains("J2002"));
    }

    @Test
    public void memberCardTilesResumeUpdateSavedSearchesAndMoreLink() throws Exception {
        launch(true);
        View root = home.getWindow().getDecorView();
        await(() -> texts(root).contains("王小明") && new com.dorbeDor.Search.DBUtility(home).getSearchHistory().size() > 0);
        // the card reads the downloaded history when the home is shown again (it may have come after the card was built)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        await(() -> home.findViewById(R.id.home_history).isShown());
        home.findViewById(R.id.TX_update).performClick();
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        await(() -> texts(root).contains("履歷更新：" + today));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.TX_update).getVisibility());
        assertTrue(target(press(home.findViewById(R.id.home_104Button))).contains("copyResume.html"));
        assertTrue(target(press(home.findViewById(R.id.home_resumeButton))).contains("no_reload=true"));
        assertTrue(target(press(home.findViewById(R.id.home_messageButton))).contains("Mode=im"));
        assertTrue(target(press(home.findViewById(R.id.home_applicationButton))).contains("Mode=resume"));
        assertTrue(target(press(home.findViewById(R.id.home_pushJob))).contains("itemType=1"));
        assertTrue(target(press(home.findViewById(R.id.home_pLook))).contains("itemType=2"));
        assertTrue(target(press(home.findViewById(R.id.home_matchJob))).contains("matchList.html"));
        assertTrue(target(press(home.findViewById(R.id.home_body_More))).contains("Mode=more"));
        assertTrue(target(press(home.findViewById(R.id.home_history_text1))).contains("Mode=search"));
        home.findViewById(R.id.home_history_x1).performClick();
        assertFalse(home.findViewById(R.id.home_history).isShown());
    }

    @Test
    public void versionTextOpensTheDeveloperMenuOnlyWithItsPassword() throws Exception {
        launch(false);
        TextView version = home.findViewById(R.id.home_body_versionnum);
        for (String password : new String[]{"1234", "123yes123"}) {
            for (int i = 0; i < 16; i++) version.performClick();
            android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(password);
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您沒有權限", ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你累了嗎？", shadowOf(debug).getTitle().toString());
        debug.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(version.getText().toString().endsWith(" log"));
        com.dorbeDor.global.global.isTesting = false;
    }

    /** Each activity started since the last call, as "Class {extras}" or "action data". */
    String started() {
        StringBuilder b = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) b.append(target(i)).append('\n');
        return b.toString();
    }

    @Test
    public void launchExtrasRouteIntoTheirScreens() throws Exception {
        launch(false, "msg", "login");
        assertTrue(started().contains("Login_main"));
        launch(false, "msg", "im", "push1", "https://www.jobsite.example/admin/member_center/mail/notice_all.asp");
        String im = started();
        assertTrue(im, im.contains("Activity_FindJob") && im.contains("Mode=im") && im.contains("json=https://www.jobsite.example/admin/"));
        launch(false, "msg", "url", "url", "https://m.jobsite.example/event.html");
        String url = started();
        assertTrue(url, url.contains("Activity_Webview Bundle[{URL2=https://m.jobsite.example/event.html?os=android&type=cl}]"));
        launch(false, "msg", "openBrowserUrl", "openBrowserUrl", "https://www.example.org/news");
        assertTrue(started().contains("android.intent.action.VIEW https://www.example.org/news"));
        launch(false, "target", "0912345678");
        assertTrue(started().contains("callback Bundle[{target=0912345678}]"));
        launch(false, "msg", "search", "p_id", "E1002", "sub_id", "J2002");
        await(() -> backend.calls.toString().contains("JobDetail/J2002"));
    }

    /** Delivers a broadcast to the home's receiver as the system does: with the activity that registered it. */
    void push(Intent intent) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().hasAction(intent.getAction())) w.getBroadcastReceiver().onReceive(home, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeReceiverReloadsOnLoginOpensPushedJobAndPushedUrl() throws Exception {
        launch(false);
        started();
        int homeInfos = backend.calls.toString().split("home_info").length;
        push(new Intent("Activity_Home.Receiver").putExtra("login", true));
        await(() -> backend.calls.toString().split("home_info").length > homeInfos);
        push(new Intent("Activity_Home.Receiver").putExtra("p_id", "E1001").putExtra("sub_id", "J2003"));
        await(() -> backend.calls.toString().contains("JobDetail/J2003"));
        push(new Intent("Activity_Home.Receiver").putExtra("url", "https://m.jobsite.example/event.html"));
        String[] opened = {""};
        await(() -> (opened[0] += started()).contains("Activity_Webview"));
        assertTrue(opened[0].contains("event.html"));
    }

    @Test
    public void notificationOptInOpensTheAppsNotificationSettingsOnce() throws Exception {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        launch(false);
        Dialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (texts(d.getWindow().getDecorView()).contains("傳送通知")) ask = d;
        assertTrue(target(press(ask.findViewById(R.id.IB_Positive))).startsWith(Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        assertFalse(new SP_Mem_States(app).getSettingNotify());
    }
}
