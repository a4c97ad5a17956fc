/*
 * Sends one update request for the search-history record named by record_id, together with the
 * device identity, the stored API key and an "android" os tag; the caller's Post_method receives
 * every outcome.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 record_id 更新一筆搜尋歷史。
 */
public class Api_HistoryUpdate {

    public Api_HistoryUpdate(Context context, String record_id, Post_method pm) {
        JSONObject data = new JSONObject();
        try {
            data.put("device", global.getIdentity(context));
            SP_Mem_States ms = new SP_Mem_States(context);
            data.put("apikey", ms.getKey());
            data.put("record_id", record_id);
            data.put("os", "android");

            PostJsonApi pj = new PostJsonApi(context, global.ServerIP + "v1/jobsearch/history/update", data, pm);
            // Plain execute() queues this post on AsyncTask's serial executor, behind other tasks
            // started the same way.
            pj.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
