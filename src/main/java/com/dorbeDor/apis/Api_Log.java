/*
 * Sends fire-and-forget logging requests as JSON POSTs on the shared thread pool, each tagged with
 * os "android" and the installed app's versionName read from PackageManager. The three-argument
 * constructor sends a click or feedback record the moment it is built. init and position_Tracking
 * must be called on an instance made with the single-argument constructor, since only that one
 * stores mContext. Every response callback is empty, so nothing comes back to the caller, and both
 * methods do nothing when global.isTesting is set.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Log
{
    /**
     * Set only by the one-argument constructor; init and position_Tracking read it.
     */
    Context mContext;

    public  Api_Log(Context context)
    {
        this.mContext = context;
    }

    /**
     * Builds and sends the record inside the constructor itself; unlike the two methods below it
     * does not check global.isTesting, so it posts in test builds too.
     */
    public Api_Log(Context context,String clickid,String feedback)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("clickid",clickid);
            postObject.put("os", "android");
            // An empty feedback string leaves the key out of the body, so the server then gets
            // only clickid, os and version.
            if(!feedback.equals("")) {
                postObject.put("feedback",feedback);

            }
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            postObject.put("version",pInfo.versionName);
            // The anonymous Post_method has empty bodies, so success, no-connection and timeout
            // outcomes are all discarded.
            new PostJsonApi(context, global.ServerIP + "StepMode/Send", postObject, new Post_method() {
                @Override
                public void method_OK(String strJson) {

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
            // JSON errors are printed only in test builds and otherwise dropped.
            if (global.isTesting) {
                e.printStackTrace();
            }
        }

    }

    public void init()
    {
        if (!global.isTesting) {
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("os", "android");
                PackageInfo pInfo = null;
                try {
                    pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                postObject.put("version",pInfo.versionName);

                new PostJsonApi(mContext, global.ServerIP + "StepMode/initial", postObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                if (global.isTesting) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs a position record for the given group id with type "CL"; the id goes out as a JSON
     * number in the clickid field.
     */
    public void position_Tracking(int clGroupId)
    {
        if(!global.isTesting)
        {
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("clickid", clGroupId);
                postObject.put("os", "android");
                postObject.put("type", "CL");
                PackageInfo pInfo = null;
                try {
                    pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                postObject.put("version",pInfo.versionName);
                // Posted to a separate fixed analytics host, not to global.ServerIP like the other
                // requests here.
                new PostJsonApi(mContext, "https://log.app-vendor.example/v1/UserAnalytics/App", postObject, new Post_method() {

                    @Override
                    public void method_OK(String strJson) {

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
                if (global.isTesting) {
                    e.printStackTrace();
                }
            }
        }
    }
}
