/*
 * Refreshes the member's sign-in session at most every six hours and applies the server's verdict.
 * The constructor compares now with the login time saved in SP_Mem_States; past six hours it posts
 * the version to v1/Sign to get a timestamp, and getkey then posts a second request built from
 * stored ids and that timestamp. Depending on the reply it stores the new key and refreshes
 * dependent data, logs out and returns to the login screen, or shows the server's message. Within
 * six hours it only refreshes the server list and search history and calls method_OK with an empty
 * string.
 */
package com.dorbeDor.apis;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Sign {
    /**
     * Created in the constructor and reused by getkey, LogIn and LogOut, so those rely on
     * construction having run first.
     */
    SP_Mem_States sp;

    /**
     * 單純登入不干擾
     *
     * @param mContext
     * @param Post_method
     */
    public Api_Sign(final Context mContext, final Post_method Post_method) {

        Log.e("yabelove", "進入Api_Sign()");

        sp = new SP_Mem_States(mContext);


        //取得上次紀錄登錄的時間
        String oldTime = sp.getLoginTime();
        //設定格式
        SimpleDateFormat smf_old = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        //新的
        Date now_Date = new Date();

        try {
            // The saved time must match the pattern LogIn writes; otherwise ParseException is only
            // logged, neither branch runs and Post_method is never called.
            Date oldTime_2 = smf_old.parse(oldTime);
            // 21600000 ms is 6 h × 60 min × 60 s × 1000; a login 7 hours ago gives 25200000, which
            // starts a new sign-in.
            long l = now_Date.getTime() - oldTime_2.getTime();
            //60*60*6*1000
            if (l > (21600000)) {

                JSONObject object = new JSONObject();

                try {
                    object.put("version", "2.001.001.AC");//版本
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostJsonApi Post_Key = new PostJsonApi(mContext, global.ServerIP + "v1/Sign", object) {
                    @Override
                    protected void onPostExecute(String s) {
                        // These two sentinel strings end the flow silently, without calling
                        // Post_method.
                        if (s.equals("notConnection")) {
                            return;
                        }
                        if (s.equals("yes123_Timeout")) {
                            return;
                        }
                        // Any other reply is treated as the first sign-in response and must
                        // contain ts, or getkey only logs a JSONException.
                        getkey(mContext, s, Post_method);
                    }
                };
                Post_Key.execute();
                // Returns so the recent-login refresh below does not also run.
                return;
            }
            //沒有超過6H
            new PostServerList(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new Api_History(mContext).getSearchData();
            // Called synchronously from the constructor, before the server list task finishes.
            Post_method.method_OK("");
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    /**
     * 取得KEY
     *
     * @param mContext
     * @param s
     * @param post_method
     */
    private void getkey(final Context mContext, String s, final Post_method post_method) {

        try {
            JSONObject object = new JSONObject(s);
            JSONObject Object = new JSONObject();
            Object.put("id", sp.getmsg());
            // rd is global.getrd over the uppercased mix id, the sign id and the server ts
            // concatenated in that order; ts is sent back alongside it.
            Object.put("rd", global.getrd(sp.getMixId().toUpperCase() + sp.get_sign_id() + object.getString("ts")));
            Object.put("ts", object.getString("ts"));
            Object.put("version", "2.001.001.AC");//版本
            // This still carries the previous login time, because LogIn only updates it after this
            // reply arrives.
            Object.put("logintime", sp.getLoginTime());//上次登入時間
            // post_method goes to PostJsonApi, and this override calls super.onPostExecute at its
            // end, after its own handling.
            PostJsonApi Post_Key = new PostJsonApi(mContext, global.ServerIP + "v1/Sign", Object, post_method) {
                @Override
                protected void onPostExecute(String s) {
                    try {
                        if (global.isTesting) {
                            Log.e("yabelove", "Sign > getkey()");
                        }
                        JSONObject ob = new JSONObject(s);
                        //沒有要干擾的標籤
                        if (!(ob.has("showMsg") && ob.getBoolean("showMsg"))) {
                            if (ob.has("ErrorMessage")) {

                                if (ob.has("ErrorMessage") && ob.getString("ErrorMessage").equals("SignOut")) {
                                    Log.e("yabelove", "sign have ErrorMesssage");
                                    // Logout runs before the login screen opens, so local state is
                                    // cleared first.
                                    LogOut(mContext);

                                    Intent intent = new Intent(mContext, Login_main.class);
                                    // No NEW_TASK flag is added here, so this start expects
                                    // mContext to be an Activity; SINGLE_TOP reuses Login_main if
                                    // it is already on top.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(intent);

                                } else {

                                    // For any other error, logout waits until the user confirms
                                    // the dialog.
                                    Dialog_B d = new Dialog_B(mContext) {
                                        @Override
                                        protected void ok_BtnkListener() {
                                            super.ok_BtnkListener();
                                            dismiss();
                                            LogOut(mContext);

                                            Intent intent = new Intent(mContext, Login_main.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            mContext.startActivity(intent);

                                        }
                                    };
                                    d.openTwo(false);
                                    d.setMessage("資料錯誤，請重新登入");
                                    d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                                    d.show();

                                }
                            } else {
                                Log.e("yabelove", "sign no ErrorMesssage");

                                // The reply must contain key here; a missing key throws
                                // JSONException, which is only logged.
                                LogIn(mContext, ob.getString("key"));
                            }
                        } else {
                            //有要干擾的標籤
                            //強制登出
                            if (ob.getString("sign").equals("SignOut")) {
                                // With showMsg true and sign SignOut, logout runs immediately and
                                // the dialog, showing the server's Msg, only navigates to login.
                                LogOut(mContext);
                                Dialog_B d = new Dialog_B(mContext) {
                                    @Override
                                    protected void ok_BtnkListener() {
                                        super.ok_BtnkListener();
                                        dismiss();

                                        Intent intent = new Intent(mContext, Login_main.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        mContext.startActivity(intent);

                                    }
                                };
                                d.openTwo(false);
                                d.setMessage(ob.getString("Msg"));
                                d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                                d.show();
                            } else {

                                // The key is stored before LogInMethod shows Msg; subclasses
                                // overriding LogInMethod also receive the raw JSON.
                                LogIn(mContext, ob.getString("key"));

                                LogInMethod(mContext, ob.getString("Msg"), s);
                            }
                        }

                    } catch (JSONException e) {
                        // A JSON error is only logged; super.onPostExecute still runs afterwards.
                        e.printStackTrace();
                    }

                    super.onPostExecute(s);
                }
            };
            Post_Key.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 顯示伺服器回傳的訊息，可覆寫
     *
     * @param mContext
     * @param message
     * @param json
     */
    protected void LogInMethod(Context mContext, String message, String json) {

        // Default display: a single-button dialog that just dismisses, with the JSON unused.
        Dialog_B d = new Dialog_B(mContext) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                dismiss();
            }
        };
        d.openTwo(false);
        d.setMessage(message);
        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        d.show();
    }

    /**
     * 登入
     *
     * @param mContext
     * @param key
     */
    private void LogIn(Context mContext, String key) {


        //儲存key
        sp.setKey(key);

        //更新時間
        SimpleDateFormat smf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        // Written in the same pattern the constructor parses, which keeps the six-hour check
        // working on the next call.
        Date newDate = new Date();
        String newTime = smf.format(newDate);
        sp.setLoginTime(newTime);

        //取得Log層
        if (new SP_First_Use(mContext).is_first_login()) {
            // Api_Log init runs only while SP_First_Use reports a first login.
            new Api_Log(mContext).init();
        }

        //gcm註冊
        new gcm_regist(mContext);

        //更新伺服器列表
        new PostServerList(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //更新搜尋紀錄
        new Api_History(mContext).getSearchData();


    }

    /**
     * 登出
     *
     * @param mContext
     */
    private void LogOut(final Context mContext) {

        //清除token
        Post_method Post_method = new Post_method() {
            @Override
            public void method_OK(String result) {
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_Timeout_OK() {

            }
        };
        try {
            JSONObject object = new JSONObject();
            // The token is read into the request before sp.logout runs below, so it carries the
            // current value even if logout clears it.
            object.put("devid", sp.getToken());
            object.put("os", "android");
            object.put("action", "del");
            object.put("intype", "cl");
            PostJsonApi Post_Register = new PostJsonApi(mContext, global.ServerIP2 + "Register", object, Post_method);
            // The callbacks ignore the result, and local state is cleared whether or not this
            // deletion succeeds.
            Post_Register.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sp.logout();
        // The server list is fetched again after the logged-out state is saved.
        new PostServerList(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //badge
        new set_Badger_Count(mContext, 0);

        //delete Database
        DBUtility db = new DBUtility(mContext);
        // Deletes the local table and closes the helper straight away.
        db.DelTable();
        db.close();


        //Cancel Notification
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted.
        notificationManager.cancelAll();

    }
}
