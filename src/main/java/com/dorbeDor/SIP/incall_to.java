/*
 * Runs the screen for an outgoing SIP voice call and keeps it in step with the SIP service.
 * onCreate reads the call context from intent extras, starts or reuses the service, and calls
 * dondonm_ringback. On first resume, callout gets a record id from the server, starts the SIP
 * layer and posts an m6 chat message; that message's talk_message_id gates the "target@"
 * broadcast, which is what dials the call. Engine callbacks are re-posted to the UI thread, where
 * they update mAmsipCalls, active_cid and the button panel through updateCallInfo. onDestroy
 * stores the final duration locally and on the server, then stops the SIP layer.
 */
package com.dorbeDor.SIP;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.IM.newM6;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.IM_Api_Sipphonecallinfo;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the SIP service as a listener in onResume and removed in onPause; the service's
 * callbacks run on the engine thread and each is re-posted to the UI thread.
 */
public class incall_to extends BaseActivity implements IAmsipServiceListener {

    /**
     * Calls reported by the service while the screen is resumed. It is created in onResume and set
     * to null in onPause, and the event runnables use that null to drop events. A call with the
     * same cid and did is not added twice.
     */
    private List<AmsipCall> mAmsipCalls = null;
    private static final String TAG = "InCallActivity";
    /**
     * cid of the call the screen follows. -1 means none and starts a fresh search in
     * getCurrentCall; a value of 0 skips both of its searches.
     */
    int active_cid = -1;
    /**
     * Makes callout run only on the first onResume of this instance, not on later resumes after a
     * pause.
     */
    boolean isfirstCall = true;
    /**
     * Public and static, so code outside this class can reach the timer view; init reassigns it on
     * each create.
     */
    public static Chronometer mChronometer_duration_incallto;

    IAmsipService _service = null;

    ImageButton IB_HangUp, IB_Take, IB_Mute, IB_Speaker, IB_VideoCall;

    LinearLayout LL_IM, LL_Detail, LL_HangUP, LL_Take, LL_Mute, LL_Speaker, LL_VideoCall;

    TextView TV_Company, TV_Job, TV_Who, TV_Descript, TV_Status;

    /**
     * SIP address to dial. Only SIPMessageReceiver sets it, from a target@ broadcast, and it is
     * reused as the destination of the openCAM and rejectVideo messages.
     */
    String target;

    /**
     * Static, so it keeps its value across instances; the hang-up, answer, lost-call and
     * empty-list paths each turn the speaker off and set it false.
     */
    static boolean speaker_mode;

    /**
     * Call context from the launching intent, plus recordid and talk_message_id, which callout
     * fills once the server replies; talk_message_id matches incoming broadcasts and keys the
     * local database row.
     */
    class info {
        String chat_id, p_id, p_sub_id, trans_type, trans_id, sub_id;
        String company, job_name, contact_name;
        String recordid, talk_message_id;
    }

    info info;

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "lifecycle // onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        info = new info();
        info.chat_id = getIntent().getExtras().getString("chat_id");
        info.p_id = getIntent().getExtras().getString("p_id");
        info.p_sub_id = getIntent().getExtras().getString("p_sub_id");
        // trans_type arrives as an int extra and is kept as text, for example 3 becomes "3", the
        // form callout later puts into its JSON.
        info.trans_type = getIntent().getExtras().getInt("trans_type") + "";
        info.trans_id = getIntent().getExtras().getString("trans_id");
        info.sub_id = getIntent().getExtras().getString("sub_id");
        info.contact_name = getIntent().getExtras().getString("contact_name");
        info.company = getIntent().getExtras().getString("company");
        info.job_name = getIntent().getExtras().getString("job_name");

        active_cid = -1;

        is_Click_Finish = false;

        init();

        // An existing service gets dondonm_ringback at once; otherwise the service is started and
        // the call is deferred by 2000 ms.
        _service = AmsipService.getService();
        if (_service == null) {
            // Start the service only if it was not started for now
            startService(new Intent(this, AmsipService.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AmsipService.dondonm_ringback(incall_to.this);
                }
            }, 2000);
        } else {
            com.beldanix.vbyantisip.AmsipService.dondonm_ringback(incall_to.this);
        }
    }

    /**
     * Set when the user taps hang-up, so updateCallInfo skips the "call ended" dialog and the tap
     * itself closes the screen.
     */
    boolean is_Click_Finish;

    /**
     * Becomes true once the followed call reaches state 2, and picks which message the ended
     * dialog shows.
     */
    boolean isCalling = false;

    /** The timer's text when the call ended: the timer reads 00:00 again once no call is left. */
    CharSequence callLength;

    private void init() {
        TV_Company = (TextView) findViewById(R.id.TV_Company);
        TV_Company.setText(info.company);

        TV_Job = (TextView) findViewById(R.id.TV_Job);
        TV_Job.setText(info.job_name);

        TV_Who = (TextView) findViewById(R.id.TV_Who);
        TV_Who.setText(info.contact_name);

        TV_Descript = (TextView) findViewById(R.id.TV_Descript);

        LL_IM = (LinearLayout) findViewById(R.id.LL_IM);

        // Only hang-up is offered at first; updateCallInfo reveals mute, speaker and video when
        // the call reaches state 2.
        LL_HangUP = (LinearLayout) findViewById(R.id.LL_Hang_UP);
        LL_HangUP.setVisibility(View.VISIBLE);
        LL_Take = (LinearLayout) findViewById(R.id.LL_Take);
        LL_Take.setVisibility(View.GONE);
        LL_Mute = (LinearLayout) findViewById(R.id.LL_Mute);
        LL_Mute.setVisibility(View.GONE);
        LL_Speaker = (LinearLayout) findViewById(R.id.LL_Speaker);
        LL_Speaker.setVisibility(View.GONE);
        LL_VideoCall = (LinearLayout) findViewById(R.id.LL_VideoCall);
        LL_VideoCall.setVisibility(View.GONE);

        // The status text view doubles as the call timer. It reads 00:00 until updateCallInfo
        // starts it from the call's established_date.
        mChronometer_duration_incallto = (Chronometer) findViewById(R.id.TV_Status);
        mChronometer_duration_incallto.setTextSize(25);
        mChronometer_duration_incallto.setText("00:00");


        LL_Detail = (LinearLayout) findViewById(R.id.LL_Detail);
        LL_Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty sub_id opens the company detail dialog. Any other value opens the job
                // detail dialog, whose two callbacks do nothing here.
                if (info.sub_id.equals("")) {
                    String name = info.company;
                    String p_id = info.p_id;
                    Dialog_Search_Company_Deatil d = new Dialog_Search_Company_Deatil(incall_to.this, p_id, false, name);
                    d.show();
                } else {
                    String p_id = info.p_id;
                    String sub_id = info.sub_id;
                    String job_name = info.job_name;
                    new Dialog_Search_Result_Deatil(incall_to.this, p_id, sub_id, job_name, true) {

                        @Override
                        public void close_Dialog() {

                        }

                        @Override
                        public void notifyDataSetChanging(String job, boolean isClick_Apply_Join) {

                        }
                    }.show();
                }

            }
        });

        //掛斷
        IB_HangUp = (ImageButton) findViewById(R.id.IB_HangUp);
        IB_HangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before SIP_break because SIP_break can reach updateCallInfo,
                // where the flag suppresses the ended dialog.
                is_Click_Finish = true;
                SIP_break();
                finish();
            }
        });

        //保留 = 接通
        IB_Take = (ImageButton) findViewById(R.id.IB_Take);
        IB_Take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //靜音
        IB_Mute = (ImageButton) findViewById(R.id.IB_Mute);
        // The mute button toggles hold through SIP_hold rather than muting the microphone.
        IB_Mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIP_hold();
            }
        });

        //喇叭
        IB_Speaker = (ImageButton) findViewById(R.id.IB_Speaker);
        IB_Speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIP_speaker();
            }
        });


        IB_VideoCall = (ImageButton) findViewById(R.id.IB_VideoCall);
        IB_VideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化要取得的權限
                if (ActivityCompat.checkSelfPermission(incall_to.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(incall_to.this, new String[]{Manifest.permission.CAMERA}, 9003);
                else
                    SIP_openVideo(true);
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of the result is examined. A grant acts only for code 9004, which
        // the openCAM broadcast requests, and shows the same invitation dialog the receiver would
        // have shown. A camera denial offers the app settings page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 9004:
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        Dialog_B d = new Dialog_B(this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                SIP_openVideo(false);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();

                                String message = "rejectVideo@" + info.talk_message_id;
                                AmsipService.getService().sendMessage(target, message);
                            }
                        };
                        d.setMessage("對方邀請你開啟視訊");
                        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        d.openTwo(true);
                        d.show();
                    }
            }

        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                // After a denial, false here means the user chose not to be asked again, so the
                // system prompt cannot reappear and the settings page is the remaining route.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Dialog_B d = new Dialog_B(this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            // Opens this app's details page in system settings; NO_HISTORY and
                            // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the
                            // recents list.
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            startActivity(intent);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                        }
                    };
                    d.setMessage("相機權限已關閉，前往設定？");
                    d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    d.openTwo(true);
                    d.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "lifecycle // onResume");
        super.onResume();

        // The hardware volume keys control the audio layer's stream type while this screen is in
        // front; onPause passes Integer.MIN_VALUE, the default-stream value, to hand control back.
        setVolumeControlStream(AudioCompatibility.mAudiomanager_stream_type);

        if (mAmsipCalls == null) {
            mAmsipCalls = new ArrayList<AmsipCall>();
        }
        // onPause always leaves the list null, so the list is new here and call tracking starts
        // over; the updateCallInfo(null) below resets the panel to 00:00.
        active_cid = -1;


        IAmsipService amsipService = AmsipService.getService();
        if (amsipService != null) {
            amsipService.addListener(this);
        }

        if (mAmsipCalls.size() > 0) {
            Log.i(TAG, "lifecycle // onResume: active call pending");
        } else {
            Log.i(TAG, "lifecycle // onResume: no active call pending");
            updateCallInfo(null);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SIPMessage");

        // A new receiver is registered on each resume and unregistered in onPause, so SIP messages
        // are handled only while the screen is in front. RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app. Registration happens before callout runs.
        SIPMessageReceiver = new SIPMessageReceiver();
        ContextCompat.registerReceiver(this, SIPMessageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (isfirstCall) {
            isfirstCall = false;
            callout();
        }

        // SIP_Info.Video_cut is a one-shot flag: it is cleared here, then the call is ended and
        // the screen closed.
        if (SIP_Info.Video_cut) {
            SIP_Info.Video_cut = false;
            SIP_break();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // When the list empties, updateCallInfo(null) resets the timer to 00:00, so the text saved
        // when the call ended is put back before it is stored locally and sent to the server.
        if (callLength != null) mChronometer_duration_incallto.setText(callLength);
        update_DB(mChronometer_duration_incallto.getText());
        update_message();
        mChronometer_duration_incallto.setBase(SystemClock.elapsedRealtime());
        // Stops the SIP layer that callout started.
        com.beldanix.vbyantisip.AmsipService.getService().StopAmsipLayer();
        super.onDestroy();
    }

    /**
     * Sends the final duration to the server as an update of the m6 message that callout created,
     * identified by update_message_id. post.get() blocks the calling thread until the request
     * finishes; from onDestroy that is the main thread. Failures are only printed.
     */
    public void update_message() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("act", "PUT");
            jsonObject.put("chat_id", info.chat_id);
            jsonObject.put("sub_id", info.sub_id);
            jsonObject.put("people_id", "");
            jsonObject.put("p_sub_id", info.p_sub_id);
            jsonObject.put("p_id", info.p_id);
            jsonObject.put("content_type", "m6");
            jsonObject.put("update_message_id", info.talk_message_id);
            // talk_text packs recordid@target@duration, for example r1@1001@02:15; callout sent
            // the same shape with "first" in place of the duration.
            jsonObject.put("talk_text", info.recordid + "@" + target + "@" + mChronometer_duration_incallto.getText());
            jsonObject.put("trans_id", info.trans_id);

            PostJsonApi post = new PostJsonApi(this,
                    global.IMServer + "Message", jsonObject) {

                @Override
                protected void onPostExecute(String result) {
                    if (global.isTesting)
                        Log.d("yabe.incall_to", result);
                }
            };

            post.execute("");
            post.get();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for call info through IM_Api_Sipphonecallinfo. On success, method_OK starts
     * the SIP layer under the stored SIP number, reads recordStatus.recordid, and creates the m6
     * chat message whose talk_message_id later validates the target@ broadcast. The timeout and
     * no-connection callbacks are empty, so after a failure no message id is set and the receiver
     * never dials.
     */
    public void callout() {

        Post_method method = new Post_method() {
            @Override
            public void method_OK(String result) {

                try {
                    JSONObject recordidjson = new JSONObject(result);

                    _service = AmsipService.getService();

                    String provider_name = "yes123";

                    String number = new SP_Mem_States(incall_to.this).getSip_number();
                    _service.StartAmsipLayer(number, provider_name, callback.class);

                    JSONObject recordStatus = recordidjson.getJSONObject("recordStatus");
                    info.recordid = recordStatus.getString("recordid");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("act", "PUT");
                    jsonObject.put("chat_id", info.chat_id);
                    jsonObject.put("sub_id", info.sub_id);
                    jsonObject.put("talk_text", info.recordid + "@" + target + "@" + "first");
                    jsonObject.put("p_sub_id", info.p_sub_id);
                    jsonObject.put("p_id", info.p_id);
                    jsonObject.put("trans_type", info.trans_type);
                    jsonObject.put("content_type", "m6");
                    jsonObject.put("trans_id", info.trans_id);
                    jsonObject.put("os", "android");

                    newM6 m6 = new newM6(incall_to.this, global.IMServer + "Message", jsonObject);
                    m6.execute("");
                    // m6.get() waits for the post inside method_OK, so talk_message_id is set
                    // before method_OK returns.
                    JSONObject m6get = new JSONObject(m6.get());

                    info.talk_message_id = m6get.getString("talk_message_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_notConnection() {

            }
        };

        // The api object is built with the callback above and not kept; its result reaches this
        // screen only through method.
        IM_Api_Sipphonecallinfo api = new IM_Api_Sipphonecallinfo(this, info.chat_id, info.trans_id, info.p_id, info.p_sub_id, info.trans_type, info.sub_id, method);

    }

    @Override
    public void onPause() {
        IAmsipService amsipService = AmsipService.getService();
        if (amsipService != null) {
            amsipService.removeListener(this);
        }
        // Clearing and nulling the list makes the re-posted event handlers return early until
        // onResume builds a new one.
        mAmsipCalls.clear();
        mAmsipCalls = null;
        setVolumeControlStream(Integer.MIN_VALUE);
        super.onPause();
        unregisterReceiver(SIPMessageReceiver);
    }

    /**
     * Returns the call the screen follows in up to three passes: the call matching active_cid;
     * otherwise the first with a positive cid and a state below 3; otherwise the first with a
     * positive cid in any state. A pass that finds a call stores its cid in active_cid. Example:
     * active_cid is 5 and the list holds only cid 7 in state 4. The first pass misses and resets
     * active_cid to -1, the second skips 7, and the third takes 7.
     */
    private AmsipCall getCurrentCall() {
        AmsipCall currentCall = null;

        if (active_cid > 0) {
            Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
            while (iterator.hasNext()) {
                AmsipCall call = iterator.next();
                if (call.cid == active_cid) {
                    currentCall = call;
                    break;
                }
            }

            // we did not find our call - reset active cid
            if (currentCall == null) {
                active_cid = -1;
            }
        }

        if (active_cid == -1) {
            // we do not have an active call - let's find one
            Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
            while (iterator.hasNext()) {
                AmsipCall call = iterator.next();
                if (call.cid > 0 && call.mState < 3) {
                    // use the first call which not in error mode
                    currentCall = call;
                    active_cid = currentCall.cid;
                    break;
                }
            }
            // if still not found and we have active call let's take it anyway
            if (currentCall == null) {
                iterator = mAmsipCalls.iterator();
                while (iterator.hasNext()) {
                    AmsipCall call = iterator.next();
                    if (call.cid > 0) {
                        // we have a call
                        active_cid = call.cid;
                        currentCall = call;
                        break;
                    }
                }
            }
        }

        return currentCall;
    }

    /**
     * Wraps getCurrentCall. If nothing is found, the loop can match a live call only when
     * active_cid was 0, because getCurrentCall otherwise takes any positive cid. In that case it
     * turns the speaker off, stops the player and restores normal audio. It then clears
     * active_cid; updateCallInfo(null) resets the panel only when the list is empty. Callers treat
     * null as nothing to act on.
     */
    public AmsipCall checkSIP() {
        AmsipCall mCall = getCurrentCall();
        if (mCall == null) {
            Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
            while (iterator.hasNext()) {
                AmsipCall call = iterator.next();
                if (call.cid > 0 && call.mState < 3) {
                    IAmsipService service = AmsipService.getService();
                    // this is old call stopped we should ignore it
                    if (service != null) {
                        if (speaker_mode == true) {
                            service.setSpeakerModeOff();
                            IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
                            speaker_mode = false;
                        }

                        service.stopPlayer();
                        service.setAudioNormalMode();
                    }

                    break;
                }
            }
            active_cid = -1;
            mCall = null;
            updateCallInfo(null);
        }
        return mCall;
    }

    /**
     * Ends the followed call according to its state. Below 2, it is refused with 486 Busy Here,
     * falling back to stop() if answer returns a negative status. At 2, it is stopped and the
     * timer halted. Otherwise only the player is stopped. On success the panel is refreshed
     * through updateCallInfo.
     */
    public void SIP_break() {

        AmsipCall call = checkSIP();
        if (call == null) {
            return;
        }

        if (call.cid > 0 && call.mState < 2) {
            int status = -1;
            IAmsipService service = AmsipService.getService();
            if (service != null) {
                service.stopPlayer();
            }

            // 486 = Busy Here
            status = call.answer(486, 1);
            if (status < 0) {
                status = call.stop();
            }
            if (status < 0) {
            } else {

                // This loop has no break, unlike those in getCurrentCall, so active_cid ends on
                // the last live call in the list. Example: calls 3 and 8 are both in state 1 and
                // call 3 is ended. active_cid becomes 8, so the audio reset below is skipped; it
                // runs only while active_cid still equals the ended call's cid.
                Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
                while (iterator.hasNext()) {
                    AmsipCall lcall = iterator.next();
                    if (lcall.cid <= 0 || lcall.mState >= 3) {
                        continue;
                    }
                    // this is old call stopped therefore we should ignore it
                    active_cid = lcall.cid;
                }
                if (active_cid == call.cid && service != null) {
                    // we should stop playback and disable special audio mode
                    if (speaker_mode == true) {
                        service.setSpeakerModeOff();
                        IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
                        speaker_mode = false;
                    }

                    service.stopPlayer();
                    service.setAudioNormalMode();
                }
            }
            if (status >= 0) {
                updateCallInfo(call);
            }
        } else if (call.cid > 0 && call.mState == 2) {
            int status_stop = -1;
            IAmsipService service = AmsipService.getService();
            if (service != null) {
                service.stopPlayer();
            }

            status_stop = call.stop();
            if (status_stop < 0) {
            } else {
                // Same selection of active_cid as in the branch above.
                Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
                while (iterator.hasNext()) {
                    AmsipCall lcall = iterator.next();
                    if (lcall.cid <= 0 || lcall.mState >= 3) {
                        continue;
                    }
                    // this is old call stopped therefore we should ignore it
                    active_cid = lcall.cid;
                }
                if (active_cid == call.cid && service != null) {
                    // we should stop playback and disable special audio mode
                    if (speaker_mode == true) {
                        service.setSpeakerModeOff();
                        IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
                        speaker_mode = false;
                    }

                    service.stopPlayer();
                    service.setAudioNormalMode();
                }

            }
            // The timer is halted whatever stop() returned.
            mChronometer_duration_incallto.stop();
            if (status_stop >= 0) {
                updateCallInfo(call);
            }
        } else {
            IAmsipService service = AmsipService.getService();
            if (service != null) {
                service.stopPlayer();
            }
        }
    }

    /**
     * offer is true when this side starts video from the button and false when it accepts the
     * other side's openCAM invitation; only an offer sends openCAM@talk_message_id to target.
     */
    public void SIP_openVideo(boolean offer) {
        AmsipCall call = checkSIP();

        if (call == null) {
            return;
        }

        // A call below state 2 is answered with 200 and, on success, switched to in-call audio
        // with the speaker off; no video is started in this branch.
        if (call.cid > 0 && call.mState < 2) {
            // AMSIP mobile call:
            int status = -1;

            status = call.answer(200, 1);


            updateCallInfo(call);
            IAmsipService service = AmsipService.getService();
            if (service != null && status >= 0) {
                service.stopPlayer();
                service.setAudioInCallMode();
                if (speaker_mode == true) {
                    service.setSpeakerModeOff();
                    IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
                    speaker_mode = false;
                }
            }
        } else if (call.cid > 0 && call.mState == 2) {
            // AMSIP mobile call:
            Log.i("AmsipService", "starting video");
            if (!call.mVideoStarted) {
                Log.i("AmsipService", "starting video2");
                call.startvideo();
            }
            if (offer)
                AmsipService.getService().sendMessage(target, "openCAM@" + info.talk_message_id);

            // The video screen opens only if mVideoStarted is true after startvideo. It receives
            // the dialog id, target, the message id and "incallto" as the origin.
            if (call.mVideoStarted) {
                Intent intent = new Intent(incall_to.this,
                        com.dorbeDor.SIP.invideo.class);
                Bundle bundle = new Bundle();
                bundle.putInt("did", call.did);
                intent.putExtras(bundle);
                intent.putExtra("target", target);
                intent.putExtra("message_id", info.talk_message_id);
                intent.putExtra("from", "incallto");

                startActivity(intent);
            }
        }
    }

    /**
     * Toggles hold on a call in state 2. call.isOnHold gives the current state, which is copied
     * into mOnHold and the mute icon. Holding passes the path of rings/holdmusic.wav under the
     * app's external music directory.
     */
    public void SIP_hold() {
        AmsipCall call = checkSIP();

        if (call == null) {
            return;
        }

        if (call.cid > 0 && call.mState == 2) {
            boolean isonhold = call.isOnHold();
            File path = getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            String holdmusicpath = path.getAbsolutePath();
            Log.i("AmsipService", holdmusicpath);
            holdmusicpath = holdmusicpath + "/" + "rings";
            File holdmusic = new File(holdmusicpath, "holdmusic.wav");
            if (isonhold) {
                call.offhold();
                call.mOnHold = false;
                IB_Mute.setImageResource(R.drawable.btn12_04_normal);
            } else {

                call.hold(holdmusic.getAbsolutePath());
                call.mOnHold = true;
                IB_Mute.setImageResource(R.drawable.btn12_04_touch);
            }
        }
    }

    /**
     * Flips speaker mode once, for the first call in the list with a positive cid and a state of 2
     * or below.
     * The AudioInput and AudioOutput restart flags are raised after every switch in either
     * direction.
     */
    public void SIP_speaker() {

        IAmsipService service = AmsipService.getService();
        if (service != null) {
            Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
            while (iterator.hasNext()) {
                AmsipCall lcall = iterator.next();
                if (lcall.cid <= 0 || lcall.mState > 2) {
                    continue;
                }
                if (speaker_mode == true) {
                    service.setSpeakerModeOff();

                    AudioInput.restart = true;
                    AudioOutput.restart = true;

                    IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
                    speaker_mode = false;

                } else {
                    service.setSpeakerModeOn();

                    AudioInput.restart = true;
                    AudioOutput.restart = true;

                    speaker_mode = true;
                    IB_Speaker.setImageResource(R.drawable.btn12_05_touch);
                }
                break;
            }
        }
    }

    /**
     * Returns early unless the service, its task and a live call with a positive cid and did all
     * exist; past those checks it changes no state.
     */
    public void onUpdateUi() {
        IAmsipService service = AmsipService.getService();
        if (service == null || service.getAmsipTask() == null) {
            return;
        }
        AmsipCall call = null;
        Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
        while (iterator.hasNext()) {
            AmsipCall lcall = iterator.next();
            if (lcall.cid <= 0 || lcall.mState > 2) {
                continue;
            }
            call = lcall;
            break;
        }

        if (call == null || call.cid <= 0 || call.did <= 0) {
            return;
        }
    }


    /**
     * Refreshes the panel on the main thread. An empty list resets speaker, timer and icons.
     * Otherwise only the followed call, whose cid equals active_cid, changes the display: state 2
     * starts the timer and reveals the in-call buttons. State 3 or above freezes the timer into
     * callLength and, unless the user hung up, shows an ended dialog whose OK closes the screen.
     */
    public void updateCallInfo(AmsipCall call) {
        //called on the main thread

        if (mAmsipCalls.size() == 0) {
            IAmsipService service = AmsipService.getService();

            if (service != null && speaker_mode == true) {
                service.setSpeakerModeOff();
                IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
            }

            speaker_mode = false;

            mChronometer_duration_incallto.setTextSize(25);
            mChronometer_duration_incallto.setText("00:00");

            IB_Mute.setImageResource(R.drawable.btn12_04_normal);
            IB_Speaker.setImageResource(R.drawable.btn12_05_normal);


            return;
        }

        if (mAmsipCalls.size() > 1) {
            Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
            while (iterator.hasNext()) {
                AmsipCall lcall = iterator.next();
                if (lcall.cid <= 0) {
                    continue;
                }
                if (lcall.mState == 3) {
                    continue;
                }
                // this new call to process

            }
        }

        if (call == null || call.cid != active_cid) {
            return;
        }
        // A missing display name falls back to the remote URI.
        if (call.mDisplayName == null) {
            call.mDisplayName = call.mRemoteUri;
        }

        if (call.mState == 2) {

            mChronometer_duration_incallto.setVisibility(View.VISIBLE);
            // The timer counts from established_date, so repeated status events in state 2 set the
            // same base and do not restart it from zero.
            mChronometer_duration_incallto.setBase(call.established_date);
            mChronometer_duration_incallto.start();

            LL_HangUP.setVisibility(View.VISIBLE);
            LL_Take.setVisibility(View.GONE);
            LL_Mute.setVisibility(View.VISIBLE);
            LL_Speaker.setVisibility(View.VISIBLE);
            LL_VideoCall.setVisibility(View.VISIBLE);
            isCalling = true;


        } else if (call.mState >= 3) {
            mChronometer_duration_incallto.stop();
            // callLength keeps this text because the timer is reset to 00:00 when the list later
            // empties; onDestroy restores it.
            callLength = mChronometer_duration_incallto.getText();

            if (!is_Click_Finish) {

                Dialog_B d = new Dialog_B(this) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        finish();
                    }
                };
                // isCalling separates a call that was answered ("the other side has hung up") from
                // one that never reached state 2 ("the other side cannot answer right now").
                if (isCalling)
                    d.setMessage("對方已掛斷");
                else
                    d.setMessage("對方暫時無法接聽");
                d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                d.openTwo(false);
                d.show();
            }
        }

        // The hold icon follows mOnHold on every refresh of the followed call, including after
        // SIP_hold toggles it.
        boolean hold = call.mOnHold;
        if (hold == false) {
            IB_Mute.setImageResource(R.drawable.btn12_04_normal);
        } else {
            IB_Mute.setImageResource(R.drawable.btn12_04_touch);
        }

    }

    /**
     * Compares a broadcast's message id with the talk_message_id set by callout.
     */
    private boolean isSameId(String Same) {
        if (info.talk_message_id.equals(Same)) return true;
        else return false;
    }


    /**
     * Ignores events while paused, when the list is null; a null call only runs onUpdateUi. A call
     * already held with the same cid and did is not added again. Otherwise the call is added and
     * becomes the followed call at once.
     */
    @Override
    public void onNewAmsipCallEvent(final AmsipCall call) {
        // called on engine thread
        runOnUiThread(new Runnable() {
            public void run() {
                if (mAmsipCalls == null)
                    return;
                if (call == null) {
                    onUpdateUi();
                    return;
                }
                Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
                while (iterator.hasNext()) {
                    AmsipCall lcall = iterator.next();
                    if (lcall.cid != call.cid || lcall.did != call.did) {
                        continue;
                    }
                    if (global.isTesting)
                        Log.e("AmsipService", "Adding twice the same call on InCallActivity");
                    return;
                }
                mAmsipCalls.add(call);
                active_cid = call.cid; // on pending call...
                updateCallInfo(call);
            }
        });
    }

    /**
     * Removes the call and, if it was the followed call, moves active_cid to the first other call
     * with a positive cid and a state below 3. If none exists, active_cid keeps the removed cid,
     * so updateCallInfo still runs. Example: removing sole call 4 leaves an empty list, and
     * updateCallInfo takes its reset branch to 00:00.
     */
    @Override
    public void onRemoveAmsipCallEvent(final AmsipCall call) {
        // called on engine thread
        runOnUiThread(new Runnable() {
            public void run() {
                if (call == null || mAmsipCalls == null)
                    return;
                mAmsipCalls.remove(call);
                // change active call?
                if (active_cid == call.cid) {
                    // find first in state below last
                    Iterator<AmsipCall> iterator = mAmsipCalls.iterator();
                    while (iterator.hasNext()) {
                        AmsipCall lcall = iterator.next();
                        if (lcall.cid > 0 && lcall.cid != call.cid && lcall.mState < 3) {
                            active_cid = lcall.cid; // on pending call...
                            break;
                        }
                    }
                }

                if (active_cid == -1) {
                } else {
                    // still active call let's update it
                    updateCallInfo(call);
                }
            }
        });
    }

    /**
     * Each status change is relayed to updateCallInfo on the UI thread; only changes to the
     * followed call alter the display.
     */
    @Override
    public void onStatusAmsipCallEvent(final AmsipCall call) {
        // called on engine thread

        runOnUiThread(new Runnable() {
            public void run() {
                if (call == null || mAmsipCalls == null)
                    return;
                updateCallInfo(call);
            }
        });
    }

    /**
     * Registration results are only logged, and only when global.isTesting is set.
     */
    @Override
    public void onRegistrationEvent(int rId, String localIdentityUri,
                                    int statusCode, String statusText) {
        if (global.isTesting)
            Log.e("aabbcc", "rid= " + rId + " remote_uri= " + localIdentityUri + " code= " + statusCode + " reason= " + statusText);

    }

    /**
     * Writes the final duration into the local TalkMessage row keyed by talk_message_id. If the
     * chat screen is paused on the same chat, matched through SIP_Info.chat_id, it then marks that
     * screen's data changed and refreshes its adapter.
     */
    private void update_DB(CharSequence duration) {
        DB_message helper = new DB_message(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("talk_text", "call:12345@67890@" + duration);

        db.update("TalkMessage", values, "TalkMessage_ID = ?", new String[]{String.valueOf(info.talk_message_id)});

        values.clear();
        db.close();

        if (Activity_IM.IM_in_where.equals("inMessageOnPause") && Activity_IM.chat_id.equals(SIP_Info.chat_id)) {
            Activity_IM.setDataChanged();
            Activity_IM.talkAdapter.notifyDataSetChanged();
        }

    }

    SIPMessageReceiver SIPMessageReceiver;

    /**
     * Handles "SIPMessage" broadcasts, whose extra of the same name holds @-separated text.
     * target@<address>@<id> dials the address only when id matches talk_message_id. openCAM@<id>
     * shows the video invitation, first requesting the camera with code 9004 if needed. Any
     * exception is swallowed.
     */
    public class SIPMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String temp = intent.getExtras().getString("SIPMessage");
                if (global.isTesting)
                    Log.d("aabbcc", temp);
                if (temp.indexOf("target@") != -1) {
                    if (global.isTesting)
                        Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_LONG).show();
                    IAmsipService service = AmsipService.getService();
                    // Fields are taken from the start of the split, for example target@1001@57
                    // gives target 1001 and id 57. target is stored even when the id does not
                    // match.
                    target = temp.split("@")[1];
                    String message_id = temp.split("@")[2];
                    if (isSameId(message_id)) {
                        service.initiateOutgoingCall(target);
                    }
                } else if (temp.indexOf("openCAM") != -1 && isSameId(temp.split("@")[1])) {

                    // Without camera permission, the request is made here and the invitation is
                    // shown later from onRequestPermissionsResult for code 9004.
                    if (ActivityCompat.checkSelfPermission(incall_to.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(incall_to.this, new String[]{Manifest.permission.CAMERA}, 9004);
                        return;
                    }

                    Dialog_B d = new Dialog_B(context) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            // Accepting passes false, so no openCAM is sent back; declining sends
                            // rejectVideo@talk_message_id to target.
                            SIP_openVideo(false);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();

                            String message = "rejectVideo@" + info.talk_message_id;
                            AmsipService.getService().sendMessage(target, message);
                        }
                    };
                    d.setMessage("對方邀請你開啟視訊");
                    d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    d.openTwo(true);
                    d.show();

                }

            } catch (Exception e) {
            }
        }
    }

}
