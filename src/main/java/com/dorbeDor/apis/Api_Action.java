/*
 * Each constructor sends one action request as soon as it is built and reports through the given
 * Post_method. One reads by GET with the member key as a query parameter. The others post JSON
 * bodies to list saved counts, save or delete jobs singly or in batches, and send a job request
 * with the app version attached. The list call uses the thread pool. The save and send calls use
 * execute(), which queues them on AsyncTask's default serial executor so they run one after
 * another.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class Api_Action {

      public Api_Action(Context context, String api, String web_name, Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        map.put("p_id", web_name);
        // The stored member key goes out as apikey alongside p_id.
        map.put("apikey", new SP_Mem_States(context).getKey());

        // With no arguments, String.format returns api unchanged as long as api holds no %
        // sequences.
        new GetApi(context, String.format(api), map, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //取儲存人數//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_Action(Context context, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "get_bv_list");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to "action" in lower case, while the save calls below post to "Action".
        new PostJsonApi(context, global.ServerIP + "action", jsonObject, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //儲存刪除經歷//////////////////////////////////////////////////////////////////////////////////////////////////////////
    //新增單筆 ex: (false, web_name, people_id)
    //刪除單筆 ex: (true, weName, people_id)
    public Api_Action(Context context, boolean delete, String web_name, String people_id, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {
            // delete true sends act_mode "del" and false sends "put". Each id is wrapped in a
            // one-element array, e.g. ["p1"] and ["s9"], the same shape the batch form takes.
            jsonObject.put("act_mode", (delete) ? "del" : "put");
            jsonObject.put("p_ids", new JSONArray().put(web_name));
            jsonObject.put("sub_ids", new JSONArray().put(people_id));
            jsonObject.put("action", "save_job");
            new PostJsonApi(context, global.ServerIP + "Action", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Api_Action(Context context, boolean delete, JSONArray web_name, JSONArray people_id, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("act_mode", (delete) ? "del" : "put");
            jsonObject.put("action", "save_job");
            // Both arrays are sent as given, with no check that their lengths match.
            jsonObject.put("p_ids", web_name);
            jsonObject.put("sub_ids", people_id);
            new PostJsonApi(context, global.ServerIP + "Action", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 約履歷專區 //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_Action(Context context, String web_name, String people_id, int mode, String recomm_str, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "send_job");
            jsonObject.put("p_id", web_name);
            jsonObject.put("sub_id", people_id);
            // mode is sent as bv_no, and today_pass is always the string "true", not a boolean.
            jsonObject.put("bv_no", mode);
            jsonObject.put("recomm_str", recomm_str); // 推薦認同
            jsonObject.put("today_pass", "true");

            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                // Reads this app's own package info so the installed versionName travels with the
                // request.
                info = manager.getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put("version", info.versionName);
            new PostJsonApi(context, global.ServerIP + "Action/sendjob", jsonObject, post_method).execute();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
