/*
 * Sends one picture chat message to the IM server as an AsyncTask and shows its own pending bubble
 * in Activity_IM while the upload runs. The constructor builds the outgoing-picture row, registers
 * the task in Activity_IM.putarray and adds the row. doInBackground compresses the image and PUTs
 * a multipart form whose file part reports progress, and onPostExecute parses the server reply. On
 * success it saves the message to local databases, stores image copies, drops the pending row and
 * refreshes the chat list; on a reply that fails to parse, including the empty string returned
 * after a cancelled or failed upload, it switches the row to a retry state. The volatile error and
 * call fields are shared between the UI thread's cancel tap and the worker thread, and retrying
 * goes through reput, which swaps this task for a fresh one built from the same payload.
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

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class newM2 extends AsyncTask<String, Integer, String> {
    String TAG = "yabe.newM2";
    /**
     * Copied from the payload's chat_id in the constructor.
     */
    String chatid = "";
    Context c;
    View returnview;
    /**
     * Set true by the cancel tap or by an unparseable reply; read by doInBackground and getView.
     * Volatile because the UI thread writes it while the worker thread may read it.
     */
    volatile boolean error = false;
    /**
     * Upload endpoint: "Message" appended to the server base; the request is sent with PUT.
     */
    String api = global.IMServer + "Message";
    /**
     * Scaled bitmap of the picture named by the payload's file entry; shown in the row and later
     * written out as the thumbnail copy.
     */
    Bitmap b;
    /**
     * Outgoing payload. Needs chat_id, file, key, p_id, p_sub_id, content_type, sub_id,
     * trans_type, trans_id and latitude; a missing key throws JSONException at the step that reads
     * it.
     */
    JSONObject jb;
    /**
     * Starts true and is cleared at the end of onPostExecute on both the success and the failure
     * branch.
     */
    Boolean checkEnd = true;
    LinearLayout download_bg;
    ImageView pic_img;
    TextView call_time;
    ProgressBar progressBar1;
    /**
     * Null until doInBackground builds the request, which is why the cancel tap checks it before
     * cancelling.
     */
    volatile Call call;
    LinearLayout error_msg;
    /**
     * Compressed upload file; onPostExecute copies it as the large image, so it is only set once
     * doInBackground reached the compression step.
     */
    File file;
    Bitmap_compress bc;
    /**
     * Raw server reply, stored after onPostExecute has handled it.
     */
    String jbstring;

    /**
     * Builds the pending row at once so the bubble appears before execute() is called. If any JSON
     * read throws, the remaining setup is skipped, and the task is then neither registered in
     * putarray nor added to the list.
     */
    public newM2(Context c, JSONObject jb) {
        this.jb = jb;
        this.c = c;
        try {
            chatid = jb.getString("chat_id");
            bc = new Bitmap_compress(c);
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod,
                    null);
            // Must run right after inflating, because the shared layout shows every message kind
            // until this hides all but the right picture section.
            findViewById();
            download_bg = (LinearLayout) returnview
                    .findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            TextView is_read = (TextView) returnview.findViewById(R.id.right_pic_is_read);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            is_read.setVisibility(View.GONE);
            TextView people_name = (TextView) returnview
                    .findViewById(R.id.right_pic_people_name);
            people_name.setVisibility(View.GONE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            // Decodes a display-sized bitmap from the local path in the payload, not from the
            // compressed upload file.
            b = bc.revisionImageSize(jb.getString("file"));
            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            error_msg.setOnClickListener(new View.OnClickListener() {
                @Override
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

            // Tapping the progress overlay cancels the upload and shows the retry option
            download_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    vv.setVisibility(View.GONE);
                    error = true;
                    if (call != null)
                        call.cancel();
                    error_msg.setVisibility(View.VISIBLE);
                }

            });
            // Resets the bar to zero; progress later runs on a 0 to 10 scale.
            onProgressUpdate(0);
            // The row is tagged with the chat id, which Activity_IM can use to match it to a
            // conversation.
            returnview.setTag(jb.getString("chat_id"));
            // Registering before adding the view keeps putarray and the displayed rows in step;
            // both are undone together in reput and onPostExecute.
            Activity_IM.putarray.add(this);
            Activity_IM.additemview(returnview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An overload taking a plain int, not the AsyncTask varargs override, so it sets the bar
     * directly each time it is called, including from the upload callback.
     */
    protected void onProgressUpdate(int progress) {
        progressBar1.setProgress(progress);
    }

    /**
     * Rebuilds the row for the given context from the current state and reassigns all view fields,
     * so later progress and result updates land on this newest row instead of the old one.
     */
    public View getView(Context c) {
        bc = new Bitmap_compress(c);
        // Still uploading: show the progress overlay, hide the retry area and keep the
        // tap-to-cancel handler.
        if (error == false) {
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod,
                    null);
            findViewById();
            download_bg = (LinearLayout) returnview
                    .findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.VISIBLE);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            TextView is_read = (TextView) returnview.findViewById(R.id.right_pic_is_read);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            is_read.setVisibility(View.GONE);
            TextView people_name = (TextView) returnview
                    .findViewById(R.id.right_pic_people_name);
            people_name.setVisibility(View.GONE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            try {
                b = bc.revisionImageSize(jb.getString("file"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            // Hidden explicitly since a freshly inflated layout may show it by default.
            error_msg.setVisibility(View.GONE);
            error_msg.setOnClickListener(new View.OnClickListener() {
                @Override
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

            download_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    vv.setVisibility(View.GONE);
                    error = true;
                    if (call != null)
                        call.cancel();
                    error_msg.setVisibility(View.VISIBLE);
                }

            });
        } else {
            returnview = LayoutInflater.from(c).inflate(R.layout.ohmygod,
                    null);
            findViewById();
            download_bg = (LinearLayout) returnview
                    .findViewById(R.id.right_pic_download_bg);
            download_bg.setVisibility(View.GONE);
            pic_img = (ImageView) returnview.findViewById(R.id.right_pic_pic_img);
            TextView is_read = (TextView) returnview.findViewById(R.id.right_pic_is_read);
            call_time = (TextView) returnview.findViewById(R.id.right_pic_call_time);
            call_time.setVisibility(View.GONE);
            is_read.setVisibility(View.GONE);
            TextView people_name = (TextView) returnview
                    .findViewById(R.id.right_pic_people_name);
            people_name.setVisibility(View.GONE);
            progressBar1 = (ProgressBar) returnview.findViewById(R.id.right_pic_progressBar1);
            try {
                b = bc.revisionImageSize(jb.getString("file"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pic_img.setImageBitmap(b);
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {
                @Override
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
     * Retry path: the old row and registration are removed first, because the new task's
     * constructor registers and adds its own row, and leaving them would show the picture twice.
     * The new task reuses the same payload, so the image is compressed and sent again.
     */
    public void reput() {
        Activity_IM.putarray.remove(this);
        Activity_IM.removeitemview(returnview);
        newM2 newM = new newM2(c, jb);
        newM.execute("");
    }

    /**
     * Runs on the worker thread. Returns the reply body, or an empty string when the task was
     * already cancelled or a network or JSON error occurs; onPostExecute treats an empty string as
     * a failure because it cannot be parsed.
     */
    @Override
    protected String doInBackground(String... arg0) {
        // A cancel tap before the task started skips the whole upload.
        if (error == false) {
            try {
                // Compresses from the payload's original path; the resulting file is what gets
                // sent and later copied.
                file = new CompressPic(c, jb.getString("file")).getFile();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), createCustomRequestBody(MultipartBody.FORM, file, new ProgressListener() {
                            @Override
                            public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                                // Maps bytes sent onto 0 to 10: with 8000 bytes total and 4000
                                // remaining, (4000 * 10) / 8000 gives 5. An empty file produces no
                                // chunks, so this is never called and no division by zero occurs.
                                onProgressUpdate((int) (((totalBytes - remainingBytes) * 10) / totalBytes));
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
                // Stored in the shared field so the UI thread's cancel tap can reach the running
                // call.
                call = OkHttpClientManager.getOkHttpClient().newCall(request);
                // Covers a cancel tap that landed after the check above but before the call
                // existed; execute on a cancelled call then throws IOException, caught below.
                if (error)
                    call.cancel();
                return call.execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Two JSON objects are in play here: the local jb declared below is the server reply, while
     * this.jb is the outgoing payload. Mixing them reads keys from the wrong object.
     */
    @Override
    protected void onPostExecute(final String result) {
        if (global.isTesting)
            Log.d("asd", "result" + result);
        JSONObject jb;
        try {
            jb = new JSONObject(result);
            // Success path starts only once the reply parsed as JSON; any missing reply key
            // further down jumps to the failure branch.
            download_bg.setVisibility(View.GONE);
            call_time.setVisibility(View.VISIBLE);
            Date_Obj dob = new Date_Obj();
            // The reply's create_timestamp is read as an int here and formatted for the bubble.
            call_time.setText(dob.time(jb.getInt("create_timestamp")));
            // Stores the sent message locally: ids and timestamps come from the reply, chat and
            // type from the payload, and own is 1 with read_count 0.
            ContentValues values = new ContentValues();
            values.put("Chatid", this.jb.getString("chat_id"));
            values.put("TalkMessage_ID", jb.getString("talk_message_id"));
            values.put("content_type", this.jb.getString("content_type"));
            values.put("talk_text", "圖片已傳送");
            values.put("chat", this.jb.getString("chat_id"));
            values.put("read_count", 0);
            values.put("own", 1);
            // Latitude is read from the outgoing payload and stored as an int.
            values.put("latitude", this.jb.getInt("latitude"));
            values.put("create_time", jb.getString("create_time"));
            values.put("create_timestamp", jb.getInt("create_timestamp"));
            values.put("reply_type_str", "");
            values.put("file_name", "test");
            // One writable database handle serves both inserts and is closed after the second.
            SQLiteDatabase db = new DB_message(c).getWritableDatabase();
            db.insert("TalkMessage", null, values);
            values.clear();
            Date date = new Date();
            // The key is "8" joined to the reply id as a string: id 123 becomes "8123".
            values.put("TalkMessage_ID", 8 + "" + jb.getInt("talk_message_id"));
            // Stores the local insert time in milliseconds, unlike the reply's timestamp stored
            // above.
            values.put("create_timestamp", date.getTime());
            db.insert("MemoryNum", null, values);
            values.clear();
            db.close();
            JSONObject nn = new JSONObject();
            nn.put("chat_id", this.jb.getString("chat_id"));
            nn.put("talk_text", "圖片已傳送");
            // Reply timestamp scaled by 1000 for the list entry: 1500 becomes 1500000.
            nn.put("create_timestamp", jb.getLong("create_timestamp") * 1000);
            nn.put("own", true);
            nn.put("content_type", this.jb.getString("content_type"));
            nn.put("trans_id", this.jb.getString("trans_id"));
            DBUtilityIMList ul = new DBUtilityIMList(c);
            ul.UpdateList(nn);
            ul.close();
            // Only for content type m2: the scaled bitmap is saved under the message id, and the
            // compressed upload file is copied to the same name with "big" appended, both in the
            // app's external pictures directory.
            if (this.jb.getString("content_type").equals("m2")) {
                bc.bitmapToPath(b, c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb.getString("talk_message_id"));
                bc.PathToPath(file.getPath(), c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + jb.getString("talk_message_id") + "big", false);
            }
            // Tapping the sent picture opens Show_image with the reply's message id and timestamp.
            pic_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c, Show_image.class);
                    try {
                        intent.putExtra("TalkMessage_ID", jb.getString("talk_message_id"));
                        intent.putExtra("file_name", "test"); // as stored for this row above; Show_image needs a name
                        intent.putExtra("date", jb.getInt("create_timestamp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    c.startActivity(intent);
                }
            });

            // Drops the pending row and its registration, then reloads the adapter and scrolls to
            // the last message so the stored copy from the database replaces the bubble.
            Activity_IM.putarray.remove(this);
            Activity_IM.removeitemview(returnview);
            Activity_IM.setDataChanged();
            new Activity_IM();
            Activity_IM.MSG_listView.setAdapter(Activity_IM.talkAdapter);
            Activity_IM.MSG_listView.setSelection(Activity_IM.allCursor.getCount() - 1);
        } catch (JSONException e) {
            if (global.isTesting)
                e.printStackTrace();
            // Setting error makes getView rebuild this row in the retry state if the list is
            // redrawn.
            error = true;
            download_bg.setVisibility(View.GONE);
            call_time.setVisibility(View.GONE);
            // Looked up again on returnview, which may be a row rebuilt by getView since
            // construction.
            error_msg = (LinearLayout) returnview.findViewById(R.id.right_pic_error_msg);
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setOnClickListener(new View.OnClickListener() {
                @Override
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
                    b.setMessage("重新傳送");
                    b.show();
                }
            });
        }
        // Runs after either branch, so the raw reply is always kept and checkEnd always cleared.
        jbstring = result;
        checkEnd = false;

    }

    /**
     * One layout holds both sides and every message kind; this shows only the right-side picture
     * section. It acts on whatever returnview currently is, so call it after each inflate and
     * before reading right_pic views.
     */
    public void findViewById() {
        returnview.findViewById(R.id.msg_time_ll).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_text_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.right_pic_layout).setVisibility(View.VISIBLE);
        returnview.findViewById(R.id.right_voice_layout)
                .setVisibility(View.GONE);
        returnview.findViewById(R.id.right_phone_layout)
                .setVisibility(View.GONE);
        returnview.findViewById(R.id.right_mail_layout).setVisibility(View.GONE);

        returnview.findViewById(R.id.left_text_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_pic_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_voice_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_phone_layout).setVisibility(View.GONE);
        returnview.findViewById(R.id.left_mail_layout).setVisibility(View.GONE);
    }

    /**
     * Wraps the file as a request body that reports progress as OkHttp writes it, so the multipart
     * part can drive the progress bar.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Length is the file's size on disk; the writer below reports progress against
                // this same value.
                return file.length();
            }

            // Streams the file in 2 KB chunks, reporting the remaining byte count after each chunk
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Boxed Long values; remaining starts at the full length and counts down to
                    // zero.
                    Long size = contentLength();
                    Long remaining = size;
                    // Each read takes up to 2048 bytes into buf, and write then moves exactly that
                    // many bytes to the sink; -1 ends the loop at end of file.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        // Arguments evaluate left to right, so remaining is decreased before the
                        // done test: for 5000 bytes read as 2048, 2048 and 904, remaining goes
                        // 2952, 904, 0 and done is true only on the third chunk.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so OkHttp sees the failed write; finally still closes the file
                    // source on both paths.
                    throw e;
                } finally {
                    if (source != null)
                        source.close();
                }
            }
        };
    }

    /**
     * Callback for upload progress: total bytes, bytes still to send, and whether the last chunk
     * has just been written.
     */
    interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }
}
