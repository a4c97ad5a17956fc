package com.dorbeDor.Weather;

import android.os.AsyncTask;

import com.dorbeDor.api_method.OkHttpClientManager;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the pairs as a form (application/x-www-form-urlencoded, UTF-8) to the url given to
 * execute, and hands the response body to the listener on the UI thread ("" when the request
 * fails).
 */
public class HttpPostHelper extends AsyncTask<String, Void, String> {
	private final BasicNameValuePair[] pairs;
	private final OnCompleteListener listener;

	public HttpPostHelper(BasicNameValuePair[] pairs, OnCompleteListener listener) {
		this.pairs = pairs;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... url) {
		FormBody.Builder form = new FormBody.Builder();
		for (BasicNameValuePair pair : pairs) {
			form.add(pair.getName(), pair.getValue());
		}
		Request request = new Request.Builder().url(url[0]).post(form.build()).build();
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
