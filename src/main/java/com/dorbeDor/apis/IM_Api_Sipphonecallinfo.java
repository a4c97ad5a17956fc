/*
 * Posts a request with action cte and intype cl, carrying chat_id, trans_id, p_id, p_sub_id,
 * trans_type and sub_id, to the sipphonecallinfo endpoint of global.IMServer on construction;
 * postMethod receives the reply.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class IM_Api_Sipphonecallinfo {
    public IM_Api_Sipphonecallinfo(Context mContext,String chat_id, String trans_id, String p_id, String p_sub_id, String trans_type, String sub_id, Post_method postMethod){
        JSONObject json = new JSONObject();
        try {
            json.put("action","cte");
            json.put("intype","cl");
            json.put("chat_id",chat_id);
            json.put("trans_id",trans_id);
            json.put("p_id",p_id);
            json.put("p_sub_id",p_sub_id);
            json.put("trans_type",trans_type);
            json.put("sub_id",sub_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs outside the try, so a failed put still sends the fields added so far, on
        // AsyncTask's serial executor.
        new PostJsonApi(mContext, global.IMServer+"sipphonecallinfo", json,postMethod).execute("");
    }
}
