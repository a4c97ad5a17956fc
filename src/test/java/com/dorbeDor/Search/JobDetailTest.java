package com.dorbeDor.Search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeDor.GoodWork.Activity_SendJobResult;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
        global.resetToNormalMode(); // a static the company job list sets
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

    /** Launches home and taps the recommended job with that title; waits for the detail. */
    private void openDetail(String title) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
        await(() -> find(root(), title) != null);
        ((View) find(root(), title).getParent()).performClick();
        await(() -> find(root(), "12/10") != null); // the job's update date: the detail has come
    }

    private View root() { return home.getWindow().getDecorView(); }

    static void await(BooleanSupplier done) throws InterruptedException {
        await(() -> done.getAsBoolean() ? true : null);
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
        T v;
        for (long end = System.currentTimeMillis() + 20000; (v = value.get()) == null; Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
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
    public void guestSeesTheJobWithSimilarJobsAndIsAskedToSignInToApply() throws Exception {
        openDetail("行政助理");
        ScrollViewExt page = home.findViewById(R.id.SV);
        page.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        page.scrollTo(0, page.getChildAt(0).getHeight()); // the other jobs show once the page's end is reached
        View others = home.findViewById(R.id.LL_More_Job);
        await(() -> texts(others).contains("其他適合的職缺") && texts(others).contains("業務專員")); // same zone
        String shown = screen();
        assertTrue(shown.contains("月薪 32,000~36,000元") && shown.contains("處理進出口文件") && shown.contains("台北市中正區重慶南路一段10號"));
        home.findViewById(R.id.LL_WorkAddress).performClick(); // no maps app here: the web view's map page at the job's point
        assertEquals("https://www.google.com.tw/maps?q=25.0418,121.5126", shadowOf(home).getNextStartedActivity().getStringExtra("URL2"));
        find(root(), "我要應徵").performClick();
        await(() -> screen().contains("請先登入"));
    }

    @Test
    public void memberPicksAResumeAppliesAndSeesTheSentPage() throws Exception {
        signIn();
        openDetail("行政助理");
        await(() -> find(root(), "我要應徵") != null);
        find(root(), "我要應徵").performClick();
        await(() -> screen().contains("中文履歷"));
        Backend.Member a = backend.members.get("a@example.com");
        int records = a.records.size();
        home.findViewById(R.id.apply_BvSelection).performClick();
        Intent sent = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals("今日已投遞", ((TextView) home.findViewById(R.id.ImgBtn_bvList)).getText().toString());
        assertEquals(records + 1, a.records.size());
        assertEquals(1, a.records.get(records).getInt("bv_no"));
        home = Robolectric.buildActivity(Activity_SendJobResult.class, sent).setup().get();
        await(() -> screen().contains("王小明，您已投遞：") && screen().contains("外場服務人員"));
        find(root(), "參加活動").performClick();
        await(() -> screen().contains("已登記活動"));
    }

    @Test
    public void applyingIsRefusedOnceTheMemberHasAppliedToday() throws Exception {
        signIn();
        openDetail("業務專員");
        find(root(), "我要應徵").performClick();
        await(() -> screen().contains("中文履歷"));
        List<JSONObject> records = backend.members.get("a@example.com").records;
        records.add(new JSONObject().put("sub_id", "J2003")); // applied today from elsewhere
        home.findViewById(R.id.apply_BvSelection).performClick();
        await(() -> screen().contains("您今日已投遞過此職缺"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("J2003", records.get(records.size() - 1).getString("sub_id"));
        assertFalse(records.get(records.size() - 1).has("time"));
    }

    @Test
    public void companyPageFollowsAndListsItsJobsByKeyword() throws Exception {
        signIn();
        openDetail("行政助理");
        home.findViewById(R.id.RL_Company_Info).performClick();
        await(() -> find(root(), "查看工作機會(13)") != null);
        assertTrue(screen().contains("國際貿易、進出口代理"));
        Set<String> followed = backend.members.get("a@example.com").tracked;
        boolean was = followed.contains("E1001");
        home.findViewById(R.id.LL_Trace).performClick();
        await(() -> followed.contains("E1001") != was);
        find(root(), "查看工作機會(13)").performClick();
        RecyclerView list = home.findViewById(R.id.mRecyclerView2);
        await(() -> list.getAdapter() != null && texts(list).contains("國貿專員"));
        assertTrue(screen().contains("共 13 筆"));
        list.scrollToPosition(9); // near the end of the first page of 10: the next page comes
        await(() -> list.getAdapter().getItemCount() >= 13);
        EditText search = home.findViewById(R.id.ED_Search_w);
        search.setText("助理");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> screen().contains("共 2 筆") && !texts(list).contains("國貿專員"));
        assertTrue(texts(list).contains("會計助理"));

        search.setText(""); // all 13 again; then a search typed before the next page has come replaces the list
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> screen().contains("共 13 筆") && texts(list).contains("國貿專員"));
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        search.setText("助理");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> screen().contains("共 2 筆") && !texts(list).contains("國貿專員"));
    }
}
