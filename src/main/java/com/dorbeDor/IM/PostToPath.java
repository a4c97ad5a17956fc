/*
 * Downloads the response of a JSON POST straight into a file and can show its progress in a
 * notification. doInBackground posts jb to api through the shared OkHttp client, streams the body
 * to path in 8 KB chunks, updates precount as it goes and asks the media scanner to index the
 * finished file. With notifications on, onPreExecute starts a runnable on the Handler. The
 * runnable redraws the notification once a second from precount until onPostExecute clears sendIN
 * or precount reaches 100, then shows a finished or failed state. The task returns "OK" or "NoOK".
 */
package com.dorbeDor.IM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.mitevio.mobile.R;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PostToPath extends AsyncTask<String, Integer, String> {
    /**
     * Percent done, from 0 to 100, written by the download thread and read by the notification
     * runnable. Only a completed download sets it to 100.
     */
    int precount;
    String api;
    String path = "";
    String jbstring,finaString;

    JSONObject jb;
    Context c;
    NotificationManager nm;
    Notification notification;
    /**
     * Bound to the looper of the thread that constructs the task, so the runnable runs on that
     * thread.
     */
    Handler mHandler = new Handler();
    /**
     * Only the five-argument constructor can set this; the four-argument one leaves it false, so
     * no notification is shown.
     */
    boolean notificationOpen=false;
    /**
     * True from onPreExecute until onPostExecute while notifications are on; the runnable keeps
     * rescheduling itself only while this holds.
     */
    boolean sendIN=false;

    public PostToPath(Context context, String Sapi, JSONObject Sjb, String Spath){
        c=context;
        path=Spath;
        api = Sapi;
        jb = Sjb;
        nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.icon_96,"SampleJobs找工作", System.currentTimeMillis());
        notification.contentView = new RemoteViews( c.getPackageName(),
                R.layout.notification_layout);
    }

    public PostToPath(Context context, String Sapi, JSONObject Sjb, String Spath,boolean b){
        c=context;
        path=Spath;
        api = Sapi;
        jb = Sjb;
        notificationOpen=b;
        nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.icon,"SampleJobs", System.currentTimeMillis());
        notification.contentView = new RemoteViews( c.getPackageName(),
                R.layout.notification_layout);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(notificationOpen) {
            sendIN=true;
            mHandler.post(run);
        }
    }

    @Override
    protected String doInBackground(String... params){
        if(global.isTesting) {
            Log.d("devtag.PostToPath", api);
            Log.d("devtag.PostToPath", jb.toString());
        }
         RequestBody Body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jb.toString());
         Request request = new Request.Builder().url(api).post(Body).build();

        InputStream is;
        OutputStream outputStream = null;
        Response response = null;
        try {
            response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
            // A non-2xx status returns before any file is created.
            if (!response.isSuccessful()) {
                return "NoOK";
            }
            // contentLength is -1 when the size is unknown, and then precount stays 0 until the
            // end.
            long total = response.body().contentLength();
            long done = 0;
            is = response.body().byteStream();

            outputStream = new FileOutputStream(new File(path));
            int read = 0;
            byte[] bytes = new byte[8 * 1024];

            while ((read = is.read(bytes, 0, bytes.length)) != -1) {
                outputStream.write(bytes, 0, read);
                done += read;
                // Capped at 99 so that only the step after the loop reports 100. For example,
                // 524288 of 1048576 bytes gives 50, and the last chunk gives 99.
                if (total > 0)
                    precount = (int) Math.min(99, done * 100 / total);
            }

            outputStream.close();
            is.close();
            //重新掃描
            MediaScannerConnection.scanFile(c, new String[]{path}, null, null);
            // Set only here, so setFinishNotification shows the completed text only for a full
            // download.
            precount = 100;
        }catch (IOException e) {
            // Any I/O error, including a failed request, ends with "NoOK". A file cut off
            // midway is removed, so it is not taken for the whole file later.
            if (outputStream != null)
                new File(path).delete();
            return "NoOK";
        } finally {
            // Closes the file on every exit path once it has been opened.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Releases the connection, including on the non-successful early return.
            if (response != null) {
                response.close();
            }
        }

        return "OK";
    }

    @Override
    protected void onPostExecute(final String response) {
        super.onPostExecute(response);
        // Ends the runnable's rescheduling, so its next tick draws the final state.
        sendIN=false;
    }
    /*notification*/
     public void setProgressNotification(int count) {
         notification.contentView.setProgressBar(R.id.progressBar, 100, count, false);
         notification.contentView.setTextViewText(R.id.ttttextview2, count + "%");
         // Uses the fixed id 123321, so each update replaces the same notification rather than
         // adding a new one.
         nm.notify(123321, notification);
     }

     public void setFinishNotification(int count) {
         notification.contentView.setProgressBar(R.id.progressBar, 100, 100, false);
         // Any count below 100 means the download did not finish, so the bar is drawn full but the
         // text shows failure and "--".
         if (count == 100) {
             notification.contentView.setTextViewText(R.id.ttttextview1, "下載完成");
             notification.contentView.setTextViewText(R.id.ttttextview2, "100%");
         } else {
             notification.contentView.setTextViewText(R.id.ttttextview1, "下載失敗");
             notification.contentView.setTextViewText(R.id.ttttextview2, "--");
         }
        nm.notify(123321, notification);
     }

    // Refreshes the progress notification every second while the download is running
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Reschedules before drawing; once sendIN is false or precount reaches 100, it draws
            // the final state once and stops.
            if (sendIN && precount < 100) {
                mHandler.postDelayed(run, 1000);
                setProgressNotification(precount);
            } else {
                setFinishNotification(precount);
            }
        }
    };

}
