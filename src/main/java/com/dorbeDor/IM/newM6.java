/*
 * Posts a JSON message to an endpoint chosen by the caller and, when the reply is JSON, records it
 * locally as an own message with read_count zero in the TalkMessage and MemoryNum tables and
 * updates the chat list entry through DBUtilityIMList. The constructor adds the stored API key to
 * the payload and blanks a sub_id of "search" before sending; doInBackground returns the raw reply
 * or "", and onPostExecute parses it.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class newM6 extends AsyncTask<String, Integer, String> {
    String api;
    JSONObject jb;
    String finaString;
    Context c;
    Boolean checkEnd = true;
    String jbstring;
    /**
     * Holds "search" when the constructor cleared it from sub_id, and stays empty otherwise.
     */
    String subidbuffer = "";

    /**
     * Changes the caller's jb in place: apikey is added, and a sub_id equal to "search" is
     * replaced by "". A missing sub_id only prints the exception and sends jb without that change.
     */
    public newM6(Context c, String api, JSONObject jb) {
        this.api = api;
        this.jb = jb;
        this.c = c;

        if (global.isTesting) {
            Log.d("yabe." + this.getClass().getSimpleName(), api);
        }
        if (global.isTesting) {
            Log.d("yabe." + this.getClass().getSimpleName(), "post" + "    " + jb.toString());
        }
        try {
            jb.put("apikey", new SP_Mem_States(c).getKey());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            if (jb.getString("sub_id").equals("search")) {
                subidbuffer = jb.getString("sub_id");
                jb.put("sub_id", "");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jb.toString());

            Request request = new Request.Builder()
                    .url(api)
                    .post(body)
                    .build();
            Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();

            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        if (global.isTesting) {
            Log.d("yabe." + this.getClass().getSimpleName(), "result" + result);
        }
        try {
            JSONObject jb1;

            jb1 = new JSONObject(result);
            ContentValues cv = new ContentValues();
            cv.put("Chatid", jb.getString("chat_id"));
            cv.put("TalkMessage_ID", jb1.getInt("talk_message_id"));
            cv.put("content_type", jb.getString("content_type"));
            cv.put("talk_text", jb.getString("talk_text"));
            cv.put("chat", jb.getString("chat_id"));
            cv.put("read_count", 0);
            cv.put("own", 1);
            // create_time is optional in this reply, while talk_message_id and create_timestamp
            // are required; a missing required key skips every database write below.
            if (jb1.has("create_time")) {
                cv.put("create_time", jb1.getString("create_time"));
            }
            cv.put("create_timestamp", jb1.getInt("create_timestamp"));
            cv.put("reply_type_str", "");
            cv.put("file_name", "123");
            cv.put("talk_text", jb.getString("talk_text"));
            JSONObject jbbuffer = new JSONObject();
            jbbuffer.put("chat_id", jb.getString("chat_id"));
            // The chat list shows fixed text rather than the sent talk_text, and its timestamp is
            // converted from seconds to milliseconds, so 1500 becomes 1500000.
            jbbuffer.put("talk_text", "通話訊息");
            jbbuffer.put("create_timestamp", jb1.getLong("create_timestamp") * 1000);
            jbbuffer.put("own", true);
            jbbuffer.put("content_type", jb.getString("content_type"));
            jbbuffer.put("trans_id", jb.getString("trans_id"));

            DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(c);
            dbUtilityIMList.UpdateList(jbbuffer);
            dbUtilityIMList.close();


            DB_message db_message = new DB_message(c);
            SQLiteDatabase db = db_message.getWritableDatabase();
            db.insert("TalkMessage", null, cv);
            cv.clear();
            Date now = new Date();
            // Same "8"-prefixed MemoryNum key as in newM4, so id 42 gives "842".
            cv.put("TalkMessage_ID", "8" + jb1.getInt("talk_message_id"));
            cv.put("create_timestamp", now.getTime());
            db.insert("MemoryNum", null, cv);
            cv.clear();
            db.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing succeeded, so checkEnd false only means the request
        // finished.
        jbstring = result;
        checkEnd = false;

    }


}
