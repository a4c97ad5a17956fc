/*
 * Account settings screen with three tap targets. The back button closes it. The record row opens
 * Activity_Webview on a URL taken from SP_Json_data2 and waits for a result under request code
 * 20316. The paper row opens Activity_More_Paper_Set.
 */
package com.dorbeDor.More;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Json_data2;

public class Activity_More_Account_Set extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_account_set);
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.RL_Record2).setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's context is cast to Activity below so it can start for a
                // result, which relies on this row being inflated with this activity as its
                // context.
                Context context = v.getContext();

                Intent intent = new Intent(context, Activity_Webview.class);
                // The URL is read fresh from SP_Json_data2 on each tap and passed under key "URL2"
                // with "close_title" set to true; these keys must match what Activity_Webview
                // reads.
                intent.putExtra("URL2", new SP_Json_data2(context).getRecordStatusUrl());
                intent.putExtra("close_title", true);
                ((Activity) context).startActivityForResult(intent, 20316);

            }
        }));
        findViewById(R.id.RL_PaperSet).setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                context.startActivity(new Intent(context, Activity_More_Paper_Set.class));
            }
        }));

    }
}
