package com.dorbeDor.Weather;

import org.apache.http.message.BasicNameValuePair;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Posts the pairs as a form (application/x-www-form-urlencoded, UTF-8) to the url given to
 * execute, and hands the response body to the listener on the UI thread ("" when the request
 * fails).
 */
public class HttpPostHelper extends HttpGetHelper {
	private final BasicNameValuePair[] pairs;

	public HttpPostHelper(BasicNameValuePair[] pairs, OnCompleteListener listener) {
		super(listener);
		this.pairs = pairs;
	}

	@Override
	protected Request request(String url) {
		FormBody.Builder form = new FormBody.Builder();
		for (BasicNameValuePair pair : pairs) {
			form.add(pair.getName(), pair.getValue());
		}
		return new Request.Builder().url(url).post(form.build()).build();
	}
}
