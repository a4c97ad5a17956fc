/*
 * Wraps the member verification web API: each method builds a query map and runs a GetApi request
 * on the thread pool against an endpoint under global.getServerIP. Overloads that send an apikey
 * read it from SP_Mem_States and add version v1; the others identify the member by an id or sn
 * instead. Results go to the caller's Post_method, except in the no-argument send, whose callbacks
 * do nothing.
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

public class Api_Verification {

    Context mContext;

    public Api_Verification(Context context) {
        mContext = context;
    }

    //安心認證
    public void send() {
        Map<String, String> map = new HashMap<>();
        // The key is read from preferences on each call, so the latest saved key is used.
        map.put("apikey", new SP_Mem_States(mContext).getKey());
        map.put("version", "v1");
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/send/verification", map, new Post_method() {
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
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 無須登入型
     *
     * @param school
     * @param mobile
     * @param post_method
     */
    public void send(String school, boolean mobile, Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        map.put("id", school);
        // type is 2 for mobile and 1 otherwise; send("A", true, cb) sends id=A, type=2,
        // os=android.
        map.put("type", mobile ? "2" : "1");
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/send/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 無須登入型
     *
     * @param sn
     * @param check_num
     * @param post_method
     */
    public void check(String sn, String check_num, final Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        // Pairs sn with the entered code and sends no apikey or version.
        map.put("sn", sn);
        map.put("check_num", check_num);
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/check/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 檢查碼
     *
     * @param check_num
     * @param post_method
     */
    public void check(String check_num, final Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        // Same endpoint as the sn overload, but the member is identified by the stored key.
        map.put("apikey", new SP_Mem_States(mContext).getKey());
        map.put("version", "v1");
        map.put("check_num", check_num);
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/check/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * 重發驗證
     *
     * @param post_method
     */
    public void resend(final Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        map.put("apikey", new SP_Mem_States(mContext).getKey());
        map.put("version", "v1");
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/resend/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 無須登入型
     *
     * @param sn
     * @param post_method
     */
    public void resend(String sn, final Post_method post_method) {

        Map<String, String> map = new HashMap<>();
        // The no-key variant sends only sn and os.
        map.put("sn", sn);
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/resend/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 修改手機
     *
     * @param mobile
     * @param post_method
     */
    public void corrected(String mobile, final Post_method post_method) {
        Map<String, String> map = new HashMap<>();
        map.put("apikey", new SP_Mem_States(mContext).getKey());
        // mobile is passed as given, with no format check in this method.
        map.put("mobile", mobile);
        map.put("version", "v1");
        map.put("os", "android");

        GetApi getApi = new GetApi(mContext, global.getServerIP + "webApi/member/corrected/verification", map, post_method);
        getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
