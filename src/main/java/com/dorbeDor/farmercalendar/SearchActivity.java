/*
 * Runs a screen for finding calendar days that are suitable, or unsuitable, for chosen activities
 * within a date range. Setup starts the range at today and ends it 30 days later, and fills the
 * category items and encyclopedia text from FarmerActivity.feJsonArray. The user picks a category,
 * toggles its items and switches between suitable and unsuitable mode. Each toggle rescans
 * FarmerActivity.undJsonArray for the days in range and binds the matches to a list. Three sliding
 * drawers share one mask view: opening any drawer shows the mask, and tapping the mask closes the
 * open drawer.
 */
package com.dorbeDor.farmercalendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevio.mobile.R;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.farmer_ctrl.SearchAdapter;
import com.dorbeDor.farmer_ctrl.SearchSelectAdapter;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_view.MultiDirectionSlidingDrawer;
import com.dorbeDor.farmer_view.TimeProject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity {
    /**
     * Range bounds as "year.month.day" strings with a 1-based month and no zero padding. getSearch
     * turns them into day indices, and the date-picker taps split them to find a pager page.
     */
    public String day1, day2;
    /**
     * Inclusive day indices into FarmerActivity.undJsonArray that getSearch scans. They are set
     * from day1 and day2 and swapped when given in reverse order.
     */
    int SearchStart, SearchEnd;
    Calendar calendar;
    LinearLayout encyclopedia_list;
    ImageView luckyKey;
    SlidingDrawer searchSliding1, searchSliding3;
    /**
     * Declared public so code outside this class can reach it. The same holds for the other public
     * fields here.
     */
    public SlidingDrawer searchSliding2;
    MultiDirectionSlidingDrawer searchdrawer;
    public TextView dayStart, dayEnd;
    ImageButton selectBtn, seeBtn;
    ImageView can, notcan;
    public RelativeLayout mask;
    ScrollView searchscroll;
    ViewPager searchPagerDay;
    /**
     * Records which date field, start or end, opened the date drawer.
     */
    public int textViewId;
    ImageView imgToday;
    TextView txtTitleGregorian;
    LinearLayout search_item;
    TextView select_item;
    /**
     * The explainarr entries of the current category. Entry j is the text shown in
     * select_itemArr[j], so getSearch can pair select_itemB[j] with entry j.
     */
    JSONArray select_ja;
    public LinearLayout select_result;
    ListView result_list;
    TextView nodata;
    /**
     * The item names that produced at least one match in the last search. It is rebuilt on every
     * getSearch call and passed to SearchAdapter.
     */
    Set<String> keyword;
    int keywordSize;
    /**
     * select_itemArr, select_itemId and select_itemB are parallel: slot i holds the view, its id
     * and whether it is toggled on.
     */
    TextView[] select_itemArr = new TextView[16];
    int[] select_itemId = {    R.id.select_item_1, R.id.select_item_2, R.id.select_item_3, R.id.select_item_4,
            R.id.select_item_5, R.id.select_item_6, R.id.select_item_7, R.id.select_item_8,
            R.id.select_item_9, R.id.select_item_10, R.id.select_item_11, R.id.select_item_12,
            R.id.select_item_13, R.id.select_item_14, R.id.select_item_15, R.id.select_item_16};
    /**
     * Category names in the same order as farmer_itemId. Each name is matched against TypeName in
     * feJsonArray.
     */
    String[] selectStr = {"婚姻類", "營建類", "工商類", "祭祀類", "生活類", "喪葬類"};
    boolean[] select_itemB = new boolean[16];
    LinearLayout[] farmer_item = new LinearLayout[6];
    int[] farmer_itemId = {R.id.farmer_item_1, R.id.farmer_item_2, R.id.farmer_item_3,
            R.id.farmer_item_4, R.id.farmer_item_5, R.id.farmer_item_6};
    /**
     * canB is true for suitable mode and false for unsuitable mode. first limits the page-scroll
     * handler to its first callback.
     */
    boolean canB = true, first = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selecte_day);

        // 取得今天的日期，並加上30天做為查詢日期區間
        this.calendar = Calendar.getInstance();
        // Example: on 2024-03-05 this gives "2024.3.5", since Calendar months are 0-based and 1 is
        // added.
        day1 = String.format("%d.%d.%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // Calendar is lenient, so a day past the month end rolls forward. From January 15, DATE 45
        // becomes February 14.
        calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) + 30));
        day2 = String.format("%d.%d.%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        init();
    }


    private void init() {
        this.luckyKey = findViewById(R.id.luckyKey);
        this.searchdrawer = findViewById(R.id.searchdrawer);
        this.searchscroll = findViewById(R.id.searchscroll);
        TextView title = findViewById(R.id.titletext);
        title.setText("擇日");
        this.search_item = findViewById(R.id.search_item);
        this.mask = findViewById(R.id.search_mask);
        this.selectBtn = findViewById(R.id.selectBtn);
        this.seeBtn = findViewById(R.id.seeBtn);
        this.dayStart = findViewById(R.id.day_start_select);
        this.dayEnd = findViewById(R.id.day_end_select);
        this.can = findViewById(R.id.can);
        this.notcan = findViewById(R.id.notcan);
        this.select_item = findViewById(R.id.select_item);
        this.select_result = findViewById(R.id.select_result);
        this.result_list = findViewById(R.id.result_list);
        this.nodata = findViewById(R.id.nodata);

        // 擇日百科
        this.searchSliding1 = findViewById(R.id.searchSliding1);
        this.encyclopedia_list = findViewById(R.id.encyclopedia_list);

        // 日期選擇器
        this.searchSliding2 = findViewById(R.id.searchSliding2);
        this.imgToday = findViewById(R.id.imgToday);
        this.txtTitleGregorian = findViewById(R.id.txtTitleGregorian);
        this.searchPagerDay = findViewById(R.id.searchPagerDay);
        this.searchPagerDay.setAdapter(new SearchSelectAdapter(getFragmentManager(), this));
        // Opens the pager on the page that differenceOfMonth gives for today's year and month.
        this.searchPagerDay.setCurrentItem(TimeProject.differenceOfMonth(FarmerActivity.today.get(Calendar.YEAR), FarmerActivity.today.get(Calendar.MONTH)));
        // 如果需要看其他月份的資料，則用這個回到今天的按鈕
        this.searchPagerDay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The listener is attached after the first setCurrentItem, so the first page gets
                // no onPageSelected. The first onPageScrolled call sets the today button and title
                // for it instead.
                if (SearchActivity.this.first) {
                    SearchActivity.this.first = false;
                    // The return-to-today button shows only when the page is not the current
                    // month.
                    if (i == TimeProject.differenceOfMonth(FarmerActivity.today.get(Calendar.YEAR), FarmerActivity.today.get(Calendar.MONTH)))
                        SearchActivity.this.imgToday.setVisibility(View.GONE);
                    else {
                        SearchActivity.this.imgToday.setVisibility(View.VISIBLE);
                        SearchActivity.this.imgToday.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 回到這個月份位置
                                searchPagerDay.setCurrentItem(TimeProject.differenceOfMonth(FarmerActivity.today.get(Calendar.YEAR),
                                        FarmerActivity.today.get(Calendar.MONTH)));
                            }
                        });
                    }

                    SearchActivity.this.txtTitleGregorian.setText(SearchActivity.this.setMonthOfDay(i));
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Same check as the first-scroll case, run on every page change.
                int thisMon = TimeProject.differenceOfMonth(FarmerActivity.today.get(Calendar.YEAR),
                        FarmerActivity.today.get(Calendar.MONTH));
                if (i == thisMon)
                    SearchActivity.this.imgToday.setVisibility(View.GONE);
                else {
                    SearchActivity.this.imgToday.setVisibility(View.VISIBLE);
                    SearchActivity.this.imgToday.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 回到這個月份位置
                            searchPagerDay.setCurrentItem(TimeProject.differenceOfMonth(FarmerActivity.today.get(Calendar.YEAR),
                                    FarmerActivity.today.get(Calendar.MONTH)));
                        }
                    });
                }

                SearchActivity.this.txtTitleGregorian.setText(SearchActivity.this.setMonthOfDay(i));
            }
        });

        // 類型選擇
        this.searchSliding3 = findViewById(R.id.searchSliding3);

        // 捲動停止後，依捲動位置開啟或收合 MultiDirectionSlidingDrawer
        this.searchscroll.setOnTouchListener(new View.OnTouchListener() {
            // Scroll offset from the previous poll, reset to 0 on each touch event. Two equal
            // readings in a row mean scrolling has stopped.
            private int lastY = 0;
            private int touchEventId = 0x1234;
            // Polls the scroll position after a finger lift. If scrollY matches lastY, scrolling
            // is treated as stopped. Otherwise it stores the new offset and checks again 5 ms
            // later. If the view is already at offset 0, the first poll finds it stopped.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollY()) {
                            scrollStop(scroller);
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };

            // Opens the multi-direction drawer once the view has scrolled at least the height of
            // search_item, and closes it when the offset is below that. The isOpened checks keep a
            // drawer that is already in place from animating again.
            private void scrollStop(Object object) {
                int tY = ((View) object).getScrollY();
                int MOSTtY = SearchActivity.this.search_item.getHeight();
                if (tY < MOSTtY) {
                    if (SearchActivity.this.searchdrawer.isOpened())
                        SearchActivity.this.searchdrawer.animateClose();
                } else {
                    if (!SearchActivity.this.searchdrawer.isOpened())
                        SearchActivity.this.searchdrawer.animateOpen();
                }
            }

            // Only ACTION_UP starts polling, 10 ms later. It returns false so the ScrollView still
            // scrolls normally.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                int y = (int) event.getRawY();
                this.lastY = 0;

                switch (eventAction) {
                    case MotionEvent.ACTION_UP:
                        if (y != 0) {
                            Handler handler = this.handler;
                            handler.sendMessageDelayed(handler.obtainMessage(this.touchEventId, v), 10);
                        }
                        break;
                }
                return false;
            }
        });

        // Binds all 16 item slots to one listener, which finds the slot by matching the view id
        // against select_itemId.
        for (int i = 0; i < this.select_itemArr.length; i++) {
            this.select_itemArr[i] = findViewById(this.select_itemId[i]);
            this.select_itemArr[i].setOnClickListener(this.select_item_clickListener);
        }

        for (int i = 0; i < this.farmer_item.length; i++) {
            this.farmer_item[i] = findViewById(this.farmer_itemId[i]);
            this.farmer_item[i].setOnClickListener(this.farmer_item_clickListener);
        }
        // Shows the default range of today and today plus 30 days.
        dayStart.setText(day1);
        dayEnd.setText(day2);

        // These views share one listener that switches on the view id.
        this.luckyKey.setOnClickListener(this.clickListener);
        this.mask.setOnClickListener(this.clickListener);
        this.selectBtn.setOnClickListener(this.clickListener);
        this.seeBtn.setOnClickListener(this.clickListener);
        this.dayStart.setOnClickListener(this.clickListener);
        this.dayEnd.setOnClickListener(this.clickListener);
        this.can.setOnClickListener(this.clickListener);
        this.notcan.setOnClickListener(this.clickListener);
        this.select_item.setOnClickListener(this.clickListener);

        setEncyclopedia(this.encyclopedia_list);

        // 預設
        setSearchView(0);
    }

    /**
     * Hides all 16 slots, then shows one slot for each explainarr entry of the category whose
     * TypeName equals selectStr[index], in order. If no category matches, every slot stays hidden
     * and select_ja keeps its earlier value.
     */
    private void setSearchView(int index) {
        for (int i = 0; i < this.select_itemArr.length; i++)
            this.select_itemArr[i].setVisibility(View.GONE);

        try {
            for (int i = 0; i < FarmerActivity.feJsonArray.length(); i++) {
                if (FarmerActivity.feJsonArray.getJSONObject(i).getString("TypeName").equals(this.selectStr[index])) {
                    this.select_ja = FarmerActivity.feJsonArray.getJSONObject(i).getJSONArray("explainarr");
                    for (int j = 0; j < this.select_ja.length(); j++) {
                        this.select_itemArr[j].setText(this.select_ja.getJSONObject(j).getString("explain_name"));
                        this.select_itemArr[j].setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns every toggle off and restores the normal look. Callers run it when the category or the
     * mode changes, because both change what a selected slot means.
     */
    public void cancel_select() {
        for (int i = 0; i < this.select_itemB.length; i++) {
            this.select_itemB[i] = false;
            this.select_itemArr[i].setBackgroundResource(R.drawable.select_bg_normal);
            this.select_itemArr[i].setTextColor(getResources().getColor(R.color.text_select));
        }
    }

    /**
     * Toggles the tapped slot, drawn in the suitable or unsuitable style that canB sets. The
     * search then runs again if any slot is still on; otherwise the result panel hides.
     */
    View.OnClickListener select_item_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < SearchActivity.this.select_itemId.length; i++) {
                if (v.getId() == SearchActivity.this.select_itemId[i]) {
                    SearchActivity.this.select_itemB[i] = !SearchActivity.this.select_itemB[i];
                    if (SearchActivity.this.select_itemB[i]) { // 選取
                        if (SearchActivity.this.canB) { // 宜
                            SearchActivity.this.select_itemArr[i].setTextColor(getResources().getColor(R.color.text_8));
                            SearchActivity.this.select_itemArr[i].setBackgroundResource(R.drawable.select_bg_touch1);
                        } else { // 不宜
                            SearchActivity.this.select_itemArr[i].setTextColor(getResources().getColor(R.color.text_9));
                            SearchActivity.this.select_itemArr[i].setBackgroundResource(R.drawable.select_bg_touch2);
                        }
                    } else {
                        SearchActivity.this.select_itemArr[i].setTextColor(getResources().getColor(R.color.text_select));
                        SearchActivity.this.select_itemArr[i].setBackgroundResource(R.drawable.select_bg_normal);
                    }
                }
            }

            // 檢查是否有選取
            boolean select_b = false;
            for (int i = 0; i < SearchActivity.this.select_itemB.length; i++) {
                if (SearchActivity.this.select_itemB[i]) { // 有選取
                    select_b = true;
                    break;
                }
            }
            if (select_b) {
                SearchActivity.this.select_result.setVisibility(View.VISIBLE);
                // Arguments are evaluated left to right, so getSearch rebuilds keyword before the
                // keyword field is read for the adapter.
                SearchActivity.this.result_list.setAdapter(new SearchAdapter(SearchActivity.this, getSearch(),
                        SearchActivity.this.keyword, SearchActivity.this.canB));
            } else {
                SearchActivity.this.select_result.setVisibility(View.GONE);
            }

            int position = SearchActivity.this.searchscroll.getScrollY();
            SearchActivity.this.searchscroll.smoothScrollTo(0, position);
        }
    };

    /**
     * Shows the tapped category's name and items, then closes the category drawer and the mask. It
     * clears the toggles because the slot indices now refer to the new category's entries, and
     * hides the old results.
     */
    View.OnClickListener farmer_item_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < SearchActivity.this.farmer_itemId.length; i++) {
                if (v.getId() == SearchActivity.this.farmer_itemId[i]) {
                    SearchActivity.this.select_item.setText(selectStr[i]);
                    setSearchView(i);
                }
            }

            if (SearchActivity.this.searchSliding3.isOpened())
                SearchActivity.this.searchSliding3.animateClose();
            SearchActivity.this.mask.setVisibility(View.GONE);
            cancel_select();

            SearchActivity.this.select_result.setVisibility(View.GONE);
        }
    };
    /**
     * Handles the buttons, date fields, mode icons, category label and mask. Each drawer opens
     * only if closed and shows the mask with it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.luckyKey:
                    // 關閉搜尋抽屜
                    if (SearchActivity.this.searchdrawer.isOpened()) {
                        SearchActivity.this.searchdrawer.animateClose();
                    }
                    // 回到頂端
                    SearchActivity.this.searchscroll.smoothScrollTo(0, 0);
                    break;
                case R.id.selectBtn:
                    finish();
                    break;
                case R.id.seeBtn:
                    if (!SearchActivity.this.searchSliding1.isOpened()) {
                        SearchActivity.this.searchSliding1.animateOpen();
                        SearchActivity.this.mask.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.day_start_select:
                    SearchActivity.this.textViewId = R.id.day_start_select;
                    if (!SearchActivity.this.searchSliding2.isOpened()) {
                        SearchActivity.this.searchSliding2.animateOpen();
                        SearchActivity.this.mask.setVisibility(View.VISIBLE);

                        // For "2024.3.5", day[0] is the year 2024 and day[1] - 1 is the 0-based
                        // month 2. These are the same arguments the pager setup passes for today.
                        String[] day = SearchActivity.this.day1.split("\\.");
                        int month = Integer.parseInt(day[0]);
                        int days = Integer.parseInt(day[1]) - 1;

                        // 回到這個月份位置
                        searchPagerDay.setCurrentItem(TimeProject.differenceOfMonth(month, days), false);
                    }
                    break;
                case R.id.day_end_select:
                    SearchActivity.this.textViewId = R.id.day_end_select;
                    if (!SearchActivity.this.searchSliding2.isOpened()) {
                        SearchActivity.this.searchSliding2.animateOpen();
                        SearchActivity.this.mask.setVisibility(View.VISIBLE);

                        String[] day = SearchActivity.this.day2.split("\\.");
                        int month = Integer.parseInt(day[0]);
                        int days = Integer.parseInt(day[1]) - 1;

                        // 回到這個月份位置
                        searchPagerDay.setCurrentItem(TimeProject.differenceOfMonth(month, days), false);
                    }
                    break;
                case R.id.can:
                    // Acts only on a real mode change. It swaps the icons, clears the toggles
                    // because their colors depend on the mode, hides the results and scrolls to
                    // the top.
                    if (!SearchActivity.this.canB) { // 沒有被選取
                        SearchActivity.this.canB = true;
                        SearchActivity.this.can.setImageResource(R.drawable.d_icon01_01);
                        SearchActivity.this.notcan.setImageResource(R.drawable.d_icon01_02normal);

                        // 清除選取
                        cancel_select();
                        SearchActivity.this.select_result.setVisibility(View.GONE);
                        SearchActivity.this.searchscroll.smoothScrollTo(0, 0);
                    }
                    break;
                case R.id.notcan:
                    if (SearchActivity.this.canB) {
                        SearchActivity.this.canB = false;
                        SearchActivity.this.can.setImageResource(R.drawable.d_icon01_01normal);
                        SearchActivity.this.notcan.setImageResource(R.drawable.d_icon01_02);

                        cancel_select();
                        SearchActivity.this.select_result.setVisibility(View.GONE);
                        SearchActivity.this.searchscroll.smoothScrollTo(0, 0);
                    }
                    break;
                case R.id.select_item:
                    if (!SearchActivity.this.searchSliding3.isOpened()) {
                        SearchActivity.this.searchSliding3.animateOpen();
                        SearchActivity.this.mask.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.search_mask:
                    // Closes only the first open drawer, checking in the order encyclopedia, date
                    // and category. The mask hides in every case.
                    if (SearchActivity.this.searchSliding1.isOpened()) {
                        SearchActivity.this.searchSliding1.animateClose();
                    } else if (SearchActivity.this.searchSliding2.isOpened()) {
                        SearchActivity.this.searchSliding2.animateClose();
                    } else if (SearchActivity.this.searchSliding3.isOpened()) {
                        SearchActivity.this.searchSliding3.animateClose();
                    }
                    SearchActivity.this.mask.setVisibility(View.GONE);

                    break;
            }
        }
    };

    /**
     * Inflates one block for each category in feJsonArray, with its title and its item list. A
     * JSONException stops the loop, but blocks already added stay on screen.
     */
    private void setEncyclopedia(LinearLayout linearLayout) {
        try {
            for (int i = 0; i < FarmerActivity.feJsonArray.length(); i++) {
                LayoutInflater explanation = LayoutInflater.from(this);
                View e_view = explanation.inflate(R.layout.encyclopedia_l, null);

                TextView title = e_view.findViewById(R.id.explanation_title);
                LinearLayout additem = e_view.findViewById(R.id.explanation_additem);
                title.setText(FarmerActivity.feJsonArray.getJSONObject(i).getString("TypeName"));
                addEncyclopediaItem(additem, FarmerActivity.feJsonArray.getJSONObject(i).getJSONArray("explainarr"));

                linearLayout.addView(e_view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a "name : explanation" row for each entry. A malformed entry ends the loop at that
     * point.
     */
    private void addEncyclopediaItem(LinearLayout linearLayout, JSONArray ja) {
        try {
            for (int i = 0; i < ja.length(); i++) {
                LayoutInflater explanation = LayoutInflater.from(this);
                View ai_view = explanation.inflate(R.layout.encyclopedia_items, null);

                TextView name = ai_view.findViewById(R.id.explanation_name);
                TextView con = ai_view.findViewById(R.id.explanation_con);
                name.setText(ja.getJSONObject(i).getString("explain_name") + " : ");
                con.setText(ja.getJSONObject(i).getString("explain"));

                linearLayout.addView(ai_view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the day objects in the inclusive range that list any toggled item, as suitable or
     * unsuitable depending on canB. It also rebuilds keyword and shows or hides the no-data
     * message.
     */
    private JSONArray getSearch() {
        JSONArray ja = new JSONArray();
        this.keyword = new HashSet<>();

        SearchStart = TimeProject.differenceOfDay2(day1);
        SearchEnd = TimeProject.differenceOfDay2(day2);
        // Day indices are swapped so the loop runs from lower to higher even when the end date
        // comes before the start.
        if (SearchStart > SearchEnd) {
            SearchStart = SearchEnd;
            SearchEnd = TimeProject.differenceOfDay2(day1);
        }

        try {
            for (int i = SearchStart; i <= SearchEnd; i++) {
                if (SearchActivity.this.canB) { // 搜宜
                    // The comma-separated names are compared whole and exactly. Example: with
                    // slots 0 "A" and 2 "B" on and a day listing "B,C", slot 0 has no match and
                    // slot 2 matches, so the day is added with keyword B.
                    String[] suitable = FarmerActivity.undJsonArray.getJSONObject(i).getString("suitable").split(",");
                    // 每一天只加入一次
                    suitableLoop:
                    for (int j = 0; j < SearchActivity.this.select_itemB.length; j++) {
                        if (SearchActivity.this.select_itemB[j]) { // 有選取
                            for (int k = 0; k < suitable.length; k++) {
                                // The labeled break leaves both loops after the first match. Each
                                // day is added at most once, and only the first matching selected
                                // item's name goes into keyword for that day.
                                if (select_ja.getJSONObject(j).getString("explain_name").equals(suitable[k])) {
                                    ja.put(FarmerActivity.undJsonArray.getJSONObject(i));
                                    this.keyword.add(select_ja.getJSONObject(j).getString("explain_name"));
                                    break suitableLoop;
                                }
                            }
                        }
                    }
                } else {  // 搜不宜
                    // Mirror of the suitable branch, reading the unsuitable list instead.
                    String[] unsuitable = FarmerActivity.undJsonArray.getJSONObject(i).getString("unsuitable").split(",");
                    // 每一天只加入一次
                    unsuitableLoop:
                    for (int j = 0; j < SearchActivity.this.select_itemB.length; j++) {
                        if (SearchActivity.this.select_itemB[j]) { // 有選取
                            for (int k = 0; k < unsuitable.length; k++) {
                                if (select_ja.getJSONObject(j).getString("explain_name").equals(unsuitable[k])) {
                                    ja.put(FarmerActivity.undJsonArray.getJSONObject(i));
                                    this.keyword.add(select_ja.getJSONObject(j).getString("explain_name"));
                                    break unsuitableLoop;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 如果搜尋結果沒有資料
        if (ja.length() == 0) {
            // The no-data message is set here, so every search call updates it. On a JSONException
            // this covers only the days added before the error.
            this.nodata.setVisibility(View.VISIBLE);
        } else {
            this.nodata.setVisibility(View.GONE);
        }

        return ja;
    }

    // 抓出不同頁碼，設定名稱
    private String setMonthOfDay(int position) {
        // Takes the year from the solar date of page 0 and treats that year's January as position
        // 0.
        DayPageData monthDay = new DayPageData(0);
        String date = monthDay.getSolar_date();
        String[] dates = date.split("-");

        Calendar month = Calendar.getInstance();
        month.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        month.set(Calendar.MONTH, Calendar.JANUARY);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        // Lenient Calendar rolls month overflow into later years. Position 14 gives month 14,
        // which becomes March of the next year, shown as year + "年3月".
        month.set(Calendar.MONTH, month.get(Calendar.MONTH) + position);

        return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
    }

}
