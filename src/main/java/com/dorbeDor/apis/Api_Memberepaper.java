/*
 * Reads and changes a member's two subscription settings on global.IMServer, both requests
 * carrying the apikey stored in SP_Mem_States. API_Subscribe_Status issues a GET, scans the
 * "setting" array for the jobs_epaper and edm entries and hands their subscribe values to the
 * caller's callback. API_Subscribe_Set posts a new value for one e_type and leaves the reply to
 * the caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_Memberepaper {

    public interface SubscribeStatusCallback {
        void onSubscribeStatusReceived(String isSub_jobs, String isSub_edm);
    }
    /**
     * Hold the last parsed values and persist on the instance between calls, so a reply lacking
     * one type reports that type's earlier value, or "" if it was never seen.
     */
    String isSub_jobs = "";
    String isSub_edm = "";

    private SubscribeStatusCallback callback;
    Context mContext;
    public Api_Memberepaper(Context context) {
        this.mContext = context;
    }

    // 取得雇主訊息狀態
    public void API_Subscribe_Status(String people_id, SubscribeStatusCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("apikey", new SP_Mem_States(mContext).getKey());
        params.put("people_id", people_id);

        new GetApi(mContext, global.IMServer + "Memberepaper", params, true, new Post_method() {
            @Override
            public void method_OK(String strJson) {
                //  解析 JSON 並設置 isSub 狀態

                try {
                    JSONObject jsonObject = new JSONObject(strJson);
                    // Requires a "setting" array; if it is absent, or an entry lacks type_name or
                    // subscribe, the JSONException is printed and the callback is not called.
                    JSONArray data = jsonObject.getJSONArray("setting");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String type_name = item.getString("type_name");

                        if("jobs_epaper".equals(type_name)) {
                            isSub_jobs = item.getString("subscribe");
                        }
                        if("edm".equals(type_name)) {
                            isSub_edm = item.getString("subscribe");
                        }

                    }

                    // Called once, after the whole array is scanned; if a type appears twice the
                    // later entry wins.
                    callback.onSubscribeStatusReceived(isSub_jobs, isSub_edm);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No-connection and timeout outcomes do nothing, so the callback gets no call in those
            // cases.
            @Override
            public void method_notConnection() {
            }
            @Override
            public void method_Timeout_OK() {

            }
            @Override
            public void method_Timeout_Cancel() {

            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 修改雇主訂閱狀態
    public void API_Subscribe_Set(Context context, String e_type, String subscribe, String people_id, Post_method post_method) {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("people_id", people_id);
            postObject.put("e_type", e_type);
            postObject.put("subscribe", subscribe);
            // The key is read through the context passed here, not the one given to the
            // constructor.
            postObject.put("apikey", new SP_Mem_States(context).getKey());
            new PostJsonApi(context, global.IMServer + "Memberepaper", postObject, post_method).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
