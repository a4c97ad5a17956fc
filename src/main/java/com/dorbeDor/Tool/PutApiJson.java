/*
 * Sends a JSON object as the body of an HTTP PUT on a background thread and returns the response
 * body as a string. The constructor adds "apikey" (only when global.CheckLogin passes) and "os" to
 * the caller's JSONObject in place, so the caller's object is changed too. doInBackground hands
 * the URL and object to httppost, which sends the request, unwraps a gzip body and joins the
 * lines. Network failures come back as the exception's text rather than being thrown.
 * onPostExecute only logs the result in testing mode.
 */
package com.dorbeDor.Tool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PutApiJson extends AsyncTask<String, Integer, String> {
    String api;
    Context context;
    /**
     * The same object the caller passed in, not a copy, so the keys added below are visible to the
     * caller.
     */
    JSONObject jb;
    String jbstring;
    String finaString;
    SP_Mem_States sms;
    public PutApiJson(Context context,String api, JSONObject jb) {
        this.api = api;
        this.context = context;
        this.jb = jb;
        sms = new SP_Mem_States(context);
        // If a put throws, the stack trace is printed and any later put in this block is skipped,
        // but the task can still run.
        try {
            if(global.CheckLogin(context)){
                this.jb.put("apikey",sms.getKey());
            }
            this.jb.put("os","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(global.isTesting) {
            Log.d("asd", api);
            Log.d("asd", jb.toString());
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Any execute() arguments are ignored; the URL and body come from the fields set in the
        // constructor.
        String ss = httppost(api, jb);
        return ss;
    }

    private String httppost(String api, JSONObject jb) {
        String resultstring;
        // A new client is built for each request and shut down in the finally block, so no
        // connection outlives the call.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, global.header_str(context));
            // Connect and read timeouts of 10 * 1000 = 10,000 ms each, so a stalled server ends the task.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10 * 1000);

            HttpPut httppostreq = new HttpPut(api);
            StringEntity se = new StringEntity(jb.toString(), HTTP.UTF_8);
            se.setContentType("application/json;charset=UTF-8");
            httppostreq.setEntity(se);
            // The body is read the same way whatever the status code; the status is not examined.
            HttpResponse httpresponse = httpclient.execute(httppostreq);
                HttpEntity resultentity = httpresponse.getEntity();
                InputStream inputstream = resultentity.getContent();
                Header contentencoding = httpresponse.getFirstHeader("Content-Encoding");
                // The header match ignores case, so "GZIP" also triggers decompression.
                if (contentencoding != null && contentencoding.getValue().equalsIgnoreCase("gzip")) {
                    inputstream = new GZIPInputStream(inputstream);
                }
                resultstring = convertStreamToString(inputstream);
                inputstream.close();
                resultstring = resultstring.substring(0, resultstring.length());
        } catch (UnsupportedEncodingException e) {
            // Encoding, protocol and I/O failures return the exception's text as the result, so
            // callers get a string instead of an exception.
            resultstring = e.toString();
        } catch (ClientProtocolException e) {
            resultstring = e.toString();
        } catch (IOException e) {
            resultstring = e.toString();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultstring;
    }

    /**
     * Reads with the platform default charset and drops line breaks: "a\nb" becomes "ab". A read
     * error stops the loop and returns what was read so far.
     */
    private String convertStreamToString(InputStream is) {
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = rd.readLine()) != null) {
         				total.append(line);
            }
        } catch (Exception e) {
        }

        return total.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(global.isTesting)    Log.d("asd",result);
    }
}
