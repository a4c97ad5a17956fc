/*
 * Starts fetching the home configuration as soon as it is constructed, sending only the stored API
 * key as a request value and passing every result to the caller's Post_method.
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

/**
 * 取得 home_info/config/V1 首頁設定
 */
public class Api_HomeInfo {
    public Api_HomeInfo(Context context, final Post_method PM) {
        Map<String, String> map = new HashMap<String, String>();
        SP_Mem_States sp_mem_states = new SP_Mem_States(context);
        map.put("apikey", sp_mem_states.getKey());
        GetApi getApi = new GetApi(context, global.ServerIP + "home_info/config/V1", map, PM);
        // Runs on the thread pool, so it does not wait behind other serially queued tasks.
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
