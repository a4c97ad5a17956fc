package com.dorbeDor.GoodWork;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.tabs.TabLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeDor.GoodWork.Adapter.KeywordAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.apis.Api_History;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.SearchArea;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The job-search hub (Activity_FindJob) against the stand-in backend, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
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

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The hub opened from a job-list link (Mode "search", json = the link). */
    static Activity_FindJob open(String query) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_FindJob.class).putExtra("Mode", "search")
                .putExtra("json", "https://m.jobsite.example/memmvc/jobsearch?" + query);
        return Robolectric.buildActivity(Activity_FindJob.class, i).setup().get();
    }

    static String text(Activity_FindJob a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static RecyclerView.Adapter<?> list(Activity_FindJob a) { return ((RecyclerView) a.findViewById(R.id.mRecyclerView2)).getAdapter(); }

    @Test
    public void searchShowsHeldJobsOfTheZoneThirtyToAPageAndNoJobsAsTheEmptyList() throws Exception {
        Activity_FindJob a = open("szonetype=z&szonecode=1001000");
        await(() -> list(a) instanceof SearchListAdapter);
        assertEquals("共56筆職缺", text(a, R.id.total_count));
        assertEquals(1 + 30 + 1, list(a).getItemCount()); // the top job, a page of 30, the loading row
        Activity_FindJob none = open("skeyword=潛水教練");
        await(() -> list(none) instanceof NoValueAdapter);
        assertEquals("共0筆職缺", text(none, R.id.total_count));
    }

    static RecyclerView view(Activity_FindJob a, int id) { return a.findViewById(id); }

    /** The row at an adapter position once the list has laid it out. */
    static View row(Activity_FindJob a, int id, int position) throws InterruptedException {
        RecyclerView rv = view(a, id);
        rv.scrollToPosition(position);
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** a@example.com signed in, as the sign-in leaves it: a key the stand-in holds, kept by the app. */
    Backend.Member signIn() {
        Backend.Member m = backend.members.get("a@example.com");
        backend.keys.put("key-of-a", m);
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("key-of-a");
        return m;
    }

    @Test
    public void typedTextGetsSuggestionsFromTheHeldTitlesAndOneRunsTheSearch() throws Exception {
        Activity_FindJob a = Robolectric.buildActivity(Activity_FindJob.class).setup().get();
        long[] seen = {0, System.currentTimeMillis()}; // the hub's start-up calls answered (none for 0.5 s), as a user waits
        await(() -> {
            if (backend.calls.size() != seen[0]) {
                seen[0] = backend.calls.size();
                seen[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - seen[1] > 500;
        });
        a.findViewById(R.id.search_bar_button).performClick();
        await(() -> list(a) instanceof KeywordAdapter && ((KeywordAdapter) list(a)).mData.size() == 8); // the hot keywords
        ((EditText) a.findViewById(R.id.ED_Search)).setText("工程");
        await(() -> text(a, R.id.total_count3).equals("搜尋結果共7筆"));
        View first = null; // the first suggestion (after any history rows): 軟體工程師, the most jobs
        for (int p = 0; first == null; p++) first = row(a, R.id.mRecyclerView2, p).findViewById(R.id.LL_Keyword);
        first.performClick();
        await(() -> text(a, R.id.total_count).equals("共7筆職缺"));
    }

    @Test
    public void pickersShowTheBundledListsOnAFirstStartAndAChosenCategorySearches() throws Exception {
        Activity_FindJob a = Robolectric.buildActivity(Activity_FindJob.class).setup().get();
        a.findViewById(R.id.area_button).performClick();
        TabLayout tabs = a.findViewById(R.id.tab_layout_location);
        for (int tab = 0; tab < 4; tab++) {                                   // 地區, 捷運, 園區, 校區
            tabs.selectTab(tabs.getTabAt(tab));
            assertEquals(2, view(a, R.id.mRecyclerView_Top).getAdapter().getItemCount());
        }
        tabs.selectTab(tabs.getTabAt(0));
        a.findViewById(R.id.confirm_button_container).performClick();
        a.findViewById(R.id.job_button).performClick();
        assertTrue(view(a, R.id.mRecyclerView_Top).getAdapter() instanceof LeftAdapter);
        ((EditText) a.findViewById(R.id.ED_Search_w)).setText("總務");            // the category text search
        assertEquals("搜尋結果共2筆，請選擇：", text(a, R.id.total_count3));
        ((EditText) a.findViewById(R.id.ED_Search_w)).setText("");
        row(a, R.id.mRecyclerView_Top, 0).findViewById(R.id.LL_left_item).performClick();                    // 行政/總務類
        row(a, R.id.mRecyclerView_Under, 0).findViewById(R.id.LL_right_item).performClick();                  // 行政/總務類全部
        assertEquals("1/10", text(a, R.id.TV_FilterCount));
        a.findViewById(R.id.confirm_button_container).performClick();
        await(() -> text(a, R.id.total_count).equals("共22筆職缺"));
        assertTrue(backend.calls.toString().contains("GetJobList"));
    }

    @Test
    public void eachPanelShowsItsOwnControlsAndTheConfirmBarOnScreen() throws Exception {
        signIn();
        new Api_History(RuntimeEnvironment.getApplication()).getSearchData();        // a history row, as the sign-in leaves it
        await(() -> new DBUtility(RuntimeEnvironment.getApplication()).getSearchHistory().size() == 1);
        Activity_FindJob a = Robolectric.buildActivity(Activity_FindJob.class).setup().get();
        a.findViewById(R.id.job_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.ED_Search_w).isShown());                  // the category text search
        assertFalse(a.findViewById(R.id.LL_dl_his).isShown());
        assertTrue(a.findViewById(R.id.confirm_button_container).getGlobalVisibleRect(new Rect()));
        a.findViewById(R.id.confirm_button_container).performClick();
        a.findViewById(R.id.area_button).performClick();
        assertFalse(a.findViewById(R.id.ED_Search_w).isShown());
        a.findViewById(R.id.confirm_button_container).performClick();
        a.findViewById(R.id.sd_image2).performClick();                              // the history list
        assertTrue(a.findViewById(R.id.LL_dl_his).isShown());
    }

    @Test
    public void companiesHiddenOnTheDeviceStayOutOfTheResults() throws Exception {
        String device = global.getIdentity(RuntimeEnvironment.getApplication());
        SearchArea area = (SearchArea) backend.areas.stream().filter(x -> x instanceof SearchArea).findFirst().get();
        area.hiddenByDevice.put(device, new java.util.LinkedHashSet<>(java.util.Arrays.asList("E304"))); // 中正好味餐飲 (4 jobs)
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        await(() -> new DBUtility(a).getHideList().size() == 1);
        a.findViewById(R.id.area_button).performClick();
        a.findViewById(R.id.confirm_button_container).performClick();
        await(() -> text(a, R.id.total_count).equals("共29筆職缺")); // the 33 jobs of 中正區 less its 4
    }

    @Test
    public void sortBySalaryPutsTheBestPaidFirst() throws Exception {
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        await(() -> list(a) instanceof SearchListAdapter);
        a.findViewById(R.id.sort_text).performClick();
        a.findViewById(R.id.RL_sort_salary_desc).performClick();
        await(() -> backend.calls.stream().filter(c -> c.contains("GetJobList")).count() == 2 && list(a) instanceof SearchListAdapter);
        assertEquals("月薪 50,000~78,000元", ((TextView) row(a, R.id.mRecyclerView2, 1).findViewById(R.id.TV_Payroll)).getText().toString());
        assertEquals("13", global.getSortType(a));
        row(a, R.id.mRecyclerView2, 1).findViewById(R.id.RL_Save).performClick();      // a guest's save stays on the device
        assertTrue(new DBUtility(a).isSaveJob("J3103"));
        await(() -> a.findViewById(R.id.search2_banner_image).getVisibility() == View.VISIBLE); // the new layout's footer banner
    }

    @Test
    public void theListPagesOnSavesAndHidesForAMember() throws Exception {
        Backend.Member m = signIn();
        Activity_FindJob a = open("szonetype=z&szonecode=1001000");
        await(() -> list(a) instanceof SearchListAdapter);
        row(a, R.id.mRecyclerView2, 31);                                      // the loading row asks for page 2
        await(() -> list(a).getItemCount() == 56 + 1);
        row(a, R.id.mRecyclerView2, 1).findViewById(R.id.RL_Save).performClick();
        await(() -> m.saved.size() == 1);
        row(a, R.id.mRecyclerView2, 1).findViewById(R.id.LL_Hide).performClick();
        await(() -> m.hidden.size() == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("已隱藏"));
    }

    /** A signed-in member's hub on its area panel's map tab (地圖). */
    Activity_FindJob mapTab() throws Exception {
        signIn();
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        a.findViewById(R.id.area_button).performClick();
        TabLayout tabs = a.findViewById(R.id.tab_layout_location);
        tabs.selectTab(tabs.getTabAt(4));
        return a;
    }

    /** Once the map page's own lookup of where it starts (a thread of that page's class) has set or cleared its address field. */
    static void mapPlaced(Class<?> page) throws InterruptedException {
        await(() -> {
            for (StackTraceElement[] running : Thread.getAllStackTraces().values())
                for (StackTraceElement e : running) if (e.getClassName().startsWith(page.getName() + "$")) return false;
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The soft keyboard opens over a laid-out view, the text is typed into the field in two goes (each remeasures the view
     * at the same height) and the keyboard closes again, as the window's resizes measure it.
     */
    static void typedWithTheKeyboard(View v, EditText field, String text) {
        int width = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), height = v.getHeight();
        v.measure(width, View.MeasureSpec.makeMeasureSpec(height / 2, View.MeasureSpec.EXACTLY));
        for (String typed : new String[]{text.substring(0, 3), text}) {
            field.setText(typed);
            v.forceLayout();
            v.measure(width, View.MeasureSpec.makeMeasureSpec(height / 2, View.MeasureSpec.EXACTLY));
        }
        v.forceLayout();
        v.measure(width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void theMapTabOffersTheMembersHomeAddress() throws Exception {
        Activity_FindJob a = mapTab();
        await(() -> backend.calls.toString().contains("/webapi/api/address") && a.findViewById(R.id.RB2) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) a.findViewById(R.id.RB2)).isEnabled());
        assertEquals(5, a.search_type);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.mitevio.host.Device.Geocoding.class) // the phone's geocoder: the held places
    public void theMapTabLooksUpATypedAddressOnceTheKeyboardCloses() throws Exception {
        Activity_FindJob a = mapTab();
        await(() -> a.findViewById(R.id.keyboard_layout) != null && a.findViewById(R.id.keyboard_layout).getHeight() > 0);
        View map = a.findViewById(R.id.keyboard_layout);
        map.findViewById(R.id.RB3).performClick();                            // 自訂地址
        mapPlaced(com.dorbeDor.GoodWork.ViewHolder.MapView.class);            // (it would clear the typed address)
        typedWithTheKeyboard(map, map.findViewById(R.id.ET), "高雄市前金區中正四路211號");
        await(() -> a.mapView.getResultMap() != null && Math.abs(a.mapView.getResultMap().x - 22.627) < 0.001);
        assertTrue(a.mapView.getResultMap().address.startsWith("從自訂地址"));
    }

    @Test
    public void theMapTabAsksWhereThePhoneIsUntilTheHubCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        org.robolectric.android.controller.ActivityController<Activity_FindJob> hub = Robolectric.buildActivity(Activity_FindJob.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_FindJob.class).putExtra("Mode", "search")
                        .putExtra("json", "https://m.jobsite.example/memmvc/jobsearch?szonetype=z&szonecode=1001001")).setup();
        hub.get().findViewById(R.id.area_button).performClick();
        TabLayout tabs = hub.get().findViewById(R.id.tab_layout_location);
        tabs.selectTab(tabs.getTabAt(4));
        android.location.LocationManager phone = (android.location.LocationManager) hub.get().getSystemService(android.content.Context.LOCATION_SERVICE);
        await(() -> !shadowOf(phone).getLocationUpdateListeners().isEmpty()); // no fix comes
        hub.pause().stop().destroy();
        assertTrue(shadowOf(phone).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aSearchWhoseJobIsOpenedIsKeptInTheHistoryAndDeleteAllEmptiesIt() throws Exception {
        Backend.Member m = signIn();
        Activity_FindJob a = open("skeyword=行政");
        await(() -> list(a) instanceof SearchListAdapter);
        row(a, R.id.mRecyclerView2, 0).findViewById(R.id.LL).performClick();   // opens the job's detail dialog
        await(() -> m.history.size() == 2);                                    // the seeded record and this search
        assertEquals("行政", m.history.get(1).getString("keyword"));
        assertEquals(1, new DBUtility(a).getSearchHistory().size());
        a.findViewById(R.id.LL_dl_his).performClick();
        await(() -> m.history.isEmpty() && new DBUtility(a).getSearchHistory().isEmpty());
    }

    @Test
    public void anIndustryWithASpecialAreaShowsItsBannerBesideTheFooterBanner() throws Exception {
        Activity_FindJob a = open("smmode=1003001000");
        await(() -> a.findViewById(R.id.search3_banner_image).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.search2_banner_image).getVisibility() == View.VISIBLE);
        assertTrue(backend.calls.toString().contains("/img/food_banner.png"));
    }

    @Test
    public void broadcastsReloadTheFooterBannerAndTheSavedHeart() throws Exception {
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        await(() -> list(a) instanceof SearchListAdapter);
        long ads = backend.calls.stream().filter(c -> c.endsWith("/v1/ad")).count();
        a.sendBroadcast(new Intent("Activity_FindJob.Receiver").putExtra("login", true));
        await(() -> backend.calls.stream().filter(c -> c.endsWith("/v1/ad")).count() == ads + 1);
        View heart = row(a, R.id.mRecyclerView2, 1).findViewById(R.id.IB_Save);
        a.sendBroadcast(new Intent("com.dorbeDor.UPDATE_SAVE_STATUS").putExtra("sub_id", "J2001").putExtra("is_saved", true));
        await(() -> shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.icon_heart_o);
    }

    @Test
    public void modeImOpensTheChatOfAPush() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_FindJob.class).putExtra("Mode", "im").putExtra("json",
                "{chatId:'C1001',pName:'晨光貿易股份有限公司',transType:1,jobName:'【應徵】行政助理',pId:'E1001',pSubId:'P1',jobId:'J2001',nickName:'林經理'}");
        Activity_FindJob a = Robolectric.buildActivity(Activity_FindJob.class, i).setup().get();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_IM.class.getName(), chat.getComponent().getClassName());
        assertEquals("C1001", chat.getStringExtra("chat_id"));
        assertEquals("行政助理", chat.getStringExtra("name"));
    }

    @Test
    public void backClosesThePanelThenGoesHome() throws Exception {
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        await(() -> list(a) instanceof SearchListAdapter);
        a.findViewById(R.id.job_button).performClick();
        assertEquals(6, a.search_type);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, a.search_type);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity_Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theFilterPanelNarrowsToPartTimeAndGivesBackAHiddenCompany() throws Exception {
        Backend.Member m = signIn();
        m.hidden.add("E304");                                                 // 中正好味餐飲
        Activity_FindJob a = open("szonetype=z&szonecode=1001001");
        await(() -> new DBUtility(a).getHideList().size() == 1 && list(a) instanceof SearchListAdapter);
        a.findViewById(R.id.filter_button).performClick();
        row(a, R.id.mRecyclerView2, 0).findViewById(R.id.TV_PartTime).performClick();
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> filter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list(a);
        RecyclerView.ViewHolder hiddenRow = filter.createViewHolder(view(a, R.id.mRecyclerView2), 1); // below the tall panel
        filter.bindViewHolder(hiddenRow, 1);
        hiddenRow.itemView.findViewById(R.id.IM_DL).performClick();
        await(() -> m.hidden.isEmpty());
        row(a, R.id.mRecyclerView2, 0).findViewById(R.id.TV_Salary_Year).performClick();
        a.findViewById(R.id.confirm_button_container).performClick();           // a yearly salary needs an amount
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        row(a, R.id.mRecyclerView2, 0).findViewById(R.id.TV_Salary_Year).performClick();
        a.findViewById(R.id.confirm_button_container).performClick();
        await(() -> text(a, R.id.total_count).equals("共6筆職缺"));                 // 3 part-time kinds, twice over
    }

    @Test
    public void theServersNewestHistoryIsReplayedOnOpeningAndOneRecordIsDeletedThereToo() throws Exception {
        Backend.Member m = signIn();
        m.history.add(new JSONObject(m.history.get(0).toString()).put("record_id", "R2").put("keyword", "業務")); // a later search
        new Api_History(RuntimeEnvironment.getApplication()).getSearchData();        // as the sign-in does
        await(() -> new DBUtility(RuntimeEnvironment.getApplication()).getSearchHistory().size() == 2);
        Activity_FindJob a = Robolectric.buildActivity(Activity_FindJob.class).setup().get();
        await(() -> text(a, R.id.total_count).equals("共1筆職缺"));              // 業務, 中正區, full time
        a.findViewById(R.id.sd_image3).performClick();
        row(a, R.id.mRecyclerView2, 0).findViewById(R.id.IM_DL).performClick();
        await(() -> m.history.size() == 1 && new DBUtility(a).getSearchHistory().size() == 1);
    }
}
