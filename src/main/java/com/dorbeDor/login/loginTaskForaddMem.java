package com.dorbeDor.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.Database.DB_message;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a just registered member in with jb's id and pwd (v2/Login), then fetches the key in the
 * two v1/Sign steps and stores it. Returns the last reply, or "" when a request fails.
 */
public class loginTaskForaddMem extends AsyncTask<String, Integer, String> {
	Context context;
	JSONObject jb;

	public loginTaskForaddMem(Context context, JSONObject jb) {
		this.context = context;
		this.jb = jb;
	}

	@Override
	protected String doInBackground(String... params) {
		SP_Mem_States sp = new SP_Mem_States(context);
		String result = "";
		try {
			JSONObject login = new JSONObject();
			login.put("os", "android");
			login.put("action", 1);
			login.put("id", jb.getString("id"));
			login.put("pwd", jb.getString("pwd"));
			result = post(global.ServerIP + "v2/Login", login.toString());
			JSONObject res = new JSONObject(result);
			if (!res.getString("code").equals("0"))
				return result;
			if (!jb.getString("id").equals(sp.getid())) {
				sp.logout();
				new DB_message(context).DelTable();
			}
			sp.setid(jb.getString("id"));
			sp.setpwds(jb.getString("pwd"));
			sp.setMixId(res.getString("id"));
			sp.setmsg(res.getString("msg"));
			sp.set_sign_id(res.getString("signid"));
			sp.setSip_number(res.getString("sip_number"));

			JSONObject sign = new JSONObject();
			sign.put("version", "2.001.001.AC");
			result = post(global.ServerIP + "v1/Sign", sign.toString());
			String ts = new JSONObject(result).getString("ts");
			sign.put("id", sp.getmsg());
			sign.put("rd", global.getrd(sp.getMixId().toUpperCase() + sp.get_sign_id() + ts));
			sign.put("ts", ts);
			sign.put("logintime", sp.getLoginTime());
			result = post(global.ServerIP + "v1/Sign", sign.toString());
			sp.setKey(new JSONObject(result).getString("key"));
			sp.setLoginTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String post(String url, String json) {
		try {
			Request request = new Request.Builder()
					.addHeader("User-Agent", global.header_str(context))
					.url(url)
					.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
					.build();
			Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
