package com.dorbeDor.api_method.nv;

import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.global;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one error report as a LINE Notify message and ignores the reply. PostApiClass uses it to
 * report the URL, the sent body and the raw response when an answer asks for it or can't be read.
 */
public class Api_LineNotify extends AsyncTask<Void, Void, Void> {
    private static final String API = "https://notify-api.line.me/api/notify";
    private static final String TOKEN = "YOUR_LINE_NOTIFY_TOKEN";
    private static final int MAX_LENGTH = 1000; // LINE Notify 單則訊息字數上限
    String message;

    public Api_LineNotify(String message) {
        this.message = message.length() > MAX_LENGTH ? message.substring(0, MAX_LENGTH) : message;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Request request = new Request.Builder()
                .url(API)
                .addHeader("Authorization", "Bearer " + TOKEN)
                .post(new FormBody.Builder().add("message", message).build())
                .build();
        try (Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute()) {
            if (global.isTesting)
                Log.d("yabe.Api_LineNotify", "code: " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
