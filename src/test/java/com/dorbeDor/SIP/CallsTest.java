package com.dorbeDor.SIP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipService;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.global.global;
import com.dorbeDor.gcm.Fcm_Service;
import com.dorbeDor.global.SP_Mem_States;
import com.google.firebase.messaging.RemoteMessage;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.SipArea;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Calls with a chat's contact, signed in as a@example.com (SIP number 8001), the SIP engine stand-in playing the contact's phone. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private StandIn standIn;
    private Backend backend;
    private SipArea sip;
    private Backend.Chat chat;
    private ServiceController<AmsipService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        global.openTestapi(); // the server addresses as a new process has them (an earlier test may have pointed them elsewhere)
        backend = Seed.small();
        standIn = StandIn.start(backend);
        sip = (SipArea) backend.areas.get(0);
        chat = backend.chats.get(0);
        backend.keys.put("k1", backend.members.get("a@example.com"));
        SP_Mem_States mem = new SP_Mem_States(app);
        mem.setKey("k1");
        mem.setSip_number("8001");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        service = Robolectric.buildService(AmsipService.class).create().startCommand(0, 1); // the started service, as the system runs it
        SIP_Info.isCalling = SIP_Info.Video_cut = false;
        AmsipTask.peerRingMillis = 30000;
        AmsipTask.peerTakesVideo = true;
        AmsipTask.peerVideoMillis = 0;
    }

    @After
    public void stop() throws Exception {
        service.destroy();
        standIn.stop();
    }

    /** Waits as the phone would: its clock goes with the real one, so the app's timers and the backend's answers keep their order. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    private Activity next(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && i[0].getComponent() != null);
        assertEquals(i[0].toString(), screen.getName(), String.valueOf(i[0].getComponent()).replaceAll(".*/|}", ""));
        return Robolectric.buildActivity(screen, i[0]).setup().get();
    }

    /** J1: the call button's intent to incall_to; the contact's phone calls back the number it is told, the call connects, the contact hangs up. */
    @Test
    public void outgoingCallConnectsAndItsLengthIsWrittenToTheChat() throws Exception {
        Intent call = new Intent(app, incall_to.class).putExtra("chat_id", chat.chatId).putExtra("p_id", chat.job.pId)
                .putExtra("p_sub_id", chat.contactId).putExtra("trans_type", 1).putExtra("sub_id", chat.job.subId)
                .putExtra("contact_name", chat.contact).putExtra("company", chat.job.company)
                .putExtra("job_name", chat.job.title).putExtra("trans_id", chat.chatId);
        ActivityController<incall_to> c = Robolectric.buildActivity(incall_to.class, call).setup();
        Activity screen = c.get();
        screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // shown, so its timer ticks
        assertTrue(texts(screen.getWindow().getDecorView()).contains(chat.contact));
        await(() -> screen.findViewById(R.id.LL_Mute).isShown());
        assertTrue(screen.findViewById(R.id.TV_Status).isShown() && screen.findViewById(R.id.LL_VideoCall).isShown());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // a few seconds' talk; then the contact hangs up
        AmsipTask.getAmsipTask().peerHangsUp();
        await(() -> dialog("對方已掛斷") != null);
        dialog("對方已掛斷").findViewById(R.id.IB_Positive).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
        SipArea.Record rec = sip.records.values().iterator().next();
        assertTrue(rec.message.text, rec.message.text.matches(rec.id + "@9\\d+@00:0[1-9]"));
        try (Cursor row = new DB_message(app).getReadableDatabase().rawQuery(
                "SELECT talk_text FROM TalkMessage WHERE TalkMessage_ID = ?", new String[]{"" + rec.message.id})) {
            assertTrue(row.moveToFirst() && row.getString(0).matches("call:12345@67890@00:0[1-9]"));
        }
    }

    /** The contact calls: the push the member's phone gets (send type 2), as the messaging service is handed it. */
    private void contactCalls() {
        Robolectric.buildService(Fcm_Service.class).create().get().onMessageReceived(new RemoteMessage("fcm", sip.ring(chat.chatId)));
    }

    private Notification notification(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        return null;
    }

    /** J2–J4: the push starts SIP_Start, the contact's INVITE opens callback with the caller's details; answered, then hung up here. */
    @Test
    public void incomingCallRingsWithTheCallersDetailsAndIsAnswered() throws Exception {
        contactCalls();
        Activity ring = next(callback.class);
        String shown = texts(ring.getWindow().getDecorView());
        assertTrue(shown, shown.contains(chat.job.company) && shown.contains(chat.job.title) && shown.contains(chat.contact));
        ring.findViewById(R.id.IB_Take).performClick();
        Activity talk = next(incall.class);
        await(() -> talk.findViewById(R.id.TV_Status).isShown() && talk.findViewById(R.id.LL_Speaker).isShown());
        talk.findViewById(R.id.IB_HangUp).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(talk.isFinishing());
        assertNull(dialog("對方已掛斷"));
    }

    /** J3: declined here (603), then a call the contact gives up on: the missed-call notification opens the chat. */
    @Test
    public void declinedAndMissedIncomingCalls() throws Exception {
        contactCalls();
        Activity ring = next(callback.class);
        ring.findViewById(R.id.IB_HangUp).performClick();
        assertTrue(ring.isFinishing());
        assertFalse(SIP_Info.isCalling);

        AmsipTask.peerRingMillis = 2000;
        contactCalls();
        next(callback.class);
        await(() -> notification(chat.contact + "　未接來電") != null);
        Intent open = shadowOf(notification(chat.contact + "　未接來電").contentIntent).getSavedIntent();
        assertEquals("im", open.getStringExtra("msg"));
        assertEquals(chat.chatId, open.getStringExtra("push1"));

        contactCalls(); // missed after the ringing screen is closed with back: the call still ends, and the next one rings
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<callback> closed = Robolectric.buildActivity(callback.class, shadowOf(app).getNextStartedActivity()).setup();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        await(() -> !SIP_Info.isCalling);
        contactCalls();
        next(callback.class).findViewById(R.id.IB_HangUp).performClick();
    }

    /** J2 without the microphone: Water_Page asks; denied once it is a missed call with the way to settings, granted it goes on to ring. */
    @Test
    public void withoutTheMicrophoneTheRingingPageAsksFirst() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        contactCalls();
        Water_Page page = (Water_Page) next(Water_Page.class);
        assertArrayEquals(mic, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        page.onRequestPermissionsResult(1125, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(dialog("麥克風權限已關閉，前往設定？"));

        contactCalls();
        page = (Water_Page) next(Water_Page.class);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.onRequestPermissionsResult(1125, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity ring = next(callback.class);
        assertTrue(texts(ring.getWindow().getDecorView()).contains(chat.contact));
        ring.findViewById(R.id.IB_HangUp).performClick();
    }

    /** J5: the contact's invitation to video (a second into the call); video from the call screen, which the contact turns down. */
    @Test
    public void videoInvitationsBothWays() throws Exception {
        AmsipTask.peerVideoMillis = 1000;
        contactCalls();
        next(callback.class).findViewById(R.id.IB_Take).performClick();
        ActivityController<incall> c = Robolectric.buildActivity(incall.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> c.get().findViewById(R.id.LL_VideoCall).isShown());
        await(() -> dialog("對方邀請你開啟視訊") != null);
        dialog("對方邀請你開啟視訊").findViewById(R.id.IB_Negative).performClick();

        AmsipTask.peerTakesVideo = false;
        c.get().findViewById(R.id.IB_VideoCall).performClick();
        Activity video = next(invideo.class);
        await(() -> dialog("對方拒絕開啟視訊") != null);
        dialog("對方拒絕開啟視訊").findViewById(R.id.IB_Positive).performClick();
        assertTrue(video.isFinishing() && SIP_Info.Video_cut);
        c.pause().resume();
        assertTrue(c.get().isFinishing());
    }
}
