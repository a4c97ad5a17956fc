/*
 * Runs the account-and-password sign-in screen. login() hands the typed username and password to
 * Api_Login, and a reply with code 0 leads to getkey(). getkey() goes through Api_Sign, and
 * LogIn() stores the resulting key and closes the screen with RESULT_OK. The shared loading view
 * vl is started once in login() and keeps running through getkey() until LogIn(), an error dialog,
 * a timeout cancel or a lost connection stops it. After a good key, LogIn() broadcasts the login,
 * uploads jobs saved on the device and, when instant messaging is enabled, may ask for overlay
 * permission before finishing.
 */
package com.dorbeDor.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_CertAgreeSend;
import com.dorbeDor.apis.Api_HidePData;
import com.dorbeDor.apis.Api_Login;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_main extends BaseActivity {
    /**
     * Back cancels, Add leaves for member sign-up, and Login starts the request chain.
     */
    ImageButton IB_Back, IB_Add, IB_Login;

    EditText ET_Username, ET_Password;

    ImageView IV_EyePassword;

    /**
     * One loading view shared by login(), getkey() and LogIn(). Each ending path of the chain
     * calls stop() on it.
     */
    View_Loading vl;

    TextView TV_Forget;

    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        vl = new View_Loading(this);

        IB_Back = findViewById(R.id.IB_Back);
        IB_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees RESULT_CANCELED. The success paths in LogIn() set RESULT_OK
                // instead.
                Login_main.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        IB_Add = findViewById(R.id.IB_Add);
        IB_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up opens the verification screen in ADDMEM mode with empty mobile and id.
                // Finishing here means Back from there does not return to this screen.
                Intent it = new Intent(Login_main.this, Activity_Verification.class);
                it.putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM);
                it.putExtra("mobile", "");
                it.putExtra("id", "");

                Login_main.this.startActivity(it);
                Login_main.this.finish();
            }
        });

        IB_Login = findViewById(R.id.IB_Login);
        IB_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                login();
            }
        });

        ET_Username = findViewById(R.id.ET_Username);

        ET_Password = findViewById(R.id.ET_Password);
        ET_Password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ET_Password.setHint("");
                } else {
                    ET_Password.setHint(R.string.Password_Hint);
                }
            }
        });

        // A one-element array holds the visibility state, because the anonymous listener below can
        // only capture effectively final locals but still needs to flip the value on each tap.
        final boolean[] ispwd = {false};

        IV_EyePassword = findViewById(R.id.IV_EyePassword);
        IV_EyePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ispwd[0] = !ispwd[0];

                // Each tap swaps the field between two input types and swaps the eye icon to
                // match, so the pair always stays in step with ispwd[0].
                if (ispwd[0])
                {
                    ET_Password.setInputType(145);
                    IV_EyePassword.setImageResource(R.drawable.icon_eyes_colse);

                } else {
                    ET_Password.setInputType(129);
                    IV_EyePassword.setImageResource(R.drawable.icon_eyes_open);

                }
                //最後補上移動Cursor到最後方的程式
                ET_Password.setSelection(ET_Password.getText().length());
            }
        });

        TV_Forget = findViewById(R.id.TV_Forget);
        TV_Forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login_main.this.startActivity(new Intent(Login_main.this, Login_getpassword.class));
            }
        });

        findViewById(R.id.RL_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is built only for what its constructor does on a background tap. The
                // reference is not kept.
                hideIME ime = new hideIME(Login_main.this);
            }
        });

        TV_Forget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Finger down or moving shows the darker blue, and release restores the lighter
                // one. Returning false leaves the event unconsumed, so the click listener set
                // above still opens the password screen.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TV_Forget.setTextColor(Color.rgb(0, 127, 217));
                } else {
                    TV_Forget.setTextColor(Color.rgb(10, 67, 107));
                }

                return false;
            }
        });

        SP_Json_data2 sp_json_data2 = new SP_Json_data2(this);
        String prompt = sp_json_data2.getLogin_Prompt();
        // The prompt strip is shown only for a non-empty stored prompt. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (prompt.length() > 0) {
            findViewById(R.id.LL_Prompt).setVisibility(View.VISIBLE);
            TextView TV_Prompt = findViewById(R.id.TV_Prompt);
            TV_Prompt.setText(prompt);
        }
    }

    // 帳號密碼登入取得key
    private void login() {

        // Each reply is dispatched on its code. "0" continues to getkey() with vl still running.
        // "18" offers to send an agreement to the returned email address. "7" and "8" only stop
        // loading. Any other code shows the server's msg.
        Post_method pm = new Post_method() {
            @Override
            public void method_OK(String result) {
                try {

                    final JSONObject jb = new JSONObject(result);

                    // After every branch, including code 0, the reply's id is read below. A reply
                    // without id throws here and lands in the catch, which shows the re-login
                    // dialog.
                    if (jb.getString("code").equals("0")) {
                        getkey();

                    } else if (jb.getString("code").equals("18")) {
                        vl.stop();
                        Dialog_B d = new Dialog_B(Login_main.this){
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                this.dismiss();
                                try {
                                    // id and email_addr come from the same reply jb, which is why
                                    // jb is final. getString throws a checked JSONException that
                                    // cannot leave this listener, so it is caught here.
                                    new Api_CertAgreeSend(Login_main.this, jb.getString("id"),
                                            jb.getString("email_addr"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        d.setMessage(jb.getString("msg"));
                        d.setPositiveText("寄送範本");
                        d.openTwo(false);
                        d.setDialogBackgroundColor(Color.argb(178,0,0,0));

                        d.show();

                    } else if (jb.getString("code").equals("7") || jb.getString("code").equals("8")) {
                        vl.stop();
                    } else {
                        vl.stop();
                        Dialog_B d = new Dialog_B(Login_main.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                this.dismiss();
                            }
                        };

                        d.setMessage(jb.getString("msg"));
                        d.openTwo(false);
                        d.setDialogBackgroundColor(Color.argb(178,0,0,0));

                        d.show();
                    }

                    // Log埋點新增 userid
                    String userIdStr = "" + jb.getString("id");

                    // 儲存 userId 到 SharedPreferences
                    saveGaUserId(userIdStr);

                    // 設定 FirebaseAnalytics 的 UserId
                    if (userIdStr != null && !userIdStr.isEmpty()) {
                        // Only a non-empty id is saved through saveGaUserId() and set as the
                        // analytics user id. An empty id leaves both untouched.
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Login_main.this);
                        mFirebaseAnalytics.setUserId(userIdStr); // Set the userId here
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    vl.stop();
                    Dialog_B d = new Dialog_B(Login_main.this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                        }
                    };

                    // Reached when the reply is not valid JSON or lacks code, msg or id. Loading
                    // stops and the user is asked to log in again.
                    d.setMessage("請重新登入");
                    d.openTwo(false);
                    d.setDialogBackgroundColor(Color.argb(178,0,0,0));

                    d.show();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Retry re-runs login() from the top. It reads the current field text again and
                // calls vl.start() again.
                login();
            }

            @Override
            public void method_Timeout_Cancel() {
                vl.stop();
            }

            @Override
            public void method_notConnection() {
                // The screen closes without setResult, so the caller gets the default
                // RESULT_CANCELED.
                vl.stop();
                finish();
            }
        };

        vl.start();
        // pm is handed to the request, and the flow continues only in pm's callbacks. The
        // Api_Login reference itself is not used again.
        Api_Login api_login = new Api_Login(this, ET_Username.getEditableText().toString(), ET_Password.getEditableText().toString(), pm);
    }

    // 取得key
    private void getkey() {
        // Timeout retry calls getkey() again. Cancel stops loading without closing the screen.
        Post_method post = new Post_method() {
            @Override
            public void method_OK(String result) {

                LogIn(result);
            }

            @Override
            public void method_Timeout_OK() {

                getkey();
            }

            @Override
            public void method_Timeout_Cancel() {

                vl.stop();
            }

            @Override
            public void method_notConnection() {

                vl.stop();
                finish();
            }
        };

        Api_Sign api_s = new Api_Sign(this, post) {
            @Override
            protected void LogInMethod(final Context context, String msg, final String result) {
                Dialog_B d = new Dialog_B(Login_main.this){
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        this.dismiss();
                        LogIn(result);
                    }
                };

                d.openTwo(false);
                d.setMessage(msg);
                d.setDialogBackgroundColor(Color.argb(178,0,0,0));

                d.show();
            }
        };
    }

    // 登入
    private void LogIn(String result) {

        try {

            // Api_Sign answers "" while the stored key is under six hours old: that key stands.
            JSONObject mjb = result.isEmpty() ? new JSONObject().put("key", new SP_Mem_States(this).getKey()) : new JSONObject(result);

            // Stopping here, before the ErrorMessage test, ends loading for both outcomes.
            vl.stop();

            // 登入成功
            if (mjb.has("ErrorMessage") == false) {

                // The key is stored only when the reply has no ErrorMessage. With an ErrorMessage
                // nothing further runs: no dialog appears, and the screen stays open with loading
                // stopped.
                SP_Mem_States sp_mem_states = new SP_Mem_States(this);
                sp_mem_states.setKey(mjb.getString("key"));

                // Any receiver registered for this action string gets login=true.
                Intent it = new Intent("Activity_Home.Receiver");
                it.putExtra("login", true);
                sendBroadcast(it);

                //隱私權不在顯示
                Api_HidePData api_hpd = new Api_HidePData(this);
                api_hpd.login();

                DBUtility dbUtility = new DBUtility(this);
                final ArrayList<SaveJobModel> sjmArr = dbUtility.getSaveJobList();

                if (sjmArr.size() > 0) {
                    // The two arrays are parallel, so index i in each belongs to the same saved
                    // job. For example, jobs (p1,s1) and (p2,s2) give PlistArr [p1,p2] and
                    // SubTypeArr [s1,s2].
                    JSONArray PlistArr = new JSONArray();
                    JSONArray SubTypeArr = new JSONArray();

                    for (int i = 0; i < sjmArr.size(); i++) {
                        PlistArr.put(sjmArr.get(i).p_id);
                        SubTypeArr.put(sjmArr.get(i).sub_id);
                    }

                    Post_method post =new Post_method() {
                        @Override
                        public void method_OK(String result) {
                            // The local table is cleared only after a successful upload. Timeouts
                            // and no connection keep the rows for the next login, and unlike
                            // login() and getkey() they do not retry. Every callback closes
                            // dbUtility, and so does the branch with no saved jobs.
                            dbUtility.DelSaveJobTable();
                            dbUtility.close();
                        }

                        @Override
                        public void method_Timeout_OK() {
                            dbUtility.close();
                        }

                        @Override
                        public void method_Timeout_Cancel() {
                            dbUtility.close();
                        }

                        @Override
                        public void method_notConnection() {
                            dbUtility.close();
                        }
                    };
                    new Api_Action(this, false, PlistArr, SubTypeArr, post);
                } else {
                    dbUtility.close();
                }

                // 即時通訊的浮動圖示
                SP_Json_data2 sp_json_data2 = new SP_Json_data2(this);
                boolean flag = sp_json_data2.getSipCanUse();
                // 有開放才做以下判斷
                if (flag) {
                    // The overlay check runs only when instant messaging is enabled. Every branch
                    // ends with RESULT_OK and finish(), and the dialog path defers that until a
                    // button is pressed.
                    boolean noPermission = !Settings.canDrawOverlays(Login_main.this);
                    if (noPermission) {
                        Dialog_B d = new Dialog_B(this){
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                //啟動 Settings
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + Login_main.this.getPackageName()));
                                // The settings screen is launched with request code 0, and this
                                // screen finishes right after.
                                Login_main.this.startActivityForResult(intent, 0);

                                Login_main.this.setResult(RESULT_OK);
                                Login_main.this.finish();
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                                Login_main.this.setResult(RESULT_OK);
                                Login_main.this.finish();
                            }
                        };

                        d.setMessage("「即時通訊」需允許通話視窗優先顯示，請設定允許顯示在其他應用程式上層");
                        d.setPositiveText("設定");
                        d.setNegativeText("取消");
                        d.setDialogBackgroundColor(Color.argb(178,0,0,0));
                        d.openTwo(true);

                        d.show();
                    }else {

                        setResult(RESULT_OK);
                        finish();
                    }
                }else {
                    setResult(RESULT_OK);
                    finish();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the private preferences file GaUserIdPrefs under key gaUserId, replacing any
     * earlier value. apply() makes the write asynchronous. A null or empty id is skipped, so the
     * previous value stays.
     */
    private void saveGaUserId(String gaUserId) {
        // 儲存 gaUserId 只有非空值才儲存
        if (gaUserId != null && !gaUserId.isEmpty()) {
            Log.e("devtag", "(待儲存)gaUserId: " + gaUserId); // 在儲存前印出 gaUserId
            SharedPreferences sharedPreferences = getSharedPreferences("GaUserIdPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("gaUserId", gaUserId); // 存儲 userId
            editor.apply(); // 使用 apply 方法非同步儲存
        }
    }
}
