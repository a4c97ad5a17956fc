/*
 * Uploads the local file named by the "file" key of a JSON message as a multipart PUT to the IM
 * server's Message endpoint, while a sent-message row with a thumbnail, a progress bar and cancel
 * and retry controls shows its state. The constructor builds the row, registers the task in
 * Activity_IM.putarray and adds the row; execute then runs doInBackground, which streams the file
 * through createCustomRequestBody so each read reports progress. onPostExecute parses the reply,
 * stores the message through DBUtilityIMList and in the TalkMessage and MemoryNum tables, saves
 * the thumbnail and a copy of the file under the pictures directory keyed by talk_message_id, and
 * removes the pending row. A reply that is not JSON sets error and shows the retry control, whose
 * confirm button calls reput to start a fresh task on the same JSON.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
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

public class newM4 extends AsyncTask<String, Integer, String> {
    /**
     * Assigned only in doInBackground once the request is built, so both cancel handlers test it
     * for null: a tap can arrive before the call exists.
     */
    Call call;
    Context c;
    String chatid = "";
    Bitmap_compress bc;
    ProgressBar progressBar1;
    LinearLayout download_bg;
    TextView call_time;
    ImageView pic_img;
    /**
     * The row shown in the chat list; each getView call inflates a new one and repoints
     * progressBar1, pic_img, call_time, download_bg and error_msg at it.
     */
    View returnview;
    JSONObject jb;
    /**
     * Thumbnail kept for onPostExecute, which writes it to disk under the server's message id.
     */
    Bitmap b;
    String api = global.IMServer + "Message";
    /**
     * Set by a cancel tap or by a reply that fails to parse; doInBackground skips the upload when
     * it is true and getView then draws the failed layout.
     */
    boolean error = false;
    /**
     * Starts true and becomes false at the end of onPostExecute on success and failure alike, with
     * jbstring then holding the raw reply.
     */
    Boolean checkEnd = true;
    LinearLayout error_msg;
    String jbstring;

    /**
     * chat_id is read first, so a JSON without it throws before any view is built and the task is
     * neither registered nor shown; a missing "file" key instead stops construction after the row
     * is inflated but before it is registered or added.
     */
    public newM4(Context c, JSONObject jb) {
        this.jb = jb;
        this.c = c;
        try {
            chatid = jb.getString("chat_id");
            bc = new Bitmap_compress(c);
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            findViewById();
            download_bg = (LinearLayout) returnview.findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            ((TextView) returnview.findViewById(R.id.right_pic_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            ImageView play = (ImageView) returnview.findViewById(R.id.right_pic_pic_play);
            play.setVisibility(View.VISIBLE);
            ((TextView) returnview.findViewById(R.id.right_pic_people_name)).setVisibility(View.GONE);
            b = bc.getmp4Thumbnail(jb.getString("file"));
            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            // The retry control opens a two-button dialog; only its confirm button calls reput.
            error_msg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();

                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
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
            // Pressing the overlay cancels the AsyncTask and, when it exists, the OkHttp call, so
            // a blocked execute ends with an IOException. Because the task is cancelled, AsyncTask
            // runs onCancelled instead of onPostExecute, and the row stays in the error state set
            // here.
            download_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    cancel(true);
                    arg0.setVisibility(View.GONE);
                    error_msg.setVisibility(View.VISIBLE);
                    error = true;
                    if (call != null) {
                        call.cancel();
                    }

                }
            });
            // Starts the bar at zero before the upload reports anything.
            onProgressUpdate(0);
            // Registers the pending task and shows its row; onPostExecute on success and reput
            // undo both steps.
            Activity_IM.putarray.add(this);
            Activity_IM.additemview(returnview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row for a given context. When error is false it repeats the constructor's setup
     * with a cancel handler; when true it hides the progress overlay and shows the retry control
     * at once. Unlike the constructor it neither registers the task nor adds the row, and a
     * JSONException on "file" only leaves the previous bitmap in place.
     */
    public View getView(Context c) {

        bc = new Bitmap_compress(c);
        if (!error) {
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            findViewById();
            download_bg = (LinearLayout) returnview.findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            ((TextView) returnview.findViewById(R.id.right_pic_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            ImageView play = (ImageView) returnview.findViewById(R.id.right_pic_pic_play);
            play.setVisibility(View.VISIBLE);
            ((TextView) returnview.findViewById(R.id.right_pic_people_name)).setVisibility(View.GONE);
            try {
                b = bc.getmp4Thumbnail(jb.getString("file"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            error_msg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();

                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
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
            // This handler, unlike the constructor's, does nothing while call is still null and
            // does not cancel the AsyncTask itself.
            download_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (call != null) {
                        arg0.setVisibility(View.GONE);
                        call.cancel();
                        error_msg.setVisibility(View.VISIBLE);
                        error = true;
                    }
                }
            });
        } else {
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod, null);
            findViewById();
            download_bg = (LinearLayout) returnview.findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.GONE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            ((TextView) returnview.findViewById(R.id.right_pic_is_read)).setVisibility(View.GONE);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            ImageView play = (ImageView) returnview.findViewById(R.id.right_pic_pic_play);
            play.setVisibility(View.VISIBLE);
            ((TextView) returnview.findViewById(R.id.right_pic_people_name)).setVisibility(View.GONE);

            try {
                b = bc.getmp4Thumbnail(jb.getString("file"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();

                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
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
     * Retrying removes this task's row and registration before a new task is built on the same
     * JSON; the new constructor adds its own row, so a retry replaces the entry rather than
     * duplicating it.
     */
    public void reput() {
        Activity_IM.removeitemview(returnview);
        Activity_IM.putarray.remove(this);
        newM4 m4 = new newM4(c, jb);
        m4.execute("");
    }

    /**
     * Takes a plain int and sets the bar directly; it is called from the constructor and from the
     * upload's progress listener.
     */
    protected void onProgressUpdate(int progress) {
        progressBar1.setProgress(progress);
    }

    @Override
    protected String doInBackground(String... params) {
        if (!error) {
            try {
                File file = new File(jb.getString("file"));
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart("file", file.getName(), createCustomRequestBody(MultipartBody.FORM,
                                file, new ProgressListener() {
                                    @Override
                                    public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                                        // Progress is scaled to 0..10 and computed in long before
                                        // the cast: 6000 of 20000 bytes sent gives 10 * 6000 /
                                        // 20000 = 3. An empty file never reaches this line, since
                                        // its first read returns -1.
                                        int progress = (int) (10 * (totalBytes - remainingBytes) / totalBytes);
                                        onProgressUpdate(progress);
                                    }
                                }))
                        .addFormDataPart("apikey", jb.getString("key"))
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
                // Stored in the field so the cancel handlers can abort it while execute blocks.
                call = OkHttpClientManager.getOkHttpClient().newCall(request);
                Response response = call.execute();
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            final JSONObject jb1 = new JSONObject(result);
            download_bg.setVisibility(View.GONE);
            call_time.setVisibility(View.VISIBLE);
            call_time
                    .setText(new Date_Obj().time(jb1.getInt("create_timestamp")));

            // The TalkMessage row uses fixed talk_text and file_name values rather than anything
            // from the reply.
            ContentValues cv = new ContentValues();
            cv.put("Chatid", jb.getString("chat_id"));
            cv.put("TalkMessage_ID", jb1.getString("talk_message_id"));
            cv.put("content_type", jb.getString("content_type"));
            cv.put("talk_text", "影音檔案已傳送");
            cv.put("chat", jb.getString("chat_id"));
            cv.put("read_count", 0);
            cv.put("own", 1);
            cv.put("latitude", jb.getInt("latitude"));
            cv.put("create_time", jb1.getString("create_time"));
            cv.put("create_timestamp", jb1.getInt("create_timestamp"));
            cv.put("reply_type_str", "");
            cv.put("file_name", "test");

            JSONObject jbbuffer = new JSONObject();
            jbbuffer.put("chat_id", jb.getString("chat_id"));
            jbbuffer.put("talk_text", "影音檔案已傳送");
            // The list entry stores milliseconds, so a create_timestamp of 1500 seconds becomes
            // 1500000.
            jbbuffer.put("create_timestamp", jb1.getLong("create_timestamp") * 1000);
            jbbuffer.put("own", true);
            jbbuffer.put("content_type", jb.getString("content_type"));
            jbbuffer.put("trans_id", jb.getString("trans_id"));

            DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(c);
            dbUtilityIMList.UpdateList(jbbuffer);
            dbUtilityIMList.close();

            DB_message db_message = new DB_message(c);
            SQLiteDatabase ds = db_message.getWritableDatabase();
            ds.insert("TalkMessage", null, cv);
            cv.clear();
            Date now = new Date();
            // MemoryNum keys the message by its id with an "8" prefix, so id 42 becomes "842",
            // stamped with the local time in milliseconds.
            cv.put("TalkMessage_ID", "8" + jb1.getInt("talk_message_id"));
            cv.put("create_timestamp", now.getTime());
            ds.insert("MemoryNum", null, cv);
            cv.clear();

            ds.close();
            // The thumbnail is written to <pictures>/<talk_message_id> and the uploaded file
            // copied to the same path plus "big"; the click handler below looks for that copy
            // first.
            bc.bitmapToPath(b, c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb1.getString("talk_message_id"));
            bc.PathToPath(jb.getString("file"), c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb1.getString("talk_message_id") + "big", false);
            // Plays the local copy when it exists; otherwise it passes Show_mp4 a Files URL built
            // from the key and the message id, along with the id itself.
            pic_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File file = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb1.getString("talk_message_id") + "big");
                        if (file.exists()) {
                            Intent in = new Intent(c, Show_mp4.class);
                            in.putExtra("path", c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb1.getString("talk_message_id") + "big");
                            c.startActivity(in);
                        } else {
                            String pic = global.IMServer + "Files" + "?key=" + jb.getString("key") +
                                    "&action=get_talk_file&talk_message_id=" + jb1.getString("talk_message_id");
                            Intent in = new Intent(c, Show_mp4.class);
                            in.putExtra("path", pic);
                            in.putExtra("TalkMessage_ID", jb1.getString("talk_message_id"));
                            c.startActivity(in);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //拿到talk_message_id

                    //if talk_message_id/big下有檔案 就打開他  不然就打網址給他看
                }
            });
            // Drops the pending row and registration, sets a new adapter on the list, then scrolls
            // to the last row of Activity_IM.allCursor.
            Activity_IM.putarray.remove(this);
            Activity_IM.removeitemview(returnview);
            Activity_IM.setDataChanged();
            Activity_IM.MSG_listView.setAdapter(new Activity_IM().talkAdapter);
            Activity_IM.MSG_listView.setSelection(Activity_IM.allCursor.getCount() - 1);
        } catch (JSONException e) {
            error = true;
            download_bg.setVisibility(View.GONE);
            call_time.setVisibility(View.GONE);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Dialog_B b = new Dialog_B(c) {
                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();

                        }

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            dismiss();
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

            e.printStackTrace();

        }
        jbstring = result;
        checkEnd = false;

    }

    /**
     * Hides every layout of the shared message template except the right-side picture layout, so
     * the row renders as an outgoing media message.
     */
    public void findViewById() {
        returnview.findViewById(R.id.msg_time_ll).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_text_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_pic_layout).setVisibility(View.VISIBLE);
        returnview.findViewById(R.id.right_voice_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_phone_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_mail_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_text_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_pic_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_voice_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_phone_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_mail_layout).setVisibility(View.GONE);
    }

    /**
     * Called from the streaming body with the full length, the bytes not yet written and whether
     * none remain.
     */
    interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    /**
     * Wraps the file in a RequestBody that copies it to the sink in reads of at most 2048 bytes
     * and calls the listener after each write, letting the upload drive the progress bar.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final newM4.ProgressListener listener) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                Source source = null;
                try {
                    source = Okio.source(file);

                    Buffer buf = new Buffer();
                    // remaining starts at the file length and drops by each read count before the
                    // third argument is evaluated, so done is true only once nothing is left: a
                    // 5000-byte file read in full 2048-byte chunks leaves 2952, 904, then 0.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);

                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // Failures are rethrown as IOException so OkHttp aborts the call, and the
                    // finally closes the file in either case.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }
}
