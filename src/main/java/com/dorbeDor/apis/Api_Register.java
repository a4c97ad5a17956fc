/*
 * Sends registration requests to global.ServerIP from the constructor, with replies going to the
 * caller's Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class Api_Register
{
    public Api_Register(Context context,JSONObject postObject,Post_method post_method)
    {
        try {
            // Adds isVerificationVersion true to the caller's own object, so the key stays on it
            // after the call.
            postObject.put("isVerificationVersion",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new PostJsonApi(context, global.ServerIP + "v1/Register/Mobile", postObject, post_method).execute("");
    }

    /**
     * Sends the id number, email and mobile to "v1/Register/confirm"; the mobil argument goes out
     * under the key "mobile".
     */
    public Api_Register(Context context,String people_idno,String email,String mobil,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("people_idno",people_idno);
            postObject.put("email",email);
            postObject.put("mobile",mobil);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new PostJsonApi(false,context, global.ServerIP+ "v1/Register/confirm",postObject,post_method).execute("");
    }
}
