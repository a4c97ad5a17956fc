/*
 * Fetches a company's details by GET, building the path from the company key and, for a logged-in
 * user, the member key.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.HashMap;

public class Api_CorpDetail {

    public Api_CorpDetail(Context context, String CorpKey, Post_method post_method) {
        HashMap<String, String> map = new HashMap<>();
        if (global.CheckLogin(context)) {
            // Logged in, the path is base plus "v1/CorpDetail/" plus memberKey, "/" and CorpKey;
            // logged out, the member segment and its slash are dropped. Example: key "m1" and
            // CorpKey "c2" give ".../v1/CorpDetail/m1/c2" versus ".../v1/CorpDetail/c2".
            new GetApi(context, String.format("%s%s%s/%s", global.ServerIP, "v1/CorpDetail/", new SP_Mem_States(context).getKey(), CorpKey), map, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetApi(context, String.format("%s%s%s", global.ServerIP, "v1/CorpDetail/", CorpKey), map, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
