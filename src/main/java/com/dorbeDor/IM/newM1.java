/*
 * Sends one outgoing chat text message on a worker thread and manages its pending bubble in the
 * chat screen. The constructor builds a Handler on the calling thread; run() first posts a ready
 * message so Load_Ready inflates a right-side text bubble, registers this sender in
 * Activity_IM.putarray and adds the bubble, then posts the server reply. Load_Success parses the
 * reply, updates the chat list, stores the message and a MemoryNum row locally, removes the
 * pending bubble and rebinds the message list; a reply that does not parse instead flags the
 * bubble as failed with a resend prompt. reput replaces this sender with a fresh one carrying the
 * same request.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class newM1 extends Thread {
    String TAG = "yabe.newM1";


    /**
     * Endpoint of the send; jb is posted to it as the JSON body unchanged.
     */
    String api = global.IMServer + "Message";
    /**
     * Outgoing request; its chat_id, talk_text, content_type, trans_type and trans_id are reused
     * when the message is stored locally, and reput resends it as is.
     */
    JSONObject jb;
    Message msg;
    private Handler mHandler;
    Context context;
    /**
     * The bubble currently shown for this message; Load_Ready and getView both replace it, and
     * Load_Success and reput remove whichever one is current.
     */
    View view1;

    LinearLayout error_msg;
    TextView call_time1;

    private final int MSG_LOAD_READY = 0;
    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_LOAD_FAILURE = 2;
    // 聊天訊息
    String chatid = "";
    /**
     * Raw reply text, kept by Load_Success; empty when the request failed.
     */
    String jbstring;
    /**
     * Set when the reply fails to parse; getView then draws the failure marker.
     */
    boolean error = false;
    /**
     * Starts true and is cleared once Load_Success has handled either outcome.
     */
    Boolean checkEnd=true;

    public newM1(Context context,JSONObject jb) {
        // 设置此线程的优先级
        setPriority(Thread.MAX_PRIORITY);
        this.jb=jb;
        this.context=context;


        // A Handler made without a Looper binds to the constructing thread's Looper, so the
        // constructor must run on the UI thread for Load_Ready and Load_Success to run there and
        // touch views.
        mHandler = new Handler() {
            public void handleMessage(Message paramMessage) {

                // A failed request ("" as its reply) takes Load_Success's error path: the failure
                // marker with its resend option.
                switch (paramMessage.what) {
                    case MSG_LOAD_READY:
                        Load_Ready();
                        break;
                    case MSG_LOAD_FAILURE:
                    case MSG_LOAD_SUCCESS:
                        Load_Success((String)paramMessage.obj);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    public void run() {
        super.run();

        // Posted before the blocking request, so the bubble appears while the send is still in
        // flight.
        msg=mHandler.obtainMessage(MSG_LOAD_READY);
        mHandler.sendMessage(msg);

        String result=loadImageFromUrl();

        // An empty body, or the empty string returned after an IOException, takes the failure
        // message.
        if(result.length()>0){
            msg=mHandler.obtainMessage(MSG_LOAD_SUCCESS, result);
            mHandler.sendMessage(msg);
        }else{
            msg=mHandler.obtainMessage(MSG_LOAD_FAILURE, "");
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts jb synchronously on this worker thread and returns the whole response body as text, or
     * "" after an IOException.
     */
    private String loadImageFromUrl() {


        if(global.isTesting){
            Log.d(TAG, api);
            Log.d(TAG, jb.toString());
        }

        try {
            OkHttpClient client = OkHttpClientManager.getOkHttpClient();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jb.toString());	//此行寫入json obj

            final Request request = new Request.Builder()
                    .url(api)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void Load_Success(String obj) {

        if(global.isTesting){
            Log.e("yabelove", obj);
        }


        try {
            // The reply supplies talk_message_id, create_time and create_timestamp; every other
            // column comes from the request, which this local jb shadows, hence this.jb.
            JSONObject jb = new JSONObject(obj);

            // 細節內容request
            ContentValues cv = new ContentValues();
            cv.put("Chatid", this.jb.getString("chat_id"));
            cv.put("TalkMessage_ID", jb.getInt("talk_message_id"));
            cv.put("content_type", this.jb.getString("content_type"));
            cv.put("talk_text", this.jb.getString("talk_text"));
            cv.put("chat", this.jb.getString("chat_id"));
            cv.put("read_count", 0);// 已讀
            cv.put("own", 1);// 本人
            cv.put("create_time", jb.getString("create_time"));
            cv.put("create_timestamp", jb.getLong("create_timestamp"));
            cv.put("reply_type_str", "");
            cv.put("talk_text", this.jb.getString("talk_text"));    // 發話內容

            cv.put("file_name", "123");


            // Step 1 更新ChatList
            JSONObject updatechatlist = new JSONObject();
            updatechatlist.put("chat_id", this.jb.getString("chat_id"));
            updatechatlist.put("talk_text", this.jb.getString("talk_text"));

            // The chat list gets the timestamp times 1000 while TalkMessage keeps the raw value: a
            // reply value of 1,000 becomes 1,000,000 here.
            updatechatlist.put("create_timestamp", jb.getLong("create_timestamp") * 1000);
            updatechatlist.put("trans_type", this.jb.getString("trans_type"));
            updatechatlist.put("own", true);
            updatechatlist.put("content_type", this.jb.getString("content_type"));
            updatechatlist.put("trans_id", this.jb.getString("trans_id"));
            // 更新ChatList
            DBUtilityIMList chatlist = new DBUtilityIMList(context);
            // The chat list row is written and its helper closed before the message insert opens
            // its own database.
            chatlist.UpdateList(updatechatlist);
            chatlist.close();

            // Step 2 更新發話內容
            DB_message message = new DB_message(context);
            SQLiteDatabase db = message.getWritableDatabase();
            db.insert("TalkMessage", null, cv);
            cv.clear();

            // Step 3 更新MemoryNum
            Date date = new Date();

            // The key is the text "8" followed by the id, so id 42 is stored as "842"; the
            // timestamp is the local clock in milliseconds, not the server's.
            cv.put("TalkMessage_ID", "8" + jb.getInt("talk_message_id"));
            cv.put("create_timestamp", date.getTime());
            db.insert("MemoryNum", null, cv);

            cv.clear();
            db.close();

            // Once the rows exist, the pending entry and its bubble are dropped, and the list is
            // rebound to Activity_IM's adapter and scrolled to the last cursor row.
            Activity_IM.putarray.remove(this);
            Activity_IM.removeitemview(view1);

            // 更新列表
            Activity_IM.setDataChanged();
            ListView listView = Activity_IM.MSG_listView;
            new Activity_IM();
            listView.setAdapter(Activity_IM.talkAdapter);
            Activity_IM.MSG_listView.setSelection( Activity_IM.allCursor.getCount() - 1);

        } catch (JSONException e) {

            e.printStackTrace();
            error = true;
            // The sent-time label is hidden and the failure marker on the current bubble shown;
            // tapping it asks whether to resend, and confirming calls reput.
            call_time1.setVisibility(View.GONE);
            LinearLayout error_red = (LinearLayout) view1.findViewById(R.id.right_text_error_msg);
            error_red.setVisibility(View.VISIBLE);
            error_red.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Dialog_B d = new Dialog_B(context) {
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    d.openTwo(true);
                    d.setPositive_BackgroundResource(R.drawable.btn01_02);
                    d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));

                    d.setMessage("是否重新傳送");
                    d.show();

                }
            });

        }

        jbstring = obj;// 保存回傳的內容
        checkEnd=false;
    }

    private void Load_Ready() {

        // 一開始顯示詢問會話
        try {

            // 聊天id
            this.chatid = jb.getString("chat_id");

            view1 = LayoutInflater.from(context).inflate(R.layout.ohmygod, null);
            findViewById();
            TextView right_people_name = (TextView) view1.findViewById(R.id.right_text_people_name);
            right_people_name.setVisibility(View.GONE);
            TextView right_is_read = (TextView) view1.findViewById(R.id.right_text_is_read);
            right_is_read.setVisibility(View.GONE);

            call_time1 = (TextView) view1.findViewById(R.id.right_text_call_time);
            call_time1.setVisibility(View.GONE);

            TextView call_mail_con = (TextView) view1.findViewById(R.id.right_text_mail_con);
            call_mail_con.setText(jb.getString("talk_text"));

            // Registration follows the last JSON read, so a request missing chat_id or talk_text
            // is neither registered nor shown.
            Activity_IM.putarray.add(this);

            // 更新既有訊息時不新增項目
            if (jb.toString().indexOf("update_message_id") == -1) {

                // The check searches the whole serialized request, so the text update_message_id
                // anywhere in it, as key or value, suppresses the new bubble; the sender stays
                // registered.
                Activity_IM.additemview(view1);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Inflates a fresh bubble on each call and makes it the current view1; the branches match
     * except that a failed send also shows the failure marker with its resend prompt.
     */
    public View getView(Context context) {

        if(!error){
            // 一開始顯示詢問會話
            view1 = LayoutInflater.from(context).inflate(R.layout.ohmygod, null);
            findViewById();

            TextView center_content_message = (TextView) view1.findViewById(R.id.right_text_people_name);
            center_content_message.setVisibility(View.GONE);

            TextView right_is_read = (TextView) view1.findViewById(R.id.right_text_is_read);
            right_is_read.setVisibility(View.GONE);

            call_time1 = (TextView) view1.findViewById(R.id.right_text_call_time);
            call_time1.setVisibility(View.GONE);

            TextView call_mail_con = (TextView) view1.findViewById(R.id.right_text_mail_con);
            try {
                call_mail_con.setText(jb.getString("talk_text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{

            view1 = LayoutInflater.from(context).inflate(R.layout.ohmygod, null);
            findViewById();

            TextView center_content_message = (TextView) view1.findViewById(R.id.right_text_people_name);
            center_content_message.setVisibility(View.GONE);

            TextView right_is_read = (TextView) view1.findViewById(R.id.right_text_is_read);
            right_is_read.setVisibility(View.GONE);

            call_time1 = (TextView) view1.findViewById(R.id.right_text_call_time);
            call_time1.setVisibility(View.GONE);

            TextView call_mail_con = (TextView) view1.findViewById(R.id.right_text_mail_con);
            try {
                call_mail_con.setText(jb.getString("talk_text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            error_msg = (LinearLayout) view1.findViewById(R.id.right_text_error_msg);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Dialog_B d = new Dialog_B(newM1.this.context) {
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    d.openTwo(true);
                    d.setPositive_BackgroundResource(R.drawable.btn01_02);
                    d.setMessage("是否重新傳送");
                    d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    d.show();

                }
            });

        }

        return view1;
    }

    /**
     * A Thread cannot be started twice, so a resend builds a new newM1 with the same request; the
     * old bubble and registration go first, and the new sender adds its own in Load_Ready.
     */
    public void reput() {

        Activity_IM.putarray.remove(this);
        Activity_IM.removeitemview(view1);
        new newM1(context,jb).start();

    }

    /**
     * Leaves only the right-side text layout visible and hides the time row and every other right
     * and left layout, so the bubble shows as an outgoing text.
     */
    public void findViewById() {
        view1.findViewById(R.id.msg_time_ll).setVisibility(View.GONE);
        view1.findViewById(R.id.right_text_layout).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.right_pic_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.right_voice_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.right_phone_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.right_mail_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.left_text_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.left_pic_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.left_voice_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.left_phone_layout).setVisibility(View.GONE);
        view1.findViewById(R.id.left_mail_layout).setVisibility(View.GONE);
    }
}
