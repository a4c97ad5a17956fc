/*
 * Turns FCM data messages into explicit broadcasts to Fcm_Notification. Payload title and body
 * become notificationTitle and notificationMessage, and the ids each send_type needs are copied
 * along. Types 11 and 12 URL-decode some fields first. After every message, a stored analytics
 * user id is applied to Firebase Analytics, and a token refresh re-sends the token through
 * Fcm_TokenSender.
 */
package com.dorbeDor.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorbeDor.global.global;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fcm_Service extends FirebaseMessagingService {
    public static final String Tag = "yabe-FCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 轉發推播資料給 Fcm_Notification
        Log.d(Tag, "From: " + remoteMessage.getFrom());
        // A message with an empty data map forwards nothing but still reaches the analytics step
        // below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(Tag, "Message data payload: " + remoteMessage.getData());
            JSONObject json;
            // The data map holds only strings, so getInt parses send_type from text; if it is
            // missing or not numeric, JSONException skips all forwarding.
            json = new JSONObject(remoteMessage.getData());
            try {
                String title = "";
                if (json.has("title"))
                    title = json.getString("title");

                String body = "";
                if (json.has("body"))
                    body = json.getString("body");

                int send_type = json.getInt("send_type");


                boolean isMessageNotify = send_type == 1 || send_type == 4 || send_type == 8 || send_type == 5;

                boolean isWebNotify = send_type == 12;


                if (isMessageNotify) {
                    Intent intent = new Intent(this, Fcm_Notification.class);
                    // An empty title on a message push is replaced by a fixed default; the other
                    // types pass the title through as it is.
                    if (title.equals("")) {
                        intent.putExtra("notificationTitle", "訊息通知");
                    } else {
                        intent.putExtra("notificationTitle", title);
                    }
                    intent.putExtra("notificationMessage", body);
                    intent.putExtra("send_type", send_type);
                    // getString throws when talk_id or chat_id is absent, which aborts forwarding
                    // for this message.
                    intent.putExtra("talk_id", json.getString("talk_id"));
                    intent.putExtra("chat_id", json.getString("chat_id"));

                    sendBroadcast(intent);
                } else if (send_type == 2) {
                    Intent intent = new Intent(this, Fcm_Notification.class);
                    intent.putExtra("notificationTitle", title);
                    intent.putExtra("notificationMessage", body);
                    intent.putExtra("send_type", send_type);
                    intent.putExtra("talk_id", json.getString("talk_id"));
                    intent.putExtra("chat_id", json.getString("chat_id"));
                    intent.putExtra("send_phone", json.getString("send_phone"));
                    intent.putExtra("record_id", json.getString("record_id"));

                    sendBroadcast(intent);
                } else if (send_type == 11) {
                    try {

                        // Type 11 sends the title and body URL-encoded, so "Hello%20World" arrives
                        // as "Hello World".
                        String decoding_title = URLDecoder.decode(title, "UTF-8");
                        String decoding_message = URLDecoder.decode(body, "UTF-8");

                        Intent intent = new Intent(this, Fcm_Notification.class);
                        intent.putExtra("notificationTitle", decoding_title);
                        intent.putExtra("notificationMessage", decoding_message);
                        intent.putExtra("send_type", send_type);
                        intent.putExtra("p_id", json.getString("p_id"));
                        intent.putExtra("sub_id", json.getString("sub_id"));
                        sendBroadcast(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (isWebNotify) {
                    try {
                        Log.d(Tag, "send_type: 12");

                        Intent intent = new Intent(this, Fcm_Notification.class);
                        intent.putExtra("notificationTitle", title);
                        intent.putExtra("notificationMessage", body);
                        intent.putExtra("send_type", send_type);

                        // For type 12 only the target is decoded; the title and body are forwarded
                        // raw.
                        String target = URLDecoder.decode(json.getString("target"), "UTF-8");
                        intent.putExtra("target", target);

                        sendBroadcast(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Set User ID for Firebase Analytics
        String gaUserId = global.retrieveGaUserId(this);
        // This runs after every received message, whatever its payload or send_type.
        if (gaUserId != null && !gaUserId.isEmpty()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setUserId(gaUserId);
        }

    }


    @Override
    public void onNewToken(String token) {
        // 更新token
        Log.d(Tag, "Refreshed token");
        try {
            // The constructor only starts an asynchronous fetch, so this catch sees construction
            // errors; later failures are logged inside the listener.
            new Fcm_TokenSender(getApplicationContext());
        } catch (Exception e) {
            Log.e("yabe", "未登入Token 發送失敗", e);
        }
    }


}
