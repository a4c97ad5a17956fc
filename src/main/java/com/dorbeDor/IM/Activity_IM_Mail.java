/*
 * Lets the user write and send a reply mail of one reply type, chosen by the ShowType extra, for
 * the reply record given by reply_dl_id. On start, two JSON requests to global.ReplyServer run in
 * parallel. One fetches the mail_log_id that the reply must carry, and the other fetches template
 * text that prefills the editor. The loading view stays up until both succeed, and a timeout or
 * lost connection on either one retries it or closes the screen. Sending PUTs the editor text to
 * the same server, stores the returned message id in the local MemoryNum table and reports the
 * outcome in a dialog.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Gson.NullStringToEmptyAdapterFactory;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.api_method.PutApiJson;
import com.dorbeDor.global.global;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_IM_Mail extends FragmentActivity {
    Context    context;
    EditText   ET1;

    /**
     * Filled only by a successful get_reply answer in post1; sendData sends it as re_mail_log_id.
     */
    String mail_log_id;
    /**
     * Replaced in init whenever the intent has extras; getString with a null default then yields
     * null if the key is absent.
     */
    String reply_dl_id="";

    TextView TV_Type;
    ImageView IV_Type;

    /**
     * Reply type code that picks the icon and label in init, the template in post2, and
     * re_reply_type and SampleType in sendData. It is 12 both by default here and when the extra
     * is missing.
     */
    int ShowType=12;
    View_Loading VL;
    LayoutInflater mInflater ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base22_2);

        VL=new View_Loading(this);
        // Taken from the application context and used to inflate activity_im_mail into RL_Main.
        mInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for sendData, which reads package info and opens the database through it.
        context=this;

        ((TextView)findViewById(R.id.TV_Title)).setText(R.string.IM_Mail_Title);
        init();
    }

    /**
     * Set by post1 and post2 on success. Whichever request finishes second sees the other flag
     * already true and stops the loading view, so the loader hides only after both have answered.
     */
    boolean Finish1=false,Finish2=false;
    private void init(){
        Bundle bundle =this.getIntent().getExtras();

        if(bundle != null) {
            ShowType=bundle.getInt("ShowType",12);
            reply_dl_id=bundle.getString("reply_dl_id",null);
        }

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity_IM_Mail.this.finish();
            }
        });

        RelativeLayout RL_Main =(RelativeLayout)findViewById(R.id.RL_Main);
        RelativeLayout.LayoutParams RP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Inflated without a parent, then added to RL_Main with match-parent params so that it
        // fills RL_Main.
        View v=mInflater.inflate(R.layout.activity_im_mail, null, false);
        RL_Main.addView(v, RP);

        ET1=(EditText)v.findViewById(R.id.ET1);
        IV_Type=(ImageView)v.findViewById(R.id.IV_Type);
        TV_Type=(TextView)v.findViewById(R.id.TV_Type);
        // Types 0, 11, 12, 14, 17 and 22 get their own icon and label; any other value keeps
        // whatever the layout defines.
        switch (ShowType){
            case 0:
                IV_Type.setImageResource(R.drawable.mail_00);
                TV_Type.setText(R.string.IM_00);
                break;
            case 11:
                IV_Type.setImageResource(R.drawable.mail_11);
                TV_Type.setText(R.string.IM_11);
                break;
            case 12:
                IV_Type.setImageResource(R.drawable.mail_12);
                TV_Type.setText(R.string.IM_12);
                break;
            case 14:
                IV_Type.setImageResource(R.drawable.mail_14);
                TV_Type.setText(R.string.IM_14);
                break;
            case 17:
                IV_Type.setImageResource(R.drawable.mail_17);
                TV_Type.setText(R.string.IM_17);
                break;
            case 22:
                TV_Type.setText(R.string.IM_22);
                IV_Type.setImageResource(R.drawable.mail_22);
                break;
        }

        //取消
        v.findViewById(R.id.IB_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity_IM_Mail.this.finish();
            }

        });

        //寄送
        v.findViewById(R.id.IB_Send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty editor only shows a prompt dialog, and nothing is sent.
                if(ET1.getEditableText().toString().length()==0){
                    Dialog_B DB=new Dialog_B(Activity_IM_Mail.this);
                    DB.setMessage("請填寫信件內容");
                    DB.setDialogBackgroundColor(Color.argb(178,0,0,0));
                    DB.openTwo(false);
                    DB.show();
                }else
                    sendData();
            }
        });
        // Loading starts only after the views and listeners are set, since the callbacks write to
        // ET1 and VL.
        getData();
    }

    private void getData() {
        // Both requests start back to back, and neither waits for the other.
        VL.start();
        post1();
        post2();
    }

    private void post1() {
        Post_method POST=new Post_method() {
            @Override
            public void method_OK(String response) {
                // Only mail_log_id is used from the get_reply answer.
                Data_mail DB= new GsonBuilder()
                        .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                        .create()
                        .fromJson(response,Data_mail.class);
                mail_log_id=DB.mail_log_id;
                Finish1=true;
                if(Finish2)
                    VL.stop();
            }

            @Override
            public void method_Timeout_OK() {
                // A retry builds a fresh callback and request, and Finish1 stays false until one
                // of them succeeds.
                post1();
            }

            @Override
            public void method_Timeout_Cancel() {
                // Giving up on either request stops the loader and closes the screen.
                VL.stop();
                Activity_IM_Mail.this.finish();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                Activity_IM_Mail.this.finish();
            }
        };


        JSONObject jb=new JSONObject();
        try {
            jb.put("action", "get_reply");
            jb.put("reply_dl_id", reply_dl_id);
            PostJsonApi pjp=new PostJsonApi(Activity_IM_Mail.this,global.ReplyServer,jb,POST);
            // The thread pool executor lets this request run alongside post2 instead of queuing
            // behind it on AsyncTask's default serial executor.
            pjp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            if(global.isTesting)
                e.printStackTrace();
        }

    }

    private void post2() {
        Post_method POST=new Post_method() {
            @Override
            public void method_OK(String response) {
                Data_mail DB= new GsonBuilder()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                        .create()
                        .fromJson(response,Data_mail.class);
                // The server marks line breaks as {{br}}, and these become newlines, so
                // "Hi{{br}}Thanks" shows as two lines. The fetched text replaces anything already
                // typed.
                ET1.setText(DB.content.replace("{{br}}","\n"));
                Finish2=true;
                if(Finish1)
                    VL.stop();
            }

            @Override
            public void method_Timeout_OK() {
                post2();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                Activity_IM_Mail.this.finish();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                Activity_IM_Mail.this.finish();
            }
        };


        JSONObject jb=new JSONObject();
        try {
            jb.put("action", "get_reply_type_data");
            // reply_type is sent as a number here, while sendData sends the type as a string.
            jb.put("reply_type", ShowType);
            PostJsonApi pjp=new PostJsonApi(Activity_IM_Mail.this,global.ReplyServer,jb,POST);
            pjp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            if(global.isTesting)
                e.printStackTrace();

        }

    }

    /**
     * One shape serves three answers: get_reply fills mail_log_id, get_reply_type_data fills
     * content, and the send reply fills talk_message_id and AskForAdvice. Each caller reads only
     * its own fields, and the answers are parsed with Gson through
     * NullStringToEmptyAdapterFactory.
     */
    private class Data_mail{
        String mail_log_id;
        String content;
        String talk_message_id;    //傳送後回傳值
        boolean AskForAdvice;
    }

    private void sendData(){
        VL.start();
        JSONObject jb=new JSONObject();
        try {
            jb.put("os", "android");
            // mail_log_id is null until post1 succeeds, and org.json's put removes the key when
            // given a null value.
            jb.put("re_mail_log_id", mail_log_id);
            // Type 0 is sent as "00", while the other listed types already give two-digit strings,
            // for example 11 gives "11". SampleType below uses plain String.valueOf, so type 0
            // goes there as "0".
            if(ShowType==0)
                jb.put("re_reply_type", "00");
            else
                jb.put("re_reply_type", String.valueOf(ShowType));
            jb.put("reply_body", ET1.getEditableText().toString());
            jb.put("SaveAsSample", "1");
            jb.put("SampleType", String.valueOf(ShowType));


            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jb.put("version",info.versionName);

            // Started with execute(), so this runs on AsyncTask's serial executor. onPostExecute
            // runs on the main thread, where the dialogs and the database write happen.
            new PutApiJson(Activity_IM_Mail.this, global.ReplyServer, jb){
                @Override
                protected void onPostExecute(final String response) {
                    super.onPostExecute(response);
                    VL.stop();
                    // Any answer containing the text ErrorMessage counts as a failure, and the
                    // screen stays open so the user can send again.
                    if (response.indexOf("ErrorMessage") != -1) {
                        Dialog_B DB = new Dialog_B(Activity_IM_Mail.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                            }
                        };
                        DB.setMessage("傳送失敗，請重新嘗試或洽詢客服。");
                        DB.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        DB.openTwo(false);
                        DB.show();
                    }else {
                        final Data_mail gson = new GsonBuilder()
                            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                            .create()
                            .fromJson(response,Data_mail.class);
                        SQLiteDatabase db;
                        // Opened for each send and closed right after the single insert.
                        db = new DB_message(Activity_IM_Mail.this.context).getWritableDatabase();
                        ContentValues CV = new ContentValues();
                        // The stored id is talk_message_id with "8" in front, e.g. "123" becomes
                        // 8123. It must be digits only; the prefixed value is parsed as a long,
                        // so ids of 9 or more digits still fit.
                        CV.put("TalkMessage_ID", Long.valueOf("8"+gson.talk_message_id));
                        // Milliseconds since the epoch at the moment the answer arrives.
                        CV.put("create_timestamp", new Date().getTime());
                        db.insert("MemoryNum", null, CV);
                        CV.clear();
                        db.close();

                        Dialog_B DB = new Dialog_B(Activity_IM_Mail.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                // With AskForAdvice set, the caller gets RESULT_OK with an empty
                                // intent. Otherwise the activity finishes with whatever result is
                                // already set, which is RESULT_CANCELED by default.
                                if(gson.AskForAdvice){
                                    Intent intent_list = new Intent();
                                    setResult(RESULT_OK, intent_list);

                                    Activity_IM_Mail.this.finish();
                                }else
                                    Activity_IM_Mail.this.finish();
                            }
                        };
                        DB.setMessage("傳送成功");
                        DB.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        DB.openTwo(false);
                        DB.show();
                    }
                }
            }.execute();
        } catch (JSONException e) {
            if(global.isTesting)
                e.printStackTrace();
        }
    }

}
