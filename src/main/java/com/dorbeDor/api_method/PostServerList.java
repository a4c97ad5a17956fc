/*
 * Fetches the chat list from the IM server's Message API, turns it into IM_List entries and writes
 * them to the local database. Both constructors build a fixed GetTalkListCL request with the
 * stored key. doInBackground posts it, resends on timeouts, and on key errors signs in again
 * through regetkey before resending. onPostExecute parses message_list_info, numbers each entry,
 * stores the sorted list through DBUtilityIMList and only then calls the optional Post_method. On
 * failure the database is left as it was and no callback is made.
 */
package com.dorbeDor.api_method;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.Tool.Activity_OtherLogin;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostServerList extends AsyncTask<String, Integer, String> {
    Context context;
    String api, jbString;
    /**
     * onPostExecute fills this once; a task instance runs only once, so entries never build up
     * across calls.
     */
    ArrayList<IM_List> lists = new ArrayList<>();
    /**
     * This stays null with the one-argument constructor, which is why onPostExecute checks it.
     */
    Post_method post_method;
    private int timeoutSecond = 20;
    /**
     * Counts resends after the first timed-out post; capped by maxTimeoutTimes, so there are at
     * most four posts.
     */
    private int timeoutTimes = 0;
    private int maxTimeoutTimes = 3;
    private final String USER_AGENT_HEADER_NAME = "User-Agent";
    public PostServerList(Context context) {
        this.context = context;
        JSONObject js = new JSONObject();
        try {
            js.put("act", "GetTalkListCL");
            // The key is read now and frozen into jbString; only regetkey sends a newer one.
            js.put("apikey", new SP_Mem_States(context).getKey());
            js.put("page_num", 1000);
            js.put("page",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jbString = js.toString();
        api = global.IMServer + "Message";
        if (global.isTesting) {
            Log.d("yabe.PostServerList", "PostServerList: " + api);
            Log.d("yabe.PostServerList", "PostServerList: " + jbString);
        }

    }

    /**
     * Builds the same request as the one-argument constructor and adds the callback.
     */
    public PostServerList(Context context, Post_method post_method) {
        this.context = context;
        this.post_method = post_method;
        JSONObject js = new JSONObject();
        try {
            js.put("act", "GetTalkListCL");
            js.put("apikey", new SP_Mem_States(context).getKey());
            js.put("page_num", 1000);
            js.put("page",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jbString = js.toString();
        api = global.IMServer + "Message";
        if (global.isTesting) {
            Log.d("yabe.PostServerList", "PostServerList: " + api);
            Log.d("yabe.PostServerList", "PostServerList: " + jbString);
        }

    }

    @Override
    protected String doInBackground(String... params) {
        String result = post(api, jbString);
        // Only timeouts are resent; the loop stops when timeoutTimes reaches 3 or a post returns
        // anything else.
        while (result.equals("yes123_Timeout") && timeoutTimes < maxTimeoutTimes) {
            result = post(api, jbString);
            timeoutTimes++;
        }
        try {
            // "" and the failure strings are not JSON, so the parse throws and they are returned
            // unchanged.
            JSONObject js = new JSONObject(result);
            if ((js.has("Status") && !js.getString("Status").equals("OK"))
                    || (js.has("responseCode") && js.getString("responseCode").equals("401"))) {
                String err = "";
                if (js.has("ErrorMessage")) {
                    err = js.getString("ErrorMessage");
                } else {
                    err = js.getString("responseCode");
                }
                // Only these three codes refresh the key; any other error reply is returned as is.
                if ("011".equals(err) || "401".equals(err) || "010".equals(err)) {
                    result = regetkey(context, api, jbString);
                } else if ("012".equals(err) || "013".equals(err)) {
                    // This opens Activity_OtherLogin from the background thread. NEW_TASK is
                    // needed because context may not be an Activity.
                    Intent it = new Intent(context, Activity_OtherLogin.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                    return result;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String post(String url, String json) {
        try {
            String responseStr = "";
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            //加入User-Agent
            Request request = new Request.Builder()
                    .removeHeader(USER_AGENT_HEADER_NAME)
                    .addHeader(USER_AGENT_HEADER_NAME, global.header_str(context))
                    .url(url)
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            } catch (UnknownHostException e) {
                return "notConnection";
            } catch (SocketTimeoutException e) {
                if (global.isTesting) {
                    Log.e("yabelobe", "yes123_Timeout");
                }
                return "yes123_Timeout";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any non-200 status becomes just {"responseCode":code}. The error body is discarded
            // and the response closed, so doInBackground never sees an ErrorMessage from these
            // replies.
            if (response != null && response.code() != 200) {
                JSONObject jb = new JSONObject();
                jb.put("responseCode", response.code());
                responseStr = jb.toString();
                response.close();
            } else if (response != null) {
                responseStr = response.body().string();
            }
            return responseStr;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String regetkey(Context context, String api, String jb) {
        String result = "";
        SP_Mem_States sms = new SP_Mem_States(context);
        try {

            // An empty-body Sign call yields ts. If ts is missing, this throws and regetkey
            // returns "", since result is still unset.
            JSONObject jb1 = new JSONObject(post(global.ServerIP + "v1/Sign", ""));

            JSONObject js = new JSONObject();

            js.put("id", sms.getmsg());
            js.put("rd", global.getrd((sms.getMixId().toUpperCase() + sms.get_sign_id() + jb1.getString("ts"))));
            js.put("ts", jb1.getString("ts"));
            js.put("version", "2.001.001.AC");

            // Error replies are not inspected: without a key, getString throws and the method
            // returns "" instead of a list.
            JSONObject keyJb = new JSONObject(post(global.ServerIP + "v1/Sign", js.toString()));
            sms.setKey(keyJb.getString("key"));
            new gcm_regist(context);
            // jb is the original serialised request; its old apikey is replaced with the new key.
            JSONObject j = new JSONObject(jb);
            j.put("apikey", keyJb.getString("key"));
            result = post(api, j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (global.isTesting) {
            Log.d("yabe.PostServerList", "PostServerList: " + result);
        }

        // Timeouts and lost connections are dropped without a dialog or callback.
        if (!result.equals("yes123_Timeout") && !result.equals("notConnection")) {
            try {
                JSONObject jb = new JSONObject(result);
                JSONArray jArray = jb.getJSONArray("message_list_info");
                if (jArray != null) {
                    // Group numbers start at 2 and follow server order; for example, three entries
                    // get 2, 3 and 4.
                    int num = 2;
                    for (int i = 0; i < jArray.length(); i++) {
                        IM_List im_list = new IM_List();
                        // analysList fills the summary fields from the first take_sub item. An
                        // empty take_sub array throws and aborts the whole list.
                        im_list = analysList(im_list, jArray.getJSONObject(i));

                        // Every take_sub item is copied. A missing field throws JSONException,
                        // which ends parsing before the database is updated.
                        for (int counter = 0; counter < jArray.getJSONObject(i).getJSONArray("take_sub").length(); counter++) {
                            JSONObject js = jArray.getJSONObject(i).getJSONArray("take_sub").getJSONObject(counter);
                            Take_sub ts = new Take_sub();
                            ts.setChat_id(js.getString("chat_id"));
                            ts.setCreate_time(js.getString("create_time"));
                            ts.setCreate_timestamp(js.getInt("create_timestamp"));
                            ts.setIs_favor_chat(js.getBoolean("is_favor_chat"));
                            ts.setName(js.getString("name"));
                            ts.setP_sub_id(js.getString("p_sub_id"));
                            ts.setSub_dep(js.getString("sub_dep"));
                            ts.setTalk_message_id(js.getInt("talk_message_id"));
                            ts.setTalk_text(js.getString("talk_text"));
                            ts.setUnread(js.getInt("unread"));
                            im_list.lists.add(ts);
                        }
                        im_list.isService = false;
                        im_list.group = num;
                        num++;
                        lists.add(im_list);
                    }
                    ListComparator listComparator = new ListComparator();
                    // Groups rise with the array index, so sorting by group keeps the server's
                    // order.
                    Collections.sort(lists, listComparator);
                    DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(context);
                    // The database write runs on the UI thread and is closed before the callback
                    // fires.
                    dbUtilityIMList.UpdateList(lists);
                    dbUtilityIMList.close();
                    if (post_method != null) {
                        post_method.method_OK(result);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class ListComparator implements Comparator<IM_List> {

        @Override
        public int compare(IM_List o1, IM_List o2) {
            // Sorts in ascending order of group: for groups 3 and 2 this returns 1, so the entry
            // with group 2 sorts first.
            return o1.group - o2.group;
        }

    }

    /**
     * Appends name=value& for each map entry after urlPath and "?", then drops the last character.
     * For example, {"a":"1"} on "x" gives "x?a=1", and an empty map gives "x". Pair order follows
     * the map's key order.
     */
    public String jointURL(String urlPath, Map<String, String> Params) {
        StringBuffer URL = new StringBuffer(); // 網址
        // 將網址與參數合併
        URL.append(urlPath).append("?"); // 記得網址後要加?
        for (Iterator iter = Params.keySet().iterator(); iter.hasNext(); ) {
            Object name = iter.next();
            URL.append(name).append("=").append(Params.get(name)).append("&");
        }
        return URL.toString().substring(0, URL.toString().length() - 1);
    }

    /**
     * Throws JSONException if any field read here is missing; the catch in onPostExecute then
     * skips the whole list.
     */
    private IM_List analysList(IM_List im_list, JSONObject js) throws JSONException {
        JSONObject jdata = js;
        im_list.trans_id = jdata.getString("trans_id");
        im_list.trans_type = jdata.getInt("trans_type");
        im_list.p_name = jdata.getString("p_name");
        // trans_type 4 and 7 store an empty job_mode3; every other type requires the field.
        if (im_list.trans_type == 4 || im_list.trans_type == 7) {
            im_list.job_mode3 = "";
        } else {
            im_list.job_mode3 = jdata.getString("job_mode3");
        }
        im_list.p_id = jdata.getString("p_id");
        im_list.sub_id = jdata.getString("sub_id");
        im_list.IsBlockEP = jdata.getBoolean("IsBlockEP");
        im_list.IsSave = jdata.getBoolean("IsSave");
        im_list.isClose = jdata.getBoolean("is_close");

        JSONObject js1 = jdata.getJSONArray("take_sub").getJSONObject(0);
        im_list.name = js1.getString("name");
        im_list.p_sub_id = js1.getString("p_sub_id");
        im_list.talk_text = js1.getString("talk_text");
        im_list.create_timestamp = js1.getInt("create_timestamp");
        im_list.unread = js1.getInt("unread");

        return im_list;
    }
}
