package com.dorbeDor.GoodWork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.MapView;
import com.dorbeDor.Pullable.PullToRefreshLayout;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Toolkit.hideIME;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;

/**
 * Job search screen: the bottom tab bar, the search and filter panels and a paged result list.
 * Pages are zero-based internally and shown one-based to the user.
 */
public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading,
        HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {
    RelativeLayout RL_Home, RL_Search, RL_GoodJob, RL_IM, RL_More, RL_search2_banner;
    AppBarLayout app_bar;
    TextView TV_Home, TV_Search, TV_GoodJob, TV_IM, TV_More;
    public static int FunctionSet;
    EditText ED_Search, ED_Search_w;
    TextView again_text;
    TextView TV_FilterCount; // 篩選項目總數顯示TextView

    ImageButton search_bar_button, area_button, job_button, filter_button;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView TV_button1, TV_button2, IV_page;
    String[] pageArray;
    PullToRefreshLayout refreshLayout;
    ImageView IV_condition_Back2, IV_condition_Back3, IV_search_bar_back_btn, sd_image2, sd_image3;
    FrameLayout FL_sv;
    ImageView IV_sv_open;
    boolean selOpen = true;
    String keyWord = "";
    MapView mapView;
    ConstraintLayout confirm_button_container;
    ConstraintLayout clear_button_container;
    HorizontalScrollView selectedItemsScrollView;
    LinearLayout selectedItemsContainer;
    FilterModel filterModel;
    TabLayout tabLayoutLocation;
    View bottom_line1_3, bottom_line5, item_search_btn_bar, item_five_bar;
    int search_type = 0;
    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>(); // 停車場
    SelectResultMap selectResultMap;
    private FilterAdapter filterAdapter;
    private SearchListAdapter searchListAdapter;
    LinearLayoutManager layoutManager;
    int under_nowPage, under_totalPage; // 總頁碼數

    /**
     * Set just before every changePage call: NEXT for load-more, BACK for pulling down off a later
     * page, CHANGE for a reload or a direct jump.
     */
    public enum PageAction {BACK, NEXT, CHANGE}
    PageAction pageAction = PageAction.CHANGE;

    boolean dontSendKeyWord = false;

    /**
     * Binds every listener on the screen, so all the views used below must already be assigned
     * before this runs.
     */
    private void viewCtrl() {
        //下拉更新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout mLayout) {
                pageAction = PageAction.NEXT;
                // Pages run from 0 to under_totalPage - 1, so with 5 pages, page 4 gives 4 + 1 < 5
                // as false and shows the last-page toast instead of loading.
                if(under_nowPage +1 < under_totalPage) changePage(under_nowPage + 1);
                else  Toast.makeText(Activity_FindJob.this, "已至最後一頁", Toast.LENGTH_SHORT).show();
                // Finished on both branches so the load-more indicator also closes when nothing is
                // loaded.
                mLayout.loadmoreFinish(0);
            }

            @Override
            public void onRefresh(PullToRefreshLayout mLayout) {
                // On page 0 a pull-down reloads the same page as CHANGE; on a later page it steps
                // back one page as BACK.
                if(under_nowPage == 0) pageAction = PageAction.CHANGE; else pageAction = PageAction.BACK;
                // Clamped so page 0 stays 0 and page 1 goes to 0, never -1.
                changePage(under_nowPage -1 > 0 ? under_nowPage -1 : 0);
                mLayout.refreshFinish(0);
            }
            @Override
            public void onPullDown() {
                // Non-short-circuit &: both checks are always evaluated, and the app bar expands
                // only at the top with fewer than 5 attached rows.
                boolean atTop = layoutManager.findFirstVisibleItemPosition() == 0;
                boolean noItems = layoutManager.getChildCount() < 5;
                if (atTop & noItems) app_bar.setExpanded(true);
            }
        });
        //下拉更新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh always restarts from page 0, with the adapter reference cleared
                // first.
                pageAction = PageAction.CHANGE;
                searchListAdapter = null;
                changePage(0);
            }
        });
        //顯示分頁
        IV_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageAction = PageAction.CHANGE;
                //先取得 totalPage 的值
                int totalPage = under_totalPage;
                if(global.isTesting) Log.e("yabe","totalPage="+totalPage);
                // With no pages the picker is not shown at all.
                if (totalPage != 0){
                    // Labels are one-based, so 3 pages give "1", "2", "3"; the array is rebuilt on
                    // each open from the current page count.
                    pageArray = new String[totalPage];
                    for (int i = 0; i < totalPage; i++){
                        // 顯示的頁碼從1開始
                        int c = i +1;
                        pageArray[i] = "" + c;
                    }
                    //建立對話框
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_FindJob.this);
                    dialog.setItems(pageArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Turns the label back into a zero-based page: "3" loads page 2.
                            changePage( Integer.parseInt(pageArray[id]) - 1);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 按下背景時變色
        RL_Home.setOnClickListener(this);
        RL_Home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only UP and CANCEL reset the Home tab, and only DOWN lights it; MOVE leaves it
                // as it is.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    TV_Home.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                    ImageView IV_Home = findViewById(R.id.IV_Home); IV_Home.setImageResource(R.drawable.icon_home);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    TV_Home.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                    ImageView IV_Home = findViewById(R.id.IV_Home); IV_Home.setImageResource(R.drawable.icon_home_on);
                }
                // Returning false lets the click listener still receive the tap; this listener
                // only swaps colours and icons.
                return false;
            }
        });

        RL_Search.setOnClickListener(this);
        RL_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The tab whose number equals FunctionSet (1 Search, 2 GoodJob, 3 IM, 4 More) is
                // left as it is. The else belongs to the inner if, so any action other than UP or
                // CANCEL, including MOVE, lights the tab.
                if (FunctionSet != 1)
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        TV_Search.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                        ImageView IV_Search = findViewById(R.id.IV_Search);
                        IV_Search.setImageResource(R.drawable.icon_job);
                    } else {
                        TV_Search.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                        ImageView IV_Search = findViewById(R.id.IV_Search);
                        IV_Search.setImageResource(R.drawable.icon_job_on);
                    }
                return false;
            }
        });

        RL_GoodJob.setOnClickListener(this);
        RL_GoodJob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (FunctionSet != 2)
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        TV_GoodJob.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                        ImageView IV_GoodJob = findViewById(R.id.IV_GoodJob);
                        IV_GoodJob.setImageResource(R.drawable.icon_record);
                    } else {
                        TV_GoodJob.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                        ImageView IV_GoodJob = findViewById(R.id.IV_GoodJob);
                        IV_GoodJob.setImageResource(R.drawable.icon_record_on);
                    }
                return false;
            }
        });

        RL_IM.setOnClickListener(this);
        RL_IM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (FunctionSet != 3)
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL && FunctionSet != 3)) {
                        TV_IM.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                        ImageView IV_IM = findViewById(R.id.IV_IM);
                        IV_IM.setImageResource(R.drawable.icon_notify);
                    } else {
                        TV_IM.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                        ImageView IV_IM = findViewById(R.id.IV_IM);
                        IV_IM.setImageResource(R.drawable.icon_notify_on);
                    }
                return false;
            }
        });

        RL_More.setOnClickListener(this);
        RL_More.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (FunctionSet != 4)
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        TV_More.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                        ImageView IV_More = findViewById(R.id.IV_More);
                        IV_More.setImageResource(R.drawable.icon_member);
                    } else {
                        TV_More.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                        ImageView IV_More = findViewById(R.id.IV_More);
                        IV_More.setImageResource(R.drawable.icon_member_on);
                    }
                return false;
            }
        });

        TV_button1.setOnClickListener(this);
        TV_button2.setOnClickListener(this);

        search_bar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel codes passed to search_Button_Click match the search_type cases used by
                // the clear button: 8 search bar, 2 area, 6 job, 1 filter.
                search_Button_Click(8);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                item_five_bar.setVisibility(View.GONE);
                RL_search2_banner.setVisibility(View.GONE);
            }
        });

        area_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_Button_Click(2);
            }
        });

        job_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_Button_Click(6);
            }
        });

        filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_Button_Click(1);
            }
        });

        again_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearchItem();
            }
        });

        findViewById(R.id.sd_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearchItem();
            }
        });

        sd_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 7 has no case in the clear button switch, so clearing does nothing while it
                // is active.
                search_Button_Click(7);
            }
        });
        sd_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the constructor call matters here; the variable is never read.
                hideIME hideIME = new hideIME(Activity_FindJob.this);
                search_Button_Click(7);
            }
        });

        IV_search_bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_line1_3.setVisibility(View.GONE);
                // A visible bottom_line5 marks that the user is on the result view, so back leaves
                // for Activity_Home; otherwise back only closes the search panel.
                if(bottom_line5.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(Activity_FindJob.this, Activity_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Activity_FindJob.this.startActivity(intent);
                }else enter_Button_Click();
            }
        });
        IV_condition_Back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keyWord is read from ED_Search before enter_Button_Click runs.
                keyWord = ED_Search.getText().toString();
                hideIME indh = new hideIME(Activity_FindJob.this);
                enter_Button_Click();
                item_search_btn_bar.setVisibility(View.GONE);
                bottom_line5.setVisibility(View.VISIBLE);
                item_five_bar.setVisibility(View.VISIBLE);
                RL_search2_banner.setVisibility(View.VISIBLE);
            }
        });

        IV_condition_Back3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IV_condition_Back3 被點擊的處理邏輯
                selectedItemsContainer.removeAllViews();
                selectedItemsScrollView.setVisibility(View.GONE);
                FL_sv.setVisibility(View.GONE);
                enter_Button_Click();
            }
        });

        IV_condition_Back3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes the touch on so the click listener above still fires.
                return false; // 不處理該事件，交給點擊事件
            }
        });

        ED_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One-shot flag shared by both search fields: whichever watcher fires first
                // consumes it, so set it just before a programmatic setText that must not trigger
                // a search.
                if (dontSendKeyWord){
                    dontSendKeyWord = false;
                    return;
                }
                postkeyWord(s.toString());
            }
        });

        ED_Search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 鍵事件是否為ENTER鍵
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    int length = ED_Search.getText().toString().length();
                    if (length == 0) {
                        keyWord = ED_Search.getText().toString();
                        hideIME indh = new hideIME(Activity_FindJob.this);
                        enter_Button_Click();
                    } else {
                        keyWord = ED_Search.getText().toString();
                        hideIME indh = new hideIME(Activity_FindJob.this);
                        enter_Button_Click();
                    }
                    return true;
                }
                return false;
            }
        });

        ED_Search_w.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dontSendKeyWord){
                    dontSendKeyWord = false;
                    return;
                }
                // Trimmed, so input of only spaces searches the menu with an empty string.
                String searchText = s.toString().trim();

                searchMenuItems(searchText);
                // In the job panel the confirm button text is refreshed after every edit.
                if(search_type == 6)  setConfirmButtonText(search_type);
            }

        });

        ED_Search_w.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 鍵事件是否為ENTER鍵
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    keyWord = ED_Search_w.getText().toString();
                    hideIME indh = new hideIME(Activity_FindJob.this);
                    enter_Button_Click();
                    return true; // 事件已處理
                }
                return false; // 事件未處理，讓系統繼續處理
            }
        });

        // 清除搜尋條件的按鈕事件
        clear_button_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cases follow the search_type panel codes; an unlisted code clears nothing.
                switch (search_type) {
                    case 1://filter_button
                              // The filter panel also owns the job and hidden-job selections, so
                              // clearing it empties both lists.
                              filterModel.clean();
                              jobResultList.clear();
                              hide_jobResultList.clear();
                              if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
                              updateButtonCounts();
                              updateFilterSectionCounts();
                        break;
                    case 2://area_button
                        zoneResultList.clear();
                        setItem_condition4(search_type);
                        break;
                    case 3://地鐵
                        metroResultList.clear();
                        setItem_condition4(search_type);
                        break;
                    case 4://學校
                        schoolResultList.clear();
                        setItem_condition4(search_type);
                        break;
                    case 5://地圖
                        selectResultMap = null;
                        if (mapView != null) mapView.resetToCurrentLocation();
                        // The map clear falls back to the area panel, so search_type must be 2
                        // before the condition view is rebuilt and the first tab is selected.
                        search_type = 2;
                        setItem_condition4(search_type);
                        if (tabLayoutLocation != null) {
                            tabLayoutLocation.selectTab(tabLayoutLocation.getTabAt(0));
                        }
                        break;
                    case 6://job_button
                        // setText fires ED_Search_w's watcher unless dontSendKeyWord is set, so
                        // the menu search for "" runs before workResultList is cleared.
                        ED_Search_w.setText("");
                        workResultList.clear();
                        to_work();
                        break;
                    case 8://search_bar_button
                        // Likewise fires ED_Search's watcher, which posts an empty keyword unless
                        // dontSendKeyWord is set.
                        ED_Search.setText("");
                        break;
                    case 9://職缺
                        jobResultList.clear();
                        to_job();
                        break;
                    case 10:
                        hide_jobResultList.clear();
                        to_HideJob();
                        break;
                    case 11://停車場
                        parkResultList.clear();
                        setItem_condition4(search_type);
                        break;
                }
            }
        });

        // 確認按鈕事件
        confirm_button_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword always comes from ED_Search, even when the open panel is
                // ED_Search_w.
                keyWord = ED_Search.getText().toString();
                hideIME indh = new hideIME(Activity_FindJob.this);
                enter_Button_Click();
                if (global.isTesting) Log.e("yabe","confirm_button_container search_type: "+search_type);

                if (search_type == 1) {//filter_button
                    // For the filter panel the result bars come back only when the search-bar
                    // layout is not showing, so a filter confirmed from the search bar keeps that
                    // layout.
                    if (!(item_search_btn_bar.getVisibility() == View.VISIBLE)) {
                        item_search_btn_bar.setVisibility(View.GONE);
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                    }
                }
                else if (search_type == 6 || search_type == 9 || search_type == 10) {

                }else {
                    item_search_btn_bar.setVisibility(View.GONE);
                    item_five_bar.setVisibility(View.VISIBLE);
                    RL_search2_banner.setVisibility(View.VISIBLE);
                }
            }
        });

        // 選項展開選項
        IV_sv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing always hides the selected-items strip; expanding shows it only when
                // something is selected.
                if (selOpen) {
                    IV_sv_open.setImageResource(R.drawable.icon_sort_close_w);
                    FL_sv.setVisibility(View.GONE);
                    selOpen = false;
                } else {
                    IV_sv_open.setImageResource(R.drawable.icon_sort_open_w);
                    //檢查篩選項目是否為0
                    String filterText = TV_FilterCount.getText().toString();
                    // Relies on TV_FilterCount reading exactly "0/10" when nothing is selected;
                    // any other text format would show the strip even when empty.
                    if (!filterText.equals("0/10")) {
                        FL_sv.setVisibility(View.VISIBLE);
                    }
                    // 如果篩選項目為0，不顯示FL_sv
                    selOpen = true;
                }
            }
        });
    }
}
