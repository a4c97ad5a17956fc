package com.dorbeDor.SIP;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.beldanix.vbyantisip.AmsipService;
import com.mitevio.mobile.R;
import com.dorbeDor.base.BaseActivity;

/**
 * Video screen of a call, opened by incall and incall_to once video has started. It shows no
 * picture. Ending the video ends the call: SIP_Info.Video_cut makes the call screen hang up when it
 * resumes.
 */
public class invideo extends BaseActivity {

    String target;
    String message_id;

    SIPMessageReceiver SIPMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invideo);

        target = getIntent().getExtras().getString("target");
        message_id = getIntent().getExtras().getString("message_id");

        // The peer's rejectVideo@<id> and closeCAM@<id> messages for this call close the screen.
        SIPMessageReceiver = new SIPMessageReceiver();
        SIPMessageReceiver.setMessage_id(message_id);
        SIPMessageReceiver.setInvideo(this);
        ContextCompat.registerReceiver(this, SIPMessageReceiver, new IntentFilter("SIPMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);

        findViewById(R.id.BT_CloseVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SIP_closeVideo(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(SIPMessageReceiver);
        super.onDestroy();
    }

    /**
     * isCallSelf is true when the user closes the video here; the peer is then sent
     * closeCAM@<message id>. False when the peer rejected or closed it.
     */
    public void SIP_closeVideo(boolean isCallSelf) {
        if (isCallSelf)
            AmsipService.getService().sendMessage(target, "closeCAM@" + message_id);
        SIP_Info.Video_cut = true;
        finish();
    }
}
