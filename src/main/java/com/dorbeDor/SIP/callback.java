/*
 * Shows an incoming SIP call screen that appears over the lock screen, rings and vibrates
 * according to saved settings, posts an ongoing call notification and writes a call entry into the
 * IM list. It registers itself with AmsipService as a listener and collects announced calls in
 * mAmsipCalls, which answering (SIPconnect), rejecting (SIPbreak → TerminateCall) and the remove
 * and status callbacks all read. Answering hands the call to the incall activity. Rejecting sends
 * 603 and stops the SIP layer. A status change to mState 3 may post a missed-call notice, then
 * tears the screen down the same way. Caller details come from static SIP_Info fields set before
 * launch.
 */
package com.dorbeDor.SIP;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.gcm.Fcm_Notification;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class callback extends BaseActivity implements IAmsipServiceListener {
    /**
     * Calls announced by the service since this screen registered. It is set to null in onDestroy,
     * and the listener callbacks check for null so late events are dropped.
     */
    private List<AmsipCall> mAmsipCalls = null;
    public boolean unlock_has_been_done = false;
    /**
     * Read from the launching intent's "target" extra and passed on both to incall and to the
     * notification's relaunch intent.
     */
    String target;

    LinearLayout LL_Detail, LL_IM, LL_VideoCall, LL_HangUP, LL_Take, LL_Mute, LL_Speaker;
    ImageButton IB_HangUp, IB_Take;
    ImageButton IB_Speaker, IB_Mute, IB_VideoCall;
    TextView TV_Company, TV_Job, TV_Descript, TV_Who, TV_Status;

    Vibrator mVibrator;
    NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These four flags let the screen show over the keyguard, wake the display and keep it on
        // while the phone rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (mAmsipCalls == null) {
            mAmsipCalls = new ArrayList<AmsipCall>();
        }

        // getService can return null. In that case nothing rings or vibrates, no listener is added
        // and mAmsipCalls stays empty, so Take only finishes the activity.
        IAmsipService service = AmsipService.getService();
        if (service != null) {
            service.addListener(this);
            // For example, with five ringtones an index of 5 gives ringer_id 0, while an index of
            // 2 gives calldondon_id[2].
            int ringnumId = new SP_Setting_States(this).getSIP_Ring_Num();
            int ringer_id;
            // the last ring index means "no ringtone"
            if (ringnumId == global.calldondon_id.length) {
                ringer_id = 0;
            } else {
                ringer_id = global.calldondon_id[ringnumId];
            }
            // Ringing and vibration are gated by separate settings, so either, both or neither may
            // run.
            if (new SP_Setting_States(this).getSIP_Ring()) {
                service.dondon(this, ringer_id);
            }
            if (new SP_Setting_States(this).getSIP_Vibration()) {
                Vibration();
            }
        }
        // getExtras() returns null when the intent carries no extras, so launching this screen
        // without a "target" extra throws here.
        target = getIntent().getExtras().getString("target");

        // The layout must be set before init(), because init looks up views by id.
        setContentView(R.layout.activity_call);
        init();
    }

    public void Vibration() {
        // repeats from index 0 until cancelled
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // One cycle is: no delay, buzz 300 ms, pause 200 ms, buzz 300 ms, pause 200 ms, which is
        // one second in total. Only onDestroy stops it.
        long[] pattern = {0, 300, 200, 300, 200};
        mVibrator.vibrate(pattern, 0);
    }

    private void init() {
        TV_Company = (TextView) findViewById(R.id.TV_Company);
        TV_Company.setText(SIP_Info.company);
        TV_Job = (TextView) findViewById(R.id.TV_Job);
        TV_Job.setText(SIP_Info.job_name);
        TV_Who = (TextView) findViewById(R.id.TV_Who);
        TV_Who.setText(SIP_Info.contact_name);
        TV_Descript = (TextView) findViewById(R.id.TV_Descript);
        // While ringing, only hang-up and take are offered; mute, speaker, video and the
        // description stay hidden.
        TV_Descript.setVisibility(View.GONE);

        LL_IM = (LinearLayout) findViewById(R.id.LL_IM);
        LL_HangUP = (LinearLayout) findViewById(R.id.LL_Hang_UP);
        LL_HangUP.setVisibility(View.VISIBLE);
        LL_Take = (LinearLayout) findViewById(R.id.LL_Take);
        LL_Take.setVisibility(View.VISIBLE);
        LL_Mute = (LinearLayout) findViewById(R.id.LL_Mute);
        LL_Mute.setVisibility(View.GONE);
        LL_Speaker = (LinearLayout) findViewById(R.id.LL_Speaker);
        LL_Speaker.setVisibility(View.GONE);
        LL_VideoCall = (LinearLayout) findViewById(R.id.LL_VideoCall);
        LL_VideoCall.setVisibility(View.GONE);

        LL_Detail = (LinearLayout) findViewById(R.id.LL_Detail);
        LL_Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //look company detail
                if ("".equals(SIP_Info.sub_id)) {
                    //為公司名稱
                    Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(
                            callback.this,
                            SIP_Info.p_id,
                            false,
                            SIP_Info.company);
                    dialog.show();
                } else {
                    //為職缺名稱
                    Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(
                            callback.this,
                            SIP_Info.p_id,
                            SIP_Info.sub_id,
                            SIP_Info.job_name, true) {
                        // Both callbacks are left empty, so closing the dialog or changing a
                        // collection needs no action on this screen.
                        @Override
                        public void close_Dialog() {

                        }

                        @Override
                        public void notifyDataSetChanging(String companyName, boolean collect) {

                        }
                    };
                    dialog.show();
                }
            }
        });
        IB_HangUp = (ImageButton) findViewById(R.id.IB_HangUp);
        IB_HangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SIPbreak();
            }
        });
        IB_Take = (ImageButton) findViewById(R.id.IB_Take);
        IB_Take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SIPconnect();
            }
        });

        // Called from init, so each onCreate records the call and posts the notification again.
        sendNotification();
    }

    //設定通知
    private void sendNotification() {
        // Builds the IM list row for this chat: unread is 2, the text is the call label and the
        // timestamp is the current time in milliseconds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_id", SIP_Info.chat_id);
            jsonObject.put("unread", 2);
            jsonObject.put("talk_text", "通話訊息");
            jsonObject.put("create_timestamp", new Date().getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The database helper is closed right after the single update.
        DBUtilityIMList db = new DBUtilityIMList(callback.this);
        db.UpdateList(jsonObject);
        db.close();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification reopens this screen with the same target. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing pending intent that has request code 12355678.
        Intent intent = new Intent(callback.this, callback.class);
        intent.putExtra("target", target);
        PendingIntent pIntent = PendingIntent.getActivity(callback.this, 12355678, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Fcm_Notification.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon_small);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setColor(Color.parseColor("#e40177"));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_96));
        builder.setContentTitle(SIP_Info.company);
        builder.setContentText(SIP_Info.contact_name + "　來電");
        // Marked ongoing so the user cannot swipe it away. onDestroy removes it by the same id,
        // 12355678.
        builder.setOngoing(true);
        builder.setContentIntent(pIntent);

        Notification notification = builder.build();
        mNotificationManager.notify(12355678, notification);
    }

    //show message
    private void show_Notification() {
        // The missed-call notice is posted only when IM notifications are enabled in settings.
        SP_Setting_States sp = new SP_Setting_States(this);
        if (sp.getIM_notify()) {
            NotificationCompat.Builder builder;
            SP_Setting_States SettingSP = new SP_Setting_States(this);
            NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent intent = new Intent(this, Activity_Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("msg", "im");
            intent.putExtra("push1", SIP_Info.chat_id);
            // The request code and the notification id both come from
            // getNotificationManager(chat_id). A later notice for the same chat therefore replaces
            // the earlier one. FLAG_ONE_SHOT lets the intent fire once.
            PendingIntent pIntent = PendingIntent.getActivity(this, SettingSP.getNotificationManager(SIP_Info.chat_id), intent, PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_IMMUTABLE);

            builder = new NotificationCompat.Builder(this, Fcm_Notification.CHANNEL_ID);
            builder.setSmallIcon(R.drawable.icon_small);
            builder.setColor(Color.parseColor("#e40177"));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_96));
            builder.setContentTitle(SIP_Info.company);
            builder.setContentText(SIP_Info.contact_name + "　未接來電");
            builder.setContentIntent(pIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);

            if (SettingSP.getIM_Vibration()) {
                // Starts at once, then three 200 ms pulses separated by 45 ms gaps.
                long pattern[] = {0, 200, 45, 200, 45, 200};
                builder.setVibrate(pattern);
            }
            if (SettingSP.getIM_Ring()) {
                // The sound URI is built from the package name and the raw resource id that the
                // stored IM ring index selects.
                Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + global.messagedondon_id[SettingSP.getIM_Ring_Num()]);
                builder.setSound(soundUri);
            }
            Notification notification = builder.build();
            notificationmanager.notify(SettingSP.getNotificationManager(SIP_Info.chat_id), notification);
        }
    }

    public void SIPconnect() {
        for (AmsipCall amsipcall : mAmsipCalls) {
            // Only the first call with a positive cid, mState below 2 and the incoming flag is
            // answered, with code 200. If none matches, no incall screen starts and the activity
            // simply finishes.
            if (amsipcall.cid > 0 && amsipcall.mState < 2 && amsipcall.mIncomingCall) {
                int res = amsipcall.answer(200, 1);
                IAmsipService service = AmsipService.getService();
                if (service != null) {
                    // The listener is removed whatever the answer result is. The ringer is stopped
                    // and audio switched to in-call mode only when answer returns a value of 0 or
                    // more.
                    service.removeListener(this);
                    if (res >= 0) {
                        service.stopPlayer();
                        service.setSpeakerModeOff();
                        service.setAudioInCallMode();
                    }
                }

                // The incall screen takes over with the same target. Passing false for calltype
                // marks this as the answered side.
                Intent intent = new Intent();
                intent.setClass(callback.this, incall.class);
                intent.putExtra("target", target);
                intent.putExtra("calltype", false);
                startActivity(intent);
                break;
            }
        }
        finish();
    }

    public void SIPbreak() {
        // 603 is the SIP Decline response code.
        TerminateCall(603);
        IAmsipService service = AmsipService.getService();
        if (service != null) {
            service.removeListener(this);
            // Stopping the layer and clearing SIP_Info.isCalling happen only when the service
            // still exists. finish runs in every case.
            service.StopAmsipLayer();
            SIP_Info.isCalling = false;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // mNotificationManager was set in sendNotification during onCreate. Cancelling id 12355678
        // removes the ongoing call notice.
        mNotificationManager.cancel(12355678);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        Log.i("PopupActivity", "lifecycle // onDestroy");
        // Clearing the list and setting it to null makes the listener callbacks that arrive after
        // this return early.
        mAmsipCalls.clear();
        mAmsipCalls = null;
        super.onDestroy();
    }

    @Override
    public void onRegistrationEvent(int status, String info, int code, String reason) {

    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            TerminateCall(486);
        }
    };

    @Override
    public void onNewAmsipCallEvent(final AmsipCall call) {
        // Null calls, and calls announced after onDestroy, are ignored.
        if (call == null || mAmsipCalls == null) {
            return;
        }
        // The call is added on the service's calling thread, before the UI-thread check runs.
        mAmsipCalls.add(call);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AmsipCall amsipcall : mAmsipCalls) {
                    if (amsipcall.cid > 0 && amsipcall.mState < 2 && amsipcall.mIncomingCall) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        String timeout = pref.getString("key_ringer_duration", null);
                        if (timeout != null) {
                            try {
                                Integer.valueOf(timeout).intValue();
                            } catch (Exception exception) {

                            }
                        }
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onRemoveAmsipCallEvent(final AmsipCall call) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null call is ignored here, on the UI thread, rather than before posting.
                if (call == null) {
                    return;
                }
                if (mAmsipCalls != null) {
                    mAmsipCalls.remove(call);
                    // When the last tracked call is removed, the screen tears down through
                    // SIPbreak. By then the list is empty, so TerminateCall finds no call to
                    // answer with 603.
                    if (mAmsipCalls.size() == 0) {
                        SIPbreak();
                    }
                }
            }
        });
    }

    @Override
    public void onStatusAmsipCallEvent(AmsipCall call) {
        // mState 3 triggers the missed-call handling and then the same teardown as a reject.
        if (call.mState == 3) {
            // The notice is skipped only when IM_in_where is "inMessageOnPause" and the open chat
            // is this caller's chat. For example, if the open chat_id is "42" and SIP_Info.chat_id
            // is also "42", nothing is posted; if they differ, the notice is shown.
            if (Activity_IM.IM_in_where.equals("inMessageOnPause")) {
                //not in IM or in others IM
                if (!Activity_IM.chat_id.equals(SIP_Info.chat_id)) {
                    show_Notification();
                }
            } else {
                show_Notification();
            }
            SIPbreak();
        }
    }

    /**
     * Sends reason_code to the first ringing incoming call, using its tid and did. It does nothing
     * when the service, its task or the call list is missing.
     */
    private void TerminateCall(int reason_code) {
        IAmsipService service = AmsipService.getService();
        if (service == null) {
            return;
        }
        AmsipTask task = service.getAmsipTask();
        if (task == null || mAmsipCalls == null) {
            return;
        }
        for (AmsipCall amsipcall : mAmsipCalls) {
            if (amsipcall.cid > 0
                    && amsipcall.mState < 2
                    && amsipcall.mIncomingCall) {
                // 486 and 603 are the SIP Busy Here and Decline codes. The final argument is
                // passed as 0.
                task.amsessionanswer(amsipcall.tid, amsipcall.did, reason_code, 0);
                break;
            }
        }
    }
}
