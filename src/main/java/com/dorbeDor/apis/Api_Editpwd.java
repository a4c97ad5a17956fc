/*
 * Sends a password change request. The new password goes into a JSON body with the platform tag
 * and with the stored mixed member id and API key read from SP_Mem_States. The body is posted to
 * the v2 editpwd endpoint, and postMethod receives the outcome.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Editpwd {

    public Api_Editpwd(Context mContext, String oldpwd, String newpwd, final Post_method postMethod) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("os", "android");
            jobj.put("newpwd", newpwd);
            jobj.put("id", new SP_Mem_States(mContext).getMixId());
            jobj.put("apikey", new SP_Mem_States(mContext).getKey());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new PostJsonApi(mContext,
                global.getServerIP + "webApi/api/v2/editpwd",
                jobj, postMethod).execute("");
    }
}
