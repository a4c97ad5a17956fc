/*
 * Posts intype cl, action u and the given recordid to the sipphonecallStatus endpoint of
 * global.IMServer as soon as the object is constructed, handing the reply to postMethod.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class IM_Api_SipphonecallStatus {
    public IM_Api_SipphonecallStatus(Context mContext,String recordid, Post_method postMethod){
        JSONObject json = new JSONObject();
        try {
            json.put("intype","cl");
            json.put("action","u");
            json.put("recordid",recordid);
            // execute uses AsyncTask's default serial executor, and a failed put skips the post.
            new PostJsonApi(mContext, global.IMServer+"sipphonecallStatus", json,postMethod).execute("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
