/*
 * Shows a fixed thank-you message in a translucent full-screen dialog. The dialog closes when the
 * image is tapped or 3000 ms after construction, whichever comes first. The timer starts in the
 * constructor, not in show(), and its pending callback is dropped when the window detaches.
 */
package com.dorbeDor.Tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitevio.mobile.R;

public class Dialog_thanks extends Dialog {
    Context context;
    private Handler handler;
    public Dialog_thanks(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_thank);
        findViewById(R.id.imageView12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dis();
            }
        });
        ((TextView)findViewById(R.id.textView14)).setText("已經收到您的建議\n 我們會努力做得更好！");
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dis();
            }
        }, 3000);


    }
    public void dis(){
        // Calls Dialog.dismiss directly; the tap and the timer both go through here.
        super.dismiss();
    }
    @Override
    public void onDetachedFromWindow() {
        // A null token removes every pending callback and message, so the timed dis() cannot fire
        // after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
