/*
 * Uploads one recorded voice message to the IM server and shows it as an outgoing bubble in the
 * chat list. The constructor builds a placeholder bubble with a progress bar, adds it to
 * Activity_IM.putarray and to the list view, and the caller must then call execute().
 * doInBackground streams the file as a multipart PUT and reports progress as it goes.
 * onPostExecute parses the reply, stores the message in the local tables, copies the audio for
 * playback, wires a play button, and then removes the placeholder. If parsing fails, the bubble
 * switches to an error state whose dialog calls reput, which replaces this task with a fresh one
 * built from the same JSON.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Bitmap_compress;
import com.dorbeDor.Toolkit.CompressPic;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String argument is ignored (reput passes ""), progress is an int bar value, and the result
 * is the raw response body text.
 */
public class newM3 extends AsyncTask<String, Integer, String> {
    /**
     * Endpoint for the upload; doInBackground sends to it with PUT, not POST.
     */
    String api = global.IMServer + "Message";
    /**
     * Message description; every key read from it goes through getString/getInt, so a missing key
     * throws JSONException and aborts whichever step reads it.
     */
    JSONObject jb;
    Context c;
    String jbstring;
    /**
     * Starts true and is cleared at the end of onPostExecute on both the success and failure
     * paths, together with jbstring holding the raw result; nothing in this file reads either.
     */
    Boolean checkEnd = true;
    String chatid = "";
    LinearLayout download_bg, error_msg;
    ProgressBar progressBar1;
    TextView call_text, call_time;
    View returnview;
    Bitmap_compress bc;
    Bitmap b;
    /**
     * Set when the user cancels the upload or the reply cannot be parsed; getView reads it to
     * decide whether a rebuilt bubble shows progress or the error row.
     */
    boolean error = false;
    /**
     * Stays null until doInBackground creates it, so a cancel tap before that point only flips the
     * UI to the error state.
     */
    Call call;

    /**
     * Shows the bubble at once, before any upload starts. If chat_id or latitude is missing, the
     * JSONException stops construction partway, and the task is neither registered nor added to
     * the list.
     */
    public newM3(Context c, JSONObject jb) {
        this.jb = jb;
        this.c = c;
        try {
            chatid = jb.getString("chat_id");
            bc = new Bitmap_compress(c);

            // Inflated with no parent; the view is attached later through Activity_IM.additemview.
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            // Must run after returnview is assigned, because it works on that view to leave only
            // the right-side voice bubble visible.
            findViewById();
            download_bg = (LinearLayout)returnview.findViewById(R.id.right_voice_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_voice_progressBar1);
            call_text = (TextView) returnview.findViewById(R.id.right_voice_call_text);
            // The number under "latitude" is formatted by Date_Obj.secTotime into the length text;
            // the same key is sent to the server as a form field.
            call_text.setText(new Date_Obj().secTotime(jb.getInt("latitude")));
            ((TextView) returnview.findViewById(R.id.right_voice_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_voice_call_time);
            call_time.setVisibility(View.GONE);
            ((TextView) returnview.findViewById(R.id.right_voice_people_name)).setVisibility(View.GONE);
            error_msg = (LinearLayout)returnview.findViewById(R.id.right_voice_error_msg);
            // Tapping the error row opens a two-button prompt; only OK triggers reput, while
            // cancel just closes the dialog.
            error_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    b.openTwo(true);
                    b.setPositive_BackgroundResource(R.drawable.btn01_02);
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.setMessage("是否重新傳送");
                    b.show();
                }
            });
            // Cancelling the call makes call.execute() throw IOException, so doInBackground
            // returns "", and onPostExecute then lands in its error branch as well.
            download_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (call!=null)
                        call.cancel();
                    error = true;
                    v.setVisibility(View.GONE);
                    error_msg.setVisibility(View.VISIBLE);
                    error = true;
                }
            });
            // Calls the local setter directly so a new bubble starts with an empty bar.
            onProgressUpdate(0);
            // Tagged with the chat id so the list can tell which conversation the pending bubble
            // belongs to.
            returnview.setTag(jb.getString("chat_id"));
            // Registration and display are both undone by reput and by a successful onPostExecute,
            // so the two must stay paired.
            Activity_IM.putarray.add(this);
            Activity_IM.additemview(returnview);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a brand-new bubble on every call and reassigns returnview and all view fields.
     * Later progress updates and onPostExecute therefore act on the most recently built view. With
     * error false it shows the bar and hides the error row; otherwise it does the reverse and
     * installs only the resend prompt.
     */
    public View getView(Context c){
        if (error==false){
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            findViewById();
            download_bg = (LinearLayout)returnview.findViewById(R.id.right_voice_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_voice_progressBar1);
            call_text = (TextView) returnview.findViewById(R.id.right_voice_call_text);
            try {
                call_text.setText(new Date_Obj().secTotime(jb.getInt("latitude")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((TextView) returnview.findViewById(R.id.right_voice_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_voice_call_time);
            call_time.setVisibility(View.GONE);
            ((TextView) returnview.findViewById(R.id.right_voice_people_name)).setVisibility(View.GONE);
            error_msg = (LinearLayout)returnview.findViewById(R.id.right_voice_error_msg);
            error_msg.setVisibility(View.GONE);
            error_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    b.openTwo(true);
                    b.setPositive_BackgroundResource(R.drawable.btn01_02);
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.setMessage("是否重新傳送");
                    b.show();
                }
            });
            // Same cancel behaviour as in the constructor: abort the call, hide the progress area
            // and show the error row.
            download_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    error = true;
                    if (call!=null)
                        call.cancel();
                    v.setVisibility(View.GONE);
                    error_msg.setVisibility(View.VISIBLE);
                }
            });}
        else{
            // Error layout: progress hidden, error row shown, and no cancel handler is needed
            // because no upload is tracked for this view.
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            findViewById();
            download_bg = (LinearLayout)returnview.findViewById(R.id.right_voice_download_bg);
            download_bg.setVisibility(View.GONE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_voice_progressBar1);
            call_text = (TextView) returnview.findViewById(R.id.right_voice_call_text);
            try {
                call_text.setText(new Date_Obj().secTotime(jb.getInt("latitude")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((TextView) returnview.findViewById(R.id.right_voice_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_voice_call_time);
            call_time.setVisibility(View.GONE);
            ((TextView) returnview.findViewById(R.id.right_voice_people_name)).setVisibility(View.GONE);
            error_msg = (LinearLayout)returnview.findViewById(R.id.right_voice_error_msg);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    b.openTwo(true);
                    b.setPositive_BackgroundResource(R.drawable.btn01_02);
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.setMessage("是否重新傳送");
                    b.show();
                }
            });
        }
        return returnview;
    }

    /**
     * Drops this task and its bubble from Activity_IM, then builds a new newM3 from the same jb.
     * That constructor re-registers and re-adds a bubble, and the new task is executed
     * immediately, so the upload restarts from zero.
     */
    public void reput(){
        Activity_IM.putarray.remove(this);
        Activity_IM.removeitemview(returnview);
        newM3 n = new newM3(c,jb);
        n.execute("");
    }

    /**
     * An overload taking a plain int; the constructor and the upload listener call it directly,
     * not through publishProgress.
     */
    protected void onProgressUpdate(int progress) {
        progressBar1.setProgress(progress);
    }


    /**
     * Called after each chunk is written, with the file length, the bytes still unsent, and
     * whether that count has reached zero.
     */
    interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }


    @Override
    protected String doInBackground(String... arg0) {
        try {
            // The file to send is whatever CompressPic returns for the path under "file"; its name
            // becomes the multipart filename.
            File tmpFile = new CompressPic(c, jb.getString("file")).getFile();

            // Form upload: the audio part uses the progress-reporting body, and the text parts
            // copy jb fields plus a fixed os=android.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", tmpFile.getName(),
                            createCustomRequestBody(MultipartBody.FORM, tmpFile, new ProgressListener() {
                                @Override
                                public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                                    // Scales to 0–10, not 0–100. For example, with a total of
                                    // 10240 bytes and 4096 remaining, (6144 * 10) / 10240 = 6. The
                                    // last chunk gives 10.
                                    int progress = (int) ((totalBytes - remainingBytes) * 10L / totalBytes);
                                    onProgressUpdate(progress);
                                }
                            }))
                    .addFormDataPart("apikey", jb.getString("key"))
                    .addFormDataPart("latitude", jb.getString("latitude"))
                    .addFormDataPart("chat_id", jb.getString("chat_id"))
                    .addFormDataPart("p_id", jb.getString("p_id"))
                    .addFormDataPart("p_sub_id", jb.getString("p_sub_id"))
                    .addFormDataPart("content_type", jb.getString("content_type"))
                    .addFormDataPart("sub_id", jb.getString("sub_id"))
                    .addFormDataPart("trans_type", jb.getString("trans_type"))
                    .addFormDataPart("trans_id", jb.getString("trans_id"))
                    .addFormDataPart("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(api)
                    .put(requestBody)
                    .build();

            // Stored in the field before execute() so the cancel tap on download_bg can reach it
            // while this thread is blocked.
            call = OkHttpClientManager.getOkHttpClient()
                    .newCall(request);
            Response response = call.execute();
            // Read fully as text and handed to onPostExecute without checking the HTTP status.
            String r = response.body().string();
            return r;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any IO or JSON failure, including a user cancel, ends up here. Since "" is not valid
        // JSON, onPostExecute shows the error state.
        return "";
    }

    /**
     * Wraps the file so its bytes are copied into the request in small chunks, with a listener
     * call after each one, instead of in a single write.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Gives the exact length up front, so the multipart body can declare its size and
                // the progress maths has a fixed total.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long remaining = contentLength();

                    long n;
                    // Reads at most 2048 bytes per pass. A 5000-byte file writes 2048, 2048 and
                    // 904, with remaining reported as 2952, 904 and 0. An empty file returns -1 at
                    // once, so the listener never runs and its division by zero is never reached.
                    while ((n = source.read(buf, 2 * 1024)) != -1) {
                        sink.write(buf, n);
                        // Java evaluates arguments left to right, so remaining is reduced before
                        // remaining == 0 is tested; done is true exactly on the chunk that empties
                        // the file.
                        listener.onProgress(contentLength(), remaining -= n, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is rethrown as IOException so OkHttp fails the call, and
                    // doInBackground's IOException handler catches it.
                    throw new IOException(e);
                } finally {
                    // Closed in finally so the file handle is released whether the copy finishes,
                    // fails or is cancelled.
                    if (source != null)
                        source.close();
                }
            }
        };
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(final String result) {
        if (global.isTesting)
            Log.d("yabe.newM3", "result" + result);
        try {
            // A "" result, a non-JSON reply, or any missing key below throws JSONException and
            // skips to the error branch. Steps already done before the throw, such as database
            // inserts, are not rolled back.
            JSONObject j = new JSONObject(result);
                // Success path: the progress area gives way to the send time taken from the
                // server's create_timestamp.
                download_bg.setVisibility(View.GONE);
                call_time.setVisibility(View.VISIBLE);
                call_time.setText(new Date_Obj().time(j.getInt("create_timestamp")));
                // Row for TalkMessage that mixes local fields from jb with server-assigned ids and
                // times. It is marked as the user's own message with no reads yet.
                ContentValues value = new ContentValues();
                value.put("Chatid", jb.getString("chat_id")); // 放資料
                value.put("TalkMessage_ID", j.getString("talk_message_id"));
                value.put("content_type", jb.getString("content_type"));
                value.put("talk_text", "語音訊息");
                value.put("chat", jb.getString("chat_id"));
                value.put("read_count", 0);
                value.put("own", 1);
                value.put("latitude", jb.getInt("latitude"));
                value.put("create_time", j.getString("create_time"));
                value.put("create_timestamp", j.getInt("create_timestamp"));
                value.put("reply_type_str", "");
                value.put("file_name", "test");

                // Summary entry for the conversation list, handed to DBUtilityIMList.UpdateList.
                JSONObject insert = new JSONObject();
                insert.put("chat_id", jb.getString("chat_id"));
                insert.put("talk_text", "語音訊息");
                insert.put("create_timestamp",
                        j.getLong("create_timestamp") * 1000);
                insert.put("own", true);
                insert.put("content_type", jb.getString("content_type"));
                insert.put("trans_id", jb.getString("trans_id"));
                DBUtilityIMList dbutity = new DBUtilityIMList(c);
                dbutity.UpdateList(insert);
                dbutity.close();
                DB_message helper = new DB_message(c);
                SQLiteDatabase db;
                db = helper.getWritableDatabase();
                db.insert("TalkMessage", null, value);
                // The same ContentValues object is cleared and reused, so no TalkMessage columns
                // leak into the MemoryNum row.
                value.clear();
                Date date = new Date();
                // The id is stored as text with "8" in front, so talk_message_id 42 becomes "842",
                // alongside the current time in milliseconds.
                value.put("TalkMessage_ID", "8"+ j.getInt("talk_message_id"));
                value.put("create_timestamp", date.getTime());
                db.insert("MemoryNum",null,value);
                value.clear();
                db.close();



                // The recorded file is copied under DIRECTORY_MUSIC, where playback looks, as
                // talk_message_id plus "big". The original is deleted only after this copy.
                bc.PathToPath(jb.getString("file"),
                        c.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + j.getString("talk_message_id") + "big", false);
                new File(jb.getString("file")).delete();

                // Three 500 ms frames looping endlessly; the animation runs only while audio plays
                // and is stopped on pause or completion.
                final ImageView img1 = (ImageView) returnview.findViewById(R.id.right_voice_voice_icon);
                final AnimationDrawable anim = new AnimationDrawable();
                anim.addFrame(c.getResources().getDrawable(R.drawable.icon10_01),
                        500);
                anim.addFrame(c.getResources().getDrawable(R.drawable.icon10_02),
                        500);
                anim.addFrame(c.getResources().getDrawable(R.drawable.icon10_03),
                        500);
                anim.setOneShot(false);
                img1.setImageDrawable(anim);
                final ImageView voice_play1 = (ImageView) returnview
                        .findViewById(R.id.right_voice_voice_play);
                // Each bubble's listener keeps its own MediaPlayer and Handler, so separate voice
                // bubbles play independently.
                voice_play1
                        .setOnClickListener(new View.OnClickListener() {

                            MediaPlayer mp;
                            Handler handler = new Handler();
                            // While playing, it shows the remaining whole seconds and re-posts
                            // itself every 100 ms. For example, a duration of 12500 ms at position
                            // 3000 ms shows 9. Once playback stops, it shows the full length and
                            // resets both icons, which ends the loop.
                            Runnable updateThread = new Runnable() {
                                public void run() {
                                    // 顯示剩餘播放秒數
                                    if (mp != null && mp.isPlaying()) {
                                        int time = (mp
                                                .getDuration() - mp
                                                .getCurrentPosition()) / 1000;
                                        call_text
                                                .setText(new Date_Obj()
                                                        .secTotime(time));

                                        // 每次延遲100毫秒再启動線程
                                        handler.postDelayed(updateThread, 100);
                                    } else {
                                        call_text
                                                .setText(new Date_Obj()
                                                        .secTotime(mp
                                                                .getDuration() / 1000));
                                        voice_play1
                                                .setImageResource(R.drawable.selector_btn11_04);
                                        img1.setImageResource(R.drawable.icon10_01);
                                    }

                                }
                            };

                            @Override
                            public void onClick(View v) {
                                // Three states: no player yet means load the file and play;
                                // playing means stop and rewind; paused or finished means play
                                // again from the start.
                                if (mp == null) {
                                    try {
                                        // Same file name the copy above wrote, so a freshly sent
                                        // message normally plays from local storage.
                                        final File f = new File(c.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + j.getString("talk_message_id") + "big");
                                        JSONObject json = new JSONObject();
                                        json.put("key", jb.getString("key"));
                                        json.put("action", "get_talk_file");
                                        json.put("talk_message_id", j.getString("talk_message_id"));
                                        // If the file is missing, PostToPath fetches it with a
                                        // get_talk_file request into that exact path, and playback
                                        // starts in that task's onPostExecute.
                                        if (f.exists()) {
                                            player(f);
                                            voice_play1.setImageResource(R.drawable.selector_btn11_05);
                                        } else {
                                            new PostToPath(c, global.IMServer
                                                    + "Files", json, f.getPath()) {
                                                protected void onPostExecute(
                                                        String result) {
                                                    player(f);
                                                    voice_play1
                                                            .setImageResource(R.drawable.selector_btn11_05);
                                                };
                                            }.execute("");

                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                } else if (mp.isPlaying()) {
                                    voice_play1
                                            .setImageResource(R.drawable.selector_btn11_04);
                                    anim.stop();
                                    mp.pause();
                                    mp.seekTo(0);
                                } else {
                                    voice_play1
                                            .setImageResource(R.drawable.selector_btn11_05);
                                    img1.setImageDrawable(anim);
                                    anim.start();

                                    mp.start();

                                    // 每次延遲100毫秒再啟動線程
                                    handler.postDelayed(updateThread, 100);

                                }
                            }

                            // MediaPlayer.create returns null when the file cannot be prepared. In
                            // that case nothing plays and mp stays null, so the next tap tries to
                            // load it again.
                            public void player(File f) {
                                mp = MediaPlayer.create(c,
                                        Uri.parse(f.getPath()));
                                if (mp == null)
                                    return;
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        // 每次延遲100毫秒再启動線程
                                        handler.postDelayed(updateThread, 100);
                                    }
                                });
                                // On completion the player rewinds but is kept. The update loop
                                // sees it is no longer playing and restores the idle icons and
                                // length text.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        anim.stop();
                                        mp.pause();
                                        mp.seekTo(0);
                                    }
                                });
                                img1.setImageDrawable(anim);
                                anim.start();
                                mp.start();
                                // 每次延遲100毫秒再启動線程
                                handler.postDelayed(updateThread, 100);
                            }
                        });

                // The placeholder is removed now that the message is in the database; the list is
                // then refreshed from Activity_IM's data and scrolled to its last row.
                Activity_IM.putarray.remove(this);
                Activity_IM.removeitemview(returnview);

                Activity_IM.setDataChanged();
                Activity_IM.MSG_listView.setAdapter(new Activity_IM().talkAdapter);
                // Jumps to the newest entry, using the row count of Activity_IM.allCursor as the
                // list length.
                Activity_IM.MSG_listView.setSelection(Activity_IM.allCursor.getCount() - 1);

            } catch (JSONException e) {
            if (global.isTesting)
                e.printStackTrace();
            // Setting the flag makes any later getView rebuild this bubble in its error form.
            error = true;
            download_bg.setVisibility(View.GONE);
            call_time.setVisibility(View.GONE);
            // A local LinearLayout named error shadows the boolean field for the rest of this
            // block.
            LinearLayout error = ((LinearLayout) returnview
                    .findViewById(R.id.right_voice_error_msg));
            error.setVisibility(View.VISIBLE);
            error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            this.dismiss();
                            reput();
                        }
                    };
                    b.openTwo(true);
                    b.setPositive_BackgroundResource(R.drawable.btn01_02);
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.setMessage("重新傳送");
                    b.show();
                }
            });
        }
        // Runs after both branches, so checkEnd becomes false whether the upload succeeded or
        // failed.
        jbstring = result;
        checkEnd = false;
    }

    /**
     * The layout holds every kind of bubble for both sides. This shows only the right-side voice
     * bubble and hides the time header, acting on whatever view returnview currently holds.
     */
    public void findViewById() {
        View view = returnview;
        (view.findViewById(R.id.msg_time_ll)).setVisibility(View.GONE);

        (view.findViewById(R.id.right_text_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.right_pic_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.right_voice_layout)).setVisibility(View.VISIBLE);
        (view.findViewById(R.id.right_phone_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.right_mail_layout)).setVisibility(View.GONE);

        (view.findViewById(R.id.left_text_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.left_pic_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.left_voice_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.left_phone_layout)).setVisibility(View.GONE);
        (view.findViewById(R.id.left_mail_layout)).setVisibility(View.GONE);
    }
}
