/*
 * Shows a company's job list as a full-screen overlay added on top of the host activity's content,
 * with a keyword box, pull-to-refresh and paging on scroll. show() attaches the view and loads
 * page 0 with no keyword. loadJobs() sends each request to startEsSearch() or
 * startNameMatchingSearch(), and both feed handleApiResult(). That method parses the items with
 * parseJobs() and pushes the shared jobList into the adapter through updateRecyclerView(). When a
 * keyword search returns nothing on page 0, a second request runs and its items are filtered
 * locally by job name. requestSeq, isLoading and currentSearchState are shared by all paths, so
 * stale responses are dropped and only one request is active at a time.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.GoodWork.DividerItemDecoration;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_EpAllJobs;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.base.BaseDialog;
import com.dorbeDor.global.global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loading-view interface with empty methods only; the visible spinner is driven
 * through vLoading instead.
 */
public class Dialog_Search_Company_Job extends BaseDialog implements Interface_View_Loading {

    /**
     * Returns true so the base dialog asks for dark navigation bar buttons over the light
     * navigation bar color set in getNavigationBarColor().
     */
    @Override
    protected boolean useDarkNavigationBarButtons() {
        return true;
    }

    /**
     * Returns false so the base dialog does not request dark status bar text over the status bar
     * color set in getStatusBarColor().
     */
    @Override
    protected boolean useDarkStatusBarText() {
        return false;
    }
    private View_Loading vLoading;
    private DBUtility dbUtility;

    /**
     * Passed to every Api_EpAllJobs request and copied into each parsed job's id.
     */
    private String pid;        // 企業編號
    private String companyName; // 企業名稱
    /**
     * Shown from the constructor until a response replaces it with a server or filtered count.
     */
    private int totalJobCount = 0;
    /**
     * The same list instance is handed to the adapter. It is cleared on a fresh page-0 load and
     * appended to afterwards, never replaced.
     */
    private ArrayList<JobSearch> jobList = new ArrayList<>();

    /**
     * Inflated once, added to the activity's content in show(), and removed from its parent in
     * dismiss().
     */
    private ViewGroup MainView;
    /**
     * MATCH_PARENT on both axes, so the overlay covers the whole content area when added.
     */
    private ViewGroup.LayoutParams params;
    private LayoutInflater mInflater;

    // UI 元件與 Adapter
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText edSearch;
    private ImageView sdClose;
    private TextView tvTotalCount;
    private RecyclerView recyclerView;
    private View layoutNoResult;
    private SwipeRefreshLayout swipeRefreshLayout;

    // 狀態管理
    private int currentPage = 0;
    /**
     * A paged response with fewer items than this marks the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Blocks a second request while one is running. resetAndLoad() clears it so a new search is
     * not held up by an abandoned request.
     */
    private boolean isLoading = false;
    /**
     * Set by handleApiResult; once false, the scroll listener stops requesting more pages.
     */
    private boolean hasMoreData = true;
    /**
     * Trimmed text from the search box; the scroll listener and refresh reuse it for later pages.
     */
    private String searchKeyword = "";
    private SearchListAdapter adapter;
    /**
     * IDLE means the next keyword load goes to the paged search; ES_PAGINATED is set while paging;
     * NAME_MATCHING_ALL is set while the local-filter request runs.
     */
    private enum SearchState { IDLE, ES_PAGINATED, NAME_MATCHING_ALL }
    private SearchState currentSearchState = SearchState.IDLE;
    // Raised by resetAndLoad; responses from requests started under an older value are ignored.
    private int requestSeq = 0;

    /**
     * Views are built and listeners attached here, but nothing is loaded until show() is called.
     */
    public Dialog_Search_Company_Job(Activity context, String pid, String name, int totalCount) {
        super(context);
        this.pid = pid;
        this.companyName = name;        // ✅ 保存企業名稱
        this.totalJobCount = totalCount;
        init();
    }

    /**
     * Inflates with no parent, so the layout params are supplied later when show() adds the view
     * to the activity.
     */
    private void init() {
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = (ViewGroup) mInflater.inflate(R.layout.activity_search_company_job, null, false);
        initView();
        setupListeners();
    }

    /**
     * Creates the DB helper and loading view and looks up every child view; fields used later in
     * the class must be assigned here before show().
     */
    private void initView() {
        dbUtility = new DBUtility(context);
        vLoading = new View_Loading(context);
        ivBack = MainView.findViewById(R.id.IV_condition_Back3);

        // ========== 找標題 TextView ==========
        tvTitle = MainView.findViewById(R.id.TV_f0_title);

        if(global.isTesting){
            Log.e("Dialog_Search_Company_Job", "tvTitle: " + tvTitle);
        }

        // ========== 設置 companyName 到 tvTitle ==========
        if (companyName != null && !companyName.trim().isEmpty()) {
            // Only a non-blank name is shown as the title; a null or blank name leaves the title
            // empty.
            tvTitle.setText(companyName);
            if(global.isTesting){
                Log.e("Dialog_Search_Company_Job", "⚠️ companyName: " + companyName);
            }
            if(global.isTesting){
                Log.e("Dialog_Search_Company_Job", "tvTitle.getText(): " + tvTitle.getText());
                Log.e("Dialog_Search_Company_Job", "tvTitle.getVisibility(): " + tvTitle.getVisibility());
                Log.e("Dialog_Search_Company_Job", "tvTitle.getWidth(): " + tvTitle.getWidth());
                Log.e("Dialog_Search_Company_Job", "tvTitle.getHeight(): " + tvTitle.getHeight());
                Log.e("Dialog_Search_Company_Job", "tvTitle.getCurrentTextColor(): " + Integer.toHexString(tvTitle.getCurrentTextColor()));
            }
        } else {
            // 如果名稱是空的, 先清空標題
            tvTitle.setText("");
            if(global.isTesting){
                Log.e("Dialog_Search_Company_Job", "⚠️ companyName 是空的,等待 API 回傳");
            }
        }

        // INVISIBLE in company-job mode keeps the icon's space in the layout, while GONE in other
        // modes removes it from layout entirely.
        ImageView Iv_Back_job_list = MainView.findViewById(R.id.IV_Back_job_list);
        if (global.isCompanyJobMode) {
            Iv_Back_job_list.setVisibility(View.INVISIBLE);
            Iv_Back_job_list.setOnClickListener(view -> {
                new Api_Log(context).position_Tracking(3055);
                context.startActivity(new Intent(context, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            });
        } else {
            Iv_Back_job_list.setVisibility(View.GONE);
        }

        edSearch = MainView.findViewById(R.id.ED_Search_w);
        sdClose = MainView.findViewById(R.id.sd_close2);

        tvTotalCount = MainView.findViewById(R.id.total_count);
        // Shows the count passed to the constructor until the first response arrives.
        updateTotalCount(totalJobCount);

        recyclerView = MainView.findViewById(R.id.mRecyclerView2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // A fixed grey divider one pixel high is drawn between rows.
        Drawable dividerDrawable = new ColorDrawable(Color.parseColor("#c8c8c8"));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1, dividerDrawable);
        dividerItemDecoration.setHeight(1);
        recyclerView.addItemDecoration(dividerItemDecoration);

        swipeRefreshLayout = MainView.findViewById(R.id.mSwipeRefreshLayout);
        // Colors the pull-to-refresh spinner with the hyperlink text color.
        swipeRefreshLayout.setColorSchemeResources(R.color.text_hyperlink);

        layoutNoResult = MainView.findViewById(R.id.layout_no_result);
    }

    /**
     * Wires the back icon, clear button, enter key, pull-to-refresh and scroll paging. Every path
     * that starts a fresh search goes through resetAndLoad().
     */
    private void setupListeners() {
        ivBack.setOnClickListener(view -> dismiss());

        // Clearing both the box and searchKeyword makes the reload fetch the unfiltered paged
        // list.
        sdClose.setOnClickListener(view -> {
            edSearch.setText("");
            searchKeyword = "";
            resetAndLoad();
        });

        edSearch.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_DOWN keeps one Enter press to one search, and returning true
            // stops the key from reaching other handlers.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchKeyword = edSearch.getText().toString().trim();
                new hideIME(context);
                resetAndLoad();
                return true;
            }
            return false;
        });

        // Refresh repeats the current keyword from page 0 through the same reset used by a new
        // search.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoad);

        // Prefetches the next page when the last visible row is within three of the end. For
        // example, with 10 rows, reaching visible position 7 triggers loadJobs(currentPage, …).
        // The isLoading check stops repeat calls while scrolling continues.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoading || !hasMoreData) return;
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 3) {
                    loadJobs(currentPage, searchKeyword);
                }
            }
        });
    }

    /**
     * The old rows are not cleared here; they are replaced when the page-0 response arrives. If a
     * load is already running, its response is ignored and the new load starts at once.
     */
    private void resetAndLoad() {
        // Raising the counter makes every callback captured under the old value return early
        // without touching state.
        requestSeq++;
        isLoading = false;
        // Resetting to IDLE makes a keyword search try the paged search again rather than
        // repeating the local filter.
        currentSearchState = SearchState.IDLE;
        currentPage = 0;
        hasMoreData = true;
        loadJobs(0, searchKeyword);
    }

    /**
     * Routes a load by keyword and search state. An empty keyword always uses the paged search,
     * and a keyword uses the paged search unless the local filter is active.
     */
    private void loadJobs(int page, String keyword) {
        // A guard here and in both start methods keeps a scroll event from starting a second
        // request while one is in flight.
        if (isLoading) return;

        // 若是清空搜尋,永遠使用 ES (分頁)
        if (keyword.isEmpty()) {
            currentSearchState = SearchState.IDLE;
            startEsSearch(page, "");
            return;
        }

        if (currentSearchState == SearchState.IDLE || currentSearchState == SearchState.ES_PAGINATED) {
            startEsSearch(page, keyword);
        } else if (currentSearchState == SearchState.NAME_MATCHING_ALL) {
            // The name-filtered result is a single batch, so requests for later pages are ignored
            // in that state.
            if (page > 0) return;
            startNameMatchingSearch(keyword);
        }
    }

    /**
     * Shows the empty view or the list from jobList, then creates the adapter on first use or
     * refreshes it with the same list. It also passes the last-page state on to the adapter.
     */
    private void updateRecyclerView() {
        if(global.isTesting){
            Log.e("Dialog_Search", "========== updateRecyclerView 開始 ==========");
            Log.e("Dialog_Search", "jobList.size() = " + jobList.size());
            Log.e("Dialog_Search", "jobList.isEmpty() = " + jobList.isEmpty());
        }
        if (jobList.isEmpty()) {
            if(global.isTesting){
                Log.e("Dialog_Search", "顯示無結果畫面");
            }

            if(global.isTesting){
                Log.e("Dialog_Search", "layoutNoResult = " + layoutNoResult);
            }
            if (layoutNoResult != null) {
                layoutNoResult.setVisibility(View.VISIBLE);
                if(global.isTesting){
                    Log.e("Dialog_Search", "layoutNoResult 設為 VISIBLE");
                }
            } else {
                if(global.isTesting){
                    Log.e("Dialog_Search", "layoutNoResult 是 null!");
                }
            }

            recyclerView.setVisibility(View.GONE);
            // Pull-to-refresh is turned off while nothing is listed, so a new search then has to
            // come from the Enter key or the clear button.
            swipeRefreshLayout.setEnabled(false);
        } else {
            if(global.isTesting){
                Log.e("Dialog_Search", "顯示列表,共 " + jobList.size() + " 筆");
            }

            if (layoutNoResult != null) {
                layoutNoResult.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }

        if (adapter == null) {
            // Built lazily on the first response, so before that the RecyclerView has no adapter.
            // funSendLog is overridden to do nothing.
            adapter = new SearchListAdapter(context, this, jobList, dbUtility) {
                @Override
                public void funSendLog() { }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setDataList(jobList);
            adapter.notifyDataSetChanged();
        }
        // Both adapter flags follow hasMoreData, so the adapter's end-of-list state matches what
        // the scroll listener will still request.
        adapter.setLastPage(!hasMoreData);
        adapter.setLoadLastFinish(!hasMoreData);
        if(global.isTesting){
            Log.e("Dialog_Search", "========== updateRecyclerView 結束 ==========");
        }
    }

    /**
     * Formats the total as "共 N 筆"; for example, 23 shows "共 23 筆".
     */
    private void updateTotalCount(int count) {
        tvTotalCount.setText(String.format("共 %d 筆", count));
    }

    /**
     * Order matters here. The view is attached before insets are requested, the first load starts
     * with no keyword, focus is taken so the key listener sees Back, and the dialog then registers
     * on the activity's dialog stack.
     */
    @Override
    public void show() {

        if(global.isTesting) {
            Log.e("BaseDialog", "context class = " + context.getClass().getSimpleName());
        }

        if(global.isTesting) Log.e("BaseDialog", "is BaseActivity = " + (context instanceof BaseActivity));

        // Adds the overlay above the activity's existing content rather than opening a separate
        // window.
        context.addContentView(MainView, params);

        // ========== 依系統列 insets 調整狀態列佔位高度與底部間距 ==========

        ViewCompat.setOnApplyWindowInsetsListener(MainView, (v, insets) -> {
            // The status bar placeholder takes the top inset as its height, and the bottom inset
            // becomes bottom padding. For example, a top inset of 24 and a bottom inset of 48 give
            // a 24-pixel spacer and 48 pixels of bottom padding. The top padding is zeroed because
            // the spacer already covers it.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            View statusBar = v.findViewById(R.id.statusBarPlaceholder);
            if (statusBar != null) {
                ViewGroup.LayoutParams statusLp = statusBar.getLayoutParams();
                statusLp.height = systemBars.top;
                statusBar.setLayoutParams(statusLp);
            }
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), systemBars.bottom);
            return insets;
        });

        // Asks for insets right away so the listener sizes the view for the current window.
        ViewCompat.requestApplyInsets(MainView);

        // 設定系統列顏色
        applySystemBarColors();

        // ============================= 載入職缺 =============================
        loadJobs( 0 , "");

        // The root must be focusable and focused for its key listener to receive the Back key.
        MainView.setFocusable(true);
        MainView.setFocusableInTouchMode(true);
        MainView.requestFocus();

        if(global.isTesting){
            Log.e("base Focus", "MainView.hasFocus() = " + MainView.hasFocus());
        }

        // Consuming every touch that reaches the root keeps taps from falling through to the
        // activity views underneath.
        MainView.setOnTouchListener((v, event) -> true);

        // Back is consumed on both down and up, but the dialog is dismissed only on down, so one
        // press closes it once and does not also reach the activity.
        MainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(global.isTesting){
                    Log.e("Dialog_Search_Company_Job",
                            "🎯 onKey 被觸發: keyCode=" + keyCode + ", action=" + event.getAction());
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(global.isTesting){
                            Log.e("Dialog_Search_Company_Job", "🔙 攔截到系統返回鍵 (ACTION_DOWN)");
                        }
                        dismiss();
                    } else {
                        if(global.isTesting){
                            Log.e("Dialog_Search_Company_Job", "🔙 攔截到系統返回鍵 (ACTION_UP)");
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // ========== 重要:註冊到 Activity 堆疊 ==========
        registerToActivity();
    }

    /**
     * Teardown runs in a fixed order. The dialog unregisters first so the stack's top is the
     * dialog underneath, bar colors are restored from that dialog or the activity, and then
     * listeners, DB, spinner and view are released.
     */
    @Override
    public void dismiss() {

        if(global.isTesting){
            Log.e("Dialog_Search_Company_Job", "========== dismiss 開始 ==========");
        }
        if(global.isTesting){
            Log.e("Dialog_Search_Company_Job", "呼叫 unregisterFromActivity()");
        }
        // Unregistering before reading the stack makes the last element the next dialog down
        // rather than this one.
        unregisterFromActivity();

        // ========== 恢復狀態列顏色 ==========
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;

            ArrayList<BaseDialog> stack = baseActivity.getDialogStack();

            if(global.isTesting) {
                Log.e("Dialog_Search_Company_Job", "dismiss 後堆疊大小: " + stack.size());
            }

            if (!stack.isEmpty()) {
                // The last element is the topmost remaining dialog, whose bar colors should now
                // show.
                BaseDialog lastDialog = stack.get(stack.size() - 1);

                if(global.isTesting) {
                    Log.e("Dialog_Search_Company_Job", "恢復下一層 Dialog 顏色: " + lastDialog.getClass().getSimpleName());
                }

                lastDialog.applySystemBarColors();

                // A company detail dialog underneath also gets focus back so its own Back handling
                // works again.
                if (lastDialog instanceof Dialog_Search_Company_Deatil) {
                    Dialog_Search_Company_Deatil detailDialog = (Dialog_Search_Company_Deatil) lastDialog;
                    if(global.isTesting) {
                        Log.e("Dialog_Search_Company_Job", "🎯 讓企業簡介 Dialog 重新取得焦點");
                    }
                    detailDialog.restoreFocus();
                }
            } else {

                if(global.isTesting){
                    Log.e("Dialog_Search_Company_Job", "沒有其他 Dialog，恢復 Activity 顏色");
                }
                baseActivity.applySystemBarColors();
            }
        } else {

            // With a non-BaseActivity host there is no dialog stack, so the base class's own
            // restore is used.
            restoreSystemBarColors();
        }

        if (MainView != null) {
            MainView.setOnKeyListener(null);
            MainView.setOnTouchListener(null);
        }

        if (dbUtility != null) {
            dbUtility.close();
        }
        if (vLoading != null) {
            vLoading.stop();
        }

        // Removing the root from its parent undoes addContentView from show().
        ViewGroup parent = (ViewGroup) MainView.getParent();
        if (parent != null) {
            parent.removeView(MainView);
        }

        // Hands focus back to the window's root so key events go to the activity again.
        context.getWindow().getDecorView().requestFocus();

        if(global.isTesting){
            Log.e("Dialog_Search_Company_Job", "========== dismiss 結束 ==========");
        }
    }


    /**
     * Public so another dialog can call it when this one becomes the top of the stack again after
     * a dialog above it closes.
     */
    public void restoreFocus() {
        if (MainView != null) {
            MainView.requestFocus();
            if(global.isTesting){
                Log.e("Dialog_Search_Company_Job", "✅ 已重新取得焦點");
            }
        }
    }

    /**
     * Requests one page for the keyword. seq records the request counter at start so a later reset
     * can invalidate this response. The full-screen spinner is shown only for page 0; later pages
     * load without it.
     */
    private void startEsSearch(int page, String keyword) {
        if (isLoading) return;
        isLoading = true;
        currentSearchState = SearchState.ES_PAGINATED;
        final int seq = requestSeq;

        if (page == 0) vLoading.start();

        new Api_EpAllJobs(
                context,
                pid,
                "",
                page,
                PAGE_SIZE,
                0,
                keyword,
                new Post_method(){

                    @Override
                    public void method_OK(String result) {
                        // Drops the result if resetAndLoad ran after this request started.
                        if (seq != requestSeq) return;
                        handleApiResult(result, keyword, true);
                    }

                    @Override
                    public void method_Timeout_OK() {
                        if (seq != requestSeq) return;
                        // On failure the state returns to IDLE and the flags clear, but
                        // currentPage and hasMoreData stay unchanged. Scrolling again therefore
                        // retries the same page.
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(context, "網路連線失敗", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                        if (seq != requestSeq) return;
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void method_notConnection() {
                        if (seq != requestSeq) return;
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(context, "網路連線失敗", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests a batch with page 0, size 0, the other integer argument 1 and an empty keyword,
     * then filters the items by name on the client with the query. The state is set to
     * NAME_MATCHING_ALL before the request so handleApiResult keeps the list it already cleared.
     */
    private void startNameMatchingSearch(String query) {
        if (isLoading) return;
        isLoading = true;
        currentSearchState = SearchState.NAME_MATCHING_ALL;
        final int seq = requestSeq;

        vLoading.start();

        new Api_EpAllJobs(
                context,
                pid,
                "",
                0,
                0,
                1,
                "",
                new Post_method() {

                    @Override
                    public void method_OK(String result) {
                        if (seq != requestSeq) return;
                        handleApiResult(result, query, false);
                        vLoading.stop();
                    }

                    @Override
                    public void method_Timeout_OK() {
                        if (seq != requestSeq) return;
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(context, "網路連線失敗", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                        if (seq != requestSeq) return;
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void method_notConnection() {
                        if (seq != requestSeq) return;
                        currentSearchState = SearchState.IDLE;
                        isLoading = false;
                        vLoading.stop();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(context, "網路連線失敗", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Clears the loading flags first so every branch, including the fallback, can start a new
     * request. It then decides whether to clear the list, detects empty results, and appends
     * either a parsed page or name-filtered items.
     */
    private void handleApiResult(String jsonResult, String query, boolean isFromEs) {
        isLoading = false;
        vLoading.stop();
        swipeRefreshLayout.setRefreshing(false);

        if(global.isTesting){
            Log.e("Dialog_Search", "========== handleApiResult ==========");
        }
        if(global.isTesting){
            Log.e("Dialog_Search", "isEsSearch = " + isFromEs);
        }
        if(global.isTesting){
            Log.e("Dialog_Search", "keyword = " + query);
        }
        if(global.isTesting){
            Log.e("Dialog_Search", "currentPage = " + currentPage);
        }


        try {
            // Text that is not a JSON object throws and ends in the catch block, which only resets
            // the state.
            JSONObject json = new JSONObject(jsonResult);

            // ========== 先拿到陣列 ==========
            JSONArray jsonArray = json.optJSONArray("myJob");

            // ========== 只有在真正需要時才清空 jobList ==========
            // 條件: (第一頁) 且 (不是從 ES 轉到 name_matching 的情況)
            if (currentPage == 0 && currentSearchState != SearchState.NAME_MATCHING_ALL) {
                jobList.clear();
                if(global.isTesting){
                    Log.e("Dialog_Search", "清空 jobList");
                }
            }

            // ========== 判斷是否有資料 ==========
            if (jsonArray == null || jsonArray.length() == 0) {
                if(global.isTesting){
                    Log.e("Dialog_Search", "jsonArray 是 null 或長度為 0");
                }

                // 情況1:ES 搜尋結果為空 + 有關鍵字 → 需要轉到 name_matching
                if (isFromEs && currentPage == 0 && !query.isEmpty()) {
                    if(global.isTesting){
                        Log.e("Dialog_Search", "階段一無資料,切換到階段二");
                    }
                    // startNameMatchingSearch sets its own state right away. The isLoading flag
                    // cleared above lets its guard pass.
                    currentSearchState = SearchState.IDLE;
                    startNameMatchingSearch(query);
                    return;
                }

                // 情況2:確實沒有資料 → 顯示無結果
                if(global.isTesting){
                    Log.e("Dialog_Search", "階段二也無資料,顯示無結果");
                }
                hasMoreData = false;
                currentSearchState = SearchState.IDLE;
                updateRecyclerView();  // ← 這裡會顯示無結果畫面
                // The total is zeroed only when nothing is listed, so an empty later page keeps
                // the count from earlier pages.
                if (jobList.isEmpty()) updateTotalCount(0);

                return;
            }

            // ========== 有資料,繼續解析 ==========
            int r_count = json.optInt("r_count", 0);

            // ========== 解析工作列表 ==========
            ArrayList<JobSearch> allJobs = parseJobs(jsonArray);

            if(global.isTesting){
                Log.e("Dialog_Search", "allJobs.size() = " + allJobs.size());
            }
            // ========== 自訂關鍵字判斷 ==========
            if (isFromEs) {
                // 階段一:ES 搜尋成功
                if(global.isTesting){
                    Log.e("Dialog_Search", "階段一:ES 搜尋");
                }

                // ✅ 追加模式:直接把結果加入 jobList
                jobList.addAll(allJobs);

                updateTotalCount(r_count);

                // ✅ 有資料才判斷是否還有更多頁
                if (jsonArray.length() < PAGE_SIZE) {
                    hasMoreData = false;
                } else {
                    hasMoreData = true;
                }

                // Advanced only after a non-empty page, so the next scroll requests the following
                // page.
                currentPage++;
                // ✅ 不在這裡重置狀態

            } else {
                // 階段二:name_matching 搜尋成功
                if(global.isTesting){
                    Log.e("Dialog_Search", "階段二:Client 端篩選,keyword = " + query);
                }

                ArrayList<JobSearch> filteredJobs = new ArrayList<>();

                // ✅ 用 contains 模糊比對職缺名稱
                for (JobSearch job : allJobs) {
                    // contains() is a case-sensitive substring match on the job name. The query is
                    // never empty here because only non-empty keywords reach this branch.
                    if (job.name.contains(query)) {
                        filteredJobs.add(job);
                    }
                }

                if(global.isTesting){
                    Log.e("Dialog_Search", "篩選後符合的職缺數: " + filteredJobs.size());
                }

                jobList.addAll(filteredJobs);

                hasMoreData = false;
                // Setting currentPage to 1 and hasMoreData to false stops the scroll listener from
                // requesting more after the filtered batch.
                currentPage = 1;

                // The total shown is the number of filtered rows, not any server count.
                updateTotalCount(jobList.size());

                // ✅ 重要: 完成最終搜尋後才重置狀態
                currentSearchState = SearchState.IDLE;
            }

            if(global.isTesting){
                Log.e("Dialog_Search", "最終 jobList.size() = " + jobList.size());
            }
            updateRecyclerView();

        } catch (JSONException e) {
            e.printStackTrace();

            // ✅ 解析失敗也要重置狀態
            currentSearchState = SearchState.IDLE;
        }
    }

    /**
     * Turns each JSON item into a JobSearch, then marks saved jobs from the local DB when the user
     * is not logged in. getString, getBoolean and getJSONObject throw on missing keys, and that
     * throw ends the whole parse.
     */
    private ArrayList<JobSearch> parseJobs(JSONArray jsonArray) throws JSONException {
        ArrayList<JobSearch> newJobs = new ArrayList<>();

        int startPage = currentPage;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            JobSearch job = new JobSearch();
            // A running position across pages; for example, currentPage 2 and i = 3 give 23. For
            // the name-filter batch currentPage is 0, so indices count from 0 before filtering.
            job._index = currentPage * PAGE_SIZE + i;
            job._page = startPage;
            job.id = pid;
            job.sub_id = jsonObject.getString("sub_id");
            job.name = jsonObject.getString("name");
            job.co_name = jsonObject.getString("co_name");
            // The fallback getString("area") is evaluated before optString runs, so "area" must
            // exist even when "area2" is present. The same holds for "pay" below.
            job.area = jsonObject.optString("area2", jsonObject.getString("area"));
            job.pay = jsonObject.optString("pay2", jsonObject.getString("pay"));
            job.pay2 = jsonObject.optString("pay2", "");
            job.WorkExperience = jsonObject.optString("WorkExperience", "");
            job.modify_date = jsonObject.optString("modify_date", "");
            job.is_save = jsonObject.getBoolean("is_save");
            job.com_p_type = jsonObject.getString("com_p_type");
            // Only the integer 1 counts as true; a missing value defaults to 0 and gives false.
            job.com_class = jsonObject.optInt("com_class", 0) == 1;
            job.is_exclusive = jsonObject.getBoolean("is_exclusive");
            // Prefers "sp2", then "sp", then an empty string; none of these lookups throw.
            job.sp = jsonObject.optString("sp2", jsonObject.optString("sp", ""));
            job.sp2 = jsonObject.optString("sp2", "");
            // True only for the exact string "on".
            job.is_24h = "on".equals(jsonObject.optString("is_24h", ""));
            job.is_jobs2_step = jsonObject.getBoolean("is_jobs2_step");
            job.imcheck = jsonObject.getBoolean("imcheck");
            job.is_video = jsonObject.optBoolean("is_video", false);
            job.is_activity = jsonObject.optBoolean("is_activity", false);
            job.is_top = false;
            newJobs.add(job);
        }

        // 未登入時以本機儲存的職缺標記收藏狀態
        if (!global.CheckLogin(context)) {
            ArrayList<SaveJobModel> saveJobList = dbUtility.getSaveJobList();
            for (JobSearch job : newJobs) {
                for (SaveJobModel saveJob : saveJobList) {
                    if (job.sub_id.equals(saveJob.sub_id)) {
                        job.is_save = true;
                        break;
                    }
                }
            }
        }

        return newJobs;
    }

    /**
     * The three interface callbacks are intentionally empty; loading feedback comes from vLoading
     * and the refresh spinner.
     */
    @Override
    public void viewfinish() { }

    @Override
    public void viewLoading() { }

    @Override
    public void funLoading() { }

    /**
     * Resource ID of the color the base dialog applies to the status bar while this dialog is on
     * top.
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.job_search_2025_e40077_hot_pink;
    }


    /**
     * Resource ID of the light color used for the navigation bar, paired with dark buttons from
     * useDarkNavigationBarButtons().
     */
    @Override
    protected int getNavigationBarColor() {
        return R.color.job_search_2025_f9f9f9;
    }
}
