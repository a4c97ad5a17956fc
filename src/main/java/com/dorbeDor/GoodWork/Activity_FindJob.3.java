package com.dorbeDor.GoodWork;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mitevio.mobile.Activity_Home;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Adapter.FavoriteAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.IMAdapter;
import com.dorbeDor.GoodWork.Adapter.MoreAdapter;
import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.GoodWork.Adapter.RecordAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.Pullable.PullToRefreshLayout;
import com.dorbeDor.Pullable.PullableRecyclerView;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Toolkit.View_Loading_Dialog;
import com.dorbeDor.Toolkit.hideIME;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {
    public static int FunctionSet;
    TextView TV_Home, TV_More, TV_Search, TV_GoodJob, TV_IM;
    LinearLayout Menu_view;
    RelativeLayout Map_View, RL_f0, RL_search2_banner;
    LinearLayout L_search4_banner;
    EditText ED_Search;
    DBUtility dbUtility;
    JSONObject infoObj;
    JSONObject search_Obj;
    ArrayList<JobSearch> jobSearchs;
    boolean toSetHistory;
    ArrayList<SearchHistoryModel> histories;
    int page_type = 0;
    int search_type = 0;
    String keyWord = "";
    PageAction pageAction = PageAction.CHANGE;
    int joblist_nowPage, joblist_totalCount, joblist_totalPage;
    int under_nowPage, under_totalCount, under_totalPage;
    private String jsa_the_type = "";
    private int functionType = 1;
    private boolean isInSortSelection = false;

    public enum PageAction {
        BACK, NEXT, CHANGE
    }

    RecyclerView mRecyclerView2;
    PullableRecyclerView mRecyclerView;
    DividerItemDecoration dividerItemDecoration;
    myScorllListener2 myScorllListener2_2;
    PullToRefreshLayout refreshLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView now_page;
    ImageView IV_condition_Back3, search3_banner_image;
    TextView condition_text, TV_f0_title;
    private SearchListAdapter searchListAdapter;
    private IMAdapter imAdapter;
    private MoreAdapter moreAdapter;
    private RecordAdapter recordAdapter;
    private FavoriteAdapter favoriteAdapter;
    ConstraintLayout item_condition2, item_condition5;
    LinearLayout item_condition3, item_condition4;
    View item_gookwork, item_page, item_search, bottom_line3, bottom_line1_2, item_five_bar;
    FrameLayout FL_sv;
    View item_search_btn_bar;
    View_Loading_Dialog loadingDialog;

    // Loading超時處理
    private Runnable loadingTimeoutRunnable;
    private Handler loadingTimeoutHandler = new Handler(Looper.getMainLooper());
    private int retryCount = 0;

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new View_Loading_Dialog(this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // 設定超時處理
        if (loadingTimeoutRunnable != null) {
            loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
        }

        // A new timeout replaces any pending one, so only one timeout is queued per showLoading
        // call. retryCount is never reset here; it goes back to 0 only after the third timeout
        // shows the error screen.
        loadingTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    retryCount++;

                    // The first two timeouts reload the current page and post another 3-second
                    // check. The third gives up and shows the error screen.
                    if (retryCount < 3) {
                        // 顯示網路不穩訊息
                        Toast.makeText(Activity_FindJob.this, "網路連線不穩定", Toast.LENGTH_SHORT).show();
                        retryLoadData();

                        // 重設超時
                        loadingTimeoutHandler.postDelayed(this, 3000);
                    } else {
                        // 超過重試次數，關閉 loading 並顯示錯誤界面
                        hideLoading();
                        retryCount = 0;
                        showErrorScreen();
                    }
                }
                hideLoading();
            }
        };

        // loading 出現 3 秒後顯示網路不穩訊息
        loadingTimeoutHandler.postDelayed(loadingTimeoutRunnable, 3000);
    }

    /**
     * Shows the empty-state adapter with divider height 0 so no lines are drawn over the empty
     * view.
     */
    private void showErrorScreen() {
        Toast.makeText(this, "網路連線不穩定", Toast.LENGTH_LONG).show();

        bottom_line3.setVisibility(View.GONE);

        // 手動設置 NoValueAdapter
        NoValueAdapter adapter = new NoValueAdapter(this, 1);
        mRecyclerView2.setAdapter(adapter);

        // 設置分隔線高度為 0
        dividerItemDecoration.setHeight(0);
    }

    /**
     * Reloads whatever page_type is showing, using under_nowPage so the same page comes back. Any
     * page_type not listed, including 3, falls back to a plain job list search.
     */
    private void retryLoadData() {
        // 根據不同頁面重新載入數據
        if (page_type == 1) {
            // 職務搜尋頁面
            if (search_Obj != null) {
                // A saved search object takes priority over the default list, so a retry repeats
                // the user's filtered search.
                postHistorySearch(search_Obj, under_nowPage, false, false);
            } else {
                postJobListSearch(false);
            }
        } else if (page_type == 21) {
            // 履歷頁面
            postRecruitedrecord(under_nowPage);
        } else if (page_type == 22) {
            // 收藏頁面
            postFavorep(under_nowPage);
        } else if (page_type == 4) {
            // 會員頁面
            postPersoninfo(false, true, false);
        } else {
            // 預設：重新載入職務搜尋
            postJobListSearch(false);
        }
    }


    private void hideLoading() {
        // 取消超時處理
        if (loadingTimeoutRunnable != null) {
            loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
        }

        // dismiss can throw if the activity's window is already gone. The error is only printed so
        // closing the dialog never crashes the screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initJobListData() throws JSONException {
        // With no current search object, the first stored history entry is replayed from page 0.
        // histories must be non-null here, and invalid stored JSON throws JSONException to the
        // caller.
        if ( search_Obj==null&& histories.size() > 0) {
            condition_text.setText(histories.get(0).key);
            initHistroy(new JSONObject(histories.get(0).jsonObject));
            postHistorySearch(new JSONObject(histories.get(0).jsonObject), 0, false, true);
        } else
            postJobListSearch(false);
    }

    /**
     * Only page types 21 and 22 set an adapter; any other value leaves the current adapter
     * unchanged.
     */
    private void setJsonArrAdapter(JSONArray ja_joblist_history, int page_type) {
        if (page_type == 21) {
            recordAdapter = new RecordAdapter(this, this, ja_joblist_history) {
                @Override
                public void funDelete() {
                    // The count is decremented before the page math so the result reflects the
                    // list after the removal.
                    under_totalCount--;
                    // Ten records per page with zero-based page indices. Example: a count of 21
                    // drops to 20, so off = 0 and pp = 2 - 1 + 0 = 1. From 19, off = 1 and pp = 1
                    // - 1 + 1 = 1. Taking the smaller of pp and the current page moves back only
                    // when the current page no longer exists. When the count reaches 0, pp is -1
                    // and is passed on as is.
                    int off = under_totalCount % 10 > 0 ? 1 : 0;
                    int pp = (under_totalCount / 10) - 1 + off;
                    postRecruitedrecord(pp >= under_nowPage ? under_nowPage : pp);
                }
            };
            mRecyclerView.setAdapter(recordAdapter);
            dividerItemDecoration.setHeight(1);
        } else if (page_type == 22) {
            favoriteAdapter = new FavoriteAdapter(this, this, ja_joblist_history) {
                @Override
                public void funDelete() {
                    // Same page math as the record list: 10 per page, zero-based, and the current
                    // page is kept unless it is now past the last page.
                    under_totalCount--;
                    int off = under_totalCount % 10 > 0 ? 1 : 0;
                    int pp = (under_totalCount / 10) - 1 + off;
                    postFavorep(pp >= under_nowPage ? under_nowPage : pp);
                }
            };
            mRecyclerView.setAdapter(favoriteAdapter);
            dividerItemDecoration.setHeight(1);
        }

    }

    private void hideItemCondition() {
        item_condition2.setVisibility(View.GONE);
        item_condition3.setVisibility(View.GONE);
        item_condition4.setVisibility(View.GONE);
        item_condition5.setVisibility(View.GONE);
        bottom_line1_2.setVisibility(View.GONE);
        FL_sv.setVisibility(View.GONE);
        item_search_btn_bar.setVisibility(View.GONE);
    }

    private void initJobList() {
        setCanPull();
        if (jobSearchs != null && jobSearchs.size() > 0) {
            // Copies the job list paging into the under_* fields that the paging callbacks,
            // retries and deletes read.
            under_nowPage = joblist_nowPage;
            under_totalCount = joblist_totalCount;
            under_totalPage = joblist_totalPage;
            // _page is zero-based and the label is one-based.
            now_page.setText(jobSearchs.get(0)._page + 1 + "");
            searchListAdapter = new SearchListAdapter(Activity_FindJob.this, this, this.jobSearchs, dbUtility) {
                @Override
                protected void onBackTop() {
                    super.onBackTop();
                    pageAction = PageAction.BACK;
                    // Clamps at page 0 so going back from the first page stays there.
                    int gotoIndex = under_nowPage - 1 <= 0 ? 0 : under_nowPage - 1;
                    changePage(gotoIndex);
                }

                @Override
                protected void onLoadMore() {
                    super.onLoadMore();
                    pageAction = PageAction.NEXT;
                    changePage(under_nowPage + 1);
                }

                @Override
                protected void onPageChange(int position) {
                    super.onPageChange(position);
                    pageAction = PageAction.CHANGE;
                    under_nowPage = position;
                    // Pull-to-refresh is enabled only while the first page is shown.
                    boolean b_enable_swipe = under_nowPage == 0;
                    mSwipeRefreshLayout.setEnabled(b_enable_swipe);
                    now_page.setText((position + 1) + "");
                }

                @Override
                public void funSendLog() {
                    if (toSetHistory)
                        setSearchHistory();
                }
            };
            mRecyclerView2.setAdapter(searchListAdapter);
            dividerItemDecoration.setHeight(1);
            // Pages are zero-based, so the last loaded item is on the final page when its _page +
            // 1 equals the total page count.
            searchListAdapter.setLastPage(jobSearchs.get(jobSearchs.size() - 1)._page + 1 == under_totalPage);
            searchListAdapter.setLoadLastFinish(jobSearchs.get(jobSearchs.size() - 1)._page + 1 == under_totalPage);
        } else {
            dividerItemDecoration.setHeight(0);
        }
        SetProjectBanner();
    }
    /**
     * Every tab's text and icon is reset to the off state first, then the selected case turns its
     * own tab on. FunctionSet is static, so the selected tab is shared by every instance.
     */
    private void setFunction(int position) {
        Menu_view.setVisibility(View.GONE);
        Map_View.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        initCoordinator();
        Activity_FindJob.FunctionSet = position;
        TV_GoodJob.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_off));
        TV_IM.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_off));
        TV_Search.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_off));
        TV_Home.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_off));
        TV_More.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_off));
        ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_GoodJob)).setImageResource(com.mitevio.mobile.R.drawable.icon_record);
        ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_IM)).setImageResource(com.mitevio.mobile.R.drawable.icon_notify);
        ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_Search)).setImageResource(com.mitevio.mobile.R.drawable.icon_job);
        ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_More)).setImageResource(com.mitevio.mobile.R.drawable.icon_member);

        setupBackButton(position);
        if (global.isTesting) Log.e("yabelove", "pos: " + position);
        switch (position) {
            case 1:
                setShowAnimation(bottom_line3, 200, true);
                bottom_line3.setVisibility(View.VISIBLE);
                TV_Search.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_on));
                ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_Search)).setImageResource(com.mitevio.mobile.R.drawable.icon_job_on);
                item_search.setVisibility(View.VISIBLE);
                bottom_line3.setVisibility(View.VISIBLE);
                item_five_bar.setVisibility(View.VISIBLE);
                RL_search2_banner.setVisibility(View.VISIBLE);
                item_gookwork.setVisibility(View.GONE);
                item_page.setVisibility(View.GONE);
                if("1".equals(jsa_the_type)){
                    search3_banner_image.setVisibility(View.VISIBLE);
                    L_search4_banner.setVisibility(View.GONE);
                }else if("2".equals(jsa_the_type)){
                    search3_banner_image.setVisibility(View.GONE);
                    L_search4_banner.setVisibility(View.VISIBLE);
                }else{
                    search3_banner_image.setVisibility(View.GONE);
                    L_search4_banner.setVisibility(View.GONE);
                }
                // initJobList runs before page_type is set to 1.
                myScorllListener2_2.setStatus(1);
                initJobList();
                page_type = 1;
                // Posted so the counts update after the layout changes queued above have been
                // handled on the UI thread.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonCounts();
                    }
                });
                break;
            case 2:
                // 紀錄-------------------------------
                mSwipeRefreshLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                TV_GoodJob.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_on));
                ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_GoodJob)).setImageResource(com.mitevio.mobile.R.drawable.icon_record_on);
                item_search.setVisibility(View.GONE);
                bottom_line3.setVisibility(View.GONE);
                item_gookwork.setVisibility(View.VISIBLE);
                item_page.setVisibility(View.GONE);
                mRecyclerView.setCanPullUp(true);
                mRecyclerView.setCanPullDown(true);
                bottom_line3.setVisibility(View.GONE);
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("紀錄");

                setGoodWorkButton(0);
                postRecruitedrecord(0);

                break;
            case 3:
                // 通知-------------------------------
                TV_IM.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_on));
                ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_IM)).setImageResource(com.mitevio.mobile.R.drawable.icon_notify_on);
                item_search.setVisibility(View.GONE);
                bottom_line3.setVisibility(View.GONE);
                item_gookwork.setVisibility(View.GONE);
                item_page.setVisibility(View.GONE);
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("通知");
                setHideAnimation(bottom_line3, 200);
                setNotPull();
                myScorllListener2_2.setStatus(0);
                // The IM database is read once and closed right away. An empty list shows
                // NoValueAdapter type 4 with no divider.
                DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(this);
                ArrayList<IM_List> imList = dbUtilityIMList.getList();
                dbUtilityIMList.close();
                if (imList.size() > 0) {
                    imAdapter = new IMAdapter(this, this, imList);
                    mRecyclerView2.setAdapter(imAdapter);
                    dividerItemDecoration.setHeight(1);
                } else {
                    NoValueAdapter noValueAdapter = new NoValueAdapter(this, 4);
                    mRecyclerView2.setAdapter(noValueAdapter);
                    dividerItemDecoration.setHeight(0);
                }
                page_type = 3;
                break;
            case 4:
                // 會員-------------------------------
                TV_More.setTextColor(ContextCompat.getColor(this, com.mitevio.mobile.R.color.btn_tab_on));
                ((ImageView) findViewById(com.mitevio.mobile.R.id.IV_More)).setImageResource(com.mitevio.mobile.R.drawable.icon_member_on);
                item_search.setVisibility(View.GONE);
                bottom_line3.setVisibility(View.GONE);
                item_gookwork.setVisibility(View.GONE);
                item_page.setVisibility(View.GONE);
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                setHideAnimation(bottom_line3, 200);
                setNotPull();
                myScorllListener2_2.setStatus(0);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("會員");

                // Member info is cached in infoObj. It is fetched only when nothing is cached yet.
                if (infoObj != null) {
                    moreAdapter = new MoreAdapter(this, this, infoObj);
                    mRecyclerView2.setAdapter(moreAdapter);
                    dividerItemDecoration.setHeight(1);
                } else {
                    postPersoninfo(false, true, false);
                }
                page_type = 4;
                break;
        }
    }

    private void setupBackButton(int position) {
        functionType = position;
        // Clears the previous tab's handler first, so only the case below can leave one attached.
        IV_condition_Back3.setOnClickListener(null);

        switch (position) {
            case 1: // 職務搜尋頁面
                // On the search tab the header and its back button appear only inside a search
                // sub-layer (search_type > 0).
                if(search_type>0)
                {
                    RL_f0.setVisibility(View.VISIBLE);
                    setupSearchBackButton();
                }
                else
                    RL_f0.setVisibility(View.GONE);
                break;
            case 2: // 紀錄頁面
            case 3: // 通知頁面
            case 4: // 會員頁面
                RL_f0.setVisibility(View.VISIBLE);
                IV_condition_Back3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the tab first, then resets the global mode.
                        switchToSearchTab();
                        global.resetToNormalMode();
                    }
                });
                break;
        }
    }



    @Override
    public void handleBack() {
        // 判斷目前功能頁面
        if (isInSortSelection) { // 排序層
            hideSortLayer();
            return;
        } else if (search_type > 0) { // 工作搜尋層
            switch (search_type) {
                case 8:
                    // The typed keyword is read and the keyboard hidden before the search is
                    // submitted, so the submitted search uses the current text.
                    keyWord = ED_Search.getText().toString();
                    new hideIME(this);
                    enter_Button_Click();
                    return;

                // Cases 9 and 10 both return through search_Button_Click(1) instead of submitting.
                case 9: // 輸入關鍵字選擇搜尋地點
                case 10:
                    search_Button_Click(1);
                    return;
                default:// 職缺搜尋3
                    enter_Button_Click();
                    return;
            }
        }

        // 根據當前功能類型執行相應操作
        if (functionType == 2 || functionType == 3 || functionType == 4) {
            // 紀錄/通知/會員
            switchToSearchTab();
        } else {
            // 職務搜尋
            // 如果在職務搜尋頁面，跳回首頁
            Intent intent = new Intent(Activity_FindJob.this, Activity_Home.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing Home instance and removes the
            // activities above it. finish then closes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
