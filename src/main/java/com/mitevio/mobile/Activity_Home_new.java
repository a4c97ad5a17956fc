/*
 * Runs the app's launch sequence on a splash screen and then swaps in the home screen. onCreate
 * checks connectivity and starts CheckConstruction, which reads a maintenance window from the
 * server. Outside that window it starts CheckVersionTask, which either forces an update, shows a
 * four-page intro on first use, signs in a logged-in member through checkkey() and
 * afterCheckKey(), or goes straight to init(). init() replaces the splash layout and calls
 * postHome_info(), which builds Home_main from the home_info reply and then starts server-list
 * loading and push registration. Network failures end in dialogs that either retry the step that
 * failed or finish the activity.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldanix.vbyantisip.AmsipService;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.IM.PostServerList;
import com.dorbeDor.SIP.callback;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Toolkit.loadImage;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.farmercalendar.FarmerActivity;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_addMem;
import com.dorbeDor.login.Login_main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Home_new extends Activity {
    LayoutInflater mInflater;
    /**
     * Set only after a successful home_info reply, so it stays null until then; onResume checks
     * for that before refreshing.
     */
    Home_main hm;
    LinearLayout ll;
    ViewPager VP;
    RelativeLayout RL_Logo;
    ArrayList<View> viewList;
    int msgcnt = 0;
    long lastRead = 0;
    boolean hasRead = false;

    /**
     * Public and static, so one value is shared across instances; onCreate assigns it only when a
     * network is present.
     */
    public static getLocation2 getLocation2;

    /**
     * Lets onResume skip the Home_main refresh on the resume that directly follows onCreate.
     */
    public boolean first_create = true;
    /**
     * Serves the intro pages that doIsFirst() puts into viewList; viewList is null until then, so
     * this adapter is attached only after the list is filled.
     */
    private PagerAdapter MyPagerAdapter = new PagerAdapter() {

        public int getCount() {
            return viewList.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // Each page view is itself the key object, which isViewFromObject then matches by
        // identity.
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout stays the content view until init() replaces it; doIsFirst() works
        // inside it.
        setContentView(R.layout.activity_spalish);

        // A target extra is handed to callback as a separate activity, while this activity carries
        // on with its own startup.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("target") != null) {
                // The target is forwarded under the key "target", which callback reads.
                Intent intent = new Intent(Activity_Home_new.this, callback.class);
                intent.putExtra("target", getIntent().getExtras().getString("target"));
                startActivity(intent);
            }
        }

        // Without a network CheckNetwork() shows a dialog whose button finishes the activity, and
        // none of the startup steps run.
        if (CheckNetwork()) {
            new CheckConstruction().execute("");
            // The bundled asset's farmer array is stored on FarmerActivity; it is null if the file
            // does not parse as JSON with that key.
            FarmerActivity.undJsonArray = getAssets(this, "undergoes_Unicon.json");
            getLocation2 = new getLocation2(this, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the home screen as the current place for Activity_IM.
        Activity_IM.IM_in_where = "home";
        if (getIntent().getExtras() != null) {
            // Redirect extras: login opens the login screen, and im opens Activity_GoodWork in im
            // mode with the push1 payload as json.
            String msg = getIntent().getExtras().getString("msg", "");
            if (global.isTesting)
                Log.d("appdev.Activity_Home_New", "getIntent().getExtras().getString(msg) = " + msg);
            if (msg.equals("login")) {
                startActivity(new Intent(Activity_Home_new.this, Login_main.class));
            } else if (msg.equals("im")) {
                Intent intent = new Intent(Activity_Home_new.this, Activity_GoodWork.class);
                intent.putExtra("Mode", "im");
                intent.putExtra("json", getIntent().getExtras().getString("push1"));
                startActivity(intent);
            }
            // Removing msg makes the redirect fire once; a later resume with the same intent finds
            // no msg.
            getIntent().removeExtra("msg");
        }
        // onResume always follows onCreate, so the first call only clears the flag; later resumes
        // refresh Home_main if the home_info reply has already built it.
        if (first_create) {
            first_create = false;
        } else {
            if (hm != null)
                hm.onresume();
        }
    }

    /**
     * Switches from the splash layout to the home layout and starts loading home data. Every
     * startup path ends here: the first-use buttons, the guest path and both outcomes of the key
     * exchange.
     */
    private void init() {

        ((loadImage) findViewById(R.id.IV_Loading)).setVisibility(View.GONE);
        setContentView(R.layout.activity_home_new);
        // RL_Logo is assigned only here, so closeLogo() depends on init() having run.
        RL_Logo = (RelativeLayout) findViewById(R.id.RL_Logo);

        ll = (LinearLayout) findViewById(R.id.hsv_LL);

        postHome_info();
    }

    /**
     * Posts an empty JSON object to home_info and handles the reply in the overridden
     * onPostExecute. The Post_method callbacks re-post on a timeout retry and finish the activity
     * on cancel or when there is no connection.
     */
    private void postHome_info() {
        Post_method PM = new Post_method() {
            @Override
            public void method_OK(String result) {

            }

            @Override
            public void method_Timeout_OK() {
                postHome_info();
            }

            @Override
            public void method_Timeout_Cancel() {
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }
        };
        PostJsonApi pa = new PostJsonApi(Activity_Home_new.this, global.ServerIP
                + "home_info", new JSONObject(), PM) {
            @Override
            protected void onPostExecute(String result) {
                if (global.isTesting)
                    Log.d("appdev.Activity_Home_New.home_info", result);
                // Home_main is only built from a complete, non-timeout reply. PostServerList and
                // GCM registration run only after the home view has been added.
                if (isTimeout(result)) {
                    showRepeatDialog();
                } else {
                    try {
                        JSONObject mainjb = new JSONObject(result);
                        hm = new Home_main(Activity_Home_new.this, mainjb, global.CheckLogin(Activity_Home_new.this));
                        // ll is hsv_LL from the home layout, so this relies on init() having set
                        // that layout before the post was sent.
                        ll.addView(hm);
                        // Run on the thread pool so it can overlap other AsyncTasks, which by
                        // default run one at a time.
                        new PostServerList(Activity_Home_new.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new gcm_regist(Activity_Home_new.this).getregistid();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showRepeatDialog();
                    }
                }
            }
        };
        pa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * RL_Logo is null until init() runs, so calls must come after it.
     */
    public void closeLogo() {
        RL_Logo.setVisibility(View.GONE);
    }

    /**
     * Runs on first use. The four intro pages are shown in VP inside the splash layout, since
     * init() has not run on this path. The fourth page holds the add-member, login and try-out
     * buttons, and each of them hides the pager and calls init().
     */
    private void doIsFirst() {
        SP_First_Use beforeInstall = new SP_First_Use(Activity_Home_new.this);
        // setIsFirst() is called before the intro appears, so it runs even if no button is ever
        // pressed.
        beforeInstall.setIsFirst();

        LayoutInflater lf = getLayoutInflater();
        lf = LayoutInflater.from(Activity_Home_new.this);
        VP = (ViewPager) findViewById(R.id.VP);
        // VP4 is kept in its own variable because its buttons get listeners below.
        View VP4 = lf.inflate(R.layout.vp4, null);
        viewList = new ArrayList<View>();
        viewList.add(lf.inflate(R.layout.vp1, null));
        viewList.add(lf.inflate(R.layout.vp2, null));
        viewList.add(lf.inflate(R.layout.vp3, null));
        viewList.add(VP4);

        VP.setAdapter(MyPagerAdapter);
        VP4.findViewById(R.id.IV_Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VP.setVisibility(View.GONE);
                // The add-member screen opens on top, while init() loads the home screen
                // underneath, ready for when that screen closes.
                startActivity(new Intent(Activity_Home_new.this,
                        Login_addMem.class));
                init();
            }
        });
        VP4.findViewById(R.id.IV_Login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as add-member: the login screen opens while init() builds the home
                // screen behind it.
                VP.setVisibility(View.GONE);
                startActivity(new Intent(Activity_Home_new.this,
                        Login_main.class));
                init();
            }
        });
        VP4.findViewById(R.id.try_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try-out goes to the home screen without signing in and also starts the
                // server-list load.
                VP.setVisibility(View.GONE);
                init();
                new PostServerList(Activity_Home_new.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        VP4.findViewById(R.id.try_out).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SP_First_Use beforeInstall = new SP_First_Use(Activity_Home_new.this);
                beforeInstall.setIsFirst();
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((TextView) v)
                            .setTextColor(android.graphics.Color.rgb(0, 132, 187));
                } else {
                    ((TextView) v)
                            .setTextColor(android.graphics.Color.rgb(255, 255, 255));
                }
                return false;
            }
        });

        // Swaps the try-out image between pressed and normal artwork; returning false leaves the
        // event unconsumed, so the click listener still runs.
        VP4.findViewById(R.id.try_out).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) VP4.findViewById(R.id.try_out)).setImageResource(R.drawable.sample_normal);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) VP4.findViewById(R.id.try_out)).setImageResource(R.drawable.sample_touch);
                }

                return false;
            }
        });
        VP.setVisibility(View.VISIBLE);
    }

    /**
     * Treats any active network as connected. Without one it shows a one-button dialog asking for
     * a connection, whose button finishes the activity, and the method returns false.
     */
    private boolean CheckNetwork() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return true;
        } else {

            Dialog_B dialog = new Dialog_B(Activity_Home_new.this) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    finish();
                }

            };
            dialog.setMessage("請先連線至網路");
            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog.openTwo(false);
            dialog.show();
        }
        return false;
    }

    /**
     * First step of the sign-in handshake: posts an empty object to Sign and passes the reply,
     * which carries ts, to afterCheckKey(). A timeout retry restarts from checkkey(), and cancel
     * or no connection finishes the activity.
     */
    public void checkkey() {
        Post_method PM = new Post_method() {
            @Override
            public void method_OK(String result) {

            }

            @Override
            public void method_Timeout_OK() {
                checkkey();
            }

            @Override
            public void method_Timeout_Cancel() {
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }
        };

        final PostJsonApi pa = new PostJsonApi(Activity_Home_new.this, global.ServerIP
                + "Sign", new JSONObject(), PM) {
            @Override
            protected void onPostExecute(String result) {
                if (global.isTesting)
                    Log.d("appdev.Activity_Home_New.Sign", result);
                // afterCheckKey() receives only a non-timeout result.
                if (isTimeout(result)) {
                    showFinishDialog();
                } else {
                    afterCheckKey(result);
                }
            }
        };
        // Runs on AsyncTask's default executor, unlike postHome_info(), which uses the thread
        // pool.
        pa.execute("");
    }

    /**
     * Second step of the handshake: sends the member id from getmsg(), the ts from the first
     * reply, an rd value and a version string to Sign. A reply carrying key is stored in
     * SP_Mem_States before init() and AmsipService start.
     */
    private void afterCheckKey(final String getResult) {
        final SP_Mem_States sp = new SP_Mem_States(Activity_Home_new.this);

        final Post_method PM2 = new Post_method() {
            // Expects a JSON reply with a key field; anything else takes the data-error branch.
            @Override
            public void method_OK(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    sp.setKey(jb.getString("key"));
                    init();
                    Intent intent = new Intent(Activity_Home_new.this, AmsipService.class);
                    startService(intent);
                } catch (JSONException e) {
                    // Any reply without a readable key, including the empty string passed from the
                    // catch below, shows a data-error dialog. Its button opens login and still
                    // loads the home screen and starts AmsipService.
                    e.printStackTrace();
                    Dialog_B dialog = new Dialog_B(Activity_Home_new.this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
                            startActivity(new Intent(Activity_Home_new.this,
                                    Login_main.class));
                            init();
                            Intent intent = new Intent(Activity_Home_new.this, AmsipService.class);
                            startService(intent);
                        }

                    };
                    dialog.openTwo(false);
                    dialog.setMessage("資料錯誤，請重新登入");
                    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog.show();
                }
            }

            // The retry resends with the same first reply, so the same ts is reused rather than
            // fetched again.
            @Override
            public void method_Timeout_OK() {
                afterCheckKey(getResult);
            }

            @Override
            public void method_Timeout_Cancel() {
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }
        };
        try {
            JSONObject jb = new JSONObject(getResult);

            JSONObject postjb = new JSONObject();
            postjb.put("id", sp.getmsg());
            // rd is global.getrd over the upper-cased mix id, the upper-cased password and ts
            // joined in that order; for example mix id ab, password xy and ts 123 give
            // getrd("ABXY123").
            postjb.put("rd", global
                    .getrd(sp.getMixId().toUpperCase() + sp.getpwds().toUpperCase()
                            + jb.getString("ts")));
            postjb.put("ts", jb.getString("ts"));
            // The version string is fixed here, whereas CheckVersionTask reads the package's
            // versionName.
            postjb.put("version", "2.001.001.AC");
            new PostJsonApi(Activity_Home_new.this, global.ServerIP + "Sign", postjb, PM2)
                    .execute("");
        } catch (JSONException e1) {
            e1.printStackTrace();
            // An empty reply takes PM2's data-error path, which offers login again.
            PM2.method_OK("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Home key is consumed here
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads app_version.js with a plain GET and 5-second connect and read timeouts. Timeouts and
     * unknown hosts come back as sentinel strings that onPostExecute turns into dialogs; other I/O
     * errors leave the result empty.
     */
    class CheckVersionTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String myResult = "";
            try {
                String httpUrl = "http://mobile.jobsite.example/app_version.js";
                URL url = new URL(httpUrl);
                HttpURLConnection updateVersion = (HttpURLConnection) url
                        .openConnection();
                updateVersion.setDoInput(true);
                updateVersion.setRequestMethod("GET");
                updateVersion.setConnectTimeout(5000);
                updateVersion.setReadTimeout(5000);
                // getInputStream opens the connection itself, so no explicit connect() is needed
                // here.
                InputStream is = updateVersion.getInputStream();
                BufferedReader in = null;
                StringWriter writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // Reads 1024 chars at a time until the end of the stream; the finally block
                    // closes the stream and disconnects even if reading fails.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                    updateVersion.disconnect();
                }
                myResult = writer.toString();
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                return "TimeoutException";
            } catch (UnknownHostException e) {
                return "UnknownHostException";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // A timeout offers a retry with che 1, which reruns this version check.
            if (result.equals("TimeoutException")) {
                showTimeout(1);
            } else if (result.equals("UnknownHostException")) {
                showNoConnection();
            } else {
                try {
                    JSONObject jb = new JSONObject(result);
                    PackageInfo info;
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // androidMB and versionName are compared as decimal numbers: versionName 2.3
                    // against androidMB 2.4 gives 2.3 < 2.4, so the update dialog opens, while
                    // equal values pass.
                    double checkVersion = Double.parseDouble(jb.getString("androidMB"));
                    double nowVersion = Double.parseDouble(info.versionName);
                    if (nowVersion < checkVersion) {
                        Dialog_B dialog = new Dialog_B(Activity_Home_new.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // The market URI opens the store page for this package, and the
                                // activity finishes before the store starts.
                                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                                finish();
                                startActivity(i);
                            }

                        };
                        dialog.setMessage("目前版本過舊\n請立即更新");
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(false);
                        dialog.show();
                    } else {
                        // Startup branches only when the version is current: the first-use intro,
                        // the signed-in key exchange, or the guest home screen with the badge
                        // count reset to 0.
                        if (new SP_First_Use(Activity_Home_new.this).getIsFirst()) {
                            doIsFirst();
                        } else {
                            if (global.CheckLogin(Activity_Home_new.this)) {
                                // 透過checkkey去連PostServerList
                                checkkey();
                            } else {
                                new set_Badger_Count(Activity_Home_new.this, 0);
                                init();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // An empty or malformed reply is treated like a timeout and offers a retry of
                    // the version check.
                    e.printStackTrace();
                    showTimeout(1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches server_maintain.js the same way as CheckVersionTask, but with an explicit connect()
     * before reading. Its reply decides between the Construction screen and the version check.
     */
    class CheckConstruction extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String myResult = "";
            try {
                String httpUrl = "http://mobile.jobsite.example/server_maintain.js";
                URL url = new URL(httpUrl);
                HttpURLConnection updateVersion = (HttpURLConnection) url
                        .openConnection();
                updateVersion.setDoInput(true);
                updateVersion.setRequestMethod("GET");
                updateVersion.setConnectTimeout(5000);
                updateVersion.setReadTimeout(5000);
                updateVersion.connect();
                InputStream is = updateVersion.getInputStream();
                BufferedReader in = null;
                StringWriter writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                    updateVersion.disconnect();
                }
                myResult = writer.toString();
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                return "TimeoutException";
            } catch (UnknownHostException e) {
                return "UnknownHostException";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (global.isTesting)
                Log.d("appdev.Activity_Home_New.server_maintain", result);

            if (result.equals("TimeoutException")) {
                showTimeout(0);
            } else if (result.equals("UnknownHostException")) {
                showNoConnection();
            } else {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (global.isTesting) {
                        Log.d("appdev.Activity_Home_New.server_maintain", "date1 = " + jb.getString("date1"));
                        Log.d("appdev.Activity_Home_New.server_maintain", "date2 = " + jb.getString("date2"));
                        Log.d("appdev.Activity_Home_New.server_maintain", "msg = " + jb.getString("msg"));
                    }

                    // Both bounds use the yyyy/MM/dd HH:mm pattern, read in the device's default
                    // time zone.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date d1 = sdf1.parse(jb.getString("date1"));
                    Date d2 = sdf1.parse(jb.getString("date2"));
                    Date today = new Date();

                    if (global.isTesting) {
                        Log.d("appdev.Activity_Home_New.server_maintain", "today.getTime() = " + today.getTime());
                        Log.d("appdev.Activity_Home_New.server_maintain", "d1.getTime() = " + d1.getTime());
                        Log.d("appdev.Activity_Home_New.server_maintain", "d2.getTime() = " + d2.getTime());
                    }
                    // Maintenance applies only strictly between date1 and date2: a current time
                    // equal to either bound counts as outside, and the version check runs.
                    if (today.getTime() > d1.getTime() && today.getTime() < d2.getTime()) {
                        Intent con = new Intent(Activity_Home_new.this,
                                Construction.class);
                        Bundle bd = new Bundle();
                        // An empty msg gives Construction only bol=false; otherwise the dates and
                        // message go with bol=true. In both cases this activity finishes.
                        if (jb.getString("msg").equals("")) {
                            bd.putBoolean("bol", false);
                            con.putExtras(bd);
                            startActivity(con);
                            finish();
                        } else {
                            bd.putString("date1", jb.getString("date1"));
                            bd.putString("date2", jb.getString("date2"));
                            bd.putString("msg", jb.getString("msg"));
                            bd.putBoolean("bol", true);
                            con.putExtras(bd);
                            startActivity(con);
                            finish();
                        }
                    } else {
                        new CheckVersionTask().execute("");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, including the empty result left by other I/O
                    // errors, also opens Construction with bol=false.
                    Intent con = new Intent(Activity_Home_new.this,
                            Construction.class);
                    Bundle bd = new Bundle();
                    bd.putBoolean("bol", false);
                    con.putExtras(bd);
                    startActivity(con);
                    finish();
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two-button timeout dialog. che picks the check that the retry button restarts: 0 reruns
     * CheckConstruction and 1 reruns CheckVersionTask, while cancel finishes the activity.
     */
    private void showTimeout(final int che) {
        Dialog_B dialog = new Dialog_B(Activity_Home_new.this) {

            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                if (che == 0) {
                    new CheckConstruction().execute();
                } else if (che == 1) {
                    new CheckVersionTask().execute();
                }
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

    /**
     * One-button dialog shown when the host cannot be resolved; its button finishes the activity.
     */
    private void showNoConnection() {
        Dialog_B dialog = new Dialog_B(Activity_Home_new.this) {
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
     * Loads a whole asset into memory, sized by available(), decodes it as UTF-8 and returns its
     * farmer array. Returns null when the text is not valid JSON or has no farmer array.
     */
    private JSONArray getAssets(Context context, String jsonArray) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonArray);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        JSONArray jsonArray2 = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            jsonArray2 = jsonObj.getJSONArray("farmer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray2;
    }

}
