/*
 * Reads or replaces the user's blocked job-type settings by posting a JSON action to the
 * blockjobType endpoint. Each constructor sends one request, and the result comes back through
 * Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_BlockjobType {

    public Api_BlockjobType(Context context, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "list");
            // The "list" action needs no other fields, and execute() queues the post on
            // AsyncTask's serial executor.
            new PostJsonApi(context, global.ServerIP + "blockjobType", jsonObject, post_method).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Api_BlockjobType(Context context, String typeList, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "update");
            // typeList is sent as a single string, not as a JSON array.
            jsonObject.put("typelist", typeList);
            new PostJsonApi(context, global.ServerIP + "blockjobType", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
