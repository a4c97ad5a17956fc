/*
 * Shows a company's detail page as a full-screen overlay on the host Activity, with its data
 * fetched from the server by the company id `pid`. The constructor builds the view tree through
 * `init`, which also wires the toolbar, the follow and share buttons, the tab bar and the scroll
 * listeners. Nothing appears until `show` attaches `MainView`, installs the back-key handling and
 * calls `postShowView`. The JSON reply reaches `setShowView`, which fills or hides every section,
 * then starts the job-count request and the section-offset calculation. The scroll handlers read
 * those offsets, and `dismiss` reverses the setup and returns focus and bar colours to whatever
 * lies beneath.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.GoodWork.Adapter.FeatureImagesAdapter;
import com.dorbeDor.GoodWork.ViewHolder.MarqueeTextView;
import com.dorbeDor.Gson.Gson_CorpDetail;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_CorpDetail;
import com.dorbeDor.apis.Api_ForJobSearch;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.apis.Api_MatchJob;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.base.BaseDialog;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends BaseDialog, the content is not shown in a window of its own here. `show`
 * adds `MainView` to the host Activity's content with addContentView, and `dismiss` removes it
 * from its parent again, so the page lives inside the Activity's view hierarchy.
 */
public class Dialog_Search_Company_Deatil extends BaseDialog {
    /**
     * Public so a caller can assign it. The touch listener in `init` calls its `LoadNext` when the
     * scroll view nears its bottom, and skips that call while the field is null.
     */
    public Layout_MoreJob LMJ;
    /**
     * Holds this instance so anonymous `Post_method` and `Dialog_B` subclasses can call this
     * page's `dismiss` explicitly.
     */
    Dialog_Search_Company_Deatil self;
    View_Loading VL;
    SP_Mem_States sp;

    /** 參數區 */
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * `MainView` comes from base22_2 and holds the toolbar, the scroll view `SV` and the bottom
     * buttons. `contentView` is the detail layout placed inside `rootView` (RL_Main). Toolbar
     * widgets are therefore looked up in `MainView` and detail widgets in `contentView`.
     */
    private ViewGroup MainView, contentView, rootView;
    /**
     * Company id. It is sent with the detail, follow and job-count requests, put into the shared
     * link and passed on to the company job dialog.
     */
    private String pid;
    /**
     * Name given by the caller. When it is empty, `setShowView` takes the header name from the
     * response. Its first character is also the text of the logo placeholder, with "?" used when
     * it is empty.
     */
    private String companyName;
    private ScrollView SV;
    private LinearLayout LL_Tab_Bar;
    private TextView TV_Tab_Company, TV_Tab_Short, TV_Tab_Welfare;
    /**
     * Both dimensions are -1 (MATCH_PARENT). The same instance is reused to add `contentView` to
     * `rootView` and `MainView` to the Activity.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Kept in a field so `dismiss` can remove the exact listener instance that `init` registered
     * on the scroll view's ViewTreeObserver.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Follow state. When true the heart icon is shown filled. `postTrace` flips it only after the
     * server accepts the change, and `setShowView` overwrites it from the response's is_track
     * field.
     */
    private boolean is_Trace = true;
    /**
     * Set only by the five-argument constructor. When present, `dismiss` calls its `show` so the
     * list the user came from is displayed again.
     */
    Layout_Search_Trace layout_Search_Trace;
    // ✅ 全螢幕影片相關變數
    private Dialog fullscreenDialog;
    private String currentVideoId;

    /**
     * Filled from the r_count field of the job-search reply. `updateApplyButtonText` uses it to
     * choose between an enabled button showing the count and a disabled one.
     */
    private int jobCount = 0;  // ✅ 儲存職缺數

    // ✅ 添加區塊位置記錄
    private int companyTop = 0;
    private int shortTop = 0;
    private int welfareTop = 0;
    /**
     * Guards `updateTabSelection`. It stays false until `setShowView` has scheduled the position
     * calculation, so scrolling during loading highlights no tab.
     */
    private boolean isPositionCalculated = false;
    private int currentPlaybackTime = 0;

    /**
     * Builds the whole view tree at once through `init`, but nothing is visible until `show` is
     * called. The follow flag keeps its initial true until the detail response sets it.
     */
    public Dialog_Search_Company_Deatil(Activity context, String pid, boolean is_Trace, String companyName) {
        super(context);
        this.context = context;
        self = this;
        this.pid = pid;
        this.companyName = companyName;
        sp = new SP_Mem_States(context);
        VL = new View_Loading(context);

        init();
    }
    /**
     * Same setup as the four-argument form, plus the trace layout that `dismiss` shows again when
     * this page closes.
     */
    public Dialog_Search_Company_Deatil(Activity context, String pid, boolean is_Trace, String companyName, Layout_Search_Trace layout_Search_Trace) {
        super(context);
        this.context = context;
        self = this;
        this.pid = pid;
        this.companyName = companyName;
        this.layout_Search_Trace = layout_Search_Trace;
        sp = new SP_Mem_States(context);
        VL = new View_Loading(context);

        init();
    }
    // ✅ 本地記錄當前顯示的跑馬燈 index（由 switchToNextCarouselItem 更新）
    private int currentCarouselIndex = 0;
    /**
     * Must run before `show`, because `show` attaches `MainView` and later steps look up views in
     * both inflated trees. Every listener created here reads fields such as `companyTop` or
     * `is_Trace` at event time, not at registration time.
     */
    private void init() {
        params = new RelativeLayout.LayoutParams(-1, -1);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ✅ 使用 base22_2
        MainView = (ViewGroup) mInflater.inflate(R.layout.base22_2, null, false);
        // ✅ UI (使用 dialog_search_company_detail_2)
        contentView = (ViewGroup) mInflater.inflate(R.layout.dialog_search_company_detail_2, null, false);
        // The detail layout goes into RL_Main with match-parent params, so it fills the area
        // between the toolbar and the bottom bar defined by base22_2.
        rootView = MainView.findViewById(R.id.RL_Main);
        rootView.addView(contentView, params);
        contentView.setFocusable(true);

        // Title
        ((TextView) MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Company_Detail_Title);

        // Back
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button goes through the overridden `dismiss`, so the same
                // cleanup runs as for the system back key.
                dismiss();
            }
        });

        // ✅ 新增 IV_Back_job_list
        MainView.findViewById(R.id.IV_Back_job_list).setVisibility(View.VISIBLE);
        // Reports tracking position 3055 through Api_Log, then opens Activity_FindJob with
        // FLAG_ACTIVITY_CLEAR_TOP. If that Activity is already in the task, the activities above
        // it are finished instead of a new copy being stacked on top.
        MainView.findViewById(R.id.IV_Back_job_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Api_Log(context).position_Tracking(3055);
                context.startActivity(new Intent(context, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // ✅ 設置滑動監聽實現無限滑動
        SV = MainView.findViewById(R.id.SV);
        // Runs for every touch event except UP and CANCEL, that is for DOWN and each MOVE. It
        // measures how far the last child's bottom lies below the visible bottom. Example: child
        // bottom 3000, SV height 1800 and scrollY 1160 give currentBottom 2960 and scrollDiff 40,
        // which is within 50, so `LoadNext` is called. Each further move inside that zone calls it
        // again. Returning false leaves the event to the ScrollView, so normal scrolling still
        // works.
        SV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    // 檢查是否滑動到底部（剩餘50px以內）
                    int scrollViewHeight = SV.getChildAt(SV.getChildCount() - 1).getBottom();
                    int currentBottom = SV.getHeight() + SV.getScrollY();
                    int scrollDiff = scrollViewHeight - currentBottom;

                    if (scrollDiff <= 50) {
                        // ✅ 觸發加載下一頁
                        if (LMJ != null) {
                            LMJ.LoadNext();
                        }
                    }
                }
                return false;
            }
        });
        // ✅ 綁定 Tab Bar
        LL_Tab_Bar = contentView.findViewById(R.id.LL_Tab_Bar);
        // Hidden until the user scrolls past the bottom of the RL header block. `updateTabBar`
        // then slides it in and out.
        LL_Tab_Bar.setVisibility(View.GONE);  // 預設隱藏

        TV_Tab_Company = contentView.findViewById(R.id.TV_Tab_Company);
        TV_Tab_Short = contentView.findViewById(R.id.TV_Tab_Short);
        TV_Tab_Welfare = contentView.findViewById(R.id.TV_Tab_Welfare);

        // ✅ Tab Bar 點擊事件監聽
        TV_Tab_Company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `companyTop` is always 0, so this tab scrolls back to the very top.
                scrollToSection(companyTop);
            }
        });

        TV_Tab_Short.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the delayed position calculation runs, or when the intro header is
                // hidden, `shortTop` is still 0 and this tab also scrolls to the top.
                scrollToSection(shortTop);
            }
        });

        TV_Tab_Welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `welfareTop` keeps its last value, or 0, when the welfare header is hidden.
                scrollToSection(welfareTop);
            }
        });
        // ✅ 滾動監聽（顯示/隱藏 Tab Bar + 高亮標籤）
        SV.getViewTreeObserver().addOnScrollChangedListener(
                scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollY = SV.getScrollY();

                        // 更新 Tab Bar 顯示
                        updateTabBar(scrollY);

                        // 更新高亮
                        updateTabSelection(scrollY);
                    }
                }
        );

        // Job Name
        ((TextView) contentView.findViewById(R.id.TV_Job_Name)).setText(companyName);

        // ✅ Trace 按鈕按壓效果
        MainView.findViewById(R.id.LL_Trace).setOnTouchListener(new View.OnTouchListener() {
            // Gives press feedback only. DOWN previews the opposite heart (the outline when
            // following, the filled one when not). UP plays a shrink-and-restore animation without
            // changing the icon, and CANCEL restores the icon for the current state. The real icon
            // is set later by `showTraceStatus` once `postTrace` succeeds. Returning false lets
            // the click listener still fire.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_Trace = v.findViewById(R.id.IV_Trace);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 按下时切换图标状态
                        iv_Trace.setImageResource(is_Trace ?
                                R.drawable.icon_heart_p :
                                R.drawable.icon_heart_p_on);
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // ✅ 添加動畫效果
                        iv_Trace.animate()
                                .scaleX(0.8f)
                                .scaleY(0.8f)
                                .setDuration(150)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_Trace.animate()
                                                .scaleX(1.0f)
                                                .scaleY(1.0f)
                                                .setDuration(150)
                                                .start();
                                    }
                                })
                                .start();
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        // 取消时恢复
                        iv_Trace.setImageResource(is_Trace ?
                                R.drawable.icon_heart_p_on :
                                R.drawable.icon_heart_p);
                        iv_Trace.setScaleX(1.0f);
                        iv_Trace.setScaleY(1.0f);
                    }
                    break;
                }
                return false;
            }
        });

        // Trace 点击事件
        MainView.findViewById(R.id.LL_Trace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is sent to the server first. `is_Trace` and the icon change only in
                // the success callback.
                postTrace();
            }
        });
        // ✅ Share 按鈕按壓效果
        MainView.findViewById(R.id.LL_Share).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv_Share = v.findViewById(R.id.IV_Share);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时缩小效果
                        iv_Share.animate()
                                .scaleX(0.8f)
                                .scaleY(0.8f)
                                .setDuration(100)
                                .start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 恢复原大小
                        iv_Share.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(100)
                                .start();
                        break;
                }
                return false;
            }
        });

        // Share 点击事件
        MainView.findViewById(R.id.LL_Share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a plain-text link built from `pid` with ACTION_SEND, started directly
                // without a chooser wrapper.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        String.format("https://www.jobsite.example/wk_index/comp_info.asp?p_id=%s", pid));
                context.startActivity(intent);
            }
        });
    }
    /**
     * Sends the current `is_Trace` value to Api_MatchJob. On success the flag is inverted and the
     * icon refreshed. `method_Timeout_OK` retries by calling this method again, which builds a
     * fresh request. A cancelled timeout or a lost connection stops the loading view and closes
     * the whole detail page.
     */
    private void postTrace() {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String result) {
                VL.stop();
                is_Trace = !is_Trace;
                showTraceStatus();
            }

            @Override
            public void method_Timeout_OK() {
                postTrace();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                self.dismiss();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                self.dismiss();
            }
        };

        // No call is made on the new object. Constructing it starts the request, and the result
        // arrives only through the callbacks above.
        new Api_MatchJob(context, pid, is_Trace, method);
    }
    /**
     * The order matters. The bar colours are applied before the view is attached, and the insets
     * listener is installed before requestApplyInsets. Focus must be requested before the key
     * listener can see the back key. The detail request goes out last, together with registration
     * in the Activity.
     */
    @Override
    public void show() {
        if (global.isTesting) Log.e("Dialog_Company_Detail", "========== show 開始 ==========");
        // ✅ 初始化狀態列顏色和圖標顏色
        if (global.isTesting) Log.e("BaseDialog", "context class = " + context.getClass().getSimpleName());
        if (global.isTesting) Log.e("BaseDialog", "is BaseActivity = " + (context instanceof BaseActivity));

        applySystemBarColors();
        // Adds `MainView` over the Activity's existing content with match-parent params, so the
        // page covers the whole Activity.
        context.addContentView(MainView, params);

        // ✅ 手動處理 WindowInsets
        ViewCompat.setOnApplyWindowInsetsListener(MainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 找到狀態列佔位 View
            View statusBarPlaceholder = v.findViewById(R.id.statusBarPlaceholder);
            if (statusBarPlaceholder != null) {
                // ✅ 動態設定高度為狀態列高度
                ViewGroup.LayoutParams params = statusBarPlaceholder.getLayoutParams();
                params.height = systemBars.top;
                statusBarPlaceholder.setLayoutParams(params);
            }

            // 設定 rootView 底部 padding (導航列高度)
            v.setPadding(
                    v.getPaddingLeft(),
                    0,  // ✅ rootView 頂部不加 padding
                    v.getPaddingRight(),
                    systemBars.bottom
            );

            return insets;
        });
        // Asks for insets to be dispatched again so the listener runs now for the newly attached
        // view and does not wait for the next insets change.
        ViewCompat.requestApplyInsets(MainView);
        VL.start();
        if (global.isTesting) Log.e("Dialog_Company_Detail", "MainView: " + MainView);

// ✅ 步驟 1：設定焦點
        MainView.setFocusable(true);
        MainView.setFocusableInTouchMode(true);
        MainView.requestFocus();

        if (global.isTesting) Log.e("base Focus", "MainView.hasFocus() = " + MainView.hasFocus());
// ✅ 診斷焦點狀態
        if (global.isTesting) Log.e("Dialog_Company_Detail", "MainView.isFocusable: " + MainView.isFocusable());
        if (global.isTesting) Log.e("Dialog_Company_Detail", "MainView.hasFocus: " + MainView.hasFocus());

// ✅ 步驟 2：設置 KeyEventListener
        try {
            // The back key is consumed on both DOWN and UP, but the page is closed only on DOWN.
            // Consuming the UP as well stops it from reaching the Activity, which could otherwise
            // close too.
            MainView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (global.isTesting) Log.e("Dialog_Company_Detail",
                            "🎯 onKey 被觸發: keyCode=" + keyCode + ", action=" + event.getAction());

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (global.isTesting) Log.e("Dialog_Company_Detail", "🔙 攔截到系統返回鍵 (ACTION_DOWN)");
                            dismiss();
                        } else {
                            if (global.isTesting) Log.e("Dialog_Company_Detail", "🔙 攔截到系統返回鍵 (ACTION_UP)");
                        }
                        return true;
                    }
                    return false;
                }
            });
            if (global.isTesting) Log.e("Dialog_Company_Detail", "✅ KeyListener 設定成功");
        } catch (Exception e) {
            if (global.isTesting) Log.e("Dialog_Company_Detail", "❌ KeyListener 設定失敗!", e);
            e.printStackTrace();
        }

        // The detail request is asynchronous. `registerToActivity` is the counterpart of the
        // `unregisterFromActivity` call at the start of `dismiss`.
        postShowView();
        registerToActivity();

        if (global.isTesting) Log.e("Dialog_Company_Detail", "========== show 結束 ==========");
    }

    /**
     * Requests the company detail for `pid`. The raw reply string goes to `setShowView`. A timeout
     * the user wants retried calls this method again, and a cancelled timeout or no connection
     * stops the loading view and closes the page.
     */
    private void postShowView() {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String result) {
                setShowView(result);
            }

            @Override
            public void method_Timeout_OK() {
                postShowView();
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

        // Constructing Api_CorpDetail starts the request, and the callbacks above report the
        // outcome.
        new Api_CorpDetail(context, pid, method);
    }

    /**
     * Parses the reply several times. Gson builds the field model, and separate JSONObject passes
     * read the logo, carousels, images and video, each inside its own try block so a failure hides
     * only that part. Most rows follow one rule: an empty getter value hides the row, anything
     * else is shown through `ReplayString`. Trace state, the job count and the section offsets are
     * handled last, after every visibility change.
     */
    private void setShowView(String result) {
        // ✅ 加入：檢查是否有 responseCode (表示查無資料)
        try {
            // A reply containing a responseCode key means there is no data for this company. A
            // notice is shown whose OK closes this page, and the method returns before any field
            // is filled. If the reply is not valid JSON, the exception is only printed and filling
            // continues with Gson.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("responseCode")) {
                // 顯示錯誤對話框
                Dialog_B dialog_b = new Dialog_B(context) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        self.dismiss();
                    }
                };
                dialog_b.setMessage("此企業已關閉");
                dialog_b.setPositiveText("確認");
                dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                dialog_b.openTwo(false);
                dialog_b.show();

                VL.stop();
                return; // 不繼續執行
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The code below compares getter results with "" and calls length() on them, so an empty
        // string from the model is what hides a row.
        Gson g = new Gson();
        Gson_CorpDetail gson_CorpDetail = g.fromJson(result, Gson_CorpDetail.class);

        // Job Name
        if ("".equals(companyName)) {
            // The header is taken from the response only when the caller passed an empty name.
            // show_p_name is preferred over p_name, and "{{br}}" markers become line breaks.
            if (gson_CorpDetail.getShow_p_name().length() > 0)
                ((TextView) contentView.findViewById(R.id.TV_Job_Name)).setText(gson_CorpDetail.getShow_p_name().replace("{{br}}", "\n"));
            else
                ((TextView) contentView.findViewById(R.id.TV_Job_Name)).setText(gson_CorpDetail.getP_name().replace("{{br}}", "\n"));
        }

        // Logo Image
        try {
            // `ReplayString` turns an empty EP_ImageLogo into the no-data text, which fails the
            // http check below, so an empty logo ends in the placeholder branch.
            final JSONObject jsonObject = new JSONObject(result);
            final String logoUrl = ReplayString(jsonObject.getString("EP_ImageLogo")) + "";
            // 保存變數供 Glide listener 使用
            final String finalLogoUrl = logoUrl;
            final String placeholder;
            // Example: companyName "ABC" gives placeholder "A". When the caller passed "", the
            // placeholder is "?", even if the header was later filled from the response.
            if (companyName.length() > 0) {
                placeholder = companyName.substring(0, 1);
            } else {
                placeholder = "?";
            }

            // Only an absolute http or https address counts as a logo. Anything else, including
            // the no-data text and the literal "null", shows the letter placeholder.
            if (logoUrl != null &&
                    !logoUrl.isEmpty() &&
                    !logoUrl.equals("") &&
                    !logoUrl.equals("未填寫") &&
                    !logoUrl.equals("null") &&
                    (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
                // 計算高解析度圖片 URL（添加 .org.）
                String computedHighResUrl = logoUrl;
                // Inserts ".org" before the extension to ask for the larger image; the extension
                // check ignores case. Example: ".../logo.JPG" becomes ".../logo.org.jpg", while
                // "x.png" becomes "x.org.png". Other extensions keep the same address, so both
                // requests then load the same URL.
                if (logoUrl.toLowerCase().endsWith(".jpg")) {
                    computedHighResUrl = logoUrl.substring(0, logoUrl.length() - 4) + ".org.jpg";
                } else if (logoUrl.toLowerCase().endsWith(".jpeg")) {
                    computedHighResUrl = logoUrl.substring(0, logoUrl.length() - 5) + ".org.jpeg";
                } else if (logoUrl.toLowerCase().endsWith(".png")) {
                    computedHighResUrl = logoUrl.substring(0, logoUrl.length() - 4) + ".org.png";
                }
                final String highResUrl = computedHighResUrl;
                // 顯示圖片容器
                contentView.findViewById(R.id.IV_Company_Logo).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.GONE);
                // 先載入低解析圖（作為 error fallback）
                RequestBuilder<Drawable> errorRequest = Glide.with(context)
                        .load(logoUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // 低解析圖也失敗，顯示圓形替代圖
                                contentView.findViewById(R.id.IV_Company_Logo).setVisibility(View.GONE);
                                contentView.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.VISIBLE);
                                ((TextView) contentView.findViewById(R.id.TV_Company_Logo_Placeholder)).setText(placeholder);
                                if (global.isTesting) Log.e("dev_log", "低解析圖載入失敗,顯示圓形替代圖");
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                return false;
                            }
                        });

                // 載入高解析圖
                Glide.with(context)
                        .load(highResUrl)
                        .error(errorRequest)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                if (global.isTesting) Log.e("dev_log", "較高解析圖載入失敗,換低解析圖: " + finalLogoUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                if (global.isTesting) Log.e("dev_log", "載入較高解析圖: " + highResUrl);
                                return false;
                            }
                        })
                        .into((ImageView) contentView.findViewById(R.id.IV_Company_Logo));
            } else {
                // 沒有有效 URL，直接顯示圓形替代圖
                contentView.findViewById(R.id.IV_Company_Logo).setVisibility(View.GONE);
                contentView.findViewById(R.id.TV_Company_Logo_Placeholder).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.TV_Company_Logo_Placeholder)).setText(placeholder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ✅ 跑馬燈 (carousels) - 使用 MarqueeTextView
        try {
            // Every carousel element must have both a title and a url key. If either is missing,
            // getString throws and the catch hides the whole carousel. Elements with an empty
            // title are skipped, so the list can end up empty and the block is hidden.
            JSONObject jsonObject = new JSONObject(result);

            // 檢查是否有 carousels 欄位
            if (jsonObject.has("carousels") && !jsonObject.isNull("carousels")) {
                JSONArray carouselsArray = jsonObject.getJSONArray("carousels");

                if (carouselsArray.length() > 0) {
                    // ✅ 將所有 carousel 項目收集到 List
                    final List<CarouselItem> carouselItems = new ArrayList<>();
                    for (int i = 0; i < carouselsArray.length(); i++) {
                        JSONObject carouselItem = carouselsArray.getJSONObject(i);

                        String title = carouselItem.getString("title");
                        String url = carouselItem.getString("url");

                        // ✅ 只儲存有效的 title
                        if (title != null && !title.isEmpty()) {
                            carouselItems.add(new CarouselItem(title, url));
                        }
                    }

                    // 顯示跑馬燈或隱藏
                    if (carouselItems.size() > 0) {
                        // ✅ 顯示第一筆 title 到 TV_Carousel
                        contentView.findViewById(R.id.RL_Carousel).setVisibility(View.VISIBLE);
                        // ✅ 獲取 TextView（會自動判斷是否為 MarqueeTextView）
                        TextView tvCarousel = contentView.findViewById(R.id.TV_Carousel);
                        // `setupCarousel` shows the first title and starts scrolling. The click
                        // handler it installs opens the URL of the item at `currentCarouselIndex`.
                        setupCarousel(tvCarousel, carouselItems);
                    } else {
                        contentView.findViewById(R.id.RL_Carousel).setVisibility(View.GONE);
                    }
                } else {
                    contentView.findViewById(R.id.RL_Carousel).setVisibility(View.GONE);
                }
            } else {
                contentView.findViewById(R.id.RL_Carousel).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            contentView.findViewById(R.id.RL_Carousel).setVisibility(View.GONE);
        }

        // Company Name
        if (gson_CorpDetail.getShow_p_name().length() > 0) {
            ((TextView) contentView.findViewById(R.id.TV_CompanyName)).setText(gson_CorpDetail.getShow_p_name().replace("{{br}}", "\n"));
        } else {
            ((TextView) contentView.findViewById(R.id.TV_CompanyName)).setText(gson_CorpDetail.getP_name().replace("{{br}}", "\n"));
        }

        // Brand
        if (gson_CorpDetail.getExt_name().equals("")) {
            contentView.findViewById(R.id.tableRow_Brand).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Brand)).setText(ReplayString(gson_CorpDetail.getExt_name()));
        }

        // Kind
        ((TextView) contentView.findViewById(R.id.TV_Kind)).setText(gson_CorpDetail.getP_worktype2());

        // Industry Description
        if (gson_CorpDetail.getP_workdetail().equals("")) {
            contentView.findViewById(R.id.tableRow_Industry_Description).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Industry_Description)).setText(ReplayString(gson_CorpDetail.getP_workdetail()));
        }

        // Pic
        if (gson_CorpDetail.getP_people1_noshow().equals("on") || gson_CorpDetail.getP_people1().length() == 0) {
            contentView.findViewById(R.id.tableRow_Pic).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Pic)).setText(ReplayString(gson_CorpDetail.getP_people1()));
        }

        // Peoples
        if (gson_CorpDetail.getP_num_str().equals("")) {
            contentView.findViewById(R.id.textView4).setVisibility(View.GONE);
            contentView.findViewById(R.id.TV_Peoples).setVisibility(View.GONE);
        } else {
            if (gson_CorpDetail.getP_m_noshow().equals("on")) {
                ((TextView) contentView.findViewById(R.id.textView4)).setText("員工數：");
            }
            ((TextView) contentView.findViewById(R.id.TV_Peoples)).setText(ReplayString(gson_CorpDetail.getP_num_str()));
        }

        // Money
        if (gson_CorpDetail.getP_m_noshow().equals("on")) {
            contentView.findViewById(R.id.textView5).setVisibility(View.GONE);
            contentView.findViewById(R.id.TV_Money).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Money)).setText(ReplayString(gson_CorpDetail.getP_m_str()));
        }

        // Tel
        if (gson_CorpDetail.getP_tel1().equals("")) {
            contentView.findViewById(R.id.tableRow_ent_tel).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_ent_tel)).setText(ReplayString(gson_CorpDetail.getP_tel1()));
        }

        // Fax
        if (gson_CorpDetail.getP_fax_noshow().equals("on") || gson_CorpDetail.getP_fax().equals("")) {
            contentView.findViewById(R.id.tableRow_ent_fax).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_ent_fax)).setText(ReplayString(gson_CorpDetail.getP_fax()));
        }

        // Address
        if (gson_CorpDetail.getAddress1_noshow().equals("on")) {
            contentView.findViewById(R.id.TR_Address).setVisibility(View.GONE);
        } else {
            final String addString = gson_CorpDetail.getAddress1();
            if (addString != null && addString.length() > 0) {
                contentView.findViewById(R.id.RL_Address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The geo URI carries the encoded address as a search query. When no
                        // installed app can handle the maps intent, Activity_Webview is opened
                        // with a web maps URL built from the raw address.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addString));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        } else {
                            Intent intent = new Intent(context, Activity_Webview.class);
                            intent.putExtra("URL2", "https://www.google.com.tw/maps?q=" + addString);
                            context.startActivity(intent);
                        }
                    }
                });

                // ✅ 先確保替換 {{br}} 為換行符
                String addressText = addString.replace("{{br}}", "\n");

                // 創建帶圖標的 Span
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(addressText + "\u00a0\u00a0");
                Drawable mapIcon = context.getResources().getDrawable(R.drawable.icon_map_o);
                if (mapIcon != null) {
                    // 設定圖標尺寸 (14dp 高度)
                    int iconHeight = dpToPx(14);
                    // Keeps the aspect ratio at a 14dp height. Example: at density 3, iconHeight
                    // is 42, and an icon of 30x40 intrinsic pixels gets width 30*42/40 = 31.5,
                    // truncated to 31.
                    int iconWidth = (int) (mapIcon.getIntrinsicWidth() * ((float) iconHeight / mapIcon.getIntrinsicHeight()));
                    mapIcon.setBounds(0, 0, iconWidth, iconHeight);

                    // 使用自定義 Span 實現居中對齊
                    CenteredImageSpan imageSpan = new CenteredImageSpan(mapIcon);
                    // SPAN_EXCLUSIVE_EXCLUSIVE over the final character means the span does not
                    // grow if text is inserted at either edge.
                    spannableBuilder.setSpan(imageSpan, spannableBuilder.length() - 1, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                TextView TV_Address = (TextView) contentView.findViewById(R.id.TV_Address);
                TV_Address.setText(spannableBuilder);
                // ✅ 設定行間距為 4dp
                TV_Address.setLineSpacing(dpToPx(4), 1.0f);
            }
        }

        // URL
        String href = gson_CorpDetail.getP_href().replace("{{br}}", "\n");
        if (href != null && href.length() > 0) {
            final String urlString = href;
            ((TextView) contentView.findViewById(R.id.TV_Url)).setText(Html.fromHtml("<a href='" + urlString + "'>" + urlString + "</a>"));
            contentView.findViewById(R.id.TV_Url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog_B dialog_b = new Dialog_B(context) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            context.startActivity(intent);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                        }
                    };
                    dialog_b.setMessage("離開「jobsite找工作」?");
                    dialog_b.setMessage2("此頁面正嘗試在「jobsite找工作」以外開啟網頁，確定要開啟嗎？");
                    dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog_b.openTwo(true);
                    dialog_b.show();
                }
            });
        } else {
            contentView.findViewById(R.id.tableRow_Url).setVisibility(View.GONE);
        }

        // Drive
        if (gson_CorpDetail.getDrive_route().equals("")) {
            contentView.findViewById(R.id.tableRow_Drive).setVisibility(View.GONE);
            contentView.findViewById(R.id.tableRow_Drive_2).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Drive)).setText(ReplayString(gson_CorpDetail.getDrive_route()));
        }

        // Pts
        if (gson_CorpDetail.getPts().equals("")) {
            contentView.findViewById(R.id.tableRow_Pts).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Pts)).setText(ReplayString(gson_CorpDetail.getPts()));
        }

        // ✅ 檢查企業簡介是否有內容
        int shortVisibleCount = 0;

        // 設立年份
        if (gson_CorpDetail.getCyear().equals("")) {
            contentView.findViewById(R.id.TR_Create).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            ((TextView) contentView.findViewById(R.id.TV_Create)).setText(String.format(context.getString(R.string.Search_Result_Detail_Create_Time_Year), gson_CorpDetail.getCyear()));
        }

        // 經營據點
        if (gson_CorpDetail.getHeadp().equals("")) {
            contentView.findViewById(R.id.TR_Operation_Stronghold).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            ((TextView) contentView.findViewById(R.id.TV_Operation_Stronghold)).setText(ReplayString(gson_CorpDetail.getHeadp()));
        }

        // 全球佈局
        if (gson_CorpDetail.getOper_str().equals("")) {
            contentView.findViewById(R.id.TR_Global_Distribution).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            ((TextView) contentView.findViewById(R.id.TV_Global_Distribution)).setText(ReplayString(gson_CorpDetail.getOper_str()));
        }

        // 內銷比率
        if (gson_CorpDetail.getSale_str().equals("")) {
            contentView.findViewById(R.id.TR_Domestic_Retail).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            ((TextView) contentView.findViewById(R.id.TV_Domestic_Retail)).setText(ReplayString(gson_CorpDetail.getSale_str()));
        }

        // Idea
        if (gson_CorpDetail.getBusc().equals("")) {
            contentView.findViewById(R.id.RL_Idea).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            final TextView tvIdea = contentView.findViewById(R.id.TV_Idea);
            final LinearLayout llIdeaMore = contentView.findViewById(R.id.LL_Idea_More);
            final TextView tvIdeaMore = contentView.findViewById(R.id.TV_Idea_More);
            final ImageView ivIdeaMore = contentView.findViewById(R.id.IV_Idea_More);

            // 設置文字內容
            tvIdea.setText(ReplayString(gson_CorpDetail.getBusc()));

            // `getLineCount` is only valid after layout, so the check runs in a post() after the
            // text has been set. Example: text that wraps to 12 lines is cut to 8 with an
            // ellipsis, and the toggle row appears. Text of 8 lines or fewer shows in full and the
            // toggle stays hidden.
            tvIdea.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvIdea.getLineCount();

                    if (lineCount > 8) {
                        // ✅ 文字超過 8 行,顯示 View All 功能

                        // Collapsed state: Show only first 8 lines
                        tvIdea.setMaxLines(8);
                        tvIdea.setEllipsize(android.text.TextUtils.TruncateAt.END);

                        // ✅ 顯示 LL_Idea_More
                        llIdeaMore.setVisibility(View.VISIBLE);

                        // `isExpanded` lives in this anonymous listener, so each section keeps its
                        // own collapsed or expanded state. Expanding uses Integer.MAX_VALUE lines
                        // and removes the ellipsis, and collapsing restores the 8-line limit and
                        // switches the label and arrow back.
                        llIdeaMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    // Collapse: Show 8 lines
                                    tvIdea.setMaxLines(8);
                                    tvIdea.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvIdeaMore.setText("查看全部");
                                    ivIdeaMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    // Expand: Show all lines
                                    tvIdea.setMaxLines(Integer.MAX_VALUE);
                                    tvIdea.setEllipsize(null);
                                    tvIdeaMore.setText("收起");
                                    ivIdeaMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Add press effect
                        llIdeaMore.setOnTouchListener(new View.OnTouchListener() {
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
                        // ✅ 文字少於 9 行,直接隱藏 View All
                        llIdeaMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 企業圖片 (EP_Image + feature_imgs 輪播)
        try {
            // Builds the pager list with EP_Image first, and only when it is an http or https
            // address and not "null" or the unfilled marker, followed by each non-empty
            // feature_imgs url in array order. Feature URLs get no scheme check. If any feature
            // element lacks a url key, the exception hides the whole pager, even when EP_Image was
            // already collected.
            JSONObject jsonObject = new JSONObject(result);
            List<String> imageUrls = new ArrayList<>();

            // ✅ 1. 優先加入 EP_Image (主要圖片)
            if (jsonObject.has("EP_Image") && !jsonObject.isNull("EP_Image")) {
                String epImageUrl = jsonObject.getString("EP_Image");
                if (epImageUrl != null && !epImageUrl.isEmpty() &&
                        !epImageUrl.equals("null") && !epImageUrl.equals("未填寫")) {
                    // 驗證是 HTTP/HTTPS URL
                    if (epImageUrl.startsWith("http://") || epImageUrl.startsWith("https://")) {
                        imageUrls.add(epImageUrl);
                        if (global.isTesting) Log.e("dev_log", "✅ 加入 EP_Image: " + epImageUrl);
                    }
                }
            }

            // ✅ 2. 再加入 feature_imgs (輪播圖片)
            if (jsonObject.has("feature_imgs") && !jsonObject.isNull("feature_imgs")) {
                JSONArray featureImgsArray = jsonObject.getJSONArray("feature_imgs");

                for (int i = 0; i < featureImgsArray.length(); i++) {
                    JSONObject imgObj = featureImgsArray.getJSONObject(i);
                    String imgUrl = imgObj.getString("url");

                    if (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.equals("null")) {
                        imageUrls.add(imgUrl);
                    }
                }
            }

            // ✅ 顯示圖片輪播
            if (imageUrls.size() > 0) {
                contentView.findViewById(R.id.RL_Feature_Images).setVisibility(View.VISIBLE);

                ViewPager2 viewPager = contentView.findViewById(R.id.VP_Feature_Images);

                FeatureImagesAdapter adapter = new FeatureImagesAdapter(context, imageUrls);
                // The adapter receives the collected list in order, so pager position 0 is
                // EP_Image whenever it was valid.
                viewPager.setAdapter(adapter);

                // ✅ 先找到 imageContainer
                View imageContainer = contentView.findViewById(R.id.RL_Feature_Images);

                if (global.isTesting) Log.e("dev_log", "imageContainer: " + imageContainer);
                if (global.isTesting) Log.e("dev_log", "imageContainer clickable: " + imageContainer.isClickable());
                if (global.isTesting) Log.e("dev_log", "imageContainer focusable: " + imageContainer.isFocusable());

                // ✅ 強制設定可點擊
                imageContainer.setClickable(true);
                imageContainer.setFocusable(true);

                // ✅ 用 OnTouchListener 消費所有觸控事件
                imageContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (global.isTesting) Log.e("dev_log", "🔥🔥🔥 onTouch 被觸發! action=" + event.getAction());
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (global.isTesting) Log.e("dev_log", "👆 ACTION_DOWN");
                                return true;

                            case MotionEvent.ACTION_UP:
                                if (global.isTesting) Log.e("dev_log", "👆 ACTION_UP");
                                return true;

                            case MotionEvent.ACTION_MOVE:
                                if (global.isTesting) Log.e("dev_log", "👆 ACTION_MOVE");
                                return true;

                            case MotionEvent.ACTION_CANCEL:
                                if (global.isTesting) Log.e("dev_log", "👆 ACTION_CANCEL");
                                return true;
                        }
                        return true;
                    }
                });

                // ✅ 設置點點指示器
                LinearLayout dotsLayout = contentView.findViewById(R.id.LL_Dots_Indicator);

                // One dot per image, with the first selected to match the pager's starting page.
                setupDotsIndicator(dotsLayout, imageUrls.size(), 0);

                // Keeps the dots in step with swipes. The dot views are created once above, and
                // only their images change here.
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        updateDotsIndicator(dotsLayout, position);
                    }
                });

                // ✅ 設置點擊事件
                adapter.setOnImageClickListener(new FeatureImagesAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(int position, String imageUrl) {
                        if (global.isTesting) Log.e("dev_log", "點擊企業圖片: " + imageUrl);
                    }
                });

                if (global.isTesting) Log.e("dev_log", "✅ 企業圖片輪播共 " + imageUrls.size() + " 張");
            } else {
                contentView.findViewById(R.id.RL_Feature_Images).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            contentView.findViewById(R.id.RL_Feature_Images).setVisibility(View.GONE);
        }

// ✅ 願景未來 Vision and Future
        if (gson_CorpDetail.getFuth().equals("")) {
            // With no vision text, the title, underline and body are all hidden, so no empty
            // heading is left behind.
            contentView.findViewById(R.id.TV_Vision_future_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Vision_future_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Vision_future).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            final TextView tvVisionFuture = contentView.findViewById(R.id.TV_Vision_future);
            final LinearLayout llVisionFutureMore = contentView.findViewById(R.id.LL_Vision_future_More);
            final TextView tvVisionFutureMore = contentView.findViewById(R.id.TV_Vision_future_More);
            final ImageView ivVisionFutureMore = contentView.findViewById(R.id.IV_Vision_future_More);

            tvVisionFuture.setText(ReplayString(gson_CorpDetail.getFuth()));

            // Same deferred line check as the idea text: the layout must have run before the line
            // count can decide whether to collapse to 8 lines.
            tvVisionFuture.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvVisionFuture.getLineCount();

                    if (lineCount > 8) {
                        tvVisionFuture.setMaxLines(8);
                        tvVisionFuture.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llVisionFutureMore.setVisibility(View.VISIBLE);

                        // A separate listener instance, so this section's expanded state is
                        // independent of the others.
                        llVisionFutureMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvVisionFuture.setMaxLines(8);
                                    tvVisionFuture.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvVisionFutureMore.setText("查看全部");
                                    ivVisionFutureMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvVisionFuture.setMaxLines(Integer.MAX_VALUE);
                                    tvVisionFuture.setEllipsize(null);
                                    tvVisionFutureMore.setText("收起");
                                    ivVisionFutureMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // The alpha change shows the press, and returning false leaves the click
                        // to the OnClickListener.
                        llVisionFutureMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llVisionFutureMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 企業文化 Company Culture
        if (gson_CorpDetail.getCul().equals("")) {
            // With no culture text, the title, underline and body are hidden together.
            contentView.findViewById(R.id.TV_Company_Culture_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Company_Culture_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Company_Culture).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            final TextView tvCompanyCulture = contentView.findViewById(R.id.TV_Company_Culture);
            final LinearLayout llCompanyCultureMore = contentView.findViewById(R.id.LL_Company_Culture_More);
            final TextView tvCompanyCultureMore = contentView.findViewById(R.id.TV_Company_Culture_More);
            final ImageView ivCompanyCultureMore = contentView.findViewById(R.id.IV_Company_Culture_More);

            tvCompanyCulture.setText(ReplayString(gson_CorpDetail.getCul()));

            // Line count is read after layout. More than 8 lines switches to the collapsed form
            // with the toggle row.
            tvCompanyCulture.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvCompanyCulture.getLineCount();

                    if (lineCount > 8) {
                        tvCompanyCulture.setMaxLines(8);
                        tvCompanyCulture.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llCompanyCultureMore.setVisibility(View.VISIBLE);

                        // Clicks alternate between showing all lines and the 8-line ellipsized
                        // form, swapping the label between view-all and collapse and the arrow
                        // icon with them.
                        llCompanyCultureMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvCompanyCulture.setMaxLines(8);
                                    tvCompanyCulture.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvCompanyCultureMore.setText("查看全部");
                                    ivCompanyCultureMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvCompanyCulture.setMaxLines(Integer.MAX_VALUE);
                                    tvCompanyCulture.setEllipsize(null);
                                    tvCompanyCultureMore.setText("收起");
                                    ivCompanyCultureMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Press feedback only. It never consumes the event.
                        llCompanyCultureMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llCompanyCultureMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 榮耀偉績 Glorious Deeds
        if (gson_CorpDetail.getHonl().equals("")) {
            // With no deeds text, the title, underline and body are hidden together.
            contentView.findViewById(R.id.TV_Glorious_Deeds_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Glorious_Deeds_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Glorious_Deeds).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            final TextView tvGloriousDeeds = contentView.findViewById(R.id.TV_Glorious_Deeds);
            final LinearLayout llGloriousDeedsMore = contentView.findViewById(R.id.LL_Glorious_Deeds_More);
            final TextView tvGloriousDeedsMore = contentView.findViewById(R.id.TV_Glorious_Deeds_More);
            final ImageView ivGloriousDeedsMore = contentView.findViewById(R.id.IV_Glorious_Deeds_More);

            tvGloriousDeeds.setText(ReplayString(gson_CorpDetail.getHonl()));

            // Deferred until after layout for the same reason: before layout `getLineCount` has no
            // useful value.
            tvGloriousDeeds.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvGloriousDeeds.getLineCount();

                    if (lineCount > 8) {
                        tvGloriousDeeds.setMaxLines(8);
                        tvGloriousDeeds.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llGloriousDeedsMore.setVisibility(View.VISIBLE);

                        // Keeps its own `isExpanded` flag, so expanding this section does not
                        // affect the others.
                        llGloriousDeedsMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvGloriousDeeds.setMaxLines(8);
                                    tvGloriousDeeds.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvGloriousDeedsMore.setText("查看全部");
                                    ivGloriousDeedsMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvGloriousDeeds.setMaxLines(Integer.MAX_VALUE);
                                    tvGloriousDeeds.setEllipsize(null);
                                    tvGloriousDeedsMore.setText("收起");
                                    ivGloriousDeedsMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Half opacity on DOWN, full opacity on UP or CANCEL. The return value of
                        // false keeps the click working.
                        llGloriousDeedsMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llGloriousDeedsMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 榮獲獎項 Winning Record
        if (gson_CorpDetail.getWinl().equals("")) {
            // With no awards text, the title, underline and body are hidden together.
            contentView.findViewById(R.id.TV_Winning_Record_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Winning_Record_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Winning_Record).setVisibility(View.GONE);
        } else {
            shortVisibleCount++;
            final TextView tvWinningRecord = contentView.findViewById(R.id.TV_Winning_Record);
            final LinearLayout llWinningRecordMore = contentView.findViewById(R.id.LL_Winning_Record_More);
            final TextView tvWinningRecordMore = contentView.findViewById(R.id.TV_Winning_Record_More);
            final ImageView ivWinningRecordMore = contentView.findViewById(R.id.IV_Winning_Record_More);

            tvWinningRecord.setText(ReplayString(gson_CorpDetail.getWinl()));

            // The line count must come from a laid-out TextView, hence the post().
            tvWinningRecord.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvWinningRecord.getLineCount();

                    if (lineCount > 8) {
                        tvWinningRecord.setMaxLines(8);
                        tvWinningRecord.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llWinningRecordMore.setVisibility(View.VISIBLE);

                        // Clicks alternate between the full text and the 8-line collapsed form.
                        llWinningRecordMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvWinningRecord.setMaxLines(8);
                                    tvWinningRecord.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvWinningRecordMore.setText("查看全部");
                                    ivWinningRecordMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvWinningRecord.setMaxLines(Integer.MAX_VALUE);
                                    tvWinningRecord.setEllipsize(null);
                                    tvWinningRecordMore.setText("收起");
                                    ivWinningRecordMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Press feedback that never consumes the event.
                        llWinningRecordMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llWinningRecordMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 根據可見區塊數量決定是否顯示「企業簡介」標題
        if (shortVisibleCount == 0) {
            // 所有區塊都隱藏了 → 隱藏整個「企業簡介」區塊
            contentView.findViewById(R.id.LL_Detail_Short).setVisibility(View.GONE);
            contentView.findViewById(R.id.TV_Detail_Short).setVisibility(View.GONE);
        }

// ✅ 法律保障 Legal Protection
        if (gson_CorpDetail.getNote_arr0_str().equals("")) {
            // The legal block has its own title and is not counted in `shortVisibleCount`.
            contentView.findViewById(R.id.TV_Detail_Protection_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Detail_Protection_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.LL_Legal_Protection).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Legal_Protection)).setText(ReplayString(gson_CorpDetail.getNote_arr0_str()));
        }

        // Worker Welfare：累計被隱藏的福利項數量
        int welfareVisibleCount = 0;

        // Insurance
        if (gson_CorpDetail.getNote_arr1_str().equals("")) {
            // `welfareVisibleCount` counts hidden welfare entries across nine checks: insurance,
            // vacation, work time, bonus, stipend, leisure, service, other and more-other.
            // Example: if only vacation has text, the count ends at 8 and the welfare block stays
            // visible.
            contentView.findViewById(R.id.TR_W_Insurance).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_W_Insurance)).setText(ReplayString(gson_CorpDetail.getNote_arr1_str()));
        }

        // Vacation
        if (gson_CorpDetail.getNote_arr3_str().equals("")) {
            contentView.findViewById(R.id.TR_W_Vocation).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_W_Vocation)).setText(ReplayString(gson_CorpDetail.getNote_arr3_str()));
        }

        // Worktime
        if (gson_CorpDetail.getNote_arr4_str().equals("")) {
            contentView.findViewById(R.id.TR_W_Work).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_W_Work)).setText(ReplayString(gson_CorpDetail.getNote_arr4_str()));
        }

        // Dividens
        if (gson_CorpDetail.getNote_arr5_str().equals("")) {
            contentView.findViewById(R.id.TR_W_Bouns).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_W_Bouns)).setText(ReplayString(gson_CorpDetail.getNote_arr5_str()));
        }

        // Stipend
        if (gson_CorpDetail.getNote_arr6_str().equals("")) {
            contentView.findViewById(R.id.TR_Stipend).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Stipend)).setText(ReplayString(gson_CorpDetail.getNote_arr6_str()));
        }

        // Leisure
        if (gson_CorpDetail.getNote_arr65_str().equals("")) {
            contentView.findViewById(R.id.TR_Leisure).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Leisure)).setText(ReplayString(gson_CorpDetail.getNote_arr65_str()));
        }

        // Service
        if (gson_CorpDetail.getNote_arr7_str().equals("")) {
            contentView.findViewById(R.id.TR_Service).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_Service)).setText(ReplayString(gson_CorpDetail.getNote_arr7_str()));
        }

        // Other
        if (gson_CorpDetail.getNote_arr8_str().equals("")) {
            contentView.findViewById(R.id.TR_W_Other).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            ((TextView) contentView.findViewById(R.id.TV_W_Other)).setText(ReplayString(gson_CorpDetail.getNote_arr8_str()));
        }

        // More Other
        if (gson_CorpDetail.getCheck_note_arr8_str().equals("")) {
            contentView.findViewById(R.id.LL_More_Other_Section).setVisibility(View.GONE);
            welfareVisibleCount++;
        } else {
            // Set VISIBLE explicitly because the more-other block is shown or hidden here,
            // whatever the layout default is.
            contentView.findViewById(R.id.LL_More_Other_Section).setVisibility(View.VISIBLE);
            final TextView tvMoreOther = contentView.findViewById(R.id.TV_More_Other);
            final LinearLayout llMoreOtherMore = contentView.findViewById(R.id.LL_More_Other_More);
            final TextView tvMoreOtherMore = contentView.findViewById(R.id.TV_More_Other_More);
            final ImageView ivMoreOtherMore = contentView.findViewById(R.id.IV_More_Other_More);

            tvMoreOther.setText(ReplayString(gson_CorpDetail.getCheck_note_arr8_str()));

            // Same deferred 8-line collapse as the intro texts, applied to the extra welfare text.
            tvMoreOther.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvMoreOther.getLineCount();

                    if (lineCount > 8) {
                        tvMoreOther.setMaxLines(8);
                        tvMoreOther.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llMoreOtherMore.setVisibility(View.VISIBLE);

                        // Alternates between the full text and the collapsed form, updating the
                        // label and the arrow.
                        llMoreOtherMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvMoreOther.setMaxLines(8);
                                    tvMoreOther.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvMoreOtherMore.setText("查看全部");
                                    ivMoreOtherMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvMoreOther.setMaxLines(Integer.MAX_VALUE);
                                    tvMoreOther.setEllipsize(null);
                                    tvMoreOtherMore.setText("收起");
                                    ivMoreOtherMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Press feedback that leaves the click to the OnClickListener.
                        llMoreOtherMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llMoreOtherMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 根據被隱藏的福利項數量決定是否顯示「員工福利」標題
        if (welfareVisibleCount == 9) {
            // 所有福利項都隱藏了 → 隱藏整個「員工福利」區塊
            contentView.findViewById(R.id.TV_Detail_Welfare).setVisibility(View.GONE);
            // The count reaches 9 only when every welfare entry was empty. The title, underline
            // and block are hidden, which also removes the welfare tab from the highlight logic
            // and the offset calculation.
            contentView.findViewById(R.id.V_Detail_Welfare_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.LL_Detail_Welfare).setVisibility(View.GONE);
        } else {
            // 至少有一項可見 → 顯示「員工福利」區塊
            contentView.findViewById(R.id.TV_Detail_Welfare).setVisibility(View.VISIBLE);
            // At least one entry has text, so the block is forced visible, whatever its layout
            // default.
            contentView.findViewById(R.id.V_Detail_Welfare_Underline).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.LL_Detail_Welfare).setVisibility(View.VISIBLE);
        }

        // ✅ 特色 Special
        if (gson_CorpDetail.getPfeature().equals("")) {
            // With no features, the title, underline and tag container are hidden.
            contentView.findViewById(R.id.TV_Special_a_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Special_a_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.FL_Special_Container).setVisibility(View.GONE);
        } else {
            // `ReplayString` has already turned "{{br}}" into line breaks. Splitting happens only
            // on the enumeration comma, so a break stays inside a tag.
            String originalText = ReplayString(gson_CorpDetail.getPfeature());

            // 使用 FlexboxLayout 實現流式標籤
            FlexboxLayout flexboxLayout = contentView.findViewById(R.id.FL_Special_Container);

            // 創建動態標籤
            createFeatureTags(flexboxLayout, originalText);

            flexboxLayout.setVisibility(View.VISIBLE);
        }

        // ✅ 企業影片 Company Video
        try {
            // A video is shown only when CorpVideo is an object whose media_file_name is present,
            // not null and not empty. Any other case, including a parse error, hides the title,
            // underline and video block.
            JSONObject jsonObject = new JSONObject(result);

            // 檢查是否有 CorpVideo 欄位
            if (jsonObject.has("CorpVideo") && !jsonObject.isNull("CorpVideo")) {
                JSONObject corpVideo = jsonObject.getJSONObject("CorpVideo");

                // ✅ 檢查是否有 media_file_name，如果有才顯示
                if (corpVideo.has("media_file_name") && !corpVideo.isNull("media_file_name")) {
                    String mediaFileName = corpVideo.getString("media_file_name");

                    if (!mediaFileName.isEmpty()) {
                        // 有影片資料，顯示相關 View
                        contentView.findViewById(R.id.TV_Special_Video).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.V_Special_Underline).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.RL_Special_Video).setVisibility(View.VISIBLE);

                        final WebView webView = (WebView) contentView.findViewById(R.id.web_Video);
                        webView.setVisibility(View.VISIBLE);
                        // The embedded WebView is shown and the RL_web_Video view is hidden, so
                        // only the player is visible.
                        contentView.findViewById(R.id.RL_web_Video).setVisibility(View.GONE);

                        final String videoId = mediaFileName;

                        // 設置 WebSettings 啟用 JavaScript 和全螢幕支援
                        WebSettings webSettings = webView.getSettings();
                        // JavaScript and DOM storage are needed by the embedded player page.
                        // Turning off the user-gesture requirement lets media start without a tap.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setMediaPlaybackRequiresUserGesture(false);

                        // ✅ 設置 WebChromeClient 處理全螢幕
                        webView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onShowCustomView(View view, CustomViewCallback callback) {
                                // ✅ 進入全螢幕模式
                                showFullscreenVideo(videoId, callback);
                            }

                            @Override
                            public void onHideCustomView() {
                            }
                        });

                        // ✅ 以 iframe 內嵌 YouTube 影片
                        String videoHtml =
                                "<html><head><style>body{margin:0;padding:0;}</style></head><body>" +
                                        "<iframe width='100%' height='100%' " +
                                        "src='https://www.youtube.com/embed/" + android.text.TextUtils.htmlEncode(Uri.encode(videoId)) + "?rel=0' " +
                                        "frameborder='0' allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture' allowfullscreen></iframe>" +
                                        "</body></html>";

                        // Loading the HTML with an https base URL gives the page an https origin
                        // instead of an opaque data origin.
                        webView.loadDataWithBaseURL(
                                "https://www.jobsite.example",
                                videoHtml,
                                "text/html",
                                "UTF-8",
                                null
                        );
                    } else {
                        // ✅ media_file_name 為空，隱藏所有 View
                        contentView.findViewById(R.id.TV_Special_Video).setVisibility(View.GONE);
                        contentView.findViewById(R.id.V_Special_Underline).setVisibility(View.GONE);
                        contentView.findViewById(R.id.RL_Special_Video).setVisibility(View.GONE);
                    }
                } else {
                    // ✅ 沒有 media_file_name，隱藏所有 View
                    contentView.findViewById(R.id.TV_Special_Video).setVisibility(View.GONE);
                    contentView.findViewById(R.id.V_Special_Underline).setVisibility(View.GONE);
                    contentView.findViewById(R.id.RL_Special_Video).setVisibility(View.GONE);
                }
            } else {
                // ✅ 沒有 CorpVideo，隱藏所有 View
                contentView.findViewById(R.id.TV_Special_Video).setVisibility(View.GONE);
                contentView.findViewById(R.id.V_Special_Underline).setVisibility(View.GONE);
                contentView.findViewById(R.id.RL_Special_Video).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // ✅ 發生錯誤時,隱藏影片相關 View
            contentView.findViewById(R.id.TV_Special_Video).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Special_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Special_Video).setVisibility(View.GONE);
        }

        // Item
        if (gson_CorpDetail.getSer1().equals("")) {
            // With no service-item text, the title, underline and body are hidden.
            contentView.findViewById(R.id.TV_Item_Title).setVisibility(View.GONE);
            contentView.findViewById(R.id.V_Item_Underline).setVisibility(View.GONE);
            contentView.findViewById(R.id.RL_Item).setVisibility(View.GONE);
        } else {
            final TextView tvItem = contentView.findViewById(R.id.TV_Item);
            final LinearLayout llItemMore = contentView.findViewById(R.id.LL_Item_More);
            final TextView tvItemMore = contentView.findViewById(R.id.TV_Item_More);
            final ImageView ivItemMore = contentView.findViewById(R.id.IV_Item_More);

            tvItem.setText(ReplayString(gson_CorpDetail.getSer1()));

            // Deferred line check after layout. Text longer than 8 lines gets the collapse toggle.
            tvItem.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvItem.getLineCount();

                    if (lineCount > 8) {
                        tvItem.setMaxLines(8);
                        tvItem.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        llItemMore.setVisibility(View.VISIBLE);

                        // Alternates between all lines and the 8-line ellipsized form.
                        llItemMore.setOnClickListener(new View.OnClickListener() {
                            private boolean isExpanded = false;

                            @Override
                            public void onClick(View v) {
                                if (isExpanded) {
                                    tvItem.setMaxLines(8);
                                    tvItem.setEllipsize(android.text.TextUtils.TruncateAt.END);
                                    tvItemMore.setText("查看全部");
                                    ivItemMore.setImageResource(R.drawable.icon_sort_close2_o);
                                    isExpanded = false;
                                } else {
                                    tvItem.setMaxLines(Integer.MAX_VALUE);
                                    tvItem.setEllipsize(null);
                                    tvItemMore.setText("收起");
                                    ivItemMore.setImageResource(R.drawable.icon_sort_open2_o);
                                    isExpanded = true;
                                }
                            }
                        });

                        // Press feedback that keeps the click working.
                        llItemMore.setOnTouchListener(new View.OnTouchListener() {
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
                        llItemMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // ✅ 初始化追蹤狀態
        is_Trace = gson_CorpDetail.getIs_track().equalsIgnoreCase("T");
        showTraceStatus();

        // ✅ 加載職缺數
        getJobCount();
// ✅✅✅ 在所有 View 都設置完成後,計算各區塊位置
        calculateSectionPositions();

        VL.stop();
    }

    // ✅ 以全螢幕播放指定 YouTube 影片（從頭開始播放）
    private void showFullscreenVideo(String videoId, final WebChromeClient.CustomViewCallback callback) {
        currentVideoId = videoId;

        // ✅ 隱藏內嵌的 WebView
        WebView embeddedWebView = (WebView) contentView.findViewById(R.id.web_Video);
        if (embeddedWebView != null) {
            embeddedWebView.setVisibility(View.GONE);
        }

        // ✅ 創建新的全螢幕 Dialog
        fullscreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fullscreenDialog.setContentView(R.layout.dialog_fullscreen_video);

        // ✅ 設置 WebView
        WebView fullscreenWebView = fullscreenDialog.findViewById(R.id.WV_Fullscreen);
        WebSettings webSettings = fullscreenWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // ✅ 全新開啟，不設置上次播放時間
        String videoHtml =
                "<html><head><style>body{margin:0;padding:0;background:#000;}</style></head><body>" +
                        "<iframe width='100%' height='100%' " +
                        "src='https://www.youtube.com/embed/" + android.text.TextUtils.htmlEncode(Uri.encode(videoId)) + "?autoplay=1&rel=0' " +
                        "frameborder='0' allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture' allowfullscreen></iframe>" +
                        "</body></html>";

        fullscreenWebView.loadDataWithBaseURL(
                "https://www.jobsite.example",
                videoHtml,
                "text/html",
                "UTF-8",
                null
        );

        // ✅ 關閉按鈕
        fullscreenDialog.findViewById(R.id.IV_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFullscreenVideo(callback);
            }
        });

        // ✅ 攔截返回鍵
        fullscreenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Closes only on the key UP. The DOWN returns false so the dialog's own handling
                // still sees it, and the UP is consumed so the dialog does not close itself a
                // second way.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissFullscreenVideo(callback);
                    return true;
                }
                return false;
            }
        });

        fullscreenDialog.show();
        if (global.isTesting) Log.e("dev_log", "🎬 顯示全螢幕影片");
    }
    // ✅ 關閉全螢幕影片
    private void dismissFullscreenVideo(WebChromeClient.CustomViewCallback callback) {
        if (fullscreenDialog != null) {
            WebView webView = fullscreenDialog.findViewById(R.id.WV_Fullscreen);
            if (webView != null) {
                // 停止影片播放
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearHistory();
            }

            fullscreenDialog.dismiss();
            fullscreenDialog = null;

            if (callback != null) {
                callback.onCustomViewHidden();
            }

            // ✅ 恢復內嵌 WebView 顯示
            WebView embeddedWebView = (WebView) contentView.findViewById(R.id.web_Video);
            if (embeddedWebView != null) {
                embeddedWebView.setVisibility(View.VISIBLE);
            }

            if (global.isTesting) Log.e("dev_log", "🎬 關閉全螢幕影片");
        }
    }

    /**
     * Asks Api_ForJobSearch for the jobs of `pid` with 0 as its third argument and reads r_count
     * from the reply. Timeouts and lost connections are ignored and nothing is retried, and a
     * parse error is only printed. In those cases the button keeps its layout state.
     */
    private void getJobCount() {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jobCount = jsonObject.getInt("r_count");
                    updateApplyButtonText();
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

        new Api_ForJobSearch(context, pid, 0, method);
    }

    /**
     * Example: a count of 12 gives the text "查看工作機會(12)", an enabled button, and a click that
     * opens Dialog_Search_Company_Job. The dialog gets `pid`, the current header text and the
     * count. A count of 0 or less disables the button, greys it and clears the listener.
     */
    private void updateApplyButtonText() {
        Button buttonV3 = (Button) MainView.findViewById(R.id.ImgBtn_bvList);

        if (jobCount > 0) {
            buttonV3.setText(String.format("查看工作機會(%d)", jobCount));
            buttonV3.setEnabled(true);
            buttonV3.setBackgroundResource(R.drawable.bg_btn_send);
            buttonV3.setTextColor(context.getResources().getColor(R.color.white));
            buttonV3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The company-job mode flag is set in `global` before the job list dialog is
                    // created.
                    global.enableCompanyJobMode();
                    // 获取公司名称
                    String companyName = ((TextView) contentView.findViewById(R.id.TV_Job_Name)).getText().toString();
                    // 显示Dialog_Search_Company_Job
                    Dialog_Search_Company_Job dialog = new Dialog_Search_Company_Job(context, pid, companyName, jobCount);
                    dialog.show();
                }
            });
        } else {
            buttonV3.setText("企業暫無職缺");
            buttonV3.setEnabled(false);
            buttonV3.setBackgroundResource(R.drawable.bg_btn_send_gray);
            buttonV3.setTextColor(context.getResources().getColor(R.color.white));
            buttonV3.setOnClickListener(null);
        }
    }
    /**
     * Cleanup order: leave the Activity's dialog registry first, close any full-screen player,
     * drop listeners, stop the embedded player, restore colours and focus for what lies beneath,
     * then stop the carousel and detach `MainView`.
     */
    @Override
    public void dismiss() {
        // ✅ 1. 取消註冊自己
        unregisterFromActivity();

        // ✅ 2. 關閉全螢幕影片（如果有）
        if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
            dismissFullscreenVideo(null);
        }

        // ✅ 3. Dialog 特有的清理
        try {
            if (MainView != null) {
                MainView.setOnKeyListener(null);
            }
            // Runs inside the try block because removing a listener from a ViewTreeObserver that
            // is no longer alive throws IllegalStateException. The catch lets the rest of
            // `dismiss` continue.
            SV.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            if (global.isTesting) Log.e("Dialog_Company_Detail", "✅ KeyListener 已清理");
        } catch (Exception e) {
            if (global.isTesting) Log.e("Dialog_Company_Detail", "❌ KeyListener 清理失敗!", e);
            e.printStackTrace();
        }

        // ✅ 4. 清理 WebView
        WebView webView = contentView.findViewById(R.id.web_Video);
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.clearHistory();
        }

        // ✅ 5. BaseActivity 自動恢復
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            ArrayList<BaseDialog> stack = baseActivity.getDialogStack();

            if (!stack.isEmpty()) {
                BaseDialog topDialog = stack.get(stack.size() - 1);
                topDialog.applySystemBarColors();

                // 恢復該 Dialog 的焦點
                if (topDialog instanceof Dialog_Search_Result_Deatil) {
                    ((Dialog_Search_Result_Deatil) topDialog).restoreFocus();
                } else if (topDialog instanceof Dialog_Search_Company_Deatil) {
                    ((Dialog_Search_Company_Deatil) topDialog).restoreFocus();
                }

                if (global.isTesting) Log.e("Dialog_Company_Detail", "✅ 已恢復下層 Dialog 焦點");
            } else {
                baseActivity.applySystemBarColors();
            }
        } else {
            restoreSystemBarColors();
        }

        // ✅ 6. 停止跑馬燈
        TextView tvCarousel = contentView.findViewById(R.id.TV_Carousel);
        if (tvCarousel instanceof MarqueeTextView) {
            ((MarqueeTextView) tvCarousel).stopScroll();
        }

        // ✅ 7. 移除 Dialog View
        ViewGroup parentView = (ViewGroup) MainView.getParent();
        if (parentView != null) {
            parentView.removeView(MainView);
        }

        // ✅ 8. 顯示之前的 View（如果是從追蹤列表進入）
        if (layout_Search_Trace != null) {
            layout_Search_Trace.show();
        }

        // Gives focus back to the Activity window so key events, including back, go there once the
        // overlay is removed.
        context.getWindow().getDecorView().requestFocus();
        // ✅ 9. 恢復系統導航列顏色
        restoreSystemBarColors();
    }

    /**
     * Shows the filled heart when `is_Trace` is true and the outline heart otherwise.
     */
    private void showTraceStatus() {
        ((ImageView) MainView.findViewById(R.id.IV_Trace)).setImageResource(is_Trace ? R.drawable.icon_heart_p_on : R.drawable.icon_heart_p);
    }

    /**
     * An empty value becomes the no-data string resource. Otherwise every "{{br}}" becomes a line
     * break, for example "A{{br}}B" gives "A\nB".
     */
    private String ReplayString(String target) {
        if (target.equals("")) {
            return context.getString(R.string.Search_Result_Detail_No_Data1);
        }
        return target.replace("{{br}}", "\n");
    }

    /**
     * The cast truncates. Example: density 2.75 and 14dp give 38.5, returned as 38.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // ✅ 設置點點指示器
    private void setupDotsIndicator(LinearLayout container, int count, int currentPosition) {
        container.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));

            // ✅ 手動設置間距
            if (i > 0) {
                params.leftMargin = dpToPx(10);
            }

            dot.setLayoutParams(params);

            if (i == currentPosition) {
                dot.setImageResource(R.drawable.bg_dot_indicator_selected);
            } else {
                dot.setImageResource(R.drawable.bg_dot_indicator_default);
            }

            container.addView(dot);
        }
    }

    // ✅ 更新點點指示器狀態
    private void updateDotsIndicator(LinearLayout container, int currentPosition) {
        // Each child is cast to ImageView, so the container must hold only the dots built by
        // `setupDotsIndicator`.
        for (int i = 0; i < container.getChildCount(); i++) {
            ImageView dot = (ImageView) container.getChildAt(i);
            if (i == currentPosition) {
                dot.setImageResource(R.drawable.bg_dot_indicator_selected);
            } else {
                dot.setImageResource(R.drawable.bg_dot_indicator_default);
            }
        }
    }

    // ✅ Carousel 資料類別
    private static class CarouselItem {
        /**
         * `title` is the scrolling text and `url` is what a tap on the carousel opens after
         * confirmation.
         */
        String title;
        String url;

        public CarouselItem(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
    /**
     * ✅ 設置跑馬燈（輪播）
     */
    private void setupCarousel(final TextView tvCarousel, final List<CarouselItem> items) {
        // A null or empty list leaves the carousel untouched. `setShowView` only calls this with
        // at least one item.
        if (items == null || items.size() == 0) {
            return;
        }
        if (global.isTesting) {
            Log.e("dev_log", "======== 設定跑馬燈 ========");
            Log.e("dev_log", "共" + items.size() + "則訊息");
        }
        // ✅ 設置第一筆文字
        tvCarousel.setText(items.get(0).title);

        // ✅ 如果是 MarqueeTextView，設置速度並延遲啟動
        if (tvCarousel instanceof MarqueeTextView) {
            // Speed 3.0 is applied and scrolling starts 500ms later. Looping is requested only
            // when more than one message exists.
            final MarqueeTextView marqueeTextView = (MarqueeTextView) tvCarousel;

            // ✅ 設置速度
            marqueeTextView.setSpeed(3.0f);

            // ✅ 啟動跑馬燈
            marqueeTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ✅ 如果只有 1 則資訊，不循環（只滾動一次）
                    boolean shouldLoop = items.size() > 1;
                    marqueeTextView.startScroll(shouldLoop);
                }
            }, 500);
        }
        // The tap reads the shared `currentCarouselIndex`, so it opens the URL of the message
        // currently shown. An item with an empty url does nothing.
        contentView.findViewById(R.id.RL_Carousel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarouselItem item = items.get(currentCarouselIndex);
                if (item.url != null && !item.url.isEmpty()) {
                    openCarouselUrl(item.url);
                }
            }
        });
        // ✅ 啟動跑馬燈動畫
        if (tvCarousel instanceof MarqueeTextView) {
            MarqueeTextView marqueeTextView = (MarqueeTextView) tvCarousel;
            marqueeTextView.setSpeed(3.0f);
            // ✅ 設置滾動完成監聽器（只有多筆資料時才設置）
            if (items.size() > 1) {
                // Only a multi-item carousel advances. Each finished pass calls
                // `switchToNextCarouselItem`, which moves to the next message.
                marqueeTextView.setOnScrollCompleteListener(new MarqueeTextView.OnScrollCompleteListener() {
                    @Override
                    public void onScrollComplete() {
                        // ✅ 滾動完成後，切換到下一則訊息
                        switchToNextCarouselItem(tvCarousel, items);
                    }
                });
            }

            // ✅ 啟動滾動
            marqueeTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean shouldLoop = items.size() > 1;
                    marqueeTextView.startScroll(shouldLoop);
                }
            }, 500);
        }
    }

    /**
     * ✅ 開啟 Carousel URL（先詢問是否離開）
     */
    private void openCarouselUrl(final String url) {
        // Asks for confirmation with a two-button Dialog_B before leaving the app. Only OK fires
        // ACTION_VIEW for the address, and cancel just closes the prompt.
        Dialog_B dialog_b = new Dialog_B(context) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }

            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
            }
        };
        dialog_b.setMessage("離開「jobsite找工作」?");
        dialog_b.setMessage2("此頁面正嘗試在「jobsite找工作」以外開啟網頁,確定要開啟嗎?");
        dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog_b.openTwo(true);
        dialog_b.show();
    }
    /**
     * ✅ 切換到下一則 Carousel 訊息
     */
    private void switchToNextCarouselItem(final TextView tvCarousel, final List<CarouselItem> items) {
        // Only a MarqueeTextView can advance. The index wraps around the list, for example with 3
        // items index 2 becomes (2+1)%3 = 0. Scrolling stops, the text is swapped, and looping
        // scroll restarts after 200ms.
        if (!(tvCarousel instanceof MarqueeTextView)) {
            return;
        }

        MarqueeTextView marqueeTextView = (MarqueeTextView) tvCarousel;

        // ✅ 停止當前滾動
        marqueeTextView.stopScroll();

        // ✅ 更新索引（循環）
        currentCarouselIndex = (currentCarouselIndex + 1) % items.size();

        // ✅ 設置新文字
        String newMessage = items.get(currentCarouselIndex).title;
        marqueeTextView.setText(newMessage);

        // ✅ 重新開始滾動
        marqueeTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                marqueeTextView.startScroll(true);
            }
        }, 200);
    }

    /**
     * ✅ 更新 Tab Bar 顯示狀態
     */
    private void updateTabBar(int scrollY) {
        // 取得 RL 區塊的位置
        View rlView = contentView.findViewById(R.id.RL);
        // Shows the tab bar once `scrollY` passes the bottom of the RL view, whose getBottom is
        // measured in its parent's coordinates. Example: RL bottom 600 and scrollY 601 slide the
        // bar in. The visibility checks mean each scroll event starts an animation only when the
        // state actually changes.
        if (rlView != null) {
            int rlBottom = rlView.getBottom();

            if (scrollY > rlBottom) {
                // 滑過 RL,顯示 Tab Bar
                if (LL_Tab_Bar.getVisibility() != View.VISIBLE) {
                    showTabBarWithAnimation();
                }
            } else {
                // 沒滑過 RL,隱藏 Tab Bar
                if (LL_Tab_Bar.getVisibility() == View.VISIBLE) {
                    hideTabBarWithAnimation();
                }
            }
        }
    }

    /**
     * ✅ 顯示 Tab Bar（帶動畫效果 - 從上往下滑移）+ 更新標題
     */
    private void showTabBarWithAnimation() {
        // ✅ 動畫：從上方滑移到當前位置
        TranslateAnimation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, -dpToPx(40),  // 從上方開始
                Animation.ABSOLUTE, 0f             // 滑移到正常位置
        );
        // The bar slides down from 40dp above its place over 250ms. It is made visible and the
        // title is switched to the company name when the animation starts.
        slideDown.setDuration(250);
        slideDown.setInterpolator(new DecelerateInterpolator());

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // ✅ 動畫開始時顯示 Tab Bar
                LL_Tab_Bar.setVisibility(View.VISIBLE);
                // ✅ 更新標題為企業名稱
                updateTitle(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View scrollViewChild = SV.getChildAt(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        LL_Tab_Bar.startAnimation(slideDown);
    }

    /**
     * ✅ 隱藏 Tab Bar（帶動畫效果 - 調整 ScrollView padding + 更新標題）
     */
    private void hideTabBarWithAnimation() {
        // The title goes back and the scroll child's top padding is reset at the start of the
        // slide-up. The bar becomes GONE only in onAnimationEnd, so the slide stays visible for
        // its full 250ms.
        TranslateAnimation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -dpToPx(40)
        );
        slideUp.setDuration(250);
        slideUp.setInterpolator(new AccelerateInterpolator());

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // ✅ 動畫開始時立即更新標題
                updateTitle(false);

                View scrollViewChild = SV.getChildAt(0);
                if (scrollViewChild != null) {
                    scrollViewChild.setPadding(
                            scrollViewChild.getPaddingLeft(),
                            0,
                            scrollViewChild.getPaddingRight(),
                            scrollViewChild.getPaddingBottom()
                    );
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_Tab_Bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        LL_Tab_Bar.startAnimation(slideUp);
    }
    /**
     * ✅ 更新 Toolbar 標題
     * @param isShowJobName true=顯示企業名稱, false=恢復原標題
     */
    private void updateTitle(boolean isShowJobName) {
        // Reads the current text of TV_Job_Name, so it shows the caller's name or the name filled
        // from the response, whichever was set last.
        TextView tvTitle = MainView.findViewById(R.id.TV_Title);

        if (isShowJobName) {
            // ✅ 顯示企業名稱
            String jobName = ((TextView) contentView.findViewById(R.id.TV_Job_Name)).getText().toString();
            tvTitle.setText(jobName);
        } else {
            // ✅ 恢復原標題
            tvTitle.setText(R.string.Search_Company_Detail_Title);
        }
    }
    /**
     * ✅ 更新 Tab 選中狀態（根據滾動位置高亮）
     */
    private void updateTabSelection(int scrollY) {
        // Returns without touching the tab colours until `setShowView` has scheduled the offset
        // calculation.
        if (!isPositionCalculated) {
            return;
        }

        // 取得當前可見的區塊
        View tvCompany = contentView.findViewById(R.id.textView6);
        View tvShort = contentView.findViewById(R.id.TV_Detail_Short);
        View tvWelfare = contentView.findViewById(R.id.TV_Detail_Welfare);

        // 先清除所有選中狀態
        TV_Tab_Company.setTextColor(Color.parseColor("#ffffff"));
        TV_Tab_Short.setTextColor(Color.parseColor("#ffffff"));
        TV_Tab_Welfare.setTextColor(Color.parseColor("#ffffff"));

        // 創建可見區塊列表（由上往下排序）
        List<SectionInfo> visibleSections = new ArrayList<>();

        // Only tabs whose section header is visible take part, in top-to-bottom order: company,
        // intro, welfare.
        if (tvCompany != null && tvCompany.getVisibility() == View.VISIBLE) {
            visibleSections.add(new SectionInfo("company", companyTop, TV_Tab_Company));
        }
        if (tvShort != null && tvShort.getVisibility() == View.VISIBLE) {
            visibleSections.add(new SectionInfo("short", shortTop, TV_Tab_Short));
        }
        if (tvWelfare != null && tvWelfare.getVisibility() == View.VISIBLE) {
            visibleSections.add(new SectionInfo("welfare", welfareTop, TV_Tab_Welfare));
        }

        // 從最後一項開始檢查（最下方的區塊）
        for (int i = visibleSections.size() - 1; i >= 0; i--) {
            SectionInfo current = visibleSections.get(i);

            // ✅ 計算當前區塊和上一個區塊的「中點」
            int middlePoint = 0;
            if (i > 0) {
                SectionInfo previous = visibleSections.get(i - 1);
                // 上一個區塊和當前區塊的中點
                middlePoint = (previous.top + current.top) / 2;
            }

            // ✅ 如果滾動位置到達或超過中點，高亮當前區塊
            if (scrollY >= middlePoint) {
                current.textView.setTextColor(Color.parseColor("#ffe99d"));
                return;
            }
        }

        // 如果沒有找到,預設選中第一個
        if (visibleSections.size() > 0) {
            visibleSections.get(0).textView.setTextColor(Color.parseColor("#ffe99d"));
            if (global.isTesting) {
                Log.e("dev_log", "🔥🔥🔥 預設區域: " + visibleSections.get(0).name);
            }
        }
    }
    /**
     * ✅ 區塊資訊類別
     */
    private static class SectionInfo {
        /**
         * `name` is used only in the debug log. `top` and `textView` drive the midpoint test and
         * the highlight.
         */
        String name;
        int top;
        TextView textView;

        SectionInfo(String name, int top, TextView textView) {
            this.name = name;
            this.top = top;
            this.textView = textView;
        }
    }
    /**
     * ✅ 滾動到指定區塊
     */
    private void scrollToSection(int targetY) {
        // ✅ 目標位置不小於 0
        int adjustedY = Math.max(0, targetY);

        // Negative targets are clamped to 0 above. smoothScrollTo also limits the target to the
        // ScrollView's maximum scroll, so offsets past the end just reach the bottom.
        SV.smoothScrollTo(0, adjustedY);
    }
    /**
     * ✅ 計算各區塊位置（在所有 View 設置完成後調用）
     */
    private void calculateSectionPositions() {
        // 延遲計算,確保所有 View 測量完成
        contentView.postDelayed(new Runnable() {
            // Runs 600ms after the call, giving the layout time to settle after the visibility
            // changes. Offsets are not recomputed later, for example when a text section is
            // expanded.
            @Override
            public void run() {
                View rlView = contentView.findViewById(R.id.RL);
                View tvCompany = contentView.findViewById(R.id.textView6);
                View tvShort = contentView.findViewById(R.id.TV_Detail_Short);
                View tvWelfare = contentView.findViewById(R.id.TV_Detail_Welfare);

                // The 40dp tab-bar height and 10dp margin are subtracted so a header scrolled to
                // lands just below the tab bar, not under it.
                int tabBarHeight = dpToPx(40);
                int margin = dpToPx(10);

                // ✅ companyTop 從 ScrollView 頂部開始
                companyTop = 0;

                if (global.isTesting) {
                    Log.e("dev_log", "======== 開始計算各區塊位置 ========");
                    Log.e("dev_log", "tvCompany visibility: " + (tvCompany != null ? tvCompany.getVisibility() : "null"));
                    Log.e("dev_log", "tvShort visibility: " + (tvShort != null ? tvShort.getVisibility() : "null"));
                    Log.e("dev_log", "tvWelfare visibility: " + (tvWelfare != null ? tvWelfare.getVisibility() : "null"));
                }

                // ✅ 計算企業簡介位置
                if (tvShort != null && tvShort.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    tvShort.getLocationInWindow(location);

                    int[] svLocation = new int[2];
                    SV.getLocationInWindow(svLocation);

                    // The window position of the header minus the scroll view's window position,
                    // plus the current scroll, gives the header's offset inside the scroll
                    // content. Example at density 3: header at y 2100, SV at y 300 and scrollY 0
                    // give 1800, and shortTop = 1800 - 120 - 30 = 1650.
                    int relativeY = location[1] - svLocation[1] + SV.getScrollY();
                    shortTop = Math.max(0, relativeY - tabBarHeight - margin);

                    if (global.isTesting) {
                        Log.e("dev_log", "✅ 企業簡介 - relativeTop: " + relativeY + ", shortTop: " + shortTop);
                    }
                } else {
                    if (global.isTesting) {
                        Log.e("dev_log", "❌ 企業簡介區塊不可見或不存在");
                    }
                }

                // Same conversion for the welfare header. When that header is hidden, `welfareTop`
                // keeps its previous value.
                if (tvWelfare != null && tvWelfare.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    tvWelfare.getLocationInWindow(location);

                    int[] svLocation = new int[2];
                    SV.getLocationInWindow(svLocation);

                    int relativeY = location[1] - svLocation[1] + SV.getScrollY();
                    welfareTop = Math.max(0, relativeY - tabBarHeight - margin);

                    if (global.isTesting) {
                        Log.e("dev_log", "✅ 福利制度 - relativeTop: " + relativeY + ", welfareTop: " + welfareTop);
                    }
                } else {
                    if (global.isTesting) {
                        Log.e("dev_log", "❌ 福利制度區塊不可見或不存在");
                    }
                }

                if (global.isTesting) {
                    Log.e("dev_log", "======== 各區塊位置 (最終) ========");
                    Log.e("dev_log", "companyTop: " + companyTop);
                    Log.e("dev_log", "shortTop: " + shortTop);
                    Log.e("dev_log", "welfareTop: " + welfareTop);
                    Log.e("dev_log", "===========================");
                }
            }
        }, 600);

        // The flag is set when the calculation is scheduled, not when it runs. Until the delayed
        // task fires, `updateTabSelection` compares against the earlier offsets, which are 0 on
        // first load.
        isPositionCalculated = true;
    }
// ✅ 自定義 ImageSpan 實現與文字垂直居中對齊
public class CenteredImageSpan extends ImageSpan {

    /**
     * The drawable is positioned entirely by the draw override below, not by the baseline
     * alignment named here.
     */
    public CenteredImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save() and restore() keep the translate from affecting anything drawn after the icon.
        canvas.save();

        // Centres the icon on the text's vertical middle, baseline y plus the mean of ascent
        // (negative) and descent. Example: y 100, ascent -30 and descent 8 give (108+70)/2 = 89.
        // With a bounds bottom of 42, drawableCenterY = 89-21 = 68, so the icon spans 68 to 110
        // around 89.
        int textCenterY = (y + paint.getFontMetricsInt().descent +
                y + paint.getFontMetricsInt().ascent) / 2;
        int drawableCenterY = textCenterY - b.getBounds().bottom / 2;

        canvas.translate(x, drawableCenterY);
        b.draw(canvas);
        canvas.restore();
    }
}
    @Override
    protected int getStatusBarColor() {
        // Returns a colour resource id, not a colour value. `getNavigationBarColor` follows the
        // same convention.
        return R.color.job_search_2025_e40077_hot_pink;
    }

    @Override
    protected int getNavigationBarColor() {
        return R.color.job_search_2025_f9f9f9;
    }
    /**
     * Splits the feature text on the enumeration comma, but first swaps each protected phrase for
     * a numbered marker so any comma inside it survives. Example: "彈性上、下班、員工旅遊" becomes
     * "##PLACEHOLDER0##、員工旅遊", splits into two parts, and restores to "彈性上、下班" and "員工旅遊". The
     * marker index grows only when a phrase is found. String.split drops trailing empty parts, but
     * empty parts in the middle are returned.
     */
    private List<String> smartSplitFeatures(String text) {
        List<String> result = new ArrayList<>();

        // 需要保護的特殊詞彙
        String[] protectedWords = {
                "彈性上、下班",
                "彈性上下班"
        };

        // 用占位符替換特殊詞彙
        Map<String, String> placeholders = new HashMap<>();
        int index = 0;
        for (String word : protectedWords) {
            if (text.contains(word)) {
                String placeholder = "##PLACEHOLDER" + index + "##";
                placeholders.put(placeholder, word);
                text = text.replace(word, placeholder);
                index++;
            }
        }

        // 按「、」分割
        String[] parts = text.split("、");

        // 還原占位符
        for (String part : parts) {
            String restored = part;
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                restored = restored.replace(entry.getKey(), entry.getValue());
            }
            result.add(restored);
        }

        return result;
    }

    private void createFeatureTags(FlexboxLayout container, String text) {
        // ✅ 清空容器
        container.removeAllViews();

        // ✅ 使用智慧分割法
        List<String> features = smartSplitFeatures(text);

        // ✅ 為每個項目創建標籤
        for (String feature : features) {
            // Blank parts, such as the one between two consecutive commas, are skipped, and the
            // rest are trimmed before they become tags.
            if (feature.trim().isEmpty()) continue;

            final TextView tag = createTagView(feature.trim());

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins of 8dp on the right and bottom only, so tags are spaced both within a row
            // and between wrapped rows of the FlexboxLayout.
            params.setMargins(0, 0, dpToPx(8), dpToPx(8));

            container.addView(tag, params);
        }
    }

    /**
     * Builds one single-line tag: 15sp text in #0064d1, centred, with 13dp horizontal padding and
     * no vertical padding, so its height comes from the text and the bg_feature_tag background.
     */
    private TextView createTagView(String text) {
        TextView tag = new TextView(context);

        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tag.setTextColor(Color.parseColor("#0064d1"));
        tag.setBackgroundResource(R.drawable.bg_feature_tag);
        tag.setGravity(Gravity.CENTER);
        tag.setPadding(dpToPx(13), 0, dpToPx(13), 0);
        tag.setSingleLine(true);

        return tag;
    }
    @Override
    protected boolean useDarkStatusBarText() {
        // False asks for light status-bar icons and text over this page's status-bar colour.
        return false;  // false = 白字
    }

    @Override
    protected boolean useDarkNavigationBarButtons() {
        // True asks for dark navigation-bar buttons over this page's navigation-bar colour.
        return true;  // true = 深色按鈕
    }
    /**
     * ✅ 重新取得焦點（供被覆蓋後恢復使用）
     */
    public void restoreFocus() {
        // Called from a detail dialog's `dismiss` when this page becomes the top of the stack
        // again. It takes focus back so the OnKeyListener installed in `show` receives the back
        // key.
        if (MainView != null) {
            MainView.requestFocus();
            if (global.isTesting) Log.e("Dialog_Company_Detail", "✅ 已重新取得焦點");
        }
    }
}
