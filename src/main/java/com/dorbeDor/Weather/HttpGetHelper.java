package com.dorbeDor.Weather;

import android.os.AsyncTask;

import com.dorbeDor.api_method.OkHttpClientManager;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs the url given to execute and hands the response body to the listener on the UI thread (""
 * when the request fails). HttpPostHelper and HttpUploadImg send their own request the same way.
 */
public class HttpGetHelper extends AsyncTask<String, Void, String> {
	private final OnCompleteListener listener;

	public HttpGetHelper(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** The request for the url given to execute: a GET here. */
	protected Request request(String url) {
		return new Request.Builder().url(url).build();
	}

	@Override
	protected String doInBackground(String... url) {
		Request request = request(url[0]);
		try (Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute()) {
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onComplete(result);
	}
}
