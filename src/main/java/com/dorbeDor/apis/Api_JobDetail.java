/*
 * Requests one job's detail as soon as it is constructed, sending the os tag, action and device
 * identity with every request, and passes the result to the caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.HashMap;
import java.util.Map;

public class Api_JobDetail {


    public Api_JobDetail(Context context, String pID, String action, final Post_method PM) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("action", action);
        map.put("device", global.getIdentity(context));
        // When logged in, the stored key becomes a path segment, as in
        // ".../v1/JobDetail/<key>/123"; otherwise the path is ".../v1/JobDetail/123". The request
        // values are the same either way.
        if (global.CheckLogin(context)) {
            SP_Mem_States sp_mem_states = new SP_Mem_States(context);

            GetApi getApi = new GetApi(context, String.format("%s%s%s/%s", global.ServerIP, "v1/JobDetail/", sp_mem_states.getKey(), pID), map, PM);

            getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            GetApi getApi = new GetApi(context, String.format("%s%s%s", global.ServerIP, "v1/JobDetail/", pID), map, PM);

            getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


}
