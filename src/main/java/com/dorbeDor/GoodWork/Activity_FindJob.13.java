package com.dorbeDor.GoodWork;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.MapView;
import com.dorbeDor.Gson.Gson_Url_dl;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Toolkit.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_AD;
import com.dorbeDor.apis.Api_History;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Job search screen. search_type names the open condition panel, and 0 means no panel is open.
 * Confirm and back both return it to 0 and rebuild the list view.
 */
public class Activity_FindJob extends AppManager implements
        View.OnClickListener,
        Interface_View_Loading,
        HistoryAdapter.OnDeleteClickListener,
        HistoryAdapter.OnListEmptyListener {

    public enum PageAction {
        BACK,
        NEXT,
        CHANGE
    }

    public static int FunctionSet;

    LinearLayout Menu_view;
    RelativeLayout Map_View;

    TextView condition_text, sort_text;

    RecyclerView mRecyclerView2;

    FilterModel filterModel, filterModelTemp;
    private FilterAdapter filterAdapter;
    private HistoryAdapter historyAdapter;

    EditText ED_Search_w;
    View item_search_btn_bar, bottom_line3, item_five_bar, item_page,
            item_search, bottom_line5;

    View_Loading vLoading;
    boolean haveUrldl = false,
            toSetHistory;

    DBUtility dbUtility;
    ArrayList<SearchHistoryModel> histories;
    JSONObject search_Obj;

    AlphaAnimation mShowAnimation;
    AlphaAnimation mHideAnimation;
    RelativeLayout RL_search2_banner;
    View bottom_line1_3;
    ImageView search_banner_image, close_search2_banner_image;
    int search_type = 0;
    //暫存的選擇
    List<Result_Select> resultTempList = new ArrayList<>();
    //縣市
    List<Result_Select> zoneResultList = new ArrayList<>();
    //學校
    List<Result_Select> schoolResultList = new ArrayList<>();
    //行業別
    List<Result_Select> workResultList = new ArrayList<>();
    //大眾運輸
    List<Result_Select> metroResultList = new ArrayList<>();
    //關鍵字
    List<Result_Select> jobResultList = new ArrayList<>();
    //熱門關鍵字
    List<Result_Select> hide_jobResultList = new ArrayList<>();

    List<Result_Select> parkResultList = new ArrayList<>();

    boolean isCondition = false;
    PageAction pageAction = PageAction.CHANGE;
    boolean showCount = true;
    View count_line;
    TextView total_count2;
    MapView mapView;
    SelectResultMap selectResultMap;

    /**
     * Confirms the open panel. Some panel types return early and stay open; the others fall
     * through to the shared closing steps and start a new search.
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
            // Posted to the RecyclerView's queue so the counts update after the search has changed
            // the list.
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
            // If the salary check fails, the method returns before the closing steps and the
            // filter panel stays open.
            filterModel = filterAdapter.getFelter();
            //檢查 薪資
            if (!validateSalaryInput()) return;
        }
        //定位服務
        else if (search_type == 5) {
            selectResultMap = mapView.getResultMap();
            // No map result means location is off. The panel stays open and nothing is searched.
            if (selectResultMap == null) {
                Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_SHORT).show();
                return;
            }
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
        // Shared closing steps for every panel type that gets past the checks above.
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
        // CHANGE must be set before the search is posted, so the new search is treated as a
        // condition change and not as a page move.
        pageAction = PageAction.CHANGE;
        //一選，去搜尋
        postJobListSearch(true);
        updateButtonCounts();
    }

    /**
     * Closes the open panel. When is_enter is true, the temporary selection in resultTempList is
     * copied into that panel's list and then emptied.
     */
    private void back_Button_Click(boolean is_enter) {
        if (global.isTesting) {
            Log.e("yabe", "back_Button_Click search_type= " + search_type);
        }
        new hideIME(this);
        switch (search_type) {
            case 1:
                if (is_enter) {
                    // Restores the filter saved in filterModelTemp, which drops the edits made in
                    // the panel.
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
                    // For the location panel, is_enter clears the chosen map result instead of
                    // saving one.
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
                // Returns before search_type is reset and before initJobList. search_Button_Click
                // decides the next view.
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
        // Every case that does not return ends here with no panel open.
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
        initJobList();
    }

    /**
     * Saves the current keyword and search_Obj as the newest history entry. It keeps at most 10
     * entries and sends the same search to the server. search_Obj must be set before this call.
     */
    private void setSearchHistory() {
        // Flips on each call instead of being set to true.
        toSetHistory = !toSetHistory;
        String keyword = condition_text.getText().toString();
        if (dbUtility == null) {
            dbUtility = new DBUtility(this);
        }
        histories = dbUtility.getDeleteSearchHistory();
        // Only the first entry with the same keyword is removed, so a repeated search moves to the
        // end instead of being stored twice.
        for (int i = 0; i < histories.size(); i++) {
            if (histories.get(i).key.equals(keyword)) {
                histories.remove(i);
                break;
            }
        }
        SearchHistoryModel history = new SearchHistoryModel();
        history.key = keyword;
        history.jsonObject = search_Obj.toString();
        // The end of the list holds the newest entry.
        histories.add(history);

        // The oldest entries are at the front. Example: 10 stored plus 1 new gives 11, so index 0
        // is dropped and 10 remain.
        while (histories.size() > 10) {
            histories.remove(0);
        }
        dbUtility.updateSearchHistory(histories);

        Api_History api_history = new Api_History(this);
        api_history.send(search_Obj);
        // 通知 RecyclerView 數據改變
        historyAdapter.updateHistories();
    }

    private void Refresh_Chat_Room() {
        //1.清空本機
        DBUtilityIMList dbUtility = new DBUtilityIMList(this);
        dbUtility.ResetUnreadCount();
        //2.更新狀態
        if (FunctionSet == 3) {
            Activity_IM.IM_in_where = "list";
        }
    }

    /**
     * Fades a view out and sets it to GONE at the end. Only one hide animation is tracked, so
     * starting a new one cancels the previous one.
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
        // Keeps alpha at 0 after the animation, until the view is hidden.
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Hiding count_line then fades out bottom_line3 as a second step.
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
        view.setVisibility(View.VISIBLE);
        item_page.setVisibility(View.GONE);
        if (view == null || duration < 0) {
            return;
        }

        // The show animation field is shared, so a new fade-in cancels one still running on any
        // view.
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }

        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        // Keeps the view fully opaque after the fade ends.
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

    @Override
    public void funLoading() {
        total_count2.setText("資料讀取中...");
    }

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
        // Loads the footer banner and picks one entry at random. An empty list leaves the banner
        // unchanged.
        Post_method postMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                Gson gson = new Gson();
                Gson_Url_dl temp = gson.fromJson(result, Gson_Url_dl.class);
                final List<Gson_Url_dl.Url_dl> the_banner_list = temp.getUrl_dl();
                // The reply can arrive after the activity is gone, so views are only touched while
                // it is alive.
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

                    // Height follows screen width. Example: 1080 px wide × 0.15694444 ≈ 169.5,
                    // truncated to 169 px.
                    double photo_scale = 0.15694444;
                    int photo_h = (int) (dm.widthPixels * Float.valueOf(String.valueOf(photo_scale)));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, photo_h);

                    search_banner_image.setLayoutParams(lp);
                    search_banner_image.setBaselineAlignBottom(true);

                    // The banner is set up in every mode but shown only when FunctionSet is 1.
                    if (FunctionSet == 1) {
                        search_banner_image.setVisibility(View.VISIBLE);
                        close_search2_banner_image.setVisibility(View.VISIBLE);
                    } else {
                        search_banner_image.setVisibility(View.GONE);
                        close_search2_banner_image.setVisibility(View.GONE);
                    }
                    // Set only when a banner was actually applied.
                    haveUrldl = true;

                }
            }

            @Override
            public void method_Timeout_OK() {
                // Confirming the timeout sends the whole request again. Each confirm sends one
                // more request.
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

}
