/*
 * Listens for broadcasts that carry a SIP text in the "SIPMessage" extra and reacts when the other
 * side refuses or closes video. The caller must set message_id and invideo first. A dialog is
 * shown only when the id after the first "@" equals message_id, and its OK button closes the video
 * through invideo.
 */
package com.dorbeDor.SIP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.global.global;

public class SIPMessageReceiver extends BroadcastReceiver {

    /**
     * The id this receiver answers to. Each message's parsed id is compared with it, so while it
     * is null every keyword message ends in the catch below.
     */
    private String message_id;
    private invideo invideo;

    public void setMessage_id(String id){
        this.message_id = id;
    }

    public void setInvideo(invideo invideo) {
        this.invideo = invideo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Any failure here goes to the catch, which only prints the trace: no extras, a text
            // with no "@" so index 1 is missing, or message_id still unset.
            String message = intent.getExtras().getString("SIPMessage");

            if (global.isTesting){
                Log.d("aabbcc",message);
            }

            // "rejectVideo" is tested first, so a text that holds both keywords shows only the
            // refusal dialog. Example: "rejectVideo@abc@x" splits into three parts and target_id
            // is "abc".
            if (message.indexOf("rejectVideo") != -1){
                String target_id = message.split("@")[1];
                if (isSameId(target_id)){
                    Dialog_B dialog_b = new Dialog_B(context){
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            invideo.SIP_closeVideo(false);
                        }
                    };
                    dialog_b.setMessage("對方拒絕開啟視訊");
                    dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                    dialog_b.openTwo(false);
                    dialog_b.show();
                }
            }else if (message.indexOf("closeCAM") != -1){
                String target_id = message.split("@")[1];
                if (isSameId(target_id)){
                    Dialog_B dialog_b = new Dialog_B(context){
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            invideo.SIP_closeVideo(false);
                        }
                    };
                    dialog_b.setMessage("對方關閉視訊");
                    dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                    dialog_b.openTwo(false);
                    dialog_b.show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isSameId(String id){
        return message_id.equals(id);
    }
}
