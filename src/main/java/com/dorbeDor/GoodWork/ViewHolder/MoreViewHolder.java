/*
 * Wires the rows of a settings-style list item to their destinations. Most rows read a URL from
 * SP_Json_data2 at click time, rewrite its host prefix when global.isMbt2 is set, and open it in
 * Activity_Webview; others start native screens or pass an itemType to a shared list screen. The
 * logout row runs postLogout, which sends a deregistration request and clears session data, the
 * analytics user id, the search database and notifications. postLogout then finishes the host
 * Activity, after which two broadcasts announce the change. Several paths cast the stored Context
 * to Activity, so the holder must be built with an Activity context.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevio.mobile.R;
import com.dorbeDor.More.Activity_More_Block;
import com.dorbeDor.More.Activity_More_Politeness;
import com.dorbeDor.More.Activity_More_Questions_And_SuggestionsActivity;
import com.dorbeDor.More.Activity_More_RecycleView;
import com.dorbeDor.More.Activity_More_Refuse;
import com.dorbeDor.More.Activity_More_Trace;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.menu.Menu_ChangePassword;
import com.dorbeDor.menu.Menu_Setting;

import org.json.JSONObject;

public class MoreViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public views for the adapter to fill; this class only looks them up and never sets their
     * content.
     */
    public ImageView imageViewHead;
    public TextView TV_Name;
    public TextView TV_Update;
    public TextView TV_Number;
    public TextView TV_PoliteStatus;
    public TextView TV_RecordStatus;
    /**
     * Used by every click handler to launch screens, read preferences and send broadcasts; cast to
     * Activity for result-returning launches and for finish().
     */
    Context mContext;

    public MoreViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;

        imageViewHead = itemView.findViewById(R.id.Im_Head);
        TV_Name = itemView.findViewById(R.id.TV_Name);
        TV_Update = itemView.findViewById(R.id.TV_Update);
        TV_Number = itemView.findViewById(R.id.TV_Number);
        TV_PoliteStatus = itemView.findViewById(R.id.TV_PoliteStatus);
        TV_RecordStatus = itemView.findViewById(R.id.TV_RecordStatus);

        // Each URL row reads its address when clicked rather than in the constructor, so a value
        // stored in SP_Json_data2 after binding is still picked up.
        itemView.findViewById(R.id.RL_Statute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getStatuteUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                // The address travels in the URL2 extra, and close_title is true on every URL row
                // here.
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getPrivacyUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_ManageVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getResumeManageUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_104).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getCopyResumeUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getPreviewResumeUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getReviseResumeUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                // Unlike the plain URL rows, this one adds no_reload and launches for a result
                // with request code 20318, so the host Activity's onActivityResult sees the
                // return; the cast needs an Activity context.
                intent.putExtra("no_reload",true);
                ((Activity)mContext).startActivityForResult(intent,20318);
            }
        });

        itemView.findViewById(R.id.RL_ibon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getIbonUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                intent.putExtra("close_title",true);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = new SP_Json_data2(mContext).getRecordStatusUrl();
                if (global.isMbt2){
                    url = url.replace("https://m.","https://mbt2.");
                }
                Intent intent = new Intent(mContext, Activity_Webview.class);
                intent.putExtra("URL2", url);
                // Launched for a result with request code 20316 rather than a plain start.
                intent.putExtra("close_title",true);
                ((Activity)mContext).startActivityForResult(intent,20316);
            }
        });

        itemView.findViewById(R.id.RL_Refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_Refuse.class);
                mContext.startActivity(intent);
            }
        });


        itemView.findViewById(R.id.RL_Block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_Block.class);
                mContext.startActivity(intent);
            }
        });


        itemView.findViewById(R.id.RL_Setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on the
                // Activity being left when this screen opens.
                mContext.startActivity(new Intent(mContext, Menu_Setting.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
            }
        });


        itemView.findViewById(R.id.RL_ChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, Menu_ChangePassword.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));

            }
        });


        itemView.findViewById(R.id.RL_Logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postLogout finishes the host Activity before these broadcasts go out; finish()
                // does not destroy it at once, so mContext can still send them.
                postLogout();
                // Both receivers get the same login=true extra under their own action string.
                Intent intents = new Intent("Activity_Home.Receiver");
                intents.putExtra("login", true);
                mContext.sendBroadcast(intents);
                Intent intent = new Intent("Activity_FindJob.Receiver");
                intent.putExtra("login", true);
                mContext.sendBroadcast(intent);
            }
        });


        itemView.findViewById(R.id.RL_Politeness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched for a result with request code 20317, returned to the host Activity.
                Intent intent = new Intent(mContext, Activity_More_Politeness.class);
                ((Activity) mContext).startActivityForResult(intent, 20317);
            }
        });

        itemView.findViewById(R.id.RL_Save_Job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three list rows share Activity_More_RecycleView and differ only in itemType:
                // 0 here, 1 for RL_Push, 2 for RL_Come.
                Intent intent = new Intent(mContext, Activity_More_RecycleView.class);
                intent.putExtra("itemType", 0);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_RecycleView.class);
                intent.putExtra("itemType", 1);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Come).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_RecycleView.class);
                intent.putExtra("itemType", 2);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row skips the mbt2 rewrite and the Webview extras, handing the match-list
                // URL straight to open_browser_webview.
                new open_browser_webview(mContext,new SP_Json_data2(mContext).getMatchListUrl());
            }
        });

        itemView.findViewById(R.id.RL_Follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_Trace.class);
                mContext.startActivity(intent);
            }
        });

        itemView.findViewById(R.id.RL_Quada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_More_Questions_And_SuggestionsActivity.class);
                // itemType 3 follows the numbering of the list rows but goes to a different
                // Activity.
                intent.putExtra("itemType", 3);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Logs out in a fixed order: remote request first, then local session, analytics id, server
     * list refresh, badge count, database and notifications, with finish on the host Activity
     * last.
     */
    private void postLogout() {
        // Every callback is empty, so success, timeout or no connection has no effect on the
        // logout steps that follow.
        Post_method tempResult = new Post_method() {
            @Override
            public void method_OK(String result) {
            }

            @Override
            public void method_Timeout_Cancel() {
            }

            @Override
            public void method_notConnection() {
            }

            @Override
            public void method_Timeout_OK() {
            }
        };

        SP_Mem_States mSpProvider = new SP_Mem_States(mContext);
        try {
            JSONObject jsonObject = new JSONObject();
            // The token is read here, before mSpProvider.logout() runs further down.
            jsonObject.put("devid", mSpProvider.getToken());
            jsonObject.put("os", "android");
            jsonObject.put("action", "del");
            jsonObject.put("intype", "cl");
            new PostJsonApi(mContext, global.ServerIP2 + "Register", jsonObject, tempResult).execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSpProvider.logout();

        //登出時清除SP中的GA userId，並清除Firebase的userId
        SharedPreferences gaPreferences = mContext.getSharedPreferences("GaUserIdPrefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the getString in the log line below returns its null
        // default.
        gaPreferences.edit().clear().commit();
        // Passing null clears the user id Firebase Analytics attaches to later events.
        FirebaseAnalytics.getInstance(mContext).setUserId(null);
        Log.e("ga_debug", "(登出後檢查不該從SP取出)gaUserId: " + gaPreferences.getString("gaUserId", null));


        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other queued AsyncTasks.
        new PostServerList(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new set_Badger_Count(mContext, 0);
        DBUtility db = new DBUtility(mContext);
        // Drops the table before close(); the helper is opened and closed within this call.
        db.DelTable();
        db.close();

        // cancelAll removes every notification this app has posted; the finish() that follows
        // needs mContext to be an Activity and runs after all other steps.
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        ((Activity) mContext).finish();
    }
}
