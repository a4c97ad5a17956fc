/*
 * Sends a GET with people_id and os as parameters. One constructor passes the outcome to the
 * caller's Post_method. The other handles it itself, showing a dialog that reports success or
 * failure and then returning to the home screen.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import com.mitevio.mobile.Activity_Home;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;

import java.util.HashMap;
import java.util.Map;

public class Api_CertAgreeSend {

    public Api_CertAgreeSend(Context context, String people_id, Post_method post_method) {
        Map<String, String> map = new HashMap<>();
        map.put("people_id", people_id);
        map.put("os", "android");
        new GetApi(context, "https://www.jobsite.example/admin/member_center/cert_agree_send.asp", map, true, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    public Api_CertAgreeSend(Context mContext, String people_id, String mail) {
        Map<String, String> map = new HashMap<>();
        map.put("people_id", people_id);
        map.put("os", "android");
        new GetApi(mContext, "https://www.jobsite.example/admin/member_center/cert_agree_send.asp", map, true, new Post_method() {
            @Override
            public void method_OK(String obj) {
                Dialog_B b = new Dialog_B(mContext) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        dismiss();
                        Intent intent = new Intent(mContext, Activity_Home.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                        // Activity, and CLEAR_TOP drops screens above an existing home activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                };
                // Only a response of exactly "OK" counts as sent. Anything else shows the failure
                // message asking the user to contact support.
                if (obj.equals("OK")) {
                    b.setMessage("已將範本發送至" + mail);
                } else
                    b.setMessage("範本發送失敗，請洽客服");

                b.openTwo(false);
                // Alpha 178 of 255 makes the black behind the dialog about 70 percent opaque.
                b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                b.show();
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
    }
}
