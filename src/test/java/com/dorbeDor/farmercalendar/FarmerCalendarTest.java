package com.dorbeDor.farmercalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorbeDor.farmer_view.MultiDirectionSlidingDrawer;
import com.mitevio.mobile.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FarmerCalendarTest {

    /** The root view of the page a pager shows now. */
    static View page(ViewPager p) {
        return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs what is posted, drawer animations included. */
    static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static FarmerActivity open() {
        FarmerActivity a = Robolectric.buildActivity(FarmerActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * Pins the day the code reads (Calendar.getInstance()) to y-m-d, 10:00, inside the almanac's data, so a test
     * that opens on today doesn't depend on the day it runs. Close it after (try-with-resources).
     */
    public static MockedStatic<Calendar> pinToday(int y, int m, int d) {
        MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(y, m - 1, d, 10, 0));
        return clock;
    }

    @Test
    public void opensOnTodaysPageWithItsSeasonInTheDrawer() throws Exception {
        try (MockedStatic<Calendar> clock = pinToday(2026, 5, 9)) {
            FarmerActivity.undJsonArray = null; // a cold start: no home card has read the almanac yet
            FarmerActivity a = open();
            assertEquals("2026-05-09", FarmerActivity.undJsonArray.getJSONObject(a.day_pager.getCurrentItem()).getString("solar_date"));
            assertEquals("9", text(page(a.day_pager), R.id.day_t));
            assertTrue(text(page(a.day_pager), R.id.farmer_day_t).startsWith("農曆 "));
            assertEquals("05", text(page(a.month_pager), R.id.top_month));

            MultiDirectionSlidingDrawer drawer = a.findViewById(R.id.drawer);
            View content = a.findViewById(R.id.drawer_content);
            assertTrue(drawer.getHeight() > 0 && content.getTop() >= drawer.getHeight());
            a.findViewById(R.id.drawer_handle).performClick();
            settle();
            assertTrue(drawer.isOpened());
            assertEquals(drawer.getHeight(), content.getBottom());
            assertEquals("5月", text(((ViewGroup) a.findViewById(R.id.feasts_list_layout)).getChildAt(0), R.id.feasts_mt));
        }
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London")); // a phone on summer time, an hour ahead of UTC
        try (MockedStatic<Calendar> clock = pinToday(2026, 5, 9)) {
            FarmerActivity a = open();
            assertEquals("2026-05-09", FarmerActivity.undJsonArray.getJSONObject(a.day_pager.getCurrentItem()).getString("solar_date"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void monthHeaderOpensTheYearsTermsAndTheMonthGrid() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FarmerActivity a = open();
        a.month_pager.setCurrentItem(11, false); // December 2026
        settle();
        page(a.month_pager).findViewById(R.id.top_right).performClick();
        settle();
        assertEquals("2026節氣", a.feasts_text.getText().toString());
        assertEquals(12, a.feasts_list.getChildCount());
        assertTrue(text(a.feasts_list.getChildAt(11), R.id.feasts_day2).startsWith("12月22日 ( 十一月十四 ) "));
        a.mask.performClick();
        settle();
        assertFalse(a.slidingdraw2.isOpened());

        page(a.month_pager).findViewById(R.id.month_touch).performClick();
        settle();
        assertTrue(a.slidingdraw3.isOpened());
        assertEquals("2026年12月", a.txtTitleGregorian.getText().toString());
        GridView grid = page(a.selDay).findViewById(R.id.gridView1);
        ListAdapter cells = grid.getAdapter();
        assertEquals(2 + 31, cells.getCount()); // 1 Dec 2026 is a Tuesday
        assertEquals("十一月", text(cells.getView(2 + 8, null, grid), R.id.txtCellLunar)); // 9 Dec is 初一
        cells.getView(2 + 24, null, grid).performClick();
        settle();
        assertEquals(358, a.day_pager.getCurrentItem()); // 25 Dec
        assertFalse(a.slidingdraw3.isOpened());
        assertEquals(View.GONE, a.mask.getVisibility());
    }

    @Test
    public void dayPageExplainsItsSuitableItems() {
        FarmerActivity a = open();
        a.day_pager.setCurrentItem(358, false); // 25 Dec 2026: 聖誕節 and the holiday 行憲紀念日
        settle();
        View day = page(a.day_pager);
        assertEquals("行憲紀念日", text(day, R.id.feasts_t));
        assertEquals(a.getResources().getColor(R.color.text_3), ((TextView) day.findViewById(R.id.day_t)).getCurrentTextColor());
        day.findViewById(R.id.should_ll).performClick();
        settle();
        assertEquals("宜", a.explain_text.getText().toString());
        ListAdapter rows = a.explanation_list.getAdapter();
        assertEquals(10, rows.getCount());
        assertEquals("祭祀：", ((Map<?, ?>) rows.getItem(0)).get("name"));
        assertEquals("祭拜祖先或神明。", ((Map<?, ?>) rows.getItem(0)).get("con"));
        assertNull(((Map<?, ?>) rows.getItem(9)).get("con")); // 結網 has no explanation
    }

    /** The search screen as the calendar's search button opens it. */
    static SearchActivity openSearch() {
        FarmerActivity f = open();
        f.findViewById(R.id.loginBtn).performClick();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
        settle();
        return s;
    }

    /** Picks day1..day2 as the date picker writes them, then taps the first item (婚姻類: 嫁娶). */
    static ListAdapter search(SearchActivity s, String day1, String day2) {
        s.day1 = day1;
        s.day2 = day2;
        s.findViewById(R.id.select_item_1).performClick();
        return ((ListView) s.findViewById(R.id.result_list)).getAdapter();
    }

    @Test
    public void searchListsTheMatchingDaysAndOpensOne() {
        SearchActivity s = openSearch();
        ListAdapter rows = search(s, "2026.12.1", "2026.12.31");
        assertEquals(View.VISIBLE, s.select_result.getVisibility());
        assertEquals(4, rows.getCount()); // 4, 17, 21 and 24 December
        View first = rows.getView(0, null, (ViewGroup) s.findViewById(R.id.result_list));
        assertEquals("12.04", text(first, R.id.result_date));
        assertEquals(" 星期五", text(first, R.id.result_week));
        rows.getView(3, null, (ViewGroup) s.findViewById(R.id.result_list)).performClick();
        ActivityController<ResultActivity> shown = Robolectric.buildActivity(ResultActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        ResultActivity r = shown.get();
        settle();
        View day = page(r.mViewPager);
        assertEquals("24", text(day, R.id.day_t));
        assertTrue(text(day, R.id.top_right1).startsWith("大雪 12月07日 "));
        Spanned suitable = (Spanned) ((TextView) day.findViewById(R.id.should_text)).getText();
        ForegroundColorSpan[] marks = suitable.getSpans(0, suitable.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("嫁娶", suitable.subSequence(suitable.getSpanStart(marks[0]), suitable.getSpanEnd(marks[0])).toString());
        ViewGroup terms = r.findViewById(R.id.feasts_list_layout); // December into the next year
        assertEquals("2月", text(terms.getChildAt(2), R.id.feasts_mt));
        assertEquals(3, ((ViewGroup) r.findViewById(R.id.updown_moon_layout)).getChildCount());
        shown.recreate(); // as on turning the phone: the restored day page finds its day again
        settle();
        assertEquals("24", text(page(shown.get().mViewPager), R.id.day_t));
    }

    @Test
    public void datePickerSetsTheEndOfTheRange() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SearchActivity s = openSearch();
        s.day2 = "2027.1.5";
        s.dayEnd.performClick();
        settle();
        assertTrue(s.searchSliding2.isOpened());
        ViewPager months = s.findViewById(R.id.searchPagerDay);
        assertEquals(12, months.getCurrentItem());
        assertEquals("2027年1月", text(s.getWindow().getDecorView(), R.id.txtTitleGregorian));
        GridView grid = page(months).findViewById(R.id.gridView1);
        assertEquals(5 + 31, grid.getAdapter().getCount()); // 1 Jan 2027 is a Friday
        grid.getAdapter().getView(5 + 30, null, grid).performClick();
        settle();
        assertEquals("2027.1.31", s.day2);
        assertEquals("2027.1.31", s.dayEnd.getText().toString());
        assertFalse(s.searchSliding2.isOpened());
    }

    @Test
    public void searchRules() {
        SearchActivity s = openSearch();
        s.findViewById(R.id.notcan).performClick(); // 不宜
        assertEquals(13, search(s, "2026.12.31", "2026.12.1").getCount()); // range given backwards
        s.findViewById(R.id.select_item_1).performClick(); // nothing picked: the list goes
        assertEquals(View.GONE, s.select_result.getVisibility());
        assertEquals(0, search(s, "2026.12.17", "2026.12.17").getCount()); // 嫁娶 is 宜 that day
        assertEquals(View.VISIBLE, s.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void daySwipesAcrossMonthAndYearEndsMoveTheMonthHeader() {
        FarmerActivity a = open();
        a.month_pager.setCurrentItem(11, false);
        a.day_pager.setCurrentItem(364, false); // 31 Dec 2026
        swipeTo(a, 365);
        assertEquals(12, a.month_pager.getCurrentItem());
        settle();
        assertEquals("陽曆 2027年", text(page(a.month_pager), R.id.top_year));
        assertEquals("01", text(page(a.month_pager), R.id.top_month));
        swipeTo(a, 364);
        assertEquals(11, a.month_pager.getCurrentItem());
        swipeTo(a, 363); // inside December
        assertEquals(11, a.month_pager.getCurrentItem());
    }

    /** What a finger drag tells the day pager's listener, then the page it lands on. */
    private static void swipeTo(FarmerActivity a, int day) {
        a.opChange.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        a.opChange.onPageScrolled(a.day_pager.getCurrentItem(), 0.2f, 0);
        a.opChange.onPageScrolled(a.day_pager.getCurrentItem(), 0.4f, 0);
        a.day_pager.setCurrentItem(day, false);
    }
}
