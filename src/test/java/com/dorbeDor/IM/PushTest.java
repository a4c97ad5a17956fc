package com.dorbeDor.IM;

import static com.dorbeDor.IM.ChatRoomTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorbeDor.Tool.SchemeMainActivity;
import com.dorbeDor.gcm.Fcm_Service;
import com.dorbeDor.gcm.SignalR_Service;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_Mem_States;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mitevio.mobile.Activity_Home_new;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;
import com.zsoft.signala.Hubs.HubConnection;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes (FCM through Fcm_Service, the older SignalR hub) and the device token, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static Context c; // this test's application
    StandIn standIn;
    Backend backend;
    Backend.Chat chat;

    @Before
    public void start() throws Exception {
        c = RuntimeEnvironment.getApplication();
        backend = Seed.small();
        standIn = StandIn.start(backend);
        chat = backend.chats.get(0);
        backend.keys.put("k-a", chat.member);
        new SP_Mem_States(c).setKey("k-a");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ring tones play
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(Fcm_Service.class).create().get().onMessageReceived(new RemoteMessage("fcm", data));
    }

    @Test
    public void fcmPushesBecomeNotificationsThatOpenTheChatTheJobOrThePage() throws Exception {
        Activity_IM.IM_in_where = "other";
        new com.dorbeDor.api_method.PostServerList(c).execute("").get(); // the chat list as at sign-in
        shadowOf(Looper.getMainLooper()).idle();
        push("send_type", "1", "title", "晨光貿易", "body", "林經理:明天10:30面試", "chat_id", chat.chatId, "talk_id", "9001");
        push("send_type", "11", "title", "%E6%96%B0%E8%81%B7%E7%BC%BA", "body", "%E8%A1%8C%E6%94%BF", "p_id", "E1001", "sub_id", "J2003");
        push("send_type", "12", "title", "活動", "body", "看看", "target", "https%3A%2F%2Fm.jobsite.example%2Fevent.html");
        push("send_type", "12", "title", "x"); // no target: dropped
        await(() -> notifications().size() == 3);
        List<Notification> n = notifications();
        assertEquals(3, n.size());
        assertEquals("明天10:30面試", new com.dorbeDor.Database.DBUtilityIMList(c).getList(chat.chatId).talk_text);
        assertEquals("林經理:明天10:30面試", n.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Activity_IM.class.getName(), tap(n.get(0)).getComponent().getClassName());
        assertEquals(chat.chatId, tap(n.get(0)).getStringExtra("chat_id"));
        assertEquals(chat.contactId, tap(n.get(0)).getStringExtra("p_sub_id"));
        assertEquals("新職缺", n.get(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SchemeMainActivity.class.getName(), tap(n.get(1)).getComponent().getClassName());
        assertEquals("J2003", tap(n.get(1)).getStringExtra("sub_id"));
        assertEquals("https://m.jobsite.example/event.html", tap(n.get(2)).getStringExtra("targetUrl"));

        Activity_IM.IM_in_where = "inMessage"; // the chat is open: it reloads instead of notifying
        Activity_IM.chat_id = "other-chat";
        push("send_type", "5", "body", "a:b", "chat_id", "C9", "talk_id", "1");
        await(() -> notifications().size() == 4);
    }

    @Test
    public void theDeviceTokenIsRegisteredAndSavedWithTheChatServer() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        new gcm_regist(c);
        await(() -> backend.devices.containsKey(token));
        assertEquals("save", backend.devices.get(token).optString("action"));
        assertEquals(token, new SP_Mem_States(c).getToken());
        backend.devices.clear();
        Robolectric.buildService(Fcm_Service.class).create().get().onNewToken(token);
        await(() -> backend.devices.containsKey(token));
        assertEquals("M", backend.devices.get(token).optString("device_type"));
        assertTrue(backend.calls.contains("POST api.jobsite.example/commonAPI/api/tokensave"));
    }

    @Test
    public void aHubMessageToTheRunningServiceEndsInANotificationOnce() throws Exception {
        Activity_IM.IM_in_where = "other";
        SignalR_Service s = Robolectric.buildService(SignalR_Service.class, new Intent(c, SignalR_Service.class))
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // it connects 10 s after the start
        Field f = SignalR_Service.class.getDeclaredField("con");
        f.setAccessible(true);
        JSONArray args = new JSONArray("[{\"send_type\":\"1\",\"chat_id\":\"" + chat.chatId
                + "\",\"message\":\"林經理:明天10:30面試\",\"talk_message_id\":\"3001\"}]");
        assertEquals(1, ((HubConnection) f.get(s)).DeliverMessage("servicecenter", "PersonToPerson", args));
        ((HubConnection) f.get(s)).DeliverMessage("servicecenter", "PersonToPerson", args); // the same message again
        await(() -> notifications().size() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("林經理:明天10:30面試", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Activity_Home_new.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("im", tap(n).getStringExtra("msg"));
    }
}
