/*
 * Runs one GET request in the background; the URL is the api string plus the map as a query
 * string, and the headers carry the key stored in SP_Mem_States. Timeouts and lost connections
 * travel as the strings "yes123_Timeout" and "notConnection" from getAPI through doInBackground to
 * onPostExecute. onPostExecute shows the retry or offline dialog for those strings and hands any
 * other text to PM.method_OK. Before that, unless not_json is set, a JSON result carrying certain
 * error codes either signs in again through regetkey and repeats the request, or starts
 * Activity_OtherLogin.
 */
package com.dorbeDor.api_method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Tool.Activity_OtherLogin;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApi extends AsyncTask<String,Integer,String>
{
	private String TAG = "GetApi";
	private Context mContext;
	private Post_method PM;
	private String api;
	/**
	 * True when api already holds a query string, so jointURL joins the map with & instead of ?.
	 */
	private boolean hasValues = false;
	/**
	 * Set to skip the JSON status check in doInBackground and pass the body through unchanged.
	 */
	private boolean not_json = false;
	private Map<String, String> values;
	private Dialog_B dialog;
	private int timeoutSecond = 20;
	private int timeoutTimes = 0;
	/**
	 * Counts retries, not attempts: a request that keeps timing out is sent four times in all.
	 */
	private int maxTimeoutTimes = 3;//重試三次
	
	
    public GetApi(Context context, String api, Map<String, String> values, Post_method mPost_method) 
    {
        super();
        mContext = context;
        this.api = api;
        PM = mPost_method;
        this.values = values;
        // Writes into the caller's map, so each URL built from this.values carries os=android and
        // the map is never empty when jointURL runs.
        this.values.put("os", "android");
        TAG = "yabeGet." + context.getClass().getSimpleName();
        if (global.isTesting)
        	Log.e(TAG, "Get: " + jointURL(api, values));
    }
    public GetApi(Context context, String api, Map<String, String> values, Post_method mPost_method, boolean hasValues) 
    {
    	super();
        mContext = context;
        this.api = api;
        PM = mPost_method;
        this.values = values;
        this.hasValues = hasValues;
        this.values.put("os", "android");
        TAG = "yabeGet." + context.getClass().getSimpleName();
        if (global.isTesting)
        	Log.e(TAG, "Get: " + jointURL(api, values));
    }

	public GetApi(Context context, String api, Map<String, String> values, boolean not_json, Post_method mPost_method) 
	{
		super();
	     mContext = context;
	     this.api = api;
	     PM = mPost_method;
	     this.values = values;
	     this.not_json = not_json;
	     this.values.put("os", "android");
	     TAG = "yabeGet." + context.getClass().getSimpleName();
	     if (global.isTesting)
	     	Log.e(TAG, "Get: " + jointURL(api, values));
	}
    
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
   
    
	@Override
    protected String doInBackground(String... params)
    {
        String doResult = getAPI(api, values);
        while (doResult.equals("yes123_Timeout"))
        {//如果API逾時，檢查目前重試次數是否已超過最大逾時次數，否則繼續重試
        	// Trace: timeoutTimes goes 0, 1, 2, 3 across three retries; on the fourth timeout 3 <
        	// 3 fails and the loop breaks, leaving the timeout string for onPostExecute.
        	if (timeoutTimes < maxTimeoutTimes)
        	{
        		timeoutTimes++;
        		doResult = getAPI(api, values);
        		continue;
        	}
        	break;
        }
        
       // The timeout and connection strings and empty results are not JSON, so parsing throws and
       // they pass through the catch unchanged.
       if(!not_json){
        	
            try
            {
                JSONObject j = new JSONObject(doResult);
                // Acts when Status exists and is not OK, or when getAPI stored responseCode 401
                // for a non-200 reply.
                if((j.has("Status") && !j.getString("Status").equals("OK")) || (j.has("responseCode") && j.getString("responseCode").equals("401"))){ 
                	String msg;
                    // ErrorMessage wins over responseCode; when neither exists, getString throws
                    // and the catch lets the raw result through.
                    if(j.has("ErrorMessage"))
                        msg= j.getString("ErrorMessage");
                    else
                    	msg= j.getString("responseCode");
                    
                    // The repeated request's result is returned as is, without the timeout loop or
                    // this status check.
                    if("011".equals(msg) || "401".equals(msg)|| "010".equals(msg)){
                    // 重新登入取得Key 
						return regetkey(mContext);	
                    }else if("012".equals(msg) || "013".equals(msg)){
                    	// NEW_TASK lets the start work from a non-Activity context; the original
                    	// result still goes on to onPostExecute.
                    	Intent i = new Intent(mContext, Activity_OtherLogin.class);
                    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	mContext.startActivity(i);
                        return doResult;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return doResult;
    }

    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if (global.isTesting )
        {
            Log.d(TAG, "API URL: " + jointURL(api, values));
            Log.d(TAG, "result: " + result);
        }
        // Timeouts stop here, so PM.method_OK never sees the timeout string; the user's choice in
        // the retry dialog reaches PM instead.
        if (isTimeout(result))
        {
        	showRepeatDialog();//api逾時，跳出逾時詢問dialog
        	return;
        }
        else if (isConnection(result))
        {
        	// isConnection has already shown the offline dialog as a side effect.
        	return;
        }
        PM.method_OK(result);
    }
    
    private String getAPI(String api, Map<String , String> values)
    {
        try
        {
            Request request = new Request.Builder()
                    .addHeader("Y-Api-Key", new SP_Mem_States(mContext).getKey())
                    .addHeader("Y-Key-Type", "cl")
                    .addHeader("Y-OS", "android")
                    .url(jointURL(api, values)).build();

            Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            // A non-200 reply becomes its JSON body, or an empty object, with responseCode added;
            // a 401 with an empty body gives {"responseCode":401}. A body that is not JSON throws
            // and ends in the empty-string return.
            if (response.code() != 200) {
                JSONObject json;
                String responseBody = response.body().string();
                if (responseBody == null || responseBody.isEmpty()) {
                    json = new JSONObject();
                }
                else {
                    json = new JSONObject(responseBody);
                }
                json.put("responseCode", response.code());
                return json.toString();
            }
            return response.body().string();
        }
        catch (UnknownHostException | ConnectException e)
        {//如果連不上網路
            // An unreachable host or a refused connection becomes notConnection, which
            // onPostExecute turns into the offline dialog.
            return "notConnection";
        }
        catch (SocketTimeoutException e)
        {//如果連接逾時  
        	if (global.isTesting)
                Log.e("yabelobe", "yes123_Timeout");
            return "yes123_Timeout";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "notConnection";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    private String regetkey(Context mContext){
    	SP_Mem_States sp = new SP_Mem_States(mContext);
    	
    	// Kept so the old key can be swapped for the new one if it is embedded in the api string.
    	String Oldkey = sp.getKey();
		// Two calls to the sign endpoint: the first, with an empty body, only supplies the
		// server's ts value used below.
		String result = post(global.ServerIP + "v1/Sign", "");
		try {
            JSONObject res = new JSONObject(result);
            // 計算出rd 
        	String id = sp.getmsg();
			JSONObject o = new JSONObject();
			o.put("id", id);
			// rd comes from global.getrd over the upper-cased mix id, the sign id and ts, joined
			// in that order.
			o.put("rd",  global.getrd(sp.getMixId().toUpperCase()+ sp.get_sign_id()+ res.getString("ts")));
			o.put("ts", res.getString("ts"));
			o.put("version", "2.001.001.AC");

			result = post(global.ServerIP + "v1/Sign", o.toString());
			res = new JSONObject(result);
			// Stored before the repeat because getAPI reads the header key from SP_Mem_States on
			// each call.
			sp.setKey(res.getString("key"));
			new gcm_regist(mContext);
			
	        // With no old key there is nothing to replace, and the api string is reused as is.
	        return getAPI((Oldkey.isEmpty() ? api : api.replace(Oldkey, res.getString("key"))), values);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the last sign response, which may be a timeout or connection
			// string, becomes the task's result.
			return result;
		}
    }
    
    private String post(String url, String json) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // Unlike getAPI this sends no key headers, only a User-Agent from global.header_str.
            Request request = new Request.Builder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", global.header_str(mContext))
                    .url(url)
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            }
            catch (UnknownHostException e) {
                return "notConnection";
            }
            catch (SocketTimeoutException e) {
                if (global.isTesting)
                    Log.e("yabelobe", "yes123_Timeout");
                return "yes123_Timeout";
            }
            catch (IOException e) {
                // Other I/O failures, ConnectException among them, leave response null and give an
                // empty string below.
                e.printStackTrace();
            }
            if (response == null) {
                return "";
            }
            
            // Non-200 replies keep only the status code, such as {"responseCode":500}, and the
            // response is closed unread.
            if(response.code() != 200){
                JSONObject j = new JSONObject();
                j.put("responseCode", response.code());
                response.close();
                
                return  j.toString();
            }
            
            return response.body().string();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    //k是參數名稱，後接參數值
    public String jointURL(String url , Map<String , String> values){
        // Example: url "a/b", hasValues false and map {os: android} build "a/b?os=android&", and
        // the substring drops the last &; with an empty map the lone ? is dropped. Values go
        // through Uri.encode; keys do not.
        StringBuffer temp  =new StringBuffer();
        temp.append(url);
        if(!hasValues)  temp.append("?");
        else            temp.append("&");
        for(String k:values.keySet()){
            temp.append(k).append("=").append(Uri.encode(values.get(k))).append("&");
        }
        return temp.toString().substring(0,temp.toString().length()-1);
    }
    
    /**
     * 判斷是不是Api使用逾時
     * @param result
     * @return 如果逾時為true，不逾時為false
     */
    public boolean isTimeout(String result)
    {
    	if (result.equals("yes123_Timeout"))
    	{
    		if (global.isTesting)
                Log.d(TAG, "yes123_Timeout-yes123_Timeout-yes123_Timeout-yes123_Timeout");
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判斷是不是連不上網路
     * @param result
     * @return 如果連不上網路為true，可以連到網路為false
     */
    public boolean isConnection(String result)
    {
    	if (result.equals("notConnection"))
    	{
    		if (global.isTesting)
                Log.d(TAG, "notConnection-notConnection-notConnection-notConnection");
    		showOfflineDialog();//只要連不上先跳個dialog
    		return true;
    	}
    	return false;
    }
    
    /**
     * 連不上網路等級的dialog，不是錯誤等級，所以確定鈕也會與Post_method方法有所連動
     */
    private void showOfflineDialog()
    {
    	// Its confirm button calls PM.method_notConnection, so callers hear of the lost connection
    	// only after the user confirms.
    	dialog = new Dialog_B(mContext)
    	{
			@Override
			protected void ok_BtnkListener()
			{
				super.ok_BtnkListener();
				PM.method_notConnection();
			}
		};
	    dialog.setMessage("連線逾時\n請確認網路狀態");
	    dialog.setPositiveText("確認");
	    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
	    dialog.openTwo(false);
	    dialog.show();
    }
    
    /**
     * 有個當網路逾時的dialog，主要會收到Post_method回傳的結果，所以，確定和取消鈕需與其方法有所連動
     */
    public void showRepeatDialog()
    {
    	// Confirm calls PM.method_Timeout_OK and cancel calls PM.method_Timeout_Cancel; the task
    	// itself does not run again.
    	dialog = new Dialog_B(mContext)
    	{
			@Override
			protected void ok_BtnkListener()
			{
				super.ok_BtnkListener();
				PM.method_Timeout_OK();
			}
			
			@Override
			protected void cancal_BtnListener()
			{
				super.cancal_BtnListener();
				PM.method_Timeout_Cancel();
			}
		};
	    dialog.setMessage("連線逾時\n請確認網路狀態");
	    dialog.setPositiveText("重試");
	    dialog.setNegativeText("取消");
	    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
	    dialog.openTwo(true);
	    dialog.show();
    }
    
    public void showFinishDialog()
    {
    	// The confirm button casts mContext to Activity and finishes it, so this needs an Activity
    	// context.
    	dialog = new Dialog_B(mContext)
    	{
			@Override
			protected void ok_BtnkListener()
			{
				super.ok_BtnkListener();
				((Activity)mContext).finish();
			}
		};
	    dialog.setMessage("連線逾時\n請確認網路狀態");
	    dialog.setPositiveText("確認");
	    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
	    dialog.openTwo(false);
	    dialog.show();
    }
    
}
