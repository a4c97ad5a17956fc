package com.dorbeDor.Tool;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.More.Activity_More_Questions_And_SuggestionsActivity;

/**
 * Asks whether the user likes the service, when the server asks for advice (AskForAdvice), after a
 * job application (send_job) or a service mail. "喜歡" opens the app's store page to rate it,
 * "不喜歡" opens the questions-and-suggestions page, "下次再說" only closes. Every answer ends in
 * dismiss(), which callers override to carry on.
 */
public class Dialog_ask_like_service_Dialog extends Dialog {
    /** True while one is showing. */
    public static boolean is_showing = false;
    Context context;

    public Dialog_ask_like_service_Dialog(Context context, boolean send_job) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ask_like_service);
        ((TextView) findViewById(R.id.TV_Ask)).setText(send_job ? "應徵已送出！\n您喜歡我們的求職服務嗎？" : "您喜歡我們的服務嗎？");
        findViewById(R.id.BT_Like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = Dialog_ask_like_service_Dialog.this.context.getPackageName();
                try {
                    Dialog_ask_like_service_Dialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    Dialog_ask_like_service_Dialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
                dismiss();
            }
        });
        findViewById(R.id.BT_Dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_ask_like_service_Dialog.this.context.startActivity(new Intent(Dialog_ask_like_service_Dialog.this.context, Activity_More_Questions_And_SuggestionsActivity.class));
                dismiss();
            }
        });
        findViewById(R.id.BT_Later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        is_showing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        is_showing = false;
        super.dismiss();
    }
}
