package com.dorbeDor.More;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.apis.Api_Login;
import com.dorbeDor.api_method.Post_method;
import com.mitevio.mobile.R;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;
import com.dorbeDor.menu.Menu_ChangePassword;
import com.dorbeDor.menu.Menu_Setting;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.standin.Backend;
import com.mitevio.standin.MemberArea;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;


/** The member side (hub tabs 紀錄 / 通知 / 會員 and the member screens) signed in as a@example.com, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberSideTest {
    private StandIn standIn;
    private Backend backend;
    private Backend.Member a;

    @Before
    public void signedIn() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
        a = backend.members.get("a@example.com");
        backend.keys.put("key-a", a);
        SP_Mem_States s = new SP_Mem_States(RuntimeEnvironment.getApplication());
        s.setKey("key-a");
        s.setid(a.id);
        s.setpwds(a.pwd);
        s.setMixId(a.mixId);
        s.setmsg(a.msg);
        s.set_sign_id(a.signId);
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static String screen(Activity act) {
        StringBuilder b = new StringBuilder(texts(act.getWindow().getDecorView()));
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    static <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The row at position of the RecyclerView id, once laid out. */
    static View row(Activity act, int id, int position) throws InterruptedException {
        RecyclerView rv = act.findViewById(id);
        await(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Presses OK on the shown confirm dialog (Dialog_B). */
    static void confirm() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.IB_Positive) != null) d.findViewById(R.id.IB_Positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordTabPagesDeletesAndBlocks() throws Exception {
        Activity hub = open(Activity_FindJob.class, "Mode", "resume");
        await(() -> screen(hub).contains("應徵紀錄共12筆") && screen(hub).contains("行政助理"));
        // the server's 上午/下午 is read on a phone in another locale (the host's en-US)
        assertFalse(((TextView) row(hub, R.id.mRecyclerView, 0).findViewById(R.id.TV_Date)).getText().toString().isEmpty());
        // the next page comes with a pull up at the list's end
        RecyclerView list = hub.findViewById(R.id.mRecyclerView);
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = hub.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        await(() -> screen(hub).contains("示範企業10有限公司") && !screen(hub).contains("行政助理"));
        // delete the first record of page 2: the stand-in drops it and page 2 is loaded again
        row(hub, R.id.mRecyclerView, 0).findViewById(R.id.IV_Delete).performClick();
        assertTrue(screen(hub).contains("是否刪除"));
        confirm();
        await(() -> screen(hub).contains("應徵紀錄共11筆"));
        assertFalse(screen(hub).contains("示範企業9有限公司"));
        assertEquals(11, a.records.size());
        // block the company of the remaining row
        row(hub, R.id.mRecyclerView, 0).findViewById(R.id.IV_Block).performClick();
        await(() -> a.blocked.contains("E1920"));
    }

    @Test
    public void favouriteCompaniesListAndDelete() throws Exception {
        Activity hub = open(Activity_FindJob.class, "Mode", "resume");
        await(() -> screen(hub).contains("應徵紀錄共12筆"));
        hub.findViewById(R.id.TV_button2).performClick();
        await(() -> screen(hub).contains("關注的企業共1筆") && screen(hub).contains("林經理"));
        row(hub, R.id.mRecyclerView, 0).findViewById(R.id.IV_Delete).performClick();
        confirm();
        await(() -> screen(hub).contains("目前沒有關注的企業"));
        assertFalse(backend.chats.get(0).favor);
    }

    @Test
    public void chatListFromTheSyncBlocksFavouritesDeletesAndOpensTheRoom() throws Exception {
        boolean[] synced = {false};
        new PostServerList(RuntimeEnvironment.getApplication(), new Post_method() {
            @Override public void method_OK(String s) { synced[0] = true; }
            @Override public void method_Timeout_OK() {}
            @Override public void method_Timeout_Cancel() {}
            @Override public void method_notConnection() {}
        }).execute();
        await(() -> synced[0]);
        Activity hub = open(Activity_FindJob.class, "Mode", "im");
        await(() -> screen(hub).contains("海風餐飲有限公司"));
        View first = row(hub, R.id.mRecyclerView2, 0), second = row(hub, R.id.mRecyclerView2, 1);
        assertEquals("2", ((TextView) first.findViewById(R.id.TV_Count)).getText().toString());
        second.findViewById(R.id.IV_Save).performClick();
        await(() -> backend.chats.get(1).favor);
        first.findViewById(R.id.IV_Block).performClick();
        await(() -> a.blocked.contains("E1001"));
        backend.signedInElsewhere.add("key-a");       // signed in on another phone: the server refuses the delete
        second.findViewById(R.id.IV_Delete).performClick();
        confirm();
        await(() -> shadowOf(hub).peekNextStartedActivity() != null
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.dorbeDor.Tool.Activity_OtherLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen(hub).contains("海風餐飲有限公司"));
        backend.signedInElsewhere.clear();
        second.findViewById(R.id.IV_Delete).performClick();
        confirm();
        await(() -> !screen(hub).contains("海風餐飲有限公司"));
        assertEquals(1, backend.chats.size());
        row(hub, R.id.mRecyclerView2, 0).findViewById(R.id.LL).performClick();
        assertEquals(Activity_IM.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberTabCardRowsAndLogoutToTheGuestHome() throws Exception {
        SP_First_Use first = new SP_First_Use(RuntimeEnvironment.getApplication());
        first.setIsFirst();
        first.setUpdate();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(Activity_Home.class, launch).setup().get();
        await(() -> screen(home).contains("王小明") && home.findViewById(R.id.home_body_More).isShown());
        home.findViewById(R.id.home_body_More).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(Activity_FindJob.class, more).setup().get();
        await(() -> screen(hub).contains(a.mixId) && screen(hub).contains("履歷開放中"));
        assertTrue(screen(hub).contains("王小明") && screen(hub).contains(a.modifyDate));
        row(hub, R.id.mRecyclerView2, 0).findViewById(R.id.RL_Statute).performClick();
        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals("https://m.jobsite.example/statute.html", web.getStringExtra("URL2"));
        int signedOut = backend.calls.size();
        row(hub, R.id.mRecyclerView2, 0).findViewById(R.id.RL_Logout).performClick();
        assertTrue(hub.isFinishing());
        assertEquals("", new SP_Mem_States(hub).getKey());
        await(() -> backend.calls.lastIndexOf("POST reg.jobsite.example/api/Register") >= signedOut
                && !home.findViewById(R.id.home_body_More).isShown());
        assertFalse(screen(home).contains("王小明"));
    }

    /** What the stand-in's member area holds for a. */
    MemberArea.State state() {
        for (Object area : backend.areas) if (area instanceof MemberArea) return ((MemberArea) area).state(a);
        throw new AssertionError("no member area");
    }

    static int icon(Activity act, int id) {
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordRefusesShortAndMismatchedThenChanges() throws Exception {
        Activity pw = open(Menu_ChangePassword.class);
        type(pw, R.id.ET_New1, "abc");
        type(pw, R.id.ET_New2, "abc");
        pw.findViewById(R.id.IB_OK).performClick();
        assertTrue(screen(pw).contains(pw.getString(R.string.Login_AddMember_Error_password_error1)));
        type(pw, R.id.ET_New1, "newpass1");
        type(pw, R.id.ET_New2, "newpass2");
        pw.findViewById(R.id.IB_OK).performClick();
        assertTrue(screen(pw).contains(pw.getString(R.string.Login_AddMember_Error_password_error2)));
        type(pw, R.id.ET_New2, "newpass1");
        pw.findViewById(R.id.IB_OK).performClick();
        await(pw::isFinishing);
        assertEquals("newpass1", a.pwd);
        assertEquals("newpass1", new SP_Mem_States(pw).getpwds());
        String[] login = {null};
        new Api_Login(pw, a.id, "newpass1", new Post_method() {
            @Override public void method_OK(String s) { login[0] = s; }
            @Override public void method_Timeout_OK() {}
            @Override public void method_Timeout_Cancel() {}
            @Override public void method_notConnection() {}
        });
        await(() -> login[0] != null);
        assertTrue(login[0], login[0].contains("\"code\":\"0\""));
    }

    @Test
    public void settingsLoadPushFlagsPickAToneAndSendChangesOnLeaving() throws Exception {
        MemberArea.State st = state();
        st.pushMsg = false;
        ActivityController<Menu_Setting> c = Robolectric.buildActivity(Menu_Setting.class).setup();
        Activity set = c.get();
        await(() -> icon(set, R.id.IV_Member) == R.drawable.btn16_bg2);
        assertEquals(R.drawable.btn16_bg1, icon(set, R.id.IV_IM));
        set.findViewById(R.id.IV_IM).performClick();
        set.findViewById(R.id.LL_IM).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the host plays no sound
        java.lang.reflect.Field preview = Menu_Setting.class.getDeclaredField("mPlayer_ringtone");
        preview.setAccessible(true);
        ((ViewGroup) picker.findViewById(R.id.text_list)).getChildAt(0).findViewById(R.id.selector_name).performClick();
        android.media.MediaPlayer first = (android.media.MediaPlayer) preview.get(set);
        ((ViewGroup) picker.findViewById(R.id.text_list)).getChildAt(1).findViewById(R.id.selector_name).performClick();
        android.media.MediaPlayer second = (android.media.MediaPlayer) preview.get(set);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // each tone tried is let go
        picker.findViewById(R.id.ok_Btn).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertFalse(picker.isShowing());
        assertEquals(global.messagedondon_name[1], ((TextView) set.findViewById(R.id.TV_IM)).getText().toString());
        c.pause();
        await(() -> st.pushMsg);
        assertTrue(st.pushCenter);
    }

    @Test
    public void blockedCompaniesAddRefuseTwiceAndRemove() throws Exception {
        Activity block = open(Activity_More_Block.class);
        await(() -> screen(block).contains("示範人力派遣有限公司") && screen(block).contains("已封鎖1家公司"));
        type(block, R.id.ET_Block, "晨光貿易股份有限公司");
        block.findViewById(R.id.TV_Block).performClick();
        await(() -> screen(block).contains("已封鎖2家公司"));
        assertTrue(a.blocked.contains("E1001"));
        type(block, R.id.ET_Block, "晨光貿易股份有限公司");
        block.findViewById(R.id.TV_Block).performClick();
        await(() -> screen(block).contains("此公司已在封鎖名單中"));
        confirm();
        ListView list = block.findViewById(R.id.LV);
        list.getAdapter().getView(0, null, list).findViewById(R.id.CB).performClick();
        block.findViewById(R.id.IV_Cancel).performClick();
        await(() -> screen(block).contains("已封鎖1家公司"));
        assertFalse(a.blocked.contains("E1001"));
    }

    @Test
    public void politenessRefusedTypesAndRecordTypeAreKept() throws Exception {
        MemberArea.State st = state();
        Activity polite = open(Activity_More_Politeness.class);
        await(() -> icon(polite, R.id.IV_Join) == R.drawable.btn16_bg1 && !backend.calls.isEmpty());
        polite.findViewById(R.id.IV_Join).performClick();
        await(() -> st.polite);
        Activity refuse = open(Activity_More_Refuse.class);
        ((CheckBox) refuse.findViewById(R.id.CB2)).setChecked(true);
        refuse.findViewById(R.id.IV_Save).performClick();
        await(() -> st.typelist.equals("01000"));
        Activity again = open(Activity_More_Refuse.class);
        await(() -> ((CheckBox) again.findViewById(R.id.CB2)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.CB1)).isChecked());
        Activity record = open(Activity_More_Record.class);
        await(() -> ((RadioButton) record.findViewById(R.id.RB2)).isChecked());
        record.findViewById(R.id.RB3).performClick();
        await(() -> "3".equals(st.rstype));
    }

    @Test
    public void savedPushedAndVisitingLists() throws Exception {
        a.saved.add("J2002"); // saved from the hub
        Activity saved = open(Activity_More_RecycleView.class, "itemType", 0);
        await(() -> screen(saved).contains("已存工作共1筆") && screen(saved).contains("外場服務人員"));
        Activity pushed = open(Activity_More_RecycleView.class, "itemType", 1);
        await(() -> screen(pushed).contains("即推工作共2筆") && screen(pushed).contains("業務專員"));
        Activity visits = open(Activity_More_RecycleView.class, "itemType", 2);
        await(() -> screen(visits).contains("企業來訪 1 筆") && screen(visits).contains("配對人才"));
    }

    @Test
    public void savedJobDeletedThroughActionAndTheHubTold() throws Exception {
        a.saved.add("J2002"); // saved from the hub
        Activity saved = open(Activity_More_RecycleView.class, "itemType", 0);
        await(() -> screen(saved).contains("已存工作共1筆"));
        row(saved, R.id.mRecyclerView, 0).findViewById(R.id.CB).performClick();
        saved.findViewById(R.id.IB_Delete).performClick();
        await(() -> screen(saved).contains("已存工作共0筆"));
        assertTrue(a.saved.isEmpty());
        Intent told = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.dorbeDor.UPDATE_SAVE_STATUS".equals(i.getAction())) told = i;
        assertEquals("J2002", told.getStringExtra("sub_id"));
        assertFalse(told.getBooleanExtra("is_saved", true));
    }

    @Test
    public void followedCompaniesListAndUnfollow() throws Exception {
        Activity trace = open(Activity_More_Trace.class);
        await(() -> screen(trace).contains("追蹤公司共1家") && screen(trace).contains("晨光貿易股份有限公司"));
        row(trace, R.id.mRecyclerView, 0).findViewById(R.id.CB).performClick();
        trace.findViewById(R.id.IB_Delete).performClick();
        await(() -> screen(trace).contains("追蹤公司共0家"));
        assertTrue(a.tracked.isEmpty());
    }

    @Test
    public void ePaperFromTheAccountScreenToggles() throws Exception {
        Activity account = open(Activity_More_Account_Set.class);
        account.findViewById(R.id.RL_PaperSet).performClick();
        Activity paper = Robolectric.buildActivity(Activity_More_Paper_Set.class, shadowOf(account).getNextStartedActivity()).setup().get();
        await(() -> icon(paper, R.id.IV_JobsPaper) == R.drawable.btn16_bg2);
        paper.findViewById(R.id.IV_JobsPaper).performClick();
        await(() -> icon(paper, R.id.IV_JobsPaper) == R.drawable.btn16_bg1);
        assertFalse(state().jobsPaper);
    }

    @Test
    public void aGuestIsAskedToSignInBeforeTheMemberTabs() throws Exception {
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("");
        Activity hub = open(Activity_FindJob.class);
        hub.findViewById(R.id.RL_More).performClick();
        assertTrue(screen(hub).contains("請先登入"));
        confirm();
        assertEquals(Login_main.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertFalse(backend.calls.toString().contains("personsetV1"));
    }
}
