/*
 * Builds requests for the ForJobSearch endpoint, with one constructor per kind of list. Page
 * numbers are sent as strings.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_ForJobSearch {

    public Api_ForJobSearch(Context mContext, String pid,
                            int page, Post_method postMethod) {
        JSONObject jobj = new JSONObject();
        try {

            jobj.put("pid", pid);
            // Lists the jobs of the company pid under the ep_jobsearch action.
            jobj.put("action", "ep_jobsearch");

            jobj.put("page", String.valueOf(page));

            new PostJsonApi(mContext, global.ServerIP + "ForJobSearch",
                    jobj, postMethod).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 收藏清單/已讀清單
     * type 0 收藏、1推薦、2已讀
     * */
    public Api_ForJobSearch(Context mContext, int type,
                            int page, Post_method postMethod) {
        JSONObject jobj = new JSONObject();
        try {
        	
        	String action = "showsavejob";
        	// Type 0 gives showsavejob, 1 gives showpushjob and 2 gives showhasread. Any other
        	// value keeps the showsavejob default, so type 5, for example, shows the saved list.
        	switch (type) {
			case 0:
				action = "showsavejob";
				break;
            case 1:
                action = "showpushjob";
                break;
            case 2:
                action = "showhasread";
                break;
			}
        	
        	jobj.put("action", action);
    		jobj.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike in the first constructor, this post sits outside the try, so it is sent even if
        // building the body threw.
        new PostJsonApi(mContext, global.ServerIP + "ForJobSearch",
                jobj, postMethod).execute();

    }

}
