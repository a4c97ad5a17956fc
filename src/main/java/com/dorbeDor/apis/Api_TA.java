/*
 * Fires a GET to the user-analytics TA endpoint with the given value appended to the path,
 * ignoring every result.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;

import java.util.HashMap;

public class Api_TA {

    /**
     * send TA
     * @param context
     * @param ta
     */
    public Api_TA(Context context, String ta){

        HashMap<String, String> post = new HashMap<>();
        // ta is appended as-is by String.format, so a null ta becomes the text null in the path.
        GetApi api = new GetApi(context, String.format("%s%s", "https://log.jobportal.example/v1/UserAnalytics/TA/", ta), post, true, new Post_method() {

            @Override
            public void method_OK(String result) {
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_Timeout_OK() {

            }
        });

        api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
