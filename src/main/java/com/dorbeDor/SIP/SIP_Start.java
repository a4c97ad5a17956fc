/*
 * Sends an outgoing SIP signal for one chat and cleans up when no call connects. The constructor
 * is refused while SIP_Info.isCalling is set; otherwise it starts the service and posts StartSIP.
 * StartSIP retries every second until the service exists, then registers this object as a listener
 * and starts the layer. The first 200 registration triggers one status request, whose reply fills
 * SIP_Info. sendMessage then texts the target and checks after 3 seconds whether a call reached
 * state 0. If no call connects there, or within 10 seconds of start, the layer is stopped,
 * isCalling is cleared and the chat list is updated.
 */
package com.dorbeDor.SIP;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.IM_Api_SipphonecallStatus;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SIP_Start implements IAmsipServiceListener {
    /**
     * Bound to the looper of the thread that builds this object. StartSIP is posted to it rather
     * than started, so it and its retries run on that thread, not as a thread of their own.
     */
    Handler handler = new Handler();
    IAmsipService _service = null;

    /**
     * first lets only the first successful registration fetch the status. hasCall is set when a
     * call reaches state 0. ended records that the 3-second check has already stopped the layer.
     */
    boolean first = true;
    boolean hasCall = false;
    boolean ended = false;

    Context context;

    StartSIP StartSIP;

    String target;
    String Recordid;
    String talk_id;

    public SIP_Start(Context c,String talk_id,String target, String record_id){
        context = c;
        // A second attempt while one is active leaves this object inert: no service start, no
        // listener and no timers.
        if (SIP_Info.isCalling) return;
        SIP_Info.isCalling = true;
        hasCall = false;
        first = true;

        this.talk_id = talk_id;
        this.target = target;
        this.Recordid = record_id;

        _service = AmsipService.getService();
        if(_service == null) {
            //when using start foreground we must begin the service
            c.startForegroundService(new Intent(c, AmsipService.class));
        }
        StartSIP = new StartSIP();
        handler.post(StartSIP);

    }

    public class StartSIP extends  Thread{
        @Override
        public void run() {
            super.run();
            _service = AmsipService.getService();
            if (_service != null){
                _service.addListener(SIP_Start.this);
                _service.StartAmsipLayer(new SP_Mem_States(context).getSip_number(),"yes123", callback.class);
                // Ten seconds after starting the layer, if no call came up, it stops the layer. It
                // then records a missed call, or only refreshes the list when the user is viewing
                // this chat. Nothing happens if the 3-second check in sendMessage already cleared
                // isCalling for this attempt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(SIP_Info.isCalling && !hasCall && !ended) {
                            _service.removeListener(SIP_Start.this);
                            _service.StopAmsipLayer();
                            SIP_Info.isCalling = false;
                            if(Activity_IM.IM_in_where.equals("inMessage")){
                                if(!Activity_IM.chat_id.equals(SIP_Info.chat_id)){
                                    show_Notification();
                                }else{
                                    Activity_IM.setDataChanged();
                                    Activity_IM.talkAdapter.notifyDataSetChanged();
                                }
                            }else {
                                show_Notification();
                            }
                        }
                    }
                },10000);
            }else{
                // The service is not up yet, so this runs again in one second, with no limit on
                // retries.
                handler.postDelayed(StartSIP,1000);
            }
        }
    }



    @Override
    public void onNewAmsipCallEvent(AmsipCall call) {

    }

    @Override
    public void onRemoveAmsipCallEvent(AmsipCall call) {
        hasCall = false;
    }

    @Override
    public void onStatusAmsipCallEvent(AmsipCall call) {
        // State 0 counts as a connected call. The listener is removed at once, so later events for
        // this call, including removal, no longer reach this object and hasCall stays true.
        if(call.mState == 0){
            hasCall = true;
            _service.removeListener(SIP_Start.this);
        }
    }

    @Override
    public void onRegistrationEvent(int rid, String remote_uri, int code, String reason) {
        if(global.isTesting){
            Log.e("aabbcc",  "rid= "+ rid +" remote_uri= "+remote_uri+ " code= "+code+ " reason= "+reason);
        }

        // Only the first 200 registration with a non-empty record id goes on. Later
        // re-registrations are ignored because first is cleared before the request is made.
        if(code == 200 && Recordid.length()>0 && first) {
            if(global.isTesting){
                Log.e("aabbcc",  "StartSIP === ");
            }
            first = false;
            Post_method M = new Post_method() {
                @Override
                public void method_OK(String re) {
                    // If a key is missing, getString throws part way through. Fields before it are
                    // updated, while the rest, including talk_message_id, keep the previous call's
                    // values, and sendMessage still runs.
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
            // Only method_OK carries the flow on. The other callbacks do nothing, so after a lost
            // connection or a timeout the 10-second timer is what cleans up.
            new IM_Api_SipphonecallStatus(context,Recordid,M);
        }

    }

    public void sendMessage(){
        // The text has the form "target@<own SIP number>@<talk message id>"; for example, number
        // 1001 and id 55 give "target@1001@55".
        _service.sendMessage(target,"target@" + new SP_Mem_States(context).getSip_number()+"@"+SIP_Info.talk_message_id);
        // ended is set before cleanup so the 10-second timer skips. Example: if the reply arrives
        // 4 s after start, this check runs at 7 s, and at 10 s the other timer finds ended set and
        // returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasCall) {
                    ended = true;
                    _service.removeListener(SIP_Start.this);
                    _service.StopAmsipLayer();
                    SIP_Info.isCalling = false;
                    // When the user is inside this very chat, the dialogue record is posted in
                    // place; otherwise the chat list row is updated.
                    if(Activity_IM.IM_in_where.equals("inMessage")){
                        if(!Activity_IM.chat_id.equals(SIP_Info.chat_id)){
                            show_Notification();
                        }else{
                            Activity_IM.postDialogue_record(true);
                        }
                    }else {
                        show_Notification();
                    }
                }
            }
        },3000);
    }

    /**
     * Writes to the IM list database instead of posting a system notification. The row for
     * SIP_Info.chat_id gets unread 2, the fixed call text and the current time in milliseconds.
     */
    private void show_Notification(){
        JSONObject object = new JSONObject();
        try {
            object.put("chat_id",SIP_Info.chat_id);
            object.put("unread",2);
            object.put("talk_text","通話訊息");
            object.put("create_timestamp",new Date().getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DBUtilityIMList db = new DBUtilityIMList(context);
        db.UpdateList(object);
        db.close();
    }
}
