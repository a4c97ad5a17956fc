/*
 * Posts a JSON body to an endpoint on a background thread and routes the parsed reply to a
 * ResponseInterface. The constructor adds the stored member key and an os field to the caller's
 * own JSONObject, then logs a copy without the key. doInBackground calls httppost, which turns
 * timeouts and unknown hosts into marker fields in the result, and it retries timeouts a limited
 * number of times. onPostExecute then shows a retry dialog or a network-check dialog, passes on a
 * pop message, or hands the result to onPostResponse.
 */
package com.dorbeDor.api_method.nv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.login.Login_main;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class PostApiClass extends AsyncTask<Void, Void, JSONObject> {
    Context mContext;
    String postApi;
    JSONObject postJsonObj;
    ResponseInterface mInterface;
    /**
     * Counts retries after the first attempt; with maxTimeoutTimes at 3, the request is sent at
     * most four times.
     */
    int timeoutTimes = 0;
    int maxTimeoutTimes = 3;

    public PostApiClass(Context mContext, String postApi, JSONObject postJsonObj, ResponseInterface mInterface) {
        this.mContext = mContext;
        this.postApi = postApi;
        this.postJsonObj = postJsonObj;
        this.mInterface = mInterface;

        SP_Mem_States sp_mem_states = new SP_Mem_States(mContext);
        try {
            // The key is added only when one is stored, while os is set every time. Both writes
            // change the object the caller passed, so a retry that reuses it puts the same fields
            // again.
            if (!sp_mem_states.getKey().isEmpty())
                postJsonObj.put("key", sp_mem_states.getKey());
            postJsonObj.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 記錄時不帶會員 key
        JSONObject logJsonObj = new JSONObject();
        try {
            // Copying through toString lets the key be removed for the log without touching the
            // body that is sent.
            logJsonObj = new JSONObject(postJsonObj.toString());
            logJsonObj.remove("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("yabe.PostApiClass", "postApi: " + postApi + "\npostJsonObj: " + logJsonObj);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject resultJsonObj = httppost(postApi, postJsonObj);
        // Example: two timeouts followed by a reply leave timeoutTimes at 2 and return the reply.
        // Four timeouts in a row return the timeout marker.
        while ("yes123_Timeout".equals(resultJsonObj.optString("yes123Error")) && timeoutTimes < maxTimeoutTimes) {
            timeoutTimes++;
            resultJsonObj = httppost(postApi, postJsonObj);
        }

        return resultJsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject resultJsonObj) {
        super.onPostExecute(resultJsonObj);

        Log.e("yabe.PostApiClass", "result: " + resultJsonObj);
        // Retry in the dialog starts a fresh task whose retry counter starts again at zero; cancel
        // reports onPostTimeOutCancel.
        if ("yes123_Timeout".equals(resultJsonObj.optString("yes123Error"))) {

            Dialog_B alertDialog = new Dialog_B(mContext) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    new PostApiClass(mContext, postApi, postJsonObj, mInterface).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                protected void cancal_BtnListener() {
                    super.cancal_BtnListener();
                    mInterface.onPostTimeOutCancel();
                }
            };
            alertDialog.setMessage("網路連線逾時是否重試");
            alertDialog.openTwo(true);
            alertDialog.show();

        } else if ("notConnection".equals(resultJsonObj.optString("yes123Error"))) {
            Dialog_B dialog_b = new Dialog_B(mContext) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    Intent intent = new Intent(mContext, Login_main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            };
            dialog_b.setMessage("請確認網路狀態。");
            dialog_b.show();

        } else {
            try {
                // Only the first element of a non-empty pop array is read. Its sendNotify and
                // popLogOut fields must both be present, because getBoolean throws JSONException
                // otherwise and control lands in the error dialog below.
                if (resultJsonObj.has("pop") && resultJsonObj.getJSONArray("pop").length() > 0) {
                    JSONObject popOBJ = resultJsonObj.getJSONArray("pop").getJSONObject(0);

                    if (popOBJ.getBoolean("sendNotify"))
                        sendErrorLine(resultJsonObj.toString());

                    // When popLogOut is true, neither callback runs.
                    if (popOBJ.getBoolean("popLogOut")) {
                        // 需登出時不做處理
                    } else {
                        mInterface.onPostPopMsg(popOBJ);
                    }

                } else {
                    mInterface.onPostResponse(resultJsonObj);
                }
            } catch (JSONException e) {
                // Any JSON error while handling pop reports the full result through sendErrorLine
                // and asks the user to try again; OK calls onPostTimeOutCancel.
                sendErrorLine(resultJsonObj.toString());
                Dialog_B dialog_b = new Dialog_B(mContext) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        mInterface.onPostTimeOutCancel();
                    }
                };
                dialog_b.setMessage("請重新嘗試。");
                dialog_b.show();
                e.printStackTrace();
            }
        }

    }

    private void sendErrorLine(String response) {
        // The report joins the endpoint, the request body as sent and the response, separated by
        // blank lines.
        new Api_LineNotify("= Android =\n\n" + postApi + "\n\n" + postJsonObj.toString() + "\n\n" + response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private JSONObject httppost(String URL, JSONObject jsonObject) {
        // Starts empty, so a failure that is not mapped to a marker returns {} and reaches
        // onPostResponse as an empty object.
        JSONObject jsonobj = new JSONObject();
        try {
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(URL)
                        .post(body)
                        .build();
                // Runs synchronously on the task's worker thread through the shared OkHttp client.
                // A body that is not JSON throws JSONException, which the outer catch absorbs, so
                // it also yields the empty object.
                Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
                String jsonString = response.body().string();
                jsonobj = new JSONObject(jsonString);

            } catch (SocketTimeoutException e) {// timeout
                // Socket read timeouts and connect timeouts map to the same timeout marker, which
                // doInBackground retries.
                jsonobj.put("yes123Error", "yes123_Timeout");

            } catch (ConnectTimeoutException e) {// timeout
                jsonobj.put("yes123Error", "yes123_Timeout");

            } catch (UnknownHostException e) {
                jsonobj.put("yes123Error", "notConnection");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

}
