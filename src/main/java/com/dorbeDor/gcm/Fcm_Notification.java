/*
 * Takes push data that arrives as broadcast extras and routes it by the integer send_type: 12 is a
 * web link, 11 a job detail, 1, 4, 5 and 8 are instant messages, and 2 is a voice call. The web,
 * job and message paths can end in sendNotification. That method registers the high-importance
 * channel from the user's vibration and ring settings, picks the activity a tap opens, and posts
 * under an id from SP_Setting_States keyed on targetUrl. Message pushes also write to the local IM
 * list or the TalkMessage table. Depending on the static Activity_IM.IM_in_where and chat_id, they
 * refresh the open chat, notify, or both. A call push first inserts a local call row, then opens
 * Water_Page or SIP_Start depending on the RECORD_AUDIO permission.
 */
package com.dorbeDor.gcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.SIP.SIP_Start;
import com.dorbeDor.SIP.Water_Page;
import com.dorbeDor.Tool.SchemeMainActivity;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Fcm_Notification extends BroadcastReceiver {
    /**
     * The channel is created and the builder is bound under this same id, so both must keep the
     * same value.
     */
    public static String CHANNEL_ID = "yes123";
    public static final String CHANNEL_NAME = "yes123通知訊息";

    /**
     * Reassigned on every sendNotification call, so it only ever holds the manager from the latest
     * post.
     */
    NotificationManager mNotificationManager;

    /**
     * Missing extras fall back to "" or 0, and a send_type of 0 or any other unlisted value
     * matches no branch, so such a broadcast is dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // FCM 過來資料
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("notificationTitle", "");
        String msg = bundle.getString("notificationMessage", "");
        int send_type = bundle.getInt("send_type", 0);
        //判斷推播來源
        if (send_type == 12) {
            pushTypeWeb(context, title, msg, send_type, bundle.getString("target", ""));
        }else if(send_type == 11) {
            pushTypeJob_Deatil(context, title, msg, send_type, bundle.getString("p_id", ""), bundle.getString("sub_id", ""));
        }else if(send_type == 1 || send_type == 4 || send_type == 8 || send_type == 5) {
            // All four message types share one handler, which branches on send_type again inside.
            pushTypeIM(context, title, msg, send_type, bundle.getString("chat_id", ""), bundle.getString("talk_id", ""));
        }else if(send_type == 2) {
            // For calls the title and message are never used; chat_id and talk_id become the chat
            // id and the call's message id.
            String TalkId  = bundle.getString("chat_id", "");
            String m6Id = bundle.getString("talk_id", "");
            String send_phone = bundle.getString("send_phone", "");
            String record_id = bundle.getString("record_id", "");
            pushTypeSip(context, TalkId, m6Id, record_id, send_phone);
        }
    }

    /**
     * targetUrl doubles as the notification key: the chat id for type 1, the sub_id for 11 and the
     * web target for 12. The id that getNotificationManager yields for it serves as both the
     * PendingIntent request code and the notify id, so a repeat push with the same id replaces the
     * older notification.
     */
    private void sendNotification(Context context, String title, String msg, int send_type, String targetUrl, String p_id, String sub_id) {
        SP_Setting_States states = new SP_Setting_States(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.canShowBadge();
        notificationChannel.getGroup();
        notificationChannel.shouldShowLights();
        //設定震動
        if (states.getIM_Vibration()) {
            notificationChannel.enableVibration(true);
            // The pattern means wait 100 ms, vibrate 100 ms, then pause 200 ms.
            notificationChannel.setVibrationPattern(new long[]{100, 100, 200});
        }
        //設定聲音
        if (states.getIM_Ring())
            notificationChannel.setSound(Uri.parse("android.resource://" +
                    context.getPackageName() + "/" + global.messagedondon_id[states.getIM_Ring_Num()]), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        else
            notificationChannel.setSound(null, null);

        // With ring on, the channel sound is the android.resource URI of the clip at index
        // getIM_Ring_Num in global.messagedondon_id; with ring off it is cleared.
        mNotificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Only types 1, 11 and 12 get a content intent; type 5, which pushTypeIM also sends here,
        // is posted with no tap action.
        if (send_type == 1) {
            DBUtilityIMList db=new DBUtilityIMList(context);
            // A row whose chat_id is empty sends the tap to Activity_FindJob in "im" mode instead
            // of opening the chat.
            IM_List imlist=db.getList(targetUrl);
            db.close();
            Intent resultIntent;
            if(!imlist.chat_id.equals("")){
                resultIntent = new Intent(context,Activity_IM.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.putExtra("company", imlist.p_name);
                resultIntent.putExtra("name", imlist.job_mode3);
                resultIntent.putExtra("TransType",imlist.trans_type);

                resultIntent.putExtra("pid", imlist.p_id);
                resultIntent.putExtra("p_sub_id", imlist.p_sub_id);
                resultIntent.putExtra("sub_id",imlist.sub_id);
                resultIntent.putExtra("Who",imlist.name);
                resultIntent.putExtra("chat_id",imlist.chat_id);
                resultIntent.putExtra("isService",imlist.isService);
                resultIntent.putExtra("isClose",imlist.isClose);
                resultIntent.putExtra("IsBlockEP",imlist.IsBlockEP);
                resultIntent.putExtra("IsSave",imlist.IsSave);
                resultIntent.putExtra("is_favor_chat",imlist.is_favor_chat);

            }else{
                resultIntent = new Intent(context,Activity_FindJob.class);
                resultIntent.putExtra("Mode","im");
            }

            // The time-based data URI makes each Intent differ under filterEquals, so an earlier
            // PendingIntent with the same request code is not reused with stale extras.
            resultIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            // FLAG_ONE_SHOT lets the tap intent fire once; FLAG_IMMUTABLE keeps its extras from
            // being changed by the sender.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, states.getNotificationManager(targetUrl), resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(mPendingIntent);
            mBuilder.setAutoCancel(true);

        }else if(send_type == 11) {
            // The job push opens SchemeMainActivity as a VIEW action carrying p_id and sub_id, and
            // its request code is keyed on sub_id.
            Intent resultIntent = new Intent(context, SchemeMainActivity.class);
            resultIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.putExtra("p_id", p_id);
            resultIntent.putExtra("sub_id", sub_id);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, states.getNotificationManager(targetUrl), resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);

        }else if(send_type == 12) {
            // The web push opens the same activity, passing the decoded link as the targetUrl
            // extra.
            Intent i = new Intent(context, SchemeMainActivity.class);
            i.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            i.putExtra("targetUrl", targetUrl);
            i.setAction(Intent.ACTION_VIEW);

            PendingIntent mPendingIntent = PendingIntent.getActivity(context, states.getNotificationManager(targetUrl), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(mPendingIntent);
            mBuilder.setAutoCancel(true);

        }

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        //小圖
        mBuilder.setSmallIcon(R.drawable.icon_small);
        mBuilder.setColor(Color.parseColor("#e40177"));

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_96));
        // A value of 1 is PRIORITY_HIGH, which only counts on devices that predate channels.
        mBuilder.setPriority(1);
        mBuilder.setNumber(0);

        int requestID;
        // This is the same key as the request code, so the notification and its tap intent share
        // one id.
        requestID = states.getNotificationManager(targetUrl);
        mNotificationManager.notify(requestID, mBuilder.build());
    }

    /**
     * When getMem_center_notify is off, the push is dropped with no notification.
     */
    private void pushTypeWeb(Context context, String title, String message, int send_type, String targetUrl) {
        SP_Setting_States states = new SP_Setting_States(context);
        if (states.getMem_center_notify())
            sendNotification(context, title, message, send_type, targetUrl, "", "");
    }

    /**
     * sub_id is passed both as the notification key and as the sub_id extra.
     */
    private void pushTypeJob_Deatil(Context context, String title, String message, int send_type, String p_id, String sub_id) {
        SP_Setting_States states = new SP_Setting_States(context);
        if (states.getMem_center_notify())
            sendNotification(context, title, message, send_type, sub_id, p_id, sub_id);
    }

    /**
     * The call row is inserted before either screen starts, so the chat history shows the call on
     * both paths.
     */
    private void pushTypeSip(Context context, String TalkId, String m6TalkId, String record_id, String send_phone) {
        //讓 NowChat資料 有 m6語音通話消息
        insertM6Message(context, TalkId, m6TalkId);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Intent intent=new Intent(context, Water_Page.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("chat_id", TalkId);
            intent.putExtra("talk_id",m6TalkId);
            intent.putExtra("send_phone", send_phone);
            // Only the text before the first '@' is kept: "abc@host" becomes "abc", and a value
            // with no '@' is kept whole.
            intent.putExtra("record_id",record_id.split("@")[0]);
            // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity.
            context.startActivity(intent);
        }else{
            // The SIP_Start object is not kept; its constructor is called only for the work it
            // does.
            new SIP_Start(context,m6TalkId, send_phone,record_id.split("@")[0]);
        }
    }

    /**
     * The JSON built here is the list-row update: unread takes the send_type value and
     * create_timestamp is in milliseconds.
     */
    private void pushTypeIM(Context context, String title, String message, int send_type, String TalkId, String m6TalkId) {
        JSONObject arr = new JSONObject();
        try {
            arr.put("chat_id", TalkId);
            arr.put("unread", send_type);
            // 取第一個冒號之後的內容
            String text = message.indexOf(":") == -1 ? "" : message.substring(message.indexOf(":") + 1);
            arr.put("talk_text", text);
            arr.put("create_timestamp", new Date().getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Types 1 and 5 always update the list row, then act on the screen named by IM_in_where;
        // an unlisted state notifies nobody.
        if (send_type == 1 || send_type == 5) {
            DBUtilityIMList db=new DBUtilityIMList(context);
            db.UpdateList(arr);
            db.close();
            //判斷是否開啟notification
            SP_Setting_States SP_Setting_States = new SP_Setting_States(context);
            //在主頁
            if (Activity_IM.IM_in_where.equals("other") || Activity_IM.IM_in_where.equals("home")) {
                // On the home or other screens, the push only shows a notification, and only if IM
                // notifications are enabled.
                if (SP_Setting_States.getIM_notify())
                    sendNotification(context, title, message, send_type, TalkId, "", "");
            } else if (Activity_IM.IM_in_where.equals("list")) {
                //在即時通訊列表頁
                Intent intent = new Intent("Activity_FindJob.Receiver");
                // The list screen is told through the "Activity_FindJob.Receiver" action to
                // reload, and a notification may also be shown.
                intent.putExtra("reload", true);
                context.sendBroadcast(intent);

                if (SP_Setting_States.getIM_notify())
                    sendNotification(context, title, message, send_type, TalkId, "", "");

            } else if (Activity_IM.IM_in_where.equals("inMessageOnPause")) {
                //在訊息內容頁 但是 頁面卻被拉下去停止
                if (SP_Setting_States.getIM_notify())
                    sendNotification(context, title, message, send_type, TalkId, "", "");
            } else if (Activity_IM.IM_in_where.equals("inMessage")) {
                //在訊息內容頁
                if (Activity_IM.chat_id.equals(TalkId))
                    Activity_IM.postDialogue_record(true);
                else if (SP_Setting_States.getIM_notify())
                    sendNotification(context, title, message, send_type, TalkId, "", "");
            } else if (Activity_IM.IM_in_where.equals("Show")) {
                //廣告秀面
                if (Activity_IM.chat_id.equals(TalkId)) {
                    // On the Show screen only a push for the open chat acts, both refreshing it
                    // and notifying; pushes for other chats are ignored.
                    Activity_IM.postDialogue_record(true);
                    if (SP_Setting_States.getIM_notify())
                        sendNotification(context, title, message, send_type, TalkId, "", "");
                }
            }
        } else if (send_type == 4) {
            // Type 4 marks earlier messages as read, and redraws the chat only when a chat screen
            // is showing; it never notifies.
            updateSQL(context, TalkId, m6TalkId);
            if (Activity_IM.IM_in_where.equals("inMessage")) {
                Activity_IM.setDataChanged();
                Activity_IM.talkAdapter.notifyDataSetChanged();
            }
        } else if (send_type == 8) {
            // Type 8 reloads the chat when that exact chat is open; otherwise it updates only the
            // list row, with no notification.
            if (Activity_IM.IM_in_where.equals("inMessage") && Activity_IM.chat_id.equals(TalkId))
                Activity_IM.postDialogue_record(false);
            else {
                DBUtilityIMList db=new DBUtilityIMList(context);
                db.UpdateList(arr);
                db.close();
            }
        }
    }

    private void updateSQL(Context mContext, String TalkId, String m6TalkId) {
        DB_message DB_message = new DB_message(mContext);
        SQLiteDatabase db = DB_message.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read_count", 1);
        // For example, with chat "c1" and m6TalkId "50", unread rows 48, 49 and 50 of that chat
        // get read_count 1, and row 51 is left as it is.
        db.update("TalkMessage", values, "Chatid = ? AND TalkMessage_ID <= ? AND read_count = 0", new String[]{TalkId, m6TalkId});
        values.clear();
        db.close();
    }


    /**
     * 收到推播m6 先讓 NowChat資料 有此 m6語音通話 消息
     */
    private void insertM6Message(Context mContext, String TalkId, String m6TalkId) {
        DB_message DB_message = new DB_message(mContext);
        SQLiteDatabase db = DB_message.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Chatid", TalkId);
        values.put("TalkMessage_ID", m6TalkId);
        // The row is stored as incoming (own false) and already read (read_count 1), with a
        // timestamp in seconds rather than milliseconds.
        values.put("own", false);
        values.put("create_timestamp", new Date().getTime() / 1000);
        values.put("content_type", "m6");
        values.put("reply_record_id", 0);
        values.put("reply_type_str", "");
        values.put("latitude", 0);

        values.put("file_name", "");
        values.put("read_count", 1);

        values.put("talk_text", "call:" + "12345@67890" + "@" + "00:00");

        db.insert("TalkMessage", null, values);
        values.clear();

        db.close();
    }

}
