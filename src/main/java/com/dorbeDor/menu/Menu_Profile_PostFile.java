/*
 * Compresses the image at filePath with CompressPic and uploads it as a multipart form to the api
 * URL in the background. The member key from SP_Mem_States is sent both as the "apikey" form field
 * and as the "Y-Api-Key" header. doInBackground returns the response body, or an empty string on
 * an IOException. onPostExecute ignores the result.
 */
package com.dorbeDor.menu;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.Toolkit.CompressPic;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 壓縮圖片後以 multipart 方式上傳到指定的 API URL
 */
public class Menu_Profile_PostFile extends AsyncTask<String, Integer, String> {

    private final String USER_AGENT_HEADER_NAME = "User-Agent";

    String
            filePath,
            api;

    Context context;

    /**
     * Created in the constructor and read in doInBackground for the form's "apikey" field.
     */
    SP_Mem_States sms;  //登入會員資訊

    public Menu_Profile_PostFile(Context context, String api, String filePath){
        this.filePath = filePath;
        this.context = context;
        this.api = api;
        sms = new SP_Mem_States(context);   //取得SharedPreferences
    }

    protected void onProgressUpdate(int progress) {
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            // Uploads the compressed copy that CompressPic writes, not the file at filePath
            // itself.
            File imageFile = new File(new CompressPic(context,filePath).getFile().getPath());
            // The form carries two parts: the image under "photo" with its file name, and the
            // member key under "apikey".
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("photo", imageFile.getName(), RequestBody.create(MultipartBody.FORM, new File(imageFile.getPath())))
                    .addFormDataPart("apikey", sms.getKey());
            RequestBody requestBody = multipartBuilder.build();

            // Removing User-Agent first lets the addHeader below set the only value, built by
            // global.header_str.
            Request request = new Request.Builder().removeHeader(USER_AGENT_HEADER_NAME)
                    .addHeader("Y-Api-Key", new SP_Mem_States(context).getKey())
                    .addHeader("Y-Key-Type", "cl")
                    .addHeader("Y-OS", "android")
                    .addHeader("User-Agent", global.header_str(context))
                    .url(api)
                    .post(requestBody)
                    .build();
            // A blocking call, fine here because doInBackground runs on a worker thread.
            Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            return response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; callers get "" instead of a body.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
