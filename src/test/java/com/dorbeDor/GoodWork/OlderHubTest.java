package com.dorbeDor.GoodWork;

import static com.mitevio.mobile.OlderHomeTest.await;
import static com.mitevio.mobile.HomePageTest.texts;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeDor.IM.PostServerList;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.LegacyArea;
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

/** The older hub (Activity_GoodWork) and its search tabs, started by its intent, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderHubTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        standIn = StandIn.start(backend = Seed.small());
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    @Test
    public void customSearchSaysWhenNothingMatchesAndListsTheMatchingJobs() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        ((EditText) hub.findViewById(R.id.ET_Keyword)).setText("太空人");
        hub.findViewById(R.id.IB_Search).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("無任何相關職缺"));
        assertEquals(View.GONE, hub.findViewById(R.id.RL_Wait).getVisibility()); // the wait bar goes with the answer
        ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
        ((EditText) hub.findViewById(R.id.ET_Keyword)).setText("行政");
        hub.findViewById(R.id.IB_Search).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("共15筆職缺"));
        assertTrue(texts(hub.getWindow().getDecorView()).contains("晨光貿易股份有限公司"));
    }

    @Test
    public void aCharmFromThePickerNarrowsTheCustomSearch() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        hub.findViewById(R.id.TV_Charm).performClick();
        ViewGroup shown = hub.findViewById(android.R.id.content);
        ListView picker = shown.getChildAt(shown.getChildCount() - 1).findViewById(R.id.LV); // laid over the hub
        picker.getAdapter().getView(1, null, picker).performClick();                         // 月薪4萬以上
        hub.findViewById(R.id.IB_Search).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("共34筆職缺"));
    }

    @Test
    public void theMapPickerLooksUpATypedAddressOnceTheKeyboardClosesAndTheSearchListsItsJobs() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        hub.findViewById(R.id.TV_Area).performClick();
        ViewGroup shown = hub.findViewById(android.R.id.content);
        View picker = shown.getChildAt(shown.getChildCount() - 1); // laid over the hub
        picker.findViewById(R.id.RL5).performClick();               // 地圖搜尋
        await(() -> picker.findViewById(R.id.keyboard_layout) != null && picker.findViewById(R.id.keyboard_layout).getHeight() > 0);
        View map = picker.findViewById(R.id.keyboard_layout);
        map.findViewById(R.id.RB3).performClick();                  // 自訂地址
        HubTest.mapPlaced(com.dorbeDor.Search.Dialog_Search_Custom_Area.class); // (it would clear the typed address)
        int seen = backend.calls.toString().length() - 1; // the calls so far (its first layouts looked up the empty field)
        HubTest.typedWithTheKeyboard(map, map.findViewById(R.id.ET), "高雄市前金區中正四路211號");
        await(() -> backend.calls.toString().indexOf("/maps/api/geocode/json", seen) > 0
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the lookup's answer placed on the map
        picker.findViewById(R.id.IB_OK).performClick();
        hub.findViewById(R.id.IB_Search).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("共2筆職缺"));
        assertTrue(texts(hub.getWindow().getDecorView()).contains("前金晨星貿易股份有限公司"));
    }

    @Test
    public void savedConditionsEditorSavesANewNameAndItListsItsJobs() throws Exception {
        backend.keys.put("k-a", backend.members.get("a@example.com"));
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("k-a");
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        hub.findViewById(R.id.TV_F2).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("行政\n預設條件2"));
        hub.findViewById(R.id.IB_Save1).performClick(); // the editor, loaded with the condition
        await(() -> hub.findViewById(R.id.ET_Name) != null
                && "行政".equals(((EditText) hub.findViewById(R.id.ET_Name)).getText().toString()));
        ((EditText) hub.findViewById(R.id.ET_Name)).setText("台北行政");
        hub.findViewById(R.id.TV_Day).performClick(); // a list after the first missing one the editor reads
        hub.findViewById(R.id.IB_Save).performClick();
        LegacyArea old = (LegacyArea) backend.areas.stream().filter(x -> x instanceof LegacyArea).findFirst().get();
        await(() -> old.conditions.get(backend.members.get("a@example.com")).get(0).optString("mathchname").equals("%E5%8F%B0%E5%8C%97%E8%A1%8C%E6%94%BF"));
        await(() -> texts(hub.getWindow().getDecorView()).contains("台北行政\n預設條件2"));
        hub.findViewById(R.id.IB_Save1).performClick(); // edited again: the chip is still on
        await(() -> hub.findViewById(R.id.TV_Day) != null
                && ((TextView) hub.findViewById(R.id.TV_Day)).getCurrentTextColor() == Color.rgb(0xE4, 0x00, 0x77));
        hub.findViewById(R.id.IB_Back).performClick();
        hub.findViewById(R.id.TV1).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("共33筆職缺/共2頁")); // the condition's zone, 中正區
    }

    @Test
    public void savedJobsShowTheirRowsAndACheckedOneIsDeleted() throws Exception {
        Backend.Member a = backend.members.get("a@example.com");
        a.saved.add("J2001");
        a.saved.add("J2003");
        backend.keys.put("k-a", a);
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("k-a");
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        hub.findViewById(R.id.TV_F3).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("月薪 32,000~36,000元\n")
                && texts(hub.getWindow().getDecorView()).contains("月薪 35,000元以上"));
        hub.findViewById(R.id.CB).performClick(); // the first row's (行政助理)
        hub.findViewById(R.id.IB_Delete).performClick();
        await(() -> texts(hub.getWindow().getDecorView()).contains("已存工作共1筆"));
        assertFalse(texts(hub.getWindow().getDecorView()).contains("月薪 32,000~36,000元"));
    }

    @Test
    public void aRecordGoesOnlyOnceTheServerHasDeletedIt() throws Exception {
        Backend.Member a = backend.members.get("a@example.com");
        backend.keys.put("k-a", a);
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("k-a");
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        hub.findViewById(R.id.RL_GoodJob).performClick();
        await(() -> hub.findViewById(R.id.LV_Record) != null && texts(hub.findViewById(R.id.LV_Record)).contains("門市人員1"));
        ListView records = hub.findViewById(R.id.LV_Record);
        String count = ((TextView) hub.findViewById(R.id.TV_Record)).getText().toString();
        int held = a.records.size();
        for (boolean elsewhere : new boolean[]{true, false}) { // signed in on another phone, the server refuses
            if (elsewhere) backend.signedInElsewhere.add("k-a"); else backend.signedInElsewhere.clear();
            String first = ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.TV_JobName)).getText().toString();
            records.getAdapter().getView(0, null, records).findViewById(R.id.IV_Delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
            await(() -> elsewhere ? org.robolectric.Shadows.shadowOf(hub).peekNextStartedActivity() != null : a.records.size() < held);
            await(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(elsewhere, first.equals(((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.TV_JobName)).getText().toString()));
            assertEquals(elsewhere, count.equals(((TextView) hub.findViewById(R.id.TV_Record)).getText().toString()));
        }
    }

    @Test
    public void memberTabsShowRecordsChatsSavedJobsFollowedCompaniesAndTheCardThenLogOut() throws Exception {
        Backend.Member a = backend.members.get("a@example.com");
        a.saved.add("J2001");
        backend.keys.put("k-a", a);
        SP_Mem_States mem = new SP_Mem_States(RuntimeEnvironment.getApplication());
        mem.setKey("k-a");
        new PostServerList(RuntimeEnvironment.getApplication()).execute("").get(); // the chat list, synced as the older home does
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        String[][] tabs = {{"RL_GoodJob", "門市人員1"}, {"RL_IM", "面試通知"}, {"RL_Search", "自訂搜尋"}, {"TV_F3", "已存工作共1筆"},
                {"TV_F4", "追蹤公司共1家"}, {"RL_More", "會員編號：MX1001"}};
        for (String[] tab : tabs) {
            hub.findViewById(hub.getResources().getIdentifier(tab[0], "id", hub.getPackageName())).performClick();
            await(() -> texts(hub.getWindow().getDecorView()).contains(tab[1]));
            if (tab[0].equals("RL_GoodJob")) // the favourite companies' rows
                await(() -> texts(hub.findViewById(R.id.LV_Favorite)).contains("林經理"));
        }
        hub.findViewById(R.id.RL_Logout).performClick();
        await(() -> mem.getKey().isEmpty() && hub.isFinishing() && backend.calls.toString().contains("/api/Register"));
    }
}
