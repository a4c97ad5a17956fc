package com.dorbeDor.Weather;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the text fields and the files (part name to file path) as one multipart form to the URL
 * given to execute, then hands the reply body, or "" when the post failed, to the listener.
 */
public class HttpUploadImg extends AsyncTask<String, Void, String> {
	private final OnCompleteListener listener;
	private final Map<String, String> fields;
	private final Map<String, String> files;

	public HttpUploadImg(OnCompleteListener listener, Map<String, String> fields, Map<String, String> files) {
		this.listener = listener;
		this.fields = fields;
		this.files = files;
	}

	@Override
	protected String doInBackground(String... url) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> field : fields.entrySet())
			body.addFormDataPart(field.getKey(), field.getValue());
		for (Map.Entry<String, String> file : files.entrySet()) {
			File f = new File(file.getValue());
			body.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(f, MediaType.parse("application/octet-stream")));
		}
		Request request = new Request.Builder().url(url[0]).post(body.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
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
