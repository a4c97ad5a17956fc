package com.dorbeDor.Tool;

import static com.mitevio.mobile.HomePageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbeDor.FakeMediaStore;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.Web_include_title;
import com.google.android.gms.maps.MapFragment;
import com.mitevio.host.SystemApps;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.HomeArea;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The in-app web view on the stand-in's pages, link routing, deep links and the tool screens. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndLinksTest {
    StandIn standIn;
    Backend backend;
    HomeArea pages;
    Backend.Member a;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.dorbeDor.api_method.OkHttpClientManager.getOkHttpClient().connectionPool().evictAll(); // none to an earlier test's stand-in
        standIn = StandIn.start(backend = Seed.small());
        for (Backend.Area x : backend.areas) if (x instanceof HomeArea) pages = (HomeArea) x;
        a = backend.members.get("a@example.com");
        SP_First_Use first = new SP_First_Use(app);
        first.setIsFirst();
        first.setUpdate();
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    /** a@example.com signed in a minute ago (the key is fresh, so no re-sign is due). */
    String signIn() {
        String key = "K" + System.nanoTime();
        backend.keys.put(key, a);
        SP_Mem_States mem = new SP_Mem_States(app);
        mem.setKey(key);
        mem.setid(a.id);
        mem.setpwds(a.pwd);
        mem.setmsg(a.msg);
        mem.setMixId(a.mixId);
        mem.set_sign_id(a.signId);
        mem.setLoginTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
        return key;
    }

    Activity web(String url) {
        return Robolectric.buildActivity(Activity_Webview.class, new Intent(app, Activity_Webview.class).putExtra("URL2", url)).setup().get();
    }

    String started() {
        StringBuilder b = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) b.append(target(i)).append('\n');
        return b.toString();
    }

    Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    @Test
    public void webViewRoutesPageLinksToScreensTracksAndAsksBeforeLeaving() throws Exception {
        String key = signIn();
        Activity page = web("https://m.jobsite.example/help.html");
        WebView wv = page.findViewById(R.id.WV);
        assertTrue(shadowOf(wv).getLastLoadedUrl().matches("https://m.jobsite.example/help.html\\?.*apikey=" + key + ".*type=cl"));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[1] + backend.chats.get(0).chatId);
        String[] opened = {""};
        await(() -> (opened[0] += started()).contains("Activity_IM"));
        assertTrue(opened[0].contains("chat_id=" + backend.chats.get(0).chatId));
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[2]);
        assertEquals(5064, shadowOf(page).getNextStartedActivityForResult().requestCode);
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[3]);
        assertTrue(started().contains("Activity_Verification"));
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[6]);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://www.jobsite.example/member/resume.asp?"));
        assertFalse(shadowOf(wv).getLastLoadedUrl().contains("eid="));
        await(() -> pages.tracked.toString().matches(".*edm_counter.asp\\?(eid=E7|area_id=A3|os=android|&){5}.*") && pages.tracked.toString().contains("/v1/UserAnalytics/TA/T9"));
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[7]);
        assertTrue(press(shown("離開「jobsite找工作」?").findViewById(R.id.IB_Positive)).getData().toString().startsWith("https://www.example.org/news"));
        client.shouldOverrideUrlLoading(wv, HomeArea.LINKS[0]);
        assertTrue(started().contains("Mode=search"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeWebBlockLinksGoThroughTheRouter() throws Exception {
        Activity home = Robolectric.buildActivity(com.mitevio.mobile.Activity_Home.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        await(() -> home.findViewById(R.id.home_webview) != null);
        WebView block = home.findViewById(R.id.home_webview);
        WebViewClient client = shadowOf(block).getWebViewClient();
        started();
        client.shouldOverrideUrlLoading(block, HomeArea.LINKS[0]);
        String list = started();
        assertTrue(list, list.contains("Activity_FindJob") && list.contains("json=https://www.jobsite.example/memmvc/jobsearch/list?"));
        client.shouldOverrideUrlLoading(block, HomeArea.LINKS[1] + "C1");
        assertTrue(started().contains("Login_main"));
        client.shouldOverrideUrlLoading(block, HomeArea.LINKS[3]);
        assertTrue(started().contains("Activity_Verification"));
        client.shouldOverrideUrlLoading(block, "https://www.jobsite.example/member/resume.asp?ta_id=T5");
        assertTrue(started().contains("Activity_Webview Bundle[{URL2=https://www.jobsite.example/member/resume.asp?os=android&type=cl}]"));
        await(() -> pages.tracked.toString().matches(".*push_m.asp\\?(record_id=T5|os=android|&){3}.*"));
        client.shouldOverrideUrlLoading(block, HomeArea.LINKS[7]);
        assertNotNull(shown("離開「jobsite找工作」?"));
    }

    @Test
    public void resumePhotoPickedFromThePageIsUploadedAndKept() throws Exception {
        signIn();
        File photo = new File(app.getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        FakeMediaStore.images.clear();
        FakeMediaStore.add(FakeMediaStore.images, photo.getPath(), "Camera");
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        Activity page = web("https://m.jobsite.example/member_app/resume.asp");
        WebView wv = page.findViewById(R.id.WV);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, HomeArea.LINKS[4]);
        assertTrue(page.findViewById(R.id.RL_Select).isShown());
        page.findViewById(R.id.TV_Album).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/1")));
        int reloads = shadowOf(wv).getReloadInvocations();
        await(() -> shadowOf(wv).getReloadInvocations() > reloads);
        assertTrue(pages.photos.get(a).length > 0);
    }

    @Test
    public void webViewReceiverOpensPushedJobAndPushedUrl() throws Exception {
        Activity page = web("https://m.jobsite.example/help.html");
        started();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().hasAction("Activity_Webview.Receiver")) {
                w.getBroadcastReceiver().onReceive(page, new Intent("Activity_Webview.Receiver").putExtra("p_id", "E1002").putExtra("sub_id", "J2002"));
                w.getBroadcastReceiver().onReceive(page, new Intent("Activity_Webview.Receiver").putExtra("url", "https://m.jobsite.example/event.html"));
            }
        await(() -> backend.calls.toString().contains("JobDetail/J2002"));
        String[] opened = {""};
        await(() -> (opened[0] += started()).contains("event.html"));
    }

    @Test
    public void deepLinksOpenJobDetailPushedJobsAndPages() throws Exception {
        signIn();
        Intent job = new Intent(Intent.ACTION_VIEW, Uri.parse("custom://1700000000")).setClass(app, SchemeMainActivity.class)
                .putExtra("p_id", "E1001").putExtra("sub_id", "J2001");
        Robolectric.buildActivity(SchemeMainActivity.class, job).setup();
        await(() -> backend.calls.toString().contains("JobDetail/" + new SP_Mem_States(app).getKey() + "/J2001"));
        started();
        Intent pushed = new Intent(Intent.ACTION_VIEW, Uri.parse("custom://1700000001")).setClass(app, SchemeMainActivity.class)
                .putExtra("targetUrl", "https://www.jobsite.example/member/push_job.asp");
        Robolectric.buildActivity(SchemeMainActivity.class, pushed).setup();
        String[] opened = {""};
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // it opens the list after 500 ms
            return (opened[0] += started()).contains("Activity_More_RecycleView Bundle[{itemType=1}]");
        });
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.jobsite.example/event.html?from=push")).setClass(app, SchemeMainActivity.class);
        Robolectric.buildActivity(SchemeMainActivity.class, bare).setup();
        await(() -> (opened[0] += started()).contains("Activity_Webview Bundle[{URL2=https://m.jobsite.example/event.html?"));
    }

    @Test
    public void mapShowsTheMarkerAndHandsItToNavigation() throws Exception {
        Activity map = Robolectric.buildActivity(Activity_Map.class, new Intent(app, Activity_Map.class)
                .putExtra("Address", "高雄市前金區中正四路211號")).setup().get(); // where held jobs are
        MapFragment f = (MapFragment) map.getFragmentManager().findFragmentById(R.id.Map);
        assertNotNull(f);
        await(() -> ((Activity_Map) map).lat == 22.6277); // the address geocoded by the Maps host (前金區's held place)
        // no maps app here: the web view gets the marker's point
        assertTrue(target(press(map.findViewById(R.id.IB_Setting))).contains("URL2=https://www.google.com.tw/maps?hl=zh-TW&q=22.6277,120.2946"));
    }

    @Test
    public void forcedLogoutNoticeWhenTheSessionIsTakenOver() throws Exception {
        String key = signIn();
        Activity home = Robolectric.buildActivity(com.mitevio.mobile.Activity_Home.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        await(() -> texts(home.getWindow().getDecorView()).contains("王小明"));
        started();
        backend.signedInElsewhere.add(key);
        home.findViewById(R.id.TX_update).performClick();
        Intent[] notice = {null};
        await(() -> (notice[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Activity_OtherLogin.class.getName(), notice[0].getComponent().getClassName());
        Robolectric.buildActivity(Activity_OtherLogin.class, notice[0]).setup();
        assertTrue(press(ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive)).getExtras().getString("msg").equals("login"));
        assertEquals("", new SP_Mem_States(app).getKey());
    }

    @Test
    public void serviceSheetDialsAndOpensTheServiceChat() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Dialog_Qanda(host).show();
        assertTrue(target(press(host.findViewById(R.id.TV_tel))).contains("tel:02-00000000#3"));
        new Dialog_Qanda(host).show();
        assertTrue(target(press(host.findViewById(R.id.TV_service))).contains("Mode=im"));
        assertNull(host.findViewById(R.id.TV_service));
    }

    @Test
    public void titledWebViewLoadsItsPageAndClosesOnBack() throws Exception {
        Activity page = Robolectric.buildActivity(Web_include_title.class, new Intent(app, Web_include_title.class)
                .putExtra("url", "https://m.jobsite.example/aboutMe.html")).setup().get();
        assertEquals("https://m.jobsite.example/aboutMe.html", shadowOf((WebView) page.findViewById(R.id.WebView1)).getLastLoadedUrl());
        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookSignInLinkShowsTheSignInSheetAndStartsTheSignIn() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class); // as the system does at the app's start
        Activity page = web("https://www.jobsite.example/member_login.html");
        WebView wv = page.findViewById(R.id.WV);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, HomeArea.LINKS[5]);
        await(() -> texts(page.findViewById(R.id.RL_dialog)).contains("用 Facebook 登入"));
        assertTrue(texts(page.findViewById(R.id.RL_dialog)).contains("一鍵加入會員，免填資料"));
        page.findViewById(R.id.login_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", signIn.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null); // the sign-in service stands in as cancelled
        assertTrue(page.findViewById(R.id.RL_dialog).isShown());
        assertFalse(page.isFinishing());
    }

    @Test
    @Config(shadows = SystemApps.GraphConnections.class) // the phone's HTTP for the SDK's Graph API calls
    public void facebookSignInOfAHeldAccountJoinsItAndOpensItsMemberPage() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        Activity page = web("https://www.jobsite.example/member_login.html");
        WebView wv = page.findViewById(R.id.WV);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, HomeArea.LINKS[5]);
        page.findViewById(R.id.login_button).performClick();
        Intent signIn = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity facebook = Robolectric.buildActivity(SystemApps.FacebookLogin.class, SystemApps.resolve(app, signIn, backend)).setup().get();
        withText(facebook.getWindow().getDecorView(), "林佳蓉").performClick(); // the phone's Facebook sign-in: that account
        shadowOf(page).receiveResult(signIn, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        await(() -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("member_center"));
        Backend.Member joined = backend.members.get("chiajung@example.net");
        assertEquals("林佳蓉", joined.name);
        assertEquals("https://www.jobsite.example/member/member_center.asp?mid=" + joined.mixId, shadowOf(wv).getLastLoadedUrl());
    }
}
