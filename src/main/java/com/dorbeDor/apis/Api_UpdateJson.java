/*
 * Downloads a JSON document on a background thread and saves its listObj array to an app-private
 * file. doInBackground takes the URL as the first execute argument, fetches it with the shared
 * OkHttp client, reads the body as UTF-8 in 1024-char chunks and parses it. onPostExecute, on the
 * main thread, writes the array and then calls upLoadFinish, which subclasses implement. Network,
 * parse or write failures are only printed, and upLoadFinish is then skipped.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.api_method.OkHttpClientManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Api_UpdateJson extends AsyncTask<String, Void, JSONObject> {


    Context mContext;
    String fileName;

    /**
     * @param mContext
     * @param fileName
     */
    public Api_UpdateJson(Context mContext, String fileName) {
        this.mContext = mContext;
        this.fileName = fileName;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Only the first execute argument is used; execute() with no arguments throws on this
        // index.
        String url = strings[0];
        Log.e("yabenum", fileName+"  start");

        try {
            //執行get
            Request req = new Request.Builder()
                    .url(url)
                    .build();
            Response response = OkHttpClientManager.getOkHttpClient().newCall(req).execute();
            InputStream inputStream = response.body().byteStream();
            //轉成String
            StringWriter writer = null;
            if (inputStream != null) {
                writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    inputStream.close();
                }
            }
            return new JSONObject(writer.toString());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e("yabenum", fileName+"  stop");
        //同時把String出存一份
        if (jsonObject != null) {
            try {
                // Only the listObj array is kept, not the whole response; a missing listObj throws
                // and skips upLoadFinish.
                byte[] data = jsonObject.getJSONArray("listObj").toString().getBytes();
                // MODE_PRIVATE replaces any earlier file of this name, so each run keeps only the
                // latest list.
                FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                // Reached only after the write and close both succeed.
                upLoadFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存檔結束
     */
    public abstract void upLoadFinish();

}
