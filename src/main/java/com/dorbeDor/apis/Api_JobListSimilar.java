/*
 * Posts one page of jobs similar to the job given by p_id and sub_id, as soon as it is
 * constructed; results go only to the caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_JobListSimilar {

    public Api_JobListSimilar(Context context, String p_id,String sub_id,int page, final Post_method PM) {
        JSONObject data = new JSONObject();
        try {
            data.put("p_id", p_id);
            data.put("sub_id", sub_id);
            data.put("page", page);
            data.put("pnum", 5);//固定 5 筆

            PostJsonApi GetJobList = new PostJsonApi(context, global.ServerIP+"v1/JobList/similar", data, PM);
            // Uses plain execute(), so it queues serially behind other tasks started the same way.
            GetJobList.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
