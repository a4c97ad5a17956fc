/*
 * Runs the job-search screen together with its record, notification and member tabs, switching
 * between them through setFunction and the static FunctionSet. Search conditions live in
 * filterModel and in the Result_Select lists for zones, schools, metro stations, parks, work
 * categories, job categories and excluded job categories, plus selectResultMap for a map
 * condition. The panels opened by search_Button_Click edit these, and enter_Button_Click applies
 * them. postJobListSearch turns the conditions into a request kept in search_Obj,
 * postHistorySearch resends a stored request for any page, and showJobList parses each response
 * into jobSearchs and the SearchListAdapter. onCreate must load the six category catalogs before
 * IntentShowView, because launch links and saved searches become selections by looking their codes
 * up in those catalogs.
 */
package com.dorbeDor.GoodWork;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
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
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Adapter.FavoriteAdapter;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.IMAdapter;
import com.dorbeDor.GoodWork.Adapter.KeywordAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.MoreAdapter;
import com.dorbeDor.GoodWork.Adapter.RecordAdapter;
import com.dorbeDor.GoodWork.Adapter.RightAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.KeyWordModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.MapView;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Pullable.PullToRefreshLayout;
import com.dorbeDor.Pullable.PullableRecyclerView;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Search.Dialog_Send_Job_OK;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Toolkit.View_Loading_Dialog;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.global.SP_Json_data;
import com.dorbeDor.global.global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.UrlQuerySanitizer;
import com.dorbeDor.GoodWork.Models.SearchToolsModel;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.global.SP_Json_data2;
import java.net.URLDecoder;
import java.util.Arrays;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.mitevio.mobile.Activity_Home;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.imData.IM_List;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.dorbeDor.apis.Api_HistoryUpdate;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.dorbeDor.Tool.Dialog_Please_Login;
import com.dorbeDor.apis.Api_KeyWord;
import com.dorbeDor.apis.Api_Myfavorep;
import com.dorbeDor.apis.Api_Recruitedrecord;
import com.dorbeDor.Database.HidePModel;
import com.dorbeDor.GoodWork.Adapter.SearchResultAdapter;
import com.dorbeDor.GoodWork.Models.SearchResultItem;
import com.dorbeDor.apis.Api_GetJobList;
import com.dorbeDor.apis.Api_PersonsetV1;
import com.dorbeDor.global.SP_Mem_States;
import java.util.Iterator;
import java.text.NumberFormat;
import com.dorbeDor.Database.SaveJobModel;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import java.util.Timer;
import java.util.TimerTask;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorbeDor.Gson.Gson_Url_dl;
import com.dorbeDor.apis.Api_AD;
import com.dorbeDor.apis.Api_History;
import com.dorbeDor.apis.Api_Log;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.dorbeDor.apis.Api_HidePData;
import com.dorbeDor.Tool.Dialog_B;

// 專門處理找工作的類別
public class Activity_FindJob extends AppManager implements View.OnClickListener , Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    /**
     * ED_Search holds the free-text keyword, and its watcher reacts to every change by showing
     * history or asking for suggestions. ED_Search_w is a separate box that filters the
     * work-category menu by item name.
     */
    EditText ED_Search, ED_Search_w;
    /**
     * FL_sv wraps the bar of removable tags for the open panel's selections. It is shown only
     * while that panel has selections and the bar is expanded (selOpen).
     */
    FrameLayout FL_sv;
    // UI 元件
    RelativeLayout RL_Home, RL_GoodJob, RL_Search, RL_More, RL_IM, RL_f0, Map_View;
    /**
     * Menu_view holds the two-level category lists: mRecyclerView_Top shows the groups and
     * mRecyclerView_Under the items of one group. LL_dl_his is the clear-all control above the
     * search history.
     */
    LinearLayout Menu_view, LL_dl_his, L_search4_banner, mLinearLayout;
    /**
     * TV_IM_Count is the unread badge on the notification tab and is driven by the count
     * broadcast. TV_f0_title is the header title, which changes with the tab or the open panel.
     */
    TextView TV_Home, TV_GoodJob, TV_Search, TV_More, TV_IM, TV_IM_Count, TV_f0_title;
    /**
     * IV_condition_Back3 is the header back arrow; setupBackButton and setupSearchBackButton
     * replace its listener depending on what is open. IV_sv_open expands or collapses the
     * selected-tag bar.
     */
    ImageView IV_condition_Back2, IV_condition_Back3, IV_page, IV_sv_open,
            L_search4_banner_title, search3_banner_image, search_banner_image,
            L_search4_banner_bg, close_search2_banner_image, L_search4_banner_first,
            L_search4_banner_second, L_search4_banner_third, IV_search_bar_back_btn;
    /**
     * Labels for the three places of the ranked special-area banner, filled from the
     * comma-separated job_mode2 setting in the search response.
     */
    TextView first_place_name,second_place_name,third_place_name;
    //layout1
    public static int FunctionSet = 0;
    /**
     * 用以區分動作
     */
    String json = null;
    /**
     * Identifies which list is loaded: 1 job search results, 21 application records, 22 favorites,
     * 3 notifications, 4 member page. retryLoadData, changePage, onActivityResult and the
     * broadcast receiver all branch on it.
     */
    int page_type = 0;
    //搜尋框使用
    int search_type = 0;
    /**
     * First visible row seen by the active scroll listener. beforePosition keeps the previous
     * value, so a listener acts only when the first visible row has changed.
     */
    int position = 0;
    int beforePosition = 0;
    /**
     * Guards postPersoninfo so that only one member-info request is in flight; every callback of
     * that request clears it.
     */
    boolean isPersoninfoLoading = false;
    /**
     * One-shot flag consumed by the next afterTextChanged of either ED_Search or ED_Search_w. Set
     * it just before a programmatic setText so that text change starts no keyword request and no
     * menu search.
     */
    boolean dontSendKeyWord = false;
    /**
     * When true, the next search-list scroll or adapter funSendLog call stores search_Obj in the
     * search history. setSearchHistory flips it, so each search is stored at most once per
     * setting.
     */
    boolean toSetHistory;
    ImageButton search_bar_button, filter_button, area_button, job_button;
    /**
     * Reset link shown with the results; it and sd_reload both call resetSearchItem.
     */
    TextView again_text;
    /**
     * item_condition2 is the keyword panel and item_condition5 the name-filter box of the
     * work-category panel. The confirm and clear containers are the two buttons of
     * item_search_btn_bar.
     */
    ConstraintLayout item_condition2, item_condition5, confirm_button_container, clear_button_container;
    /**
     * item_condition3 holds the selected-count row and item_condition4 holds the location tabs.
     * hideItemCondition hides all four condition layouts together.
     */
    LinearLayout item_condition3, item_condition4;
    //layout2
    TextView condition_text;
    /**
     * Shows the open panel's selection count against the limit, as "3/10". IV_sv_open reads this
     * text back and keeps the tag bar hidden when it reads "0/10".
     */
    TextView TV_FilterCount;
    /**
     * Label in front of TV_FilterCount; search_Button_Click case 10 switches it to the exclusion
     * wording, and the other list panels use the selected wording.
     */
    TextView TV_FilterText;
    //layout3
    TextView total_count,total_count2,total_count3;
    /**
     * Layout sections of the search screen that the panels show and hide. showJobList shows
     * bottom_line5 together with the result count, keyword suggestions show bottom_line1_2 with
     * their count, and the history panel shows bottom_line1_3.
     */
    View bottom_line1,bottom_line2, bottom_line3,bottom_line1_2,bottom_line1_3,bottom_line5,
            item_search_btn_bar, item_gookwork, item_search, item_page, item_five_bar, count_line;
    /**
     * TV_button1 and TV_button2 switch the record tab between applications and favorites.
     * sd_image2 and sd_image3 open the search history panel, and sd_close and sd_close2 clear the
     * two search boxes.
     */
    ImageView TV_button1, TV_button2, sd_image2, sd_image3,sd_close,sd_close2;
    /**
     * Pullable list inside refreshLayout, used only by the application-record and favorites lists
     * (page types 21 and 22).
     */
    PullableRecyclerView mRecyclerView;
    /**
     * Main list of the search tab. Its adapter is swapped to show results, keyword suggestions,
     * history, the filter form, notifications or the member page.
     */
    RecyclerView mRecyclerView2;
    /**
     * Pull-to-refresh for the search results; setCanPull enables it only while page 0 is shown,
     * because its refresh reloads from page 0.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    AppBarLayout app_bar;
    /**
     * Page number the user is looking at, shown one-based and updated by scrolling, paging and
     * setPageBar.
     */
    TextView now_page;
    /**
     * Container for the footer advert banner and its close button; it is hidden while a condition
     * panel is open.
     */
    RelativeLayout RL_search2_banner;
    // Loading超時處理
    private Runnable loadingTimeoutRunnable;
    /**
     * Runs the loading timeout on the main thread. showLoading posts loadingTimeoutRunnable here
     * and hideLoading removes it.
     */
    private Handler loadingTimeoutHandler = new Handler(Looper.getMainLooper());
    //layout4
    NoNestedRecyclerView mRecyclerView_Top, mRecyclerView_Under;
    /**
     * Current fade animations. Each new fade cancels the previous one in the same direction, so
     * only one fade-out and one fade-in run at a time.
     */
    AlphaAnimation mHideAnimation, mShowAnimation;
    /**
     * Set by the scroll listeners when the first visible row differs from beforePosition, and
     * cleared once that change has been acted on.
     */
    boolean canChangeState = false;
    /**
     * Paging state of the list being shown: row count, page count and zero-based current page.
     * Search results also copy these into the joblist_ fields so that initJobList can restore
     * them.
     */
    int under_totalCount, under_totalPage, under_nowPage;
    //layout5
    int joblist_totalCount, joblist_totalPage, joblist_nowPage;
    //layout6
    com.dorbeDor.Pullable.PullToRefreshLayout refreshLayout;
    /**
     * Layout manager of mRecyclerView; onPullDown reads the first visible row and the child count
     * from it.
     */
    LinearLayoutManager layoutManager;
    /**
     * Filter form adapter, built each time the filter panel opens. enter_Button_Click reads the
     * edited FilterModel back from it with getFelter.
     */
    private FilterAdapter filterAdapter;
    /**
     * Adapter of the favorites list, rebuilt on every favorites response.
     */
    private FavoriteAdapter favoriteAdapter;
    /**
     * Map panel created the first time the map tab opens and reused afterwards. hideSortLayer
     * drops it, because its view belonged to the replaced layout.
     */
    MapView mapView;
    /**
     * Whether the selected-tag bar is expanded; IV_sv_open toggles it and updateSelectedItemsBar
     * checks it.
     */
    boolean selOpen = true;
    /**
     * Location tabs in the order area, metro, park, school, map.
     */
    TabLayout tabLayoutLocation;
    /**
     * Set once a footer banner has been loaded; returning to the search tab shows the banner again
     * only when this is true.
     */
    boolean haveUrldl = false;
    //
    private LeftAdapter leftAdapter;
    //---filter頁面用----
    private RightAdapter rightAdapter;
    /**
     * Adapter of the application-record list, rebuilt on every record response.
     */
    private RecordAdapter recordAdapter;
    /**
     * Adapter of the search results. Setting it to null before a request makes postHistorySearch
     * show the loading dialog instead of updating the old adapter.
     */
    private SearchListAdapter searchListAdapter;
    /**
     * Member page adapter, built from infoObj.
     */
    private MoreAdapter moreAdapter;
    //
    JSONObject search_Obj, infoObj;
    //HISTORY
    private HistoryAdapter historyAdapter;
    /**
     * Notification list adapter, rebuilt when the notification tab opens and reloaded by the
     * broadcast receiver.
     */
    private IMAdapter imAdapter;
    /**
     * Adapter of the keyword panel. It holds either history plus hot keywords or the server's
     * suggestions.
     */
    private KeywordAdapter keywordAdapter;
    /**
     * confirm_text labels the confirm button (see setConfirmButtonText). area_text2, job_text2 and
     * filter_text2 show the selection counts beside the three search buttons.
     */
    TextView confirm_text, sort_text, area_text2, job_text2, filter_text2;
    //
    View_Loading vLoading;
    /**
     * Loading dialog, created on first use by showLoading and dropped in onDestroy.
     */
    View_Loading_Dialog loadingDialog;
    /**
     * Source of the category catalogs that initJsonArr reads.
     */
    SP_Json_data spJson;
    /**
     * The 一系列JSonArray。
     */
    /**
     * Catalogs are used for code lookup. Each entry holds a "list_2" array of objects with "code"
     * and "level_2_name".
     */
    //下層所有資料
    JSONArray Location_ex_jsonArray, Work_jsonArray, School_jsonArray,Job_jsonArray,Metro_jsonArray,Park_jsonArray;
    //History
    ArrayList<SearchHistoryModel> histories;
    /**
     * Local database for search history, saved jobs and the hidden-company list. onDestroy closes
     * it and sets it to null, so methods that may run later reopen it when they find it null.
     */
    DBUtility dbUtility;
    /**
     * filterModelTemp is a copy of filterModel taken when the filter panel opens, so that
     * back_Button_Click(true) can put the earlier filter back.
     */
    FilterModel filterModelTemp, filterModel;
    /**
     * Layout manager of mRecyclerView2; the scroll listener reads the visible rows from it to
     * update the page number.
     */
    LinearLayoutManager layoutManager2;
    /**
     * Horizontal tag bar that lists the open panel's selections; selectedItemsContainer holds one
     * tag view for each selected item.
     */
    HorizontalScrollView selectedItemsScrollView;
    LinearLayout selectedItemsContainer;
    /**
     * Map condition: coordinates, travel mode (cType), time range (roundMin) and a display label.
     * Null means there is no map condition, and at most one map condition is sent.
     */
    SelectResultMap selectResultMap;
    myScorllListener myScorllListener;
    /**
     * Attached to mRecyclerView2. setFunction sets its status to 1 on the search tab and to 0 on
     * the notification and member tabs.
     */
    myScorllListener2 myScorllListener2_2;
    //
    /** 暫存結果
     *
     */
    /**
     * This holds a copy of the selection list shown when a category panel opens.
     */
    //暫存的選擇
    List<Result_Select> resultTempList = new ArrayList<>();
    /**
     * This method only appends to these lists, so results from a link are added to whatever they
     * already hold.
     */
    // 初始化動態列表清單集合
    /** 地區
     *
     */
    //縣市
    //右側篩選列表 被選的會塞到這裡
    List<Result_Select> zoneResultList = new ArrayList<>();
    /** 學校
     *
     */
    //學校
    List<Result_Select> schoolResultList = new ArrayList<>();
    //行業別
    List<Result_Select> workResultList = new ArrayList<>();
    /** 捷運
     *
     */
    //大眾運輸
    List<Result_Select> metroResultList = new ArrayList<>();
    /**
     * Each list holds Result_Select entries whose menu_code values are sent as one array in the
     * search request. workResultList is limited to 10 entries.
     */
    //關鍵字
    List<Result_Select> jobResultList = new ArrayList<>();
    /**
     * Each selection list is capped at 10 entries by the tap handlers.
     */
    //熱門關鍵字
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    /** 公園設施
     *
     */
    List<Result_Select> parkResultList = new ArrayList<>();
    //
    DividerItemDecoration dividerItemDecoration;
    /**
     * Collapse offset of the app bar in pixels, 0 when fully expanded. The scroll listeners
     * compare it with item_five_bar_height to decide whether to hide or show count_line.
     */
    int appBarLayout_height = 0;
    /**
     * These heights are captured once, by one-shot layout listeners in initView.
     */
    int bottom_line3_height = 0;
    int item_five_bar_height;
    /**
     * Last visible row, recorded when a drag starts on the search list.
     */
    private int lastPition = 0;
    //
    boolean showSpecialArea = false;
    /**
     * The jsa_ fields hold the special-area banner setting from the latest search response. The
     * _str values are the raw comma-separated strings, and the arrays are their split parts, which
     * SetProjectBanner uses.
     */
    private String jsa_text2;
    private String[] jsa_t2;
    private String jsa_t2_str;
    private String[] jsa_adv_title;
    private String jsa_adv_title_str;
    private String jsa_t3_str;
    private String[] jsa_t3;
    /**
     * jsa_the_type selects the banner: "1" is one linked image, "2" is the ranked banner with
     * three places, and anything else shows none. showJobList resets it to empty before each
     * parse.
     */
    private String jsa_the_type = "", jsa_job_mode2_str;
    private String[] jsa_job_mode2;
    private String jsa_img_name;
    private String jsa_the_url;
    private String jsa_img_path;
    /**
     * jsa_apply decides what tapping a ranked place does: "p_id" opens a company, "j_mode" or
     * "w_mode" searches by a job or work category code, and anything else opens a job detail.
     */
    private String jsa_apply;
    private String jsa_material_text;
    //
    private int bgHeight = 0;
    //
    PageAction pageAction = PageAction.CHANGE;
    /**
     * True while the sort layout replaces the whole content view; handleBack then only closes the
     * sort layer.
     */
    private boolean isInSortSelection = false;
    private boolean isAnimating = false; // 標記是否正在動畫中
    /**
     * Keyword sent with the next search. It comes from ED_Search on the confirm paths, from launch
     * links, and from saved searches through initHistroy.
     */
    String keyWord = "";
    /**
     * Tab last passed to setupBackButton; handleBack uses it to choose between returning to the
     * search tab and leaving for the home screen.
     */
    private int functionType = 1;
    /**
     * Vertical scroll offset of the search list at the start of the last drag.
     */
    private int lastScrollDistance = 0;
    /**
     * Rows of every page loaded in the current result set, in display order. showJobList replaces
     * them on CHANGE, appends the new page on NEXT, and puts the new page in front of the old rows
     * on BACK.
     */
    ArrayList<JobSearch> jobSearchs;
    /**
     * Labels of the page picker dialog, from "1" up to the page count.
     */
    String[] pageArray;
    /**
     * Listener for saved-state changes of single jobs. It is created once in onResume and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver saveStatusReceiver;
    private static final int MAX_RETRY = 3;
    /**
     * Number of times the loading timeout has fired without a successful search; the third firing
     * shows the error screen.
     */
    private int retryCount = 0;
    private static final int TIMEOUT_DURATION = 3000;

    /**
     * Hot keywords from postHotSearch, stored as KeyWordModel entries of type 3 and listed after
     * the history keywords in the keyword panel.
     */
    private List<KeyWordModel> hotSearchList = new ArrayList<>();
    /**
     * Server switch taken from the keyword responses. When false, postkeyWord shows local history
     * and hot keywords instead of asking for suggestions.
     */
    boolean openPostkeyWord = true;
    /**
     * True only while suggestions for typed text may be shown. A suggestion response is dropped
     * when this is false or when the keyword panel has closed.
     */
    boolean showKeyWord = true;
    /**
     * Whether the result header shows the result count. It is false when no condition is set, and
     * the header then shows the all-jobs label instead.
     */
    boolean showCount = true;
    private ViewPropertyAnimator currentAnimator;
    /**
     * Receives broadcasts sent to the action named after this class plus ".Receiver". Each extra
     * is checked separately, so one intent can reload the chat list, refresh the banner, update
     * the badge and open a job or a link.
     */
    BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //get即時聊天更新訊息
            if (intent.hasExtra("reload") && page_type == 3) {
                // The chat list is reloaded only while the notification tab is showing.
                if (imAdapter != null)
                    imAdapter.funImReload();
            }

            // A login broadcast requests the footer banner again.
            if (intent.hasExtra("login")){
                Post_FootBanner();
            }

            //get即時聊天更新訊息
            if (intent.hasExtra("count")) {
                // The badge text is capped: counts below 99 show as they are, and anything from 99
                // up shows "99", so 120 shows "99". A zero count or a logged-out user hides the
                // badge.
                int ic = intent.getExtras().getInt("count");
                if (ic > 0 && global.CheckLogin(context)) {
                    TV_IM_Count.setVisibility(View.VISIBLE);
                    TV_IM_Count.setText(ic < 99 ? String.valueOf(ic) : "99");
                } else {
                    TV_IM_Count.setVisibility(View.GONE);
                }
                if (page_type == 3) {
                    if (imAdapter != null)
                        imAdapter.funImReload();
                }
            }
            // 推播工作內容
            if (intent.hasExtra("p_id")) {
                // Opens the job detail for the pushed p_id and sub_id; the dialog's callbacks do
                // nothing here.
                new Dialog_Search_Result_Deatil(Activity_FindJob.this, intent.getExtras().getString("p_id"), intent.getExtras().getString("sub_id"), "", "pushJob") {
                    @Override
                    public void notifyDataSetChanging(String SR, boolean isUpdate) {
                    }
                    @Override
                    public void close_Dialog() {

                    }
                }.show();
            }
            // 開啟推播網址
            if (intent.hasExtra("url")) {
                // The pushed link is opened only in method_OK, after Api_Sign has completed.
                // Timeouts and lost connections drop the link.
                new Api_Sign(Activity_FindJob.this, new Post_method() {
                    @Override
                    public void method_Timeout_OK() {

                    }
                    @Override
                    public void method_Timeout_Cancel() {

                    }
                    @Override
                    public void method_notConnection() {

                    }
                    @Override
                    public void method_OK(String result) {

                        String subURL = intent.getExtras().getString("url");
                        new open_browser_webview(Activity_FindJob.this, subURL);
                    }
                });
            }
        }
    };
    /**
     * True while a condition panel is open; the search-list scroll listener skips its page-bar
     * handling then.
     */
    boolean isCondition = false;

    /**
     * Order matters here. spJson must exist before initJsonArr, the catalogs must be loaded before
     * IntentShowView turns codes into selections, and initView must bind the views before viewCtrl
     * and IntentShowView use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_findjob);

        spJson = new SP_Json_data(this);
        // Marks that the chat screen is not showing the list; the notification tab later sets this
        // to "list".
        Activity_IM.IM_in_where = "other";
        dbUtility = new DBUtility(this);
        // Search history is read before IntentShowView, which may restore its first entry.
        histories = dbUtility.getSearchHistory();

        // Fills global.save_path and creates its folder before the rest of setup.
        save_path();
        initJsonArr();
        filterModel = new FilterModel();
        vLoading = new View_Loading(this);
        initView();

        viewCtrl();

        try {
            IntentShowView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The footer banner views are bound here, after IntentShowView; Post_FootBanner and
        // onClick both use them.
        search_banner_image = findViewById(R.id.search2_banner_image);
        close_search2_banner_image = findViewById(R.id.close_search2_banner_image);
        close_search2_banner_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                search_banner_image.setVisibility(View.GONE);
            }
        });

        // Hot keywords are requested before historyAdapter below is assigned, so the response
        // handler checks historyAdapter for null.
        postHotSearch();
        // Preloads member info without building an adapter; it returns at once when there is no
        // member key.
        postPersoninfo(false, false, false);

        // Registers the not-exported receiver through the Context method on API 33 and above and
        // through ContextCompat below that, so only broadcasts from this app arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMyReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, mMyReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        Post_FootBanner();
        PostHideData();

        // 初始化瀏覽紀錄適配器
        historyAdapter = new HistoryAdapter(this) {
            @Override
            public void funHistory(JSONObject object, int pageNumber, String kw) {
                pageAction = PageAction.CHANGE;
                toSetHistory = true;
                dontSendKeyWord = true;
                condition_text.setText(kw);
                initHistroy(object);
                showCount = true;
                searchListAdapter = null;  // 重要：確保舊的 adapter 被清除
                postHistorySearch(object, pageNumber, true, false);
            }
        };
        
        // 設置刪除監聽器
        historyAdapter.setOnDeleteClickListener(this);
        // 設置空列表監聽器
        historyAdapter.setOnListEmptyListener(this);

    }
/////////////////////////////////
    @Override
    protected void onResume() {
        // 在頁面回到前台時重置為正常模式
        global.resetToNormalMode();

        super.onResume();
        // Clears the local unread count every time the screen returns to the front.
        Refresh_Chat_Room();
        // The map refreshes only when the map panel is the open panel.
        if (search_type == 5 && mapView != null)
            mapView.postMap();
        
        // 註冊收藏狀態變化監聽器
        if (saveStatusReceiver == null) {
            // Created only once, because the null check stops repeated onResume calls from
            // registering a second receiver. It updates the saved flag of the matching row in the
            // current search list.
            saveStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String subId = intent.getStringExtra("sub_id");
                    // A missing is_saved extra counts as not saved.
                    boolean isSaved = intent.getBooleanExtra("is_saved", false);
                    
                    if (global.isTesting) {
                        Log.e("yabe", "收到廣播: sub_id=" + subId + ", is_saved=" + isSaved);
                    }
                    
                    // 更新 adapter 中的收藏狀態
                    if (searchListAdapter != null) {
                        searchListAdapter.updateSaveStatus(subId, isSaved);
                    }
                }
            };
            IntentFilter Senderfilter = new IntentFilter("com.dorbeDor.UPDATE_SAVE_STATUS");
            
            // Registered the same way as the chat receiver in onCreate, not exported on every API
            // level.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(saveStatusReceiver, Senderfilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, saveStatusReceiver, Senderfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            
            if (global.isTesting) {
                Log.e("yabe", "已註冊已存工作廣播接收器");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
               // Results are handled only on the member tab. Request codes 20316 and 20317 reload
               // member info into the existing adapter. 20318 also passes check, which rebuilds
               // the adapter when the reloaded photo equals the adapter's photo.
               if (page_type == 4) {
            switch (requestCode) {
                case 20316:
                case 20317:
                    postPersoninfo(true, false, false);
                    break;
                case 20318:
                    postPersoninfo(true, false, true);
                    break;
            }
        }
    }

    /**
     * Teardown order: the loading timeout is cancelled first, then location updates and the
     * saved-state receiver, then the chat receiver registered in onCreate. FunctionSet is reset
     * because it is static and outlives this instance.
     */
    @Override
    protected void onDestroy() {
        // 確保在 Activity 銷毀時關閉 Loading
        hideLoading();
        if (mapView != null) mapView.removeLocationUpdates();
        loadingDialog = null;  // 清空 Loading 物件參考
        
        // 取消註冊收藏廣播接收器
        if (saveStatusReceiver != null) {
        // A failed unregister is logged and ignored, so the rest of teardown still runs.
        try {
                unregisterReceiver(saveStatusReceiver);
                saveStatusReceiver = null;
                if (global.isTesting) {
                    Log.e("yabe", "已取消註冊已存工作廣播接收器");
                }
            } catch (Exception e) {
                e.printStackTrace();
        }
        }
        
        super.onDestroy();
        // Clears the static showing flag of the send-job dialog.
        Dialog_Send_Job_OK.is_showing = false;
        // 撤销注册广播
        unregisterReceiver(mMyReceiver);
        // FunctionSet is static, so a fresh instance starts with no tab marked as current.
        FunctionSet = 0;
        // After close, dbUtility is set to null, so later callbacks reopen it, as
        // postJobListSearch and showJobList do when they find it null.
        dbUtility.close();
        dbUtility = null;
        System.gc(); //suggesting Garbage Collector for cleaning
    }

    /**
     * Controls how the next search response is merged into jobSearchs: BACK loads the page before
     * and prepends it, NEXT loads the next page and appends it, and CHANGE replaces the whole
     * list.
     */
    public enum PageAction {
        BACK, NEXT, CHANGE
    }

    /**
     * Only the first permission in the result is examined, and only fine location is handled. A
     * grant asks mapView for the current location; a denial tells it permission was refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 權限請求被中斷時陣列為空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapView.getCurrentLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mapView.noPermission();
            }
        }
    }

    /**
     * Builds a path of a fixed folder under Pictures in the shared external storage directory and
     * stores it, with a trailing slash, in global.save_path. mkdir creates only the last folder
     * level, and its result is not checked.
     */
    private void save_path() {
        File ff = Environment.getExternalStoragePublicDirectory("");
        String fff = ff.toString() + "/Pictures/yes123";
        File f = new File(fff);
        global.save_path = ff.toString() + "/Pictures/yes123/";
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Chooses the first tab from the launch extras and, for the search tab, the first search. The
     * type comes from "action", falling back to "Mode" and then to "search"; for example, Mode
     * "im" with no action gives "im".
     */
    private void IntentShowView() throws JSONException {
        String type = "search";

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("Mode", "search");
            json = bundle.getString("json", null);
            type = bundle.getString("action", type);
        }

        if ("search".equals(type)) {

            // The search tab is set up before any search starts, so the result views are ready
            // when the response arrives.
            setFunction(1);

            if (json != null) {

                // The three fixed values load the last or default search quietly, then open the
                // keyword panel (8), the location panel (2) or the work-category panel (6).
                if (json.equals("open0")) {
                    initJobListData();
                    search_Button_Click(8);
                } else if (json.equals("open1")) {
                    initJobListData();
                    search_Button_Click(2);
                } else if (json.equals("open2")) {
                    initJobListData();
                    search_Button_Click(6);
                } else if (json.startsWith("http")) {

                    // A link is URL-decoded once, and a decoding failure keeps the raw text. Its
                    // query parameters then become search conditions, and keyWord is assigned only
                    // after every parameter has been read.
                    try {
                        json = URLDecoder.decode(json, "UTF-8");
                    } catch (Exception e) {
                    }

                    UrlQuerySanitizer us = new UrlQuerySanitizer(json);
                    // Parameters unknown to the sanitizer are kept, with a value sanitizer that
                    // allows every character except NUL.
                    us.setAllowUnregisteredParamaters(true);
                    us.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                    us.parseUrl(json);
                    List<UrlQuerySanitizer.ParameterValuePair> parameterList = us.getParameterList();
                    SearchToolsModel obj = new SearchToolsModel();
                    // 關鍵字，解析完成後才寫入 keyWord
                    String searchKeyWord = "";
                    //傳進來的是joblist
                    if (json.toLowerCase().contains("memmvc/jobsearch") || json.toLowerCase().contains("wk_index/joblist.asp")) {

                        // Job-list links. Each parameter is matched by name prefix in this else-if
                        // order, so it reaches only the first branch whose name it starts with.
                        // Comma-separated values are split into lists.
                        for (int i = 0; i < parameterList.size(); i++) {

                            //關鍵字
                            if (parameterList.get(i).mParameter.startsWith("skeyword")) {
                                obj.skeyword = parameterList.get(i).mValue;
                                searchKeyWord = obj.skeyword;
                            }
                            //區域類別
                            else if (parameterList.get(i).mParameter.startsWith("szonetype")) {
                                obj.szonetype = parameterList.get(i).mValue;
                            }
                            //新工作
                            else if (parameterList.get(i).mParameter.startsWith("nows")) {
                                // nows codes 6, 7 and 8 set the other-condition flags; other codes
                                // are kept in obj but set nothing. For example, "6,8" sets orz and
                                // twoWork.
                                obj.nows = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String nows : obj.nows) {
                                    switch (nows) {
                                        case "6":
                                            filterModel.other.orz = true;
                                            break;
                                        case "7":
                                            filterModel.other.oldPeople = true;
                                            break;
                                        case "8":
                                            filterModel.other.twoWork = true;
                                            break;
                                    }
                                }
                            }
                            //區域
                            else if (parameterList.get(i).mParameter.startsWith("szonecode")) {
                                // Zone codes are only stored here; the szonetype switch after the
                                // loop decides which catalog they belong to.
                                obj.szonecode = Arrays.asList(parameterList.get(i).mValue.split(","));
                            }
                            //緯度
                            else if (parameterList.get(i).mParameter.startsWith("lat")) {
                                // Double.parseDouble and Integer.parseInt throw
                                // NumberFormatException for text that is not a number, and only
                                // JSONException is caught around IntentShowView.
                                obj.lat = Double.parseDouble(parameterList.get(i).mValue);
                            }
                            //經度
                            else if (parameterList.get(i).mParameter.startsWith("lon")) {
                                obj.lon = Double.parseDouble(parameterList.get(i).mValue);
                            }
                            //交通類型
                            else if (parameterList.get(i).mParameter.startsWith("map_type")) {
                                obj.map_type = Integer.parseInt(parameterList.get(i).mValue);
                            }
                            //搜尋範圍
                            else if (parameterList.get(i).mParameter.startsWith("map_range")) {
                                obj.map_range = Integer.parseInt(parameterList.get(i).mValue);
                            }
                            else if (parameterList.get(i).mParameter.startsWith("sdo")) {
                                obj.sdo = parameterList.get(i).mValue;
                            }
                            //職務類別
                            else if (parameterList.get(i).mParameter.startsWith("swmode")) {
                                // Each work code is looked up in every group of Work_jsonArray,
                                // and every matching item is added. Codes missing from the catalog
                                // are dropped, and the panels' 10-entry limit is not applied here.
                                obj.swmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String swmode : obj.swmode) {
                                    for (int j = 0; j < Work_jsonArray.length(); j++) {
                                        for (int index = 0; index < Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                            if (Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(swmode)) {
                                                workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"), Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));
                                            }
                                        }
                                    }
                                }
                            }
                            //職務類別
                            else if (parameterList.get(i).mParameter.startsWith("smmode")) {
                                // Same lookup as swmode, but against Job_jsonArray and into
                                // jobResultList.
                                obj.smmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String smmode : obj.smmode) {
                                    for (int j = 0; j < Job_jsonArray.length(); j++) {
                                        for (int index = 0; index < Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                            if (Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(smmode)) {
                                                jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"), Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));
                                            }
                                        }
                                    }
                                }
                            }
                            //薪水類別
                            else if (parameterList.get(i).mParameter.startsWith("salarytype")) {
                                // Pay types 1 (month), 2 (hourly), 3 (daily) and 4 (yearly) each
                                // set their flag and clear salary.whatever. Any other value leaves
                                // the salary filter unchanged.
                                obj.salarytype = parameterList.get(i).mValue;
                                if ("1".equals(obj.salarytype)) {
                                    filterModel.salary.month = true;
                                    filterModel.salary.whatever = false;
                                } else if ("2".equals(obj.salarytype)) {
                                    filterModel.salary.time = true;
                                    filterModel.salary.whatever = false;
                                } else if ("3".equals(obj.salarytype)) {
                                    filterModel.salary.day = true;
                                    filterModel.salary.whatever = false;
                                } else if ("4".equals(obj.salarytype)) {
                                    filterModel.salary.year = true;
                                    filterModel.salary.whatever = false;
                                }
                            }
                            //薪水開始
                            else if (parameterList.get(i).mParameter.startsWith("salarybegin")) {
                                // The lower bound is also copied into coco, which
                                // postJobListSearch sends as the lower bound when the yearly type
                                // is set.
                                obj.salarybegin = Integer.parseInt(parameterList.get(i).mValue);
                                filterModel.salary.SalaryBegin = obj.salarybegin;
                                filterModel.salary.coco = obj.salarybegin;
                            }
                            //薪水結束
                            else if (parameterList.get(i).mParameter.startsWith("salaryend")) {
                                obj.salaryend = Integer.parseInt(parameterList.get(i).mValue);
                                filterModel.salary.SalaryEnd = obj.salaryend;
                            }
                            //工時類型
                            else if (parameterList.get(i).mParameter.startsWith("workingtime")) {
                                obj.workingtime = parameterList.get(i).mValue;
                                // Positional flags: a '1' at index 0 to 4 sets day, night,
                                // allNight, holiday or turn, and other characters and later
                                // positions are ignored. For example, "01001" sets night and turn.
                                for (int a = 0; a < obj.workingtime.length(); a++) {
                                    char x = obj.workingtime.charAt(a);
                                    if (x == '1') {
                                        switch (a) {
                                            case 0:
                                                filterModel.workingTime.day = true;
                                                break;
                                            case 1:
                                                filterModel.workingTime.night = true;
                                                break;
                                            case 2:
                                                filterModel.workingTime.allNight = true;
                                                break;
                                            case 3:
                                                filterModel.workingTime.holiday = true;
                                                break;
                                            case 4:
                                                filterModel.workingTime.turn = true;
                                                break;
                                        }
                                    }
                                }
                            }
                            //揪給我的tag
                            else if (parameterList.get(i).mParameter.startsWith("sjob_t")) {
                                // Code n maps to the flag at position n-1 of the work-rule string
                                // that postJobListSearch builds. For example, code 5 sets _24h,
                                // which is sent at position 4; code 4 has no flag.
                                obj.sjob_t = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String sjob_t : obj.sjob_t) {
                                    switch (sjob_t) {
                                        case "1":
                                            filterModel.workType.fullTime = true;
                                            break;
                                        case "2":
                                            filterModel.workType.partTime = true;
                                            break;
                                        case "3":
                                            filterModel.workType.servitor = true;
                                            break;
                                        case "5":
                                            filterModel.characteristic._24h = true;
                                            break;
                                        case "6":
                                            filterModel.characteristic.exclusive = true;
                                            break;
                                        case "7":
                                            filterModel.exclude.hide_despatch = true;
                                            break;
                                        case "8":
                                            filterModel.characteristic.despatch = true;
                                            break;
                                        case "9":
                                            filterModel.characteristic.yearslater = true;
                                            break;
                                    }
                                }
                            }
                            //留多久
                            else if (parameterList.get(i).mParameter.startsWith("sfmode")) {
                                // These welfare codes are the same codes postJobListSearch sends
                                // in Welfare, except sf20. sf20 sets yearslater, which is sent in
                                // the work-rule string instead.
                                obj.sfmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String sfmode : obj.sfmode) {
                                    switch (sfmode) {
                                        case "sf02":
                                            filterModel.characteristic.experienceFree = true;
                                            break;
                                        //年終多少
                                        case "sf11":
                                            filterModel.charm.fortyThousand = true;
                                            break;
                                        case "sf12":
                                            filterModel.charm.sevenHundredThousand = true;
                                            break;
                                        case "sf13":
                                            filterModel.charm.fourteenMonths = true;
                                            break;
                                        case "sf14":
                                            filterModel.charm.highBonus = true;
                                            break;
                                        case "sf17":
                                            filterModel.charm.overseas = true;
                                            break;
                                        case "sf20":
                                            filterModel.characteristic.yearslater = true;
                                            break;
                                        case "sf23":
                                            filterModel.characteristic.bigBusiness = true;
                                            break;
                                    }
                                }
                            }
                            else if (parameterList.get(i).mParameter.startsWith("hdlist")) {
                                // Vacation codes 1 to 4 set provision, twoDays, oneDays and
                                // scheduling, matching the numbers postJobListSearch sends.
                                obj.hdlist = Arrays.asList(parameterList.get(i).mValue.split(","));

                                for (String hdlist : obj.hdlist) {
                                    switch (hdlist) {
                                        case "1":
                                            filterModel.vacation.provision = true;
                                            break;
                                        case "2":
                                            filterModel.vacation.twoDays = true;
                                            break;
                                        case "3":
                                            filterModel.vacation.oneDays = true;
                                            break;
                                        case "4":
                                            filterModel.vacation.scheduling = true;
                                            break;
                                    }
                                }
                            }
                        }


                        // szonetype tells which catalog the zone codes belong to: z area, s
                        // school, g map, m metro, p park. The school, metro and park cases also
                        // store sort type "3".
                        switch (obj.szonetype) {
                            //地點
                            case "z":
                                // Each zone code is matched against every item of every group, and
                                // every match is added.
                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Location_ex_jsonArray.length(); i++) {
                                        for (int j = 0; j < Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //學校
                            case "s":
                                com.dorbeDor.global.global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");

                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < School_jsonArray.length(); i++) {
                                        for (int j = 0; j < School_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //地圖
                            case "g":
                                // Builds the map condition from the link, plus a label made of a
                                // fixed start text, the travel mode and the time range. Mode 2 is
                                // ride, 3 is drive, anything else is walk; range 2 to 7 maps to
                                // 10, 15, 30, 40, 50 and 60 minutes, anything else to 5. For
                                // example, cType 3 with roundMin 4 appends the drive text and
                                // about 30 minutes.
                                selectResultMap = new SelectResultMap();
                                selectResultMap.x = obj.lat;
                                selectResultMap.y = obj.lon;
                                selectResultMap.cType = obj.map_type;
                                selectResultMap.roundMin = obj.map_range;
                                selectResultMap.address = "從目前位置";
                                switch (selectResultMap.cType) {
                                    case 2:
                                        selectResultMap.address += "騎車";
                                        break;
                                    case 3:
                                        selectResultMap.address += "開車";
                                        break;
                                    default:
                                        selectResultMap.address += "步行";
                                        break;
                                }
                                switch (selectResultMap.roundMin) {
                                    case 2:

                                        selectResultMap.address += "約10分鐘";
                                        break;
                                    case 3:
                                        selectResultMap.address += "約15分鐘";
                                        break;
                                    case 4:

                                        selectResultMap.address += "約30分鐘";
                                        break;
                                    case 5:
                                        selectResultMap.address += "約40分鐘";
                                        break;
                                    case 6:
                                        selectResultMap.address += "約50分鐘";
                                        break;
                                    case 7:
                                        selectResultMap.address += "約60分鐘";
                                        break;
                                    default:
                                        selectResultMap.address += "約5分鐘";
                                        break;
                                }
                                break;
                            //捷運
                            case "m":
                                com.dorbeDor.global.global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");


                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Metro_jsonArray.length(); i++) {
                                        for (int j = 0; j < Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //科學園區
                            case "p":
                                global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");

                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Park_jsonArray.length(); i++) {
                                        for (int j = 0; j < Park_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                    } else {
                        // Other links carry one code in each _input_ parameter value, and that
                        // value is matched exactly against the catalog.
                        for (int i = 0; i < parameterList.size(); i++) {
                            if (parameterList.get(i).mParameter.startsWith("_input_local_list")) {
                                for (int j = 0; j < Location_ex_jsonArray.length(); j++) {
                                    for (int index = 0; index < Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_work_list")) {
                                for (int j = 0; j < Work_jsonArray.length(); j++) {
                                    for (int index = 0; index < Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_job_list")) {
                                for (int j = 0; j < Job_jsonArray.length(); j++) {
                                    for (int index = 0; index < Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_charm_list")) {
                                // Same code-to-flag mapping as sjob_t, without code 9.
                                switch (parameterList.get(i).mValue) {
                                    case "1":
                                        filterModel.workType.fullTime = true;
                                        break;
                                    case "2":
                                        filterModel.workType.partTime = true;
                                        break;
                                    case "3":
                                        filterModel.workType.servitor = true;
                                        break;
                                    case "5":
                                        filterModel.characteristic._24h = true;
                                        break;
                                    case "6":
                                        filterModel.characteristic.exclusive = true;
                                        break;
                                    case "7":
                                        filterModel.exclude.hide_despatch = true;
                                        break;
                                    case "8":
                                        filterModel.characteristic.despatch = true;
                                        break;
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_keyword")) {
                                searchKeyWord = parameterList.get(i).mValue;
                            } else if (parameterList.get(i).mParameter.startsWith("keyword")) {

                                // The keyword is cut from the decoded link text itself: everything
                                // after the first "keyword=" up to the next "&". For example,
                                // "...?a=1&keyword=abc&b=2" gives "abc". With no "keyword=" text,
                                // the keyword stays as it was.
                                String tmp[] = json.split("keyword=");
                                if (tmp.length > 1) {
                                    tmp = tmp[1].split("&");
                                    searchKeyWord = tmp[0];
                                }
                            }
                        }
                    }

                    keyWord = searchKeyWord;
                    // Starts a search from the conditions just parsed, with the loading dialog and
                    // a new result list from page 0.
                    postJobListSearch(true);
                } else {


                    // Any other value is a saved search object in JSON, and the "condition" extra
                    // gives its summary text. The search is restored and loaded from page 0 with
                    // fromHome set, so the panel restore in postHistorySearch is skipped.
                    try {
                        condition_text.setText(bundle.getString("condition", ""));
                        initHistroy(new JSONObject(json));
                        postHistorySearch(new JSONObject(json), 0, true,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            } else {
                // With no json extra, the first stored history entry is restored and loaded when
                // one exists and no search has been made yet; otherwise the default search runs.
                if (search_Obj == null && histories.size() > 0) {
                    condition_text.setText(histories.get(0).key);
                    initHistroy(new JSONObject(histories.get(0).jsonObject));
                    if (global.isTesting) {
                        Log.e("yabelove", "updateSearchHistory: " + new JSONObject(histories.get(0).jsonObject).toString());
                    }

                    postHistorySearch(new JSONObject(histories.get(0).jsonObject), 0, true,true);
                } else {
                    postJobListSearch(true);
                }
            }

            // json is cleared so it is not handled a second time.
            json = null;

        } else if ("resume".equals(type)) {
            // Search results are loaded quietly first, so the search tab has data when the user
            // switches back to it.
            initJobListData();
            setFunction(2);

            json = null;
        } else if ("im".equals(type)) {
            initJobListData();
            // The notification tab opens first; a json value then opens the chat it identifies
            // (see toIntentChat).
            setFunction(3);

            if (json != null)
                toIntentChat(json);

        } else if ("more".equals(type)) {
            initJobListData();
            setFunction(4);

            if (json != null) {
                // Two fixed codes open a web page whose URL comes from SP_Json_data2; only the
                // first also passes no_reload.
                if ("m_g_b".equals(json)) {
                    Intent intent = new Intent(this, Activity_Webview.class);
                    intent.putExtra("URL2", new SP_Json_data2(this).getReviseResumeUrl());
                    intent.putExtra("close_title", true);
                    intent.putExtra("no_reload", true);
                    startActivity(intent);
                } else if ("m_g_c".equals(json)) {
                    Intent intent = new Intent(this, Activity_Webview.class);
                    intent.putExtra("URL2", new SP_Json_data2(this).getCopyResumeUrl());
                    intent.putExtra("close_title", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows the loading dialog and arms a timeout. Every 3000 ms while the dialog stays up,
     * retryCount grows: the first two firings show a toast, call retryLoadData and rearm, and the
     * third hides the dialog, resets the count and shows the error list. Starting from 0, firings
     * at 3, 6 and 9 seconds give counts 1, 2 and 3. retryCount is not reset here;
     * postJobListSearch and any search response reset it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new View_Loading_Dialog(this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // 設定超時處理
        if (loadingTimeoutRunnable != null) {
            // A repeated call replaces the pending timeout instead of adding a second one.
            loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
        }

        loadingTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable does nothing once the dialog has been dismissed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    retryCount++;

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
            }
        };

        // loading 出現 3 秒後顯示網路不穩訊息
        loadingTimeoutHandler.postDelayed(loadingTimeoutRunnable, 3000);
    }

    /**
     * Replaces the search list with the same NoValueAdapter type 1 view that a failed search
     * shows, hides the result header row and removes the dividers.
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
     * Repeats the request for the current list. The search tab resends the stored request for
     * under_nowPage without touching the adapter, or runs a default search when none is stored.
     * Records and favorites reload their current page, the member tab refetches member info, and
     * anything else, including the notification tab, runs a default search.
     */
    private void retryLoadData() {
        // 根據不同頁面重新載入數據
        if (page_type == 1) {
            // 職務搜尋頁面
            if (search_Obj != null) {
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

    /**
     * Always cancels the pending timeout, even when the dialog is not showing, so no retry fires
     * after a response. Errors from dismiss are only logged.
     */
    private void hideLoading() {
        // 取消超時處理
        if (loadingTimeoutRunnable != null) {
            loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads search results without changing the adapter, for use before opening a panel or another
     * tab. It uses the first history entry when no search exists yet, and otherwise runs a default
     * search.
     */
    private void initJobListData() throws JSONException {
        if ( search_Obj==null&& histories.size() > 0) {
            condition_text.setText(histories.get(0).key);
            initHistroy(new JSONObject(histories.get(0).jsonObject));
            postHistorySearch(new JSONObject(histories.get(0).jsonObject), 0, false, true);
        } else
            postJobListSearch(false);
    }

    /**
     * Puts the record (21) or favorites (22) array into mRecyclerView; any other page type changes
     * nothing. Each adapter's funDelete reloads a page after a row is removed.
     */
    private void setJsonArrAdapter(JSONArray ja_joblist_history, int page_type) {
        if (page_type == 21) {
            recordAdapter = new RecordAdapter(this, this, ja_joblist_history) {
                @Override
                public void funDelete() {
                    under_totalCount--;
                    // Ten records per page with zero-based page indices. Example: a count of 21
                    // drops to 20, so off = 0 and pp = 2 - 1 + 0 = 1. From 19, off = 1 and pp = 1
                    // - 1 + 1 = 1. Taking the smaller of pp and the current page moves back only
                    // when the current page no longer exists. When the count reaches 0, pp is -1
                    // and page 0 is loaded.
                    int off = under_totalCount % 10 > 0 ? 1 : 0;
                    int pp = (under_totalCount / 10) - 1 + off;
                    postRecruitedrecord(pp >= under_nowPage ? under_nowPage : Math.max(pp, 0));
                }
            };
            mRecyclerView.setAdapter(recordAdapter);
            dividerItemDecoration.setHeight(1);
        } else if (page_type == 22) {
            favoriteAdapter = new FavoriteAdapter(this, this, ja_joblist_history) {
                @Override
                public void funDelete() {
                    // Same page arithmetic as the record list above.
                    under_totalCount--;
                    int off = under_totalCount % 10 > 0 ? 1 : 0;
                    int pp = (under_totalCount / 10) - 1 + off;
                    postFavorep(pp >= under_nowPage ? under_nowPage : Math.max(pp, 0));
                }
            };
            mRecyclerView.setAdapter(favoriteAdapter);
            dividerItemDecoration.setHeight(1);
        }

    }

    /**
     * Hides every condition panel, the tag bar and the confirm/clear bar; callers then show what
     * they need.
     */
    private void hideItemCondition() {
        item_condition2.setVisibility(View.GONE);
        item_condition3.setVisibility(View.GONE);
        item_condition4.setVisibility(View.GONE);
        item_condition5.setVisibility(View.GONE);
        bottom_line1_2.setVisibility(View.GONE);
        FL_sv.setVisibility(View.GONE);
        item_search_btn_bar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the result adapter from the cached jobSearchs and the joblist_ totals of the last
     * search, so returning from another tab or closing a panel needs no request. With no rows, the
     * adapter is left as it was and only the divider is hidden.
     */
    private void initJobList() {
        setCanPull();
        if (jobSearchs != null && jobSearchs.size() > 0) {
            under_nowPage = joblist_nowPage;
            under_totalCount = joblist_totalCount;
            under_totalPage = joblist_totalPage;
            // The page indicator starts at the page of the first cached row, shown one-based.
            now_page.setText(jobSearchs.get(0)._page + 1 + "");
            searchListAdapter = new SearchListAdapter(Activity_FindJob.this, this, this.jobSearchs, dbUtility) {
                @Override
                protected void onBackTop() {
                    super.onBackTop();
                    pageAction = PageAction.BACK;
                    // BACK loads the page before the current one but never goes below 0. For
                    // example, page 3 loads page 2, and pages 0 and 1 both load page 0.
                    int gotoIndex = under_nowPage - 1 <= 0 ? 0 : under_nowPage - 1;
                    changePage(gotoIndex);
                }

                @Override
                protected void onLoadMore() {
                    super.onLoadMore();
                    pageAction = PageAction.NEXT;
                    changePage(under_nowPage + 1);
                }

                // Called as the visible page changes. Pull-to-refresh is enabled only on page 0,
                // and the indicator is updated one-based.
                @Override
                protected void onPageChange(int position) {
                    super.onPageChange(position);
                    pageAction = PageAction.CHANGE;
                    under_nowPage = position;
                    boolean b_enable_swipe = under_nowPage == 0;
                    mSwipeRefreshLayout.setEnabled(b_enable_swipe);
                    now_page.setText((position + 1) + "");
                }

                // The adapter asks for the history to be saved; it is written only when a new
                // search is waiting to be stored.
                @Override
                public void funSendLog() {
                    if (toSetHistory)
                        setSearchHistory();
                }
            };
            mRecyclerView2.setAdapter(searchListAdapter);
            dividerItemDecoration.setHeight(1);
            // The last-page check uses the page of the last cached row: with 5 pages in total, a
            // last row from page 4 marks the end.
            searchListAdapter.setLastPage(jobSearchs.get(jobSearchs.size() - 1)._page + 1 == under_totalPage);
            searchListAdapter.setLoadLastFinish(jobSearchs.get(jobSearchs.size() - 1)._page + 1 == under_totalPage);
        } else {
            dividerItemDecoration.setHeight(0);
        }
        SetProjectBanner();
    }

    /**
     * Switches to a tab and stores it in the static FunctionSet: 1 search, 2 records, 3
     * notifications, 4 member. All tab labels and icons are reset to off first; then the chosen
     * tab sets its own state, its list and page_type.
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

        // The header back button is set up before the tab content, using the open-panel state of
        // the search tab.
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
                // The special-area banner follows the banner type from the last search response.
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
                // Status 1 makes the list's scroll listener track pages and any pending history
                // entry.
                myScorllListener2_2.setStatus(1);
                initJobList();
                page_type = 1;
                // Button counts are updated later on the main thread, after the current work
                // finishes.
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
                // Records use the pullable list in refreshLayout instead of the swipe list, and
                // page by pulling in either direction.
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

                // Opens on the applications sub-tab at page 0.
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
                // Notifications come from the local chat-list database, which is read
                // synchronously and closed before the list is used.
                DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(this);
                ArrayList<IM_List> imList = dbUtilityIMList.getList();
                dbUtilityIMList.close();
                if (imList.size() > 0) {
                    imAdapter = new IMAdapter(this, this, imList);
                    mRecyclerView2.setAdapter(imAdapter);
                    dividerItemDecoration.setHeight(1);
                } else {
                    // An empty chat list shows NoValueAdapter type 4 without dividers.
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

                // Cached member info is shown at once. Without it, the info is fetched with the
                // loading dialog and the adapter is built when it arrives.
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

    /**
     * Records the tab for handleBack and rewires the header back arrow, removing the old listener
     * first. On the search tab, the header is shown only while a panel is open.
     */
    private void setupBackButton(int position) {
        functionType = position;
        IV_condition_Back3.setOnClickListener(null);

        switch (position) {
            case 1: // 職務搜尋頁面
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
                        switchToSearchTab();
                        global.resetToNormalMode();
                    }
                });
                break;
        }
    }

    /**
     * Back key order: close the sort layer, otherwise close the open panel, otherwise leave the
     * current tab. Panel 8 applies the typed keyword, panels 9 and 10 return to the filter panel,
     * and other panels are applied as on confirm.
     */
    @Override
    public void handleBack() {
        // 判斷目前功能頁面
        if (isInSortSelection) { // 排序層
            hideSortLayer();
            return;
        } else if (search_type > 0) { // 工作搜尋層
            switch (search_type) {
                case 8:
                    keyWord = ED_Search.getText().toString();
                    new hideIME(this);
                    enter_Button_Click();
                    return;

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
            // From the search tab, back goes to the home screen, reusing an existing home activity
            // on the stack, and this screen finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    // 初始化所有 UI 元件
    private void initView() {
        // Binds every view and sets up the lists. hideSortLayer calls this again after
        // setContentView, so each field is rebound to the new layout's views, and any state kept
        // only in the old views is lost.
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
        // mRecyclerView uses a vertical layout manager; its first visible row and child count
        // drive onPullDown.
        layoutManager = new LinearLayoutManager(this);


        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        //分隔線
        dividerItemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL ,new ColorDrawable(Color.parseColor("#c8c8c8")));
        // The same DividerItemDecoration instance is added to both mRecyclerView and
        // mRecyclerView2, so any setHeight call changes the dividers of both lists.
        dividerItemDecoration.setHeight(1);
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
        // The scroll listener handles the page display, saving history and count_line fades;
        // setFunction sets its status for each tab.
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
        // The offset i is 0 when the bar is fully expanded and negative while it collapses, and
        // the stored value is its negation: 120 when collapsed by 120 pixels.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i)
            {
                appBarLayout_height = -i;
            }
        });

        //---
        item_five_bar = findViewById(R.id.item_five_bar);
        // One-shot listener: it removes itself on the first layout and records the bar's height,
        // so later layouts do not update it.
        item_five_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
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
        // Same one-shot height capture, for bottom_line3.
        bottom_line3.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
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
        // Tapping the condition summary opens the keyword panel together with the confirm bar.
        condition_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_Button_Click(8);
                item_search_btn_bar.setVisibility(View.VISIBLE);
            }
        });
        //---------------------------------------------
        //搜尋關鍵字 - 佈局
        //---------------------------------------------
        LL_dl_his = (LinearLayout) findViewById(R.id.LL_dl_his);
        // Clears all history. The server is told first, with "ALL", and the local table and list
        // are emptied only after it succeeds.
        LL_dl_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Api_HistoryUpdate(Activity_FindJob.this, "ALL", new Post_method() {
                    @Override
                    public void method_OK(String data) {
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
        // Sort controls exist only when advanced search is allowed. Every stored sort type shows
        // the same label here.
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
        // Clearing the box runs the text watcher, which shows history and hot keywords for empty
        // text.
        sd_close = (ImageView)findViewById(R.id.sd_close);
        sd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ED_Search.setText("");
            }
        });
        ED_Search_w = findViewById(R.id.ED_Search_w);
        sd_close2 = (ImageView) findViewById(R.id.sd_close2);
        sd_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Tabs map to panel types: area 2, metro 3, park 11, school 4, map 5.
        // setItem_condition4(0) selects the tab of the chosen panel, which calls back here with a
        // type that already equals search_type, so no selections are cleared. Selecting a tab that
        // is already selected calls onTabReselected instead, which does nothing.
        if (tabLayoutLocation != null) {
            tabLayoutLocation.removeAllTabs();
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("地區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("捷運"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("園區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("校區"));
            tabLayoutLocation.addTab(tabLayoutLocation.newTab().setText("地圖"));
            tabLayoutLocation.setTabIndicatorAnimationMode(TabLayout.INDICATOR_ANIMATION_MODE_LINEAR);
            tabLayoutLocation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    switch (position) {
                        case 0: // 地區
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
        // Panels start hidden, and the button counts show whatever selections survive a
        // re-initialisation.
        hideItemCondition();
        updateButtonCounts();
    }//initView

    ////////////////////////////////////////////////////////////
    // 設定小眼鏡左上角CLOSE返回鈕
    private void setupSearchBackButton() {
        // Header back inside a search panel empties the tag bar and applies the panel's selections
        // through enter_Button_Click.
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

    /**
     * Wires paging, the bottom navigation, the search buttons, the text boxes, and the confirm and
     * clear buttons. Like initView, it runs again after the sort layer closes.
     */
    private void viewCtrl() {
        //下拉更新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout mLayout) {
                // Loads the next page only when one exists, and the pull always finishes with
                // success state 0.
                pageAction = PageAction.NEXT;
                if(under_nowPage +1 < under_totalPage) changePage(under_nowPage + 1);
                else  Toast.makeText(Activity_FindJob.this, "已至最後一頁", Toast.LENGTH_SHORT).show();
                mLayout.loadmoreFinish(0);
            }

            @Override
            public void onRefresh(PullToRefreshLayout mLayout) {
                // Pulling down on page 0 reloads it as a fresh list; on any later page it loads
                // the page before and prepends it.
                if(under_nowPage == 0) pageAction = PageAction.CHANGE; else pageAction = PageAction.BACK;
                changePage(under_nowPage -1 > 0 ? under_nowPage -1 : 0);
                mLayout.refreshFinish(0);
            }
            @Override
            public void onPullDown() {
                // Expands the app bar when the user pulls at the top of a short list with fewer
                // than five child views.
                boolean atTop = layoutManager.findFirstVisibleItemPosition() == 0;
                boolean noItems = layoutManager.getChildCount() < 5;
                if (atTop & noItems) app_bar.setExpanded(true);
            }
        });
        //下拉更新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads page 0 into a new adapter; nulling the adapter makes
                // postHistorySearch show the loading dialog.
                pageAction = PageAction.CHANGE;
                searchListAdapter = null;
                changePage(0);
            }
        });
        //顯示分頁
        IV_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists one-based page labels and loads the chosen page as a fresh list, so
                // choosing label "3" loads page 2. No dialog opens while the total page count is
                // 0.
                pageAction = PageAction.CHANGE;
                //先取得 totalPage 的值
                int totalPage = under_totalPage;
                if(global.isTesting) Log.e("yabe","totalPage="+totalPage);
                if (totalPage != 0){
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
                            changePage( Integer.parseInt(pageArray[id]) - 1);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 按下背景時變色
        RL_Home.setOnClickListener(this);
        // Press highlighting only; returning false lets the click listener still run.
        RL_Home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    TV_Home.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_off));
                    ImageView IV_Home = findViewById(R.id.IV_Home); IV_Home.setImageResource(R.drawable.icon_home);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    TV_Home.setTextColor(ContextCompat.getColor(view.getContext(), R.color.btn_tab_on));
                    ImageView IV_Home = findViewById(R.id.IV_Home); IV_Home.setImageResource(R.drawable.icon_home_on);
                }
                return false;
            }
        });

        RL_Search.setOnClickListener(this);
        RL_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The current tab keeps its highlight. Other tabs light up while touched and turn
                // off on release or cancel.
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

        // Opens the keyword panel and hides the bottom navigation and the footer banner.
        search_bar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_Button_Click(8);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                item_five_bar.setVisibility(View.GONE);
                RL_search2_banner.setVisibility(View.GONE);
            }
        });

        // Opens the location panel; setItem_condition4(0) inside it picks the tab from the current
        // selections.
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
                // Opens the advanced filter panel (type 1).
                search_Button_Click(1);
            }
        });

        // Both reset controls clear every condition and run a default search.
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

        // Both icons open the search history panel (7); the second also hides the keyboard.
        sd_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_Button_Click(7);
            }
        });
        sd_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideIME hideIME = new hideIME(Activity_FindJob.this);
                search_Button_Click(7);
            }
        });

        // While bottom_line5 is visible, back opens the home screen without finishing this one;
        // otherwise the open panel is applied.
        IV_search_bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_line1_3.setVisibility(View.GONE);
                if(bottom_line5.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(Activity_FindJob.this, Activity_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Activity_FindJob.this.startActivity(intent);
                }else enter_Button_Click();
            }
        });
        // Back from the keyword panel uses the typed text as the keyword, applies it, and brings
        // back the navigation and the banner.
        IV_condition_Back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyWord = ED_Search.getText().toString();
                hideIME indh = new hideIME(Activity_FindJob.this);
                enter_Button_Click();
                item_search_btn_bar.setVisibility(View.GONE);
                bottom_line5.setVisibility(View.VISIBLE);
                item_five_bar.setVisibility(View.VISIBLE);
                RL_search2_banner.setVisibility(View.VISIBLE);
            }
        });

        // Default header back handler; setupBackButton and setupSearchBackButton replace it when
        // tabs or panels change.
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

        // Returning false leaves the tap to the click listener.
        IV_condition_Back3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                // Skips exactly one change after a programmatic setText, then clears the flag.
                if (dontSendKeyWord){
                    dontSendKeyWord = false;
                    return;
                }
                // Every other edit asks for suggestions or shows history (see postkeyWord).
                postkeyWord(s.toString());
            }
        });

        ED_Search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 鍵事件是否為ENTER鍵
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Both branches do the same thing: the typed text, empty or not, becomes the
                    // keyword and the search runs. Returning true consumes the key.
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
                // Filters the work-category menu by the trimmed text. In the work panel, the
                // confirm label follows whether any text is present.
                String searchText = s.toString().trim();

                searchMenuItems(searchText);
                if(search_type == 6)  setConfirmButtonText(search_type);
            }

        });

        ED_Search_w.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 鍵事件是否為ENTER鍵
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the key-down event runs the search, so one press applies it once.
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
                // Clear acts only on the open panel. Panel 1 clears the filter and its job lists;
                // 2, 3, 4 and 11 empty their list and rebuild the panel; 5 drops the map condition
                // and moves to the area tab; 6 clears the name filter and the work list; 8 clears
                // the keyword box; 9 and 10 empty their lists.
                switch (search_type) {
                    case 1://filter_button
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
                        // search_type is set to 2 before the call, so setItem_condition4 sees no
                        // type change and keeps the other location lists.
                        search_type = 2;
                        setItem_condition4(search_type);
                        if (tabLayoutLocation != null) {
                            tabLayoutLocation.selectTab(tabLayoutLocation.getTabAt(0));
                        }
                        break;
                    case 6://job_button
                        ED_Search_w.setText("");
                        workResultList.clear();
                        to_work();
                        break;
                    case 8://search_bar_button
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
                // The keyword box is always read here, even when a different panel is being
                // confirmed.
                keyWord = ED_Search.getText().toString();
                hideIME indh = new hideIME(Activity_FindJob.this);
                enter_Button_Click();
                if (global.isTesting) Log.e("yabe","confirm_button_container search_type: "+search_type);

                // search_type is read after enter_Button_Click, which sets it to 0 when it applies
                // the panel. A remaining 1 means the filter panel is still open (bad salary, or a
                // return from the job lists), 5 means no location was available, and 6 means only
                // the name filter was cleared.
                if (search_type == 1) {//filter_button
                    // After an early return from the filter panel, the navigation comes back only
                    // when the confirm bar is hidden.
                    if (!(item_search_btn_bar.getVisibility() == View.VISIBLE)) {
                        item_search_btn_bar.setVisibility(View.GONE);
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                    }
                }
                else if (search_type == 5 || search_type == 6 || search_type == 9 || search_type == 10) {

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
                // Collapsing always hides the tag bar; expanding shows it again unless the count
                // reads "0/10".
                if (selOpen) {
                    IV_sv_open.setImageResource(R.drawable.icon_sort_close_w);
                    FL_sv.setVisibility(View.GONE);
                    selOpen = false;
                } else {
                    IV_sv_open.setImageResource(R.drawable.icon_sort_open_w);
                    //檢查篩選項目是否為0
                    String filterText = TV_FilterCount.getText().toString();
                    if (!filterText.equals("0/10")) {
                        FL_sv.setVisibility(View.VISIBLE);
                    }
                    // 如果篩選項目為0，不顯示FL_sv
                    selOpen = true;
                }
            }
        });
    }

    /**
     * Clears the keyword, the filter, every selection list and the map condition. It then
     * refreshes the summary, runs a default search from page 0 and updates the button counts.
     */
    private void resetSearchItem() {
        keyWord = "";
        ED_Search.setText(keyWord);
        filterModel.clean();
        zoneResultList.clear();
        schoolResultList.clear();
        workResultList.clear();
        metroResultList.clear();
        jobResultList.clear();
        hide_jobResultList.clear();
        parkResultList.clear();
        selectResultMap = null;
        setSearch_text();
        pageAction = PageAction.CHANGE;
        postJobListSearch(true);
        updateButtonCounts();
    }

    /**
     * Pull-to-refresh reloads page 0, so it is allowed only while page 0 is shown.
     */
    private void setCanPull() {
        mSwipeRefreshLayout.setEnabled(under_nowPage == 0);
    }

    private void setNotPull() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Every click routed here first hides the footer banner and the history layer; the search tab
     * shows the banner again if one was loaded.
     */
    @Override
    public void onClick(View v) {
        search_banner_image.setVisibility(View.GONE);
        close_search2_banner_image.setVisibility(View.GONE);
        bottom_line1_3.setVisibility(View.GONE);

        if (v == RL_Home) {
            // finish is overridden below and may open the home screen.
            finish();
        } else if (v == RL_Search) {
            // The mode reset runs on every tap of the search tab, even when that tab is already
            // shown.
            global.resetToNormalMode();

            if (FunctionSet != 1) {
                bottom_line5.setVisibility(View.VISIBLE);
                hideItemCondition();
                Activity_IM.IM_in_where = "other";
                setFunction(1);

                if (haveUrldl) {
                    search_banner_image.setVisibility(View.VISIBLE);
                    close_search2_banner_image.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == RL_GoodJob) {
            if (FunctionSet != 2) {
                // The tab switches only inside checkLoginAfter of Dialog_Please_Login.
                Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                    @Override
                    public void checkLoginAfter() {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "other";
                        setFunction(2);
                    }
                };
                dialog_please_login.show();
            }
        } else if (v == RL_IM) {
            // Unlike the other tabs, the check for the current tab sits inside the callback, so
            // the dialog is shown even when already on the notification tab.
            Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                @Override
                public void checkLoginAfter() {
                    if (FunctionSet != 3) {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "list";
                        setFunction(3);
                    }
                }
            };
            dialog_please_login.show();
        } else if (v == RL_More) {
            if (FunctionSet != 4) {
                Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                    @Override
                    public void checkLoginAfter() {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "other";
                        setFunction(4);
                    }
                };
                dialog_please_login.show();
            }
        }else if (v == TV_button1) {
            // Record sub-tabs: applications and favorites each reload from page 0.
            hideItemCondition();
            setGoodWorkButton(0);
            postRecruitedrecord(0);
        }else if (v == TV_button2) {
            hideItemCondition();
            setGoodWorkButton(1);
            postFavorep(0);
        }


    }

    /**
     * Loads newPage of the current list. On the search tab, NEXT is sent only when the total is
     * known and another page exists, while BACK and CHANGE are always sent. Records and favorites
     * scroll to the top and reload the requested page.
     */
    private void changePage(int newPage) {
        if (global.isTesting) Log.e("get you", "changePage: " + newPage);
        if (page_type == 1) {
            if (global.isTesting) Log.e("get you", "under_totalPage: " + under_totalPage);
            if (global.isTesting) Log.e("get you", "under_nowPage: " + under_nowPage);
            if (pageAction == PageAction.NEXT && under_totalPage != 0 && under_nowPage + 1 < under_totalPage) {
                postHistorySearch(search_Obj, newPage, true, false);
            } else if (pageAction == PageAction.BACK || pageAction == PageAction.CHANGE) {
                postHistorySearch(search_Obj, newPage, true, false);
            }

        } else {
            if (page_type == 21) {
                initCoordinator();
                postRecruitedrecord(newPage);
                setShowAnimation(count_line, 200, false);
            } else if (page_type == 22) {
                initCoordinator();
                postFavorep(newPage);
                setShowAnimation(count_line, 200, false);
            }
        }
    }

    /**
     * Scrolls both lists to the top and expands the app bar; several callers use it before they
     * change the list content.
     */
    private void initCoordinator() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        if (mRecyclerView2 != null) {
            mRecyclerView2.scrollToPosition(0);
        }
        app_bar.setExpanded(true);
    }

    /**
     * Shows under_nowPage one-based, so page index 0 shows "1".
     */
    private void setPageBar() {
        now_page.setText("" + (under_nowPage + 1));
    }

    /**
     * Mode 0 highlights the applications button and mode 1 the favorites button.
     */
    private void setGoodWorkButton(int mode) {
        TV_button1.setBackgroundResource(mode == 0 ? R.drawable.recruited_touch  : R.drawable.tab_btn_goodwork1);
        TV_button2.setBackgroundResource(mode == 1 ?  R.drawable.savedbs_touch : R.drawable.tab_btn_goodwork2);
        setShowAnimation(count_line, 200, false);
    }

    /**
     * Loads a page of application records. page_type is set before the request so that a retry or
     * changePage targets this list, and the list stays hidden until a response arrives.
     */
    private void postRecruitedrecord(int recruitedPage) {
        vLoading.start();
        page_type = 21;
        refreshLayout.setVisibility(View.GONE);
        total_count2.setText("資料讀取中...");


        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                refreshLayout.setVisibility(View.VISIBLE);
                try {
                    vLoading.stop();
                    JSONObject res_Obj = new JSONObject(postValue);
                    under_totalCount = res_Obj.getInt("r_count");
                    // The page count is computed here as the ceiling of the row count over 10; for
                    // example, 25 records give 2 + 1 = 3 pages.
                    under_totalPage = (under_totalCount / 10) + ((under_totalCount % 10 > 0) ? 1 : 0);
                    under_nowPage = res_Obj.getInt("now_page");
                    total_count2.setText(String.format(getString(R.string.GoodJob_Record), String.valueOf(under_totalCount)));
                    setPageBar();
                    // An empty result shows the type 2 empty view without dividers.
                    if (under_totalCount == 0) {
                        NoValueAdapter noValueAdapter = new NoValueAdapter(Activity_FindJob.this, 2);
                        mRecyclerView.setAdapter(noValueAdapter);
                        dividerItemDecoration.setHeight(0);
                    } else {
                        String json_data = res_Obj.getString("recordList");
                        JSONArray item_jSONArray = new JSONArray(json_data);
                        setJsonArrAdapter(item_jSONArray, 21);
                    }
                    if (RL_f0.getVisibility() != View.VISIBLE)
                        RL_f0.setVisibility(View.VISIBLE);


                } catch (JSONException e) {

                    if (global.isTesting) e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // method_Timeout_OK requests the same page again.
                postRecruitedrecord(recruitedPage);
            }

            @Override
            public void method_Timeout_Cancel() {
                vLoading.stop();
            }

            @Override
            public void method_notConnection() {
                vLoading.stop();
            }
        };
        // The current total page count and row count are passed along with the requested page.
        Api_Recruitedrecord api_recruitedrecord = new Api_Recruitedrecord(this, recruitedPage, under_totalPage, under_totalCount, method);
    }

    /**
     * Same flow as postRecruitedrecord, for favorites. Here the page count comes from the server's
     * total_page, and the empty view is type 3.
     */
    private void postFavorep(int recruitedPage) {
        vLoading.start();
        page_type = 22;
        refreshLayout.setVisibility(View.GONE);
        total_count2.setText("資料讀取中...");
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                refreshLayout.setVisibility(View.VISIBLE);
                try {
                    vLoading.stop();
                    JSONObject res_Obj = new JSONObject(postValue);
                    under_totalCount = res_Obj.getInt("r_count");
                    under_totalPage = res_Obj.getInt("total_page");
                    under_nowPage = res_Obj.getInt("now_page");

                    total_count2.setText(String.format(getString(R.string.GoodJob_Favority), String.valueOf(under_totalCount)));
                    setPageBar();
                    if (under_totalCount == 0) {
                        NoValueAdapter noValueAdapter = new NoValueAdapter(Activity_FindJob.this, 3);
                        mRecyclerView.setAdapter(noValueAdapter);
                        dividerItemDecoration.setHeight(0);
                    } else {
                        JSONArray jobListArray_array = new JSONArray(res_Obj.getString("FavotEPList"));
                        setJsonArrAdapter(jobListArray_array, 22);
                    }

                    if (RL_f0.getVisibility() != View.VISIBLE)
                        RL_f0.setVisibility(View.VISIBLE);
                } catch (JSONException e) {

                    if (global.isTesting) e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                postFavorep(recruitedPage);
            }

            @Override
            public void method_Timeout_Cancel() {
                vLoading.stop();
            }

            @Override
            public void method_notConnection() {

                vLoading.stop();
            }
        };
        Api_Myfavorep api_myfavorep = new Api_Myfavorep(this, recruitedPage, 0, method);
    }

    /**
     * Fetches hot keywords and appends them to hotSearchList as type 3 entries. If the keyword
     * panel is open they are also appended to its adapter, and historyAdapter receives the whole
     * list.
     */
    private void postHotSearch() {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                try {
                    JSONObject res_Obj = new JSONObject(postValue);
                    // isOpen is stored and governs later keyword requests.
                    openPostkeyWord = res_Obj.getBoolean("isOpen");
                    JSONArray list = res_Obj.getJSONArray("keywordList");

                    for (int i = 0; i < list.length(); i++) {
                        hotSearchList.add(new KeyWordModel(3, list.get(i).toString()));
                    }
                    if (search_type == 8) {
                        for (KeyWordModel model : hotSearchList) {
                            keywordAdapter.mData.add(model);
                        }
                        keywordAdapter.notifyDataSetChanged(); // 通知Adapter資料變更
                    }
                    // 如果 historyAdapter 已經初始化，就更新它
                    if (historyAdapter != null) {
                        historyAdapter.setHotSearchKeywords(hotSearchList);
                    }
                    else {
                        if (global.isTesting) {
                            Log.e("DEBUG_FINDJOB", "historyAdapter 為 null，無法更新。");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        };
        Api_KeyWord api_keyWord = new Api_KeyWord(this, method);
        api_keyWord.hotsearch();
    }

    /**
     * Fills the keyword panel for the typed text. Empty text, text longer than 12 characters, or a
     * closed server switch shows local data: each distinct non-empty history keyword, read from
     * the last entry back to the first and marked type 4, followed by the hot keywords. For
     * example, history keywords a, b, a give a then b. Otherwise the server is asked for
     * suggestions.
     */
    private void postkeyWord(String keyWorx) {
        String search_text = ED_Search.getText().toString();
        if (keyWorx.length() == 0 || keyWorx.length() > 12 || !openPostkeyWord) {
            bottom_line1_2.setVisibility(View.GONE);
            sd_image3.setVisibility(View.VISIBLE);
            sd_close.setVisibility(View.GONE);
            // With showKeyWord false, any suggestion response still in flight is ignored.
            showKeyWord = false;
            // 讓adatper顯示搜尋紀錄
            List<KeyWordModel> models = new ArrayList<>();
            // 反轉迴圈遍歷
            histories = dbUtility.getSearchHistory();
            for (int i = histories.size() - 1; i >= 0; i--) {
                try {
                    JSONObject obj = new JSONObject(histories.get(i).jsonObject);
                    String keyword = obj.getString("keyword");
                    if (keyword.length() > 0) {
                        boolean add = true;
                        for (KeyWordModel mm : models) {
                            String kw = mm.word;
                            if (kw.equals(obj.getString("keyword")))  {
                                add = false;
                                break;
                            }
                        }
                        if (add) models.add(new KeyWordModel(4, keyword));
                    }
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            }

            for (KeyWordModel model : hotSearchList) {
                models.add(model);
            }

            // Picking a keyword runs the search at once; dontSendKeyWord stops the setText below
            // from starting another request.
            keywordAdapter = new KeywordAdapter(this, models, search_text) {
                @Override
                public void funKeyWord(String 關鍵字) {
                    item_search_btn_bar.setVisibility(View.GONE);
                    Activity_FindJob.this.keyWord = 關鍵字;
                    dontSendKeyWord = true;
                    ED_Search.setText(Activity_FindJob.this.keyWord);

                    postJobListSearch(true);

                }
            };
            mRecyclerView2.setAdapter(keywordAdapter);
            dividerItemDecoration.setHeight(0);
        } else {
            sd_image3.setVisibility(View.GONE);
            sd_close.setVisibility(View.VISIBLE);
            // Suggestions are requested. The response is shown only if the keyword panel is still
            // open and no local list has replaced it in the meantime.
            showKeyWord = true;
            Api_KeyWord api_keyWord = new Api_KeyWord(this, new Post_method() {
                @Override
                public void method_OK(String postValue) {
                   // The adapter receives the box text at response time, not the text that was
                   // sent.
                   String ttt =  ED_Search.getText().toString();

                    if (search_type == 8&&showKeyWord) {
                        try {
                            JSONObject res_Obj = new JSONObject(postValue);
                            openPostkeyWord = res_Obj.getBoolean("isOpen");
                            List<KeyWordModel> list = new ArrayList<>();
                            JSONArray array = res_Obj.getJSONArray("keywordList");
                            for (int x = 0; x < array.length(); x++) {
                                list.add(new KeyWordModel(1, array.get(x).toString()));
                            }
                            int keywordSize = list.size();
                            // The header shows how many suggestions came back.
                            total_count3.setText("搜尋結果共"+keywordSize+"筆");
                            bottom_line1_2.setVisibility(View.VISIBLE);
                            List<KeyWordModel> models = new ArrayList<>();
                            for (KeyWordModel model : list) {
                                models.add(model);
                            }

                            keywordAdapter = new KeywordAdapter(Activity_FindJob.this, models,ttt) {
                                @Override
                                public void funKeyWord(String 關鍵字) {
                                    item_search_btn_bar.setVisibility(View.GONE);
                                    Activity_FindJob.this.keyWord = 關鍵字;
                                    // dontSendKeyWord is not set on this path, so this setText
                                    // also runs the text watcher.
                                    ED_Search.setText(Activity_FindJob.this.keyWord);

                                    postJobListSearch(true);

                                }
                            };
                            mRecyclerView2.setAdapter(keywordAdapter);
                            dividerItemDecoration.setHeight(0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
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
            api_keyWord.keyword(keyWorx);
        }
    }

    /**
     * Name filter of the work-category panel. Empty text restores the group menu and the default
     * confirm label; any other text lists the matching items.
     */
    private void searchMenuItems(String wordid) {
        if (wordid.length() == 0) {
            bottom_line1_2.setVisibility(View.GONE);
            showOriginalMenu();
            setConfirmButtonText(6);
        } else {
            showSearchResults(wordid);
        }
    }

    /**
     * Shows the group list again and reopens the items of group 0; leftAdapter is null until the
     * panel has been built.
     */
    private void showOriginalMenu() {
        mRecyclerView_Top.setVisibility(View.VISIBLE);
        if (leftAdapter != null) leftAdapter.setRightRecyclerView(0);


    }

    /**
     * Lists every work item whose name contains the keyword (case-sensitive) across all groups,
     * keeping each item's group and item index for handleSearchItemClick. With no match, the group
     * menu is shown, while the header still reports 0 results.
     */
    private void showSearchResults(String keyword) {
        try {
            List<SearchResultItem> searchResults = new ArrayList<>();

            // 搜尋匹配關鍵字的項目
            for (int i = 0; i < Work_jsonArray.length(); i++) {
                JSONObject parentObj = Work_jsonArray.getJSONObject(i);
                JSONArray listArray = parentObj.getJSONArray("list_2");

                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject childObj = listArray.getJSONObject(j);
                    String levelName = childObj.getString("level_2_name");

                    if (levelName.contains(keyword)) {
                        SearchResultItem resultItem = new SearchResultItem(
                                i, j, levelName, childObj.getString("code")
                        );
                        searchResults.add(resultItem);
                    }
                }
            }
            total_count3.setText("搜尋結果共" + searchResults.size() + "筆，請選擇：");
            bottom_line1_2.setVisibility(View.VISIBLE);
            if(searchResults.size()==0){
                showOriginalMenu();
            }else {
                mRecyclerView_Top.setVisibility(View.GONE);
                // 創建並設置適配器
                SearchResultAdapter adapter = new SearchResultAdapter(
                        this,
                        searchResults, keyword,
                        Work_jsonArray, workResultList) {
                    // A tap toggles the item through handleSearchItemClick, which also refreshes
                    // this list.
                    @Override
                    public void onSearchItemClick(int parentPosition, int itemPosition) {
                        handleSearchItemClick(parentPosition, itemPosition);
                    }

                    // updateUI refreshes the count and the tag bar from workResultList.
                    @Override
                    public void updateUI() {
                        TV_FilterCount.setText(workResultList.size() + "/10");
                        updateSelectedItemsBar(workResultList, 6);
                    }
                };

                mRecyclerView_Under.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one work item by group and item index. A selected item is removed. Otherwise item 0,
     * the whole-group entry, first removes the group's other items, and then the item is added if
     * fewer than 10 are selected. Because removal comes first, item 0 can be added with 10 already
     * selected when some belong to its group: with items 2 and 3 of that group among the 10,
     * tapping item 0 leaves 9.
     */
    private void handleSearchItemClick(int parentPosition, int itemPosition) {
        try {
            boolean isExist = false;
            // 檢查項目是否已經存在
            for (Result_Select item : workResultList) {
                if (item.menu_code.equals(Work_jsonArray.getJSONObject(parentPosition)
                        .getJSONArray("list_2")
                        .getJSONObject(itemPosition)
                        .getString("code"))) {
                    isExist = true;
                    workResultList.remove(item);
                    break;
                }
            }

            if (!isExist) {
                // Selecting a single item leaves an already selected item 0 of its group in place.
                if (itemPosition == 0) {
                    // 如果選擇的是"全部以上類別"，清除同group的其他項目
                    for (int i = 1; i < Work_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length(); i++) {
                        Iterator<Result_Select> iterator = workResultList.iterator();
                        while (iterator.hasNext()) {
                            Result_Select selectedItem = iterator.next();
                            JSONObject jsonObj = Work_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i);
                            if (jsonObj.getString("code").equals(selectedItem.menu_code)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                if (workResultList.size() < 10) {
                    workResultList.add(
                            new Result_Select(
                                    Work_jsonArray.getJSONObject(parentPosition)
                                            .getJSONArray("list_2")
                                            .getJSONObject(itemPosition)
                                            .getString("level_2_name"),
                                    Work_jsonArray.getJSONObject(parentPosition)
                                            .getJSONArray("list_2")
                                            .getJSONObject(itemPosition)
                                            .getString("code")
                            )
                    );
                } else {
                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                }
            }

            // 更新UI
            TV_FilterCount.setText(workResultList.size() + "/10");
            updateSelectedItemsBar(workResultList, 6);

            // 重新整理搜尋結果
            String currentSearchText = ED_Search_w.getText().toString().trim();
            // The result list is rebuilt so its checks match the selection; with an empty filter
            // nothing is rebuilt.
            if (!currentSearchText.isEmpty()) {
                showSearchResults(currentSearchText);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches member info into infoObj. It does nothing without a member key or while a request is
     * in flight. setAdapter shows the loading dialog and builds a new member adapter on arrival.
     * reload updates the existing moreAdapter, so it expects the member page to have been built;
     * with check also set, an unchanged photo rebuilds the adapter instead.
     */
    private void postPersoninfo(boolean reload, boolean setAdapter, boolean check) {
        if(new SP_Mem_States(this).getKey().length()==0){
            return;
        }
        if (isPersoninfoLoading) {
            return; // 已經在載入中，避免重複執行
        }
        if (setAdapter) {
            showLoading();
        }
        isPersoninfoLoading = true;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                isPersoninfoLoading = false;
                try {
                    infoObj = new JSONObject(s);
                    if(reload) {
                        if(check && infoObj.getString("photo").equals(moreAdapter.getPhoto())){
                            moreAdapter = new MoreAdapter(Activity_FindJob.this, Activity_FindJob.this, infoObj);
                            mRecyclerView2.setAdapter(moreAdapter);
                            dividerItemDecoration.setHeight(1);
                        }else {
                            moreAdapter.funInfoReload(infoObj);
                        }
                    }
                    if (setAdapter) {
                        moreAdapter = new MoreAdapter(Activity_FindJob.this, Activity_FindJob.this, infoObj);
                        mRecyclerView2.setAdapter(moreAdapter);
                        dividerItemDecoration.setHeight(1);
                        hideLoading();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void method_notConnection() {
                isPersoninfoLoading = false;
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                isPersoninfoLoading = false;
                hideLoading();
            }


            @Override
            public void method_Timeout_OK() {
                isPersoninfoLoading = false;
                hideLoading();
                // The guard is cleared before calling again; otherwise the repeated call would
                // return at once.
                postPersoninfo(reload, setAdapter, check);
            }
        };

        new Api_PersonsetV1(this, true, post_method);
    }

    /**
     * Builds the search request from the current keyword, filter and selections, and sends it for
     * page 0. setSearch_text both refreshes the summary and reports whether any condition is set;
     * with none, the header shows the all-jobs label and nothing is saved to history.
     * back_Button_Click(false) closes the open panel without restoring earlier selections.
     */
    private void postJobListSearch(boolean setAdapter) {
        if (setAdapter) {
            retryCount = 0; // 每次點查詢都重置重試次數
            showLoading();
        }
        if (setAdapter) {
            new hideIME(this);
            showLoading();
        }
        boolean is_sh0w_afc = !setSearch_text();
        showCount = is_sh0w_afc;
        toSetHistory = is_sh0w_afc;
        back_Button_Click(false);
        // page_type is set before the request, so a timeout retry resends a search.
        page_type=1;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                // A response resets retryCount and cancels the pending timeout, even when this
                // call did not show the dialog.
                retryCount=0;//無重試
                if (loadingTimeoutRunnable != null) {
                    loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
                }
                try {
                    showJobList(s, setAdapter,showCount);

                    // The navigation bar, banner and count row return only when no panel is open.
                    if(search_type==0) {
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                        bottom_line5.setVisibility(View.VISIBLE);
                    }
                }finally {
                    if (setAdapter) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void method_notConnection() {
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                hideLoading();
            }

            @Override
            public void method_Timeout_OK() {
                hideLoading();
            }
        };

        // Work-rule string with one character per flag, '1' for set and '0' for not set, in this
        // order: full time, part time, servitor, a position that is always '0', _24h, exclusive,
        // hide_despatch, despatch, yearslater. For example, full time with despatch gives
        // "100000010".
        String byte_Work_Payment_Rule="";

        if(filterModel.workType.fullTime){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.workType.partTime){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.workType.servitor){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        byte_Work_Payment_Rule+="0";

        if(filterModel.characteristic._24h){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.exclusive){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.exclude.hide_despatch){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.despatch){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.yearslater){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        // The first set flag wins, in the order today, three days, one week, two weeks, one month,
        // and is sent as 1 to 5; no flag gives 0.
        int updated_time;
        if(filterModel.modifyDate.today){
            updated_time=1;
        }else
        if(filterModel.modifyDate.three){
            updated_time=2;
        }else
        if(filterModel.modifyDate.oneWeek){
            updated_time=3;
        }else
        if(filterModel.modifyDate.twoWeek){
            updated_time=4;
        }else
        if(filterModel.modifyDate.oneMonth){
            updated_time=5;
        }else {
            updated_time=0;
        }

        // Five characters for day, night, allNight, holiday and turn; night with turn gives
        // "01001", the same format that initHistroy and link parsing read.
        String WorkingTime="";
        if(filterModel.workingTime.day){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.night){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.allNight){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.holiday){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.turn){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        // Welfare codes are sent as strings; yearslater is not sent here but in the work-rule
        // string.
        JSONArray Welfare = new JSONArray();
        if (filterModel.characteristic.experienceFree) {
            Welfare.put("sf02");
        }
        if(filterModel.characteristic.bigBusiness){
            Welfare.put("sf23");
        }

        if(filterModel.charm.fortyThousand){
            Welfare.put("sf11");
        }
        if(filterModel.charm.sevenHundredThousand){
            Welfare.put("sf12");
        }
        if(filterModel.charm.fourteenMonths){
            Welfare.put("sf13");
        }
        if(filterModel.charm.highBonus){
            Welfare.put("sf14");
        }
        if(filterModel.charm.overseas){
            Welfare.put("sf17");
        }

        // Other conditions are sent as codes 7, 8 and 6, the same codes that link parsing reads
        // from nows.
        JSONArray Other = new JSONArray();
        if (filterModel.other.oldPeople) {
            Other.put("7");
        }
        if (filterModel.other.twoWork) {
            Other.put("8");
        }
        if (filterModel.other.orz) {
            Other.put("6");
        }

        // Each selection list is sent as an array of its menu codes.
        JSONArray is_Zone = new JSONArray();
        for (Result_Select r1 : zoneResultList) {
            is_Zone.put(r1.menu_code);
        }
        JSONArray is_School = new JSONArray();
        for (Result_Select r1 : schoolResultList) {
            is_School.put(r1.menu_code);
        }

        JSONArray is_Work= new JSONArray();
        for(Result_Select r1:workResultList){
            is_Work.put(r1.menu_code);
        }

        JSONArray is_Metro= new JSONArray();
        for(Result_Select r1:metroResultList){
            is_Metro.put(r1.menu_code);
        }

        JSONArray is_park= new JSONArray();
        for(Result_Select r1:parkResultList){
            is_park.put(r1.menu_code);
        }

        JSONArray is_Job= new JSONArray();
        for(Result_Select r1:jobResultList){
            is_Job.put(r1.menu_code);
        }

        JSONArray is_hide_Job= new JSONArray();
        for(Result_Select r1:hide_jobResultList){
            is_hide_Job.put(r1.menu_code);
        }

        // Vacation types are sent as the numbers 1 to 4.
        JSONArray is_vacType= new JSONArray();
        if(filterModel.vacation.provision){
            is_vacType.put(1);
        }
        if(filterModel.vacation.twoDays){
            is_vacType.put(2);
        }
        if(filterModel.vacation.oneDays){
            is_vacType.put(3);
        }
        if(filterModel.vacation.scheduling){
            is_vacType.put(4);
        }

        // Work years and pay type come from FilterModel's own getters.
        int workyears_begin = filterModel.getWorkyearsBegin();
        int workyears_end = filterModel.getWorkyearsEnd();
        int paytype = filterModel.getSalaryType();
        int salary_begin = 0;
        int salary_end = 0;
        // A paytype of 0 sends 0 for both bounds. In the yearly case only the lower bound comes
        // from coco and the end stays 0. Otherwise a range is sent only when at least one
        // bound is positive.
        if(paytype!=0){
            // Example: monthly with begin 30000 and end 0 sends 30000 and 0. Yearly with coco
            // 500000 sends 500000 and 0, whatever SalaryEnd holds.
            if(filterModel.salary.year){
                salary_begin=filterModel.salary.coco;
            }else {
                if(filterModel.salary.SalaryEnd>0||filterModel.salary.SalaryBegin>0){
                    salary_begin = filterModel.salary.SalaryBegin;
                    salary_end = filterModel.salary.SalaryEnd;
                }
            }
        }
        // At most one map object is sent, holding coordinates, travel mode and time range.
        JSONArray googMap = new JSONArray();
        if(selectResultMap!=null){
            JSONObject map = new JSONObject();
            try {
                map.put("x",selectResultMap.x);
                map.put("y",selectResultMap.y);
                map.put("cType",selectResultMap.cType);
                map.put("roundMin",selectResultMap.roundMin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            googMap.put(map);
        }
        // Hidden company ids are read from the local database on every search, so a newly hidden
        // company is left out from the next request.
        JSONArray HideEntArray = new JSONArray();
        if(dbUtility==null) {
            dbUtility = new DBUtility(Activity_FindJob.this);
        }
        List<HidePModel> hideList = dbUtility.getHideList();
        for(HidePModel m:hideList) {
            HideEntArray.put(m.p_id);
        }
        // The returned request object is kept in search_Obj so that paging, retries, sorting and
        // history reuse the same conditions; the response arrives in post_method.
        search_Obj = new Api_GetJobList().to_Search(
                this,
                keyWord,
                byte_Work_Payment_Rule,
                is_Work,
                is_Job,
                is_hide_Job,
                is_Zone,
                is_School,
                is_park,
                is_Metro,
                Welfare,Other,googMap,HideEntArray,
                is_vacType,global.getSortType(this),updated_time,workyears_begin,workyears_end,paytype,salary_begin,salary_end,WorkingTime,
                filterModel.exclude.hide_noMoney,
                0,
                post_method
                );
    }

    /**
     * Sends a stored request for page now. The object becomes search_Obj and is refreshed with the
     * current hidden ids and sort type before sending, so the caller's object changes too. With
     * setAdapter and no adapter, the loading dialog shows; with an adapter, the adapter is told
     * whether this page is the last.
     */
    private void postHistorySearch(JSONObject search_Obj, int now, boolean setAdapter, boolean fromHome) {
        this.search_Obj = search_Obj;
        if (setAdapter) {
            if (searchListAdapter == null) {
                mSwipeRefreshLayout.setRefreshing(false);
                showLoading();
            } else {
                // For example, now 4 with 5 pages in total marks the last page as finished
                // loading.
                searchListAdapter.setLoadLastFinish(now + 1 == under_totalPage);
            }
        }
        page_type=1;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                // Unless the call came from the home flow, a fresh-list response closes any open
                // panel through back_Button_Click(true).
                if (!fromHome) {
                    if (Activity_FindJob.this.pageAction == PageAction.CHANGE) {
                        back_Button_Click(true);
                    }
                }
                // Off the search tab, the response updates the cached rows only, so initJobList
                // can show them later.
                if (FunctionSet == 1) {
                    showJobList(s, true,showCount);
                    if(search_type==0) {
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                        bottom_line5.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                updateButtonCounts();
                            }
                        });
                    }
                } else {
                    showJobList(s, false,showCount);
                }
            }

            @Override
            public void method_notConnection() {
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                hideLoading();
            }

            @Override
            public void method_Timeout_OK() {
                hideLoading();
            }
        };
        // If adding the hidden ids or the sort type fails, the dialog is hidden but the request is
        // still sent.
        try {
            JSONArray HideEntArray = new JSONArray();
            if(dbUtility==null) {
                dbUtility = new DBUtility(Activity_FindJob.this);
            }
            List<HidePModel> hideList = dbUtility.getHideList();
            for(HidePModel m:hideList) {
                HideEntArray.put(m.p_id);
            }
            search_Obj.put("HideEntList", HideEntArray);
            search_Obj.put("SortType", global.getSortType(Activity_FindJob.this));
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
        }

        new Api_GetJobList(this, search_Obj, now, post_method);
    }

    /**
     * Resets every condition and rebuilds it from a saved request object. A missing key throws
     * JSONException, which stops the rebuild at that point and keeps what was set before it. Codes
     * not found in the catalogs are dropped.
     */
    private void initHistroy(JSONObject search_Obj) {
        try {
            if(global.isTesting)
                Log.e("yabelog", "search_Obj: " + search_Obj.toString());
            String keyword, workType;
            filterModel.clean();
            zoneResultList.clear();
            parkResultList.clear();
            schoolResultList.clear();
            workResultList.clear();
            metroResultList.clear();
            jobResultList.clear();
            hide_jobResultList.clear();
            selectResultMap = null;
            keyWord = keyword = search_Obj.getString("keyword");
            // Writing the keyword into ED_Search runs its watcher, unless the caller has set
            // dontSendKeyWord.
            ED_Search.setText(keyword);
            if(search_Obj.has("hideNoMoney")&&search_Obj.getBoolean("hideNoMoney")){
                filterModel.exclude.hide_noMoney = true;
            }
            workType = search_Obj.getString("workType");
            // The string holds one flag per position, and only the character '1' counts. Position
            // 3 and anything past 8 are skipped. Example: "11000010" sets fullTime, partTime and
            // hide_despatch.
            for(int i = 0;i<workType.length();i++){
                if(workType.charAt(i) == '1'){

                    switch (i){
                        case 0:
                            filterModel.workType.fullTime = true;
                            break;
                        case 1:
                            filterModel.workType.partTime = true;
                            break;
                        case 2:
                            filterModel.workType.servitor = true;
                            break;
                        case 4:
                            filterModel.characteristic._24h = true;
                            break;
                        case 5:
                            filterModel.characteristic.exclusive = true;
                            break;
                        case 6:
                            filterModel.exclude.hide_despatch = true;
                            break;
                        case 7:
                            filterModel.characteristic.despatch = true;
                            break;
                        case 8:
                            filterModel.characteristic.yearslater = true;
                            break;
                    }
                }

            }
            // Each saved code list is matched against every group and item of its catalog: work
            // codes, job codes, hidden job codes, zones, schools, metro stations and parks, in
            // that order.
            for(int i = 0;i<search_Obj.getJSONArray("WcodeList").length();i++){
                for(int j = 0;j<Work_jsonArray.length();j++){
                    for(int z = 0;z<Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("WcodeList").getString(i))){
                            workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("JcodeList").length();i++){
                for(int j = 0;j<Job_jsonArray.length();j++){
                    for(int z = 0;z<Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("JcodeList").getString(i))){
                            jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("HideJcodeList").length();i++){
                for(int j = 0;j<Job_jsonArray.length();j++){
                    for(int z = 0;z<Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("HideJcodeList").getString(i))){
                            hide_jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("ZoneList").length();i++){
                for(int j = 0;j<Location_ex_jsonArray.length();j++){
                    for(int z = 0;z<Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("ZoneList").getString(i))){
                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("SchoolList").length();i++){
                for(int j = 0;j<School_jsonArray.length();j++){
                    for(int z = 0;z<School_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("SchoolList").getString(i))){
                            schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("MetroSiteList").length();i++){
                for(int j = 0;j<Metro_jsonArray.length();j++){
                    for(int z = 0;z<Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("MetroSiteList").getString(i))){
                            metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("Indzonecode").length();i++){
                for(int j = 0;j<Park_jsonArray.length();j++){
                    for(int z = 0;z<Park_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("Indzonecode").getString(i))){
                            parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            // Welfare codes map back to flags, and sf20 sets yearslater.
            for(int i = 0;i<search_Obj.getJSONArray("charmList").length();i++){
                switch (search_Obj.getJSONArray("charmList").getString(i)){
                    case "sf02":
                        filterModel.characteristic.experienceFree = true;
                        break;
                    case "sf11":
                        filterModel.charm.fortyThousand = true;
                        break;
                    case "sf12":
                        filterModel.charm.sevenHundredThousand = true;
                        break;
                    case "sf13":
                        filterModel.charm.fourteenMonths = true;
                        break;
                    case "sf14":
                        filterModel.charm.highBonus = true;
                        break;
                    case "sf17":
                        filterModel.charm.overseas = true;
                        break;
                    case "sf20":
                        filterModel.characteristic.yearslater = true;
                        break;
                    case "sf23":
                        filterModel.characteristic.bigBusiness = true;
                        break;
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("nowsList").length();i++){
                switch (search_Obj.getJSONArray("nowsList").getString(i)){
                    case "6":
                        filterModel.other.orz = true;
                        break;
                    case "7":
                        filterModel.other.oldPeople = true;
                        break;
                    case "8":
                        filterModel.other.twoWork = true;
                        break;
                }
            }

            // Only one map condition is kept, so with several entries the last one wins. The map
            // label is not rebuilt here.
            for(int i = 0;i<search_Obj.getJSONArray("MapList").length();i++){
                if(selectResultMap == null){
                    selectResultMap = new SelectResultMap();
                }
                selectResultMap.x = search_Obj.getJSONArray("MapList").getJSONObject(i).getDouble("x");
                selectResultMap.y = search_Obj.getJSONArray("MapList").getJSONObject(i).getDouble("y");
                selectResultMap.cType = search_Obj.getJSONArray("MapList").getJSONObject(i).getInt("cType");
                selectResultMap.roundMin = search_Obj.getJSONArray("MapList").getJSONObject(i).getInt("roundMin");
            }
            for(int i = 0;i<search_Obj.getJSONArray("HDList").length();i++){
                switch (search_Obj.getJSONArray("HDList").getString(i)){
                    case "1":
                        filterModel.vacation.provision = true;
                        break;
                    case "2":
                        filterModel.vacation.twoDays = true;
                        break;
                    case "3":
                        filterModel.vacation.oneDays = true;
                        break;
                    case "4":
                        filterModel.vacation.scheduling = true;
                        break;
                }
            }
            // Modify date 1 to 5 sets one flag and clears whatever; 0 or any other value leaves
            // the date filter unset.
            switch (search_Obj.getInt("ModifyDateSel")){
                case 5:
                    filterModel.modifyDate.oneMonth = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 4:
                    filterModel.modifyDate.twoWeek = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 3:
                    filterModel.modifyDate.oneWeek = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 2:
                    filterModel.modifyDate.three = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 1:
                    filterModel.modifyDate.today = true;
                    filterModel.modifyDate.whatever = false;
                    break;
            }
            workType = search_Obj.getString("WorkingTime");
            // Same position-flag format as workType, reusing that variable, in the order day,
            // night, allNight, holiday, turn. Example: "10001" sets day and turn.
            for(int i = 0;i<workType.length();i++){
                if(workType.charAt(i) == '1'){

                    switch (i){
                        case 0:
                            filterModel.workingTime.day= true;
                            break;
                        case 1:
                            filterModel.workingTime.night= true;
                            break;
                        case 2:
                            filterModel.workingTime.allNight= true;
                            break;
                        case 3:
                            filterModel.workingTime.holiday= true;
                            break;
                        case 4:
                            filterModel.workingTime.turn= true;
                            break;
                    }
                }

            }
            // A pay type above 0 clears whatever and sets the matching flag; for yearly,
            // SalaryBegin also becomes coco. Begin and end are copied for every pay type.
            int SalaryType = search_Obj.getInt("SalaryType");
            if(SalaryType >0){
                filterModel.salary.whatever = false;
                switch (SalaryType){
                    case 4:
                        filterModel.salary.year = true;
                        filterModel.salary.coco = search_Obj.getInt("SalaryBegin");
                        break;
                    case 3:
                        filterModel.salary.day = true;
                        break;
                    case 2:
                        filterModel.salary.time = true;
                        break;
                    case 1:
                        filterModel.salary.month = true;
                        break;
                }
                filterModel.salary.SalaryBegin = search_Obj.getInt("SalaryBegin");;
                filterModel.salary.SalaryEnd = search_Obj.getInt("SalaryEnd");;
            }
            int qualificationBagin;
            int qualificationEnd;
            // Work years become option flags. Begin 0 sets under, with the end selecting the
            // option: 1, 3, 5, 7 and 10 give qualification1 to 5. Otherwise the begin picks
            // qualification1 to 5 the same way; end 0 sets over, and a higher end sets between
            // plus qualification6 upward by how many options lie above the begin. For example,
            // begin 3 and end 7 set qualification2, between and qualification7.
            qualificationBagin = search_Obj.getInt("workyearsBegin");
            qualificationEnd = search_Obj.getInt("workyearsEnd");
            if(qualificationBagin >0||qualificationEnd >0){
                filterModel.qualification.whatever = false;
                if(qualificationBagin == 0){
                    filterModel.qualification.under = true;
                    if(qualificationEnd == 1){
                        filterModel.qualification.qualification1 = true;
                    }else if(qualificationEnd == 3){
                        filterModel.qualification.qualification2 = true;
                    }else if(qualificationEnd == 5){
                        filterModel.qualification.qualification3 = true;
                    }else if(qualificationEnd == 7){
                        filterModel.qualification.qualification4 = true;
                    }else if(qualificationEnd == 10){
                        filterModel.qualification.qualification5 = true;
                    }
                }else{
                    switch (qualificationBagin){
                        case 1:
                            filterModel.qualification.qualification1 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 3){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 5){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification8 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification9 = true;
                            }
                            break;
                        case 3:
                            filterModel.qualification.qualification2 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 5){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification8 = true;
                            }
                            break;
                        case 5:
                            filterModel.qualification.qualification3 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }
                            break;
                        case 7:
                            filterModel.qualification.qualification4 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }
                            break;
                        case 10:
                            filterModel.qualification.qualification5 = true;
                            filterModel.qualification.over = true;
                            break;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a readable summary of all conditions into condition_text and returns true when there
     * are none. Parts are joined with '+' in a fixed order: keyword, location, work and job names,
     * flag labels, work years, salary, map label, hidden jobs; a leading '+' is dropped. When the
     * box is empty, the stored keyWord is put back into it.
     */
    private boolean setSearch_text() {
        String searchText = "";
        if (ED_Search.length()!=0)
            searchText = ED_Search.getText().toString();
        if (searchText.length()==0 && keyWord.length()>0) {
            // Putting keyWord back into ED_Search runs its text watcher.
            searchText = keyWord;
            ED_Search.setText(searchText);
        }
        for (Result_Select select : zoneResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : schoolResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : workResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : metroResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : parkResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : jobResultList)
            searchText+= "+" + select.Title;
        searchText+=(filterModel.workType.fullTime?"+全職":"");
        searchText+=(filterModel.workType.partTime?"+兼職":"");
        searchText+=(filterModel.workType.servitor?"+工讀":"");
        searchText+=(filterModel.characteristic.exclusive?"+獨家":"");
        searchText+=(filterModel.characteristic._24h?"+24h":"");
        searchText+=(filterModel.characteristic.despatch?"+派遣":"");
        searchText+=(filterModel.characteristic.experienceFree?"+免經驗":"");
        searchText+=(filterModel.characteristic.bigBusiness?"+大企業":"");
        searchText+=(filterModel.characteristic.yearslater?"+可年後上班":"");
        searchText+=(filterModel.modifyDate.today?"+今日最新":"");
        searchText+=(filterModel.modifyDate.three?"+三日內":"");
        searchText+=(filterModel.modifyDate.oneWeek?"+一週內":"");
        searchText+=(filterModel.modifyDate.twoWeek?"+兩週內":"");
        searchText+=(filterModel.modifyDate.oneMonth?"+一個月內":"");
        searchText+=(filterModel.workingTime.day?"+日班":"");
        searchText+=(filterModel.workingTime.night?"+晚班":"");
        searchText+=(filterModel.workingTime.allNight?"+大夜":"");
        searchText+=(filterModel.workingTime.holiday?"+假日班":"");
        searchText+=(filterModel.workingTime.turn?"+輪班":"");
        searchText+=(filterModel.charm.fortyThousand?"+月薪四萬以上":"");
        searchText+=(filterModel.charm.sevenHundredThousand?"+年薪70萬":"");
        searchText+=(filterModel.charm.fourteenMonths?"+年薪14個月":"");
        searchText+=(filterModel.charm.highBonus?"+高年終":"");
        searchText+=(filterModel.charm.overseas?"+海外工作":"");
        searchText+=(filterModel.other.oldPeople?"+中高齡":"");
        searchText+=(filterModel.other.twoWork?"+二度就業":"");
        searchText+=(filterModel.other.orz?"+接受身障":"");
        searchText+=(filterModel.vacation.provision?"+休假依公司":"");
        searchText+=(filterModel.vacation.twoDays?"+周休二日":"");
        searchText+=(filterModel.vacation.oneDays?"+隔周休":"");
        searchText+=(filterModel.vacation.scheduling?"+排班":"");
        searchText+=(filterModel.exclude.hide_despatch?"+排除派遣":"");
        searchText+=(filterModel.exclude.hide_noMoney?"+排除未顯示薪資":"");
        int yearsBegin = filterModel.getWorkyearsBegin(), yearsEnd = filterModel.getWorkyearsEnd();
        // Work years: begin 0 gives the "or less" text with the end, end 0 gives the "or more"
        // text with the begin, and otherwise a begin-end range is shown.
        if (yearsBegin > 0 || yearsEnd > 0) {
            if (yearsBegin == 0)
                searchText += "+" + yearsEnd + "年以下";
            else if (yearsEnd == 0)
                searchText += "+" + yearsBegin + "年以上";
            else
                searchText +=  "+" + yearsBegin + "-" + yearsEnd + "年";

        }
        int SalaryBegin = 0 , SalaryEnd = 0;
        //抓金額
        if (filterModel.salary.year) {
            // Yearly pay uses coco as the lower bound only, the same rule postJobListSearch
            // applies.
            SalaryBegin = filterModel.salary.coco;
        } else if (filterModel.salary.SalaryBegin > 0 || filterModel.salary.SalaryEnd > 0) {
            SalaryBegin = filterModel.salary.SalaryBegin;
            SalaryEnd = filterModel.salary.SalaryEnd;
        }
        if ((filterModel.salary.month || filterModel.salary.time || filterModel.salary.day || filterModel.salary.year) &&
                (SalaryBegin > 0 || SalaryEnd > 0)) {
            if (filterModel.salary.month)
                searchText +=  "+月薪";
            else if (filterModel.salary.time)
                searchText +=  "+時薪";
            else if (filterModel.salary.day)
                searchText +=  "+日薪";
            else if (filterModel.salary.year)
                searchText +=  "+年薪";
            // Amounts use the default locale's number format, so 30000 may read "30,000". Begin 0
            // gives an "or less" bound, end 0 an "or more" bound, and otherwise a range.
            NumberFormat formatter = NumberFormat.getInstance();
            if (SalaryBegin == 0 )
                searchText += formatter.format(SalaryEnd) + "以下";
            else if (SalaryEnd==0 )
                searchText += formatter.format(SalaryBegin) + "以上";
            else
                searchText += formatter.format(SalaryBegin) + "-" + formatter.format(SalaryEnd);
        }
        if (selectResultMap!=null)
            searchText+= "+" + selectResultMap.address;
        for (Result_Select select : hide_jobResultList)
            searchText+= "+隱藏" + select.Title;
        // Example: no keyword, one zone named A and full time give "A+" followed by the full-time
        // label, once the leading '+' is removed.
        if (searchText.indexOf("+") == 0 )
            searchText = searchText.substring(1, searchText.length());

        boolean isDefault = searchText.length() == 0;
        condition_text.setText(isDefault?"輸入關鍵字":searchText);
        return isDefault;
    }

    /**
     * Parses a search response into jobSearchs and, when showJOBList is set, into the list. A
     * responseCode key means there is no usable result: totals and rows are cleared and the empty
     * view is shown. Otherwise the special-area banner, the paging totals and the rows are read
     * and merged according to pageAction. showAreaHit4Job_self chooses between the count header
     * and the all-jobs label.
     */
    private void showJobList(String json, boolean showJOBList, boolean showAreaHit4Job_self) {
        showSpecialArea = false;
        try {
            jsa_the_type = "";
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("responseCode")) {
                // A failed search is not saved to history.
                toSetHistory = false;
                hideLoading();
                if (showJOBList) {
                    bottom_line5.setVisibility(View.VISIBLE);
                    NoValueAdapter noValueAdapter = new NoValueAdapter(this, 1);
                    mRecyclerView2.setAdapter(noValueAdapter);
                    dividerItemDecoration.setHeight(0);
                }
                under_totalPage = 0;
                under_totalCount = 0;
                under_nowPage = 0;
                jobSearchs = new ArrayList<>();
                total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
            } else {
                // lazily open the local database of saved jobs
                if (dbUtility == null) {
                    dbUtility = new DBUtility(this);
                }
                // Saved jobs are read before parsing, so rows can be marked for users who are not
                // logged in.
                ArrayList<SaveJobModel> objects = dbUtility.getSaveJobList();

                JSONObject top = jsonObj.getJSONObject("top");

                try {
                    // Every setting overwrites the jsa_ fields, so with several settings the last
                    // one wins. A malformed special area only resets the banner type, and parsing
                    // continues.
                    if (jsonObj.has("SpecialArea")) {
                        JSONObject SpecialArea = jsonObj.getJSONObject("SpecialArea");
                        JSONArray SpecialAreaSetting = new JSONArray(SpecialArea.getString("setting"));
                        if (SpecialAreaSetting.length() > 0) {
                            showSpecialArea = true;
                            for (int i = 0; i < SpecialAreaSetting.length(); i++) {
                                JSONObject person = SpecialAreaSetting.getJSONObject(i);
                                jsa_the_type = person.getString("the_type");
                                jsa_the_url = person.getString("the_url");
                                jsa_img_path = person.getString("img_path");
                                jsa_img_name = person.getString("img_name");
                                jsa_apply = person.getString("apply");
                                jsa_t2_str = person.getString("t2");
                                jsa_t3_str = person.getString("t3");
                                jsa_job_mode2_str = person.getString("job_mode2");
                                jsa_adv_title_str = person.getString("adv_title");
                            }
                            jsa_t2 = jsa_t2_str != null ? jsa_t2_str.split(",") : new String[0];
                            jsa_t3 = jsa_t3_str != null ? jsa_t3_str.split(",") : new String[0];
                            jsa_job_mode2 = jsa_job_mode2_str != null ? jsa_job_mode2_str.split(",") : new String[0];
                            jsa_adv_title = jsa_adv_title_str != null ? jsa_adv_title_str.split(",") : new String[0];

                            SetProjectBanner();
                        }
                    }

                    if (global.isTesting) Log.e("yabe", "showSpecialArea:" + showSpecialArea);
                    if (global.isTesting) Log.e("yabe", "jsa_the_type:" + jsa_the_type);

                } catch (JSONException e) {
                    jsa_the_type = "";
                    e.printStackTrace();
                }

                JSONObject innerinfo = jsonObj.getJSONObject("inner");
                // Totals go both to the joblist_ cache used by initJobList and to the under_
                // fields used for paging.
                joblist_totalPage = innerinfo.getInt("total_page");
                joblist_totalCount = innerinfo.getInt("r_count");
                joblist_nowPage = innerinfo.getInt("now_page");
                under_totalPage = innerinfo.getInt("total_page");
                under_totalCount = innerinfo.getInt("r_count");
                under_nowPage = innerinfo.getInt("now_page");

                if (showAreaHit4Job_self) {
                    total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
                    bottom_line5.setVisibility(View.VISIBLE);
                    bottom_line1_3.setVisibility(View.GONE);
                } else {
                    total_count.setText("全部職缺");
                    bottom_line2.setVisibility(View.GONE);
                }


                ArrayList<JobSearch> save_jobSearchs = null;
                // BACK sets the current rows aside so the new page can go in front of them; CHANGE
                // starts empty; NEXT keeps the rows and appends.
                if (pageAction == PageAction.BACK) {
                    save_jobSearchs = new ArrayList<>();
                    //把原始的jobSearchs copy下來
                    for (int i = 0; i < jobSearchs.size(); i++) {
                        save_jobSearchs.add(jobSearchs.get(i));
                    }
                    //把要回傳的jobSearchs 清空
                    jobSearchs = new ArrayList<>();
                } else if (pageAction == PageAction.CHANGE) {
                    jobSearchs = new ArrayList<>();
                }


                // NEXT with nothing loaded yet starts from an empty list.
                if (jobSearchs == null) {
                    jobSearchs = new ArrayList<>();
                }

                JSONArray toptjob = new JSONArray(top.getString("topjob"));

                int count = 0;
                for (int i = 0; i < toptjob.length(); i++) {
                    JSONObject person = toptjob.getJSONObject(i);
                    JobSearch jobSearch = new JobSearch();
                    // Each row's index is now_page * 30 plus a running count across top and
                    // regular rows. On page 2 with three top jobs, those get 60 to 62 and the
                    // first regular row gets 63.
                    jobSearch._index = ((innerinfo.getInt("now_page") * 30) + count);
                    jobSearch._page = innerinfo.getInt("now_page");
                    jobSearch.id = person.getString("id");
                    jobSearch.sub_id = person.getString("sub_id");
                    jobSearch.name = person.getString("name");
                    jobSearch.area = person.getString("area");
                    jobSearch.modify_date = person.getString("modify_date");
                    jobSearch.co_name = person.getString("co_name");
                    jobSearch.is_save = person.getBoolean("is_save");
                    jobSearch.com_p_type = person.getString("com_p_type");
                    jobSearch.pay = person.getString("pay");
                    jobSearch.com_class = person.getInt("com_class") == 1;
                    jobSearch.is_exclusive = person.getBoolean("is_exclusive");
                    jobSearch.sp = person.getString("sp");
                    jobSearch.sp2 = person.getString("sp2");
                    jobSearch.big_com_str = person.getString("big_com_str") != null && person.getString("big_com_str").length() > 0;
                    jobSearch.sort_no = person.getString("sort_no") != null && person.getString("sort_no").length() > 0;
                    jobSearch.is_24h = person.getString("is_24h") != null && person.getString("is_24h").equals("on");
                    jobSearch.imcheck = person.getBoolean("imcheck");
                    jobSearch.is_video = person.getBoolean("is_video");
                    jobSearch.is_activity = person.getBoolean("is_activity");
                    // Rows from the top list are always marked as top.
                    jobSearch.is_top = true;

                    jobSearchs.add(jobSearch);
                    count++;
                }

                JSONArray myJob = new JSONArray(innerinfo.getString("myJob"));
                for (int i = 0; i < myJob.length(); i++) {
                    JSONObject person = myJob.getJSONObject(i);
                    JobSearch jobSearch = new JobSearch();
                    jobSearch._index = ((innerinfo.getInt("now_page") * 30) + count);
                    jobSearch._page = innerinfo.getInt("now_page");
                    jobSearch.id = person.getString("id");
                    jobSearch.sub_id = person.getString("sub_id");
                    jobSearch.name = person.getString("name");
                    // Regular rows take their area from area2 and their top flag from is_topjob.
                    jobSearch.area = person.getString("area2");
                    jobSearch.modify_date = person.getString("modify_date");
                    jobSearch.co_name = person.getString("co_name");
                    jobSearch.is_save = person.getBoolean("is_save");
                    jobSearch.com_p_type = person.getString("com_p_type");
                    jobSearch.pay = person.getString("pay");
                    jobSearch.pay2 = person.getString("pay2");
                    jobSearch.WorkExperience = person.getString("WorkExperience");
                    jobSearch.com_class = person.getInt("com_class") == 1;
                    jobSearch.is_exclusive = person.getBoolean("is_exclusive");
                    jobSearch.sp = person.getString("sp");
                    jobSearch.sp2 = person.getString("sp2");
                    jobSearch.big_com_str = person.getString("big_com_str") != null && person.getString("big_com_str").length() > 0;
                    jobSearch.sort_no = person.getString("sort_no") != null && person.getString("sort_no").length() > 0;
                    jobSearch.is_24h = person.getString("is_24h") != null && person.getString("is_24h").equals("on");
                    jobSearch.is_jobs2_step = person.getBoolean("is_jobs2_step");
                    jobSearch.imcheck = person.getBoolean("imcheck");
                    jobSearch.is_video = person.getBoolean("is_video");
                    jobSearch.is_activity = person.getBoolean("is_activity");
                    jobSearch.is_top = person.getBoolean("is_topjob");

                    jobSearchs.add(jobSearch);
                    count++;
                }

                // For BACK, the old rows follow the new page.
                if (save_jobSearchs != null)
                    jobSearchs.addAll(save_jobSearchs);

                // Without login, rows whose sub_id appears in the local saved-job list are marked
                // as saved.
                if (!global.CheckLogin(this)) {
                    for (int j = 0; j < jobSearchs.size(); j++) {
                        for (int k = 0; k < objects.size(); k++) {
                            if (jobSearchs.get(j).sub_id.equals(objects.get(k).sub_id)) {
                                jobSearchs.get(j).is_save = true;
                            }
                        }
                    }
                }

                if (showJOBList) {
                    if (global.isTesting) Log.e("yabelove", "pageAction: " + pageAction);
                    switch (pageAction) {
                        case BACK:
                            // After prepending, the view jumps to row 31 with a 35 dp offset and
                            // reads the page from that row, so BACK needs at least 32 rows in
                            // jobSearchs.
                            searchListAdapter.setDataList(jobSearchs);
                            searchListAdapter.notifyDataSetChanged();
                            layoutManager2.scrollToPositionWithOffset(31, dptopx(this, 35));
                            now_page.setText(jobSearchs.get(31)._page + 1 + "");
                            searchListAdapter.setTopLoadingFinish();
                            break;
                        case NEXT:
                            setPageBar();
                            searchListAdapter.setDataList(jobSearchs);
                            searchListAdapter.notifyDataSetChanged();
                            // The end is reached when the new current page is the last one, for
                            // example page 4 of 5.
                            searchListAdapter.setLastPage(under_nowPage + 1 == under_totalPage);
                            searchListAdapter.setPreloadingFinish();
                            break;
                        case CHANGE:
                            setPageBar();
                            // A fresh adapter, without the onPageChange override that initJobList
                            // adds.
                            searchListAdapter = new SearchListAdapter(this, this, jobSearchs, dbUtility) {
                                @Override
                                protected void onBackTop() {
                                    super.onBackTop();
                                    Activity_FindJob.this.pageAction = PageAction.BACK;
                                    changePage(Activity_FindJob.this.under_nowPage - 1 <= 0 ? 0 : Activity_FindJob.this.under_nowPage - 1);
                                }

                                @Override
                                protected void onLoadMore() {
                                    super.onLoadMore();
                                    Activity_FindJob.this.pageAction = PageAction.NEXT;
                                    changePage(Activity_FindJob.this.under_nowPage + 1);
                                }

                                @Override
                                public void funSendLog() {
                                    if (Activity_FindJob.this.toSetHistory) setSearchHistory();
                                }
                            };
                            mRecyclerView2.setAdapter(searchListAdapter);
                            dividerItemDecoration.setHeight(1);
                            searchListAdapter.setLastPage(under_nowPage + 1 == under_totalPage);
                            break;

                    }
                    hideLoading();
                }
            }
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels, truncating the result: 35 dp at density 2.75 gives 96.
     */
    private int dptopx(Context context, int input) {
        return (int) (input * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens a chat. JSON containing chatId comes from a push: transType 4 uses the whole job name,
     * and other types use the text after the first "】". Any other value is a chat key looked up in
     * the local chat list, and nothing opens when the stored chat_id is empty.
     */
    private void toIntentChat(String json) {
        if (json.contains("chatId")) {
            try {
                JSONObject j = new JSONObject(json);

                Intent intent_IM = new Intent(this, Activity_IM.class);
                intent_IM.putExtra("company", j.getString("pName"));
                if (j.getInt("transType") == 4) {
                    intent_IM.putExtra("name", j.getString("jobName"));
                } else {
                    // Part 1 lies between the first and any second "】"; with no "】", no name extra
                    // is sent.
                    String[] array = j.getString("jobName").split("】");
                    if (array.length > 1) {
                        intent_IM.putExtra("name", array[1]);
                    }
                }
                intent_IM.putExtra("TransType", j.getInt("transType"));
                intent_IM.putExtra("pid", j.getString("pId"));
                intent_IM.putExtra("p_sub_id", j.getString("pSubId"));
                intent_IM.putExtra("sub_id", j.getString("jobId"));
                intent_IM.putExtra("Who", j.getString("nickName"));
                intent_IM.putExtra("chat_id", j.getString("chatId"));
                intent_IM.putExtra("isService", false);
                startActivity(intent_IM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (global.isTesting) Log.e("yabe", "toIntentChat-json: " + json);
            DBUtilityIMList dbHelper = new DBUtilityIMList(this);
            IM_List im_list = dbHelper.getList(json);
            dbHelper.close();

            if (!im_list.chat_id.equals("")) {
                Intent intent = new Intent(this, Activity_IM.class); //開啟成聊聊頁面
                intent.putExtra("company", im_list.p_name);
                intent.putExtra("name", im_list.job_mode3);
                intent.putExtra("TransType", im_list.trans_type);
                intent.putExtra("pid", im_list.p_id);
                intent.putExtra("p_sub_id", im_list.p_sub_id);
                intent.putExtra("sub_id", im_list.sub_id);
                intent.putExtra("Who", im_list.name);
                intent.putExtra("chat_id", im_list.chat_id);
                intent.putExtra("isService", im_list.isService);
                intent.putExtra("isClose", im_list.isClose);
                intent.putExtra("IsBlockEP", im_list.IsBlockEP);
                intent.putExtra("IsSave", im_list.IsSave);
                intent.putExtra("is_favor_chat", im_list.is_favor_chat);

                startActivity(intent);
            }
        }

    }

    /**
     * Reads the six category catalogs. A malformed one stops the sequence, leaving that array and
     * the ones after it unassigned.
     */
    private void initJsonArr() {
        try {
            Work_jsonArray = new JSONArray(spJson.getWork_mode());
            Location_ex_jsonArray = new JSONArray(spJson.getLocation_ex());
            Metro_jsonArray = new JSONArray(spJson.getLocation_metro());
            School_jsonArray = new JSONArray(spJson.getSchool_location());
            Job_jsonArray = new JSONArray(spJson.getJob_mode());
            Park_jsonArray = new JSONArray(spJson.getLocation_park());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a location panel. Type 0 picks one from the existing selections (map first, then
     * school, metro, park, otherwise area) and selects its tab. A type different from the open
     * panel clears all location selections, so only one kind of location is kept. Each list panel
     * first copies its selections into resultTempList, which back_Button_Click(true) can put back.
     */
    private void setItem_condition4(int type){
        new hideIME(Activity_FindJob.this);
        // This local search_type shadows the field until it is written back below.
        int search_type = type;
        if(type == 0)
            if(selectResultMap != null)
                search_type = 5;
            else if(schoolResultList.size() > 0)
                search_type = 4;
            else if(metroResultList.size() > 0)
                search_type = 3;
            else if(parkResultList.size() > 0)
                search_type = 11;
            else
                search_type = 2;
        else if(type != this.search_type){
            zoneResultList.clear();
            schoolResultList.clear();
            metroResultList.clear();
            parkResultList.clear();
            selectResultMap = null;
        }
        this.search_type = search_type;
        if (type == 0 && tabLayoutLocation != null) {
            // Tab index for each panel: metro 1, park 2, school 3, map 4, area 0.
            int tabIndex = search_type == 3 ? 1 : search_type == 11 ? 2 : search_type == 4 ? 3 : search_type == 5 ? 4 : 0;
            tabLayoutLocation.selectTab(tabLayoutLocation.getTabAt(tabIndex));
        }
        switch (search_type) {
            case 2: //地區搜尋
                resultTempList.clear();
                for (Result_Select item : zoneResultList
                ) {
                    resultTempList.add(item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(zoneResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(zoneResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(zoneResultList,search_type);
                }
                int finalSearch_type1 = search_type;
                // The left list shows the groups; choosing a group builds a right list of its
                // items, bound to zoneResultList.
                leftAdapter = new LeftAdapter(Location_ex_jsonArray, zoneResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(Location_ex_jsonArray, zoneResultList, position, true) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                // Area tap: a selected item is removed. Otherwise item 0, standing
                                // for the whole group, first removes the group's other items, and
                                // then the item is added while fewer than 10 are selected.
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : zoneResultList
                                    ) {
                                        if(select.menu_code.equals(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            zoneResultList.remove(select);
                                            break menu_loop;
                                        }
                                    }
                                    if(!b_same) {
                                        if(position == 0){
                                            //點擊自己的行為為全選, 所以移除後面的子階層
                                            for(int i = 1; i<Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length();i++) {
                                                outer_loop:
                                                for (Result_Select select_ex : zoneResultList
                                                ) {
                                                    if(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i).getString("code").equals(select_ex.menu_code)){
                                                        zoneResultList.remove(select_ex);
                                                        break outer_loop;
                                                    }
                                                }
                                            }
                                        }
                                        if (zoneResultList.size() < 10)
                                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                    }
                                    // Both lists and the tag bar are refreshed after every tap.
                                    TV_FilterCount.setText(zoneResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(zoneResultList, finalSearch_type1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 3: //地鐵
                resultTempList.clear();
                for (Result_Select item : metroResultList
                ) {
                    resultTempList.add( item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(metroResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(metroResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(metroResultList,search_type);
                }
                int finalSearch_type2 = search_type;
                // Metro lists have no whole-group rule: a tap only toggles the item, within the
                // limit of 10.
                leftAdapter = new LeftAdapter(Metro_jsonArray, metroResultList, true) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(Metro_jsonArray, metroResultList, position, false) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : metroResultList
                                    ) {
                                        if(select.menu_code.equals(Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            metroResultList.remove(select);
                                            break menu_loop; //由內至外
                                        }
                                    }
                                    if(b_same) {
                                        //取消點選
                                    }
                                    else {
                                        //點選
                                        if(metroResultList.size() < 10)
                                            metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this,"搜尋條件最多10筆",Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(metroResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(metroResultList, finalSearch_type2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 4: //學校
                resultTempList.clear();
                for (Result_Select item : schoolResultList
                ) {
                    resultTempList.add( item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(schoolResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(schoolResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(schoolResultList,search_type);
                }
                int finalSearch_type3 = search_type;
                // School lists follow the metro rule: toggle only, limit 10.
                leftAdapter = new LeftAdapter(School_jsonArray, schoolResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(School_jsonArray, schoolResultList, position, false) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : schoolResultList
                                    ) {
                                        if(select.menu_code.equals(School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            schoolResultList.remove(select);
                                            break menu_loop; //由內至外
                                        }
                                    }
                                    if(b_same) {
                                        //取消點選
                                    }
                                    else {
                                        //點選
                                        if(schoolResultList.size() < 10)
                                            schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this,"搜尋條件最多10筆",Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(schoolResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(schoolResultList, finalSearch_type3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 5://附近搜尋
                resultTempList.clear();
                FL_sv.setVisibility(View.GONE);
                TV_FilterCount.setVisibility(View.GONE);
                Menu_view.setVisibility(View.GONE);
                Map_View.setVisibility(View.VISIBLE);
                item_condition3.setVisibility(View.GONE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                // The map view is inflated once and added to Map_View; later openings reuse it.
                if(mapView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mapView = new MapView(this, inflater);
                    Map_View.addView(mapView.getView(), layoutParams);
                }
                break;
            case 11: //公園設施
                resultTempList.clear();
                for (Result_Select item : parkResultList) {
                    resultTempList.add( item );
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(parkResultList.size() + "/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(parkResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(parkResultList,search_type);
                }
                int finalSearch_type4 = search_type;
                // Park lists follow the area rule, including the whole-group item 0.
                leftAdapter = new LeftAdapter(Park_jsonArray, parkResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(Park_jsonArray, parkResultList, position, true) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : parkResultList
                                    ) {
                                        if (select.menu_code.equals(Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))) {
                                            b_same = true;
                                            parkResultList.remove(select);
                                            break menu_loop;
                                        }
                                    }
                                    if (!b_same) {
                                        if (position == 0) {
                                            // 點擊自己的行為為全選, 所以移除後面的子階層
                                            for (int i = 1; i < Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length(); i++) {
                                                outer_loop:
                                                for (Result_Select select_ex : parkResultList) {
                                                    if (Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i).getString("code").equals(select_ex.menu_code)) {
                                                        parkResultList.remove(select_ex);
                                                        break outer_loop;
                                                    }
                                                }
                                            }
                                        }
                                        if (parkResultList.size() < 10)
                                            parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(parkResultList.size() + "/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(parkResultList, finalSearch_type4);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
        }
    }

    /**
     * Builds the job-category panel over jobResultList, with the same whole-group and 10-item
     * rules as the area panel; resultTempList receives a copy first.
     */
    private void to_job() {
        resultTempList.clear();
        for(Result_Select s:jobResultList) {
            resultTempList.add(s);
        }

        TV_FilterCount.setText(jobResultList.size() + "/10");
        if (jobResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(jobResultList, 9);
        }

        setConfirmButtonText(9);
        leftAdapter = new LeftAdapter(Job_jsonArray, jobResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                notifyDataSetChanged();
                rightAdapter = new RightAdapter(Job_jsonArray, jobResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {

                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : jobResultList) {
                                if (e.menu_code.equals(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    jobResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                if (pos == 0) {
                                    for (int i = 1; i < Job_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        for (Iterator<Result_Select> iterator = jobResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (jobResultList.size() < 10) {
                                    jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }
                            TV_FilterCount.setText(jobResultList.size() + "/10");

                            notifyDataSetChanged();
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(jobResultList, 9);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);
    }

    /**
     * Same panel for excluded job categories, bound to hide_jobResultList.
     */
    private void to_HideJob() {
        resultTempList.clear();
        for(Result_Select s:hide_jobResultList) {
            resultTempList.add(s);
        }

        TV_FilterCount.setText(hide_jobResultList.size() + "/10");
        if (hide_jobResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(hide_jobResultList, 10);
        }

        setConfirmButtonText(10);
        leftAdapter = new LeftAdapter(Job_jsonArray, hide_jobResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                notifyDataSetChanged();
                rightAdapter = new RightAdapter(Job_jsonArray, hide_jobResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {

                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : hide_jobResultList) {
                                if (e.menu_code.equals(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    hide_jobResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                if (pos == 0) {
                                    for (int i = 1; i < Job_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        for (Iterator<Result_Select> iterator = hide_jobResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (hide_jobResultList.size() < 10) {
                                    hide_jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }
                            TV_FilterCount.setText(hide_jobResultList.size() + "/10");

                            notifyDataSetChanged();
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(hide_jobResultList,10);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);
    }

    /**
     * Same panel for work categories, bound to workResultList; the name-filter box can replace its
     * item list with search results.
     */
    private void to_work() {
        resultTempList.clear();
        for(Result_Select s:workResultList) {
            resultTempList.add(s);
        }

        TV_FilterCount.setText(workResultList.size() + "/10");
        if (workResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(workResultList, 6);
        }

        setConfirmButtonText(6);
        leftAdapter = new LeftAdapter(Work_jsonArray, workResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                notifyDataSetChanged();
                rightAdapter = new RightAdapter(Work_jsonArray, workResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {
                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : workResultList) {
                                if (e.menu_code.equals(Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    workResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                if (pos == 0) {
                                    for (int i = 1; i < Work_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        for (Iterator<Result_Select> iterator = workResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (workResultList.size() < 10) {
                                    workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }

                            TV_FilterCount.setText(workResultList.size() + "/10");

                            notifyDataSetChanged();
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(workResultList, 6);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);


    }

    /**
     * Opens a condition panel and records it in search_type: 1 advanced filter, 2 location, 6 work
     * categories, 7 history, 8 keyword, 9 job categories, 10 excluded job categories; 3, 4, 5 and
     * 11 come from the location tabs. Every case first hides the other panels, scrolls to the top
     * and disables pull-to-refresh.
     */
    private void search_Button_Click(int search_type) {

        this.search_type = search_type;

        hideItemCondition();
        isCondition = true;
        initCoordinator();
        Menu_view.setVisibility(View.GONE);

        item_page.setVisibility(View.GONE);
        item_five_bar.setVisibility(View.GONE);
        RL_search2_banner.setVisibility(View.GONE);
        setNotPull();
        if (global.isTesting) {
            Log.e("yabe", "search_Button_Click search_type: " + search_type);

        }
        switch (search_type) {
            case 1: //各種篩選
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.GONE);
                TV_FilterCount.setVisibility(View.GONE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("進階篩選");
                setConfirmButtonText(search_type);
                setupSearchBackButton();

                if (filterModel == null) {
                    filterModel = new FilterModel();
                }
                // A copy of the filter is kept in filterModelTemp before editing starts.
                filterModelTemp = new FilterModel(filterModel);

                // The form edits filterModel directly. Its callbacks start a search or open the
                // job and excluded-job panels.
                filterAdapter = new FilterAdapter(Activity_FindJob.this ,Activity_FindJob.this,filterModel,hide_jobResultList) {
                    @Override
                    public void funToSearch() {
                        postJobListSearch(true);

                    }
                    @Override
                    public void funToList() {
                        search_Button_Click(9);
                    }
                    @Override
                    public void funToHideList() {
                        search_Button_Click(10);
                    }

                    @Override
                    public void updateButtonCounts() {
                        Activity_FindJob.this.updateButtonCounts();
                        Activity_FindJob.this.updateFilterSectionCounts();
                    }

                };

                mRecyclerView2.setAdapter(filterAdapter);
                dividerItemDecoration.setHeight(0);
                setHideAnimation(bottom_line3, 200);


                // Section counts are set on a later pass of the list's message queue; count views
                // that do not exist are skipped.
                mRecyclerView2.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilterSectionCounts();
                    }
                });

                item_search_btn_bar.setVisibility(View.VISIBLE);


                break;
            case 2: //距離篩選


                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);
                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                item_condition4.setVisibility(View.VISIBLE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("地區距離");
                setConfirmButtonText(search_type);
                setupSearchBackButton();
                setItem_condition4(0);

                break;
            case 6: //已選職務
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);


                TV_FilterCount.setText(workResultList.size() + "/10");

                TV_FilterText.setText("已選類別：");
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("職務類別");
                item_condition5.setVisibility(View.VISIBLE);

                setConfirmButtonText(search_type);
                setupSearchBackButton();


                to_work();

                break;
            case 7:     //首頁搜尋欄

                item_search_btn_bar.setVisibility(View.GONE);

                item_search.setVisibility(View.VISIBLE);
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                bottom_line2.setVisibility(View.GONE);
                bottom_line3.setVisibility(View.GONE);
                bottom_line5.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.VISIBLE);
                // The clear-all control shows only when the history has entries.
                if(historyAdapter.getItemCount() == 0){
                    LL_dl_his.setVisibility(View.GONE);
                }else {
                    LL_dl_his.setVisibility(View.VISIBLE);
                }
                mRecyclerView2.setAdapter(historyAdapter);
                dividerItemDecoration.setHeight(1);
                setHideAnimation(bottom_line3, 200);



                break;

            case 8: //首頁搜尋
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                item_search.setVisibility(View.GONE);


                bottom_line3.setVisibility(View.GONE);
                bottom_line1_2.setVisibility(View.VISIBLE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition2.setVisibility(View.VISIBLE);

                setNotPull();
                // The panel opens with content for whatever the box already holds.
                postkeyWord(ED_Search.getText().toString());

                ED_Search.requestFocus();
                ED_Search.setSelection(ED_Search.getText().toString().length());
                // The keyboard is requested 500 ms later, from a Timer thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)
                                ED_Search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(ED_Search, 0); // 显示键盘
                    }
                }, 500);

                setHideAnimation(bottom_line3, 200);
                setConfirmButtonText(search_type);

                break;
            case 9: //已選行業
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);
                TV_FilterCount.setText(jobResultList.size() + "/10");

                TV_FilterText.setText("已選類別：");
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("行業類別");
                setConfirmButtonText(search_type);
                setupSearchBackButton();

                to_job();

                break;

            case 10: //排除行業
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);
                TV_FilterCount.setText(hide_jobResultList.size() + "/10");

                TV_FilterText.setText("排除類別：");
                setConfirmButtonText(search_type);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("行業類別");

                setupSearchBackButton();


                to_HideJob();

                break;


        }

    }

    /**
     * Applies the open panel. With text in the work name filter, it only clears the filter. From
     * the job and excluded-job panels, it returns to the filter panel. The filter panel takes the
     * edited model and stops on a bad salary; the map needs a location and sorts by type 1; school
     * and metro sort by type 3; area sorts by type 1. Then every panel closes, the search screen
     * shows, and a fresh search runs from page 0.
     */
    private void enter_Button_Click() {
        if (global.isTesting) {
            Log.e("yabe", "enter_Button_Click search_type: " + search_type);
        }
        //行業類別：有輸入文字時先清除文字並重新篩選
        if (search_type == 6 && !ED_Search_w.getText().toString().trim().isEmpty()) {
            ED_Search_w.setText("");
            searchMenuItems("");
            setConfirmButtonText(search_type);
            return;
        }
        //顯示結果
        if (search_type == 9 || search_type == 10) {
            search_Button_Click(1);
            mRecyclerView2.post(new Runnable() {
                @Override
                public void run() {
                    updateFilterSectionCounts();
                    item_search_btn_bar.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        //篩選條件
        if (search_type == 1) {
            // getFelter returns the model the form edited, and it replaces filterModel before
            // validation.
            filterModel = filterAdapter.getFelter();
            //檢查 薪資
            if (!validateSalaryInput()) return;
        }
        //定位服務
        else if (search_type == 5) {
            // Without a location result, the panel stays open.
            selectResultMap = mapView.getResultMap();
            if (selectResultMap == null) {
                Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_SHORT).show();
                return;
            }
            global.setSortType(this, "1");
            sort_text.setText("排序");
        }
        //大眾運輸、學校/科系
        else if (search_type == 4 || search_type == 3) {
            //內容 代表 sortType
            global.setSortType(this, "3");
            sort_text.setText("排序");

        }
        //縣市
        else if (search_type == 2 || search_type == 5) {
            //內容 代表 sortType
            global.setSortType(this, "1");
            sort_text.setText("排序");

        }
        // search_type is cleared before postJobListSearch, so the back_Button_Click call inside it
        // only closes the panels.
        search_type = 0;
        hideItemCondition();
        isCondition = false;
        initCoordinator();
        Menu_view.setVisibility(View.GONE);
        item_search.setVisibility(View.VISIBLE);
        bottom_line5.setVisibility(View.VISIBLE);
        bottom_line3.setVisibility(View.VISIBLE);
        item_five_bar.setVisibility(View.VISIBLE);
        RL_search2_banner.setVisibility(View.VISIBLE);
        bottom_line1_3.setVisibility(View.GONE);
        setupBackButton(1);
        item_page.setVisibility(View.GONE);
        setShowAnimation(bottom_line3, 200, true);
        setCanPull();
        pageAction = PageAction.CHANGE;
        //一選，去搜尋
        postJobListSearch(true);
        updateButtonCounts();
    }

    /**
     * Closes the open panel. With is_enter set, the filter panel gets filterModelTemp back, and
     * the list of a location, work, job, excluded or park panel is replaced by resultTempList, the
     * copy taken when the panel opened. From panels 9 and 10 it returns to the filter panel and
     * stops. Otherwise the search screen is restored and the cached list redrawn.
     */
    private void back_Button_Click(boolean is_enter) {
        if (global.isTesting) {
            Log.e("yabe", "back_Button_Click search_type= " + search_type);
        }
        new hideIME(this);
        switch (search_type) {
            case 1:
                if (is_enter) {
                    filterModel = filterModelTemp;
                }
                break;
            //縣市、大眾運輸、學校/科系 依序往下執行
            case 2: {
                if (is_enter) {
                    zoneResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        zoneResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
            }
            case 3: {
                //大眾運輸/同2
                if (is_enter) {
                    metroResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        metroResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
            }
            case 4: {
                //學校/科系/同2
                if (is_enter) {
                    schoolResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        schoolResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
            }
            break;
            case 5: {
                //定位服務/清除
                if (is_enter) {
                    selectResultMap = null;
                }
            }
            break;
            case 6: {
                //行業類別/同2
                if (is_enter) {
                    //代表儲存
                    workResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        workResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
            }
            break;
            case 9: {
                //實際搜尋/同2
                if (is_enter) {
                    //代表儲存
                    jobResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        jobResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
                search_Button_Click(1);
                return;
            }
            case 10: {
                //實際搜尋/同2
                if (is_enter) {
                    //代表儲存
                    hide_jobResultList.clear();//清除
                    for (Result_Select item : resultTempList) {
                        hide_jobResultList.add(item);
                    }
                    resultTempList.clear();//清除
                }
                search_Button_Click(1);
                return;
            }
            case 7: {
                // Leaving the history panel shows bottom_line5 only when showCount is set.
                if (showCount) {
                    bottom_line5.setVisibility(View.VISIBLE);
                }
                bottom_line3.setVisibility(View.VISIBLE);
            }
            break;
            case 11: {
                if (is_enter) {
                    parkResultList.clear();
                    for (Result_Select item : resultTempList) {
                        parkResultList.add(item);
                    }
                    resultTempList.clear();
                }
            }
            break;

        }
        search_type = 0;
        hideItemCondition();
        isCondition = false;

        initCoordinator();
        Menu_view.setVisibility(View.GONE);
        Map_View.setVisibility(View.GONE);
        item_search.setVisibility(View.VISIBLE);
        bottom_line3.setVisibility(View.VISIBLE);
        item_page.setVisibility(View.GONE);
        setShowAnimation(bottom_line3, 200, true);
        setupBackButton(1);
        // Redraws the result list from the cached rows, without a request.
        initJobList();
    }

    /**
     * Stores the current search in local history and on the server. An entry with the same summary
     * text is replaced by the new one at the end, and entries beyond 10 are dropped from the
     * front; with 11 entries, index 0 is removed.
     */
    private void setSearchHistory() {
        // Flipping the flag stops the next scroll from storing the same search again.
        toSetHistory = !toSetHistory;
        String keyword = condition_text.getText().toString();
        if (dbUtility == null) {
            dbUtility = new DBUtility(this);
        }
        histories = dbUtility.getDeleteSearchHistory();
        for (int i = 0; i < histories.size(); i++) {
            if (histories.get(i).key.equals(keyword)) {
                histories.remove(i);
                break;
            }
        }
        SearchHistoryModel history = new SearchHistoryModel();
        history.key = keyword;
        history.jsonObject = search_Obj.toString();
        histories.add(history);

        while (histories.size() > 10) {
            histories.remove(0);
        }
        dbUtility.updateSearchHistory(histories);

        Api_History api_history = new Api_History(this);
        api_history.send(search_Obj);
        // 通知 RecyclerView 數據改變
        historyAdapter.updateHistories();
    }

    /**
     * Clears the unread count in the local chat list each time the screen resumes; on the
     * notification tab, the chat location is set back to the list.
     */
    private void Refresh_Chat_Room() {
        //1.清空本機
        DBUtilityIMList dbUtility = new DBUtilityIMList(this);
        dbUtility.ResetUnreadCount();
        dbUtility.close();
        //2.更新狀態
        if (FunctionSet == 3) {
            Activity_IM.IM_in_where = "list";
        }
    }

    /**
     * Fades view out over duration ms and sets it GONE at the end; fading count_line out also
     * fades bottom_line3 out afterwards. A null view or a negative duration does nothing.
     */
    private void setHideAnimation(final View view, int duration) {
        if (view == null || duration < 0) {
            return;
        }
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }

        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // fillAfter keeps the faded state once the animation ends.
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (view == count_line) {
                    setHideAnimation(bottom_line3, 200);
                }
                item_page.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(mHideAnimation);
    }

    /**
     * 执行显示动画
     *
     * @param view     执行动画的view
     * @param duration 动画的时间
     * @param isInit   是否为初始化
     */
    private void setShowAnimation(final View view, int duration, boolean isInit) {
        // Makes the view visible first, then fades it in; the page bar is always hidden.
        view.setVisibility(View.VISIBLE);
        item_page.setVisibility(View.GONE);
        if (view == null || duration < 0) {
            return;
        }

        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }

        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);

        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(mShowAnimation);
    }

    /**
     * Adapter callback that shows the loading text in the record count row.
     */
    @Override
    public void funLoading() {
        total_count2.setText("資料讀取中...");
    }

    /**
     * Adapter callbacks that start and stop the small loading view.
     */
    @Override
    public void viewLoading() {
        vLoading.start();
    }

    @Override
    public void viewfinish() {
        vLoading.stop();
    }

    /**
     * POST method : 下方Banner更新
     */
    public void Post_FootBanner() {
        // Fetches the footer advert list and shows one randomly chosen entry, sized to the screen
        // width. method_Timeout_OK asks again; other failures leave the banner as it was.
        Post_method postMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                Gson gson = new Gson();
                Gson_Url_dl temp = gson.fromJson(result, Gson_Url_dl.class);
                final List<Gson_Url_dl.Url_dl> the_banner_list = temp.getUrl_dl();
                // The activity may be gone when the response arrives, and then nothing is touched.
                if (global.isDestroy(Activity_FindJob.this)) {
                    return;
                }
                if (the_banner_list.size() > 0) {
                    //隨機選一個
                    int temp_int_2 = (int) (Math.random() * the_banner_list.size());
                    final Gson_Url_dl.Url_dl the_banner = the_banner_list.get(temp_int_2);

                    search_banner_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap records a fixed tracking position, then opens the advert link.
                            new Api_Log(Activity_FindJob.this).position_Tracking(3968);
                            new open_browser_webview(Activity_FindJob.this, the_banner.getThe_url());
                        }
                    });

                    Glide
                            .with(Activity_FindJob.this)
                            .load(the_banner.getImg_file())
                            .fitCenter()
                            .into(search_banner_image)
                    ;

                    //計算照片高度畫面寬度
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    double photo_scale = 0.15694444;
                    // The height is the screen width times a fixed scale.
                    int photo_h = (int) (dm.widthPixels * Float.valueOf(String.valueOf(photo_scale)));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, photo_h);

                    search_banner_image.setLayoutParams(lp);
                    search_banner_image.setBaselineAlignBottom(true);

                    // The banner shows only on the search tab; haveUrldl lets a later tab switch
                    // show it.
                    if (FunctionSet == 1) {
                        search_banner_image.setVisibility(View.VISIBLE);
                        close_search2_banner_image.setVisibility(View.VISIBLE);
                    } else {
                        search_banner_image.setVisibility(View.GONE);
                        close_search2_banner_image.setVisibility(View.GONE);
                    }
                    haveUrldl = true;

                }
            }

            @Override
            public void method_Timeout_OK() {
                Post_FootBanner();
            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_notConnection() {

            }
        };

        new Api_AD(this, "search_foot_banner", postMethod);
    }

    /**
     * Shows the special-area banner set by the last search response. Type 1 loads one linked image
     * scaled to the screen width. Type 2 fills three tappable place names and five images. Any
     * other type, or a destroyed activity, hides both banners.
     */
    public void SetProjectBanner(){
        if (global.isTesting) Log.e("yabelobe", "進入 SetProjectBanner() " );
        if (global.isDestroy(this)) {
            search3_banner_image.setVisibility(View.GONE);
            L_search4_banner.setVisibility(View.GONE);
            return;
        }
        if (global.isTesting) Log.e("yabelobe", "showSpecialArea: " + showSpecialArea);
        if (global.isTesting) Log.e("yabelobe", "jsa_the_type: " + jsa_the_type );
        if ("1".equals(jsa_the_type)) {

            //開啟連結
            search3_banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new open_browser_webview(Activity_FindJob.this,jsa_the_url);
                }
            });

            String check_url = jsa_img_path + "/" + jsa_img_name;

            if (global.isTesting) Log.e("yabelobe", "專區Banner 單一圖片: " + check_url );

            Glide
                    .with(this)
                    .asBitmap()
                    .load(check_url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                            //取得圖片原始長寬
                            int imgWidth = resource.getWidth();
                            int imgHeight = resource.getHeight();

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            int padding = 0;

                            int width = dm.widthPixels - padding;
                            // Keeps the image's aspect ratio at full screen width: a 720 by 240
                            // image on a 1080-pixel screen gets height 360.
                            int height = (int) (width * (((float)imgHeight) / imgWidth));
                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                            search3_banner_image.setLayoutParams(iv_params);
                            search3_banner_image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });

            // The single-image banner shows only on the search tab, and only while the response
            // had a special area.
            if (FunctionSet == 1 && showSpecialArea) {//一般專區有效顯示狀態
                search3_banner_image.setVisibility(View.VISIBLE);
                L_search4_banner.setVisibility(View.GONE);
            }else {
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
            }

        }else if ("2".equals(jsa_the_type)) {

                // The ranked banner needs at least three names. Place i uses entry i of the t2
                // codes and, for job details, of t3, so those lists need three entries as well.
                if (jsa_job_mode2.length >= 3 && showSpecialArea ) {
                    first_place_name.setText(jsa_job_mode2[0]);
                    second_place_name.setText(jsa_job_mode2[1]);
                    third_place_name.setText(jsa_job_mode2[2]);

                    //1
                    first_place_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action depends on jsa_apply. p_id opens the company with code
                            // t2[0]; j_mode replaces the job categories with the catalog items
                            // matching t2[0] and searches; w_mode does the same for work
                            // categories; otherwise the job detail opens with t3[0] and t2[0].
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[0];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[0])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                under_totalPage = 1;
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[0])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                under_totalPage = 1;
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[0];
                            String the_t2 = jsa_t2[0];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });
                    //2
                    second_place_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same actions as the first place, using entry 1.
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[1];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[1])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[1])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[1];
                            String the_t2 = jsa_t2[1];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });
                    //3
                    third_place_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same actions as the first place, using entry 2.
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[2];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[2])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[2])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[2];
                            String the_t2 = jsa_t2[2];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });


                            // Five image names are needed: background, title overlay and three
                            // rank images. With fewer, the ranked banner is hidden and the method
                            // returns.
                            if (jsa_adv_title.length < 5) {//沒有達到5張以上圖片
                                L_search4_banner.setVisibility(View.GONE);
                                return;
                            }
                            String check_url = jsa_img_path + "/" + jsa_adv_title[0];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 底圖: " + check_url );
                            Glide
                                    .with(this)
                                    .asBitmap()
                                    .load(check_url)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                            //取得圖片原始長寬
                                            int imgWidth = resource.getWidth();
                                            int imgHeight = resource.getHeight();

                                            DisplayMetrics dm = new DisplayMetrics();
                                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                                            int padding = 0;

                                            int width = dm.widthPixels - padding;
                                            int height = (int) (width * (((float)imgHeight) / imgWidth));

                                            // bgHeight is stored for the title image, which is
                                            // sized from it.
                                            bgHeight = height;

                                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                                            L_search4_banner_bg.setLayoutParams(iv_params);
                                            L_search4_banner_bg.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {}
                                    });

                            /* #####################################################
                            * 透明標題圖片
                            ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[1];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 覆蓋標題圖: " + check_url );
                            Glide
                                    .with(this)
                                    .asBitmap()
                                    .load(check_url)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                                            //取得圖片原始長寬
                                            int imgWidth = resource.getWidth();
                                            int imgHeight = resource.getHeight();

                                            // The title is half the background height and keeps
                                            // its own ratio: a background 540 high and a 400 by
                                            // 100 title give 270 high and 1080 wide. If the title
                                            // loads before the background, bgHeight still holds
                                            // its earlier value, which is 0 for the first banner.
                                            int halfToBgHeight = (int) (bgHeight * 0.5);
                                            int width = (int) (halfToBgHeight * (((float)imgWidth) / imgHeight));
                                            int height = halfToBgHeight;

                                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                                            L_search4_banner_title.setLayoutParams(iv_params);
                                            L_search4_banner_title.setImageBitmap(resource);

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {}
                                    });


                            /* #####################################################
                            * 圖片: 排名數字1
                            ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[2];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字1: " + check_url );
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_first);

                            /* #####################################################
                             * 圖片: 排名數字2
                             ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[3];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字2: " + check_url );
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_second);

                            /* #####################################################
                             * 圖片: 排名數字3
                             ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[4];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字3: " + check_url );
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_third);

                            // Only the search tab shows the ranked banner.
                            if (FunctionSet == 1) {//一般專區有效顯示狀態
                                search3_banner_image.setVisibility(View.GONE);
                                L_search4_banner.setVisibility(View.VISIBLE);
                            }else {
                                search3_banner_image.setVisibility(View.GONE);
                                L_search4_banner.setVisibility(View.GONE);
                            }


                } else {
                    L_search4_banner.setVisibility(View.GONE);
                }
        }else {
            search3_banner_image.setVisibility(View.GONE);
            L_search4_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the hidden-company data through Api_HidePData.
     */
    private void PostHideData() {
        
        Api_HidePData api_save = new Api_HidePData(this);
        api_save.getData();
    }

    /**
     * removeSelf from AppManager runs first, before the home-screen check below.
     */
    @Override
    public void finish() {
        removeSelf();
        // Return to the home screen when no main context is left or this is the task root
        if (!haveMainContext() || isTaskRoot()) {

            Intent intent = new Intent(this, Activity_Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finish();

    }

    /**
     * Deletes one history entry. Entries with a server id are deleted on the server first and
     * locally only after success; entries without one are deleted locally at once.
     */
    @Override
    public void onDeleteClick(String OrderId, int lc_OrderId, int position) {

        if (OrderId != null && !OrderId.isEmpty()) {
            Api_HistoryUpdate historyUpdate = new Api_HistoryUpdate(this, OrderId, new Post_method() {
                @Override
                public void method_OK(String id_str) {
                    dbUtility.del(lc_OrderId);
                    historyAdapter.removeItem(position);
                }

                @Override
                public void method_Timeout_Cancel() {
                    
                }

                @Override
                public void method_Timeout_OK() {

                }

                @Override
                public void method_notConnection() {

                }
            });
        } else {
            dbUtility.del(lc_OrderId);
            historyAdapter.removeItem(position);
        }

    }

    @Override
    public void onListEmpty() {
        // Hide history layout when list is empty
        if(LL_dl_his != null) {
            LL_dl_his.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListNotEmpty() {
        // Show history layout when list is not empty
        if(LL_dl_his != null) {
            LL_dl_his.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the selected items bar with items and their remove functionality
     */
    private void updateSelectedItemsBar(List<Result_Select> items, int search_type) {
        // Rebuilds the tag bar with one removable tag per selection. An empty list hides the bar,
        // and FL_sv shows only while the bar is expanded.
        selectedItemsContainer.removeAllViews();
        
        if (items == null || items.isEmpty()) {
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
            return;
        }
        
        selectedItemsScrollView.setVisibility(View.VISIBLE);
        if (selOpen)
            FL_sv.setVisibility(View.VISIBLE);
        
        for (Result_Select item : items) {
            View tagView = createSelectedTag(item, search_type);
            selectedItemsContainer.addView(tagView);
        }
    }

    /**
     * Create a single selected tag with text and remove icon
     */
    private View createSelectedTag(Result_Select item, int search_type) {
        // Inflates one tag; tapping the tag or its remove icon removes the item from the list for
        // search_type.
        LayoutInflater inflater = LayoutInflater.from(this);
        View tagView = inflater.inflate(R.layout.item_selected_tag, selectedItemsContainer, false);
        
        TextView TV_tag_text = tagView.findViewById(R.id.TV_tag_text);
        ImageView IV_tag_remove = tagView.findViewById(R.id.IV_tag_remove);
        
        TV_tag_text.setText(item.Title);
        IV_tag_remove.setVisibility(View.VISIBLE);
        
        IV_tag_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedItem(item, search_type);
            }
        });

        // Tapping the whole tag removes it as well
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedItem(item, search_type);
            }
        });
        
        return tagView;
    }

    /**
     * Remove an item from the selected lists and update UI
     */
    private void removeSelectedItem(Result_Select item, int search_type) {
        // Removes a tapped tag's item from the list for that panel type, then refreshes the count,
        // the tags and both category lists. Types without a list, such as 1, 5 and 8, return
        // unchanged. Removal goes through List.remove(Object) with the tag's own item object.
        switch (search_type) {
            case 2: // Zone
                zoneResultList.remove(item);
                TV_FilterCount.setText(zoneResultList.size()+"/10");
                updateSelectedItemsBar(zoneResultList, search_type);
                break;
            case 4: // School
                schoolResultList.remove(item);
                TV_FilterCount.setText(schoolResultList.size()+"/10");
                updateSelectedItemsBar(schoolResultList, search_type);
                break;
            case 6: // Work
                workResultList.remove(item);
                TV_FilterCount.setText(workResultList.size()+"/10");
                updateSelectedItemsBar(workResultList, search_type);
                break;
            case 3: // Metro/MRT
                metroResultList.remove(item);
                TV_FilterCount.setText(metroResultList.size()+"/10");
                updateSelectedItemsBar(metroResultList, search_type);
                break;
            case 9: // Job
                jobResultList.remove(item);
                TV_FilterCount.setText(jobResultList.size()+"/10");
                updateSelectedItemsBar(jobResultList, search_type);
                break;
            case 10: // Hide Job
                hide_jobResultList.remove(item);
                TV_FilterCount.setText(hide_jobResultList.size()+"/10");
                updateSelectedItemsBar(hide_jobResultList, search_type);
                break;
            case 11: // Park
                parkResultList.remove(item);
                TV_FilterCount.setText(parkResultList.size()+"/10");
                updateSelectedItemsBar(parkResultList, search_type);
                break;
            default:
                return;
        }
        
        // Update the adapters
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        
        // If this is work search, also update the search results
        if (search_type == 6) {
            // In the work panel with a name filter, the matches are rebuilt so their checks follow
            // the removal.
            String word = ED_Search_w.getText().toString().trim();
            if (!word.isEmpty()) {
                showSearchResults(word);
            }
        }
    }

    /**
     * Replaces the whole content view with the sort layout, so every view field points at views no
     * longer shown until hideSortLayer rebuilds them. Sort types 1, 2, 3, 12 and 13 tick the rel,
     * date, area, salary_asc and salary_desc rows.
     */
    private void showSortLayer() {
        isInSortSelection = true;
        // Load sort selection layout
        setContentView(R.layout.activity_sort_selection);
        
        // Setup window insets for sort layout
        LinearLayout root_sort_selection = findViewById(R.id.root_sort_selection);
        // Pads the bottom by the system bar inset, so the last row is not hidden behind it.
        ViewCompat.setOnApplyWindowInsetsListener(root_sort_selection, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });
        root_sort_selection.requestApplyInsets();
        
        // Initialize UI components
        ImageView IV_back = findViewById(R.id.IV_back);
        RelativeLayout RL_sort_rel = findViewById(R.id.RL_sort_rel);
        RelativeLayout RL_sort_date = findViewById(R.id.RL_sort_date);
        RelativeLayout RL_sort_area = findViewById(R.id.RL_sort_area);
        RelativeLayout RL_sort_salary_asc = findViewById(R.id.RL_sort_salary_asc);
        RelativeLayout RL_sort_salary_desc = findViewById(R.id.RL_sort_salary_desc);
        
        ImageView IV_tick_rel = findViewById(R.id.IV_tick_rel);
        ImageView IV_tick_date = findViewById(R.id.IV_tick_date);
        ImageView IV_tick_area = findViewById(R.id.IV_tick_area);
        ImageView IV_tick_salary_asc = findViewById(R.id.IV_tick_salary_asc);
        ImageView IV_tick_salary_desc = findViewById(R.id.IV_tick_salary_desc);
        
        // Set initial selection based on current sort type
        int currentSortType = Integer.parseInt(global.getSortType(this));
        // The stored sort type is parsed as an integer; a non-numeric value throws
        // NumberFormatException.
        IV_tick_rel.setVisibility(currentSortType == 1 ? View.VISIBLE : View.GONE);
        IV_tick_date.setVisibility(currentSortType == 2 ? View.VISIBLE : View.GONE);
        IV_tick_area.setVisibility(currentSortType == 3 ? View.VISIBLE : View.GONE);
        IV_tick_salary_asc.setVisibility(currentSortType == 12 ? View.VISIBLE : View.GONE);
        IV_tick_salary_desc.setVisibility(currentSortType == 13 ? View.VISIBLE : View.GONE);
        
        // Back button
        IV_back.setOnClickListener(v -> {
            hideSortLayer();
        });
        
        // Sort options click listeners
        RL_sort_rel.setOnClickListener(v -> {
            // Each choice sends the sorted request before the layout is rebuilt; the response then
            // writes into the fields that hideSortLayer rebinds.
            selectSort(1);
            hideSortLayer();
        });
        RL_sort_date.setOnClickListener(v -> {
            selectSort(2);
            hideSortLayer();
        });
        RL_sort_area.setOnClickListener(v -> {
            selectSort(3);
            hideSortLayer();
        });
        RL_sort_salary_asc.setOnClickListener(v -> {
            selectSort(12);
            hideSortLayer();
        });
        RL_sort_salary_desc.setOnClickListener(v -> {
            selectSort(13);
            hideSortLayer();
        });
    }

    /**
     * Applies a new sort type only when it differs from the stored one: it stores the type and
     * reloads page 0 of the stored request, to which postHistorySearch adds the new SortType.
     */
    private void selectSort(int sort_type) {
        
        if (sort_type != Integer.parseInt(global.getSortType(this))){
            String new_type = sort_type + "";
            global.setSortType(this, new_type);
            pageAction = PageAction.CHANGE;
            postHistorySearch(search_Obj, 0, true, false);
        }
        
    }

    /**
     * Restores the search layout by rebinding views, rewiring listeners and returning to the
     * search tab, which redraws the cached results; then the summary, keyword and count header are
     * rebuilt.
     */
    private void hideSortLayer() {
        isInSortSelection = false;
        // Load findjob layout again
        setContentView(R.layout.activity_findjob);
        
        // Re-initialize all findjob components
        initView();
        viewCtrl();
        setFunction(1);
        // The new layout's footer banner is bound and filled as onCreate does for the first one, and its map panel
        // is made anew when next opened.
        search_banner_image = findViewById(R.id.search2_banner_image);
        close_search2_banner_image = findViewById(R.id.close_search2_banner_image);
        close_search2_banner_image.setOnClickListener(v -> { v.setVisibility(View.GONE); search_banner_image.setVisibility(View.GONE); });
        Post_FootBanner();
        if (mapView != null) mapView.removeLocationUpdates();
        mapView = null;

        setSearch_text();

        if (keyWord != null && keyWord.length() > 0) {
            // The flag stops the restored keyword from starting a suggestion request.
            dontSendKeyWord = true;

            ED_Search.setText(keyWord);
            ED_Search.setSelection(ED_Search.getText().length());
        }
        
        // Restore count display after UI is recreated
        if (under_totalCount > 0) {
            // The header is restored only when there are results, and its label follows showCount
            // of the last search.
            if (this.showCount) {
                total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
            }else{
                total_count.setText("全部職缺");
            }
        }
    }

    /**
     * Update confirm button text based on active tab
     * @param searchType The current search type being displayed
     */
    private void setConfirmButtonText(int searchType) {
        // Panels 1 to 4, 8 and 11 get the search label, while 9, 10 and any other type get the
        // confirm label. The work panel shows the confirm label while its name filter has text,
        // because confirming then only clears the filter.
        switch (searchType) {
            case 1:
                confirm_text.setText("查詢工作");
                break;
            case 2:
                confirm_text.setText("查詢工作");
                break;
            case 3:
                confirm_text.setText("查詢工作");
                break;
            case 4:
                confirm_text.setText("查詢工作");
                break;
            case 6: // Work search (depends on whether search text exists)
                String searchText = ED_Search_w.getText().toString().trim();
                if (global.isTesting) {
                    Log.e("yabe", "setConfirmButtonText case 6, searchText: " + searchText);
                }
                if (!searchText.isEmpty()) {
                    confirm_text.setText("確認送出");
                } else {
                    confirm_text.setText("查詢工作");
                }
                confirm_text.invalidate(); // Force refresh
                break;
            case 8:
                confirm_text.setText("查詢工作");
                break;
            case 9:
                confirm_text.setText("確認送出");
                break;
            case 10:
                confirm_text.setText("確認送出");
                break;
            case 11:
                confirm_text.setText("查詢工作");
                break;

            default:
                confirm_text.setText("確認送出");
                break;
        }
    }

    /**
     * Update the count display for each button based on selected items
     * Shows count information only if more than 0
     */
    private void updateButtonCounts() {
        // Update area button count
        TextView areaCountText = findViewById(R.id.area_text2);
        // The area count sums all four location lists and adds 1 for a map condition, so two zones
        // plus a map show "(3)". A zero count clears the text.
        if (areaCountText != null) {
            int areaCount = zoneResultList.size() + schoolResultList.size() + metroResultList.size() + parkResultList.size();
            // Add 1 if a larger-area selection exists
            if (selectResultMap != null) {
                areaCount += 1;
            }
            if (areaCount > 0) {
                areaCountText.setText("("+areaCount+")");
            } else {
                areaCountText.setText("");
            }
        }
        
        // Update job button count
        TextView jobCountText = findViewById(R.id.job_text2);
        if (jobCountText != null) {
            // The job button counts work categories only; job categories count under the filter
            // button.
            int jobCount = workResultList.size();
            if (jobCount > 0) {
                jobCountText.setText("("+jobCount+")");
            } else {
                jobCountText.setText("");
            }
        }
        
        // Update filter button count
        TextView filterCountText = findViewById(R.id.filter_text2);
        if (filterCountText != null) {
            int filterCount = getFilterCount();
            if (filterCount > 0) {
                filterCountText.setText("("+filterCount+")");
            } else {
                filterCountText.setText("");
            }
        }
        
        // Update filter section title counts if we're in filter search mode
        if (search_type == 1) {
            // Section titles exist only in the filter form, so they are refreshed only while it is
            // open.
            updateFilterSectionCounts();
        }
    }

    /**
     * Update the filter section title counts (IV_XX_title_count)
     */
    private void updateFilterSectionCounts() {
        // Work type section (01)
        int workTypeCount = 0;
        // Counts for each filter section. Date, salary and qualification each count 1 when not set
        // to whatever.
        if (filterModel.workType.fullTime) workTypeCount++;
        if (filterModel.workType.partTime) workTypeCount++;
        if (filterModel.workType.servitor) workTypeCount++;
        updateSectionCount(R.id.IV_01_title_count, workTypeCount);
        
        // Characteristic section (02)
        int charCount = 0;
        if (filterModel.characteristic.exclusive) charCount++;
        if (filterModel.characteristic._24h) charCount++;
        if (filterModel.characteristic.despatch) charCount++;
        if (filterModel.characteristic.experienceFree) charCount++;
        if (filterModel.characteristic.bigBusiness) charCount++;
        if (filterModel.characteristic.yearslater) charCount++;
        updateSectionCount(R.id.IV_02_title_count, charCount);
        
        // Modify date section (03)
        int modCount = 0;
        if (!filterModel.modifyDate.whatever) modCount++;
        updateSectionCount(R.id.IV_03_title_count, modCount);
        
        // Working time section (04)
        int workTime = 0;
        if (filterModel.workingTime.day) workTime++;
        if (filterModel.workingTime.night) workTime++;
        if (filterModel.workingTime.holiday) workTime++;
        if (filterModel.workingTime.turn) workTime++;
        if (filterModel.workingTime.allNight) workTime++;
        updateSectionCount(R.id.IV_04_title_count, workTime);
        
        // Vacation section (05)
        int vacation = 0;
        if (filterModel.vacation.provision) vacation++;
        if (filterModel.vacation.twoDays) vacation++;
        if (filterModel.vacation.oneDays) vacation++;
        if (filterModel.vacation.scheduling) vacation++;
        updateSectionCount(R.id.IV_05_title_count, vacation);
        
        // Salary section (06)
        int salary = 0;
        if (!filterModel.salary.whatever) salary++;
        updateSectionCount(R.id.IV_06_title_count, salary);
        
        // Charm section (07)
        int charm = 0;
        if (filterModel.charm.fortyThousand) charm++;
        if (filterModel.charm.sevenHundredThousand) charm++;
        if (filterModel.charm.fourteenMonths) charm++;
        if (filterModel.charm.highBonus) charm++;
        if (filterModel.charm.overseas) charm++;
        updateSectionCount(R.id.IV_07_title_count, charm);
        
        // Other conditions section (08)
        int other = 0;
        if (filterModel.other.oldPeople) other++;
        if (filterModel.other.twoWork) other++;
        if (filterModel.other.orz) other++;
        updateSectionCount(R.id.IV_08_title_count, other);
        
        // Selected job section (09)
        int importantJob = jobResultList.size();
        // Job categories chosen from the filter form count in section 09.
        updateSectionCount(R.id.IV_09_title_count, importantJob);
        
        // Qualification section (10)
        int qualification = 0;
        if (!filterModel.qualification.whatever) qualification++;
        updateSectionCount(R.id.IV_10_title_count, qualification);
        
        // Exclude section (11)
        int excludeKeywords = 0;
        // Exclusions count the two flags plus each excluded job category.
        if (filterModel.exclude.hide_despatch) excludeKeywords++;
        if (filterModel.exclude.hide_noMoney) excludeKeywords++;
        excludeKeywords += hide_jobResultList.size();
        updateSectionCount(R.id.IV_11_title_count, excludeKeywords);
        
        // Section (12) is never counted
        updateSectionCount(R.id.IV_12_title_count, 0);
    }

    /**
     * Helper method to update a single section count
     */
    private void updateSectionCount(int countViewId, int count) {
        // Shows the count when it is above 0 and hides the view otherwise; a missing view is
        // skipped.
        TextView countView = findViewById(countViewId);
        if (countView != null) {
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get total filter count for the filter button
     */
    private int getFilterCount() {
        // Total for the filter button: every flag, 1 for each date, salary or qualification choice
        // that is not whatever, plus the job and excluded-job categories. Full time, a salary
        // choice and two job categories give 4.
        int totalCount = 0;
        
        // Count all filter selections
        if (filterModel.workType.fullTime) totalCount++;
        if (filterModel.workType.partTime) totalCount++;
        if (filterModel.workType.servitor) totalCount++;
        if (filterModel.characteristic.exclusive) totalCount++;
        if (filterModel.characteristic._24h) totalCount++;
        if (filterModel.characteristic.despatch) totalCount++;
        if (filterModel.characteristic.experienceFree) totalCount++;
        if (filterModel.characteristic.bigBusiness) totalCount++;
        if (filterModel.characteristic.yearslater) totalCount++;
        if (!filterModel.modifyDate.whatever) totalCount++;
        if (filterModel.workingTime.day) totalCount++;
        if (filterModel.workingTime.night) totalCount++;
        if (filterModel.workingTime.holiday) totalCount++;
        if (filterModel.workingTime.turn) totalCount++;
        if (filterModel.workingTime.allNight) totalCount++;
        if (filterModel.vacation.provision) totalCount++;
        if (filterModel.vacation.twoDays) totalCount++;
        if (filterModel.vacation.oneDays) totalCount++;
        if (filterModel.vacation.scheduling) totalCount++;
        if (!filterModel.salary.whatever) totalCount++;
        if (filterModel.charm.fortyThousand) totalCount++;
        if (filterModel.charm.sevenHundredThousand) totalCount++;
        if (filterModel.charm.fourteenMonths) totalCount++;
        if (filterModel.charm.highBonus) totalCount++;
        if (filterModel.charm.overseas) totalCount++;
        if (filterModel.other.oldPeople) totalCount++;
        if (filterModel.other.twoWork) totalCount++;
        if (filterModel.other.orz) totalCount++;
        totalCount += jobResultList.size();
        if (!filterModel.qualification.whatever) totalCount++;
        if (filterModel.exclude.hide_despatch) totalCount++;
        if (filterModel.exclude.hide_noMoney) totalCount++;
        totalCount += hide_jobResultList.size();
        
        return totalCount;
    }

    /**
     * Same as tapping the search tab, and acts only when another tab is showing.
     */
    public void switchToSearchTab() {
        if (FunctionSet != 1) {
            bottom_line5.setVisibility(View.VISIBLE);
            hideItemCondition();
            Activity_IM.IM_in_where = "other";
            setFunction(1);
            if (haveUrldl) {
                search_banner_image.setVisibility(View.VISIBLE);
                close_search2_banner_image.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When a pay type is chosen, the lower amount must be positive: coco for yearly, SalaryBegin
     * otherwise. Monthly with begin 0 and end 50000 shows the dialog and returns false.
     */
    private boolean validateSalaryInput() {
        boolean hasSalaryFilter = filterModel.salary.month || filterModel.salary.time || filterModel.salary.day || filterModel.salary.year;
        boolean requiresPositiveAmount = hasSalaryFilter && !filterModel.salary.whatever;
        boolean hasValidAmount = filterModel.salary.year
                ? filterModel.salary.coco > 0
                : filterModel.salary.SalaryBegin > 0;
        if (requiresPositiveAmount && !hasValidAmount) {
            showSalaryRequiredDialog();
            return false;
        }
        return true;
    }

    private void showSalaryRequiredDialog() {
        showMessage("請輸入薪資起始金額，需大於0元");
    }

    /**
     * Single-button dialog over a dark translucent background (alpha 178 of 255).
     */
    private void showMessage(String message) {
        Dialog_B dialog = new Dialog_B(Activity_FindJob.this);
        dialog.setMessage(message);
        dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
        dialog.setPositiveText(R.string.Search_OK);
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
    }

    /**
     * Scroll listener of mRecyclerView2. On the search tab it updates the page number from the
     * last visible row's page. With status 1 it saves a pending history entry on any scroll-state
     * change; with any other nonzero status it fades count_line according to the app bar position;
     * status 0 skips both.
     */
    private class myScorllListener2 extends RecyclerView.OnScrollListener {

        int status;

        private void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (FunctionSet == 1) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Records the offset and the last visible row when a drag starts.
                    lastScrollDistance = mRecyclerView2.computeVerticalScrollOffset();
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        lastPition = linearManager.findLastVisibleItemPosition();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mRecyclerView2.computeVerticalScrollOffset();
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        linearManager.findLastVisibleItemPosition();
                    }
                }
                // When scrolling stops or a drag starts, the page shown becomes the page of the
                // last visible row; this is skipped when that row lies outside jobSearchs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        int postion = linearManager.findLastVisibleItemPosition();
                        if (jobSearchs != null && jobSearchs.size() > 0 && postion < jobSearchs.size() && postion != -1) {
                            under_nowPage = jobSearchs.get(postion)._page;
                            now_page.setText("" + (under_nowPage + 1));
                        }
                    }
                }
            }

            if (status != 0) {
                // canChangeState is true only when the first visible row has moved since the last
                // event.
                position = layoutManager2.findFirstVisibleItemPosition();

                if (position == beforePosition) {
                    canChangeState = false;
                } else {
                    beforePosition = position;
                    canChangeState = true;
                }

                if (status == 1) {
                    // Any scroll-state change stores a search that is waiting for history.
                    if (toSetHistory) {
                        setSearchHistory();
                    }
                    if (isCondition == false) {
                        if (layoutManager2.getItemCount() >= 3) {
                            if (layoutManager2.findLastVisibleItemPosition() == layoutManager2.getItemCount() - 1 && layoutManager2.getChildCount() > 0) {
                                item_page.setVisibility(View.GONE);
                            } else {
                                if (canChangeState) {
                                    canChangeState = false;
                                }
                            }
                        }
                    }
                } else {
                    if (canChangeState) {
                        canChangeState = false;

                        // count_line hides when the app bar is collapsed by exactly
                        // item_five_bar's height, and shows again when the bar is fully expanded.
                        if (appBarLayout_height == item_five_bar_height & count_line.getVisibility() == View.VISIBLE) {
                            setHideAnimation(count_line, 200);
                        } else if (appBarLayout_height == 0 & count_line.getVisibility() == View.GONE) {
                            setShowAnimation(count_line, 200, true);
                        }
                    }

                }

            }

        }
    }

    /**
     * Same count_line fade logic, driven by mRecyclerView's layout manager, without the page and
     * history handling.
     */
    private class myScorllListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            position = layoutManager.findFirstVisibleItemPosition();

            if (position == beforePosition) {
                canChangeState = false;
            } else {
                beforePosition = position;
                canChangeState = true;
            }

            if (canChangeState) {
                canChangeState = false;
                if (appBarLayout_height == item_five_bar_height & count_line.getVisibility() == View.VISIBLE) {
                    setHideAnimation(count_line, 200);
                } else if (appBarLayout_height == 0 & count_line.getVisibility() == View.GONE) {
                    setShowAnimation(count_line, 200, true);
                }
            }
        }
    }
}
