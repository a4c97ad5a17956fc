package com.dorbeDor.GoodWork;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.Pullable.PullToRefreshLayout;
import com.dorbeDor.Pullable.PullableRecyclerView;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_HistoryUpdate;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.global;

// 專門處理找工作的類別
public class Activity_FindJob extends AppManager implements View.OnClickListener,
        Interface_View_Loading
        ,HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener
{
    EditText ED_Search;
    EditText ED_Search_w;
    FrameLayout FL_sv;
    ImageView IV_condition_Back2;
    ImageView IV_condition_Back3;
    ImageView IV_page;
    ImageView IV_search_bar_back_btn;
    ImageView IV_sv_open;
    LinearLayout LL_dl_his;
    LinearLayout L_search4_banner;
    ImageView L_search4_banner_bg;
    ImageView L_search4_banner_first;
    ImageView L_search4_banner_second;
    ImageView L_search4_banner_third;
    ImageView L_search4_banner_title;
    RelativeLayout Map_View;
    LinearLayout Menu_view;
    RelativeLayout RL_GoodJob;
    RelativeLayout RL_Home;
    RelativeLayout RL_IM;
    RelativeLayout RL_More;
    RelativeLayout RL_Search;
    RelativeLayout RL_f0;
    RelativeLayout RL_search2_banner;
    TextView TV_FilterCount;
    TextView TV_FilterText;
    TextView TV_GoodJob;
    TextView TV_Home;
    TextView TV_IM;
    TextView TV_IM_Count;
    TextView TV_More;
    TextView TV_Search;
    ImageView TV_button1;
    ImageView TV_button2;
    TextView TV_f0_title;
    TextView again_text;
    /**
     * Despite the name, this holds the app bar's collapse distance from the offset listener, not
     * its layout height. It stays 0 until the first offset change.
     */
    int appBarLayout_height;
    AppBarLayout app_bar;
    ImageButton area_button;
    TextView area_text2;
    View bottom_line1;
    View bottom_line1_2;
    View bottom_line1_3;
    View bottom_line2;
    View bottom_line3;
    /**
     * Stays 0 until bottom_line3's first layout pass has run.
     */
    int bottom_line3_height;
    View bottom_line5;
    ConstraintLayout clear_button_container;
    TextView condition_text;
    ConstraintLayout confirm_button_container;
    TextView confirm_text;
    View count_line;
    DBUtility dbUtility;
    DividerItemDecoration dividerItemDecoration;
    ImageButton filter_button;
    TextView filter_text2;
    TextView first_place_name;
    private HistoryAdapter historyAdapter;
    ConstraintLayout item_condition2;
    LinearLayout item_condition3;
    LinearLayout item_condition4;
    ConstraintLayout item_condition5;
    View item_five_bar;
    /**
     * Stays 0 until item_five_bar's first layout pass has run.
     */
    int item_five_bar_height;
    View item_gookwork;
    View item_page;
    View item_search;
    View item_search_btn_bar;
    ImageButton job_button;
    TextView job_text2;
    LinearLayoutManager layoutManager;
    LinearLayoutManager layoutManager2;
    LinearLayout mLinearLayout;
    PullableRecyclerView mRecyclerView;
    RecyclerView mRecyclerView2;
    NoNestedRecyclerView mRecyclerView_Top;
    NoNestedRecyclerView mRecyclerView_Under;
    SwipeRefreshLayout mSwipeRefreshLayout;
    myScorllListener2 myScorllListener2_2;
    TextView now_page;
    PullToRefreshLayout refreshLayout;
    ImageView sd_close;
    ImageView sd_close2;
    ImageView sd_image2;
    ImageView sd_image3;
    ImageView search3_banner_image;
    ImageButton search_bar_button;
    TextView second_place_name;
    LinearLayout selectedItemsContainer;
    HorizontalScrollView selectedItemsScrollView;
    TextView sort_text;
    TabLayout tabLayoutLocation;
    TextView third_place_name;
    TextView total_count;
    TextView total_count2;
    TextView total_count3;
    /**
     * Starts at 0. The tab listener's local position does not write to this field.
     */
    int position = 0;


    // 初始化所有 UI 元件
    private void initView() {
        RL_search2_banner = (RelativeLayout)findViewById(R.id.RL_search2_banner);
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);


        // 首頁 "五個按鈕"
        RL_Home = (RelativeLayout)findViewById(R.id.RL_Home);
        RL_Search = (RelativeLayout)findViewById(R.id.RL_Search);
        RL_GoodJob = (RelativeLayout)findViewById(R.id.RL_GoodJob);
        RL_IM = (RelativeLayout)findViewById(R.id.RL_IM);
        RL_More = (RelativeLayout)findViewById(R.id.RL_More);

        //IM未讀訊息數
        TV_IM_Count=(TextView) findViewById(R.id.TV_IM_Count);

        // 首頁 "五個按鈕"文字
        TV_Home=(TextView)findViewById(R.id.TV_Home);
        TV_GoodJob=(TextView)findViewById(R.id.TV_GoodJob);
        TV_IM=(TextView)findViewById(R.id.TV_IM);
        TV_Search=(TextView)findViewById(R.id.TV_Search);
        TV_More=(TextView)findViewById(R.id.TV_More);
        //--

        mRecyclerView = (PullableRecyclerView)findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(this);


        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        //分隔線
        dividerItemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL ,new ColorDrawable(Color.parseColor("#c8c8c8")));
        dividerItemDecoration.setHeight(1);
        // This decoration is created once and reused for mRecyclerView2 below.
        mRecyclerView.addItemDecoration(dividerItemDecoration);


        //---
        //動畫Banner
        search3_banner_image=(ImageView) findViewById(R.id.search3_banner_image);
        L_search4_banner=(LinearLayout) findViewById(R.id.L_search4_banner);
        L_search4_banner_bg=(ImageView) findViewById(R.id.L_search4_banner_bg);
        L_search4_banner_title=(ImageView) findViewById(R.id.L_search4_banner_title);
        L_search4_banner_first=(ImageView) findViewById(R.id.L_search4_banner_first);
        L_search4_banner_second=(ImageView) findViewById(R.id.L_search4_banner_second);
        L_search4_banner_third=(ImageView) findViewById(R.id.L_search4_banner_third);
        //banner地區
        first_place_name=(TextView)findViewById(R.id.first_place_name);
        second_place_name=(TextView)findViewById(R.id.second_place_name);
        third_place_name=(TextView)findViewById(R.id.third_place_name);


        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        mRecyclerView2 = (RecyclerView)findViewById(R.id.mRecyclerView2);
        //---
        myScorllListener2_2 = new myScorllListener2();
        mRecyclerView2.addOnScrollListener(myScorllListener2_2);
        //---
        layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView2 .setLayoutManager(layoutManager2);
        //分隔線
        mRecyclerView2.addItemDecoration(dividerItemDecoration);


        //---------------------------------------
        //地圖
        //--
        Menu_view = (LinearLayout)findViewById(R.id.Menu_view);
        Map_View = (RelativeLayout)findViewById(R.id.Map_View);
        //--
        mRecyclerView_Top = (NoNestedRecyclerView)findViewById(R.id.mRecyclerView_Top);
        // The top and under list managers are local. Only layoutManager and layoutManager2 stay
        // reachable after initView.
        LinearLayoutManager layoutManager_Top = new LinearLayoutManager(this);
        layoutManager_Top.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView_Top.setLayoutManager(layoutManager_Top);
        //---
        mRecyclerView_Under = (NoNestedRecyclerView)findViewById(R.id.mRecyclerView_Under);
        LinearLayoutManager layoutManager_Under = new LinearLayoutManager(this);
        layoutManager_Under.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView_Under.setLayoutManager(layoutManager_Under);
        //---------------------------------------

        //抓取APP BAR高度
        app_bar = (AppBarLayout)findViewById(R.id.app_bar);
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i)
            {
                // The offset is 0 when the bar is fully expanded and goes negative as it
                // collapses, so negating it stores how far the bar has scrolled away. For example,
                // an offset of -120 stores 120.
                appBarLayout_height = -i;
            }
        });

        //---
        item_five_bar = findViewById(R.id.item_five_bar);
        item_five_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on the first layout pass, so the height is captured
                // only once. Later size changes, such as rotation or a changed font scale, never
                // update item_five_bar_height.
                item_five_bar.removeOnLayoutChangeListener(this);
                //--- 現在高度 :
                item_five_bar_height = item_five_bar.getHeight();
            }
        });

        //---

        //---
        //第一層 - 工作搜尋佈局
        //---------------------------------------------
        item_search = findViewById(R.id.item_search);
        //如何找好工作選單
        item_gookwork = findViewById(R.id.item_gookwork);
        //全站分頁選單
        item_page = findViewById(R.id.item_page);
        item_search_btn_bar = findViewById(R.id.item_search_btn_bar);
        //---------------------------------------------
        //工作搜尋佈局 - 按鈕們
        //---------------------------------------------
        search_bar_button = (ImageButton)findViewById(R.id.search_bar_button);
        area_button = (ImageButton)findViewById(R.id.area_button);
        job_button = (ImageButton)findViewById(R.id.job_button);
        filter_button = (ImageButton)findViewById(R.id.filter_button);
        area_text2 = (TextView)findViewById(R.id.area_text2);
        job_text2 = (TextView)findViewById(R.id.job_text2);
        filter_text2 = (TextView)findViewById(R.id.filter_text2);
        bottom_line2 = findViewById(R.id.bottom_line2);
        //抓取使用者主動選取關鍵字佈局高度
        bottom_line3 = findViewById(R.id.bottom_line3);
        bottom_line3.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Like item_five_bar, this height is read only on the first layout.
                // bottom_line3_height keeps that first value and is 0 before it.
                bottom_line3.removeOnLayoutChangeListener(this);
                //--- 現在高度 :
                bottom_line3_height = bottom_line3.getHeight();
            }
        });
        //---------------------------------------------
        bottom_line5 = findViewById(R.id.bottom_line5);
        //---------------------------------------------
        //工作搜尋佈局 - 分隔佈局
        //---------------------------------------------
        bottom_line1 = findViewById(R.id.bottom_line1);
        bottom_line1_2 = findViewById(R.id.bottom_line1_2);
        bottom_line1_3 = findViewById(R.id.bottom_line1_3);
        //---------------------------------------------
        //工作搜尋 - 條件輸入
        //---------------------------------------------
        condition_text = (TextView) findViewById(R.id.condition_text);
        condition_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search panel is opened with code 8 first, and the button bar is shown after
                // that.
                search_Button_Click(8);
                item_search_btn_bar.setVisibility(View.VISIBLE);
            }
        });
        //---------------------------------------------
        //搜尋關鍵字 - 佈局
        //---------------------------------------------
        LL_dl_his = (LinearLayout) findViewById(R.id.LL_dl_his);
        LL_dl_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local history table and the adapter are cleared only after the server call
                // reports success. On a timeout or with no connection, nothing local is removed
                // and the list stays as it was.
                new Api_HistoryUpdate(Activity_FindJob.this, "ALL", new Post_method() {
                    @Override
                    public void method_OK(String data) {
                        // The stored history is deleted before the adapter is emptied, so the
                        // screen is never cleared while the table still holds rows.
                        dbUtility.DelHistoryTable();
                        historyAdapter.clearItems();
                    }
                    @Override
                    public void method_Timeout_OK() {

                    }

                    @Override
                    public void method_Timeout_Cancel() {

                    }

                    @Override
                    public void method_notConnection() {

                    }
                });
            }
        });
        //---------------------------------------------
        //工作搜尋佈局 -  整個工作清單區內容都沒有
        //---------------------------------------------
        RL_f0 = (RelativeLayout)findViewById(R.id.RL_f0);//整頁都是
        again_text = (TextView)findViewById(R.id.again_text);
        total_count = (TextView)findViewById(R.id.total_count);
        total_count3 = (TextView)findViewById(R.id.total_count3);
        sort_text = (TextView)findViewById(R.id.sort_text);
        //
        //是否能使用進階搜尋功能
        boolean getFilterCanUse = new SP_Json_data2(this).getFilterCanUse();
        // The sort label and icon are wired only when advanced search is allowed. Otherwise both
        // are hidden and get no click listener, so showSortLayer cannot be reached from them.
        if (getFilterCanUse == true) {
            switch (global.getSortType(this))
            {
                case "A":
                    sort_text.setText("排序");
                    break;
                case "B":
                    sort_text.setText("排序");
                    break;
                case "C":
                    sort_text.setText("排序");
                    break;
                case "D":
                    sort_text.setText("排序");
                    break;
                default:
                    sort_text.setText("排序");
                    break;
            }
            sort_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortLayer();
                }
            });
            // sd_image is looked up into a local variable in each branch and is not kept in a
            // field.
            View sd_image = findViewById(R.id.sd_image);
            sd_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortLayer();
                }
            });
        } else {
            sort_text.setVisibility(View.GONE);
            View sd_image = findViewById(R.id.sd_image);
            sd_image.setVisibility(View.GONE);
        }

        sd_image2 = (ImageView)findViewById(R.id.sd_image2);
        sd_image3 = (ImageView)findViewById(R.id.sd_image3);

        //---------------------------------------------
        item_condition2 = (ConstraintLayout) findViewById(R.id.item_condition2);          //搜尋關鍵字
        item_condition3 = (LinearLayout) findViewById(R.id.item_condition3);          //YES123
        item_condition4 = (LinearLayout) findViewById(R.id.item_condition4);          //關鍵字選單
        item_condition5 = (ConstraintLayout) findViewById(R.id.item_condition5);          //進階搜尋
        //-----
        IV_search_bar_back_btn = (ImageView) findViewById(R.id.IV_search_bar_back_btn);
        IV_sv_open = (ImageView) findViewById(R.id.IV_sv_open);
        IV_condition_Back2 = (ImageView) findViewById(R.id.IV_condition_Back2);
        IV_condition_Back3 = (ImageView) findViewById(R.id.IV_condition_Back3);
        TV_FilterText = (TextView)findViewById(R.id.TV_FilterText);
        TV_FilterCount = (TextView)findViewById(R.id.TV_FilterCount);
        //-----
        ED_Search = findViewById(R.id.ED_Search);
        sd_close = (ImageView)findViewById(R.id.sd_close);
        sd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the keyword text is cleared. Selected conditions and counts are left as
                // they are.
                ED_Search.setText("");
            }
        });
        ED_Search_w = findViewById(R.id.ED_Search_w);
        sd_close2 = (ImageView) findViewById(R.id.sd_close2);
        sd_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the second search field's text is cleared. No other search state is
                // touched.
                ED_Search_w.setText("");
            }
        });
        //-----
        clear_button_container = (ConstraintLayout) findViewById(R.id.clear_button_container);
        confirm_button_container = (ConstraintLayout) findViewById(R.id.confirm_button_container);
        confirm_text = (TextView)findViewById(R.id.confirm_text);
        //-----
        TV_f0_title = (TextView)findViewById(R.id.TV_f0_title);
        tabLayoutLocation = findViewById(R.id.tab_layout_location);          //地區選單TAB
        // This is the only view here that is null-checked. When the layout has no
        // tab_layout_location, no location tabs or tab listener are set up.
        if (tabLayoutLocation != null) {
            // Clearing first keeps a second run of this block from adding the five tabs again.
            tabLayoutLocation.removeAllTabs();
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("地區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("捷運"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("園區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("校區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("地圖"));
            tabLayoutLocation.setTabIndicatorAnimationMode(TabLayout.INDICATOR_ANIMATION_MODE_LINEAR);
            // Tabs are added in this fixed order. The switch below depends on it: index 0 is 地區
            // and index 4 is 地圖.
            tabLayoutLocation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // This local variable shadows the position field, so selecting a tab leaves
                    // the field unchanged.
                    int position = tab.getPosition();
                    switch (position) {
                        case 0: // 地區
                            // Tab indexes map to setItem_condition4 codes out of order: 0→2, 1→3,
                            // 2→11, 3→4, 4→5. Adding or reordering tabs needs this switch updated
                            // to match.
                            setItem_condition4(2);
                            break;
                        case 1: // 捷運
                            setItem_condition4(3);
                            break;
                        case 2: // 園區
                            setItem_condition4(11);
                            break;
                        case 3: // 校區
                            setItem_condition4(4);
                            break;
                        case 4: // 地圖
                            setItem_condition4(5);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        TV_button1 = (ImageView) findViewById(R.id.TV_button1);
        TV_button2 = (ImageView) findViewById(R.id.TV_button2);
        //-----
        count_line = findViewById(R.id.count_line);
        total_count2 = (TextView)findViewById(R.id.total_count2);
        IV_page = (ImageView)findViewById(R.id.IV_page);
        now_page = (TextView)findViewById(R.id.now_page);
        //---------------------------------------------


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_hyperlink);

        selectedItemsScrollView = findViewById(R.id.selectedItemsScrollView);
        selectedItemsContainer = findViewById(R.id.selectedItemsContainer);
        FL_sv = findViewById(R.id.FL_sv);
        // These two calls run after every findViewById above, so the fields assigned in this
        // method are already set when they run.
        hideItemCondition();
        updateButtonCounts();
    }//initView


    ////////////////////////////////////////////////////////////
    // 設定小眼鏡左上角CLOSE返回鈕
    private void setupSearchBackButton() {
        // IV_condition_Back3 is assigned in initView, so this must be called after initView or it
        // throws NullPointerException.
        IV_condition_Back3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                //----
                selectedItemsContainer.removeAllViews();   // 清空選取的項目
                selectedItemsScrollView.setVisibility(View.GONE);
                FL_sv.setVisibility(View.GONE);       // 關閉選單列時，也將已選條件列表關閉
                //---
                enter_Button_Click();
            }
        });
    }
}//class
