/*
 * Callbacks through which PostApiClass delivers a normal reply, a server pop message, or the
 * user's cancel after a timeout or error.
 */
package com.dorbeDor.api_method.nv;

import org.json.JSONObject;

public interface ResponseInterface {
    void onPostResponse(JSONObject jsonResponse);

    void onPostPopMsg(JSONObject jsonObject);

    void onPostTimeOutCancel();
}
