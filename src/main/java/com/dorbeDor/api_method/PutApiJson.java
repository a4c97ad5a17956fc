/*
 * Sends a JSON body with HTTP PUT on a background thread and only logs the reply. The constructor
 * adds the stored key when logged in and sets os to android on the caller's JSONObject, replacing
 * any os value it held. put maps failures to strings that begin with "ErrorMessage", but nothing
 * past onPostExecute's log sees them.
 */
package com.dorbeDor.api_method;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PutApiJson extends AsyncTask<String, Integer, String>{
    SP_Mem_States sms;
    String jbstring;
    Context context;
    JSONObject jb;
    String api;
    String finaString;

    public PutApiJson(Context context, String api, JSONObject jb) {
        this.api=api;
        this.context=context;
        this.jb=jb;
        sms=new SP_Mem_States(context);
        try {
            if(global.CheckLogin(context)){
                this.jb.put("apikey", sms.getKey());
            }
            this.jb.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(global.isTesting) {
            Log.d("yabelove.PutApiJson",api);
            Log.d("yabelove.PutApiJson",jb.toString());
        }


    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected String doInBackground(String... params) {

        return put(api, jb.toString());
    }
    /**
     * No User-Agent header is set here, and a timed-out request is not resent.
     */
    private String put(String url,String json){
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request=new Request.Builder().url(url).put(body).build();
        Response response;
        try {
            response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            // A non-200 reply becomes "ErrorMessage" followed directly by the code, e.g. 404 gives
            // "ErrorMessage404"; the body is closed unread.
            if(response.code()!=200){
                response.body().close();
                return "ErrorMessage"+response.code();
            }
            return response.body().string();

        } catch (UnknownHostException e) {
            // Failure strings here keep a space after "ErrorMessage", unlike the status-code form
            // above.
            return "ErrorMessage notConnection";
        } catch (SocketTimeoutException e) {
            return "ErrorMessage yes123_Timeout";
        } catch (IOException e) {
            // Any other IOException makes the method return "".
            e.printStackTrace();
        }
        return "";
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(global.isTesting) {
            Log.d("yabelove.PutApiJson",result);
        }

    }

}
