/*
 * Looks up coordinates for a free-text address with the Google Geocoding web service off the main
 * thread and passes the result to the subclass's getLocation on the main thread. The address comes
 * from the constructor, not from the execute arguments, which doInBackground ignores. getLocation
 * receives the first result's location object on success. It receives null when the status is not
 * OK, when the reply is not the expected JSON, or when the request fails.
 */
package com.dorbeDor.apis;

import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.global.global;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 將字串轉換為經緯度
 */

public abstract  class geocodingTask extends AsyncTask<String, Integer, JSONObject> {
    String address;
    public geocodingTask(String address){
        this.address=address;
    }

    public abstract void getLocation(JSONObject locationObj);

    @Override
    protected JSONObject doInBackground(String... strings) {
        try {
            String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
            // Spaces and newlines are removed from the address, and the address is then
            // URL-encoded.
            String urlString = "https://maps.google.com/maps/api/geocode/json?key="+apiKey+"&sensor=false&language=zh-TW&address=" + URLEncoder.encode(address.replace(" ", "").replace("\n", ""), "UTF-8");
            // A new client is built for each call, with 20-second connect, read and write
            // timeouts.
            Request request = new Request.Builder().url(urlString).build();
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS); // 連接逾時
            httpClientBuilder.readTimeout(20, TimeUnit.SECONDS); // 讀取逾時
            httpClientBuilder.writeTimeout(20, TimeUnit.SECONDS); // 寫入逾時
            OkHttpClient httpClient = httpClientBuilder.build();
            Response response = httpClient.newCall(request).execute();
            String result = response.body().string();
            if (global.isTesting) {
                // Logging happens only in testing builds, with the key masked out of the logged
                // URL.
                Log.d("yabe", urlString.replace(apiKey, "***"));
                Log.d("yabe", result);
            }

            try {
                JSONObject json = new JSONObject(result);
                if(json.getString("status").equals("OK")){
                    // Only the first of possibly several results is used.
                    return json.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                }else{
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return  null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only after an IOException, which includes a failed URL encoding.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        getLocation(jsonObject);
    }
}
