/*
 * Posts a JSON body to an API URL on a background thread and hands the reply to a Post_method
 * callback on the main thread. onPreExecute adds the login key and an "os" field to the request
 * object. doInBackground retries on timeout and inspects the server's Status and ErrorMessage
 * fields. onPostExecute routes the result: the timeout sentinel opens a retry dialog, the offline
 * sentinel an offline dialog, and anything else goes to method_OK. Error code 011 triggers a
 * two-step sign-in through regetkey and a repeat of the same request with the new key.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.mitevio.mobile.R;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public  class PostJsonApi extends AsyncTask<String, Integer, String> {
	String api;
	JSONObject jb;
	Post_method PM;
	Dialog_B dialog;
	/**
	 * timeoutSecond holds milliseconds (20 s) and serves as both connect and read timeout;
	 * timeoutTimes counts retries up to maxTimeoutTimes.
	 */
	int timeoutSecond = 20000, timeoutTimes = 0, maxTimeoutTimes = 3;  

	Context context;
	SP_Mem_States sms;
	/**
	 * Leaves PM null; each use of this constructor in this class overrides onPostExecute, which is
	 * where PM is called.
	 */
	public PostJsonApi(Context c, String api, JSONObject jb) {
		this.context = c;
		this.api = api;
		this.jb = jb;
		sms = new SP_Mem_States(c);

	}

	public PostJsonApi(Context c, String api, JSONObject jb, Post_method PM) {
		this.context = c;
		this.api = api;
		this.jb = jb;
		this.PM = PM;
		sms = new SP_Mem_States(c);
	}

	public PostJsonApi(Context c, String api, JSONObject jb, Post_method PM,
			boolean changeMaxTimesc) {
		this.context = c;
		this.api = api;
		this.jb = jb;
		this.PM = PM;
		// A timeout of 0 means no connect or read limit in the Apache client, so these requests
		// wait without limit and the timeout retries do not apply.
		if (changeMaxTimesc) {
			timeoutSecond = 0;
		}
		sms = new SP_Mem_States(c);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// jb is changed in place, so the caller's object gains apikey and os.
			if(global.CheckLogin(context)){
				jb.put("apikey", sms.getKey());
			}
			jb.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (global.isTesting) {
			Log.d("asd.Post", api);
			Log.d("asd.Post", jb.toString());
		}

	}

	@Override
	protected String doInBackground(String... arg0) {
		// One first attempt plus up to three retries: at most four posts before the timeout
		// sentinel is returned.
		String returnString = httppost(api, jb);
		// 逾時後重試，最多maxTimeoutTimes次
		while (returnString.equals("yes123_Timeout")
				&& timeoutTimes < maxTimeoutTimes) {
			if (global.isTesting) {
				Log.e("yabe.Post", returnString);
			}
			returnString = httppost(api, jb);
			timeoutTimes++;
		}
		
		if (!returnString.equals("yes123_Timeout") &&  !returnString.equals("notConnection")) {

			// 我方Server 異常情況處理 010 011 012 013 400 
			try {
				// A reply that is not a JSON object only logs the parse error and is still
				// returned as it is.
				JSONObject j = new JSONObject(returnString);
				if (j.has("Status") && !j.getString("Status").equals("OK")) {
					String errormsg = j.getString("ErrorMessage");
					// Codes 010, 012 and 013 open the other-login screen; FLAG_ACTIVITY_NEW_TASK
					// lets the start work from a non-Activity Context.
					if ("010".equals(errormsg)) {
						Intent i = new Intent(context, Activity_OtherLogin.class);
						i.putExtra("message",context.getString(R.string.Login_LoginError_System));
						context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else if ("011".equals(errormsg)){
						// On 011 the key is fetched again; if that succeeds the same request is
						// resent with the new apikey and its reply replaces returnString, while an
						// empty reply keeps the original error.
						String newkey = regetkey(context);
						if(!newkey.equals("")){
							try {
								sms.setKey(new JSONObject(newkey).getString("key"));
								jb.put("apikey", sms.getKey());
								// The inner task's onPostExecute is emptied, so only this outer
								// task delivers the final reply to PM.
								PostJsonApi pa =new PostJsonApi(context, api, jb,PM){
									@Override
									protected void onPostExecute(String result) {
									}
								};
								// The pool executor lets the nested task run while this one waits
								// in get().
								pa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
								returnString=pa.get();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					} else if ("012".equals(errormsg)){
						Intent i = new Intent(context, Activity_OtherLogin.class);
						context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else if ("013".equals(errormsg)){
						Intent i = new Intent(context, Activity_OtherLogin.class);
						context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else if ("400".equals(errormsg)){

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnString;
	}

	/**
	 * Returns the response body as text, or "yes123_Timeout" for connect or read timeouts,
	 * "notConnection" for an unknown host or a refused connection, and the exception text for
	 * other failures.
	 */
	private String httppost(String api, JSONObject jb) {
		String str = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter("http.useragent", global.header_str(context));
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutSecond);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSecond);
			HttpPost httppostreq = new HttpPost(api);
			StringEntity se = new StringEntity(jb.toString(), "UTF-8");
			se.setContentType("application/json;charset=UTF-8");
			httppostreq.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppostreq);
			HttpEntity resultentity = httpresponse.getEntity();
			InputStream inputstream = resultentity.getContent();

			Header contentencoding = httpresponse
					.getFirstHeader("Content-Encoding");
			// Only a gzip Content-Encoding is unwrapped; any other encoding is read as it is.
			if (contentencoding != null
					&& contentencoding.getValue().equalsIgnoreCase("gzip")) {
				inputstream = new GZIPInputStream(inputstream);
			}
			str = convertStreamToString(inputstream);

			inputstream.close();
			str = str.substring(0, str.length());
		} catch (SocketTimeoutException e) {
			str = "yes123_Timeout";
		} catch (ConnectTimeoutException e) {
			str = "yes123_Timeout";
		} catch (UnknownHostException e) {
			str = "notConnection";
		}catch (HttpHostConnectException e) {
			str = "notConnection";
		}catch (UnsupportedEncodingException e) {
			str = e.toString();
		} catch (ClientProtocolException e2) {
			str = e2.toString();
		} catch (IOException e3) {
			str = e3.toString();
		} finally {
			// A new client is built per call, so its connection manager is shut down each time.
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	private String convertStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		// readLine drops line breaks, so a multi-line body is joined into one line. A read timeout
		// returns "yes123_Timeout" and any other read error returns its text.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (SocketTimeoutException e) {
			return "yes123_Timeout";
		} catch (Exception e) {
			return e.toString();
		}
		return total.toString();
	}

	/**
	 * Signs in again through two posts to the Sign endpoint. The first, with an empty body,
	 * returns a ts value. The second sends getmsg as id, ts, a version string and an rd that
	 * global.getrd derives from the upper-cased getMixId and getpwds values joined with ts. That
	 * task stores the new key and creates a gcm_regist in its onPostExecute; the method returns
	 * its reply, or "" on a parse or wait failure.
	 */
	public String regetkey(Context c) {

		final SP_Mem_States sp = new SP_Mem_States(c);
		PostJsonApi pa = new PostJsonApi(c, global.ServerIP + "Sign",
				new JSONObject()) {
			@Override
			protected void onPostExecute(String result) {

			}
		};
		pa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		try {
			JSONObject jb = new JSONObject(pa.get());
			JSONObject postjb = new JSONObject();
			postjb.put("id", sp.getmsg());
			postjb.put("rd",
					global.getrd(sp.getMixId().toUpperCase()
							+ sp.getpwds().toUpperCase()
							+ jb.getString("ts")));
			postjb.put("ts", jb.getString("ts"));
			postjb.put("version", "2.001.001.AC");

			PostJsonApi ppa = new PostJsonApi(c, global.ServerIP + "Sign",
					postjb) {
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject jb = new JSONObject(result);
						sp.setKey(jb.getString("key"));
						new gcm_regist(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			ppa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			return ppa.get();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(global.isTesting){
    	Log.d("asd.Post",result);
		}
		if (isTimeout(result)) {// timeout串為yes123_Timeout，代表重試後仍連線逾時
			showRepeatDialog();
		} else if (isConnection(result)) {

		} else {// 正常回傳資料

			// isConnection has already shown the offline dialog, so that branch needs no body;
			// every other reply, including server errors and exception text, goes to method_OK.
			PM.method_OK(result);
		}
    }

	public boolean isTimeout(String ts) {
		if (ts.equals("yes123_Timeout")) {
			if (global.isTesting) {
				Log.d("asd.Post", "yes123_Timeout-yes123_Timeout-yes123_Timeout-yes123_Timeout");
			}
			return true;
		}
		return false;
	}

	/**
	 * Besides testing for the sentinel, this opens the offline dialog as a side effect.
	 */
	public boolean isConnection(String ts) {
		if (ts.equals("notConnection")) {
			if (global.isTesting) {
				Log.d("asd.Post", "notConnection-notConnection-notConnection-notConnection");
			}
			showOfflineDialog();
			return true;
		}
		return false;
	}

	/**
	 * The Dialog_B subclass forwards its confirm button to PM.method_notConnection after the base
	 * handling.
	 */
	private void showOfflineDialog() {
		dialog = new Dialog_B(context) {
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				PostJsonApi.this.PM.method_notConnection();
			}
		};
		dialog.setMessage("沒有開啟網路\n請確認網路狀態");
		dialog.setPositiveText("確認");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(false);
		dialog.show();
	}

	/**
	 * Retry and cancel map to method_Timeout_OK and method_Timeout_Cancel; any new attempt is up
	 * to the callback, since an AsyncTask runs only once.
	 */
	public void showRepeatDialog() {
		dialog = new Dialog_B(context) {
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				PostJsonApi.this.PM.method_Timeout_OK();
			}

			@Override
			protected void cancal_BtnListener() {
				super.cancal_BtnListener();
				PostJsonApi.this.PM.method_Timeout_Cancel();
			}
		};
		dialog.setMessage("連線逾時\n請確認網路狀態");
		dialog.setPositiveText("重試");
		dialog.setNegativeText("取消");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(true);
		dialog.show();
	}

	/**
	 * The confirm button finishes the host, so the context must be an Activity.
	 */
	public void showFinishDialog() {
		dialog = new Dialog_B(context) {
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				((Activity) PostJsonApi.this.context).finish();
			}
		};
		dialog.setMessage("連線逾時\n請確認網路狀態");
		dialog.setPositiveText("確認");
		dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
		dialog.openTwo(false);
		dialog.show();
	}

}
