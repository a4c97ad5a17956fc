/*
 * Posts a request for one page of one company's job listings to the JobList epAllJobs endpoint.
 * Each argument maps straight onto a JSON key, and the reply goes to postMethod.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_EpAllJobs {

    public Api_EpAllJobs(Context mContext, String p_id, String kind , int page, int pnum, int isAll, String keyword,Post_method postMethod){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("p_id", p_id);
            // The kind argument travels under the sub_id key, and isAll travels under isALL.
            jobj.put("sub_id",kind);
            jobj.put("page",page);
            jobj.put("pnum", pnum);
            jobj.put("isALL", isAll);
            jobj.put("keyword", keyword);

            new PostJsonApi(mContext, global.ServerIP + "nv/JobList/epAllJobs", jobj, postMethod).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
