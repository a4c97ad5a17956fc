/*
 * Hosts the site's mobile pages in a WebView and decides, for every link the page follows, whether
 * to open a native screen, another app, a dialog or the page itself. Each URL first passes through
 * getConnectUrl, which fires tracking calls and rebuilds the query with os=android, an apikey for
 * the site's own host and type=cl. File uploads, camera capture for a profile picture, downloads,
 * Facebook login, fullscreen video and push broadcasts are handled around that WebView. The reload
 * flag links onActivityResult to onResume: results that set it false skip the next automatic page
 * reload. The callback fields, currentPhotoPath and the thetype/pn pair each carry state from one
 * callback to a later one.
 */
package com.dorbeDor.Tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Gson.Gson_Url_dl;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_AD;
import com.dorbeDor.apis.Api_FromWebLog;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.apis.Api_TA;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;
import com.dorbeDor.login.Login_main;
import com.dorbeDor.menu.Menu_Profile_PostFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides handleBack from AppManager, so back presses close fullscreen video first, then step
 * back in WebView history, then finish.
 */
public class Activity_Webview extends AppManager {
    /**
     * Start URL after rewriting by getConnectUrl; it is loaded again after a successful login
     * (request 5064) and after the location permission result (request 54088).
     */
    String connectUrl;
    RelativeLayout RL, RL_Navigation, RL_dialog;
    private PhotoPickerHelper photoPickerHelper;
    View_Loading VL;
    SP_Mem_States sp;
    CallbackManager callbackManager;

    //檔案上傳
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; onActivityResult must answer it once and then clear
     * it, or the page keeps waiting for a file.
     */
    private ValueCallback<Uri[]> mUploadMessage5;
    /**
     * Request code for the older openFileChooser path, whose result is a single Uri.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    /**
     * Request code for the onShowFileChooser path, whose result is parsed into a Uri array.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    MyWebChromeClient mWebChromeClient;

    /**
     * Query values taken from a loginfb.asp link and sent later by sendFbApi; they stay null if
     * that link lacked them.
     */
    String thetype, pn;
    String extension;
    /**
     * Most recent download request, rebuilt on each onDownloadStart call.
     */
    DownloadManager.Request request;
    /**
     * onResume reloads the page only when no_reload is false and reload is true; results that must
     * not be reloaded over set reload false, and onResume then sets it back to true.
     */
    boolean reload = true, no_reload = false;
    WebView WV;
    /**
     * Fullscreen video state set by onShowCustomView and cleared by onHideCustomView; a non-null
     * container tells handleBack that video is showing.
     */
    WebChromeClient.CustomViewCallback mCustomViewCallback;
    View mCustomView;
    FrameLayout mCustomViewContainer;

    ImageView dialog_Image;
    TextView dialog_TV_Title, dialog_TV_content;
    ImageButton dialog_IB_Close;

    /**
     * Time of the last resource load, written by onLoadResource and read by the polling task.
     */
    long latetime;
    /**
     * Main-thread handler, so the polling task always runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Routes navigations: shouldOverrideUrlLoading always returns true, so the WebView moves to a
     * new page only where this code calls loadUrl itself.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        // True between onPageFinished and the next onPageStarted.
        boolean isfinish;
        // Keeps rescheduling itself once a second as long as a resource loaded within the last
        // 5000 ms and the page has not finished. It stops on the first run after 5 s without a
        // load or after the page finishes.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - latetime <= 5000) {
                    if (!isfinish)
                        handler.postDelayed(tt, 1000);
                }
            }
        };

        // Marks the page as loading, so the polling task keeps running until onPageFinished.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (global.isTesting)
                Log.d("WebviewLog", "onPageStarted " + url);
            isfinish = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isfinish = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url1) {
            // The rewritten URL is used for every match below. The rewrite also sends any ta_id or
            // eid/area_id tracking calls, once per intercepted link.
            final String url = getConnectUrl(url1);
            // Starts the one-second polling loop; each intercepted link queues another run.
            handler.postDelayed(tt, 1000);

            // Notice link: logged-in users are sent to the matching chat, anyone else to the login
            // screen.
            if (url.toLowerCase().contains("/admin/member_center/mail/notice_all.asp")) {
                if (global.CheckLogin(Activity_Webview.this)) {
                    // The constructor parses the query. Matching uses startsWith, so a name such
                    // as chat_id2 also counts, and the last matching parameter wins.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    sanitizer.setAllowUnregisteredParamaters(true);
                    List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
                    String chat_id = "";
                    for (int i = 0; i < params.size(); i++) {
                        if (params.get(i).mParameter.startsWith("chat_id"))
                            chat_id = params.get(i).mValue;
                    }
                    // No chat id in the link opens the IM list screen instead (the else branch
                    // below).
                    if (chat_id.length() > 0) {
                        DBUtilityIMList db = new DBUtilityIMList(Activity_Webview.this);
                        // Looks up the chat in the local database; the checks below treat an empty
                        // chat_id on the returned row as not found.
                        IM_List list = db.getList(chat_id);
                        db.close();

                        if (!list.chat_id.equals("")) {
                            Intent it = new Intent(Activity_Webview.this, Activity_IM.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.putExtra("company", list.p_name);
                            it.putExtra("name", list.job_mode3);
                            it.putExtra("TransType", list.trans_type);
                            it.putExtra("pid", list.p_id);
                            it.putExtra("p_sub_id", list.p_sub_id);
                            it.putExtra("sub_id", list.sub_id);
                            it.putExtra("Who", list.name);
                            it.putExtra("chat_id", list.chat_id);
                            it.putExtra("isService", list.isService);
                            it.putExtra("isClose", list.isClose);
                            it.putExtra("IsBlockEP", list.IsBlockEP);
                            it.putExtra("IsSave", list.IsSave);
                            it.putExtra("is_favor_chat", list.is_favor_chat);
                            startActivity(it);
                        } else {
                            // Chat not stored locally: refresh the list from the server with
                            // PostServerList and look it up again in method_OK.
                            final String finalChat_id = chat_id;
                            Post_method cal = new Post_method() {

                                @Override
                                public void method_Timeout_OK() {
                                }

                                @Override
                                public void method_OK(String resultString) {

                                    // Same lookup as above, now run after the server list has been
                                    // refreshed.
                                    DBUtilityIMList db = new DBUtilityIMList(Activity_Webview.this);
                                    IM_List list = db.getList(finalChat_id);
                                    db.close();

                                    if (!list.chat_id.equals("")) {
                                        Intent it = new Intent(Activity_Webview.this, Activity_IM.class);
                                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        it.putExtra("company", list.p_name);
                                        it.putExtra("name", list.job_mode3);
                                        it.putExtra("TransType", list.trans_type);
                                        it.putExtra("pid", list.p_id);
                                        it.putExtra("p_sub_id", list.p_sub_id);
                                        it.putExtra("sub_id", list.sub_id);
                                        it.putExtra("Who", list.name);
                                        it.putExtra("chat_id", list.chat_id);
                                        it.putExtra("isService", list.isService);
                                        it.putExtra("isClose", list.isClose);
                                        it.putExtra("IsBlockEP", list.IsBlockEP);
                                        it.putExtra("IsSave", list.IsSave);
                                        it.putExtra("is_favor_chat", list.is_favor_chat);
                                        startActivity(it);
                                    } else {
                                        // Still not found after the refresh: Home is opened with
                                        // msg=im and the link in push1.
                                        Intent it = new Intent(Activity_Webview.this, Activity_Home.class);
                                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        it.putExtra("msg", "im");
                                        it.putExtra("push1", url);
                                        startActivity(it);
                                    }


                                }

                                @Override
                                public void method_notConnection() {
                                }

                                @Override
                                public void method_Timeout_Cancel() {
                                }
                            };
                            new PostServerList(Activity_Webview.this, cal).execute();
                        }
                    } else {
                        // Link had no chat id, so the chat list opens in Activity_FindJob in im
                        // mode.
                        Intent it = new Intent(Activity_Webview.this, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtra("Mode", "im");
                        startActivity(it);
                    }
                } else
                    startActivityForResult(new Intent(Activity_Webview.this, Login_main.class), 5064);
            } else if (url.toLowerCase().contains("register_index.asp")) {
                // Registration pages open the native verification flow in add-member mode with an
                // empty mobile and id.
                Intent it = new Intent(Activity_Webview.this, Activity_Verification.class);
                it.putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM);
                it.putExtra("mobile", "");
                it.putExtra("id", "");
                startActivity(it);
            } else if (url.toLowerCase().contains("loginfb.asp")) {
                // Unlike the other parsers here, this one explicitly allows any value except NUL
                // and calls parseUrl again with that sanitizer set.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                sanitizer.setAllowUnregisteredParamaters(true);
                sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                sanitizer.parseUrl(url);

                List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
                for (int i = 0; i < params.size(); i++) {
                    if (params.get(i).mParameter.startsWith("thetype"))
                        thetype = params.get(i).mValue;
                    else if (params.get(i).mParameter.startsWith("pn"))
                        pn = params.get(i).mValue;
                }

                // An existing Facebook token skips the login sheet and goes straight to the Graph
                // request.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null)
                    fbLoginSuccess(accessToken);
                else {
                    initFB(); // the sheet's LoginButton reports to callbackManager, which onActivityResult hands FB results to
                    // Shows the in-layout login sheet; dialog_IB_Close or a completed Graph
                    // request hides it again.
                    RL_dialog.setVisibility(View.VISIBLE);
                    Post_method cal = new Post_method() {

                        @Override
                        public void method_Timeout_OK() {
                        }

                        @Override
                        public void method_OK(String resultString) {
                            Gson g = new Gson();
                            // The ad response is parsed with Gson, and a random entry fills the
                            // sheet's image, text and title.
                            Gson_Url_dl datas = g.fromJson(resultString, Gson_Url_dl.class);
                            List<Gson_Url_dl.Url_dl> list = datas.getUrl_dl();
                            if (list.size() > 0) {
                                // Math.random() is in [0, 1), so the index is always within
                                // 0..size-1; with 3 entries and 0.7, the index is (int) 2.1 = 2.
                                int i = (int) (Math.random() * list.size());
                                Gson_Url_dl.Url_dl sa = list.get(i);

                                // An entry with no image hides the ImageView, so the sheet shows
                                // text only.
                                if (sa.getImg_file().length() > 0) {
                                    Glide.with(Activity_Webview.this).load(sa.getImg_file()).fitCenter().into(dialog_Image);
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    // The image width is the screen width minus 36 dp, and the
                                    // height is 0.36 of that width. On a 1080 px screen at density
                                    // 3, the margin is 108 px, the width 972 px and the height
                                    // (int) 349.92 = 349 px.
                                    int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18 * 2,
                                            getResources().getDisplayMetrics());
                                    int width = metrics.widthPixels - margins;
                                    int height = (int) (width * Float.valueOf("0.36"));
                                    LinearLayout.LayoutParams Paras = new LinearLayout.LayoutParams(width, height);
                                    dialog_Image.setLayoutParams(Paras); //這個Image就是要改變尺寸的物件
                                    dialog_Image.setBaselineAlignBottom(true);
                                    dialog_Image.setVisibility(View.VISIBLE);
                                } else
                                    dialog_Image.setVisibility(View.GONE);

                                if (sa.getText2().length() > 0) {
                                    dialog_TV_content.setText(sa.getText2());
                                    dialog_TV_content.setVisibility(View.VISIBLE);
                                } else
                                    dialog_TV_content.setVisibility(View.GONE);

                                // The title is set whenever an entry was picked; content text and
                                // image depend on their own fields.
                                dialog_TV_Title.setText(sa.getText1());
                            }

                        }

                        @Override
                        public void method_notConnection() {
                        }

                        @Override
                        public void method_Timeout_Cancel() {
                        }
                    };
                    // Asks the ad API for entries to fill the login sheet; the result arrives in
                    // cal.method_OK.
                    new Api_AD(Activity_Webview.this, "FB登入圖", "WEB", cal);
                }
            } else if (url.toLowerCase().contains("/dialog/return/close") || url.toLowerCase().contains("/plugins/close_popup.php")) {
                if (WV.canGoBack()) WV.goBack();
                return true;
            } else if (url.toLowerCase().startsWith("mailto:")) {
                String[] u = url.split(":");
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("plain/text");
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{u[1]});
                send.putExtra(Intent.EXTRA_SUBJECT, "");
                send.putExtra(Intent.EXTRA_TEXT, "");

                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(send);
            } else if (url.toLowerCase().contains("member_app/appphoto"))
                RL.setVisibility(View.VISIBLE);
            else if (url.indexOf("APP_MENU") == -1) {
                if (url.toLowerCase().contains("appmenu_back") || url.toLowerCase().contains("app4.asp")) {
                    // Menu-back links, or app4.asp, close this screen.
                    finish();
                } else if (url.toLowerCase().contains("job_refer_comp_job_detail2.asp")
                        || url.toLowerCase().contains("m_b_1_app.asp")
                        || url.toLowerCase().contains("memmvc/jobsearch/jobdetailpage")
                        || url.toLowerCase().contains("wk_index/job.asp")
                ) {
                    // Job detail links open a native detail dialog. pid or p_id gives the company
                    // id; jobid, job_id, subid or sub_id gives the job id, and the last match wins
                    // for each.
                    String p_id = "", Jobid = "";
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    sanitizer.setAllowUnregisteredParamaters(true);
                    List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
                    for (int i = 0; i < params.size(); i++) {
                        if (params.get(i).mParameter.startsWith("pid"))
                            p_id = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("p_id"))
                            p_id = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("jobid"))
                            Jobid = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("job_id"))
                            Jobid = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("subid"))
                            Jobid = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("sub_id"))
                            Jobid = params.get(i).mValue;
                    }

                    new Dialog_Search_Result_Deatil(Activity_Webview.this, p_id, Jobid, "", false) {
                        @Override
                        public void close_Dialog() {
                        }

                        @Override
                        public void notifyDataSetChanging(String s, boolean b) {
                        }
                    }.show();
                } else if (url.toLowerCase().contains("jobsite.example/memmvc/jobsearch/epidc") || url.toLowerCase().contains("wk_index/comp_info.asp")) {
                    // Company pages open the native company dialog with the pid or p_id value.
                    String p_id = "";
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    sanitizer.setAllowUnregisteredParamaters(true);
                    List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
                    for (int i = 0; i < params.size(); i++) {
                        if (params.get(i).mParameter.startsWith("p_id"))
                            p_id = params.get(i).mValue;
                        else if (params.get(i).mParameter.startsWith("pid"))
                            p_id = params.get(i).mValue;
                    }
                    new Dialog_Search_Company_Deatil(Activity_Webview.this, p_id, true, "").show();
                } else if (url.toLowerCase().contains("member/assessment/index.asp")
                        || url.toLowerCase().contains("member/assessment/report/index.asp")) {
                    // Assessment pages first show a login prompt, then load the same link
                    // (rewritten again) once checkLoginAfter runs.
                    new Dialog_Please_Login(Activity_Webview.this) {
                        @Override
                        public void checkLoginAfter() {
                            view.loadUrl(getConnectUrl(url));
                        }
                    }.show();
                } else if (url.toLowerCase().contains("app_login")
                        || url.toLowerCase().contains("/admin/member_center/member_login.asp")) {
                    // Login links start the login screen; the result is handled under request code
                    // 5064.
                    startActivityForResult(new Intent(Activity_Webview.this, Login_main.class), 5064);
                } else if (url.toLowerCase().contains("/admin/integrate/contactus.asp")) {
                    // Contact-us links open a new instance of this activity on the stored
                    // suggestion URL, with os and the member key appended.
                    Intent it = new Intent(Activity_Webview.this, Activity_Webview.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("URL2", new SP_Json_data2(Activity_Webview.this).getNewSuggestionUrl() + "?os=android&apikey=" + new SP_Mem_States(Activity_Webview.this).getKey());
                    startActivity(it);
                } else if (url.toLowerCase().contains("member/m_b_1.asp?")
                        || url.toLowerCase().contains("memmvc/jobsearch")
                        || url.toLowerCase().contains("wk_index/joblist.asp")
                ) {
                    // Search and job-list links hand the full URL to the native search screen in
                    // its json extra, and this screen closes.
                    Intent it = new Intent(Activity_Webview.this, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("Mode", "search");
                    it.putExtra("json", url);
                    startActivity(it);
                    finish();
                } else if (url.toLowerCase().contains("jobsite.example/memmvc/jobsearch/singlelistpage")) {
                    Intent it = new Intent(Activity_Webview.this, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("Mode", "search");
                    it.putExtra("json", url);
                    startActivity(it);
                    finish();
                } else if (url.startsWith("intent")) {
                    try {
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Both error paths use showErrorDialog, which finishes this screen when OK
                        // is tapped.
                        showErrorDialog("您沒有安裝該應用程式。");
                    } catch (URISyntaxException e) {
                        showErrorDialog("請重新嘗試。");
                    }
                } else if (url.toLowerCase().contains("android=browser")) {
                    // 開啟瀏覽器。
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else if (url.toLowerCase().contains("www.jobsite.example/index.asp")) {
                    // The site's home page returns to the native Home screen, clearing activities
                    // above it.
                    Intent it = new Intent(Activity_Webview.this, Activity_Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                } else {
                    // The site's own host loads in place with os=web switched to os=android. Any
                    // other host needs confirmation in a two-button dialog before an external app
                    // opens it.
                    if (open_browser_webview.isJobsiteHost(Uri.parse(url).getHost()))
                        view.loadUrl(url.replace("os=web", "os=android").replace("os=WEB", "os=android"));
                    else {
                        Dialog_B d = new Dialog_B(Activity_Webview.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                Intent it23 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(it23);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                            }
                        };
                        d.setMessage("離開「jobsite找工作」?");
                        d.setMessage2("此頁面正嘗試在「jobsite找工作」以外開啟網頁，確定要開啟嗎？");
                        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        d.openTwo(true);
                        d.show();
                    }
                }

            }
            // Returning true means the WebView never follows a link by itself; each page change
            // comes from an explicit loadUrl above.
            return true;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Each resource load refreshes the time stamp that keeps the polling task alive.
            latetime = System.currentTimeMillis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (global.isTesting)
                Log.e("WebviewLog", "onReceivedError: " + errorCode + " / " + description + " / " + failingUrl);
            // The page is blanked, and the error dialog closes the screen when the user taps OK.
            view.loadUrl("");
            showErrorDialog("請重新嘗試。");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        photoPickerHelper = new PhotoPickerHelper(this);

        // The action is "<simple class name>.Receiver" and the receiver is not exported, so only
        // broadcasts sent within this app reach mMyReceiver; onDestroy unregisters it.
        registerReceiver(mMyReceiver, new IntentFilter(getClass().getSimpleName() + ".Receiver"), Context.RECEIVER_NOT_EXPORTED);
        VL = new View_Loading(this);
        sp = new SP_Mem_States(Activity_Webview.this);
        RL_Navigation = (RelativeLayout) findViewById(R.id.RL_Navigation);
        RL_dialog = (RelativeLayout) findViewById(R.id.RL_dialog);
        dialog_IB_Close = (ImageButton) findViewById(R.id.dialog_IB_Close);
        dialog_TV_Title = (TextView) findViewById(R.id.dialog_TV_Title);
        dialog_TV_content = (TextView) findViewById(R.id.dialog_TV_content);
        dialog_Image = (ImageView) findViewById(R.id.dialog_Image);
        dialog_IB_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RL_dialog.setVisibility(View.GONE);
            }
        });
        // These views must be bound before the WebView client runs, because
        // shouldOverrideUrlLoading and the sheet code use RL and RL_dialog.
        WV = (WebView) findViewById(R.id.WV);
        RL = (RelativeLayout) findViewById(R.id.RL_Select);
        // The empty listener makes the sheet clickable, so taps on its background are consumed
        // instead of reaching the views below.
        RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.backHome).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.TV_Cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RL.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.TV_Take_Pitcure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a camera, a one-button notice is shown. Without permission, request 1993
                // is made and onRequestPermissionsResult continues the capture.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    List<String> permissionNeeds = new ArrayList<>();
                    if (ActivityCompat.checkSelfPermission(Activity_Webview.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionNeeds.add(Manifest.permission.CAMERA);
                    }

                    if (permissionNeeds.size() > 0) {
                        ActivityCompat.requestPermissions(Activity_Webview.this, permissionNeeds.toArray(new String[permissionNeeds.size()]), 1993);
                    } else {
                        RL.setVisibility(View.GONE);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            // createImageFile also stores currentPhotoPath, which request 9003
                            // later uploads. It returns null on failure, and then no camera is
                            // started.
                            File photoFile = createImageFile();
                            if (photoFile != null) {
                                // The authority passed here must match a FileProvider declared for
                                // this app; the camera app writes the photo to this content Uri.
                                Uri photoURI = FileProvider.getUriForFile(Activity_Webview.this, "com.dorbeDor.IM.fileprovider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, 9003);
                            }
                        }
                    }
                } else {
                    Dialog_B b = new Dialog_B(Activity_Webview.this);
                    b.setMessage("沒有照相機");
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.openTwo(false);
                    b.show();
                }


            }
        });
        findViewById(R.id.TV_Album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RL.setVisibility(View.GONE);
                photoPickerHelper.pickSingleImage();
            }
        });

        // Without extras there is no URL to show, so the screen closes at once; the early return
        // skips all WebView setup.
        Bundle B = getIntent().getExtras();
        if (B == null) {
            finish();
            return;
        }
        // no_reload makes every onResume skip the automatic reload.
        no_reload = B.getBoolean("no_reload", false);
        if (B.getBoolean("close_title", false))
            findViewById(R.id.RL_Navigation).setVisibility(View.GONE);

        if (global.isTesting)
            Log.e("WebviewTrace", "URL2: " + B.getString("URL2", null));
        // URL2 holds a full URL; otherwise the URL extra is taken as a path on the mobile site.
        // Either way the result goes through getConnectUrl.
        connectUrl = getConnectUrl(B.getString("URL2", "https://m.jobsite.example/" + B.getString("URL")));

        WV.setWebViewClient(mWebViewClient);
        // Geolocation needs a database path inside app storage before it is enabled; the chrome
        // client below then grants each prompt.
        WV.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        WV.getSettings().setGeolocationEnabled(true);
        WV.getSettings().setJavaScriptEnabled(true);
        WV.getSettings().setDomStorageEnabled(true);//在web.setJavaScriptEnabled为true后，启用如下设置后，js中localStorage能正常使用
        // With this set, pages can open windows from script without a user gesture.
        WV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebChromeClient = new MyWebChromeClient();
        WV.setWebChromeClient(mWebChromeClient);
        WV.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Extension fallback: first from the MIME type, then from an extension query
                // parameter, then pdf. For example, application/pdf gives "pdf", and an unknown
                // type with ?extension=docx gives "docx".
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                if (extension == null)
                    extension = Uri.parse(url).getQueryParameter("extension");
                if (extension == null)
                    extension = "pdf";
                if (global.isTesting)
                    Log.e("WebviewLog", "onDownloadStart url: " + url);
                if (global.isTesting)
                    Log.e("WebviewLog", "onDownloadStart mimetype: " + mimetype);
                if (global.isTesting)
                    Log.e("WebviewLog", "onDownloadStart contentDisposition: " + contentDisposition);
                if (global.isTesting)
                    Log.e("WebviewLog", "onDownloadStart extension: " + extension);

                // The WebView's cookies for this URL are forwarded to DownloadManager, so
                // downloads that need the page's session can still be fetched.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (global.isTesting)
                    Log.e("WebviewLog", "onDownloadStart has cookie: " + (cookies != null));

                // On Android 10 and up, the download is queued at once with no storage permission
                // check. Older versions need WRITE_EXTERNAL_STORAGE first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request = new DownloadManager.Request(Uri.parse(url));
                    /*指定下载链接*/
                    request.allowScanningByMediaScanner();
                    /*让分享出去的文件可被扫描到*/
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    /*设置通知的显示类型，下载进行时和完成后显示通知*/

                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, (new Date()).getTime() + "." + extension);
                    /*设置存储路径以及名称*/
                    if (cookies != null) {
                        request.addRequestHeader("Cookie", cookies);
                    }
                    /*add cookie*/
                    long downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    /*将任务加入下载队列，否则不会进行下载*/
                    if (global.isTesting)
                        Log.e("WebviewLog", "onDownloadStart downloadId: " + downloadId);
                } else {
                    // Missing permission: request 530520 is made and this download is not queued.
                    // That result branch does nothing, so the user must tap the link again after
                    // granting.
                    if (ActivityCompat.checkSelfPermission(Activity_Webview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        /*Android 6.0 需要動態申請權限*/
                        ActivityCompat.requestPermissions(Activity_Webview.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                /*自定義的destCode*/
                                530520);
                    } else {
                        request = new DownloadManager.Request(Uri.parse(url));
                        /*指定下载链接*/
                        request.allowScanningByMediaScanner();
                        /*让分享出去的文件可被扫描到*/
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        /*设置通知的显示类型，下载进行时和完成后显示通知*/

                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, (new Date()).getTime() + "." + extension);
                        /*设置存储路径以及名称*/
                        if (cookies != null) {
                            request.addRequestHeader("Cookie", cookies);
                        }
                        /*add cookie*/
                        long downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        /*将任务加入下载队列，否则不会进行下载*/
                        if (global.isTesting)
                            Log.e("WebviewLog", "onDownloadStart downloadId: " + downloadId);
                    }
                }

            }
        });

        //安卓6.0以上要加入权限才可定位
        if (connectUrl.indexOf("www.google.com.tw/maps") > -1 && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            List<String> permissionNeeds = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionNeeds.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            //動態要權限
            ActivityCompat.requestPermissions(this, permissionNeeds.toArray(new String[permissionNeeds.size()]), 54088);
        } else {
            if (global.isTesting)
                Log.e("WebviewTrace", "Activity_Webview.url: " + connectUrl);
            WV.loadUrl(connectUrl);
        }
    }

    String currentPhotoPath;

    /**
     * Creates an empty JPEG file for the camera in the public Pictures folder, or DCIM if Pictures
     * is missing. createTempFile adds a unique part after the timestamp prefix. Returns null and
     * shows a message if creation fails.
     */
    private File createImageFile() {
        if (global.isTesting)
            Log.e("WebviewTrace", "進入createImageFile");
        // Example: a photo at 14:05:09 on 2 March gets a prefix like JPEG_yyyyMMdd_140509_ with
        // that date, followed by generated digits and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Directory exists
        if (storageDir.exists()) {
            if (global.isTesting)
                Log.e("WebviewTrace", "storageDir Directory exists: " + storageDir.getAbsolutePath());
        } else {
            // Directory does not exist
            if (global.isTesting)
                Log.e("WebviewTrace", "storageDir Directory does not exist: " + storageDir.getAbsolutePath());

            //get again
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("無法建立照片檔案，請重新嘗試。");
        }

        // Save a file: path for use with ACTION_VIEW intents
        if (image != null) {
            String mCurrentPhotoPath = image.getAbsolutePath();
            // Saved for request 9003, which media-scans and uploads this exact path.
            currentPhotoPath = mCurrentPhotoPath;
        }

        return image;
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. Returns null for a
     * null Uri, and the Uri's own path when the query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentURI) {
        if (contentURI == null) {
            return null;
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; the Uri is expected to point at one image.
            cursor.moveToFirst();
            String returnPath = cursor.getString(columnIndex);
            cursor.close();
            return returnPath;
        } else {
            return contentURI.getPath();
        }
    }

    /**
     * Creates a fresh CallbackManager on each call and binds the sheet's LoginButton to it with
     * email permission; onSuccess hands the token to fbLoginSuccess.
     */
    private void initFB() {//發現登入所需的config.
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                fbLoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // FB login result: reload is set false so onResume does not reload over the login flow.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            reload = false;
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        //picture catch
        else if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            // No pending callback means there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage)
                return;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            // A null value tells the page that no file was chosen; the callback is then cleared so
            // it is answered only once.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            reload = false;
        }
        //picture catch
        else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == this.mUploadMessage5)
                return;

            // parseResult turns a cancel into null and an OK into the chosen Uris, so the page is
            // always answered.
            this.mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            this.mUploadMessage5 = null;
            reload = false;
        } else if (resultCode == RESULT_OK && requestCode == 5064) {
            WV.loadUrl(getConnectUrl(connectUrl));
            reload = false;
        } else if (resultCode == RESULT_OK && requestCode == 9001) {
            // The picked image's content Uri is turned into a file path before upload.
            String realPathFromURI = getRealPathFromURI(intent.getData());
            UpdateProfilePic(realPathFromURI);
        } else if (resultCode == RESULT_OK && requestCode == 9003) {
            // The new photo is media-scanned so it appears in the gallery, then the file is
            // uploaded.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(currentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            UpdateProfilePic(currentPhotoPath);
        } else if (resultCode != Activity.RESULT_CANCELED || (requestCode != 9003 && requestCode != 9001)) {
            finish();
        }

    }

    /**
     * Asks the Graph API for id, name and email with the given token. On success it hides the
     * login sheet and posts the values with sendFbApi; any error is only printed.
     */
    private void fbLoginSuccess(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {
                            if (global.isTesting)
                                Log.v("FACEBOOK LOGIN", response.toString());
                            String id = object.getString("id");
                            String fnn = object.getString("name");
                            // Email is optional, because the user may not grant that permission;
                            // it is sent as an empty string then.
                            String fe = object.has("email") ? object.getString("email") : "";
                            RL_dialog.setVisibility(View.GONE);
                            sendFbApi(id, fe, fnn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends the Facebook identity with the stored thetype and pn to the site's FB endpoint. A
     * reply of "flag,url" with a flag other than 0 loads that url.
     */
    private void sendFbApi(String fid, String fe, String fnn) {
        Map<String, String> rawData = new HashMap<>();
        rawData.put("thetype", thetype);
        rawData.put("pn", pn);
        rawData.put("os", "android");
        rawData.put("fid", fid);
        rawData.put("fe", fe);
        rawData.put("fnn", fnn);
        Post_method cal = new Post_method() {
            @Override
            public void method_OK(String rs) {
                String[] data = rs.split(",");
                if (data.length == 2 && !data[0].equals("0"))
                    WV.loadUrl(data[1]);
            }

            @Override
            public void method_Timeout_OK() {
            }

            @Override
            public void method_notConnection() {
            }

            @Override
            public void method_Timeout_Cancel() {
            }
        };

        // Runs on the thread pool executor, so it is not queued behind other AsyncTasks on the
        // default serial executor.
        new GetApi(Activity_Webview.this, "https://www.jobsite.example/sp/fb_api.asp", rawData, true, cal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void handleBack() {
        // Closing fullscreen video comes first, so back does not leave the page while a video
        // fills the screen.
        if (mCustomViewContainer != null) {
            mWebChromeClient.onHideCustomView();
        } else if (WV.canGoBack()) {
            WV.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // WebView.onResume is called by reflection; any failure is only printed and the activity
        // keeps running.
        try {
            WV.getClass()
                    .getMethod("onResume")
                    .invoke(WV, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Example: returning from the file chooser sets reload false, so this onResume skips the
        // reload and sets reload back to true for the next one.
        if (!no_reload && reload)
            WV.reload();
        else
            reload = true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy; the receiver registered in
        // onCreate is removed afterwards.
        WV.clearCache(true);
        WV.destroy();
        WV = null;
        System.gc();
        super.onDestroy();
        unregisterReceiver(mMyReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the WebView by reflection, mirroring onResume; failures are only printed.
            WV.getClass().getMethod("onPause").invoke(WV, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Grants location prompts, logs JS dialogs, shows fullscreen video in video_fullView and
     * starts file choosers for uploads.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants location to every origin that asks and asks the engine to remember it; then
            // the default handler runs as well.
            callback.invoke(origin, true, true);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            if (global.isTesting)
                Log.e("WebviewLog", "onGeolocationPermissionsShowPrompt: ");
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (global.isTesting)
                Log.e("WebviewLog", "onJsAlert: ");
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (global.isTesting)
                Log.e("WebviewLog", "onJsConfirm: ");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (global.isTesting)
                Log.e("WebviewLog", "onJsPrompt: ");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCustomViewContainer = (FrameLayout) findViewById(R.id.video_fullView);

            WV.setVisibility(View.INVISIBLE);
            RL_Navigation.setVisibility(View.INVISIBLE);

            // A video is already showing, so the new one is refused at once through its callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Nothing is showing, so there is nothing to undo; this also makes repeat calls
            // harmless.
            if (mCustomView == null) {
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mCustomView.setVisibility(View.GONE);                // Hide the custom view.
            mCustomViewContainer.removeView(mCustomView);        // Remove the custom view from its container.
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // The engine is told the custom view is gone so it can leave fullscreen.
            mCustomViewCallback.onCustomViewHidden();            // Show the content view.

            RL_Navigation.setVisibility(View.VISIBLE);
            WV.setVisibility(View.VISIBLE);
            // Nulling the container sends the next back press to WebView history instead of here.
            mCustomViewContainer = null;
        }


        // file upload callback for older WebView versions (hidden method)
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // The older chooser overloads chain to the three-argument form; acceptType and capture
            // are ignored there and every file type is offered.
            openFileChooser(uploadMsg, "*/*");
        }

        // file upload callback for older WebView versions (hidden method)
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        // file upload callback for older WebView versions (hidden method)
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Only one older-style callback is kept; a second call replaces the first one without
            // answering it.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        // file upload callback
        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An older pending request is answered with null first, so its page is not left
            // waiting.
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }

            mUploadMessage5 = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // No app can handle the chooser intent: the callback is dropped and false tells
                // the WebView this client did not take the request.
                mUploadMessage5 = null;
                return false;
            }
            return true;
        }
    }

    /**
     * One-button dialog whose OK finishes the screen; used after load errors and failed intent:
     * links.
     */
    public void showErrorDialog(String message) {
        Dialog_B d = new Dialog_B(Activity_Webview.this) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                finish();
            }
        };
        d.setPositiveText(R.string.OK);
        d.openTwo(false);
        d.setMessage(message);
        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        d.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera permission result: any denial stops the capture. If it was denied with "don't ask
        // again", a dialog offers the app's settings page.
        if (requestCode == 1993) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        //click on never show again
                        Dialog_B dialog = new Dialog_B(Activity_Webview.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName())); // 根據包名打開對應的設置界面
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                            }
                        };
                        dialog.setMessage("相機權限已關閉，前往設定？");
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(true);
                        dialog.show();
                    }
                    return;
                }
            }

            // All permissions granted: the same capture steps as the camera button run, and the
            // result returns as request 9003.
            RL.setVisibility(View.GONE);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                // Create the File where the photo should go
                photoFile = createImageFile();

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this, "com.dorbeDor.IM.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 9003);
                }

            }
        } else if (requestCode == 812) {

        } else if (requestCode == 530520) {

        } else if (requestCode == 54088) {
            // Loads the map page after the location result whether or not it was granted, since
            // only the permission name is checked.
            if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                WV.loadUrl(connectUrl);
            }
        }
    }

    /**
     * Uploads the photo at filename to the resume image endpoint with a loading view shown. An
     * empty Status reloads the page; otherwise the server's Message is shown, and unreadable JSON
     * shows an upload-failed message.
     */
    private void UpdateProfilePic(String filename) {
        VL.start();
        if (global.isTesting)
            Log.d("WebviewLog.Take_Pitcure", filename);
        new Menu_Profile_PostFile(Activity_Webview.this, global.ServerIP + "UploadResumeIMG", filename) {
            @Override
            protected void onPostExecute(String m_strResponse) {
                super.onPostExecute(m_strResponse);
                if (global.isTesting)
                    Log.d("WebviewLog.Take_Pitcure", m_strResponse);
                try {
                    String Status;
                    JSONObject json = new JSONObject(m_strResponse);
                    Status = json.getString("Status");
                    final String s = json.getString("Message");
                    if (Status.equals(""))
                        WV.reload();
                    else showMessage(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage("上傳失敗");
                }
                // The loading view stops after every response, whether the JSON was read or not.
                VL.stop();
            }
        }.execute("");

    }

    /**
     * One-button notice with a lighter backdrop than the error dialog; it leaves the screen open.
     */
    private void showMessage(String s) {
        Dialog_B d = new Dialog_B(Activity_Webview.this);
        d.setMessage(s);
        d.setPositive_BackgroundResource(R.drawable.btn01_24);
        d.setPositiveText(R.string.Login_AddMember_OK);
        d.openTwo(false);
        d.setDialogBackgroundColor(Color.argb(51, 0, 0, 0));
        d.show();
    }

    /**
     * Sends tracking calls found in the query, then rebuilds the URL with os=android, an apikey
     * only for the site's own host, and a final type=cl. The old type, eid, area_id and ta_id
     * values are left out.
     */
    private String getConnectUrl(String url) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        sanitizer.setAllowUnregisteredParamaters(true);
        List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();

        String eid_id = "", area_id = "";
        for (int i = 0; i < params.size(); i++) {
            // Matching is by prefix, and each ta_id or app_ta_id found sends its own Api_TA call.
            // The rebuild below drops only the exact names, so app_ta_id stays in the URL.
            if (params.get(i).mParameter.startsWith("eid"))
                eid_id = params.get(i).mValue;
            else if (params.get(i).mParameter.startsWith("area_id"))
                area_id = params.get(i).mValue;
            else if (params.get(i).mParameter.startsWith("app_ta_id") || params.get(i).mParameter.startsWith("ta_id")) {
                new Api_TA(Activity_Webview.this, params.get(i).mValue);
            }
        }
        // The web-log call is sent only when both eid and area_id carry values.
        if (eid_id.length() > 0 && area_id.length() > 0)
            new Api_FromWebLog().toBob(this, eid_id, area_id);

        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) return url;   // mailto:, tel: ... have no query to rebuild
        Set<String> queryParameterNames = uri.getQueryParameterNames();

        // A HashSet does not keep the original parameter order, so the rebuilt query may list
        // parameters in a different order than the page did.
        Set<String> ss = new HashSet<>(queryParameterNames);
        ss.add("os");
        String key = new SP_Mem_States(this).getKey();
        boolean siteHost = open_browser_webview.isJobsiteHost(uri.getHost());
        // apikey is added only for a logged-in member (non-empty key) on the site's own host, so
        // other hosts never receive the key.
        if (!"".equals(key) && siteHost)
            ss.add("apikey");
        String goUrl = uri.getScheme() + "://" +
                uri.getEncodedAuthority() +
                uri.getEncodedPath() + "?";
        for (String s : ss) {
            if (s.equals("os"))
                goUrl += s + "=android&";
            else if (s.equals("apikey") && siteHost)
                goUrl += s + "=" + Uri.encode(new SP_Mem_States(this).getKey()) + "&";
            else if (s.equals("type") || s.equals("eid") || s.equals("area_id") || s.equals("ta_id"))
                continue;
            else
                for (String v : uri.getQueryParameters(s))
                    goUrl += Uri.encode(s) + "=" + Uri.encode(v, ",") + "&";
        }
        goUrl += "type=cl";
        if (uri.getEncodedFragment() != null)
            goUrl += "#" + uri.getEncodedFragment();

        if (global.isTesting) {
            if (global.isTesting)
                Log.e("WebviewTrace", "beforeUrl: " + url);
            if (global.isTesting)
                Log.e("WebviewTrace", "goUrl: " + goUrl);
        }

        return goUrl;
    }

    // 推播：開啟職缺詳情或網頁
    BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.hasExtra("p_id")) {
                // The context is the activity the receiver was registered on, so the cast to
                // Activity holds for broadcasts delivered here.
                new Dialog_Search_Result_Deatil((Activity) context, intent.getExtras().getString("p_id"), intent.getExtras().getString("sub_id"), "", "pushJob") {
                    @Override
                    public void close_Dialog() {
                    }

                    @Override
                    public void notifyDataSetChanging(String s, boolean b) {
                    }
                }.show();
            }

            if (intent.hasExtra("url")) {
                Post_method cal = new Post_method() {
                    @Override
                    public void method_Timeout_OK() {
                    }

                    @Override
                    public void method_OK(String resultString) {
                        // The url is opened only from method_OK; timeouts and connection failures
                        // leave it unopened.
                        new open_browser_webview(context, intent.getExtras().getString("url"));
                    }

                    @Override
                    public void method_notConnection() {
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                    }
                };
                new Api_Sign(context, cal);

            }
        }
    };

}
