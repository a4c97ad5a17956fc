package com.dorbeDor.Weather;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts the text fields and the files (part name to file path) as one multipart form to the URL
 * given to execute, then hands the reply body, or "" when the post failed, to the listener.
 */
public class HttpUploadImg extends HttpGetHelper {
	private final Map<String, String> fields;
	private final Map<String, String> files;

	public HttpUploadImg(OnCompleteListener listener, Map<String, String> fields, Map<String, String> files) {
		super(listener);
		this.fields = fields;
		this.files = files;
	}

	@Override
	protected Request request(String url) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> field : fields.entrySet())
			body.addFormDataPart(field.getKey(), field.getValue());
		for (Map.Entry<String, String> file : files.entrySet()) {
			File f = new File(file.getValue());
			body.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(f, MediaType.parse("application/octet-stream")));
		}
		return new Request.Builder().url(url).post(body.build()).build();
	}
}
