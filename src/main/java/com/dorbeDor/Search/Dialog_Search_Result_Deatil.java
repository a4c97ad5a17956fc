/*
 * Shows one job posting as a full-screen overlay laid over the host activity's content, filled
 * from two parallel server requests: a company request keyed by pid and a job request keyed by
 * sub_id. show() attaches the overlay, saves the home scroll position and starts VL, and whichever
 * of the two response handlers runs second stops it again, using the show1 and show2 flags. Save,
 * share, apply, map and call actions are attached to the bound views, and a tab bar that slides in
 * on scroll jumps between sections using offsets measured after layout. dismiss() detaches the
 * overlay, hands bar colors and focus back to the dialog or activity beneath, and finally calls
 * the abstract close_Dialog hook. Subclasses also receive every saved-state change through
 * notifyDataSetChanging.
 */
package com.dorbeDor.Search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.GoodWork.Activity_SendJobResult;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Dialog_C;
import com.dorbeDor.Tool.Dialog_Please_Login;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_CorpDetail;
import com.dorbeDor.apis.Api_JobDetail;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.apis.Api_MatchJob;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.base.BaseDialog;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply close_Dialog, which runs as the last step of dismiss(), and
 * notifyDataSetChanging, which runs once for each job id whose saved state changes here.
 */
abstract public class Dialog_Search_Result_Deatil extends BaseDialog {
    /** ---------------------------------------------- **/
    private boolean is_Save = false;
    private boolean is_Trace = false;
    /**
     * Set from the job response when its modify_date is empty; while true, tapping save only shows
     * a toast and the apply button is shown disabled.
     */
    private boolean is_Close = false; //是否關閉

    /**
     * Read from the company object inside the job response; when true the online-work icon
     * switches to its on image.
     */
    boolean imcheck;
    String TransType;
    /**
     * Each flag flips to true as soon as its response handler starts; whichever handler then finds
     * the other flag already set stops VL. show() resets both, so a re-show waits again for two
     * fresh responses.
     */
    boolean show1, show2;
    /**
     * Set to true by show().
     */
    public boolean isShow;

    /**
     * Looked up and styled in setShowView, so it is null until the job response has been bound;
     * postApply also greys it out after a successful submission.
     */
    Button ImgBtn_bvList;

    /**
     * pid goes to the company request and the share link, sub_id to the job request and every save
     * call; action is passed through to the job request; jobName may arrive empty and is then
     * taken from the response. changeView replaces the first three.
     */
    private String pid, sub_id, jobName, action;
    /**
     * Created once in each constructor and not recreated by changeView; started in show() and
     * postApply, stopped from their response handlers.
     */
    private View_Loading VL;

    /**
     * MainView is the whole overlay inflated in init(), View0 is its RL_Main slot and View1 is the
     * job content placed into that slot; init() rebuilds all three each time it runs.
     */
    private ViewGroup MainView, View0, View1;
    /**
     * Match-parent parameters shared by the insertion of View1 into View0 and by the insertion of
     * MainView into the activity in show().
     */
    private RelativeLayout.LayoutParams params;
    private LayoutInflater mInflater;

    /**
     * Scroll container of the overlay; its scroll events drive the tab bar, and its position is
     * the reference for the section offsets.
     */
    private ScrollViewExt SV;

    /**
     * Built only at the end of setShowView; the scroll-to-bottom handler catches the failure when
     * it is still missing, and dismiss() checks it for null.
     */
    public Layout_MoreJob LMJ;
    /**
     * Local saved-job table used instead of the server when the user is not logged in; closed in
     * dismiss().
     */
    DBUtility dbUtility;

    /**
     * Set only by the company-detail constructor; dismiss() then calls reload() on that dialog's
     * LMJ.
     */
    Dialog_Search_Company_Deatil dialog_Search_Company_Deatil;
    /**
     * Set only by the saved-job constructor; dismiss() then calls show() on that layout again, and
     * this takes precedence over the company-detail reference.
     */
    Layout_Search_Save_Job layout_Search_Save_Job;

    private LinearLayout LL_Tab_Bar; //頂部的Tab Bar
    /**
     * Each tab scrolls to its section offset when tapped, and updateTabSelection recolors all
     * three on every scroll step.
     */
    private TextView TV_Tab_Explanation, TV_Tab_Condition, TV_Tab_Apply;
    private int explanationTop = 0; //此項目上下移動固定永遠是0
    /**
     * Filled by calculateSectionPositions after layout; until then both stay 0, so tapping those
     * tabs scrolls to the top.
     */
    private int conditionTop = 0; //需要詳細計算
    private int applyTop = 0; //需要詳細計算

    // 外部首頁 ScrollView 的原始滾動位置
    private int savedScrollX = 0;
    /**
     * Captured in show() from the home scroll view and restored in dismiss() after the overlay is
     * removed; both stay 0 when that view is not present in the host activity.
     */
    private int savedScrollY = 0;

    SP_Mem_States sp;

    /**
     * 外部傳入detail所需資料
     **/
    public Dialog_Search_Result_Deatil(Activity activity, String pid, String sub_id, String jobName, String action) {
        // init() runs before dbUtility is created, so nothing in init() may use it directly; the
        // listeners it installs only reach dbUtility later, when tapped.
        super(activity);
        this.pid = pid;
        this.sub_id = sub_id;
        this.jobName = jobName;
        this.action = action;
        this.VL = new View_Loading(activity);
        this.sp = new SP_Mem_States(activity);
        this.init();
        dbUtility = new DBUtility(context);
    }

    /** 是否要隱藏投遞區 **/
    public Dialog_Search_Result_Deatil(Activity activity, String pid, String sub_id, String jobName, boolean hideFooter) {
        // Same setup as the first constructor; when hideFooter is true, the apply area inside
        // View1 and the save button in the header are removed after init() has inflated them.
        super(activity);
        this.pid = pid;
        this.sub_id = sub_id;
        this.jobName = jobName;
        this.VL = new View_Loading(activity);
        this.sp = new SP_Mem_States(activity);
        this.init();

        if (hideFooter) {
            this.View1.findViewById(R.id.RL_Apply).setVisibility(View.GONE);
            this.MainView.findViewById(R.id.LL_Save).setVisibility(View.GONE);
        }
        dbUtility = new DBUtility(context);
    }

    /**
     * 說明：呼叫點-公司
     */
    public Dialog_Search_Result_Deatil(Dialog_Search_Company_Deatil dialog_Search_Company_Deatil, Activity activity, String pid, String sub_id, String jobName) {
        // Variant opened from a company detail dialog; keeping the reference makes dismiss()
        // reload that dialog's list when this one closes.
        super(activity);
        this.dialog_Search_Company_Deatil = dialog_Search_Company_Deatil;
        this.pid = pid;
        this.sub_id = sub_id;
        this.jobName = jobName;
        this.VL = new View_Loading(activity);
        this.sp = new SP_Mem_States(activity);
        this.init();
        dbUtility = new DBUtility(context);
    }

    /**
     * 說明：呼叫點-個人化保存
     */
    public Dialog_Search_Result_Deatil(Layout_Search_Save_Job layout_Search_Save_Job, Activity activity, String pid, String sub_id, String jobName) {
        // Variant opened from the saved-job layout; keeping the reference makes dismiss() show
        // that layout again on close.
        super(activity);
        this.layout_Search_Save_Job = layout_Search_Save_Job;
        this.pid = pid;
        this.sub_id = sub_id;
        this.jobName = jobName;
        this.VL = new View_Loading(activity);
        this.sp = new SP_Mem_States(activity);
        this.init();
        dbUtility = new DBUtility(context);
    }

    /**
     * 狀態欄顏色：深紅色
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.job_search_2025_e40077_hot_pink;
    }

    /**
     * 導航欄顏色：淡灰色
     */
    @Override
    protected int getNavigationBarColor() {
        return R.color.job_search_2025_f9f9f9;
    }

    /**
     * 覆蓋者使用淺色圖示
     */
    @Override
    protected boolean useDarkStatusBarText() {
        return false; // 淺色圖示+深紅色背景= 白色
    }

    /**
     * 說明：初始化
     */
    private void init() {
        // Builds a fresh view tree every time it runs; changeView calls it again, so every
        // listener below is installed anew on the new views and the old tree is dropped.
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // MainView supplies the header controls, tab bar and SV looked up below, while View1
        // carries the job content and is inserted into the RL_Main slot of MainView.
        this.MainView = (ViewGroup) this.mInflater.inflate(R.layout.base22_2, null, false);            //BaseDialog的UI
        this.View1 = (ViewGroup) this.mInflater.inflate(R.layout.dialog_search_result_detail_2, null, false);  //自訂義UI
        this.View0 = (ViewGroup) this.MainView.findViewById(R.id.RL_Main);
        this.View0.addView((ViewGroup) this.View1, this.params); //塞
        this.View1.setFocusable(true); //-----------------------------------     // (解決)穿透點擊的BUG
        ((TextView) this.MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Result_Detail_Title);
        // Consuming every touch on View1 stops taps on blank areas of the overlay from falling
        // through to the activity views underneath, which stay live because the overlay is not a
        // separate window.
        this.View1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //攔截
            }
        });

        // The header back button runs the full dismiss() teardown, the same path as the system
        // back key.
        this.MainView.findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.MainView.findViewById(R.id.IV_Back_job_list).setVisibility(View.VISIBLE);
        // Sends a position-tracking log and opens the job search activity; FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing instance forward and finishes the activities stacked above it instead
        // of stacking a new one.
        this.MainView.findViewById(R.id.IV_Back_job_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Api_Log(context).position_Tracking(3055);
                context.startActivity(new Intent(context, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // 滑動 nestScrollView 監聽
        this.SV = (ScrollViewExt) this.MainView.findViewById(R.id.SV);
        // Returning false leaves all touch handling to SV itself, so scrolling keeps working
        // normally.
        this.SV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        this.SV.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
            }

            @Override
            public void onScrollToButtom() {
                //滑到底部
                MainView.findViewById(R.id.LL_More_Job).setVisibility(View.VISIBLE);

                try {
                    LMJ.LoadNext();
                } catch (Exception e) {

                }
            }
        });

        ((TextView) this.View1.findViewById(R.id.TV_Job_Name)).setText(this.jobName);

        // 加入收藏(紅心變化動畫)
        this.MainView.findViewById(R.id.LL_Save).setOnTouchListener(new OnTouchListener() {
            // Gives instant feedback before any server answer: on press the heart already shows
            // the toggled state, on release it shrinks to 0.8 and springs back over 150 ms each
            // way, and on cancel the current state and full scale are restored. The final icon is
            // set later by postSave or its response handler.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取ImageView（假设你的ImageView有一个固定的ID）
                ImageView heartIcon = (ImageView) v.findViewById(R.id.IV_Save);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时先顯示切換後的圖示
                        heartIcon.setImageResource(is_Save ? R.drawable.icon_heart_p : R.drawable.icon_heart_p_on);
                        break;

                    case MotionEvent.ACTION_UP:
                        // 抬起时縮放彈跳動畫
                        heartIcon.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                heartIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                            }
                        }).start();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // 取消按下时恢复原本的圖示
                        heartIcon.setImageResource(is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p);
                        // 取消按下时恢复缩放比例
                        heartIcon.setScaleX(1.0f);
                        heartIcon.setScaleY(1.0f);
                        break;
                }
                return false; // 返回false是为了让其他的事件监听器能够继续处理该事件
            }
        });

        // 工作機會 更多
        this.MainView.findViewById(R.id.LL_More).setOnClickListener(new OnClickListener() {
            // Toggles the company detail block and swaps the label and arrow. On collapse the
            // scroll position is pulled up by the block's height so the content below does not
            // jump: at scrollY 2000 with a 600 px block, SV moves to 1400.
            @Override
            public void onClick(View v) {
                if (MainView.findViewById(R.id.LL_CompanyDetail).getVisibility() == View.VISIBLE) {
                    MainView.findViewById(R.id.LL_CompanyDetail).setVisibility(View.GONE);

                    //重新將位置拉回去
                    int minusHeight = MainView.findViewById(R.id.LL_CompanyDetail).getHeight();
                    // getHeight() still reports the block's old size here because no layout pass
                    // has run since the visibility change.
                    SV.scrollTo(0, SV.getScrollY() - minusHeight);

                    ((TextView) MainView.findViewById(R.id.TV_More)).setText(context.getString(R.string.Search_Result_Detail_More));
                    ((ImageView) MainView.findViewById(R.id.IV_More)).setImageResource(R.drawable.btn02_01_open);
                } else {
                    MainView.findViewById(R.id.LL_CompanyDetail).setVisibility(View.VISIBLE);
                    ((TextView) MainView.findViewById(R.id.TV_More)).setText(context.getString(R.string.Search_Result_Detail_Less));
                    ((ImageView) MainView.findViewById(R.id.IV_More)).setImageResource(R.drawable.btn02_01_close);
                }
            }
        });

        // 加入收藏動作    綠色(ture)       白色(false)    綠色可點(true)
        this.MainView.findViewById(R.id.LL_Save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed job blocks saving with a toast; otherwise postSave chooses between add
                // and remove from the current is_Save.
                if (is_Close) {
                    Toast.makeText(context, "職缺已關閉", Toast.LENGTH_SHORT).show();
                } else
                    postSave();
            }
        });

        // 分享-縮放動畫  也可以用selector去做
        this.MainView.findViewById(R.id.LL_Share).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shrinks the share icon to 0.8 over 100 ms; both release and cancel bring
                // it back to full size, so an aborted press never leaves it small.
                ImageView Share = (ImageView) v.findViewById(R.id.IV_Share);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时改变缩放比例，例如缩小一点
                        Share.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 抬起或取消按下时恢复原始大小
                        Share.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        break;
                }
                return false; //返回false是為了讓其他事件能繼續處理，此處只是動畫效果
            }
        });

        // 分享按鈕點擊事件
        this.MainView.findViewById(R.id.LL_Share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text send intent carrying a job link formatted from pid and
                // sub_id; it is started without a chooser, so the system resolves or prompts for
                // the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // 準備分享的訊息內容
                String shareBody = String.format("https://www.jobsite.example/wk_index/job.asp?p_id=%s&job_id=%s", pid, sub_id);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(shareIntent); // 啟動分享 Intent
            }
        });

        // Tab bar views live in MainView rather than View1, so they stay fixed above SV while the
        // content scrolls.
        this.LL_Tab_Bar = (LinearLayout) this.MainView.findViewById(R.id.LL_Tab_Bar);
        this.TV_Tab_Explanation = (TextView) this.MainView.findViewById(R.id.TV_Tab_Explanation);
        this.TV_Tab_Condition = (TextView) this.MainView.findViewById(R.id.TV_Tab_Condition);
        this.TV_Tab_Apply = (TextView) this.MainView.findViewById(R.id.TV_Tab_Apply);
        // The lambdas read the offset fields at tap time, so they pick up the values
        // calculateSectionPositions fills in after the job data has been laid out.
        this.TV_Tab_Explanation.setOnClickListener(v -> scrollToSection(this.explanationTop));
        this.TV_Tab_Condition.setOnClickListener(v -> scrollToSection(this.conditionTop));
        this.TV_Tab_Apply.setOnClickListener(v -> scrollToSection(this.applyTop));

        // 滑動 nestScrollView 監聽 (主要)
        this.SV.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
                // Runs on each scroll step: the tab bar is shown or hidden around the header's
                // bottom edge, then the tab for the section now in view is highlighted.
                updateTabBar(y);
                updateTabSelection(y);
            }

            @Override
            public void onScrollToButtom() {
                // Reveals the LL_More_Job container and asks LMJ for its next page; LMJ is null
                // until the job response is bound, so an early bottom reach throws and is caught
                // here.
                MainView.findViewById(R.id.LL_More_Job).setVisibility(View.VISIBLE);

                try {
                    LMJ.LoadNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 說明：Login後紀錄     -------------------------------------------------------------------------------
     **/
    private void postTrace() {
        new Dialog_Please_Login(this.context) {
            @Override
            public void checkLoginAfter() {
                VL.start();
                Post_method op = new Post_method() {
                    @Override
                    public void method_OK(String s) {
                        VL.stop();

                        try {
                            JSONObject ja = new JSONObject(s);
                            if (ja.getString("msg").equals("0"))
                                is_Trace = !is_Trace;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void method_Timeout_OK() {
                        postTrace();
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                        VL.stop();
                    }

                    @Override
                    public void method_notConnection() {
                        VL.stop();
                    }
                };

                new Api_MatchJob(Dialog_Search_Result_Deatil.this.context, pid, is_Trace, op);
            }
        }.show();
    }

    /**
     * 說明：取消、加入收藏 綠色(ture)       白色(false)    綠色可點(true)
     */
    private void postSave() {
        //判斷登入狀態
        boolean checkLogin = global.CheckLogin(context);
        // Snapshot of the saved state at tap time; it picks the branch below, while the response
        // handlers write the field. A timeout retry calls postSave again, which re-reads the still
        // unchanged field and repeats the same operation.
        boolean is_Save = this.is_Save;
        // Logged-in users are synced with the server; anonymous users only with the local
        // saved-job table, with no network call at all.
        if (checkLogin) {
            if (is_Save) {
                //取消
                Post_method op = new Post_method() {
                    @Override
                    public void method_OK(String s) {
                        try {
                            JSONObject ja = new JSONObject(s);
                            // The server lists the job ids it actually removed as JSON text inside
                            // the response object; an empty list leaves is_Save and the heart
                            // untouched.
                            JSONArray ja1 = new JSONArray(ja.getString("deleteed_sub_id")); //成功取消的sub_id列表

                            if (ja1.length() > 0) {
                                Dialog_Search_Result_Deatil.this.is_Save = false;

                                // 變色(新UI)
                                ((ImageView) MainView.findViewById(R.id.IV_Save)).setImageResource(Dialog_Search_Result_Deatil.this.is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p);
                                // Every returned id gets its flag cleared to 0 in the local list
                                // table and is reported to the subclass, so more than one job can
                                // be updated by a single removal.
                                for (int i = 0; i < ja1.length(); i++) {
                                    //存本機DB
                                    new DBUtilityIMList(context).setIsSave(0, ja1.getString(i));
                                    notifyDataSetChanging(ja1.getString(i), false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // VL is stopped after the try block, so it stops even when parsing failed.
                        VL.stop();
                    }

                    @Override
                    public void method_Timeout_OK() {
                        // Retry after a timeout re-enters postSave, which re-checks login and the
                        // saved state before sending again.
                        postSave();
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                        VL.stop();
                    }

                    @Override
                    public void method_notConnection() {
                        VL.stop();
                    }
                };

                // The boolean argument carries the current saved state, true in this branch and
                // false in the add branch below, together with both ids and the response handler.
                new Api_Action(context, this.is_Save, pid, this.sub_id, op);
            } else {
                //新增
                Post_method op = new Post_method() {
                    @Override
                    public void method_OK(String s) {
                        try {
                            JSONObject ja = new JSONObject(s);
                            // Mirror of the removal branch: the ids actually saved come back as
                            // JSON text, and only a non-empty list switches the heart on and sets
                            // each local flag to 1.
                            JSONArray ja1 = new JSONArray(ja.getString("saveed_sub_id")); //成功存取的sub_id列表

                            if (ja1.length() > 0) {
                                Dialog_Search_Result_Deatil.this.is_Save = true;

                                // 變色(新UI)
                                ((ImageView) MainView.findViewById(R.id.IV_Save)).setImageResource(Dialog_Search_Result_Deatil.this.is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p);
                                for (int i = 0; i < ja1.length(); i++) {
                                    //存本機DB
                                    new DBUtilityIMList(context).setIsSave(1, ja1.getString(i));
                                    notifyDataSetChanging(ja1.getString(i), true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        VL.stop();
                    }

                    @Override
                    public void method_Timeout_OK() {
                        postSave();
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                        VL.stop();
                    }

                    @Override
                    public void method_notConnection() {
                        VL.stop();
                    }
                };

                new Api_Action(context, this.is_Save, pid, this.sub_id, op);
            }
        } else {
            //未登入

            if (is_Save) {
                //取消
                dbUtility.deleteSaveJob(sub_id);
                // Anonymous path: the local table is written first, then the field flips and the
                // subclass is notified once for this job's sub_id.
                this.is_Save = false;
            } else {
                //新增
                dbUtility.insertSaveJob(pid, sub_id);
                this.is_Save = true;
            }
            notifyDataSetChanging(this.sub_id, this.is_Save);
            ((ImageView) MainView.findViewById(R.id.IV_Save)).setImageResource(this.is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p); //存本機
        }
    }

    /**
     * 說明：立即傳送（bvList.html）
     */
    private void postApply(int bv_no, String recomm_str) {
        // Started here; every response path below stops VL, and a retried timeout starts it again
        // through the recursive call.
        VL.start();

        // 立即應徵一鍵投遞
        Post_method op = new Post_method() {
            /**
             * 說明：傳送結果 json
             */
            @Override
            public void method_OK(String json) {
                VL.stop();

                try {
                    JSONObject ja = new JSONObject(json);
                    // An empty msg is treated as failure: error_msg is shown in a single-button
                    // dialog over a translucent black backdrop, with AskForAdvice passed into that
                    // dialog.
                    if ("".equals(ja.getString("msg"))) {
                        String errorMsg = ja.getString("error_msg");
                        Dialog_C dc = new Dialog_C(context, ja.getBoolean("AskForAdvice"), true) {
                            @Override
                            protected void ok_BtnkListener() {
                                this.dismiss();
                            }
                        };
                        dc.openTwo(false);
                        dc.setMessage(errorMsg);
                        dc.setPositive_BackgroundResource(R.drawable.btn01_02);
                        dc.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dc.setPositiveText(R.string.OK);
                        dc.show();
                    } else {
                        // Any non-empty msg counts as success: the apply button is greyed out and
                        // made unclickable, then the raw response is handed to the result activity
                        // along with the job name and pid.
                        ImgBtn_bvList.setClickable(false);
                        ImgBtn_bvList.setBackgroundResource(R.drawable.bg_btn_send_gray);
                        ImgBtn_bvList.setTextColor(Color.WHITE);
                        ImgBtn_bvList.setText("今日已投遞");

                        Intent intent = new Intent(context, Activity_SendJobResult.class);
                        intent.putExtra("jsonData", ja.toString());
                        intent.putExtra("jobName", jobName);
                        intent.putExtra("p_id", pid);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Retries with the same bv_no and recomm_str, so a timeout never changes what is
                // submitted.
                postApply(bv_no, recomm_str);
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
            }
        };

        new Api_Action(context, pid, sub_id, bv_no, recomm_str, op);
    }

    /**
     * 覆寫 show()，確保鍵盤事件正確攔截
     */
    @Override
    public void show() {
        if (global.isTesting) Log.e("BaseDialog", "context class = " + context.getClass().getSimpleName());
        if (global.isTesting) Log.e("BaseDialog", "is BaseActivity = " + (context instanceof BaseActivity));
        // Both response flags are reset here so a re-show through changeView waits again for two
        // fresh responses before VL is stopped.
        this.isShow = true;
        this.show1 = this.show2 = false;

        // 記住原始滾動位置
        try {
            // The home scroll view is looked up in the host activity; when the dialog is shown
            // over another screen it is absent, and the saved position keeps its previous values.
            NestedScrollView sv = context.findViewById(R.id.home_body_ScrollView);
            if (sv != null) {
                this.savedScrollX = sv.getScrollX();
                this.savedScrollY = sv.getScrollY();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the overlay on top of the activity's existing content instead of opening a window,
        // which is why touch blocking, key handling, focus and bar colors are all managed by hand
        // in this class.
        this.context.addContentView(this.MainView, this.params);
        // 設置 WindowInsets 監聽器
        ViewCompat.setOnApplyWindowInsetsListener(this.MainView, (v, insets) -> {
            // The top system-bar inset becomes the height of the status bar placeholder and the
            // bottom inset becomes bottom padding. At density 3, a 24 dp status bar and a 48 dp
            // navigation bar give a 72 px placeholder and 144 px of bottom padding.
            Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 設置佔位視圖高度 (適應虛擬按鍵)
            View statusBarPlaceholder = v.findViewById(R.id.statusBarPlaceholder);
            if (statusBarPlaceholder != null) {
                ViewGroup.LayoutParams layoutParams = statusBarPlaceholder.getLayoutParams();
                layoutParams.height = statusBar.top;
                statusBarPlaceholder.setLayoutParams(layoutParams);
            }
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), statusBar.bottom);
            // Insets are returned unchanged, so child views can still react to them.
            return insets;
        });

        // 手動觸發 Insets 更新
        ViewCompat.requestApplyInsets(this.MainView);
        // Started before the two requests below are sent; only their handlers, an error path or
        // the back key stop it.
        this.VL.start();
        applySystemBarColors();

        try {
            // ⭐ 確保 MainView 能接收鍵盤事件
            this.MainView.setFocusableInTouchMode(true);
            // The overlay must hold focus for its key listener to receive the back key;
            // restoreFocus() requests it again after a child dialog closes.
            this.MainView.requestFocus();

            if (global.isTesting) Log.e("base Focus", "MainView.hasFocus() = " + this.MainView.hasFocus());
            this.MainView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (global.isTesting)
                        Log.e("Dialog_Result_Deatil", "🎯 onKey 被觸發: keyCode=" + keyCode + ", action=" + event.getAction());

                    // The press (ACTION_DOWN) closes the dialog, and the release is consumed as
                    // well, so the activity sees neither half of the back key while this listener
                    // is attached.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (global.isTesting) Log.e("Dialog_Result_Deatil", "🔙 攔截到系統返回鍵 (ACTION_DOWN)");
                            dismiss();
                            VL.stop();
                        } else {
                            if (global.isTesting)
                                Log.e("Dialog_Result_Deatil", "🔙 攔截到系統返回鍵 (ACTION_UP)");
                        }
                        return true; // 攔截所有返回鍵相關事件
                    }
                    return false;
                }
            });

            if (global.isTesting) Log.e("Dialog_Result_Deatil", "✅ KeyListener 設定成功");
        } catch (Exception e) {
            if (global.isTesting) Log.e("Dialog_Result_Deatil", "❌ KeyListener 設定失敗!", e);
            e.printStackTrace();
        }

        // Company and job requests run in parallel and may answer in either order, which is why
        // each handler checks the other's flag before stopping VL.
        this.postShowView1();
        this.postShowView2();

        // 在Activity註冊此Dialog
        registerToActivity();
    }

    /**
     * 重新取得此 Dialog 的焦點
     * 當子 Dialog 關閉後，需要呼叫此方法恢復按鍵攔截
     */
    public void restoreFocus() {
        // Guarded by a null check on MainView; called by a dialog that closes on top of this one
        // so the back key reaches this overlay again.
        if (this.MainView != null) {
            this.MainView.requestFocus();
            if (global.isTesting) Log.e("Dialog_Result_Deatil", "✅ 已重新取得焦點");
        }
    }

    /**
     * 供子 Dialog 呼叫，更新收藏狀態並同步到 UI
     *
     * @param subId   職缺 ID
     * @param isSaved 是否已收藏
     */
    public void updateSaveStatus(String subId, boolean isSaved) {
        // 只在 sub_id 匹配時更新
        if (this.sub_id != null && this.sub_id.equals(subId)) {
            // Only a report about this dialog's own sub_id changes anything, and then only the
            // field and the heart icon; no database write or notifyDataSetChanging call happens
            // here.
            this.is_Save = isSaved;

            // 更新收藏按鈕圖示
            if (this.MainView != null) {
                ImageView ivSave = this.MainView.findViewById(R.id.IV_Save);
                if (ivSave != null) {
                    ivSave.setImageResource(this.is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p);
                    if (global.isTesting)
                        Log.e("Dialog_Result_Detail", "✅ 更新愛心狀態: sub_id=" + subId + ", isSaved=" + isSaved);
                }
            }
        }
    }

    /**
     * Requests the company record for pid. A timeout the user chooses to retry resends it, while a
     * cancelled timeout or no connection stops VL and closes the whole dialog.
     */
    private void postShowView1() {
        Post_method op = new Post_method() {
            @Override
            public void method_OK(String json) {
                setShowView1(json);
            }

            @Override
            public void method_Timeout_OK() {
                postShowView1();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                dismiss();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                dismiss();
            }
        };

        new Api_CorpDetail(context, pid, op);
    }

    /**
     * Requests the job record for sub_id together with action, with the same retry and
     * close-on-failure handling as the company request.
     */
    private void postShowView2() {
        Post_method op = new Post_method() {
            @Override
            public void method_OK(String json) {
                setShowView(json);
            }

            @Override
            public void method_Timeout_OK() {
                postShowView2();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                dismiss();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                dismiss();
            }
        };

        new Api_JobDetail(this.context, this.sub_id, action, op);
    }

    /**
     * True for the values treated as nothing to show: the empty string or the server's not-filled
     * marker text. Callers hide or blank the matching view on true.
     */
    private boolean return_Show(String str) {
        return ("".equals(str) || "未填寫".equals(str));
    }

    /**
     * Kept as a field because the company-info click handler reads it later; changeView clears it
     * before rebuilding.
     */
    String companyname;

    /*
     * 說明：企業介紹
     */
    private void setShowView1(String json) {
        // Set before parsing, so the flag is true even when the response fails to parse.
        this.show1 = true;

        try {
            JSONObject ja = new JSONObject(json);

            // 已關閉職缺
            if (ja.has("responseCode")) {
                // A responseCode key marks the job as closed: a notice is shown whose OK button
                // also dismisses this dialog, and the method returns before any company field is
                // read.
                Dialog_B dialog_B = new Dialog_B(context) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        Dialog_Search_Result_Deatil.this.dismiss();
                    }
                };
                dialog_B.openTwo(false);
                dialog_B.setMessage("此職缺已關閉");
                dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                dialog_B.show();

                if (this.show2) {
                    VL.stop();
                }
                return;
            }

            companyname = ja.getString("show_p_name");
            // Falls back from show_p_name to p_name when the former is empty or marked as not
            // filled.
            if (this.return_Show(companyname)) {
                companyname = ja.getString("p_name");
            }

            ((TextView) this.View1.findViewById(R.id.TV_CompanyName)).setText(companyname.replace("{{br}}", "\n")); //公司名稱
            // ReplayString turns an empty logo value into the no-data text, which fails the
            // http/https test below and so leads to the letter placeholder.
            String companyLogo = ReplayString(ja.getString("EP_ImageLogo"));
            String firstChar = "";
            // The placeholder shows the first character of the company name, or a question mark
            // when the name is empty.
            firstChar = companyname.length() > 0 ? companyname.substring(0, 1) : "?";
            // Only absolute http or https addresses are loaded; every other value goes straight to
            // the letter placeholder.
            if (companyLogo != null && !companyLogo.isEmpty() && !companyLogo.equals("")
                    && !companyLogo.equals("未填寫") && !companyLogo.equals("null")
                    && (companyLogo.startsWith("http://") || companyLogo.startsWith("https://"))) {

                // 先嘗試較高解析度版本，失敗時改用原圖
                String highResUrl = null;
                // The high-resolution name inserts .org before the extension, matched without
                // regard to case while the stem stays as given: logo.JPG becomes logo.org.jpg. For
                // any other ending the first request uses the original address.
                if (companyLogo.toLowerCase().endsWith(".jpg")) {
                    highResUrl = companyLogo.substring(0, companyLogo.length() - 4) + ".org.jpg";
                } else if (companyLogo.toLowerCase().endsWith(".jpeg")) {
                    highResUrl = companyLogo.substring(0, companyLogo.length() - 5) + ".org.jpeg";
                } else if (companyLogo.toLowerCase().endsWith(".png")) {
                    highResUrl = companyLogo.substring(0, companyLogo.length() - 4) + ".org.png";
                } else {
                    highResUrl = companyLogo;
                }

                // 如果URL有效，顯示ImageView，隱藏TextView
                this.View1.findViewById(R.id.IV_Company_Logo).setVisibility(View.VISIBLE);
                this.View1.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.GONE);

                // Effectively final copies so the listener classes below can read them.
                String finalHighResUrl = highResUrl;
                String finalFirstChar = firstChar;

                // 創建備用的 RequestBuilder
                RequestBuilder<Drawable> errorRequest = Glide.with(context)
                        .load(companyLogo)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // 低解析度圖加載失敗，顯示圓形替代圖
                                View1.findViewById(R.id.IV_Company_Logo).setVisibility(View.GONE);
                                View1.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.VISIBLE);
                                ((TextView)View1.findViewById(R.id.TV_Company_Logo_Placeholder)).setText(finalFirstChar);
                                if (global.isTesting) Log.e("yabe", "低解析圖載入失敗，顯示圓形替代圖");
                                // Returning true marks the failure as handled, so Glide applies no
                                // error handling of its own to the image view, which has just been
                                // replaced by the letter placeholder.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        });

                // 嘗試加載高解析度版本
                Glide.with(context)
                        .load(highResUrl)
                        .error(errorRequest) // 加載失敗時使用低解析度版本
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // 高解析度圖加載失敗，Glide 會自動使用 error() 中指定的請求
                                if (global.isTesting)
                                    Log.e("yabe", "較高解析圖載入失敗，換低解析圖: " + companyLogo);
                                // Returning false leaves the failure to Glide, which then starts
                                // the error() request for the original address; if that also
                                // fails, its listener shows the letter placeholder.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (global.isTesting)
                                    Log.e("yabe", "載入較高解析圖: " + finalHighResUrl);
                                return false;
                            }
                        })
                        .into((ImageView) this.View1.findViewById(R.id.IV_Company_Logo));
            } else {
                // 如果URL無效，顯示TextView作為替代
                this.View1.findViewById(R.id.IV_Company_Logo).setVisibility(View.GONE);
                this.View1.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.VISIBLE);
                ((TextView)this.View1.findViewById(R.id.TV_Company_Logo_Placeholder)).setText(firstChar);
            }

            // Tapping the company block opens the company detail dialog with pid and the name
            // resolved above, leaving this dialog underneath so back navigation returns here.
            View companyInfoLayout = this.View1.findViewById(R.id.RL_Company_Info);
            if (companyInfoLayout != null) {
                companyInfoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog_Search_Company_Deatil dscd = new Dialog_Search_Company_Deatil(context, pid, true, companyname);
                        dscd.show();
                        // 不在這裡 dismiss，讓回上頁時公司頁才能返回
                    }
                });
            }


            // Brand 品牌
            if (this.return_Show(ja.getString("ext_name")))
                this.View1.findViewById(R.id.tableRow_Brand).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_Brand)).setText(ReplayString(ja.getString("ext_name")));
        } catch (JSONException e) {
            // A missing key (getString throws for absent keys) or malformed JSON ends binding at
            // that point and stops VL at once.
            e.printStackTrace();
            VL.stop();
        }

        // Stops VL only when the job response was already bound; otherwise setShowView stops it
        // when its own response arrives.
        if (this.show2) {
            VL.stop();
        }
    }

    /*
     * 說明：輸入詳細內容
     */
    private void setShowView(String json) {
        // Set before parsing, mirroring show1 in setShowView1.
        this.show2 = true;

        try {
            JSONObject ja = new JSONObject(json);

            // 已關閉職缺
            if (ja.has("responseCode")) {
                // Same closed-job notice as for the company response; section offsets are still
                // computed so the tab bar has values even for a closed posting.
                Dialog_B dialog_B = new Dialog_B(context) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        Dialog_Search_Result_Deatil.this.dismiss();
                    }
                };
                dialog_B.openTwo(false);
                dialog_B.setMessage("此職缺已關閉");
                dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                dialog_B.show();

                if (this.show1)
                    this.VL.stop();

                // 計算各區塊位置
                calculateSectionPositions();
                return;
            }

            // Both nested objects arrive as JSON text inside string fields and are parsed
            // separately; a missing one throws and ends binding.
            JSONObject ja_com_obj = new JSONObject(ja.getString("com_obj")); //公司資料
            JSONObject ja_job_obj = new JSONObject(ja.getString("job_obj")); //職缺物件
            // An empty modify_date is the only closed-job test here; it also blanks the time label
            // below and disables applying.
            this.is_Close = "".equals(ja_job_obj.getString("modify_date"));  // 如果沒有更新時間，那就是關閉職缺

            // An empty name passed in by the caller is replaced by the server's job_name, which
            // the header title also shows once the tab bar appears.
            if (jobName.length() == 0)
                jobName = ja_job_obj.getString("job_name");

            ((TextView) this.View1.findViewById(R.id.TV_Job_Name)).setText(jobName);

            if (!this.is_Close) {
                String Time = ja_job_obj.getString("modify_date");
                // Drops the first five characters of the update time; values of five characters or
                // fewer are shown as they are.
                if (Time.length() > 5)
                    Time = Time.substring(5);
                ((TextView) this.View1.findViewById(R.id.TV_Time)).setText(Time);
            } else {
                ((TextView) this.View1.findViewById(R.id.TV_Time)).setText("");
            }

            // 詳細介紹
            if (this.return_Show(ja_job_obj.getString("work_note")))
                this.View1.findViewById(R.id.TL_Detail).setVisibility(View.GONE);
            else {
                TextView Tv = (TextView) this.View1.findViewById(R.id.TV_Detail);
                LinearLayout llDetailMore = (LinearLayout) this.View1.findViewById(R.id.LL_Detail_More);
                TextView tvDetailMore = (TextView) this.View1.findViewById(R.id.TV_Detail_More);
                ImageView ivDetailMore = (ImageView) this.View1.findViewById(R.id.IV_Detail_More);

                // Here {{br}} markers become HTML line breaks because this text is parsed as HTML,
                // unlike most fields, which go through ReplayString to plain newlines.
                String workNoteText = ja_job_obj.getString("work_note").replace("{{br}}", "<br>");
                Tv.setText(HtmlCompat.fromHtml(workNoteText,HtmlCompat.FROM_HTML_MODE_COMPACT));
                // Link movement makes links inside the parsed HTML tappable in place.
                Tv.setMovementMethod(LinkMovementMethod.getInstance()); // 啟用超連結跳轉

                // Posted so the text has been laid out when it runs; before layout getLineCount()
                // returns 0 and nothing would collapse.
                Tv.post(new Runnable() {
                    @Override
                    public void run() {
                        // More than 8 lines collapses to 8 with an ellipsis and shows the expand
                        // toggle; 8 lines or fewer hide the toggle.
                        if (Tv.getLineCount() > 8) {
                            Tv.setMaxLines(8);
                            Tv.setEllipsize(TextUtils.TruncateAt.END);

                            // 顯示 `查看全部` 按鈕
                            llDetailMore.setVisibility(View.VISIBLE);
                            llDetailMore.setOnClickListener(new OnClickListener() {
                                // Each toggle listener keeps its own expanded flag, starting
                                // collapsed to match the 8-line limit just applied.
                                private boolean isExpanded = false;
                                @Override
                                public void onClick(View v) {
                                    if (isExpanded) {
                                        Tv.setMaxLines(8);
                                        Tv.setEllipsize(TextUtils.TruncateAt.END);
                                        tvDetailMore.setText("查看全部");
                                        ivDetailMore.setImageResource(R.drawable.icon_sort_close2_o); // 向下箭頭
                                        isExpanded = false;
                                    } else {
                                        Tv.setMaxLines(Integer.MAX_VALUE);
                                        Tv.setEllipsize(null);
                                        tvDetailMore.setText("收起");
                                        ivDetailMore.setImageResource(R.drawable.icon_sort_open2_o); // 向上箭頭
                                        isExpanded = true;
                                    }
                                }
                            });

                            // 設置觸控效果
                            llDetailMore.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Dims the toggle to half opacity while pressed; returning
                                    // false lets the click listener still run.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        v.setAlpha(0.5f);
                                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        v.setAlpha(1f);
                                    }
                                    return false;
                                }
                            });
                        } else {
                            llDetailMore.setVisibility(View.GONE);
                        }
                    }
                });

            }

            // 需求人數
            String need_p_num_str = ja_job_obj.getString("need_p_num_str");
            // need_p_num_str is tested as received but shown through ReplayString, so {{br}}
            // markers display as newlines.
            if (this.return_Show(need_p_num_str))
                this.View1.findViewById(R.id.TL_Detail_Need_P_Num).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_Detail_Need_P_Num)).setText(ReplayString(ja_job_obj.getString("need_p_num_str")));

            // 工作地點
            String work_address = ja_job_obj.getString("work_address");
            // Coordinates are read with getDouble, so a missing or non-numeric value throws and
            // ends binding for the rest of the page.
            double lan = ja_job_obj.getDouble("xx");
            double lon = ja_job_obj.getDouble("yy");
            // The address row is shown only for a non-empty address; no branch here hides it
            // otherwise.
            if (work_address != null && work_address.length() > 0) {
                this.View1.findViewById(R.id.tableRow_WorkAddress).setVisibility(View.VISIBLE);

                // 直接顯示地址
                String displayText = work_address;
                String tempText = ReplayString(displayText);
                String finalTempText = tempText;
                // Two no-break spaces are appended and the icon span replaces the last one, which
                // keeps the icon attached to the end of the address instead of wrapping onto a
                // line of its own.
                SpannableStringBuilder addressText = new SpannableStringBuilder(finalTempText + "\u00A0\u00A0");
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_map_o);
                if (drawable != null) {
                    int size = dpToPx(14);
                    int originalWidth = drawable.getIntrinsicWidth();
                    int originalHeight = drawable.getIntrinsicHeight();
                    // Scales the icon to 14 dp tall while keeping its aspect ratio: at density 3
                    // the height is 42 px, and a 48 x 36 px drawable gets width 42 / 36 * 48 = 56
                    // px.
                    int width = (int) ((float) size / originalHeight * originalWidth);
                    drawable.setBounds(0, 0, width, size);
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    // The span covers exactly the final character, the second no-break space.
                    addressText.setSpan(imageSpan, addressText.length() - 1, addressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                TextView Tv = (TextView) this.View1.findViewById(R.id.TV_WorkAddress);
                Tv.setText(addressText);
                // 設置行間距
                Tv.setLineSpacing(dpToPx(4), 1.0f);

                // The map query prefers the address text, uses the coordinates only when the
                // address is blank after trimming and both values are positive, and otherwise
                // still queries the address. An address of only spaces passes the outer length
                // check and takes the coordinate branch.
                View1.findViewById(R.id.LL_WorkAddress).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 優先使用地址查詢 (因為地址更準確，座標可能有誤差)
                        Uri mapUri;
                        if (work_address != null && !work_address.trim().isEmpty()) {
                            // 使用完整地址，Google Maps 會正確解析（包含樓層、門牌號碼等詳細資訊）
                            mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(work_address));
                            if (global.isTesting) Log.e("工作地點", "使用地址查詢: " + work_address);
                            if (global.isTesting) Log.e("工作地點", "https://www.google.com.tw/maps?q="+work_address.split("號")[0]);
                        } else if (lan > 0 && lon > 0) {
                            // 如果沒有地址，才使用經緯度
                            mapUri = Uri.parse("geo:" + lan + "," + lon + "?q=" + lan + "," + lon);
                            if (global.isTesting) Log.e("工作地點", "使用經緯度查詢: " + mapUri.toString());
                            if (global.isTesting) Log.e("工作地點", "https://www.google.com.tw/maps?q="+lan + "," + lon);
                        } else {
                            // 兩者都沒有，使用原始地址字串
                            mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(work_address));
                            if (global.isTesting) Log.e("工作地點", "使用地址查詢: " + work_address);
                            if (global.isTesting) Log.e("工作地點", "URI編碼後: " + mapUri.toString());
                        }

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        mapIntent.setPackage("com.google.android.apps.maps");

                        // The intent is pinned to the Google Maps app, so resolveActivity tells
                        // whether that app is installed; when it is not, the in-app web view opens
                        // a maps page instead.
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        } else {
                            // fallback: 用 WebView
                            Intent webIntent = new Intent(context, Activity_Webview.class);
                            if (lan > 0 && lon > 0) {
                                webIntent.putExtra("URL2", "https://www.google.com.tw/maps?q=" + lan + "," + lon);
                                if (global.isTesting) Log.e("工作地點", "⚠️ 使用 WebView (經緯度): https://www.google.com.tw/maps?q=" + lan + "," + lon);
                            } else {
                                // Without positive coordinates the web fallback cuts the address
                                // at its first 號 character, so an address A號B queries only A; with
                                // no such character the whole address is used.
                                webIntent.putExtra("URL2", "https://www.google.com.tw/maps?q=" + work_address.split("號")[0]);
                                if (global.isTesting) Log.e("🗺️ 工作地點", "⚠️ 使用 WebView (地址): https://www.google.com.tw/maps?q=" + work_address.split("號")[0]);
                            }
                            context.startActivity(webIntent);
                        }
                    }
                });
            }

            // location
            String location = ja_job_obj.getString("work_area");
            // Missing area data blanks the location label instead of hiding it.
            if (this.return_Show(location)) {
                ((TextView) this.View1.findViewById(R.id.TV_Location)).setText(""); //尚無資料
            } else
                ((TextView) this.View1.findViewById(R.id.TV_Location)).setText(ReplayString(ja_job_obj.getString("work_area")));

            // 產業別
            String industry = ja_job_obj.getString("job_kind");
            // From here most rows follow one rule: hide the row when return_Show is true,
            // otherwise show the value through ReplayString, which turns {{br}} into newlines.
            if (this.return_Show(industry))
                this.View1.findViewById(R.id.tableRow_J_Kind).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Kind)).setText(ReplayString(ja_job_obj.getString("job_kind")));

            // 職務類別
            String Vocation = ja_job_obj.getString("h_d");
            if (this.return_Show(Vocation))
                this.View1.findViewById(R.id.tableRow_J_Vocation).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Vocation)).setText(ReplayString(ja_job_obj.getString("h_d")));

            // 工作時間
            String Time = ja_job_obj.getString("working_time");
            if (this.return_Show(Time))
                this.View1.findViewById(R.id.tableRow_J_Time).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Time)).setText(ReplayString(ja_job_obj.getString("working_time")));

            // patment feeds two views: the pay row, hidden when empty, and the salary label in the
            // header, which is blanked instead.
            boolean pay = this.return_Show(ja_job_obj.getString("patment"));
            if (pay)
                this.View1.findViewById(R.id.tableRow_J_Pay).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Pay)).setText(ReplayString(ja_job_obj.getString("patment")));

            //薪水(新UI)
            String salary = ja_job_obj.getString("patment");
            if (this.return_Show(salary)) {
                ((TextView) this.View1.findViewById(R.id.TV_Salary)).setText(""); //薪水
            } else
                ((TextView) this.View1.findViewById(R.id.TV_Salary)).setText(ReplayString(ja_job_obj.getString("patment")));

            // 工作性質
            if (this.return_Show(ja_job_obj.getString("work_type")))
                this.View1.findViewById(R.id.tableRow_J_Property).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Property)).setText(ReplayString(ja_job_obj.getString("work_type")));

            // 全半職（新UI）- 只顯示前5個字
            // 工作型態：全職/全半兼職
            String employmentTypeText = ja_job_obj.getString("work_type");
            if (this.return_Show(employmentTypeText)) {
                ((TextView) this.View1.findViewById(R.id.TV_WorkType)).setText(""); //全半兼職
            } else {
                String fullText = ReplayString(employmentTypeText);
                
                // 如果字數超過5個，只顯示前5個字
                String displayText;
                // Keeps the first 5 characters: a 7-character value ABCDEFG shows as ABCDE...
                // followed by the full-width bar, while a 5-character value is shown whole.
                if (fullText.length() > 5) {
                    displayText = fullText.substring(0, 5) + "...";
                } else {
                    displayText = fullText;
                }
                
                // 設置顯示文字：文字 + "｜"
                ((TextView) this.View1.findViewById(R.id.TV_WorkType)).setText(displayText + "｜");
            }

            // 派遣期限
            String job_t_limit = ja_job_obj.getString("job_t_limit");
            // The dispatch rows, this one and the three after it, are each hidden on their own;
            // there is no section-level count for them.
            if (this.return_Show(job_t_limit))
                this.View1.findViewById(R.id.TR_During_Dispatch).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_During_Dispatch)).setText(ReplayString(ja_job_obj.getString("job_t_limit")));


            // 派遣性質(沒有視覺化)
            String job_t_kind_str = ja_job_obj.getString("job_t_kind_str");
            if (this.return_Show(job_t_kind_str))
                this.View1.findViewById(R.id.TR_Dispatch_Properties).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_Dispatch_Properties)).setText(ReplayString(ja_job_obj.getString("job_t_kind_str")));

            // 派遣行業(沒有視覺化)
            String job_t_j_name = ja_job_obj.getString("job_t_j_name");
            if (this.return_Show(job_t_j_name))
                this.View1.findViewById(R.id.TR_Dispatch_Industry).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_Dispatch_Industry)).setText(ReplayString(ja_job_obj.getString("job_t_j_name")));

            // 特別派遣(沒有視覺化)
            String job_t_sp_str = ja_job_obj.getString("job_t_sp_str");
            if (this.return_Show(job_t_sp_str))
                this.View1.findViewById(R.id.TR_Featured_Dispatch).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_Featured_Dispatch)).setText(ReplayString(ja_job_obj.getString("job_t_sp_str")));

            // 預計開始工作日期
            if (ja_job_obj.getString("checkin_time").equals("不填寫") || this.return_Show(ja_job_obj.getString("checkin_time")))
                this.View1.findViewById(R.id.TR_J_Date).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Date)).setText(ReplayString(ja_job_obj.getString("checkin_time")));

            // 職別別
            if (ja_job_obj.getString("job_level").equals("不填寫") || this.return_Show(ja_job_obj.getString("job_level")))
                this.View1.findViewById(R.id.TR_J_Level).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Level)).setText(ReplayString(ja_job_obj.getString("job_level")));

            // 管理
            if (this.return_Show(ja_job_obj.getString("meneger_p_str")))
                this.View1.findViewById(R.id.TR_J_Manage).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Manage)).setText(ReplayString(ja_job_obj.getString("meneger_p_str")));

            // 出差
            if (this.return_Show(ja_job_obj.getString("on_business_str")))
                this.View1.findViewById(R.id.TR_J_Trip).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Trip)).setText(ReplayString(ja_job_obj.getString("on_business_str")));

            // 外派
            if (this.return_Show(ja_job_obj.getString("on_extend_str")))
                this.View1.findViewById(R.id.TR_J_Out).setVisibility(View.GONE);
            else
                ((TextView) this.View1.findViewById(R.id.TV_J_Out)).setText(ReplayString(ja_job_obj.getString("on_extend_str")));


            // 學歷(接下來將欄位)
            int TRcount = 0;
            // Counts hidden rows of the requirements section; each of the next eight checks adds
            // one when its row is hidden, and a total of eight removes the section's title, body
            // and underline.
            if (this.return_Show(ja_job_obj.getString("get_s_year_str"))) {
                this.View1.findViewById(R.id.TR_J_Background).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Background)).setText(ReplayString(ja_job_obj.getString("get_s_year_str")));

            // 科系
            if (this.return_Show(ja_job_obj.getString("sc_str"))) {
                this.View1.findViewById(R.id.TR_J_Department).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Department)).setText(ReplayString(ja_job_obj.getString("sc_str")));

            // 權責類別
            if (this.return_Show(ja_job_obj.getString("j_c_str"))) {
                // j_c_str feeds both the TR_J_Year row and the header label TV_Experience, which
                // gets a trailing full-width bar like the work type.
                this.View1.findViewById(R.id.TR_J_Year).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Year)).setText(ReplayString(ja_job_obj.getString("j_c_str")));

            // 新UI 只顯示 "管理｜儲備幹部"
            if (this.return_Show(ja_job_obj.getString("j_c_str"))) {
                ((TextView) this.View1.findViewById(R.id.TV_Experience)).setText(""); //管理｜儲備幹部
            } else
                ((TextView) this.View1.findViewById(R.id.TV_Experience)).setText(ReplayString(ja_job_obj.getString("j_c_str")) + "｜");

            // 年資
            if (this.return_Show(ja_job_obj.getString("n_job_str"))) {
                this.View1.findViewById(R.id.TR_J_Experience).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Experience)).setText(ReplayString(ja_job_obj.getString("n_job_str")));

            // 識別
            if (this.return_Show(ja_job_obj.getString("now_s_str"))) {
                this.View1.findViewById(R.id.TR_J_Identity).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Identity)).setText(ReplayString(ja_job_obj.getString("now_s_str")));

            // 殘疾(需求)
            if (this.return_Show(ja_job_obj.getString("disable_str"))) {
                this.View1.findViewById(R.id.TR_J_Disability).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Disability)).setText(ReplayString(ja_job_obj.getString("disable_str")));

            // 語言
            String Language = ja_job_obj.getString("lang_str");
            if (this.return_Show(Language)) {
                this.View1.findViewById(R.id.TR_J_Language).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Language)).setText(ReplayString(Language));

            //語言2  (修正「{{br}}」開頭的問題)
            String Language2 = ja_job_obj.getString("lang_str2");
            // A leading {{br}} (six characters) is cut before the empty test, so a value made only
            // of that marker counts as empty and hides its row.
            if (Language2.startsWith("{{br}}"))
                Language2 = Language2.substring(6, Language2.length());

            if (this.return_Show(Language2)) {
                this.View1.findViewById(R.id.TR_J_Language2).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_J_Language2)).setText(ReplayString(Language2));

            // Only when all eight rows were hidden; a single shown row keeps the section header in
            // place.
            if (TRcount == 8) {    //8個最基本的TR
                this.View1.findViewById(R.id.TV_Job_Conduction).setVisibility(View.GONE);
                this.View1.findViewById(R.id.LL_Job_Conduction).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Job_Conduction_Underline).setVisibility(View.GONE);
            }

            // 核心
            TRcount = 0;
            // The counter is reset and reused for the five skill rows, again counting hidden ones.
            if (this.return_Show(ja_job_obj.getString("job_skill"))) {
                this.View1.findViewById(R.id.TR_S_Work).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_S_Work)).setText(ReplayString(ja_job_obj.getString("job_skill")));

            // 電腦
            if (this.return_Show(ja_job_obj.getString("sw_list_str"))) {
                this.View1.findViewById(R.id.TR_S_Computer).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_S_Computer)).setText(ReplayString(ja_job_obj.getString("sw_list_str")));

            // IT專業認證
            if (this.return_Show(ja_job_obj.getString("linc_cert_str"))) {
                this.View1.findViewById(R.id.TR_S_Authenticate).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_S_Authenticate)).setText(ReplayString(ja_job_obj.getString("linc_cert_str")));

            // 證照
            if (this.return_Show(ja_job_obj.getString("trans_l_str"))) {
                this.View1.findViewById(R.id.TR_S_License).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_S_License)).setText(ReplayString(ja_job_obj.getString("trans_l_str")));

            // 汽車
            if (this.return_Show(ja_job_obj.getString("trans_c_str"))) {
                this.View1.findViewById(R.id.TR_S_Car).setVisibility(View.GONE);
                TRcount++;
            } else
                ((TextView) this.View1.findViewById(R.id.TV_S_Car)).setText(ReplayString(ja_job_obj.getString("trans_c_str")));

            // Equality with 5 means every skill row above was hidden, so the title, body and
            // underline go too.
            if (TRcount == 5) {    //5個最基本的TR
                this.View1.findViewById(R.id.TV_Detail_Skill).setVisibility(View.GONE);
                this.View1.findViewById(R.id.LL_Detail_Skill).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Detail_Skill_Underline).setVisibility(View.GONE);
            }

            // 其他備註
            if (this.return_Show(ja_job_obj.getString("no_com_str"))) {
                // Empty notes remove the notes block together with its title and underline.
                this.View1.findViewById(R.id.RL_Others).setVisibility(View.GONE);
                this.View1.findViewById(R.id.TV_Others_Title).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Others_Title_Underline).setVisibility(View.GONE);
            } else {
                TextView Tv = (TextView) this.View1.findViewById(R.id.TV_Others);
                LinearLayout llOthersMore = (LinearLayout) this.View1.findViewById(R.id.LL_Others_More);
                TextView tvOthersMore = (TextView) this.View1.findViewById(R.id.TV_Others_More);
                ImageView ivOthersMore = (ImageView) this.View1.findViewById(R.id.IV_Others_More);

                String noComStr = ja_job_obj.getString("no_com_str");
                // Unlike the job description, notes are set as plain text through ReplayString and
                // get no link handling.
                Tv.setText(ReplayString(noComStr));

                // Same collapse-after-layout rule as the description: more than 8 lines folds to 8
                // and shows a toggle with its own expanded flag.
                Tv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Tv.getLineCount() > 8) { // 超過八行才折疊
                            Tv.setMaxLines(8);
                            Tv.setEllipsize(TextUtils.TruncateAt.END);
                            llOthersMore.setVisibility(View.VISIBLE);

                            // 設定點擊事件
                            llOthersMore.setOnClickListener(new OnClickListener() {
                                private boolean isExpanded = false;

                                @Override
                                public void onClick(View v) {
                                    if (isExpanded) {
                                        Tv.setMaxLines(8);
                                        Tv.setEllipsize(TextUtils.TruncateAt.END);
                                        tvOthersMore.setText("查看全部");
                                        ivOthersMore.setImageResource(R.drawable.icon_sort_close2_o); // 向下箭頭
                                        isExpanded = false;
                                    } else {
                                        Tv.setMaxLines(Integer.MAX_VALUE);
                                        Tv.setEllipsize(null);
                                        tvOthersMore.setText("收起");
                                        ivOthersMore.setImageResource(R.drawable.icon_sort_open2_o); // 向上箭頭
                                        isExpanded = true;
                                    }
                                }
                            });

                            // 設置觸控效果
                            llOthersMore.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        v.setAlpha(0.5f);
                                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        v.setAlpha(1.0f);
                                    }
                                    return false;
                                }
                            });
                        } else {
                            llOthersMore.setVisibility(View.GONE);
                        }
                    }
                });

            }

            // 特色標籤 (有值才顯示)
            if (!"".endsWith(ja_job_obj.getString("feature_str")) && ja_job_obj.getString("feature_str") != null) {
                // Reached only for a non-empty feature_str, since "".endsWith(x) is true only when
                // x is empty; otherwise the tag container, title and underline are hidden.
                String string = ReplayString(ja_job_obj.getString("feature_str"));
                // 分割字串並創建自訂標籤
                FlexboxLayout featureContainer =(FlexboxLayout) this.View1.findViewById(R.id.FL_Special2_Container);
                // Builds one styled tag per feature piece, rebuilding the container from scratch.
                createFeatureTags(featureContainer, string);
                // 顯示容器
                featureContainer.setVisibility(View.VISIBLE);
            } else {
                this.View1.findViewById(R.id.FL_Special2_Container).setVisibility(View.GONE);
                this.View1.findViewById(R.id.TV_Special_Title).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Special_Title_Underline).setVisibility(View.GONE);
            }

            // 特殊要求(new)
            JSONArray need_extra = ja_job_obj.getJSONArray("need_extra");
            // getJSONArray throws when the key is missing; an empty array hides the block,
            // otherwise the items are joined one per line by arrayToString.
            if (need_extra.length() == 0) {
                this.View1.findViewById(R.id.TV_Need_Extra).setVisibility(View.GONE);
                this.View1.findViewById(R.id.TV_Need_Extra_Title).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Need_Extra_Title_Underline).setVisibility(View.GONE);
            } else
                ((TextView) this.View1.findViewById(R.id.TV_Need_Extra)).setText(arrayToString(ja_job_obj.getJSONArray("need_extra")));

            // 聯絡面試資訊   ------------------- 分界線
            TRcount = 0;
            // This counter counts shown contact rows rather than hidden ones; zero at the end
            // removes the whole contact section.
            if (this.return_Show(ja_job_obj.getString("p_people")))
                this.View1.findViewById(R.id.TR_H_Who).setVisibility(View.GONE);
            else {
                ((TextView) this.View1.findViewById(R.id.TV_H_Who)).setText(ReplayString(ja_job_obj.getString("p_people")));
                TRcount++;
            }

            // 地址
            String p_address = ja_job_obj.getString("p_address");
            // The address row is made visible and counted only for a non-empty value, and gets the
            // same trailing map icon as the work address.
            if (p_address != null && p_address.length() > 0) {
                TRcount++;
                this.View1.findViewById(R.id.TR_H_Address).setVisibility(View.VISIBLE);

                // 創建帶有地圖圖標的地址文字
                String addressText = p_address + "\u00A0\u00A0"; // 添加空格為圖標留出空間
                SpannableStringBuilder spannableText = new SpannableStringBuilder(addressText);

                // 載入地圖圖標
                Drawable mapIcon = this.context.getResources().getDrawable(R.drawable.icon_map_o);
                if (mapIcon != null) {
                    // 設置圖標大小 (根據需求調整)
                    int iconSize = dpToPx(14); // 設置圖標大小，可以調整為適合的尺寸
                    int originalWidth = mapIcon.getIntrinsicWidth();
                    int originalHeight = mapIcon.getIntrinsicHeight();
                    int width = (int) (originalWidth * ((float) iconSize / originalHeight)); // 等比例縮放
                    mapIcon.setBounds(0, 0, width, iconSize);

                    // 創建圖標span
                    ImageSpan imageSpan = new ImageSpan(mapIcon, ImageSpan.ALIGN_BASELINE);

                    // 將圖標附加到字尾
                    spannableText.setSpan(imageSpan, spannableText.length() - 1, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 找到TextView並設置內容及可點擊
                TextView tvHAddress = (TextView) this.View1.findViewById(R.id.TV_H_Address);
                tvHAddress.setText(spannableText);

                // 設置行間距
                tvHAddress.setLineSpacing(dpToPx(4), 1.0f);

                // Grey while pressed, transparent again on release or cancel; returning false lets
                // the click listener below still run.
                this.View1.findViewById(R.id.TR_H_Address).setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 当触摸事件结束（手指抬起）或取消时，恢复最初的背景颜色
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundColor(Color.TRANSPARENT); // 使用最初的背景颜色
                        } else {
                            // 当触摸开始时，改变背景颜色以提供视觉反馈
                            v.setBackgroundColor(Color.rgb(238, 238, 238));
                        }
                        return false; // 继续处理其他事件（如点击事件）
                    }
                });

                this.View1.findViewById(R.id.TR_H_Address).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same map launch as for the work address, but always by address text; the
                        // web fallback cuts it at the first 號 character.
                        Uri mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(p_address));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        mapIntent.setPackage("com.google.android.apps.maps");

                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        } else {
                            // fallback: 用 WebView
                            Intent webIntent = new Intent(context, Activity_Webview.class);
                            webIntent.putExtra("URL2", "https://www.google.com.tw/maps?q=" + p_address.split("號")[0]);
                            context.startActivity(webIntent);
                        }
                    }
                });
            }

            // 電話
            String Tel = ja_job_obj.getString("p_tel_str");
            // The phone row follows the address row's rule: shown and counted only when non-empty,
            // with a trailing phone icon.
            if (Tel != null && Tel.length() > 0) {
                TRcount++;
                this.View1.findViewById(R.id.TR_H_Tel).setVisibility(View.VISIBLE);

                // 創建帶有電話圖標的文字
                String phoneText = Tel + "\u00A0\u00A0"; // 添加空格為圖標留出空間
                SpannableStringBuilder spannableText = new SpannableStringBuilder(phoneText);

                // 載入電話圖標
                Drawable mapIcon = this.context.getResources().getDrawable(R.drawable.icon_phone_o);
                if (mapIcon != null) {
                    // 設置圖標大小 (根據需求調整)
                    int iconSize = dpToPx(14); // 設置圖標大小，可以調整為適合的尺寸
                    int originalWidth = mapIcon.getIntrinsicWidth();
                    int originalHeight = mapIcon.getIntrinsicHeight();
                    int width = (int) (originalWidth * ((float) iconSize / originalHeight)); // 等比例縮放
                    mapIcon.setBounds(0, 0, width, iconSize);

                    // 創建圖標span
                    ImageSpan imageSpan = new ImageSpan(mapIcon, ImageSpan.ALIGN_BASELINE);

                    // 將圖標附加到字尾
                    spannableText.setSpan(imageSpan, spannableText.length() - 1, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 找到TextView並設置內容及可點擊
                ((TextView) this.View1.findViewById(R.id.TV_H_Tel)).setText(spannableText);

                // 設置點按動作
                this.View1.findViewById(R.id.TR_H_Tel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks before dialing. Without the CALL_PHONE permission the OK tap only
                        // requests it and this branch does not call dismiss(); a later OK tap once
                        // permission is granted places the call.
                        Dialog_B Dialog_B = new Dialog_B(context) {
                            @Override
                            protected void ok_BtnkListener() {
                                //確定撥打
                                if (ActivityCompat.checkSelfPermission(Dialog_Search_Result_Deatil.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    //沒有撥打電話權限
                                    ActivityCompat.requestPermissions(Dialog_Search_Result_Deatil.this.context, new String[]{Manifest.permission.CALL_PHONE}, 39221);
                                } else {
                                    // Both # and the 轉 character become commas, which dialers
                                    // treat as a pause, so 1234#56 dials 1234, pauses, then sends
                                    // 56.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Tel.replace("#", ",").replace("轉", ",")));
                                    Dialog_Search_Result_Deatil.this.context.startActivity(intent);
                                    dismiss();
                                }
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                //取消撥打
                                dismiss();
                            }
                        };
                        Dialog_B.setMessage("是否撥打" + Tel + "？");
                        Dialog_B.setPositive_BackgroundResource(R.drawable.btn01_02);
                        Dialog_B.setPositiveText(R.string.OK);
                        Dialog_B.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
                        Dialog_B.setNegativeText(R.string.Cancel);
                        Dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        Dialog_B.show();
                    }
                });
            }

            // 手機電話
            String cellTel = ja_job_obj.getString("p_mobile_str");
            // The mobile row uses the same show, count and confirm-before-call handling as the
            // phone row.
            if (cellTel != null && cellTel.length() > 0) {
                TRcount++;
                this.View1.findViewById(R.id.TR_Cell_Tel).setVisibility(View.VISIBLE);

                // 創建帶有電話圖標的文字
                String phoneText = cellTel + "\u00A0\u00A0"; // 添加空格為圖標留出空間
                SpannableStringBuilder spannableText = new SpannableStringBuilder(phoneText);

                // 載入電話圖標
                Drawable phoneIcon = this.context.getResources().getDrawable(R.drawable.icon_phone_o);
                if (phoneIcon != null) {
                    // 設置圖標大小 (根據需求調整)
                    int iconSize = dpToPx(14); // 設置圖標大小，可以調整為適合的尺寸
                    int originalWidth = phoneIcon.getIntrinsicWidth();
                    int originalHeight = phoneIcon.getIntrinsicHeight();
                    int width = (int) (originalWidth * ((float) iconSize / originalHeight)); // 等比例縮放
                    phoneIcon.setBounds(0, 0, width, iconSize);

                    // 創建圖標span
                    ImageSpan imageSpan = new ImageSpan(phoneIcon, ImageSpan.ALIGN_BASELINE);

                    // 將圖標附加到字尾
                    spannableText.setSpan(imageSpan, spannableText.length() - 1, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 找到TextView並設置內容及可點擊
                ((TextView) this.View1.findViewById(R.id.TV_Cell_Tel)).setText(spannableText);

                // 設置點按動作
                this.View1.findViewById(R.id.TR_Cell_Tel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog_B Dialog_B = new Dialog_B(context) {
                            @Override
                            protected void ok_BtnkListener() {
                                //確定撥打
                                if (ActivityCompat.checkSelfPermission(Dialog_Search_Result_Deatil.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    //沒有撥打電話權限
                                    ActivityCompat.requestPermissions(Dialog_Search_Result_Deatil.this.context, new String[]{Manifest.permission.CALL_PHONE}, 39221);
                                } else {
                                    // The mobile number is dialed as given, without the comma
                                    // replacement used for the landline.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellTel));
                                    Dialog_Search_Result_Deatil.this.context.startActivity(intent);
                                    dismiss();
                                }
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                //取消撥打
                                dismiss();
                            }
                        };
                        Dialog_B.setMessage("是否撥打" + cellTel + "？");
                        Dialog_B.setPositive_BackgroundResource(R.drawable.btn01_02);
                        Dialog_B.setPositiveText(R.string.OK);
                        Dialog_B.setNegative_BackgroundResource(R.drawable.selector_btn01_04);
                        Dialog_B.setNegativeText(R.string.Cancel);
                        Dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        Dialog_B.show();
                    }
                });
            }


            // FAX
            if (this.return_Show(ja_job_obj.getString("m_fax"))) {
                // Fax text skips ReplayString and only has its {{br}} markers turned into
                // newlines; a shown row adds to the contact count.
                this.View1.findViewById(R.id.TR_H_FAX).setVisibility(View.GONE);
            } else {
                TRcount++;
                ((TextView) this.View1.findViewById(R.id.TV_H_Fax)).setText(ja_job_obj.getString("m_fax").replace("{{br}}", "\n"));
            }

            // Mail
            if (this.return_Show(ja_job_obj.getString("m_mail"))) {
                // m_mail is shown with {{br}} turned into newlines; when non-empty, tapping its
                // row runs the text as a map query, with the web view fallback using the whole
                // text.
                this.View1.findViewById(R.id.TR_H_Mail).setVisibility(View.GONE);
            } else {
                TRcount++;
                ((TextView) this.View1.findViewById(R.id.TV_H_Mail)).setText(ja_job_obj.getString("m_mail").replace("{{br}}", "\n"));

                // 地址
                String qq = ja_job_obj.getString("m_mail").replace("{{br}}", "\n");
                if (qq != null && qq.length() > 0) {
                    this.View1.findViewById(R.id.TR_H_Mail).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(qq));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                            mapIntent.setPackage("com.google.android.apps.maps");

                            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(mapIntent);
                            } else {
                                // fallback: 用 WebView
                                Intent webIntent = new Intent(context, Activity_Webview.class);
                                webIntent.putExtra("URL2", "https://www.google.com.tw/maps?q=" + qq);
                                context.startActivity(webIntent);
                            }
                        }
                    });

                    // 帶有地圖圖標的地址文字
                    String mailText = qq + "\u00A0\u00A0"; // 添加空格為圖標留出空間
                    SpannableStringBuilder spannableText = new SpannableStringBuilder(mailText);

                    // 載入地圖圖標
                    Drawable mapIcon = this.context.getResources().getDrawable(R.drawable.icon_map_o);
                    if (mapIcon != null) {
                        // 設置圖標大小 (根據需求調整)
                        int iconSize = dpToPx(14); // 設置圖標大小，可以調整為適合的尺寸
                        int originalWidth = mapIcon.getIntrinsicWidth();
                        int originalHeight = mapIcon.getIntrinsicHeight();
                        int width = (int) (originalWidth * ((float) iconSize / originalHeight)); // 等比例縮放
                        mapIcon.setBounds(0, 0, width, iconSize);

                        // 創建圖標span
                        ImageSpan imageSpan = new ImageSpan(mapIcon, ImageSpan.ALIGN_BASELINE);

                        // 將圖標附加到字尾
                        spannableText.setSpan(imageSpan, spannableText.length() - 1, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 找到TextView並設置內容及可點擊
                    TextView tvHAddress = (TextView) this.View1.findViewById(R.id.TV_H_Mail);
                    tvHAddress.setText(spannableText);

                    // 設置行間距
                    tvHAddress.setLineSpacing(dpToPx(4), 1.0f);
                }
            }

            // 備註
            if (this.return_Show(ja_job_obj.getString("other_note"))) {
                this.View1.findViewById(R.id.TR_H_Remark).setVisibility(View.GONE);
            } else {
                TRcount++;
                ((TextView) this.View1.findViewById(R.id.TV_H_Remark)).setText(ja_job_obj.getString("other_note").replace("{{br}}", "\n"));
            }


            // 所有聯絡面試訊息都不填寫，則整段關閉
            if (TRcount == 0) {
                // Nothing in the contact section was shown, so its body, title and underline are
                // all removed.
                this.View1.findViewById(R.id.LL_Detail_How).setVisibility(View.GONE);
                this.View1.findViewById(R.id.TV_Detail_How).setVisibility(View.GONE);
                this.View1.findViewById(R.id.V_Detail_How_Underline).setVisibility(View.GONE);
            }


            // 有沒有被收藏?
            if (global.CheckLogin(context)) {
                //有登入
                this.is_Save = ja_job_obj.getBoolean("is_save");
            } else {
                //沒登入
                this.is_Save = this.dbUtility.isSaveJob(this.sub_id);
            }
            ((ImageView) this.MainView.findViewById(R.id.IV_Save)).setImageResource(this.is_Save ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p); //存本機


            // 大家都在看
            LMJ = new Layout_MoreJob(this, context, (ViewGroup) View1.findViewById(R.id.LL_More_Job) , pid, sub_id, true);
            LMJ.show();

            //我要面試Btn
            ImgBtn_bvList = (Button) this.View1.findViewById(R.id.ImgBtn_bvList);
            // Applying is offered only when chk_count is "0" and the job is open; every other case
            // shows the greyed, unclickable already-applied state.
            if ("0".equals(ja_job_obj.getString("chk_count")) && !this.is_Close) {
                ImgBtn_bvList.setClickable(true);
                ImgBtn_bvList.setBackgroundResource(R.drawable.bg_btn_send);
                ImgBtn_bvList.setText("我要應徵");
                ImgBtn_bvList.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is required first; afterwards a selection dialog collects bv_no
                        // and recomm_str and hands them to postApply.
                        new Dialog_Please_Login(context) {
                            @Override
                            public void checkLoginAfter() {
                                Dialog_bvSelection db = new Dialog_bvSelection(Dialog_Search_Result_Deatil.this.context, MainView, pid, sub_id, jobName) {
                                    @Override
                                    public void postBvApply(int bv_no, String recomm_str) {
                                        postApply(bv_no, recomm_str);
                                        dismiss();
                                    }
                                };
                                db.show();
                            }
                        }.show();

                    }
                });

            } else {
                ImgBtn_bvList.setClickable(false);
                ImgBtn_bvList.setBackgroundResource(R.drawable.bg_btn_send_gray);
                ImgBtn_bvList.setTextColor(Color.WHITE);
                ImgBtn_bvList.setText("今日已投遞");
            }

            //全時網路上班
            imcheck = ja_com_obj.getBoolean("imcheck");

            // 活動圖示
            if (ja_job_obj.getBoolean("is_activity")) {
                // Activity jobs get an image: the stored file when it exists, drawn as GIF or
                // still according to the stored flag, otherwise the bundled animated image.
                ImageView Iv = (ImageView) this.View1.findViewById(R.id.IV_Url);
                Iv.setVisibility(View.VISIBLE);

                SP_First_Use Spf = new SP_First_Use(context);
                File imgFile = Spf.getImageFile();
                if (imgFile.exists()) {
                    if (Spf.getImageIsGif()) {
                        Glide.with(this.context).asGif().load(imgFile).fitCenter().into(Iv);
                    } else {
                        Glide.with(this.context).load(imgFile).fitCenter().into(Iv);
                    }
                } else {
                    Glide.with(this.context).asGif().load(R.drawable.activitypoint).fitCenter().into(Iv);
                }
            }

            // 獨家職缺
            if (ja_job_obj.getBoolean("is_exclusive"))
                this.View1.findViewById(R.id.IV_Exclusive).setVisibility(View.VISIBLE);

            // 第一階
            if (ja_job_obj.getBoolean("is_jobs2_step"))
                this.View1.findViewById(R.id.IV_First).setVisibility(View.VISIBLE);

            // 24小時
            if ("1".equals(ja_job_obj.getString("is_24h")))
                this.View1.findViewById(R.id.IV_is24h).setVisibility(View.VISIBLE);

            // 影片有值才會顯示
            JSONArray vn = ja_job_obj.getJSONArray("job_video");
            // getJSONArray throws when job_video is missing; a non-empty array only shows the
            // video icon.
            if (vn.length() > 0) {
                this.View1.findViewById(R.id.IV_Video).setVisibility(View.VISIBLE);
            }

            // 新UI
            if ("1".equals(ja_job_obj.getString("is_24h"))) {
                ((ImageView) this.View1.findViewById(R.id.IV_24h)).setImageResource(R.drawable.icon01_02_on);
            }
            // IV_Big switches to its on image when com_p_type is non-empty, and IV_Online when
            // imcheck is true.
            if (!"".equals(ja_com_obj.getString("com_p_type"))) {
                ((ImageView) this.View1.findViewById(R.id.IV_Big)).setImageResource(R.drawable.icon01_03_on);
            }

            if (imcheck) {
                ((ImageView) this.View1.findViewById(R.id.IV_Online)).setImageResource(R.drawable.icon01_01_on);
            }

            // 備忘錄與連結按鈕
            if (!ja_job_obj.getString("memorandum").isEmpty() || !ja_job_obj.getString("memo_button").isEmpty()) {
                TextView memoButton = (TextView) View1.findViewById(R.id.TV_memo_button);
                TextView memorandum = (TextView) View1.findViewById(R.id.TV_memorandum);
                // The memo row stays when either text is present; each of the two views is then
                // hidden on its own when its text is empty.
                if (ja_job_obj.getString("memorandum").isEmpty()) memorandum.setVisibility(View.GONE);
                if (ja_job_obj.getString("memo_button").isEmpty()) memoButton.setVisibility(View.GONE);
                memorandum.setText(ja_job_obj.getString("memorandum").replace("{{br}}", "\n"));
                memoButton.setText(ja_job_obj.getString("memo_button").replace("{{br}}", "\n"));
                memoButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                memoButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // memo_url is read only when the link is tapped; a missing key then
                            // throws inside the handler, where it is only logged.
                            new open_browser_webview(context, ja_job_obj.getString("memo_url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                View1.findViewById(R.id.LL_memo).setVisibility(View.GONE);
            }

            // Stops VL when the company response was bound first, then schedules the section
            // offsets for the tab bar.
            if (this.show1)
                this.VL.stop();

            // 計算各區塊位置
            calculateSectionPositions();
        } catch (Exception e) {
            // Catches any exception, not only JSON errors, so a failing step leaves the rest of
            // the page unbound and stops VL.
            e.printStackTrace();
            VL.stop();
        }
    }

    /**
     * Reuses this dialog for another job: swaps the ids and name, detaches the old overlay,
     * rebuilds the views through init() and runs show() again, which fetches both responses anew.
     * action and the back-references to the opening dialog or layout are kept.
     */
    public void changeView(String pid, String sub_id, String jobName) {
        this.pid = pid;
        this.sub_id = sub_id;
        this.jobName = jobName;
        this.companyname = "";

        // The old overlay must be detached here, since show() adds the rebuilt one through
        // addContentView.
        ViewGroup parent = (ViewGroup) this.MainView.getParent();
        if (parent != null) {
            parent.removeView(this.MainView);
        }

        // 重新創建 MainView
        this.init();
        this.show();
    }

    /**
     * Tears down in a fixed order: unregister, restore bar colors and focus below, close LMJ and
     * the local database, drop key listeners, detach the overlay, restore the home scroll, return
     * to the opener, and finally call close_Dialog.
     */
    @Override
    public void dismiss() {
        // 從Activity取消註冊
        unregisterFromActivity();
        
        // 恢復狀態欄和導航欄顏色
        // 關閉子 Dialog 後，恢復父 Dialog 的顏色並重新取得焦點
        if (context instanceof BaseActivity) {
            // After unregistering, the last entry in the activity's dialog stack is taken as the
            // dialog underneath; it gets its bar colors back and, for the three handled dialog
            // types, the input focus so its back-key handling works again.
            BaseActivity activity = (BaseActivity) context;
            java.util.ArrayList<BaseDialog> dialogs = activity.getDialogStack();
            if (!dialogs.isEmpty()) {
                // 獲取父 Dialog
                BaseDialog parentDialog = dialogs.get(dialogs.size() - 1);
                parentDialog.applySystemBarColors(); // 先設置顏色

                // 讓父 Dialog 重新取得焦點
                if (parentDialog instanceof Dialog_Search_Company_Job) {
                    if (global.isTesting) Log.e("Dialog_Search_Result_Deatil", "🎯 讓工作機會列表 Dialog 重新取得焦點");
                    ((Dialog_Search_Company_Job) parentDialog).restoreFocus();
                } else if (parentDialog instanceof Dialog_Search_Company_Deatil) {
                    if (global.isTesting) Log.e("Dialog_Search_Result_Deatil", "🎯 讓企業簡介 Dialog 重新取得焦點");
                    ((Dialog_Search_Company_Deatil) parentDialog).restoreFocus();
                } else if (parentDialog instanceof Dialog_Search_Result_Deatil) {
                    if (global.isTesting) Log.e("Dialog_Search_Result_Deatil", "🎯 讓職缺說明 Dialog 重新取得焦點");
                    ((Dialog_Search_Result_Deatil) parentDialog).restoreFocus();
                }
            } else {
                // 沒有父 Dialog，恢復 BaseActivity 顏色
                activity.applySystemBarColors();
                
                MainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 50);
            }
        } else {
            // 如果不是 BaseActivity 的 dialog，恢復原本的系統列顏色
            restoreSystemBarColors();
        }

        // 離開前 關閉大家都在看
        if(LMJ != null) {
            // Closed only when the job response had been bound, since LMJ is created there.
            LMJ.close();
        }
        // The local saved-job helper is closed here; changeView does not pass through dismiss(),
        // so switching jobs keeps it open.
        dbUtility.close();

        // 清理 KeyListener 避免記憶體洩漏
        if (this.MainView != null) {
            // Key listeners on MainView and the decor view are cleared so the detached overlay
            // holds no references through them.
            this.MainView.setOnKeyListener(null);
        }
        this.context.getWindow().getDecorView().setOnKeyListener(null);

        // Detaching the overlay returns the activity to its own content view.
        ViewGroup parent = (ViewGroup) this.MainView.getParent();
        if (parent != null) {
            parent.removeView(this.MainView);
        }

        // ⭐ 恢復窗口焦點
        this.context.getWindow().getDecorView().requestFocus();

        // 滾動到原始位置
        try {
            // Posted so the home scroll view is repositioned only after the pending layout from
            // the overlay removal.
            final NestedScrollView sv = context.findViewById(R.id.home_body_ScrollView);
            if (sv != null) {
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollTo(savedScrollX, savedScrollY);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 回上一頁
        if (this.layout_Search_Save_Job != null) {
            // 收藏
            this.layout_Search_Save_Job.show();
        } else {
            // Otherwise, when opened from a company detail dialog, that dialog's LMJ list is
            // reloaded.
            if (this.dialog_Search_Company_Deatil != null) {
                this.dialog_Search_Company_Deatil.LMJ.reload();
            }
        }
        // The subclass hook runs last, after the overlay is gone and the previous screen's state
        // has been restored.
        this.close_Dialog();
    }

    /**
     * Final step of dismiss(); each subclass decides what closing means for its caller.
     */
    public abstract void close_Dialog();

    /**
     * Called once per job id whose saved state changed: for every server-returned id when logged
     * in, or once for this sub_id when not.
     */
    public abstract void notifyDataSetChanging(String sub_id, boolean is_save);

    /**
     * Joins the array items with newlines and no trailing one: ["a","b"] gives "a\nb", an empty
     * array gives "", and a failing item leaves the text built so far.
     */
    private String arrayToString(JSONArray JA) {
        StringBuilder sb = new StringBuilder("");

        try {
            for (int i = 0; i < JA.length(); i++) {
                //不是最後一項
                if (i + 1 != JA.length())
                    sb.append(JA.getString(i) + "\n");
                else
                    sb.append(JA.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Empty text becomes the no-data string resource; anything else has each {{br}} marker
     * replaced by a newline, so A{{br}}B is shown on two lines.
     */
    private String ReplayString(String text) {
        if (text.equals(""))
            return ( context.getString(R.string.Search_Result_Detail_No_Data1) );

        return text.replace("{{br}}", "\n");
    }


    /**
     * Closes on the back key's release (ACTION_UP) and stops VL; the press and every other key
     * return false so the caller can handle them. The key listener in show() reacts on the press
     * instead.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            VL.stop();
            return true;
        }

        return false;
    }

    /** 影片嵌入用 **/
    private String htmlStr(String vn) {
        String h = "<!DOCTYPE html><html><body><div id=\"player\"></div><script>" +
                "var tag = document.createElement('script');" +
                "tag.src = \"https://www.youtube.com/iframe_api\";" +
                "var firstScriptTag = document.getElementsByTagName('script')[0];" +
                "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                "var player;" +
                "function onYouTubeIframeAPIReady() {" +
                "player = new YT.Player('player', {" +
                "height: '390'," +
                "width: '640'," +
                "videoId: '" + vn + "'," +
                "events: {" +
                "'onReady': onPlayerReady," +
                "'onStateChange': onPlayerStateChange}});}" +
                "function onPlayerReady(event) {" +
                "event.target.playVideo();" +
                "}" +
                "var done = false;" +
                "function onPlayerStateChange(event) {" +
                "if (event.data == YT.PlayerState.PLAYING && !done) {" +
                "setTimeout(stopVideo, 6000);" +
                "done = true;" +
                "}" +
                "}" +
                "function stopVideo() {" +
                "player.stopVideo();" +
                "}" +
                "</script></body></html>";

        return h;
    }

    /**
     * 說明：影片跳轉
     */
    private void openYouTubeVideo(Context context, String videoId) {
        // 使用 YouTube App 的 Intent
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        // 使用浏览器的 Intent
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));

        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            // 如果 YouTube App 未安装，使用浏览器打开
            context.startActivity(webIntent);
        }
    }

    /**
     * 創建自訂樣式的特色標籤
     */
    private void createFeatureTags(FlexboxLayout container, String text) {
        // 清除現有的所有子視圖
        container.removeAllViews();

        // 分割字串
        List<String> features = smartSplitFeatures(text);

        // 為每個特色標籤創建TextView
        for (String feature : features) {
            // 如果特色文字為空，則跳過
            if (feature.trim().isEmpty()) {
                // Blank pieces, such as those left by two separators in a row, are skipped instead
                // of being drawn as empty tags.
                continue;
            }

            // 創建TextView
            TextView tagView = createTagView(feature.trim());

            // 設置佈局參數
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,  // 寬度
                    FlexboxLayout.LayoutParams.WRAP_CONTENT   // 高度
            );
            // Right and bottom margins of 8 dp space the tags apart along a row and between
            // wrapped rows.
            layoutParams.setMargins(0, 0, dpToPx(8), dpToPx(8)); // 設置邊距

            // 將標籤添加到容器
            container.addView(tagView, layoutParams);
        }
    }

    /**
     * <pre>
     * 創建單個標籤TextView
     */
    private TextView createTagView(String text) {
        // Each tag is a single-line, centered 15 sp blue label on the tag background, with 13 dp
        // padding on the left and right only, so its height comes from the text and background.
        TextView tag = new TextView(context);
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 字體大小15
        tag.setTextColor(Color.parseColor("#0064d1")); // 字體藍色
        tag.setBackgroundResource(R.drawable.bg_feature_tag); // 設置背景
        tag.setGravity(Gravity.CENTER); // 文字居中
        tag.setPadding(dpToPx(13), 0, dpToPx(13), 0); // 設置內邊距
        tag.setSingleLine(true); // 確保單行顯示
        return tag;
    }


    /**
     * <pre>
     * 詳細介紹：智能分割特色文字
     * ----------------------------------------------------------------------
     * 處理特殊情況的分割
     */
    private List<String> smartSplitFeatures(String text) {
        // Splits on the 、 separator while keeping protected phrases whole: each phrase found is
        // swapped for a ##PLACEHOLDERn## token, the text is split, and the tokens are swapped back
        // in each piece.
        List<String> result = new ArrayList<>();
        // The first phrase contains the separator itself and would otherwise break into two tags;
        // the second phrase is protected the same way.
        String[] specialPatterns = { "彈性上、下班", "彈性上下班" };

        // 先保存特殊詞組
        Map<String, String> specialWordMap = new HashMap<>();
        int placeholder = 0;

        for (String pattern : specialPatterns) {
            if (text.contains(pattern)) {
                String placeholderKey = "##PLACEHOLDER" + placeholder + "##";
                specialWordMap.put(placeholderKey, pattern);
                text = text.replace(pattern, placeholderKey);
                placeholder++;
            }
        }

        // 分割字串
        String[] items = text.split("、");
        // For X、P、Y with P a protected phrase, the working text is X、##PLACEHOLDER0##、Y, which
        // splits into three items before P is restored in the middle one.
        for (String item : items) {
            // 還原特殊詞組
            for (Map.Entry<String, String> entry : specialWordMap.entrySet()) {
                item = item.replace(entry.getKey(), entry.getValue());
            }
            result.add(item);
        }

        return result;
    }

    /**
     * <pre>
     * 將dp轉換為px
     */
    private int dpToPx(int dp) {
        // Multiplies by the display density and truncates: 14 dp at density 2.75 is 38.5, returned
        // as 38.
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * 更新頂部導航欄的顯示狀態
     */
    private void updateTabBar(int scrollY) {
        // 獲取 RelativeLayout 的底部位置，作為觸發點
        View relativeLayout = View1.findViewById(R.id.RL);
        // Without the RL view nothing changes; otherwise its bottom edge from getBottom() is the
        // threshold, and scrolling past it by one pixel shows the bar.
        if (relativeLayout != null) {
            int triggerPoint = relativeLayout.getBottom();
            // 獲取當前LinearLayout的狀態
            LinearLayout tabBar = this.LL_Tab_Bar;
            // 當滾動超過觸發點(RelativeLayout的底部)時顯示，否則隱藏
            if (scrollY > triggerPoint) {
                // The visibility checks keep each animation from restarting on every scroll event
                // while the bar is already in the wanted state.
                if (tabBar.getVisibility() != View.VISIBLE) {
                    showTabBarWithAnimation();
                }
            } else {
                // 當滾動位置在觸發點以上時，隱藏TabBar
                if (tabBar.getVisibility() == View.VISIBLE) {
                    hideTabBarWithAnimation();
                }
            }
        }
    }

    /**
     * 顯示頂部標籤欄
     */
    private void showTabBarWithAnimation() {
        // The bar is made visible before it slides down from 40 dp above over 250 ms,
        // decelerating; as the slide starts the header title switches to the job name.
        this.LL_Tab_Bar.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0, 0, // X軸起點與終點
                -dpToPx(40), 0 // Y軸起點與終點 (從上方出現)
        );
        animate.setDuration(250); // 動畫持續時間 0.25 秒
        animate.setInterpolator(new DecelerateInterpolator()); // 減速效果

        // The listener is attached after startAnimation(), yet its start callback still fires,
        // because the animation only begins on the next drawn frame.
        this.LL_Tab_Bar.startAnimation(animate);

        // 動畫開始時把標題換成職缺名稱
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                updateTabExplanationTitle(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 隱藏TabBar，加入上滑退出動畫效果
     */
    private void hideTabBarWithAnimation() {
        // Slides up 40 dp over 250 ms while accelerating; the bar stays visible during the slide
        // and is set GONE only in onAnimationEnd, otherwise it would vanish before moving.
        TranslateAnimation animate = new TranslateAnimation(
                0, 0, // X軸起點與終點
                0, -dpToPx(40) // Y軸起點與終點 (上滑消失)
        );
        animate.setDuration(250); // 動畫持續時間 0.25 秒
        animate.setInterpolator(new AccelerateInterpolator()); // 加速效果

        this.LL_Tab_Bar.startAnimation(animate);

        // 動畫開始時清除邊距，結束後設置View為Gone狀態
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 移除頂部邊距，讓ScrollView緊貼RelativeLayout
                SV.setPadding(SV.getPaddingLeft(), 0, SV.getPaddingRight(), SV.getPaddingBottom());
                SV.requestLayout(); // 強制重新佈局
                updateTabExplanationTitle(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_Tab_Bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 更新說明標籤的標題文字
     */
    private void updateTabExplanationTitle(boolean showJobName) {
        // The header title shows the job name while the tab bar is visible and the fixed
        // job-description title otherwise.
        if (showJobName) {
            String title = this.jobName ;
            ((TextView) this.MainView.findViewById(R.id.TV_Title)).setText(title);
        } else {
            ((TextView) this.MainView.findViewById(R.id.TV_Title)).setText("職缺說明");
        }
    }

    /**
     * 更新Tab選中狀態
     */
    private void updateTabSelection(int scrollY) {
        // Resets all three tabs to white, then highlights exactly one: apply, condition or
        // explanation, tested in that order.
        View conditionSection = View1.findViewById(R.id.TV_Job_Conduction);
        View applySection = View1.findViewById(R.id.TV_Detail_How);

        // 設置所有Tab為未選中狀態
        this.TV_Tab_Explanation.setTextColor(Color.parseColor("#ffffff"));
        this.TV_Tab_Condition.setTextColor(Color.parseColor("#ffffff"));
        this.TV_Tab_Apply.setTextColor(Color.parseColor("#ffffff"));

        // 根據當前滾動位置判斷選中哪個標籤
        int tabBarHeight = dpToPx(50); // 考慮到TabBar的高度
        View child = this.SV.getChildAt(0);
        int scrollViewHeight = this.SV.getHeight();
        // Near the bottom when less than 10 dp of scroll remains: with content 5000 px, SV 1800 px
        // and scrollY 3190 at density 3, the 10 px left is under 30 px.
        boolean isAtBottom = (child.getHeight() - scrollViewHeight - scrollY < dpToPx(10)); // 設置閾值，判斷是否接近底部

        // 應徵 (已滑到最底部也算)
        if (applySection != null && (applySection.getVisibility() == View.VISIBLE && scrollY >= applyTop || isAtBottom)) {
            // Apply wins when its title is visible and scrollY has reached applyTop, or whenever
            // the view is near the bottom, which covers a short last section that can never reach
            // its own offset.
            this.TV_Tab_Apply.setTextColor(Color.parseColor("#ffe99d"));
        } // 職缺條件
        else if (conditionSection != null && (conditionSection.getVisibility() == View.VISIBLE && scrollY >= this.conditionTop - tabBarHeight || scrollY >= this.conditionTop - tabBarHeight - dpToPx(300) && scrollY < applyTop)) {
            // By operator precedence the test is (visible and scrollY >= conditionTop - 50 dp) or
            // (scrollY >= conditionTop - 350 dp and scrollY < applyTop). At density 3 with
            // conditionTop 1150 the tab lights from scrollY 1000, or already from 100 while still
            // above applyTop.
            this.TV_Tab_Condition.setTextColor(Color.parseColor("#ffe99d"));
        } // 職缺說明
        else {
            // Explanation is the fallback whenever neither later section matches.
            this.TV_Tab_Explanation.setTextColor(Color.parseColor("#ffe99d"));
        }
    }

    /**
     * 滾動到指定位置的區塊
     */
    private void scrollToSection(int top) {
        // 確保不滾動到負值
        int safeTop = Math.max(0, top);
        // Negative offsets are clamped to 0 before the smooth scroll starts.
        if (global.isTesting) Log.e("yabe", "準備滾動到: " + safeTop + " (原始值: " + top + ")");
        
        // 使用 smoothScrollTo 代替 scrollTo 實現平滑滾動
        this.SV.smoothScrollTo(0, safeTop);
    }

    /**
     * 計算各個區塊在ScrollView中的位置
     * 使用延遲確保在佈局完成後執行
     */
    private void calculateSectionPositions() {
        // Waits 500 ms after binding so the views have been laid out before they are measured.
        this.View1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 獲取各區塊的標題視圖
                 View contentTitle = View1.findViewById(R.id.textView6);
                 View conditionTitle = View1.findViewById(R.id.TV_Job_Conduction);
                 View applyTitle = View1.findViewById(R.id.TV_Detail_How);

                // 計算各區塊相對於ScrollView的位置
                int tabHeight = dpToPx(40); // Tab Bar的高度
                int buffer = dpToPx(10);    // 添加一點緩衝

                // 職缺說明內容是第一個區塊
                explanationTop = 0;

                // 計算職缺條件的位置
                if (conditionTitle != null && conditionTitle.getVisibility() == View.VISIBLE) {
                    // 獲取標題相對於ScrollView的位置
                    int[] titleLocation = new int[2];
                    // Converts window positions to content offsets: title y minus SV y plus the
                    // current scroll. With the title at 1500 px, SV at 200 px and scrollY 0 at
                    // density 3, relativeTop is 1300 and conditionTop is 1300 - 120 - 30 = 1150.
                    conditionTitle.getLocationInWindow(titleLocation);

                    int[] scrollViewLocation = new int[2];
                    SV.getLocationInWindow(scrollViewLocation);

                    // 計算標題相對於ScrollView內容的位置
                    int relativeTop = titleLocation[1] - scrollViewLocation[1] + SV.getScrollY();
                    // 減去Tab高度和緩衝區
                    conditionTop = Math.max(0, relativeTop - tabHeight - buffer);

                    if (global.isTesting) Log.e("yabe", "tvCondition.getTop(): " + conditionTitle.getTop());
                    if (global.isTesting) Log.e("yabe", "tvCondition relativeTop: " + relativeTop);
                    if (global.isTesting) Log.e("yabe", "conditionTop final: " + conditionTop);
                }

                // 計算應徵說明的位置
                if (applyTitle != null && applyTitle.getVisibility() == View.VISIBLE) {
                    // 獲取標題相對於ScrollView的位置
                    int[] titleLocation = new int[2];
                    // Same measurement for the apply title; a hidden section keeps its previous
                    // offset, which is 0 for a newly built dialog.
                    applyTitle.getLocationInWindow(titleLocation);

                    int[] scrollViewLocation = new int[2];
                    SV.getLocationInWindow(scrollViewLocation);

                    // 計算標題相對於ScrollView內容的位置
                    int relativeTop = titleLocation[1] - scrollViewLocation[1] + SV.getScrollY();
                    // 減去Tab高度和緩衝區
                    applyTop = Math.max(0, relativeTop - tabHeight - buffer);

                    if (global.isTesting) Log.e("yabe", "tvApply.getTop(): " + applyTitle.getTop());
                    if (global.isTesting) Log.e("yabe", "tvApply relativeTop: " + relativeTop);
                    if (global.isTesting) Log.e("yabe", "applyTop final: " + applyTop);
                }

                // 打印各距離，用於調試
                if (global.isTesting) Log.e("yabe", "======== 各區塊位置 (最終) ========");
                if (global.isTesting) Log.e("yabe", "explanationTop: " + explanationTop);
                if (global.isTesting) Log.e("yabe", "conditionTop: " + conditionTop);
                if (global.isTesting) Log.e("yabe", "applyTop: " + applyTop);
                if (global.isTesting) Log.e("yabe", "===========================");
            }
        }, 500); // 延遲500毫秒確保佈局完成
    }

}
