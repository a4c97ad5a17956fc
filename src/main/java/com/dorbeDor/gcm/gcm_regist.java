/*
 * Creating this object fetches the FCM token asynchronously and saves it in SP_Mem_States. It then
 * posts a registration JSON to global.ServerIP2 plus "Register", holding the token, the device
 * identity and the app versionCode. getregistid reads the saved value back, so a call made right
 * after construction can still return the previous token.
 */
package com.dorbeDor.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class gcm_regist {
    Context mContext;

    public gcm_regist(final Context context){

        mContext = context;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("yabe-FCM", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("yabe-FCM", "token received");
                        SP_Mem_States  SP_Mem_States =new SP_Mem_States(context);
                        // The token is saved before the post, so getregistid sees it even when the
                        // post fails or is skipped.
                        SP_Mem_States.setToken(token);

                        JSONObject json = new JSONObject();

                        try {
                            json.put("devid", token);
                            json.put("os", "android");
                            json.put("action", "save");
                            json.put("intype", "cl");
                            json.put("imei", global.getIdentity(mContext));
                            // A NameNotFoundException here skips the post, while the token stays
                            // saved.
                            json.put("version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);

                            sendRegIdToServer(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The registration id (FCM token) stored by the last successful fetch; "" before that.
     */
    public String getregistid() {
        return new SP_Mem_States(mContext).getToken();
    }

    private void sendRegIdToServer(JSONObject json) {
        new PostJsonApi(mContext, global.ServerIP2 + "Register", json) {
            @Override
            protected void onPostExecute(String result) {

                // The server reply is only logged when global.isTesting is set.
                if(global.isTesting) Log.d("asd.gcm_regist", result);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
