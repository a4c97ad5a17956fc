/*
 * Shows one chat image full screen, keyed by the TalkMessage_ID and file_name intent extras. If
 * the private "<id>big" file already exists it is decoded at once. Otherwise the smaller "<id>"
 * file is shown and the downloadImage task posts a get_talk_file request, streams the reply into
 * "<id>big" and decodes it when done. A save button appears when the public copy under
 * global.save_path is absent. On Q and later it copies the big file through MediaStore; older
 * versions need WRITE_EXTERNAL_STORAGE first, and onRequestPermissionsResult finishes the save
 * after a grant. An info panel reads the big file's dimensions, size and the "date" extra.
 */
package com.dorbeDor.IM;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Bitmap_compress;
import com.dorbeDor.Toolkit.FileSizeUtil;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_image extends BaseActivity {
    ImageView show_image;
    Bitmap bb = null;
    TextView sendBtn_text;
    /**
     * file is the public save destination built from global.save_path and file_name; file2 is the
     * app-private "<id>big" copy that the download writes and every later open reads.
     */
    File file, file2;   //存檔案

    int x = 0, y = 0;

    int x1 = 0, y1 = 0;
    float tScale = 0;

    //焦距
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    float minScaleR = 1;

    // 不同状态的表示：（操作模式）
    static final int NONE = 0;

    // 拖动
    static final int DRAG = 1;
    static final float MAX_SCALE = 15f;

    // 缩放
    static final int ZOOM = 2;
    // 初始状态
    int mode = NONE;

    // 定义第一个按下的点，两只接触点的重点，以及出事的两指按下的距离：
    PointF prev = new PointF();
    PointF mid = new PointF();
    float dist = 1f;

    /**
     * Both come from the intent extras: file_name names the public copy and the MediaStore entry,
     * while TalkMessage_ID names the private files and the server request.
     */
    String file_name, TalkMessage_ID;
    ProgressBar progressBar1;
    Bitmap_compress bc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_show_image_layout);

        // Records in a static field of Activity_IM that the IM flow is currently on this image
        // screen.
        Activity_IM.IM_in_where = "Show";
        bc = new Bitmap_compress(this);

        // getExtras() is dereferenced directly, so the launching intent must carry extras holding
        // TalkMessage_ID, file_name and, for the info panel, a long "date".
        TalkMessage_ID = getIntent().getExtras().getString("TalkMessage_ID");

        file_name = getIntent().getExtras().getString("file_name");

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar1.setProgress(0);

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendBtn_text = findViewById(R.id.sendBtn_text);

        file = new File(global.save_path + file_name);

        // The save button is offered only when the public copy is missing, and a file_name of
        // "test" hides it even then.
        if (!file.exists() && !file_name.equals("test")) {
            sendBtn_text.setVisibility(View.VISIBLE);
            sendBtn_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The source is always the private "big" file, on both the MediaStore route
                    // and the legacy route.
                    String ra_final_save_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + TalkMessage_ID + "big";
                    File file = new File(ra_final_save_path);

                    // On Android 10 and later the copy goes through MediaStore with no runtime
                    // permission request; older versions must hold WRITE_EXTERNAL_STORAGE before
                    // writing to shared storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        sendBtn_text.setVisibility(View.GONE);
                        saveImageWithMediaStore(file);
                    } else {
                        if (ActivityCompat.checkSelfPermission(Show_image.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1987 is matched in onRequestPermissionsResult, which
                            // repeats the legacy save after a grant; returning here leaves the
                            // button visible until then.
                            ActivityCompat.requestPermissions(Show_image.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1987);
                            return;
                        }

                        sendBtn_text.setVisibility(View.GONE);
                        // bc.PathToPath gets the private source path and the public destination
                        // path, and the scan that follows registers the public file with the media
                        // store.
                        bc.PathToPath(ra_final_save_path, Show_image.this.file.getPath(), true);
                        MediaScannerConnection.scanFile(Show_image.this, new String[]{Show_image.this.file.getPath()}, null, null);
                    }
                }
            });
        } else {
            sendBtn_text.setVisibility(View.GONE);
        }
        final RelativeLayout loadRL = findViewById(R.id.loadRL);

        show_image = (ImageView) findViewById(R.id.show_image);

        // Whether this file exists decides between showing the cached full image directly and
        // downloading it.
        file2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + TalkMessage_ID + "big");

        if (file2.exists()) {
            loadRL.setVisibility(View.GONE);
            Bitmap b = bc.PathToBitmap(file2.getPath());
            show_image.setImageBitmap(b);
        }else{
            // While downloading, the file named by the id alone, without "big", is shown as a
            // placeholder and loadRL stays visible until the task's onPostExecute hides it.
            Bitmap b = bc.PathToBitmap(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + TalkMessage_ID);
            show_image.setImageBitmap(b);
            SP_Mem_States memStates = new SP_Mem_States(this);
            // The request carries the apikey from SP_Mem_States, the action get_talk_file and the
            // message id; downloadImage posts it as JSON to global.IMServer plus "Files".
            JSONObject jb = new JSONObject();
            try {
                jb.put("apikey", memStates.getKey());
                jb.put("action", "get_talk_file");
                jb.put("talk_message_id", TalkMessage_ID);
                // The task gets file2's path as its target, so a successful download fills the
                // same cache that the exists check above reads on later opens.
                new downloadImage(this, jb, file2.getPath(), progressBar1, loadRL, show_image).execute("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final ImageButton pic_info = findViewById(R.id.pic_info);

        final RelativeLayout image_info_l = findViewById(R.id.image_info_l);

        pic_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //發送者
                LinearLayout send_peo_layout = (LinearLayout) findViewById(R.id.send_peo_layout);
                TextView send_resolution_con = findViewById(R.id.send_resolution_con);
                TextView send_size_con = findViewById(R.id.send_size_con);
                TextView send_date_con = findViewById(R.id.send_date_con);

                image_info_l.setVisibility(View.VISIBLE);
                send_peo_layout.setVisibility(View.GONE);

                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                // without allocating pixels; a 1080 by 1920 image is shown as "1080*1920".
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + TalkMessage_ID + "big", opts);
                int phota_w = opts.outWidth;//圖片的寬
                int phota_h = opts.outHeight;//圖片的高

                send_resolution_con.setText(phota_w + "*" + phota_h);

                // The size shown is that of the same private "big" file, not of the public copy.
                String fileSZ = new FileSizeUtil().getAutoFileOrFilesSize(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + TalkMessage_ID + "big");

                send_size_con.setText(fileSZ);
                //時間格式調整

                Date_Obj date = new Date_Obj();

                // Bundle.getLong returns 0 when "date" is absent, so info_time then receives 0.
                send_date_con.setText(date.info_time(getIntent().getExtras().getLong("date")));
            }
        });

        ImageButton close_bg = findViewById(R.id.send_peo_close_bg);
        close_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                image_info_l.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the given file into the shared image collection in three steps: insert an entry
     * marked pending, stream the bytes in 8 KB chunks, then clear the pending flag. Every failure
     * path makes the save button visible again so the user can retry.
     */
    private void saveImageWithMediaStore(File file) {
        if (!file.exists()) {
            Toast.makeText(Show_image.this, "圖片檔案不存在", Toast.LENGTH_SHORT).show();
            sendBtn_text.setVisibility(View.VISIBLE);
            return;
        }

        Uri imageUri = null;
        try {
            ContentValues values = new ContentValues();
            // The display name is file_name and the MIME type is always declared as image/jpeg.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file_name); // 確保檔名正確
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // 指定存入路徑（Pictures 或子目錄）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/yes123"); // 自訂子目錄
                values.put(MediaStore.Images.Media.IS_PENDING, 1); // 標記為寫入中
            }

            ContentResolver resolver = getContentResolver();
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (imageUri != null) {
                // try-with-resources closes both streams before IS_PENDING is cleared, so the
                // entry is only published once all bytes are flushed.
                try (OutputStream outputStream = resolver.openOutputStream(imageUri);
                     FileInputStream inputStream = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                // 完成寫入，移除 IS_PENDING
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(imageUri, values, null, null);
                }

                Toast.makeText(Show_image.this, "圖片已儲存", Toast.LENGTH_SHORT).show();
                if (global.isTesting) {
                    Log.d("Show_image", "圖片已儲存: " + imageUri.toString());
                }
            } else {
                Toast.makeText(Show_image.this, "儲存失敗", Toast.LENGTH_SHORT).show();
                sendBtn_text.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-null imageUri means the insert succeeded, so the partly written entry is
            // deleted rather than left behind as a broken image.
            if (imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
            Toast.makeText(Show_image.this, "儲存失敗: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            sendBtn_text.setVisibility(View.VISIBLE);
            if (global.isTesting) {
                Log.e("Show_image", "儲存失敗", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1987, sent by the legacy save button, is handled.
        switch (requestCode) {

            case 1987:
                // Only the first result is checked because a single permission was requested.
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 權限允許
                        // Same paths as the button's legacy branch: private big file as source,
                        // public file as destination.
                        String final_save_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + TalkMessage_ID + "big";

                        sendBtn_text.setVisibility(View.GONE);
                        bc.PathToPath(final_save_path, file.getPath(), true);
                        MediaScannerConnection.scanFile(Show_image.this, new String[]{file.getPath()}, null, null);

                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // After a denial, shouldShowRequestPermissionRationale returning false means
                    // the system will not show the prompt again, so the dialog offers the app
                    // settings page instead.
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 權限拒絕

                        Dialog_B show = new Dialog_B(this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                Intent i2 = new Intent();
                                i2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i2.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI points the settings screen at this app's own
                                // details page.
                                i2.setData(Uri.parse("package:" + Show_image.this.getPackageName()));

                                // NEW_TASK opens settings in its own task; NO_HISTORY and
                                // EXCLUDE_FROM_RECENTS keep that screen off the back stack and out
                                // of recents.
                                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                Show_image.this.startActivity(i2);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                            }
                        };
                        show.setMessage("檔案存取權限已關閉，前往設定？");
                        // An alpha of 178 out of 255 gives a black backdrop about 70 percent
                        // opaque.
                        show.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        show.openTwo(true);
                        show.show();

                    }
                }
                break;
        }

    }

    /**
     * doInBackground posts the JSON request and streams the reply into path on a worker thread;
     * onPostExecute runs on the main thread, hides loadRL and, on success, decodes path into
     * show_image. It holds its own Bitmap_compress built from the given context.
     */
    public static class downloadImage extends AsyncTask<String, Integer, String> {
        JSONObject jb;
        String path = "";
        /**
         * The endpoint is fixed when the task is created, from global.IMServer with "Files"
         * appended.
         */
        String api = global.IMServer + "Files";
        ProgressBar pb;
        ImageView show_image;

        RelativeLayout loadRL;
        Context c;
        Bitmap_compress bc;
        public downloadImage(Context c, JSONObject jb, String path, ProgressBar pb, RelativeLayout loadRL, ImageView show_image) {
            super();
            this.path = path;
            this.jb = jb;
            this.pb = pb;
            this.loadRL = loadRL;
            this.show_image = show_image;
            this.c = c;
            bc = new Bitmap_compress(c);
        }

        @Override
        protected String doInBackground(String... params) {

            if (global.isTesting) {
                Log.d("yabelove.downloadImage", this.api);
                // the request carries the api key, so only the action is logged
                Log.d("yabelove.downloadImage", this.jb.optString("action"));
            }

            try {
                // The whole JSON object, apikey included, is sent as a UTF-8 JSON body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this.jb.toString());

                Request request = new Request.Builder()
                        .url(this.api)
                        .post(body)
                        .build();

                OkHttpClient client = OkHttpClientManager.getOkHttpClient();

                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status returns "NoOK" before the output file is opened, so nothing
                    // already at path is touched.
                    if (!response.isSuccessful()) {
                        return "NoOK";
                    }
                    InputStream input = response.body().byteStream();

                    // The file at path is created or truncated before the first byte arrives. A later
                    // IOException deletes it again in the catch below.
                    try (OutputStream output = new FileOutputStream(new File(path))) {
                        // The body is copied in 8192-byte chunks; count is the number of bytes
                        // actually read, so the last partial chunk is written exactly.
                        byte data[] = new byte[8192];

                        int count;
                        while ((count = input.read(data, 0, 8192)) != -1) {
                            output.write(data, 0, count);
                        }
                    }

                    // closing streams
                    input.close();

                    // onPostExecute hides the loader in both cases and decodes path only for "OK".
                    return "OK";
                }
            } catch (IOException e) {
                // Deleting the partial file matters because onCreate treats any existing "big"
                // file as complete and would otherwise show a truncated image and skip the
                // download.
                new File(path).delete();
                return "NoOK";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loader is hidden for both results; on "NoOK" the placeholder image stays on
            // screen.
            this.loadRL.setVisibility(View.GONE);
            if ("OK".equals(result)) {
                Bitmap b = bc.PathToBitmap(path);
                this.show_image.setImageBitmap(b);
            }
        }
    }
}
