/*
 * Posts a JSON body to a server API on a background thread and hands the reply text to a
 * Post_method callback on the UI thread. onPreExecute adds the stored key and an "os" field to the
 * caller's JSONObject. doInBackground sends it through post, retries timeouts, and on key errors
 * calls regetkey to sign in again and resend. Failures travel as the strings "notConnection" and
 * "yes123_Timeout", which onPostExecute turns into dialogs instead of calling method_OK. The
 * dialog buttons then report the user's choice through the other Post_method methods.
 */
package com.dorbeDor.api_method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Tool.Activity_OtherLogin;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.apis.Api_ServerMaintain;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The execute parameters are ignored; the String result is either the reply body or one of the
 * failure strings that post returns.
 */
public class PostJsonApi extends AsyncTask<String, Integer, String> {
    private final String USER_AGENT_HEADER_NAME = "User-Agent";
    private Context context;
    private String api; //要POST的api補完
    /**
     * This is the caller's own JSONObject, so the apikey and os fields that onPreExecute puts here
     * are also visible to the caller afterwards.
     */
    private JSONObject jb;
    /**
     * The three-argument constructor fills this with no-op methods; the other constructors take
     * whatever the caller passes.
     */
    private Post_method PM;
    private SP_Mem_States sms;
    private String TAG = "PostJsonApi";
    /**
     * Holds the last dialog built by showOfflineDialog, showRepeatDialog or showFinishDialog; each
     * call replaces it.
     */
    private Dialog_B dialog;
    private int timeoutSecond = 20;
    /**
     * Counts resends after a timed-out post; with maxTimeoutTimes at 3, doInBackground posts at
     * most four times in all.
     */
    private int timeoutTimes = 0;
    private int maxTimeoutTimes = 3;
    /**
     * When true, post turns a non-200 reply into JSON that carries responseCode, so doInBackground
     * can spot a 401; when false, the body is returned as sent.
     */
    boolean checkStatus = true;

    public PostJsonApi(Context context, String api, JSONObject jb) {
        this.context = context;
        this.api = api;
        this.jb = jb;
        // The log tag follows the caller's class: a context of class LoginActivity gives
        // "yabe.LoginActivity". For this, context must not be null.
        this.TAG = "yabe." + this.context.getClass().getSimpleName();
        
        // No-op callbacks let onPostExecute and the dialogs call PM without a null check; the
        // reply is simply dropped.
        PM = new Post_method() {
            @Override
            public void method_OK(String result) {
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }
        };
        sms = new SP_Mem_States(context);
    }

    public PostJsonApi(Context context, String api, JSONObject jb, Post_method PM) {
        this.context = context;
        this.api = api;
        this.jb = jb;
        this.PM = PM;
        this.TAG = "yabe." + this.context.getClass().getSimpleName();
        sms = new SP_Mem_States(context);
    }

    public PostJsonApi(Context context, String api, JSONObject jb, Post_method PM, boolean checkStatus) {
        this.context = context;
        this.api = api;
        this.jb = jb;
        this.PM = PM;
        this.TAG = "yabe." + this.context.getClass().getSimpleName();
        this.checkStatus = checkStatus;
        if (checkStatus) {
            timeoutSecond = 0;
        }

        sms = new SP_Mem_States(context);
    }

    public PostJsonApi(boolean isnull, Context context, String api, JSONObject jb, Post_method PM) {
        // With checkStatus false, post returns non-200 bodies unchanged, without the responseCode
        // field that doInBackground checks.
        this.checkStatus = false;
        this.context = context;
        this.api = api;
        this.jb = jb;
        this.PM = PM;
        this.TAG = "yabe." + this.context.getClass().getSimpleName();

        sms = new SP_Mem_States(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // This runs on the UI thread before doInBackground serialises jb, so the key added
            // here is the one sent; a refreshed key is added later by regetkey instead.
            if (global.CheckLogin(context)) {
                jb.put("apikey", sms.getKey());
            }
            // An os value the caller already supplied is kept; only a missing one is filled in.
            if (!jb.has("os")) {
                jb.put("os", "android");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (global.isTesting) {

            Log.d(TAG + " api: ", api);
            Log.d(TAG + " jb=: ", jb.toString());
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = post(api, jb.toString());
        // Only timeouts are resent. Trace: the first post and three timeouts push timeoutTimes
        // from 0 to 3, which ends the loop, with a fourth timeout result kept.
        while (result.equals("yes123_Timeout") && timeoutTimes < maxTimeoutTimes) {
            result = post(api, jb.toString());
            timeoutTimes++;
        }
        try {
            // An empty result is skipped here, and the two failure strings make the JSONObject
            // parse throw, so all three are returned unchanged.
            if (result.length() > 0) {
                JSONObject js = new JSONObject(result);
                // An error is a Status other than OK, or a responseCode of 401 that post added
                // while checkStatus was true.
                if ((js.has("Status") && !js.getString("Status").equals("OK"))
                        || (js.has("responseCode") && js.getString("responseCode").equals("401"))) {
                    String err = "";
                    // ErrorMessage wins over responseCode: a 401 whose body holds ErrorMessage "x"
                    // is matched on "x", not "401". If both are missing, getString throws and the
                    // reply is returned as is.
                    if (js.has("ErrorMessage")) {
                        err = js.getString("ErrorMessage");
                    } else {
                        err = js.getString("responseCode");
                    }
                    if ("011".equals(err) || "401".equals(err)
                            || "010".equals(err)
                            || "key is Error!".equals(err)
                            ) {
                        // The reply to the resent request replaces result and is not checked
                        // again, so a second key failure goes straight to method_OK.
                        result = regetkey(context, api, jb.toString());
                    } else if ("012".equals(err) || "013".equals(err)) {
                        // NEW_TASK is required because context may not be an Activity. The error
                        // reply still goes on to onPostExecute after the screen opens.
                        Intent it = new Intent(context, Activity_OtherLogin.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                        return result;
                    }
                }
            }

        } catch (JSONException e) {
            if (global.isTesting) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the reply body, "notConnection" (also for any other failed request),
     * "yes123_Timeout", or "" when reading or parsing the reply fails. Callers compare these
     * exact strings.
     */
    private String post(String url, String json) {
        global.openTestapi();
        try {
            String responseStr = "";
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            //加入User-Agent
            Request request = new Request.Builder()
                    .removeHeader(USER_AGENT_HEADER_NAME)
                    .addHeader(USER_AGENT_HEADER_NAME, global.header_str(context))
                    .url(url)
                    .post(body)
                    .build();
            Response response = null;
            try {
                // This is a blocking call on the background thread, using the shared client from
                // OkHttpClientManager.
                response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            } catch (UnknownHostException | ConnectException e) {
                return "notConnection";
            } catch (SocketTimeoutException e) {
                if (global.isTesting) {
                    Log.e("yabelobe", "yes123_Timeout");
                }
                return "yes123_Timeout";
            } catch (IOException e) {
                e.printStackTrace();
                return "notConnection";
            }
            if (response != null && response.code() != 200 && checkStatus) {
                JSONObject jb;
                // A 204 has no body to parse, so an empty object carries only responseCode;
                // otherwise the code is merged into the error body, e.g. {"ErrorMessage":"x"} with
                // 401 becomes {"ErrorMessage":"x","responseCode":401}.
                if (response.code() == 204) {
                    jb = new JSONObject();
                } else {
                    // A non-JSON error body makes this throw, and the method then returns "".
                    jb = new JSONObject(response.body().string());
                }
                jb.put("responseCode", response.code());
                responseStr = jb.toString();
            } else if (response != null) {
                // A 200 reply, and any status when checkStatus is false, is returned as its
                // unchanged body text.
                responseStr = response.body().string();
            }
            return responseStr;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends two posts to v1/Sign: an empty one to obtain "ts", then id, rd, ts and version to
     * obtain a new key. The key is then stored, gcm_regist runs, and the original request is
     * resent. Any JSONException returns the reply that could not be used (e.g. "yes123_Timeout").
     */
    public String regetkey(Context context, String api, String jb) {
        String result = "";
        SP_Mem_States sms = new SP_Mem_States(context);
        if (global.isTesting) {
            Log.d(TAG, "regetkey: ");
        }
        try {

            // The first Sign call has an empty body, and its reply must contain ts; otherwise the
            // JSONException path returns this reply, e.g. "yes123_Timeout".
            result = post(global.ServerIP + "v1/Sign", "");
            JSONObject jb1 = new JSONObject(result);

            JSONObject js = new JSONObject();

            js.put("id", sms.getmsg());
            // global.getrd computes rd from the upper-cased mix id, the sign id and the server ts,
            // joined in that order.
            js.put("rd", global.getrd((sms.getMixId().toUpperCase() + sms.get_sign_id() + jb1.getString("ts"))));
            js.put("ts", jb1.getString("ts"));
            js.put("version", "2.001.001.AC");

            result = post(global.ServerIP + "v1/Sign", js.toString());
            JSONObject keyJb = new JSONObject(result);
            if (keyJb.toString().length() > 0) {
                JSONObject keyErrJb = new JSONObject(keyJb.toString());
                if ((keyErrJb.has("Status") && !keyErrJb.getString("Status").equals("OK"))
                        || (keyErrJb.has("responseCode") && keyErrJb.getString("responseCode").equals("401"))) {
                    String err = "";
                    if (keyErrJb.has("ErrorMessage")) {
                        err = keyErrJb.getString("ErrorMessage");
                    } else {
                        err = keyErrJb.getString("responseCode");
                    }
                    // Codes 012 and 013 open Activity_OtherLogin here as well, but execution still
                    // continues to the key lookup below.
                    if ("012".equals(err) || "013".equals(err)) {
                        Intent it = new Intent(this.context, Activity_OtherLogin.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(it);
                    }
                }
            }
            // An error reply has no key, so getString throws and the method returns that error
            // reply without storing a key or resending.
            sms.setKey(keyJb.getString("key"));
            new gcm_regist(context);
            // jb is the already serialised original request; only its apikey is replaced before
            // the resend.
            JSONObject j = new JSONObject(jb);
            j.put("apikey", keyJb.getString("key"));
            result = post(api, j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (global.isTesting) {
            Log.d(TAG, result);
        }

        // Timeout is checked first. For either failure string, method_OK is not called; every
        // other result, including "" and error JSON, goes to method_OK.
        if (isTimeout(result)) {
            showRepeatDialog();
        } else if (!isConnection(result)) {
            PM.method_OK(result);
        }
    }

    public boolean isTimeout(String result) {
        if (result.equals("yes123_Timeout")) {
            if (global.isTesting) {
                Log.d(TAG, "yes123_Timeout-yes123_Timeout-yes123_Timeout-yes123_Timeout");
            }
            return true;
        }
        return false;
    }

    /**
     * Besides testing for "notConnection", this shows UI. If a network is active, it creates
     * Api_ServerMaintain, whose doOther shows the offline dialog; if not, CheckNetwork shows its
     * own dialog.
     */
    public boolean isConnection(String result) {

        if (result.equals("notConnection")) {
            if (global.isTesting) {
                Log.d(TAG, "notConnection-notConnection-notConnection-notConnection");
            }
            if (CheckNetwork()) {
                new Api_ServerMaintain(context) {
                    @Override
                    protected void doOther() {
                        showOfflineDialog();
                    }
                };
            }
            return true;
        }
        return false;
    }

    private void showOfflineDialog() {
        dialog = new Dialog_B(context) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                // method_notConnection fires only when the user confirms this dialog.
                PM.method_notConnection();
            }
        };
        dialog.setMessage("網路連線異常\n請確認網路狀態");
        dialog.setPositiveText("確認");
        // Alpha 178 of 255 gives a backdrop of black that is about 70% opaque.
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
    }

    /**
     * This only reports the user's choice. It does not post again, and an AsyncTask instance
     * cannot be executed a second time.
     */
    public void showRepeatDialog() {
        dialog = new Dialog_B(context) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                PM.method_Timeout_OK();
            }

            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
                PM.method_Timeout_Cancel();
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
     * The OK button finishes the context, so context must be an Activity; otherwise the cast
     * throws when the button is pressed.
     */
    public void showFinishDialog() {
        dialog = new Dialog_B(context) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                ((Activity) PostJsonApi.this.context).finish();
            }
        };
        dialog.setMessage("連線逾時\n請確認網路狀態");
        dialog.setPositiveText("確認");
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
    }

    /**
     * Returns true when any network is active. When none is, it shows a dialog whose OK button
     * finishes the context, which again must be an Activity.
     */
    private boolean CheckNetwork() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo temp = conn.getActiveNetworkInfo();
        if (temp != null)// 有連接wifi或有開啟行動網路都會屬於True
            return true;
        else {
            Dialog_B dialog = new Dialog_B(context) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    ((Activity) PostJsonApi.this.context).finish();
                }
            };
            dialog.setMessage("請先連線至網路");
            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog.openTwo(false);
            dialog.show();
            return false;
        }
    }


}
