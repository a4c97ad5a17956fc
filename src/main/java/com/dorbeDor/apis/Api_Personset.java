/*
 * Queries or toggles the polite setting through the "personset" endpoint of global.ServerIP,
 * sending at once from the constructor with the reply going to the caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Personset
{
    /**
     * Only asks for the current status ("politestatus").
     */
    public Api_Personset(Context context,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("action", "politestatus");
            new PostJsonApi(context, global.ServerIP + "personset", postObject,post_method).execute();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    public Api_Personset(Context context,boolean isPolite,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            // true sends "politeon", false "politeoff".
            postObject.put("action", isPolite?"politeon":"politeoff");
            new PostJsonApi(context, global.ServerIP + "personset", postObject,post_method).execute();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
