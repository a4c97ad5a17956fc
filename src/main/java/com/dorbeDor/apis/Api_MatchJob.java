/*
 * Sends MatchJob requests to global.ServerIP, each constructor building one body and posting it at
 * once, with the caller's Post_method receiving the reply. Two constructors run the "ischeck"
 * action for one id or for an array of ids, and the third asks for a page of the "eptarcker" list.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_MatchJob
{
    //單筆查尋
    public Api_MatchJob(Context context,String pid,boolean isDetailedPage,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("action", "ischeck");
            postObject.put("pid",pid);
            // "d" marks a call from the detailed page, "i" any other.
            postObject.put("dp",isDetailedPage?"d":"i");
            new PostJsonApi(context, global.ServerIP + "MatchJob", postObject,post_method).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Api_MatchJob(Context context,JSONArray pidarr,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("action", "ischeck");
            postObject.put("pidarr",pidarr);

            new PostJsonApi(context, global.ServerIP + "MatchJob", postObject,post_method).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public Api_MatchJob(Context context,int epage,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();

        try {
            postObject.put("action", "eptarcker");
            // The page number goes out as a string, so 3 is sent as "3".
            postObject.put("page", String.valueOf(epage));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sits outside the try, so the request is sent even if building the body failed.
        new PostJsonApi(context, global.ServerIP + "MatchJob", postObject,post_method).execute();
    }
}
