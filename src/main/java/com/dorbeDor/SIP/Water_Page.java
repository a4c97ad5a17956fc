/*
 * Activity shown over the lock screen when a SIP call request arrives. It vibrates and rings
 * according to saved settings, stops both after 15 seconds, and asks for microphone access before
 * starting the SIP layer. The intent extras give the peer's number and the record, talk and chat
 * ids. StartSIP retries each second until the service exists, then registers this activity as a
 * listener. The first 200 registration fetches the call status, fills SIP_Info, sends the peer a
 * reply text and finishes the page. When access is refused, or granted only after the 15 seconds,
 * a missed-call notification is posted instead.
 */
package com.dorbeDor.SIP;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.IM_Api_SipphonecallStatus;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.gcm.Fcm_Notification;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Water_Page extends BaseActivity implements IAmsipServiceListener {
    Handler handler = new Handler();
    IAmsipService _service = null;

    boolean first = true;
    /**
     * True until the 15-second timer fires. The permission callback uses it to choose between
     * starting SIP and reporting a missed call.
     */
    boolean toWhere = true;
    /**
     * Set when a call reaches state 0 and read 3 seconds after the reply text, to decide whether
     * to stop the layer.
     */
    boolean hasCall = false;

    String target;
    String Recordid;
    String talk_id;
    String chat_id;

    StartSIP StartSIP;
    MediaPlayer mPlayer_ringtone;
    Vibrator mVibrator;
    /**
     * Audio mode saved before switching to ringtone mode, so that close_Ring can restore it. It is
     * null when no switch was made.
     */
    Integer savedAudioMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasCall = false;

        // Lets the page turn the screen on and appear above the keyguard, and keeps the screen on
        // while the page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        setContentView(R.layout.water_page);

        // getExtras() must not be null. A missing key only yields null here.
        target = getIntent().getExtras().getString("send_phone");
        Recordid = getIntent().getExtras().getString("record_id");
        talk_id = getIntent().getExtras().getString("talk_id");
        chat_id = getIntent().getExtras().getString("chat_id");

        Log.e("sipdevlove", "target: " + target +"Recordid: " + Recordid + "talk_id: " + talk_id + "chat_id: " + chat_id);

        /****************************  震動 Start  ******************************/
        if (new SP_Setting_States(Water_Page.this).getSIP_Vibration()){
            Vibration();
        }
        /*****************************  震動 End  *******************************/

        /****************************  鈴聲 Start  ******************************/
        int number = new SP_Setting_States(Water_Page.this).getSIP_Ring_Num();
        // The saved ring number indexes calldondon_id; the slot after the last one, like an id of
        // 0, plays the system default ringtone.
        int id = number < global.calldondon_id.length ? global.calldondon_id[number] : 0;
        if(new SP_Setting_States(Water_Page.this).getSIP_Ring()){
            dondon(this,id);
        }
        /*****************************  鈴聲 End  *******************************/

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toWhere = false;
                close_Ring();
            }
        },15000);

        // SIP is started here when access is already granted, otherwise from the permission
        // callback. Request code 1125 is not compared in the callback.
        if(ActivityCompat.checkSelfPermission(Water_Page.this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(Water_Page.this, new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, 1125);
        }else{
            _service = AmsipService.getService();
            if(_service == null) {
                startService(new Intent(this, AmsipService.class));
            }
            StartSIP = new StartSIP();
            handler.post(StartSIP);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission and its result are read. An empty result array, as when the
        // request is interrupted, is handled as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)){
                if(toWhere){
                    // SIP  啟動
                    _service = AmsipService.getService();
                    if(_service == null) {
                        startService(new Intent(this, AmsipService.class));
                    }
                    StartSIP = new StartSIP();
                    handler.post(StartSIP);
                }else{
                    // 未接來電通知
                    show_Notification();
                    finish();
                }
            }
        }else{
            // 未接來電通知
            show_Notification();
            // After a refusal this returns false when the system will not ask again, so the user
            // is offered the app's settings page instead. Otherwise the page just closes.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                Dialog_B b = new Dialog_B(Water_Page.this) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + Water_Page.this.getPackageName()));
                        // These flags open the settings page in its own task and keep it out of
                        // the back stack and recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Water_Page.this.startActivity(intent);
                        Water_Page.this.finish();
                    }

                    @Override
                    protected void cancal_BtnListener() {
                        super.cancal_BtnListener();
                        Water_Page.this.finish();
                    }
                };
                b.setMessage("麥克風權限已關閉，前往設定？");
                b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                b.openTwo(true);
                b.show();
            }else{
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // The activity closes first, then pending StartSIP retries are dropped and ringing stops.
        // Timers on other Handlers, such as the 3-second check, still fire.
        super.finish();
        handler.removeCallbacks(StartSIP);
        close_Ring();
    }

    private void close_Ring(){
        // Each release is followed by nulling, so a second call from the 15-second timer and then
        // finish only cancels the vibrator again.
        if (mVibrator != null) mVibrator.cancel();
        if (mPlayer_ringtone != null) {
            mPlayer_ringtone.stop();
            mPlayer_ringtone.release();
            mPlayer_ringtone = null;
        }
        if (savedAudioMode != null) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(savedAudioMode);
            savedAudioMode = null;
        }
    }

    /*******************************************  SIP 檢查  *****************************************************/

    private class StartSIP extends Thread{
        @Override
        public void run() {
            super.run();
            // Posted to handler, which belongs to the main thread, so this runs there. It has no
            // retry limit, but finish removes pending retries.
            _service = AmsipService.getService();
            if (_service != null){
                _service.addListener(Water_Page.this);
                _service.StartAmsipLayer(new SP_Mem_States(Water_Page.this).getSip_number(),"yes123", callback.class);
            }else{
                handler.postDelayed(StartSIP,1000);
            }
        }
    }

    /*****************************************  震動 & 鈴聲  *****************************************/

    private void dondon(Context context, int id) {

        // An id of 0 plays the system default ringtone on the ring stream; any other id is a raw
        // resource. If either path fails, the player is left null and the page stays silent. A
        // mode already switched is still restored by close_Ring.
        mPlayer_ringtone = null;
        try {
            if (id != 0) {
                mPlayer_ringtone = MediaPlayer.create(context.getApplicationContext(), id);
            } else {
                // 使用系統預設鈴聲
                mPlayer_ringtone = new MediaPlayer();
                mPlayer_ringtone.setAudioStreamType(AudioManager.STREAM_RING);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Saved before the switch to MODE_RINGTONE so the earlier mode can be put back.
                savedAudioMode = audioManager.getMode();
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                mPlayer_ringtone.setDataSource(context,
                        Settings.System.DEFAULT_RINGTONE_URI);
                mPlayer_ringtone.prepare();
            }
            // MediaPlayer.create returns null when the resource cannot be played, hence this
            // check.
            if (mPlayer_ringtone != null) {
                mPlayer_ringtone.setLooping(true);
                mPlayer_ringtone.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mPlayer_ringtone = null;
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer_ringtone = null;
        }
    }

    private void Vibration(){
        mVibrator= (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The pattern alternates off and on times starting with a 0 ms delay: buzz 300, pause 200,
        // buzz 300, pause 200, a 1000 ms cycle. Repeat index 0 loops it until cancel.
        long pattern[]={0,300,200,300,200};
        mVibrator.vibrate(pattern,0);
    }

    /****************************************  震動 & 鈴聲 End  *****************************************/

    /****************************************  未接來電通知 Start  ***************************************/

    private void show_Notification(){

        // Builds the notification from the shared SIP_Info company and contact name, so it shows
        // whatever the last status reply stored. The tap target uses this page's own chat_id
        // extra.
        SP_Setting_States SP = new SP_Setting_States(this);

        String channelId = Fcm_Notification.CHANNEL_ID;
        String channelName = "yes123通知訊息";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel with an id that already exists does not reset the importance,
        // vibration or light settings the system holds for it.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        channel.canBypassDnd();
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getAudioAttributes();
        channel.getGroup();
        channel.setBypassDnd(true);
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();

        notificationManager.createNotificationChannel(channel);


        Intent intent;
        intent = new Intent(this, Activity_Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 若 Activity_Home 已存在，關閉其上的 Activity
        intent.putExtra("msg","im");
        intent.putExtra("push1",chat_id);

        // The value from getNotificationManager(chat_id) serves both as this request code and as
        // the notification id below. FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                SP.getNotificationManager(chat_id), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setSmallIcon(R.drawable.icon_small);
        builder.setColor(Color.parseColor("#e40177"));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_96));
        builder.setContentTitle(SIP_Info.company);
        builder.setContentText(SIP_Info.contact_name+"　未接來電");
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);

        /************************* 震動、鈴聲 *******************************************/

        if (SP.getIM_Vibration()){
            // Starts at once and buzzes 200 ms three times, with 45 ms pauses between buzzes.
            long pattern[]={0,200,45,200,45,200};
            builder.setVibrate(pattern);
        }
        if(SP.getIM_Ring()){
            int num = SP.getIM_Ring_Num();
            int id = global.messagedondon_id[num];
            builder.setSound(Uri.parse("android.resource://"+getPackageName()+"/"+id));
        }

        /**************************發送  Notification *********************************/

        notificationManager.notify(SP.getNotificationManager(chat_id), builder.build());
    }

    /****************************************  未接來電通知 End  *****************************************/

    /****************************************  IAmsipServiceListener Start  *****************************************/

    @Override
    public void onNewAmsipCallEvent(AmsipCall call) {

    }

    @Override
    public void onRemoveAmsipCallEvent(AmsipCall call) {
        hasCall = false;
    }

    @Override
    public void onStatusAmsipCallEvent(AmsipCall call) {
        // State 0 counts as connected. Removing the listener stops further events, so hasCall
        // stays true for the 3-second check.
        if(call.mState == 0){
            hasCall = true;
            _service.removeListener(Water_Page.this);
        }
    }

    @Override
    public void onRegistrationEvent(int registrationState, String phrase, int statusCode, String AOR) {
        if(global.isTesting){
            Log.e("sipdev.SIP_Start", "onRegistrationEvent " + statusCode + "  --  " + Recordid + "  --  " + first);
        }
        // The same one-time gate as in SIP_Start: only the first 200 with a non-empty record id
        // goes on, and first is cleared before the request.
        if(statusCode == 200 && Recordid.length()>0 && first) {
            first = false;
            Post_method M = new Post_method() {
                @Override
                public void method_OK(String re) {
                    // A missing key stops the copying part way. Earlier fields change, later ones
                    // keep their old values, and the reply and finish still happen.
                    try{

                        JSONObject jsonObject = new JSONObject(re).getJSONObject("phonenumStatus");
                        SIP_Info.contact_name = jsonObject.getString("contact_name");
                        SIP_Info.p_id = jsonObject.getString("p_id");
                        SIP_Info.company = jsonObject.getString("p_name");

                        SIP_Info.job_name = jsonObject.getString("job_name");
                        SIP_Info.trans_typename = jsonObject.getString("trans_typename");
                        SIP_Info.from_type = jsonObject.getString("from_type");
                        SIP_Info.chat_id = jsonObject.getString("chat_id");
                        SIP_Info.sub_id = jsonObject.getString("sub_id");

                        SIP_Info.talk_message_id = talk_id;

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    sendMessage();

                    // The page closes right after the reply text is sent. The listener and the
                    // layer stay active until the 3-second check.
                    finish();
                }
                @Override
                public void method_notConnection() {
                }
                @Override
                public void method_Timeout_Cancel() {
                }
                @Override
                public void method_Timeout_OK() {
                }
            };
            new IM_Api_SipphonecallStatus(Water_Page.this,Recordid,M);
        }
    }

    private void sendMessage(){
        // The same "target@<own number>@<talk message id>" text as in SIP_Start, addressed to the
        // send_phone extra.
        _service.sendMessage(target,"target@" + new SP_Mem_States(this).getSip_number()+"@"+SIP_Info.talk_message_id);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on a Handler that finish does not clear, so it fires even after the page
                // has closed. It neither clears isCalling nor records anything.
                if(!hasCall) {
                    _service.removeListener(Water_Page.this);
                    _service.StopAmsipLayer();
                }
            }
        },3000);
    }

    /******************************************  IAmsipServiceListener End  *****************************************/

}
