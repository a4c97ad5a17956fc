/*
 * Posts one request to "personsetV1" on global.ServerIP, choosing the action from the flag: true
 * asks for "personinfo", false sends "updateM".
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_PersonsetV1
{
    public Api_PersonsetV1(final Context context, final boolean isnotGetAlert, Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            if (isnotGetAlert)
            {
                postObject.put("action", "personinfo");
            }
            else
            {
                postObject.put("action", "updateM");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Outside the try, so it is sent even if setting the action failed; the thread pool lets
        // it run alongside other tasks.
        new PostJsonApi(context, global.ServerIP+"personsetV1", postObject,post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
