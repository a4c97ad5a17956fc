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

public class Activity_FindJob extends AppManager implements View.OnClickListener , Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    EditText ED_Search, ED_Search_w;
    FrameLayout FL_sv;
    RelativeLayout RL_Home, RL_GoodJob, RL_Search, RL_More, RL_IM, RL_f0, Map_View;
    LinearLayout Menu_view, LL_dl_his, L_search4_banner, mLinearLayout;
    TextView TV_Home, TV_GoodJob, TV_Search, TV_More, TV_IM, TV_IM_Count, TV_f0_title;
    ImageView IV_condition_Back2, IV_condition_Back3, IV_page, IV_sv_open,
            L_search4_banner_title, search3_banner_image, search_banner_image,
            L_search4_banner_bg, close_search2_banner_image, L_search4_banner_first,
            L_search4_banner_second, L_search4_banner_third, IV_search_bar_back_btn;
    TextView first_place_name,second_place_name,third_place_name;
    //layout1
    public static int FunctionSet = 0;
    String json = null;
    int page_type = 0;
    int search_type = 0;
    int position = 0;
    int beforePosition = 0;
    boolean isPersoninfoLoading = false;
    boolean dontSendKeyWord = false;
    boolean toSetHistory;
    ImageButton search_bar_button, filter_button, area_button, job_button;
    TextView again_text;
    ConstraintLayout item_condition2, item_condition5, confirm_button_container, clear_button_container;
    LinearLayout item_condition3, item_condition4;
    //layout2
    TextView condition_text;
    TextView TV_FilterCount;
    TextView TV_FilterText;
    //layout3
    TextView total_count,total_count2,total_count3;
    View bottom_line1,bottom_line2, bottom_line3,bottom_line1_2,bottom_line1_3,bottom_line5,
            item_search_btn_bar, item_gookwork, item_search, item_page, item_five_bar, count_line;
    ImageView TV_button1, TV_button2, sd_image2, sd_image3,sd_close,sd_close2;
    PullableRecyclerView mRecyclerView;
    RecyclerView mRecyclerView2;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AppBarLayout app_bar;
    TextView now_page;
    RelativeLayout RL_search2_banner;
    private Runnable loadingTimeoutRunnable;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread.
     */
    private Handler loadingTimeoutHandler = new Handler(Looper.getMainLooper());
    //layout4
    NoNestedRecyclerView mRecyclerView_Top, mRecyclerView_Under;
    AlphaAnimation mHideAnimation, mShowAnimation;
    boolean canChangeState = false;
    int under_totalCount, under_totalPage, under_nowPage;
    //layout5
    int joblist_totalCount, joblist_totalPage, joblist_nowPage;
    //layout6
    com.dorbeDor.Pullable.PullToRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    private FilterAdapter filterAdapter;
    private FavoriteAdapter favoriteAdapter;
    MapView mapView;
    boolean selOpen = true;
    TabLayout tabLayoutLocation;
    boolean haveUrldl = false;
    //
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private RecordAdapter recordAdapter;
    private SearchListAdapter searchListAdapter;
    private MoreAdapter moreAdapter;
    //
    JSONObject search_Obj, infoObj;
    private HistoryAdapter historyAdapter;
    private IMAdapter imAdapter;
    private KeywordAdapter keywordAdapter;
    TextView confirm_text, sort_text, area_text2, job_text2, filter_text2;
    //
    View_Loading vLoading;
    View_Loading_Dialog loadingDialog;
    SP_Json_data spJson;
    JSONArray Location_ex_jsonArray, Work_jsonArray, School_jsonArray,Job_jsonArray,Metro_jsonArray,Park_jsonArray;
    ArrayList<SearchHistoryModel> histories;
    DBUtility dbUtility;
    FilterModel filterModelTemp, filterModel;
    LinearLayoutManager layoutManager2;
    HorizontalScrollView selectedItemsScrollView;
    LinearLayout selectedItemsContainer;
    SelectResultMap selectResultMap;
    myScorllListener myScorllListener;
    myScorllListener2 myScorllListener2_2;
    //
    List<Result_Select> resultTempList = new ArrayList<>();
    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>();
    //
    DividerItemDecoration dividerItemDecoration;
    int appBarLayout_height = 0;
    int bottom_line3_height = 0;
    int item_five_bar_height;
    private int lastPition = 0;
    //
    boolean showSpecialArea = false;
    private String jsa_text2;
    private String[] jsa_t2;
    private String jsa_t2_str;
    private String[] jsa_adv_title;
    private String jsa_adv_title_str;
    private String jsa_t3_str;
    private String[] jsa_t3;
    private String jsa_the_type = "", jsa_job_mode2_str;
    private String[] jsa_job_mode2;
    private String jsa_img_name;
    private String jsa_the_url;
    private String jsa_img_path;
    private String jsa_apply;
    private String jsa_material_text;
    //
    private int bgHeight = 0;
    //
    PageAction pageAction = PageAction.CHANGE;
    private boolean isInSortSelection = false;
    private boolean isAnimating = false; // 標記是否正在動畫中
    String keyWord = "";
    private int functionType = 1;
    private int lastScrollDistance = 0;
    ArrayList<JobSearch> jobSearchs;
    String[] pageArray;
    private BroadcastReceiver saveStatusReceiver;
    private static final int MAX_RETRY = 3;
    private int retryCount = 0;
    private static final int TIMEOUT_DURATION = 3000;

    private List<KeyWordModel> hotSearchList = new ArrayList<>();
    boolean openPostkeyWord = true;
    boolean showKeyWord = true;
    boolean showCount = true;
    private ViewPropertyAnimator currentAnimator;
    /**
     * One broadcast may carry several extras; each check below runs on its own, so every matching
     * action runs for the same intent.
     */
    BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //get即時聊天更新訊息
            if (intent.hasExtra("reload") && page_type == 3) {
                if (imAdapter != null)
                    imAdapter.funImReload();
            }

            if (intent.hasExtra("login")){
                Post_FootBanner();
            }

            //get即時聊天更新訊息
            if (intent.hasExtra("count")) {
                int ic = intent.getExtras().getInt("count");
                // The badge shows only for a positive count while logged in; zero, a negative
                // count or a logged-out user hides it.
                if (ic > 0 && global.CheckLogin(context)) {
                    TV_IM_Count.setVisibility(View.VISIBLE);
                    // Counts of 99 or more all show as "99" (150 shows "99", 98 shows "98"), so
                    // the badge never needs more than two digits.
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
                // A pushed job opens its detail dialog with the pushed ids; closing it and data
                // changes need no handling here.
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
                // The URL opens only after signing succeeds; on timeout or no connection nothing
                // happens and the URL is dropped.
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

                        // The URL is read from the captured intent when signing finishes, not when
                        // the broadcast arrives.
                        String subURL = intent.getExtras().getString("url");
                        new open_browser_webview(Activity_FindJob.this, subURL);
                    }
                });
            }
        }
    };
    boolean isCondition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_findjob);

        spJson = new SP_Json_data(this);
        // Entering this page marks the chat location as "other".
        Activity_IM.IM_in_where = "other";
        dbUtility = new DBUtility(this);
        // Search history is loaded from the database before any view is built.
        histories = dbUtility.getSearchHistory();

        save_path();
        initJsonArr();
        filterModel = new FilterModel();
        vLoading = new View_Loading(this);
        initView();

        viewCtrl();

        // A JSONException here is only printed; onCreate goes on and the rest of the page still
        // sets up.
        try {
            IntentShowView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        search_banner_image = findViewById(R.id.search2_banner_image);
        close_search2_banner_image = findViewById(R.id.close_search2_banner_image);
        // Closing the banner hides both the close button and the banner image.
        close_search2_banner_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                search_banner_image.setVisibility(View.GONE);
            }
        });

        postHotSearch();
        postPersoninfo(false, false, false);

        // The overload that takes a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            // The action string comes from the class name ("Activity_FindJob.Receiver"), so
            // renaming the class changes the action that senders must use.
            registerReceiver(mMyReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMyReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"));
        }
        Post_FootBanner();
        PostHideData();

        // 初始化瀏覽紀錄適配器
        historyAdapter = new HistoryAdapter(this) {
            @Override
            public void funHistory(JSONObject object, int pageNumber, String kw) {
                // A tapped history entry always starts a fresh page change and searches with the
                // stored page number instead of sending the keyword.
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
        Refresh_Chat_Room();
        // The map reloads on return only when search_type is 5 and the map view has been created.
        if (search_type == 5 && mapView != null)
            mapView.postMap();
        
        // 註冊收藏狀態變化監聽器
        if (saveStatusReceiver == null) {
            saveStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String subId = intent.getStringExtra("sub_id");
                    // A broadcast without "is_saved" counts as unsaved, and a missing "sub_id" is
                    // passed on as null.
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
            
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(saveStatusReceiver, Senderfilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(saveStatusReceiver, Senderfilter);
            }
            
            if (global.isTesting) {
                Log.e("yabe", "已註冊已存工作廣播接收器");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
               // Results count only while page_type is 4; 20316 and 20317 trigger the same reload,
               // 20318 sets the third flag, and any other code is ignored.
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

    @Override
    protected void onDestroy() {
        // 確保在 Activity 銷毀時關閉 Loading
        hideLoading();
        loadingDialog = null;  // 清空 Loading 物件參考
        
        // 取消註冊收藏廣播接收器
        if (saveStatusReceiver != null) {
        // Any failure to unregister is caught so the rest of onDestroy still runs.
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
        // Clearing this static flag lets a later instance show the dialog again.
        Dialog_Send_Job_OK.is_showing = false;
        // 撤销注册广播
        unregisterReceiver(mMyReceiver);
        // FunctionSet is static and outlives this instance, so it goes back to 0 when the page is
        // destroyed.
        FunctionSet = 0;
        // The database is closed and the reference cleared, so nothing may use dbUtility after
        // onDestroy.
        dbUtility.close();
        dbUtility = null;
        System.gc(); //suggesting Garbage Collector for cleaning
    }

    /**
     * Direction of a result page move; a new search or a history tap uses CHANGE.
     */
    public enum PageAction {
        BACK, NEXT, CHANGE
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 權限請求被中斷時陣列為空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first entry is read, so a location request must put ACCESS_FINE_LOCATION first;
        // mapView must already exist when this result comes back.
        if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapView.getCurrentLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mapView.noPermission();
            }
        }
    }

    /**
     * Stores "<public external root>/Pictures/yes123/" in global.save_path, with a trailing slash
     * for appending file names.
     */
    private void save_path() {
        File ff = Environment.getExternalStoragePublicDirectory("");
        String fff = ff.toString() + "/Pictures/yes123";
        File f = new File(fff);
        global.save_path = ff.toString() + "/Pictures/yes123/";
        if (!f.exists()) {
            // mkdir creates only the last folder and its result is ignored, so the directory is
            // missing if Pictures does not exist.
            f.mkdir();
        }
    }
}
