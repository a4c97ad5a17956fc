/*
 * Sends one certification request for a logged-in user at most once per process, because the
 * static flag is set before posting and nothing here clears it.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONObject;

public class Api_Certification {

    public static boolean certification_isShow = false;

    public Api_Certification(Context context, Post_method post_method) {
        // When the user is not logged in, nothing is sent and the flag stays false, so a later
        // call after login can still send.
        if (!certification_isShow && global.CheckLogin(context)) {
            certification_isShow = true;
            new PostJsonApi(context, global.getServerIP + "webApi/api/v1/Certification", new JSONObject(), post_method).execute();
        }
    }
}
