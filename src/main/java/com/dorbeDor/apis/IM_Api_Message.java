/*
 * Sends instant-messaging requests to the Message endpoint of global.IMServer. Each of the four
 * constructors builds a JSON body keyed by an "act" value and starts a PostJsonApi on the
 * thread-pool executor, so constructing an instance fires the request and the caller's Post_method
 * receives the result. The overloads cover initial chatroom status, fetching talk messages,
 * deleting a talk list, and adding or removing a block. Only the block overload also handles the
 * reply itself: it either writes the block flag to the local IM list database or shows the
 * server's message in a dialog.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class IM_Api_Message{

    public IM_Api_Message(Context context, String p_id, String sub_id, String p_sub_id,Post_method postMethod){
        try {
            JSONObject json = new JSONObject();
            json.put("act","GET_CHATROOM_INITIAL_STATUS");
            json.put("user_type","EP");
            json.put("p_id",p_id);
            json.put("sub_id",sub_id);
            json.put("p_sub_id",p_sub_id);
            // The post sits inside the try, so if any put fails, no request is sent at all.
            new PostJsonApi(context,global.IMServer+"Message",json,postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IM_Api_Message(Context context, String chat_id, String p_id, String sub_id, String p_sub_id, final int start_message_id, Post_method postMethod){
        JSONObject json = new JSONObject();
        try {
            json.put("act","GetTalkMessage");
            json.put("people_id","");
            json.put("chat_id",chat_id);
            json.put("p_id",p_id);
            json.put("sub_id",sub_id);
            json.put("p_sub_id",p_sub_id);

            // Ids above 2 are sent one lower, e.g. 10 goes out as 9, while 2, 1, 0 or negatives
            // pass unchanged.
            if(start_message_id > 2 ) {
                json.put("start_message_id", start_message_id-1);
            }
            else{
                json.put("start_message_id", start_message_id);
            }
            new PostJsonApi(context,global.IMServer+"Message",json,postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IM_Api_Message(Context context, String chat_id, Post_method postMethod){
        JSONObject json = new JSONObject();
        try {
            json.put("act","DELETETALKLIST");
            json.put("chat_id",chat_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post is outside the try, so the request goes out even if building the body threw.
        new PostJsonApi(context,global.IMServer+"Message",json,postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public IM_Api_Message(final Context context,final String p_id,final boolean isUnlock, Post_method postMethod){
        JSONObject json = new JSONObject();
        try {
            json.put("p_id",p_id);
            // isUnlock true sends delCLBlockEP and false sends AddCLBlockEP.
            json.put("act",isUnlock ? "delCLBlockEP" : "AddCLBlockEP");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new PostJsonApi(context,global.IMServer+"Message",json,postMethod){
            @Override
            protected void onPostExecute(String result) {
                // PostJsonApi's own completion handling runs before the local update below.
                super.onPostExecute(result);
                try {
                    // A reply that is not JSON, or that lacks msg, throws here or below and is
                    // only printed, so neither the database nor a dialog is touched.
                    JSONObject json = new JSONObject(result);
                    if (!json.has("ErrorMessage")) {
                        // Only these two exact success texts change the stored flag: the add text
                        // sets isBlockEP to 1 and the delete text sets 0, while any other msg is
                        // shown to the user.
                        if("新增成功".equals(json.get("msg"))){
                            DBUtilityIMList dii = new DBUtilityIMList(context);
                            dii.setIsBlockEP(p_id,1);
                            dii.close();
                        }else if("刪除成功".equals(json.get("msg"))){
                            DBUtilityIMList dii = new DBUtilityIMList(context);
                            dii.setIsBlockEP(p_id,0);
                            dii.close();
                        }else {
                            IM_Api_Message.this.showDialog(context,json.getString("msg"));
                        }
                    }else{
                        IM_Api_Message.this.showDialog(context,json.getString("ErrorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showDialog(Context context,String msg){
        Dialog_B dialog_b = new Dialog_B(context) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                dismiss();
            }
        };
        dialog_b.openTwo(false);
        dialog_b.setMessage(msg);
        // The backdrop alpha is (int)(255 * 0.7) = 178, a 70% opaque black.
        dialog_b.setDialogBackgroundColor(Color.argb((int) (255 * 0.7), 0, 0, 0));
        dialog_b.setPositive_BackgroundResource(R.drawable.btn01_02);
        dialog_b.setPositiveText(R.string.OK);
        dialog_b.show();
    }
}
