/*
 * Wraps two GET requests, keyword lookup and hot searches, that share the context and the one
 * Post_method given at construction, so both kinds of response arrive at the same callbacks.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import java.util.HashMap;
import java.util.Map;

public class Api_KeyWord {
    Context mContext;
    Post_method PM;
    public Api_KeyWord(Context Context,Post_method pm){
        this.mContext = Context;
        this.PM=pm;
    }
    /**
     * Sends the keyword with the os tag; each call starts a new parallel request.
     */
    public void keyword(String key){

        Map<String, String> map = new HashMap<String, String>();
        map.put("os", "android");
        map.put("keyword", key);
        GetApi getApi = new GetApi(mContext, global.ServerIP+"keyword", map, PM);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    public void hotsearch(){

        Map<String, String> map = new HashMap<String, String>();

        // Sends an empty value map, so the endpoint receives no parameters from here.
        GetApi getApi = new GetApi(mContext, global.ServerIP+"hotsearch", map, PM);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
