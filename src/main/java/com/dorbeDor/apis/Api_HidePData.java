/*
 * Manages the hidden-company list tied to this device's identity, which is sent as cookie_id in
 * every request. login posts that identity to the account login endpoint and, on success, calls
 * getData. getData downloads the list and stores it in the local search database. add and del
 * change single entries on the server and report to the callback given to the two-argument
 * constructor.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_HidePData {
    Context mContext;
    String imei;
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and add and del pass that null on as their callback.
     */
    Post_method PM;

    public Api_HidePData(Context mContext) {
        this.mContext = mContext;
        imei = global.getIdentity(mContext);
    }

    public Api_HidePData(Context mContext, Post_method postMethod) {
        this.mContext = mContext;
        this.PM = postMethod;
        imei = global.getIdentity(mContext);
    }

    public void getData() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cookie_id", imei);

            // The reply string goes to insertHideList without being parsed here. Timeouts and lost
            // connections leave the local list as it was.
            new PostJsonApi(mContext, global.ServerIP + "v1/search/Getlist", jobj, new Post_method() {
                @Override
                public void method_OK(String s) {
                    DBUtility dbUtility = new DBUtility(mContext);
                    dbUtility.insertHideList(s);
                    dbUtility.close();
                }

                @Override
                public void method_notConnection() {

                }

                @Override
                public void method_Timeout_OK() {

                }

                @Override
                public void method_Timeout_Cancel() {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cookie_id", imei);
            // getData runs only from this success handler, so the download always follows a
            // successful login response.
            new PostJsonApi(mContext, global.ServerIP + "nv/acc/login", jobj, new Post_method() {
                @Override
                public void method_OK(String s) {
                    getData();
                }

                @Override
                public void method_notConnection() {

                }

                @Override
                public void method_Timeout_OK() {

                }

                @Override
                public void method_Timeout_Cancel() {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增黑名單
     */
    public void add(String p_id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("p_id", p_id);
            jobj.put("cookie_id", imei);
            // The p_id and cookie_id pair identifies the entry to hide, and each call opens its
            // own request.
            new PostJsonApi(mContext, global.ServerIP + "v1/search/hidecompany/add", jobj, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void del(String p_id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("p_id", p_id);
            jobj.put("cookie_id", imei);
            // Removal uses the same body shape as add, and only the endpoint differs.
            new PostJsonApi(mContext, global.ServerIP + "v1/search/hidecompany/del", jobj, PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
