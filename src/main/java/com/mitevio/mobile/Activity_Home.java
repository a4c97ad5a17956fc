/*
 * Runs the app's home screen, from a splash layout through startup checks to a list of home
 * sections built from server data. onCreate shows the splash, may prompt for notification access,
 * registers homeReceiver, and if a network is present runs the maintenance check and then the
 * version check. The version result leads to checkVersionAfterToUse, which shows a first-use pager
 * or goes through checkSign, and each path ends in init. init calls Post_setHomeView, whose parsed
 * result goes into gson, and showHomeView then builds one view per block. The fields gson,
 * isShowDeatial and the section views are shared by these callbacks, the detail dialog and
 * onResume.
 */
package com.mitevio.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beldanix.vbyantisip.AmsipService;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Gson.Gson_Url_dl;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.SIP.SIP_Info;
import com.dorbeDor.SIP.callback;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.apis.Api_AD;
import com.dorbeDor.apis.Api_AppVersionCheck;
import com.dorbeDor.apis.Api_HomeInfo;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.apis.Api_Login;
import com.dorbeDor.apis.Api_ServerMaintain;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.gcm.Fcm_TokenSender;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppManager and overrides its two navigation bar hooks below; everything else runs
 * through the Android lifecycle and the server callbacks in this class.
 */
public class Activity_Home extends AppManager {

    /**
     * Created in onCreate only when a network is present. The boolean argument is true only when
     * fine location permission is already granted.
     */
    public static getLocation2 getLocation2;
    /**
     * Compared with SP_First_Use.getUpdate() in checkVersionAfterToUse. When the stored value is
     * lower, the one-time reset there runs and the stored value is updated.
     */
    public static int now_version=3; //目前的版本號
    private FirebaseAnalytics mFirebaseAnalytics;   //GA 4
    /**
     * True while the search-result detail dialog is open. Post_setHomeView's success path skips
     * showHomeView in that state, and the dialog's close_Dialog clears the flag and decides
     * whether to rebuild.
     */
    boolean isShowDeatial=false;    //判斷是否從Push Service 顯示deatil

    /**
     * Each stays null until showHomeView meets a block with the matching name, so every later use
     * checks for null first.
     */
    Home_Member memberView;
    Home_SocialMedia socialMediaView;
    Home_RecyclerView recyclerView;
    Home_FindJob findJobView;
    Home_History historyView;
    LinearLayout homeLinearLayout;

    private ViewPager homeViewPager;
    /**
     * Holds the four first-use pages; MyPagerAdapter reads its size and items, so it must be
     * filled before the adapter is attached.
     */
    ArrayList<View> viewList ;
    SP_Mem_States sms;
    ImageView home_body_More,banner_image;
    /**
     * Parsed home info written by Post_setHomeView. show_ResultDeatil reads it to choose between
     * rebuilding from it and fetching again.
     */
    Gson_Home_Info gson;

     String gaUserId ="";  //for GA4 login UserId
    /**
     * ctrlNum counts taps on the version text and is never reset. isRight stays true after the
     * developer code has been accepted once in this activity instance.
     */
    int ctrlNum=0;
    boolean isRight=false;

    @Override
    protected int getNavigationBarColor() {
        return R.color.job_search_2025_575757;
    }

    @Override
    protected boolean useDarkNavigationBarButtons() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
          // The order matters: the splash layout comes first, and sms must exist before the
          // notification check reads getSettingNotify.
          if(global.isTesting) Log.e("yabelove", "進入home");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalish);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        gaUserId = global.retrieveGaUserId(this);
        // An empty or missing stored id leads to setUserId(null), which clears any user id set
        // earlier on the analytics instance.
        if (gaUserId != null && !gaUserId.isEmpty()) {
            if(global.isTesting) Log.e("yabelove", "新設定UserId");
            mFirebaseAnalytics.setUserId(gaUserId);  // 重新设置 userId
        } else {
            if(global.isTesting) Log.e("yabelove", "不用設定UserId");
            mFirebaseAnalytics.setUserId(null);
        }
        if(global.isTesting)   Log.e("yabelove", "(從SP取出)gaUserId: " + gaUserId);
        // 確認 GA 數據收集是否啟用
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true); // 確保 GA 已啟用數據收集
        sms=new SP_Mem_States(this);
        global.openTestapi(); //測試區api
        //Android13 Push Service 通知權限
        if (sms.getSettingNotify() && Build.VERSION.SDK_INT>32 && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Dialog_B dialog=new Dialog_B(Activity_Home.this){
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    enableNotification(Activity_Home.this);
                    sms.setSettingNotify();
                }

                @Override
                protected void cancal_BtnListener() {
                    super.cancal_BtnListener();
                    sms.setSettingNotify();
                }
            };
            dialog.setMessage("要允許「yes123找工作」傳送通知嗎？");
            // The dialog backdrop is black at alpha 178 of 255, about 70% opacity; every dialog
            // below uses the same value.
            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog.setPositiveText("設定");
            dialog.setNegativeText("取消");
            dialog.openTwo(true);
            dialog.show();
        }else{
            sms.setSettingNotify();
        }
        // From API 33, a receiver registered at runtime must declare its export status;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. The action is built from
        // the simple class name, giving "Activity_Home.Receiver".
        if (Build.VERSION.SDK_INT >= 33) { //API.33 (Tiramisu) 新增
            registerReceiver(homeReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeReceiver, new IntentFilter(this.getClass().getSimpleName() + ".Receiver"));
        }
        // A push-style "target" extra is passed on to the callback activity as is, before any
        // network work starts.
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("target") != null) {
            Intent mIntent=new Intent(this, callback.class);
            mIntent.putExtra("target",this.getIntent().getExtras().getString("target"));
            startActivity(mIntent);
        }
        // With no active network, checkNetwork shows a dialog that closes the activity. None of
        // the calls below then run, so the screen stays on the splash layout.
        if (checkNetwork()) {
            // The version check starts only from doOther of the maintenance call. Its result
            // reaches post_method, which drives the rest of startup.
            new  Api_ServerMaintain(this){
                @Override
                protected void doOther() {
                    new Api_AppVersionCheck(Activity_Home.this,post_method);
                }
            };
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                getLocation2=new getLocation2(this,false);
            }else{
                getLocation2=new getLocation2(this,true);
            }
        }
        // While no SIP call is in progress, a running AmsipService, if any, is asked to leave the
        // foreground.
        if(!SIP_Info.isCalling) {
            AmsipService currentAmsipService = AmsipService.getService();
            if (currentAmsipService != null) {
                currentAmsipService.stopServiceForeground();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(homeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records "home" as the current screen in Activity_IM's static field.
        Activity_IM.IM_in_where="home";
        // Before showHomeView has run, home_body_More is null and setMemberLoginLayout returns at
        // once.
        setMemberLoginLayout();
        if(historyView!=null) historyView.setHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the first result is a grant, the activity restarts itself with finish plus a new
        // start. On a denial, each branch below opens the same settings dialog.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            finish();
            startActivity(new Intent(this.getBaseContext(), Activity_Home.class));
        }else{
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                showSettingDialog();
            }else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showSettingDialog();
            }else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSettingDialog();
            }else {
                showSettingDialog();
            }
        }
    }

    /**
     * Reached when the version check reports no update, or when the user declines a recommended
     * update.
     */
    private void checkVersionAfterToUse(){
        SP_First_Use service=new SP_First_Use(this);
        // For example, a stored value of 2 against now_version 3 runs setNotLoading and setUpdate
        // once. The next launch reads 3 and skips this block.
        if(service.getUpdate()<now_version){
            service.setNotLoading();
            service.setUpdate();
        }
        // On first use, the flag is cleared, the intro pager opens, the server list and push token
        // are sent, and loading the home view waits for a pager button. Any other launch goes
        // through checkSign.
        if(service.getIsFirst() ){
            service.setIsFirst();
            showUserUseFirst();
            new PostServerList(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            try{
                // A token failure is caught and logged so that it does not stop the first-use
                // flow.
                new Fcm_TokenSender(this);
            }catch (Exception err){
                Log.e("yabe", "未登入Token 發送失敗", err);
            }
        }else {
            checkSign();
        }
    }

    /**
     * dontDo is false, so the loading image is hidden and the header heights are stored once the
     * home info arrives.
     */
    private void init() {
        Post_setHomeView(false);
    }

    /**
     * Handles the version-check JSON. IsForceUpdate shows a one-button dialog that leads only to
     * the store. IsrecommendUpdate adds a cancel button that carries on startup. With neither flag
     * set, startup carries on at once. A JSONException is only printed, so startup stops there.
     */
    private Post_method post_method=new Post_method() {
        @Override
        public void method_OK(String result) {
            try {
                JSONObject object= new JSONObject(result);
                if(object.getBoolean("IsForceUpdate") || object.getBoolean("IsrecommendUpdate") ){
                    //彈窗
                    if(object.getBoolean("IsForceUpdate")){
                        Dialog_B dialog=new Dialog_B(Activity_Home.this){
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                //轉GOOGLE PLAY
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // A market: URI opens the store listing for this package, and the
                                // activity finishes before the store opens.
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                finish();
                                startActivity(intent);
                            }
                        };
                        dialog.setMessage(object.getString("Description"));
                        dialog.setPositiveText(object.getString("ConfirmButtonText"));
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(false);
                        dialog.show();
                    }else{
                        Dialog_B dialog=new Dialog_B(Activity_Home.this){
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                //轉GOOGLE PLAY
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                finish();
                                startActivity(intent);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                                checkVersionAfterToUse() ;
                            }
                        };
                        dialog.setMessage(object.getString("Description"));
                        dialog.setPositiveText(object.getString("ConfirmButtonText"));
                        dialog.setNegativeText(object.getString("CancelmButtonText"));
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(true);
                        dialog.show();
                    }
                }else{
                    checkVersionAfterToUse() ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void method_Timeout_OK() {
            // On a timeout, the user can retry the version check with this same callback or close
            // the activity.
            showTimeout();
        }

        @Override
        public void method_notConnection() {
            // With no connection, a one-button dialog closes the activity.
            showNoConnection();
        }

        @Override
        public void method_Timeout_Cancel() {

        }
    };

    /**
     * Looks up the views used by the click handlers and the footer banner, so it must run after
     * showHomeView sets activity_home.
     */
    private void findView() {
        home_body_More = (ImageView) findViewById(R.id.home_body_More);
        // The listener returns false without consuming the event, so the click listener set in
        // setHomeClickListener still fires.
        home_body_More.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                } else if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                }
                return false;
            }
        });
        banner_image=(ImageView) findViewById(R.id.banner_image);
    }

    /**
     * Called from onResume and from showHomeView; it refreshes the member section and the
     * visibility of the more button after login state changes.
     */
    private void setMemberLoginLayout() {
        if (home_body_More == null) return;
        if (global.CheckLogin(this)) {
            home_body_More.setVisibility(View.VISIBLE);
            if(memberView!=null) memberView.setLogin();
            // While logged in, every refresh resets the IM list's unread counts and closes the
            // database helper right away.
            DBUtilityIMList dBUtilityIMList=new DBUtilityIMList(this);
            dBUtilityIMList.ResetUnreadCount();
            dBUtilityIMList.close();
        } else {
            home_body_More.setVisibility(View.GONE);
            if(memberView!=null)memberView.setLogout();
        }
    }

    /**
     * Depends on findView having set home_body_More. The other views are looked up here in the
     * activity_home layout.
     */
    private void setHomeClickListener() {
        // yes123官網精選
        home_body_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Home.this, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Mode", "more");
                startActivity(intent);
            }
        });

        // 問題回報
        findViewById(R.id.home_body_qanda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a position-tracking log before the page opens; the number is passed
                // through as it stands.
                new Api_Log(Activity_Home.this).position_Tracking(2892);
                Intent intent = new Intent(Activity_Home.this, Activity_Webview.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The URL is the stored suggestion URL with the query os=android plus the stored
                // API key.
                intent.putExtra("URL2", new SP_Json_data2(Activity_Home.this).getNewSuggestionUrl() + "?os=android&apikey=" + sms.getKey());
                startActivity(intent);
                new Api_Log(Activity_Home.this, "0", "");
            }
        });

        // 關於我們
        findViewById(R.id.home_body_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Api_Log(Activity_Home.this).position_Tracking(1864);
                new open_browser_webview(Activity_Home.this, new SP_Json_data2(Activity_Home.this).getAboutMeUrl());
            }
        });

        // 開啟除錯資訊
        findViewById(R.id.home_body_versionnum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 15 do nothing. The 16th tap and every tap after it open either the
                // code prompt or, once isRight is set, the debug dialog directly.
                ctrlNum++;
                if (ctrlNum > 15) {
                    if (isRight) {
                        showDebugDialog();
                    } else {
                        EditText editText = new EditText(Activity_Home.this);
                        new AlertDialog.Builder(Activity_Home.this)
                                .setTitle("developer modle\n請輸入密碼").setView(editText)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On a match, isRight is set so later taps skip the
                                        // prompt. Any other text only shows a toast.
                                        if (editText.getEditableText().toString().equals("123yes123")) {
                                            isRight = true;
                                            showDebugDialog();
                                        } else {
                                            Toast.makeText(Activity_Home.this, "您沒有權限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * Callback for the sign request in getkey. Success loads the home view, a timeout calls getkey
     * again, and no connection or a cancelled timeout closes the activity.
     */
    Post_method post_method1=new Post_method() {
        @Override
        public void method_OK(String result) {
            if(global.isTesting) Log.e("yabelove", "getkey(): method_OK");
            init();
        }

        @Override
        public void method_Timeout_OK() {
            if(global.isTesting) Log.e("yabelove", "getkey(): method_Timeout_OK");
            // The request is repeated after each timeout, with no limit on the number of tries.
            getkey();
        }

        @Override
        public void method_notConnection() {
            if(global.isTesting) Log.e("yabelove", "getkey(): method_notConnection");
            finish();
        }

        @Override
        public void method_Timeout_Cancel() {
            if(global.isTesting) Log.e("yabelove", "getkey(): method_Timeout_Cancel");
            finish();
        }
    };

    private void getkey() {
        if(global.isTesting) Log.e("yabelove", "進入getkey()");
        new Api_Sign(this,post_method1);
    }

    /**
     * Callback for the re-login in checkSign. Only success continues, to getkey. The other three
     * outcomes do nothing, so the home view is not loaded on those paths.
     */
    Post_method post_method2=new Post_method() {
        @Override
        public void method_OK(String result) {
            getkey();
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

    /**
     * Chooses the startup path by stored login state, and each path ends by loading the home view
     * directly or through getkey's callback.
     */
    private void checkSign() {
        if (global.CheckLogin(this)) {

            // A logged-in user without a SIP number logs in again with the stored id and password
            // if an id exists. Otherwise the login screen opens and the home view loads behind it.
            if (sms.getSip_number().length() == 0 ) { //一般使用者登入，無 SIP
                if (sms.getid().length() > 0 ) {
                    if(global.isTesting) Log.e("yabelove", "進入checkSign() 111");
                    new Api_Login(this, sms.getid(), sms.getpwds(),post_method2);
                }else{
                    if(global.isTesting) Log.e("yabelove", "進入checkSign() 222");
                    startActivity(new Intent(Activity_Home.this, Login_main.class));
                    init();
                }
            }else{
                if(global.isTesting) Log.e("yabelove", "進入checkSign() 333");
                // A logged-in user with a SIP number skips the re-login and requests the key
                // directly.
                getkey();
            }
        }else{
            if(global.isTesting) Log.e("yabelove", "進入checkSign() 444");
            // When logged out, the badge count is set to 0 and the server list and push token are
            // sent before the home view loads.
            new set_Badger_Count(this, 0);//訊息數歸零
            new PostServerList(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            try{
                new Fcm_TokenSender(this);
            }catch (Exception err){
                Log.e("yabe", "未登入Token 發送失敗", err);
            }
            init();
        }
    }

    /**
     * Builds the four intro pages on the splash layout's VP pager. Each of the three actions on
     * the last page hides the pager and calls init, and the first two also open verification or
     * login on top.
     */
    private void showUserUseFirst(){
        if(global.isTesting) Log.e("yabelove", "進入showUserUseFirst()");
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        homeViewPager = (ViewPager) findViewById(R.id.VP);
        //頁面布局
        View layout4=inflater.inflate(R.layout.vp4,null);
        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
        viewList.add(inflater.inflate(R.layout.vp1,null));
        viewList.add(inflater.inflate(R.layout.vp2,null));
        viewList.add(inflater.inflate(R.layout.vp3,null));
        viewList.add(layout4);
        // Attached only after viewList holds all four pages, because getCount reads
        // viewList.size().
        homeViewPager.setAdapter(MyPagerAdapter);
        layout4.findViewById(R.id.IV_Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeViewPager.setVisibility(View.GONE);
                Intent mIntent=new Intent(Activity_Home.this,Activity_Verification.class);
                mIntent.putExtra("VTYPE",Activity_Verification.VTYPE.ADDMEM);
                mIntent.putExtra("mobile","");
                mIntent.putExtra("id","");
                startActivity(mIntent);
                init();
            }
        });
        layout4.findViewById(R.id.IV_Login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeViewPager.setVisibility(View.GONE);
                startActivity(new Intent( Activity_Home.this, Login_main.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                init();
            }
        });
        layout4.findViewById(R.id.try_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeViewPager.setVisibility(View.GONE);
                init();
            }
        });
        layout4.findViewById(R.id.try_out).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SP_First_Use service=new SP_First_Use(Activity_Home.this);
                service.setIsFirst();
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((TextView) v).setTextColor(Color.rgb(0, 132, 187));
                }else {
                    ((TextView) v).setTextColor(Color.rgb(255, 255, 255));
                }
                return false;
            }
        });
        // Swaps the image between the touched and normal drawables and returns false, so the click
        // listener set above still runs.
        layout4.findViewById(R.id.try_out).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP ||event.getAction()==MotionEvent.ACTION_CANCEL) {
                    ((ImageView) layout4.findViewById(R.id.try_out)).setImageResource(R.drawable.sample_normal);
                }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) layout4.findViewById(R.id.try_out)).setImageResource(R.drawable.sample_touch);
                }
                return false;
            }
        });
        homeViewPager.setVisibility(View.VISIBLE);
    }
    /**
     * Serves the prebuilt views from viewList. instantiateItem adds the view and returns it as its
     * own key, which isViewFromObject then matches by identity.
     */
    private PagerAdapter MyPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView( viewList.get(position));
            return  viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
            ;

    /**
     * A null result from getActiveNetworkInfo counts as offline. The dialog's only button closes
     * the activity, and the caller receives false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conn = (ConnectivityManager) Activity_Home.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        if (netInfo != null) return true;
        Dialog_B dialog = new Dialog_B(Activity_Home.this) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                Activity_Home.this.finish();
            }
        };
        dialog.setMessage("請先連線至網路");
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
        return false;
    }

    /**
     * Retry runs the version check again with post_method, restarting the whole startup chain;
     * cancel closes the activity.
     */
    private void showTimeout() {
        if(global.isTesting) Log.e("yabelove", "進入showTimeout()");
        Dialog_B dialog = new Dialog_B(Activity_Home.this) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                new Api_AppVersionCheck(Activity_Home.this,post_method);
            }
            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
                finish();
            }
        };
        dialog.setMessage("連線逾時\n請確認網路狀態");
        dialog.setPositiveText("重試");
        dialog.setNegativeText("取消");
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(true);
        dialog.show();
    }

    private void showNoConnection() {
        if(global.isTesting) Log.e("yabelove", "進入showNoConnection()");
        Dialog_B dialog = new Dialog_B(Activity_Home.this) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                finish();
            }
        };
        dialog.setMessage("沒有開啟網路\n請確認網路狀態");
        dialog.setPositiveText("確認");
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
    }



    /**
     * Both buttons finish this activity. The positive one opens this package's app-details
     * settings in a new task that is kept out of history and recents.
     */
    private void showSettingDialog() {
        if(global.isTesting) Log.e("yabelove", "進入showSettingDialog()");
        Dialog_B dialog = new Dialog_B(Activity_Home.this) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                finish();
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }

            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
                finish();
            }
        };
        dialog.setMessage("權限已關閉，前往設定？");
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(true);
        dialog.show();
    }

    /**
     * Each button flips one global flag and then redraws the version text to show it. The button
     * labels are read when the dialog is built, so they show the state before the change.
     */
    private void showDebugDialog() {
        if(global.isTesting) Log.e("yabelove", "進入showDebugDialog()");
        new AlertDialog.Builder(this)
                .setTitle("你累了嗎？")
                .setMessage("寶力達蠻牛～")
                .setPositiveButton(global.isTestapi?"close apitst":"open apitest", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                global.isTestapi = !global.isTestapi;
                                // openTestapi runs again after the toggle so that the new
                                // isTestapi value takes effect.
                                global.openTestapi();
                                Toast.makeText(Activity_Home.this, global.isTestapi ? "apitest open" : "apitest close", Toast.LENGTH_SHORT).show();
                                set_VersionText();
                            }
                        }
                )
                .setNegativeButton(global.isMbt2?"close_home_page_mbt2":"open_home_page_mbt2", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        global.isMbt2 = !global.isMbt2;
                        Toast.makeText(Activity_Home.this, global.isMbt2 ? "mbt2.yes123 open" : "mbt2.yes123 close", Toast.LENGTH_SHORT).show();
                        // After the mbt2 toggle, the home activity is started again with
                        // CLEAR_TOP.
                        startActivity(new Intent(Activity_Home.this, Activity_Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        set_VersionText();
                    }
                })
                .setNeutralButton(global.isTesting?"close_log":"open_log", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        global.isTesting = !global.isTesting;
                        Toast.makeText(Activity_Home.this, global.isTesting ? "log open" : "log close", Toast.LENGTH_SHORT).show();
                        set_VersionText();
                    }
                })
                .show();
    }

    /**
     * Appends a marker for each active debug flag. For example, with logging and the test API on,
     * the text reads "<versionName> log testapi".
     */
    private void set_VersionText() {
        try {
            String versionNum = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            if (global.isTesting) versionNum += " log";
            if (global.isTestapi) versionNum += " testapi";
            if (global.isMbt2) versionNum += " isMbt2";
            ((TextView) findViewById(R.id.home_body_versionnum)).setText(versionNum);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the splash layout with activity_home, handles a one-time "msg" navigation extra,
     * adds a view for each block in gson.home, and then wires the views.
     */
    private void showHomeView(){
        setContentView(R.layout.activity_home);
        if(this.getIntent().getExtras() !=null){
            // A missing "msg" defaults to "", which matches no case, so nothing opens.
            String toWhere = this.getIntent().getExtras().getString("msg", "");
            if(global.isTesting) Log.d("yabe.Activity_Home_New",   "getIntent().getExtras().getString(msg) = "+toWhere);
            switch (toWhere){
                case "login":
                    startActivity(new Intent(Activity_Home.this,Login_main.class));
                    break;

                case "im":
                    Intent mintent=new Intent(Activity_Home.this,Activity_FindJob.class);
                    mintent.putExtra("Mode","im");
                    mintent.putExtra("json",this.getIntent().getExtras().getString("push1"));
                    startActivity(mintent);
                    break;
                case "search":
                    // Opens the detail dialog with showHome true, so closing it rebuilds or
                    // reloads the home view.
                    show_ResultDeatil(
                            this.getIntent().getExtras().getString("p_id"),
                            this.getIntent().getExtras().getString("sub_id"),
                            true
                    );
                    break;

                case "url":
                    new open_browser_webview(Activity_Home.this,this.getIntent().getExtras().getString("url"));
                    break;

                case "openBrowserUrl":
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getIntent().getExtras().getString("openBrowserUrl")));
                    startActivity(intent);
                    break;
            }
            // The extra is removed so that a later rebuild of the home view does not repeat the
            // same navigation.
            this.getIntent().removeExtra("msg");
        }


        homeLinearLayout= (LinearLayout) findViewById(R.id.homeLinearLayout);
        // The null checks only log. If gson is null, the next dereference throws, the catch
        // swallows it, and the cover ad is skipped.
        try {
            if(homeLinearLayout==null) if(global.isTesting) Log.e("yabe", "狀況: 找不到 homeLinearLayout");
            if(gson==null) if(global.isTesting) Log.e("yabe", "狀況: gson is null");
            if(gson.home==null) if(global.isTesting) Log.e("yabe", "狀況: gson.home is null");

        // 廣告彈窗
        new SP_Json_data2(this).checkDB_Data(gson);
        // The cover ad dialog is shown only when the server's coverAd.doSHow is true.
        if(gson.coverAd.doSHow)  new Home_main_Cover_Advertisement_Dialog(Activity_Home.this,gson.coverAd).show();
        } catch (NullPointerException err) {
            if (global.isTesting) Log.e("yabe", "Activity_Home showHomeView 1: ", err);
        }
        try {
            // Blocks are added in the server's order, and unknown block names are ignored. A null
            // gson or gson.home throws here, leaving the layout empty while the wiring below still
            // runs.
            for (Gson_Home_Info.Home h : gson.home) {
                switch (h.blockName) {
                    case "Member":
                        // The member section receives the block's first data item, or null when
                        // the list is missing or empty.
                        memberView = new Home_Member(Activity_Home.this, h.infomationData != null && h.infomationData.size() > 0 ? h.infomationData.get(0) : null);
                        homeLinearLayout.addView(memberView.getView());
                        break;
                    case "home_banner":
                        //banner 圖片  新增 上下的間距
                        ImageView homeBannerWhite = new ImageView(Activity_Home.this);
                        // Adds a spacer with 18dp of top padding and 1px of bottom padding above
                        // the banner. At a density of 2.0, the top padding is 36px.
                        homeBannerWhite.setPadding(0, dp2px(18), 0, 1);
                        homeLinearLayout.addView(homeBannerWhite);
                        Home_Banner homeBanner = new Home_Banner(Activity_Home.this, h);
                        homeLinearLayout.addView(homeBanner.getView());
                        break;
                    case "SocialMedia":
                        socialMediaView = new Home_SocialMedia(Activity_Home.this);
                        homeLinearLayout.addView(socialMediaView.getView());
                        break;
                    case "toolLibrary":
                        recyclerView = new Home_RecyclerView(Activity_Home.this, h);
                        homeLinearLayout.addView(recyclerView.getView());
                        break;

                    case "home_webview":     //直接塞資料進去就好
                        Home_WebView hhbv = new Home_WebView(Activity_Home.this, h);
                        homeLinearLayout.addView(hhbv.getView());
                        break;
                    case "SearchRecord":
                        historyView = new Home_History(Activity_Home.this);
                        homeLinearLayout.addView(historyView.getView());
                        break;
                    case "FindJob":
                        findJobView = new Home_FindJob(Activity_Home.this);
                        homeLinearLayout.addView(findJobView.getView());
                        break;
                    case "RecommendJob":
                        // Adds one view per item, and only the last one receives true. For three
                        // items, the flags are false, false, true.
                        for (int connut = 0; h.infomationData != null && connut < h.infomationData.size(); connut++) {
                            if (connut + 1 == h.infomationData.size()) {
                                Home_RecommendJob homeRecommendJob = new Home_RecommendJob(Activity_Home.this, h.infomationData.get(connut), true);
                                homeLinearLayout.addView(homeRecommendJob.getView());
                            } else {
                                Home_RecommendJob homeRecommendJob = new Home_RecommendJob(Activity_Home.this, h.infomationData.get(connut), false);
                                homeLinearLayout.addView(homeRecommendJob.getView());
                            }

                        }
                        break;
                }
            }
        } catch (NullPointerException err) {
            if (global.isTesting) Log.e("yabe", "Activity_Home showHomeView 2: ", err);
        }
        // Must run after the layout is set and the blocks are built: findView sets the fields that
        // the click listener and login refresh use, and historyView only exists if its block was
        // present.
        findView();
        setHomeClickListener();
        setMemberLoginLayout();
        if(historyView!=null) historyView.setHistory();
        set_VersionText();
        // The footer banner request starts only after banner_image has been found.
        Post_FootBanner();
    }

    /**
     * Requests the home info and stores the parsed result in gson. dontDo true, used by the login
     * broadcast, skips the splash-only loading and height steps but still rebuilds the home view.
     */
    private void Post_setHomeView(boolean dontDo) {
        SP_First_Use sp_first_use=new SP_First_Use(this.getBaseContext());
        Post_method post_method=new Post_method() {
            @Override
            public void method_OK(String result) {
                try {
                    // IV_Loading exists only on the splash layout, so on a rebuild this step is
                    // skipped and the stored heights keep their earlier values.
                    if(  findViewById(R.id.IV_Loading)!=null && !dontDo){
                        findViewById(R.id.IV_Loading).setVisibility(View.GONE);
                        sp_first_use.setHeader_height(findViewById(R.id.TV_Count).getHeight());
                        sp_first_use.setScroll_height(findViewById(R.id.TV_Count).getHeight());
                    }
                    // A parse exception is logged and caught, leaving gson at its previous value.
                    gson=new Gson().fromJson(result,Gson_Home_Info.class);
                    if(gson==null)  {
                        if (global.isTesting) Log.e("yabe", "Post_setHomeView: gson 是 null");
                    }
                }catch (Exception e){
                    if(global.isTesting) Log.e("yabe", "Error in Post_setHomeView method_OK: ", e);
                }
                // 檢查是否需要更新圖片
                if (gson != null && gson.image != null) {
                    sp_first_use.checkImageData(Integer.valueOf(gson.image.ver), gson.image.url, gson.image.filename);
                } else {
                    if (global.isTesting) Log.e("YABE", "Gson_Home_Info 或其 image 物件為 null，無法檢查圖片資料。");
                }
                // While the detail dialog is open, building the view is postponed; close_Dialog
                // then uses the stored gson.
                if(!isShowDeatial) showHomeView();
            }

            @Override
            public void method_Timeout_OK() {
                // A timeout retries with dontDo false. No connection and a cancelled timeout do
                // nothing, so the screen stays as it is.
                Post_setHomeView(false);
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }
        };

        new Api_HomeInfo(this,post_method);
    }


    /**
     * Requests the "home_foot_banner" ad list. When the list is not empty, it picks one entry at
     * random, loads its image into banner_image with Glide, and opens the entry's URL on click.
     */
    public void Post_FootBanner() {
        Post_method post_FootBanner = new Post_method() {
            @Override
            public void method_OK(String Result) {
                Gson gson2 = new Gson();
                Gson_Url_dl gson_url_dl = gson2.fromJson(Result, Gson_Url_dl.class);
                List<Gson_Url_dl.Url_dl> url_dl = gson_url_dl.getUrl_dl();

                if (url_dl.size() > 0) {
                    // 取得廣告
                    int iRandom = (int) (Math.random() * (url_dl.size()));
                    Gson_Url_dl.Url_dl dl = url_dl.get(iRandom);
                    banner_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new open_browser_webview(Activity_Home.this, dl.getThe_url());
                        }
                    });
                    Glide.with(Activity_Home.this).load(dl.getImg_file()).into(banner_image);

                    DisplayMetrics outMetrics = new DisplayMetrics();
                    Activity_Home.this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);//取螢幕寬
                    int nowWidth = outMetrics.widthPixels;

                    // The height is the screen width times the ratio, truncated. For example, 1080
                    // × 0.15694444 ≈ 169.5, giving 169px.
                    float rate = 0.15694444F; // 高/寬
                    int nowHeight = (int) (nowWidth * Float.valueOf(rate));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nowWidth, nowHeight);
                    banner_image.setLayoutParams(params);
                }
            }


            @Override
            public void method_Timeout_OK() {

                // A timeout reissues the same request, with no limit on the number of tries.
                Post_FootBanner();
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {
            }

        };

        new Api_AD(this, "home_foot_banner", post_FootBanner);


    }


    /**
     * Handles the broadcasts this activity registers for. It checks p_id, then login, then url,
     * and acts on the first one present.
     */
    private BroadcastReceiver homeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(intent.hasExtra("p_id")) {
                // Detail dialogs opened from a broadcast pass false, so closing them leaves the
                // current screen unchanged.
                show_ResultDeatil(intent.getExtras().getString("p_id"), intent.getExtras().getString("sub_id"), false);
            }else if(intent.hasExtra("login")) {
                Post_setHomeView(true);
            }else if(intent.hasExtra("url")){
                // The URL opens only after the sign request succeeds; any other outcome drops it.
                new Api_Sign(Activity_Home.this,
                        new Post_method() {
                            @Override
                            public void method_OK(String result) {
                                new open_browser_webview(context, intent.getExtras().getString("url"));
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
                        });
            }
            // Removes the login extra from the received intent after handling.
            intent.removeExtra("login");

        }
    };

    /**
     * Sets isShowDeatial before opening the detail dialog. On close, it clears the flag and, if
     * showHome is true, rebuilds from the stored gson or fetches the home info again when gson is
     * null.
     */
    private void show_ResultDeatil(String pId, String subId, boolean showHome) {
        if (global.isTesting) Log.e("yabelove", "進入show_ResultDeatil()");
        isShowDeatial = true;
        new Dialog_Search_Result_Deatil(Activity_Home.this, pId, subId, "", "pushJob") {
            @Override
            public void close_Dialog() {
                isShowDeatial = false;
                if (showHome) {
                    if (gson != null) {
                        showHomeView();
                    } else {
                        Post_setHomeView(false);
                    }
                }
            }

            @Override
            public void notifyDataSetChanging(String mode, boolean isRemove) {

            }
        }.show();
    }


    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by the display density and
     * truncated. For example, 18dp at a density of 2.75 gives 49.5, which becomes 49px.
     */
    public int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(1, dpValue, this.getResources().getDisplayMetrics());
    }


    //開啟APP通知 Android13 以上才會使用
    public void enableNotification(Context context) {
        if(global.isTesting) Log.e("yabelove", "進入enableNotification()");
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);

            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }
}
