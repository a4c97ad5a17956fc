/*
 * Creating this object starts an asynchronous FCM token fetch. On success with a non-empty token,
 * it posts a JSON with the token, device_type "M" and os "ANDROID" to global.IMServer plus
 * "tokensave", and only logs the reply.
 */
package com.dorbeDor.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Fcm_TokenSender {

    /**
     * Kept so that the later PostJsonApi call, made after the token arrives, has a context.
     */
    Context mContext;

    public Fcm_TokenSender(Context mContext) {
        this.mContext = mContext;

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed fetch or an empty token is logged and dropped, and nothing
                        // retries it.
                        if (!task.isSuccessful()) {
                            Log.e("yabe", "FCM token 取得失敗", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        if (token == null || token.isEmpty()) {
                            Log.e("yabe", "FCM Token 為空值");
                            return;
                        }
                        Log.e("yabe", "取得 FCM Token");

                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", token);
                            json.put("device_type", "M");
                            json.put("os", "ANDROID");

                            sendTokenToServer(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void sendTokenToServer(JSONObject json) {
        new PostJsonApi(mContext, global.IMServer + "tokensave", json) {
            @Override
            protected void onPostExecute(String result) {
                Log.e("yabe", "tokensave 伺服器回應: " + result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
