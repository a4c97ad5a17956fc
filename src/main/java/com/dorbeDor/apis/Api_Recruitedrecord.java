/*
 * Lists or deletes recruited records through the "recruitedrecord" endpoint of global.ServerIP,
 * sending from the constructor with the reply going to the caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_Recruitedrecord
{
    public Api_Recruitedrecord(Context context,int page,int pagetol,int pagesize,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("action", "recordlist");

            // Clamps the page to the last known one: page 5 with pagetol 3 sends 2, while page 0
            // is sent as 0.
            if(page ==0) {
                page = 0;
            }
            else if(page>=pagetol) {
                page = pagetol - 1;
            }

            postObject.put("page", page);
            // count is sent only once a total is known, that is when pagetol is above 0.
            if(pagetol > 0)
            {
                postObject.put("count", pagesize);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        new PostJsonApi(context, global.ServerIP + "recruitedrecord", postObject, post_method).execute("");
    }

    //刪除
    public Api_Recruitedrecord(Context context,String jobsid, Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("action", "del");
            // The server takes an array of ids, so the single jobsid is wrapped as a one-element
            // "transids" array.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jobsid);
            postObject.put("transids", jsonArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on the thread pool, unlike the list request above.
        new PostJsonApi(context, global.ServerIP + "recruitedrecord", postObject, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
