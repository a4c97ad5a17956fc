/*
 * Reports tracking events through fire-and-forget GET requests. Each method puts its ids into a
 * query map and runs GetApi with a callback whose four handlers are empty. Results, timeouts and
 * missing connections are therefore all ignored.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;

import java.util.HashMap;
import java.util.Map;

public class Api_FromWebLog {

    public void toDennis(Context mContext, String log_id) {

        // The log id is sent as the record_id parameter to an admin push endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("record_id", log_id);

        // Running on THREAD_POOL_EXECUTOR keeps this request from waiting behind other AsyncTasks
        // on the default serial executor.
        new GetApi(mContext, "https://www.jobportal.example/admin/push_m.asp", map, true, new Post_method() {
            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_OK(String s) {

            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void toBob(Context mContext, String eid, String area_id) {

        // Both eid and area_id go into the query for the edm_counter endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("eid", eid);
        map.put("area_id", area_id);

        new GetApi(mContext, "https://www.jobportal.example/ad_rc/edm_counter.asp", map, true, new Post_method() {
            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_OK(String s) {

            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
