/*
 * Each constructor builds an ad request body and posts it at once with PostJsonApi on the thread
 * pool. Creating an instance is the whole call, and the result arrives through the given
 * Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_AD {
    ///////ADS廣告 //////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_AD(Context context, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();

        try {

            // This form posts to the "ad" path with an empty key and fixed action and id values.
            jsonObject.put("key", "");
            jsonObject.put("action", "get_url_dl");
            jsonObject.put("url_dl_id", "APP");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new PostJsonApi(context, global.IMServer + "ad", jsonObject, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public Api_AD(Context context, String plate_name, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("project_name", "APP");
            jsonObject.put("plate_name", plate_name);
            // The webname follows the global test-API switch; in the next constructor the caller
            // chooses it instead.
            if (global.isTestapi)
                jsonObject.put("webname", "APP_TEST");
            else
                jsonObject.put("webname", "APP");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both plate-based forms post to the same v1 path.
        new PostJsonApi(context, global.IMServer + "v1/ad", jsonObject, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public Api_AD(Context context, String plate_name, String webname, Post_method post_method) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("project_name", "APP");
            jsonObject.put("plate_name", plate_name);
            jsonObject.put("webname", webname);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new PostJsonApi(context, global.IMServer + "v1/ad", jsonObject, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
