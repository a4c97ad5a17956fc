/*
 * Builds a job-list section inside a parent container and fills it either from one of several job
 * APIs, page by page, or from a JSON array handed in by the caller. Each JSON item becomes a Job
 * object; the Job objects collect in the shared Jobs list, and ResultAdapter draws them in a
 * resultListview. A constructor sets the company id, the excluded job id and the mode, then init()
 * inflates and attaches the views. After that, show() or reload() loads page 0 and LoadNext() asks
 * for further pages, while the isLoading flag stops requests from overlapping. Tapping a row's
 * save control updates the server through Api_Action when the user is logged in, or the local
 * DBUtility otherwise, and the new save state is then pushed to the open
 * Dialog_Search_Result_Deatil dialogs.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_EpAllJobs;
import com.dorbeDor.apis.Api_ForJobSearch;
import com.dorbeDor.apis.Api_JobListSimilar;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.base.BaseDialog;
import com.dorbeDor.farmer_view.resultListview;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all list state in this object: the Jobs list, the paging counters, the mode flags and the
 * adapter. Each network callback changes views only inside a Runnable posted to the main looper.
 */
public class Layout_MoreJob
{
    // 職缺數量更新的回調
   private OnJobCountUpdateListener jobCountUpdateListener;

    /**
     * Chooses the similar-jobs behaviour. It sets which JSON keys getDetail reads, which row
     * layout and save icons the adapter uses, and whether the job being viewed stays in the list.
     * It also stops LoadNext from paging.
     */
    private boolean useSimilarApi = false;
    // ⭐ 接口定義：用於更新職缺數量顯示
    public interface OnJobCountUpdateListener {
        /**
         * getDetail calls this on the main thread after each non-empty page. In similar mode the
         * count is Jobs.size(). Otherwise it is the response's r_count, lowered by one when the
         * layout belongs to a result dialog.
         */
        void onJobCountUpdate(int count);
    }

    /**
     * ⭐ 設置職缺數量更新監聽器
     */
    public void setOnJobCountUpdateListener(OnJobCountUpdateListener listener) {
        // Holds only one listener; each call replaces the previous one, and passing null turns the
        // callback off.
        this.jobCountUpdateListener = listener;
    }
    /**
     * Created in init(); nothing in this class reads it after that.
     */
    SP_Mem_States sp;

    private boolean isFromSendJobResult = false;
    private JSONArray jobListData = null;
    /**
     * Frame target for loadingRunnable. It is found in the inflated layout_morejob view.
     */
    ImageView IV_Loading;
    LinearLayout.LayoutParams params;

    /**
     * The list that shows the rows; it gets ResultAdapter and, for an empty first result, a footer
     * view.
     */
    resultListview LV;
    /**
     * Spinner container; every completion path of a load hides it.
     */
    RelativeLayout RL_Wait;
    /**
     * Parent container passed in by the caller; init() appends TitleView to it straight away.
     */
    ViewGroup VG_Main;
    // Api類型常量
    public static final int API_TYPE_COMPANY = 0;    // 一般查看模式
    public static final int API_TYPE_SIMILAR = 1;    // 相似職缺模式
    public static final int API_TYPE_RECOMMEND = 2;  // 推薦職缺模式
    /**
     * Picks the request getDetail sends. SIMILAR sends Api_EpAllJobs or Api_JobListSimilar,
     * depending on global.isCompanyJobMode. COMPANY sends Api_ForJobSearch. RECOMMEND sends
     * nothing from getDetail, and showWithData then reads its own key names.
     */
    private int apiType = API_TYPE_COMPANY;  // 預設為一般模式

    /**
     * At most one of these two dialog fields is set, depending on the constructor. Which one is
     * set decides the title count, the footer text and where a row click leads.
     */
    Dialog_Search_Company_Deatil dialog_Search_Company_Deatil;
    Dialog_Search_Result_Deatil dialog_Search_Result_Deatil;

    // 公司ID
    String pid;
    // 職缺ID
    String sub_id = "";
    // 載入畫面
    View_Loading VL;
    /**
     * Root of the inflated layout_morejob section. It is hidden whenever a load ends with no jobs
     * to show.
     */
    View TitleView;
    TextView TV_Title;
    /**
     * Collects jobs from every page loaded so far, because getDetail appends to it. The adapter
     * wraps this same list object, so notifyDataSetChanged picks up new items. reload() swaps in a
     * new list, so it must also clear RA.
     */
    ArrayList<Job> Jobs = new ArrayList<Job>();
    // 資料庫物件
    DBUtility dbUtility;
    // 儲存的工作列表
    ArrayList<SaveJobModel> saveList;
    // 總頁數
    int total_page = 0;
    // 總工作數
    int total_count =0;
    // 目前頁數
    int current_page = 0;
    // 是否載入中
    boolean isLoading = false;


    /**
     * Stays null until the first non-empty result builds it. After that, later pages only call
     * notifyDataSetChanged on it.
     */
    ResultAdapter RA = null;
    LayoutInflater mInflater;

    /**
     * Constructor for use inside a company detail dialog. sub_id keeps its default, and a row
     * click opens a new result dialog stacked on that company dialog.
     */
    public Layout_MoreJob(Dialog_Search_Company_Deatil dialog_Search_Company_Deatil, Activity context_in, ViewGroup VG_Main_in, String pid_in)
    {
        this.dialog_Search_Company_Deatil = dialog_Search_Company_Deatil;
        context = context_in;
        VG_Main = VG_Main_in;
        pid = pid_in;
        apiType = API_TYPE_COMPANY;  // 公司詳細資訊使用一般模式
        useSimilarApi = false; // 確保不使用新API
        init();
    }
    /**
     * Constructor for use inside a result dialog. The first id becomes pid, and the second becomes
     * sub_id, the job currently shown. Company mode drops that job from the list and takes one off
     * the title count.
     */
    public Layout_MoreJob(Dialog_Search_Result_Deatil dialog_Search_Result_Deatil, Activity context_in, ViewGroup VG_Main_in, String epayno_in, String epayno)
    {
        this.dialog_Search_Result_Deatil = dialog_Search_Result_Deatil;
        context = context_in;
        VG_Main = VG_Main_in;
        pid = epayno_in;
        sub_id = epayno;
        apiType = API_TYPE_COMPANY;  // 預設為一般模式
        useSimilarApi = false; // 確保不使用新API
        init();
    }

    /**
     * Same as the constructor above, but is_similar switches both useSimilarApi and apiType to the
     * similar-jobs mode.
     */
    public Layout_MoreJob(Dialog_Search_Result_Deatil dialog_Search_Result_Deatil, Activity context_in, ViewGroup VG_Main_in, String epayno_in, String epayno, boolean is_similar)
    {
        this.dialog_Search_Result_Deatil = dialog_Search_Result_Deatil;
        context = context_in;
        VG_Main = VG_Main_in;
        pid = epayno_in;
        sub_id = epayno;
        useSimilarApi = is_similar;  // 根據參數決定是否使用新API
        apiType = is_similar ? API_TYPE_SIMILAR : API_TYPE_COMPANY;
        init();
    }

    /**
     * 主建構函式
     * @param context Activity
     * @param VG_Main_in 父容器
     * @param pid_in 公司ID
     * @param sub_id_in 職缺子ID
     * @param apiType 功能類型參數
     */
    public Layout_MoreJob(Activity context, ViewGroup VG_Main_in, String pid_in, String sub_id_in, int apiType)
    {
        // Constructor with no owning dialog, so row clicks open a separate result dialog that
        // writes save changes back into Jobs. RECOMMEND also sets useSimilarApi, so recommended
        // rows use the similar layout and heart icons.
        this.context = context;
        this.VG_Main = VG_Main_in;

        this.pid = pid_in;                    // 設定公司ID
        this.sub_id = sub_id_in;              // 設定sub_id參數
        this.apiType = apiType;               // 設定功能類型參數

        // 根據 apiType 設定對應的功能
        this.useSimilarApi = (apiType == API_TYPE_SIMILAR || apiType == API_TYPE_RECOMMEND);

        init();
    }

    // Loading設定
    int loadingImage = 0;
    Handler loadingHandler = new Handler();
    /**
     * Cycles the three loading frames once per second by re-posting itself. loadingImage goes 0,
     * 1, 2 and then wraps to 0. The cycle stops only when removeCallbacks(loadingRunnable) is
     * called.
     */
    Runnable loadingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            switch (loadingImage)
            {
                case 0:
                    IV_Loading.setImageResource(R.drawable.loading01_01);
                    break;
                case 1:
                    IV_Loading.setImageResource(R.drawable.loading01_02);
                    break;
                case 2:
                    IV_Loading.setImageResource(R.drawable.loading01_03);
                    break;
            }
            loadingImage++;
            if (loadingImage > 2)
                loadingImage = 0;
            loadingHandler.postDelayed(loadingRunnable, 1000);
        }
    };

    // 內容
    Activity context;
    /**
     * Must run before any other method, because it creates VL, dbUtility and the inflated views
     * that every later call uses. TitleView is added to VG_Main here, so the section is part of
     * the parent from the moment the object is constructed.
     */
    private void init()
    {
        sp = new SP_Mem_States(context);
        VL = new View_Loading(context);
        dbUtility = new DBUtility(context);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TitleView = mInflater.inflate(R.layout.layout_morejob, null, false);
        TV_Title = (TextView)TitleView.findViewById(R.id.TV_Title);
        TV_Title.setText(R.string.Search_Result_Company_Job);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        VG_Main.addView(TitleView, params);
        LV = (resultListview)TitleView.findViewById(R.id.LV);
        RL_Wait = (RelativeLayout)TitleView.findViewById(R.id.RL_Wait);
        IV_Loading = (ImageView)TitleView.findViewById(R.id.IV_Loading);
    }

    /**
     * Throws away both the old list and the adapter, so the next successful load builds a fresh
     * adapter around the new list. If a request is already in flight, the getDetail call here is
     * ignored.
     */
    public void reload() {
        VL.start();
        Jobs = new ArrayList<Job>();
        RA = null;

        getDetail(0);
    }

    /**
     * Loads page 0 into the current list and adapter, without resetting them first.
     */
    public void show() {
        getDetail(0);
    }

    // 載入下一頁（相似職缺模式不分頁）
    public void LoadNext()
    {

        // Pages are numbered from zero. With total_page 3, a current_page of 1 requests page 2,
        // and a current_page of 2 stops because 2 < 2 is false. Similar mode never pages.
        if (!useSimilarApi && current_page < total_page - 1 && !isLoading) {
            getDetail(current_page + 1);
        }
    }

    // 關閉
    public void close()
    {
        // Releases the database helper used for logged-out save state. Save toggles that use
        // dbUtility should not happen after this.
        dbUtility.close();
    }

    // 取得詳細資訊
    private void getDetail(final int page) {
        // A call made while another request is in flight is dropped rather than queued.
        if (!isLoading) {
            isLoading = true;
            Post_method post_method = new Post_method() {
                @Override
                public void method_OK(String message) {
                    try {
                        final JSONObject jsonObject = new JSONObject(message);

                        if (global.isTesting) {
                            Log.d("yabe.MoreJob", jsonObject.toString());
                        }

                        // A response without a myJob key counts as no result, so the whole section
                        // is hidden and the loading state is cleared.
                        if (jsonObject.has("myJob")) {
                            // When the server sends paging fields, they are used as given.
                            // Otherwise current_page is page and total_page is page + 1, so
                            // LoadNext's check fails and no further page is requested.
                            if (jsonObject.has("now_page")) {
                                current_page = jsonObject.getInt("now_page");
                                total_page = jsonObject.getInt("total_page");
                            } else {
                                current_page = page;
                                total_page = page + 1;
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TitleView.setVisibility(View.GONE);
                                    RL_Wait.setVisibility(View.GONE);
                                    loadingHandler.removeCallbacks(loadingRunnable);
                                    isLoading = false;
                                    VL.stop();
                                }
                            });
                            return;
                        }

                        if (jsonObject.optJSONArray("myJob") != null) {
                            JSONArray data = jsonObject.optJSONArray("myJob");
                            if (data != null && data.length() != 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    Job tmpJob = new Job();
                                    // getString and getBoolean throw when a key is missing. One
                                    // incomplete item therefore sends the whole response to the
                                    // catch below, which hides the section, although the items
                                    // already parsed remain in Jobs.
                                    tmpJob.sub_id = data.getJSONObject(i).getString("sub_id");
                                    tmpJob.name = data.getJSONObject(i).getString("name");
                                    tmpJob.area = data.getJSONObject(i).getString("area");
                                    tmpJob.is_save = data.getJSONObject(i).getBoolean("is_save");
                                    tmpJob.com_p_type = data.getJSONObject(i).getString("com_p_type");
                                    // is_Online is true only when com_class is exactly "1"; any
                                    // other value gives false.
                                    tmpJob.is_Online = data.getJSONObject(i).getString("com_class").equals("1");
                                    tmpJob.imcheck = data.getJSONObject(i).getBoolean("imcheck");
                                    tmpJob.is_jobs2_step = data.getJSONObject(i).getBoolean("is_jobs2_step");
                                    tmpJob.is_exclusive = data.getJSONObject(i).getBoolean("is_exclusive");
                                    tmpJob.pid = data.getJSONObject(i).optString("id", "");

                                    if (data.getJSONObject(i).has("is_video")) {
                                        tmpJob.is_video = data.getJSONObject(i).getBoolean("is_video");
                                    }
                                    if (data.getJSONObject(i).has("is_activity")) {
                                        tmpJob.is_activity = data.getJSONObject(i).getBoolean("is_activity");
                                    }

                                    // Similar responses carry area2, pay2 and sp2, and area2
                                    // replaces the area read above. is_24h is true only for the
                                    // value "on", and sort_no is always false.
                                    if (useSimilarApi) {
                                        tmpJob.co_name = data.getJSONObject(i).optString("co_name", "");
                                        tmpJob.area = data.getJSONObject(i).optString("area2", "");
                                        tmpJob.pay = data.getJSONObject(i).optString("pay2", "");
                                        tmpJob.sp = data.getJSONObject(i).optString("sp2", "");
                                        tmpJob.is_24h = "on".equals(data.getJSONObject(i).optString("is_24h", ""));
                                        tmpJob.WorkExperience = data.getJSONObject(i).optString("WorkExperience", "");
                                        tmpJob.modify_date = data.getJSONObject(i).optString("modify_date", "");
                                        tmpJob.sort_no = false;
                                    } else {
                                        // Company mode turns two string fields into booleans by
                                        // length: an empty sort_no or is_24h gives false, and any
                                        // non-empty text gives true.
                                        tmpJob.area = data.getJSONObject(i).getString("area");
                                        tmpJob.pay = data.getJSONObject(i).getString("pay");
                                        tmpJob.sp = data.getJSONObject(i).getString("sp");
                                        tmpJob.sort_no = data.getJSONObject(i).getString("sort_no").length() > 0;
                                        tmpJob.is_24h = data.getJSONObject(i).getString("is_24h").length() > 0;
                                    }

                                    // 一般模式排除目前查看的職缺
                                    if (!useSimilarApi && !sub_id.equals(tmpJob.sub_id)) {
                                        Jobs.add(tmpJob);
                                    } else if (useSimilarApi) {
                                        Jobs.add(tmpJob);
                                    }
                                }

                                // When logged out, saved state comes from the local database. Any
                                // job whose sub_id matches a saved row is marked saved. This loop
                                // only ever sets true, and it runs over every job loaded so far,
                                // not just this page.
                                if (!global.CheckLogin(context)) {
                                    saveList = dbUtility.getSaveJobList();
                                    for (int i = 0; i < Jobs.size(); i++) {
                                        for (int j = 0; j < saveList.size(); j++) {
                                            if (Jobs.get(i).sub_id.equals(saveList.get(j).sub_id)) {
                                                Jobs.get(i).is_save = true;
                                            }
                                        }
                                    }
                                }

                                // All view changes are posted to the main looper, because this
                                // callback can touch TitleView, LV and the adapter.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Can be true even when the server returned items, for
                                        // example when the only item was the job currently being
                                        // viewed.
                                        if (Jobs.size() == 0) {
                                            TitleView.setVisibility(View.GONE);
                                            RL_Wait.setVisibility(View.GONE);
                                            loadingHandler.removeCallbacks(loadingRunnable);
                                            isLoading = false;
                                            VL.stop();
                                        } else {
                                            int job_count = 0;
                                            try {
                                                if (useSimilarApi) {
                                                    if (global.isCompanyJobMode) {
                                                        TV_Title.setText("企業其他職缺");
                                                    } else {
                                                        TV_Title.setText("其他適合的職缺");
                                                    }
                                                    job_count = Jobs.size();
                                                } else {
                                                    if (dialog_Search_Result_Deatil != null) {
                                                        // r_count includes the job being viewed, which was
                                                        // filtered out, so one is taken off. For example,
                                                        // r_count 4 shows 3, and r_count 0 shows 0 instead
                                                        // of -1.
                                                        job_count = jsonObject.getInt("r_count") - 1 < 0 ? 0 : jsonObject.getInt("r_count") - 1;
                                                        TV_Title.setText(context.getString(R.string.Search_Result_Company_Job2) + "(" + job_count + ")");
                                                    } else {
                                                        job_count = jsonObject.getInt("r_count");
                                                        TV_Title.setText(context.getString(R.string.Search_Result_Company_Job2) + "(" + job_count + ")");
                                                    }
                                                }

                                                if (jobCountUpdateListener != null) {
                                                    jobCountUpdateListener.onJobCountUpdate(job_count);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The adapter is attached once. Later pages reuse it,
                                            // and the notify call below shows the appended rows.
                                            if (RA == null) {
                                                RA = new ResultAdapter(Jobs);
                                                if (Jobs.size() == 0) {
                                                    View footerView = mInflater.inflate(R.layout.listview_footer, null, false);
                                                    TextView tmpTV = (TextView) footerView.findViewById(R.id.TV);
                                                    if(useSimilarApi){
                                                        tmpTV.setText("無相似職缺");
                                                    } else if (dialog_Search_Company_Deatil != null) {
                                                        tmpTV.setText("此企業無職缺");
                                                    } else if (dialog_Search_Result_Deatil != null) {
                                                        tmpTV.setText("此企業無其他職缺");
                                                    }
                                                    tmpTV.setTextSize(16);
                                                    // Only the bottom padding changes, to 20dp turned
                                                    // into pixels at the screen density.
                                                    footerView.setPadding(
                                                            footerView.getPaddingLeft(),
                                                            footerView.getPaddingTop(),
                                                            footerView.getPaddingRight(),
                                                            dpToPx(20)
                                                    );
                                                    LV.addFooterView(footerView);
                                                }
                                                LV.setAdapter(RA);
                                                LV.setAlwaysDrawnWithCacheEnabled(true);
                                            }
                                            RA.notifyDataSetChanged();
                                            TitleView.setVisibility(View.VISIBLE);
                                            RL_Wait.setVisibility(View.GONE);
                                            loadingHandler.removeCallbacks(loadingRunnable);
                                            isLoading = false;
                                            VL.stop();
                                        }
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TitleView.setVisibility(View.GONE);
                                        RL_Wait.setVisibility(View.GONE);
                                        loadingHandler.removeCallbacks(loadingRunnable);
                                        isLoading = false;
                                        VL.stop();
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TitleView.setVisibility(View.GONE);
                                    RL_Wait.setVisibility(View.GONE);
                                    loadingHandler.removeCallbacks(loadingRunnable);
                                    isLoading = false;
                                    VL.stop();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TitleView.setVisibility(View.GONE);
                                RL_Wait.setVisibility(View.GONE);
                                loadingHandler.removeCallbacks(loadingRunnable);
                                isLoading = false;
                                VL.stop();
                            }
                        });
                    }
                }

                // isLoading is cleared first because getDetail's guard would otherwise drop this
                // retry of the same page.
                @Override
                public void method_Timeout_OK() {
                    // The timeout dialog's OK retries the same page.
                    isLoading = false;
                    getDetail(page);
                }

                @Override
                public void method_Timeout_Cancel() {
                    // Unlike the parse-failure paths, these two end the load without hiding
                    // TitleView, so rows already shown stay visible.
                    endDetailLoading();
                }

                @Override
                public void method_notConnection() {
                    endDetailLoading();
                }
            };

            // Sends the request that matches apiType. Every request gets the same post_method, so
            // all responses go through the parsing above.
            if (apiType == API_TYPE_SIMILAR) {

                if (global.isCompanyJobMode) {
                    // 企業頁面
                    new Api_EpAllJobs(context, pid, sub_id, page, 5, 0, "", post_method);
                } else {
                    // 推薦頁面
                    new Api_JobListSimilar(context, pid, sub_id, page, post_method);
                }
            } else if (apiType != API_TYPE_RECOMMEND) {
                // 一般模式
                new Api_ForJobSearch(context, pid, page, post_method);
            }
        }
    }

    /**
     * Shared end-of-load step for timeout-cancel and no-connection. It stops the spinner and the
     * frame cycle and clears isLoading on the main thread.
     */
    private void endDetailLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RL_Wait.setVisibility(View.GONE);
                loadingHandler.removeCallbacks(loadingRunnable);
                isLoading = false;
                VL.stop();
            }
        });
    }

    /**
     * Removes a job from the saved list; the RL_Save click calls it when tmpObject.is_save is
     * true. When logged in, Api_Action gets the current true state, and the job counts as unsaved
     * only if the reply's deleteed_sub_id array is non-empty. When logged out, the local row is
     * deleted and the job is unsaved immediately.
     */
    private void postIsSave(final Job tmpObject, final ResultAdapter.ViewHolder holder)
    {
        if (global.CheckLogin(context))
        {
            Post_method post_method = new Post_method()
            {
                @Override
                public void method_OK(String message)
                {
                    try
                    {
                        JSONObject jo = new JSONObject(message);
                        // The field holds a JSON array written as a string, so it is read as a
                        // string and then parsed.
                        JSONArray ja = new JSONArray(jo.getString("deleteed_sub_id"));
                        // 刪除職缺
                        if (ja.length() > 0)
                        {
                            tmpObject.is_save = false;
                            // 更新畫面
                            // ⭐ 根據模式更新不同的按鈕樣式
                            if (useSimilarApi) {
                                // 其他適合的職缺：使用愛心圖示
                                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                            } else {
                                // 一般模式：使用原有的收藏按鈕
                                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                            }
                            notifyAllDialogs(tmpObject.sub_id, tmpObject.is_save);
                            // 通知Dialog_Search_Result_Deatil更新收藏狀態
                            if(dialog_Search_Result_Deatil!=null){
                                dialog_Search_Result_Deatil.notifyDataSetChanging(tmpObject.sub_id, tmpObject.is_save);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException, so the loading view never stays up on a bad
                    // reply.
                    VL.stop();
                }

                @Override
                public void method_Timeout_OK()
                {
                    // 重新刪除
                    postIsSave(tmpObject, holder);
                }

                @Override
                public void method_Timeout_Cancel()
                {
                    VL.stop();
                }

                @Override
                public void method_notConnection()
                {
                    VL.stop();
                }
            };
            // 收藏與通知
            new Api_Action(context, tmpObject.is_save, pid, tmpObject.sub_id, post_method);
        }
        else
        {
            dbUtility.deleteSaveJob(tmpObject.sub_id);
            tmpObject.is_save = false;
            // ⭐ 根據模式更新不同的按鈕樣式
            if (useSimilarApi) {
                // 其他適合的職缺：使用愛心圖示
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
            } else {
                // 一般模式：使用原有的收藏按鈕
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
            }
            // ⭐ 通知所有開啟的Dialog
            notifyAllDialogs(tmpObject.sub_id, tmpObject.is_save);
            // 通知Dialog_Search_Result_Deatil收藏狀態改變
            if(dialog_Search_Result_Deatil!=null){
                dialog_Search_Result_Deatil.notifyDataSetChanging(tmpObject.sub_id, tmpObject.is_save);
            }
        }
    }

    /**
     * Adds a job to the saved list; the RL_Save click calls it when tmpObject.is_save is false.
     * When logged in, the job counts as saved only if the reply's saveed_sub_id array is
     * non-empty. When logged out, a local row is inserted under this layout's pid and the job's
     * sub_id, and the job is saved immediately.
     */
    private void postIsNotSave(final Job tmpObject, final ResultAdapter.ViewHolder holder)
    {
        if (global.CheckLogin(context))
        {
            Post_method post_method = new Post_method()
            {
                @Override
                public void method_OK(String message)
                {
                    try
                    {
                        JSONObject jo = new JSONObject(message);
                        JSONArray ja = new JSONArray(jo.getString("saveed_sub_id"));
                        // 收藏職缺
                        if (ja.length() > 0)
                        {
                            tmpObject.is_save = true;
                            // 更新畫面
                            // ⭐ 根據模式更新不同的按鈕樣式
                            if (useSimilarApi) {
                                // 其他適合的職缺：使用愛心圖示
                                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                            } else {
                                // 一般模式：使用原有的收藏按鈕
                                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                            }
                            // ⭐ 通知所有開啟的Dialog
                            notifyAllDialogs(tmpObject.sub_id, tmpObject.is_save);
                            // 通知Dialog_Search_Result_Deatil收藏狀態改變
                            if(dialog_Search_Result_Deatil!=null){
                                dialog_Search_Result_Deatil.notifyDataSetChanging(tmpObject.sub_id, tmpObject.is_save);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    VL.stop();
                }

                @Override
                public void method_Timeout_OK()
                {
                    // 重新收藏
                    postIsNotSave(tmpObject, holder);
                }

                @Override
                public void method_Timeout_Cancel()
                {
                    VL.stop();
                }

                @Override
                public void method_notConnection()
                {
                    VL.stop();
                }
            };
            // 收藏與通知
            new Api_Action(context, tmpObject.is_save, pid, tmpObject.sub_id, post_method);
        }
        else
        {
            dbUtility.insertSaveJob(pid, tmpObject.sub_id);
            tmpObject.is_save = true;
            // ⭐ 根據模式更新不同的按鈕樣式
            if (useSimilarApi) {
                // 其他適合的職缺：使用愛心圖示
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
            } else {
                // 一般模式：使用原有的收藏按鈕
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
            }
            notifyAllDialogs(tmpObject.sub_id, tmpObject.is_save);
            // 通知Dialog_Search_Result_Deatil收藏狀態改變
            if(dialog_Search_Result_Deatil!=null){
                dialog_Search_Result_Deatil.notifyDataSetChanging(tmpObject.sub_id, tmpObject.is_save);
            }
        }
    }


    /**
     * Walks the owning BaseActivity's dialog stack. Each Dialog_Search_Result_Deatil on it gets
     * both updateSaveStatus and notifyDataSetChanging, so other open job dialogs show the new
     * state. The Activity_FindJob branch only logs.
     */
    private void notifyAllDialogs(String sub_id, boolean is_save) {
        if (context instanceof BaseActivity) {
            BaseActivity bActivity = (BaseActivity) context;
            ArrayList<BaseDialog> dialogStack = bActivity.getDialogStack();

            if (global.isTesting) {
                Log.e("Layout_MoreJob", "🔥 開始通知 Dialog 堆疊，共 " + dialogStack.size() + " 個 Dialog");
            }

            for (BaseDialog dialog : dialogStack) {
                if (dialog instanceof Dialog_Search_Result_Deatil) {
                    Dialog_Search_Result_Deatil resultDialog = (Dialog_Search_Result_Deatil) dialog;

                    resultDialog.updateSaveStatus(sub_id, is_save);

                    // 通知 Dialog 本身也更新收藏狀態
                    resultDialog.notifyDataSetChanging(sub_id, is_save);

                    if (global.isTesting) {
                        Log.e("Layout_MoreJob", "✅ 已通知職缺說明 Dialog");
                    }
                }
            }
        }

        // 其他 Activity 的通知邏輯
        if (context instanceof Activity_FindJob) {
            Activity_FindJob activity = (Activity_FindJob) context;

            if (global.isTesting) {
                Log.e("Layout_MoreJob", "context 是 Activity_FindJob，但需要實作更新方法");
            }
        }
    }

    // 更新指定職缺的收藏狀態
    public void updateJobSaveStatus(String sub_id, boolean is_save) {
        // Updates every entry with a matching sub_id, since the same job can appear more than once
        // across pages. The list is refreshed only when something matched and the adapter exists.
        boolean found = false;
        for (int i = 0; i < Jobs.size(); i++) {
            if (Jobs.get(i).sub_id.equals(sub_id)) {
                Jobs.get(i).is_save = is_save;
                found = true;
            }
        }

        if (found && RA != null) {
            RA.notifyDataSetChanged();
        }
    }

    // 職缺
    class Job
    {
        public String sub_id;
        public String name;
        public String area;
        public String pid = "";           // 公司ID
        public String pay = "";
        public String co_name = "";
        public String WorkExperience = "";
        public String sp;
        public String com_p_type;
        public boolean is_save = false;
        // urgent
        public boolean is_jobs2_step = false;
        // 24H
        public boolean is_24h = false;
        // 線上
        public boolean is_Online = false;
        public boolean sort_no = false;
        public boolean imcheck = false;
        public boolean is_exclusive = false;
        public boolean is_video = false;
        public boolean is_activity = false;
        public String modify_date = "";   // 修改日期
    }

    // Adapter
    class ResultAdapter extends ArrayAdapter<Job>
    {
        // 資源編號
        private int mResource =  useSimilarApi ? R.layout.listview_search_custom_result3 : R.layout.listview_search_custom_result;
        protected LayoutInflater mInflater;

        /**
         * Skips the parent call when observer is null, so a null unregister does nothing.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            // 避免傳入 null 時出錯
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }


        public ResultAdapter(List<Job> objects)
        {
            // 父類別
            super(context, useSimilarApi ? R.layout.listview_search_custom_result3 : R.layout.listview_search_custom_result, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses row views through ViewHolder. Because rows are recycled, every call resets the
         * background, the badge and activity image visibility, and the click listeners before
         * applying this job's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                // 設定檢視物件
                convertView = mInflater.inflate(mResource, parent, false);
                // 子物件
                holder = new ViewHolder();
                holder.LL = (LinearLayout)convertView.findViewById(R.id.LL);
                holder.TV_Title = (TextView)convertView.findViewById(R.id.TV_Title);
                holder.TV_Company = (TextView)convertView.findViewById(R.id.TV_Company);
                holder.TV_Area = (TextView)convertView.findViewById(R.id.TV_Area);
                holder.TV_Payroll = (TextView)convertView.findViewById(R.id.TV_Payroll);

                holder.IB_Save = (ImageButton)convertView.findViewById(R.id.IB_Save);
                holder.IV_Title = (ImageView)convertView.findViewById(R.id.IV_Title);
                holder.RL_Save = (RelativeLayout)convertView.findViewById(R.id.RL_Save);
                //activity
                holder.IV_Url = (ImageView)convertView.findViewById(R.id.IV_Url);
                // ⭐ 根據模式初始化不同的 View
                if (useSimilarApi) {
                    holder.TV_WorkExperience = (TextView)convertView.findViewById(R.id.TV_WorkExperience);
                    holder.TV_Time = (TextView)convertView.findViewById(R.id.TV_Time);
                    holder.flexbox_sp_tags = (FlexboxLayout)convertView.findViewById(R.id.flexbox_sp_tags);
                }
                if (!useSimilarApi) {
                    holder.TV_SP = (TextView)convertView.findViewById(R.id.TV_SP);
                }
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            final Job tmpObject = getItem(position);
            holder.LL.setBackgroundColor(Color.rgb(255, 255, 255));

            holder.TV_Title.setText(tmpObject.name);
            // ⭐ 根據模式設定不同的顯示內容
            if (useSimilarApi) {
                // 相似職缺模式：地區文字前面加上「｜」符號
                holder.TV_Area.setText(tmpObject.area.isEmpty() ? "" : "｜" + tmpObject.area);
            } else {
                // 一般模式：地區直接顯示
                holder.TV_Area.setText(tmpObject.area.isEmpty() ? "" : tmpObject.area);
            }

            holder.TV_Payroll.setText(tmpObject.pay);
            // ⭐ 根據模式設定不同的內容
            if (useSimilarApi) {

                // 更新公司名稱（如果有對應的TextView）
                if (holder.TV_Company != null) {
                    holder.TV_Company.setText(tmpObject.co_name);
                    holder.TV_Company.setVisibility(View.VISIBLE);
                }

                // 經驗要求
                if (holder.TV_WorkExperience != null) {
                    // 檢查經驗欄位是否有效（不為空、不是null字串、不是"不拘"）
                    if (tmpObject.WorkExperience != null &&
                            !tmpObject.WorkExperience.isEmpty() &&
                            !tmpObject.WorkExperience.equals("不拘") &&
                            !tmpObject.WorkExperience.equalsIgnoreCase("null")) {
                        // 有有效經驗要求：顯示「｜經驗」
                        holder.TV_WorkExperience.setText("｜" + tmpObject.WorkExperience);
                        holder.TV_WorkExperience.setVisibility(View.VISIBLE);
                    } else {
                        // 無經驗要求或不拘：隱藏經驗欄位
                        holder.TV_WorkExperience.setVisibility(View.GONE);
                    }
                }

                // 設置標籤 (使用 Flexbox 佈局)
                holder.flexbox_sp_tags.removeAllViews();

                if (tmpObject.sp != null && !tmpObject.sp.isEmpty()) {
                    createSpTags(holder.flexbox_sp_tags, tmpObject.sp);
                }

                // 設置日期
                if (holder.TV_Time != null) {
                    if (tmpObject.modify_date != null && !tmpObject.modify_date.isEmpty()) {
                        // formatDate returns a relative day word, a month-day, or a short
                        // fallback, so the substring below is applied only to results longer than
                        // five characters.
                        String formattedDate = formatDate(tmpObject.modify_date);
                        if (formattedDate.length() > 5) {
                            formattedDate = formattedDate.substring(5);
                        }
                        holder.TV_Time.setText(formattedDate);
                        holder.TV_Time.setVisibility(View.VISIBLE);
                    } else {
                        holder.TV_Time.setVisibility(View.GONE);
                    }
                }
            }else {
                // 一般模式：隱藏公司名稱
                if (holder.TV_Company != null) {
                    holder.TV_Company.setVisibility(View.GONE);
                }

                // - 直接顯示關鍵字文字
                if (holder.TV_SP != null) {
                    holder.TV_SP.setText(tmpObject.sp);
                }
            }

            // ⭐ 根據模式設定收藏按鈕樣式
            if (useSimilarApi) {
                // 其他適合的職缺：使用愛心圖示
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
            } else {
                // 一般模式：使用原有的收藏按鈕
                holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
            }
            holder.IV_Title.setVisibility(View.GONE);
            //activity
            holder.IV_Url.setVisibility(View.GONE);

            //activity 判斷
            if (tmpObject.is_activity)
            {
                holder.IV_Url.setVisibility(View.VISIBLE);
                // SP_First_Use supplies a custom activity image file and a GIF flag. The flag
                // decides whether Glide loads the file as an animated GIF.
                SP_First_Use sp = new SP_First_Use(context);
                File imageFile = sp.getImageFile();
                if (imageFile.exists()) {
                    // 如果有自定義圖片檔案，顯示自定義圖片
                    if (sp.getImageIsGif()) {
                        Glide.with(context)
                                .asGif()
                                .load(imageFile)
                                .fitCenter()
                                .into(holder.IV_Url);
                    } else {
                        Glide.with(context)
                                .load(imageFile)
                                .fitCenter()
                                .into(holder.IV_Url);
                    }

                } else {
                    // Without a custom file, the bundled activitypoint drawable is loaded as a
                    // GIF.
                    Glide.with(context)
                            .asGif()
                            .load(R.drawable.activitypoint)
                            .fitCenter()
                            .into(holder.IV_Url);
                }
            }
            // 影片判斷：排除相似職缺模式
            else if (tmpObject.is_video && !useSimilarApi){
                holder.IV_Title.setVisibility(View.VISIBLE);
                holder.IV_Title.setImageResource(R.drawable.icon_sort_video);
            }  else if(tmpObject.is_exclusive)
            {
                holder.IV_Title.setVisibility(View.VISIBLE);
                holder.IV_Title.setImageResource(R.drawable.icon_sort_exclusive);
            }
            else if (tmpObject.is_24h)
            {
                holder.IV_Title.setVisibility(View.VISIBLE);
                holder.IV_Title.setImageResource(R.drawable.icon_sort_24h);
            }
            //jobs2
            else if (tmpObject.is_jobs2_step)
            {
                holder.IV_Title.setVisibility(View.VISIBLE);
                holder.IV_Title.setImageResource(R.drawable.icon_sort_urgent);
            }


            // 父容器：點擊開啟職缺說明
            holder.LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 使用實際的 pid（來自跨公司職缺資料或當前頁面的pid）
                    final String actualPid = (tmpObject.pid != null && !tmpObject.pid.isEmpty()) ? tmpObject.pid : pid;

                    // Three routes. Inside a result dialog, that dialog switches to the tapped
                    // job. Inside a company dialog, a new result dialog is stacked on it. With no
                    // owner, a separate dialog opens whose save callback updates this list.
                    if (dialog_Search_Result_Deatil != null) {
                        dialog_Search_Result_Deatil.changeView(actualPid, tmpObject.sub_id, tmpObject.name);
                    } else if (dialog_Search_Company_Deatil != null) {

                        // 開啟新的職缺說明
                        new Dialog_Search_Result_Deatil(dialog_Search_Company_Deatil, context, actualPid, tmpObject.sub_id, tmpObject.name) {
                            @Override
                            public void close_Dialog() {
                            }

                            @Override
                            // 公司職缺列表不需要收藏狀態更新
                            public void notifyDataSetChanging(String sub_id, boolean is_save) {
                            }
                        }.show();
                    } else {

                        // The callback changes only the first job with the matching sub_id, then
                        // refreshes the rows if an adapter exists.
                        new Dialog_Search_Result_Deatil(context, actualPid, tmpObject.sub_id, tmpObject.name,false) {
                            @Override
                            // 在外層Dialog中收藏狀態改變後的處理
                            public void notifyDataSetChanging(String sub_id, boolean is_save) {
                                // 更新當前Layout_MoreJob的職缺列表
                                for (Job job : Jobs) {
                                    if (job.sub_id.equals(sub_id)) {
                                        job.is_save = is_save;
                                        break;
                                    }
                                }
                                // 通知ListView更新收藏狀態
                                if(RA!=null){
                                    RA.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void close_Dialog() {
                            }
                        }.show();
                    }
                }
            });

            // Saved jobs go to postIsSave (removal) and unsaved jobs to postIsNotSave (adding).
            // The icon set right after uses is_save as it is at that moment: logged-out toggles
            // have already flipped it, while logged-in toggles set it again when the server
            // replies.
            holder.RL_Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tmpObject.is_save) {
                        postIsSave(tmpObject, holder);
                    } else {
                        postIsNotSave(tmpObject, holder);
                    }
                    // ⭐ 根據模式更新不同的按鈕樣式
                    if (useSimilarApi) {
                        // 其他適合的職缺：使用愛心圖示
                        holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                    } else {
                        // 一般模式：使用原有的收藏按鈕
                        holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            LinearLayout LL;
            TextView TV_Title;
            TextView TV_Company;
            TextView TV_Area;
            TextView TV_Payroll;
            TextView TV_WorkExperience;
            TextView TV_Time;
            FlexboxLayout flexbox_sp_tags;
            ImageButton IB_Save;
            ImageView IV_Title;
            ImageView IV_Video;
            RelativeLayout RL_Save;
            TextView TV_SP;
            // activity
            ImageView IV_Url;

        }
    }



    /**
     * 創建關鍵字標籤
     */
    private void createSpTags(FlexboxLayout flexboxLayout, String sp) {
        // Clears any existing tags first, so calling this twice on the same layout never
        // duplicates them.
        flexboxLayout.removeAllViews();

        if (sp == null || sp.trim().isEmpty()) {
            return;
        }

        // 用「、」作為分隔符拆分
        String[] tags = sp.split("、");

        // Splits on the ideographic comma and skips blank pieces. For example, "A、 、B" gives two
        // tags, "A" and "B", each trimmed.
        for (String tag : tags) {
            if (!tag.trim().isEmpty()) {
                TextView tagView = new TextView(context);
                tagView.setText(tag.trim());
                tagView.setTextColor(Color.parseColor("#777777"));

                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagView.setBackgroundResource(R.drawable.bg_rounded_tag);
                tagView.setGravity(Gravity.CENTER);
                tagView.setPadding(dpToPx(10), dpToPx(3), dpToPx(10), dpToPx(3));
                tagView.setSingleLine(true); // ⭐ 確保單行，避免換行

                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Leaves 5dp to the right of and below each tag so wrapped rows of tags don't
                // touch.
                params.setMargins(0, 0, dpToPx(5), dpToPx(5));

                flexboxLayout.addView(tagView, params);
            }
        }
    }

    /**
     * dp 轉 px
     */
    private int dpToPx(int dp) {
        // The cast truncates. For example, 5dp at density 2.625 is 13.125, which becomes 13
        // pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 格式化日期
     * 今天 → "今天"
     * 昨天 → "昨天"
     * 其他 → 只顯示月日 (如: 07-04, 12-25)
     *
     * 輸入格式: "2024-07-07 00:00:00" 或類似格式
     * 輸出格式: "今天"、"昨天" 或 "07-07" 等
     */
    private String formatDate(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return "";
        }

        // 取得日期部分（前10個字元，即yyyy-MM-dd）
        String dateOnly = dateString.length() >= 10 ? dateString.substring(0, 10) : dateString;

        try {
            // 日期格式為：yyyy-MM-dd，所以 MM-dd 位於第 5~10 字元
            if (dateOnly.length() >= 5) {
                // 只取月-日部分，例如 "06-24"
                String monthDay = dateOnly.substring(5, 10);
                // 以 MM-dd 格式計算 today 與 yesterday
                java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("MM-dd", java.util.Locale.getDefault());
                String today = simpleDateFormat.format(new java.util.Date());

                java.util.Calendar calendar = java.util.Calendar.getInstance();
                // Subtracting one day through Calendar crosses month and year boundaries. For
                // example, on 03-01 in a non-leap year, yesterday is 02-28.
                calendar.add(java.util.Calendar.DATE, -1);
                String yesterday = simpleDateFormat.format(calendar.getTime());

                if (monthDay.equals(today)) {
                    return "今天";
                } else if (monthDay.equals(yesterday)) {
                    return "昨天";
                } else {
                    // 返回 MM-dd（例如 06-24）
                    return monthDay;
                }
            } else {
                return dateOnly;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Input of five to nine characters makes substring(5, 10) throw, so this returns the
            // first five characters. For example, "2024-07" becomes "2024-".
            return dateOnly.length() >= 5 ? dateOnly.substring(0, 5) : dateOnly; // 至少返回前5個字元
        }
    }


    /**
     * 使用資料直接顯示推薦職缺
     */
    public void showWithData(JSONArray jobList) {
        // Fills the list from a caller-supplied array instead of a network call. clear() keeps the
        // same list object, so an existing adapter sees the new contents. A missing p_id, sub_id,
        // job_mode, work_zone, pay or is_save key in any item throws, which lands in the catch
        // below.
        try {
            // 先清空現有的 Jobs 列表
            Jobs.clear();

            if (jobList != null && jobList.length() != 0) {
                for (int i = 0; i < jobList.length(); i++) {
                    JSONObject jobObject = jobList.getJSONObject(i);
                    Job tmpJob = new Job();

                    // 解析推薦職缺的欄位
                    tmpJob.pid = jobObject.getString("p_id");           // 公司ID
                    tmpJob.sub_id = jobObject.getString("sub_id");       // 職缺ID
                    tmpJob.name = jobObject.getString("job_mode");       // 職缺名稱
                    tmpJob.area = jobObject.getString("work_zone");      // 工作地點
                    tmpJob.pay = jobObject.getString("pay");             // 薪資
                    tmpJob.is_save = jobObject.getBoolean("is_save");    // 是否已收藏

                    // 公司名稱
                    tmpJob.co_name = jobObject.optString("co_name", "");

                    // 工作經驗要求
                    tmpJob.WorkExperience = jobObject.optString("WorkExperience", "");

                    // sp 欄位對應到 tags 顯示
                    tmpJob.sp = jobObject.optString("sp", "");

                    // 修改日期
                    tmpJob.modify_date = jobObject.optString("modify_date", "");

                    // 布爾值欄位處理
                    tmpJob.is_video = jobObject.optBoolean("is_video", false);
                    tmpJob.is_activity = jobObject.optBoolean("is_activity", false);
                    tmpJob.is_24h = jobObject.optBoolean("is_24h", false);
                    tmpJob.is_jobs2_step = jobObject.optBoolean("is_jobs2_step", false);
                    tmpJob.is_exclusive = jobObject.optBoolean("is_exclusive", false);

                    // 其他原有欄位
                    tmpJob.com_p_type = jobObject.optString("com_p_type", "");
                    tmpJob.is_Online = jobObject.optBoolean("is_Online", false);
                    tmpJob.imcheck = jobObject.optBoolean("imcheck", false);

                // 根據 apiType 切換解析邏輯
                if (apiType == API_TYPE_RECOMMEND) {
                    // 推薦職缺格式
                    tmpJob.co_name = jobObject.optString("p_name", "");  // 公司名稱在 p_name
                    tmpJob.is_24h = "1".equals(jobObject.optString("is_24h", "0"));  // 特殊判斷
                    tmpJob.sp = jobObject.optString("feature_str", "");  // 特徵字串
                }

                // 加入列表
                Jobs.add(tmpJob);
            }

            // 更新UI顯示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 設置標題為推薦職缺
                    TV_Title.setText("再推薦你");

                    if (RA == null) {
                        RA = new ResultAdapter(Jobs);
                        if (Jobs.size() == 0) {
                            View footerView = mInflater.inflate(R.layout.listview_footer, null, false);
                            TextView tmpTV = (TextView) footerView.findViewById(R.id.TV);
                            tmpTV.setText("暫無推薦職缺");
                            // Recommendation's empty footer uses 22sp text with no extra padding,
                            // unlike the 16sp footer in getDetail.
                            tmpTV.setTextSize(22);
                            LV.addFooterView(footerView);
                        }
                        LV.setAdapter(RA);
                    }
                    RA.notifyDataSetChanged();
                    RL_Wait.setVisibility(View.GONE);
                }
            });

            } else {
                // 沒有資料時隱藏整個區塊
                TitleView.setVisibility(View.GONE);
                RL_Wait.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            RL_Wait.setVisibility(View.GONE);
        }
    }



}
