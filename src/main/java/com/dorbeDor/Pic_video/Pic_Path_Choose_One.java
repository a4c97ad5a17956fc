/*
 * Shows the same album grid as the multi-select page, but a tap picks a single image at once. The
 * album comes from the "value" extra, and the bottom bar is hidden. If the "fromWeb" extra is
 * false or missing, the tap returns the path in the "Image" extra with RESULT_OK. If it is true,
 * the file is first uploaded through Menu_Profile_PostFile while a loading view is shown. The path
 * is returned only when the reply's Status is empty; otherwise a message dialog appears and the
 * page stays open.
 */
package com.dorbeDor.Pic_video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.global.global;
import com.dorbeDor.menu.Menu_Profile_PostFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pic_Path_Choose_One extends Activity {
    GridView gridView;
    ImageAdapter imageAdapter;
    List<String> imageID;
    List<String> imagePaths;
    RelativeLayout floatbtn;
    ImageButton backBtn;
    TextView ippText;
    int a, b;//得到use screen 那些view
    /**
     * Created at the end of onCreate and started and stopped around the upload in
     * UpdateProfilePic.
     */
    View_Loading VL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_photo_page);


        // The views and the album query must be ready before the adapter is created, because
        // getCount reads imagePaths.
        findViews(Pic_Path_Choose_One.this);
        getCursor();

        imageAdapter = new ImageAdapter(Pic_Path_Choose_One.this);

        gridView.setAdapter(imageAdapter);

        VL = new View_Loading(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void findViews(Context pic_Path) {
        gridView = (GridView) findViewById(R.id.gridview);
        floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);
        // No send or cancel bar is needed, since a single tap completes the choice.
        floatbtn.setVisibility(View.GONE);
        ippText = (TextView) findViewById(R.id.ippText);
        backBtn = (ImageButton) findViewById(R.id.backBtn);

        ippText.setText("圖片");

         /**
         * backBtn鍵
         */
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                a = firstVisibleItem;
                b = visibleItemCount;
            }
        });
    }

    private void getCursor() {
        // 查詢媒體資料庫
        ContentResolver cr = Pic_Path_Choose_One.this.getContentResolver();
        // 遍歷媒體資料庫
        String dID;
        String dFile;
        String[] projection = new String[]{Media._ID, Media.DATA};
        // 透過GridVeiw顯示結果
        Cursor cursor;

        // The starting Intent must carry "value". "未分類" matches images with no bucket name; any
        // other value is matched exactly.
        String value = getIntent().getExtras().getString("value");// 要顯示的相簿名稱

        if (value.equals("未分類")) {

            String selection = Media.BUCKET_DISPLAY_NAME + " is null";
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                    Media._ID + " DESC");

        } else {

            String selection = Media.BUCKET_DISPLAY_NAME + " = ?";
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection,
                    new String[]{value}, Media._ID + " DESC");

        }

        // imageID and imagePaths are filled in step, one entry per cursor row in descending _ID
        // order.
        imageID = new ArrayList<String>();

        imagePaths = new ArrayList<String>();

        //透過迴圈依序顯示縮圖
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // 取得圖檔唯一識別號編號
            int dIDColumn = cursor.getColumnIndex(Media._ID);
            dID = cursor.getInt(dIDColumn) + "";
            imageID.add(dID);
            // 取得圖片的檔案路徑
            int dFileColumn = cursor.getColumnIndex(Media.DATA);
            dFile = cursor.getString(dFileColumn);
            imagePaths.add(dFile);

        }
        cursor.close();
    }


    // 縮圖Adapter
    public class ImageAdapter extends BaseAdapter {
        Context mContext;
        // 縮圖大小
        int newHeight;

        // 讓Adapter記住目前的activity執行環境
        public ImageAdapter(Context c) {
            mContext = c;
            DisplayMetrics metrics = getApplicationContext().getResources()
                    .getDisplayMetrics();
            // 取得螢幕密度
            float scale = metrics.density;
            // 設定預設縮圖尺寸
            float paddingPX = scale * 25;

            // Same cell size as the multi-select page: (screen width − 25dp) / 3, truncated to
            // whole pixels.
            newHeight = (int) (metrics.widthPixels - paddingPX) / 3;

        }

        // 傳回路徑陣列大小
        @Override
        public int getCount() {
            // There are no padding cells, unlike the multi-select grid, so every position has a
            // path.
            return imagePaths.size();

        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // 傳回位置編號
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // No selection marker is tracked, because a tap immediately returns the image or
            // starts its upload.
            Path_item pp = new Path_item(mContext, newHeight);
            pp.setImage(imagePaths.get(position));//put what image it is
            pp.returnView.setOnClickListener(new View.OnClickListener() {//set onItemClick
                @Override
                public void onClick(View v) {

                    // A missing "fromWeb" extra counts as false, which returns the path directly.
                    if (getIntent().getExtras().getBoolean("fromWeb", false)) {
                        UpdateProfilePic(position);
                    } else
                        setResultPath(position);

                }
            });

            return pp.returnView;
        }

        /**
         * Hides the three overlay images on each on-screen child, mapping positions a to a+b−1 to
         * child indexes relative to the first visible position.
         */
        private void updateView() {
            int firstPosition = gridView.getFirstVisiblePosition();
            for (int position = a; position < a + b; position++) {
                int index = position - firstPosition;
                View v = gridView.getChildAt(index);
                ImageView chooseImg1 = (ImageView) v
                        .findViewById(R.id.photo_chooseImg1);
                ImageView chooseImg2 = (ImageView) v
                        .findViewById(R.id.photo_chooseImg2);
                ImageView chooseImg4 = (ImageView) v
                        .findViewById(R.id.photo_chooseImg4);

                chooseImg1.setVisibility(View.GONE);
                chooseImg2.setVisibility(View.GONE);
                chooseImg4.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The caller receives the file path under the "Image" key, and the page closes.
     */
    public void setResultPath(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Image", imagePaths.get(position));
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Starts the loading view, then posts the chosen file to global.ServerIP + "UploadResumeIMG".
     * The reply is handled in the onPostExecute override.
     */
    public void UpdateProfilePic(final int position) {

        VL.start();

        Menu_Profile_PostFile profile = new Menu_Profile_PostFile(Pic_Path_Choose_One.this, global.ServerIP + "UploadResumeIMG", imagePaths.get(position)) {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The raw reply is logged only when global.isTesting is set.
                if (global.isTesting) {
                    Log.d("yabe.Pic_Path_One", s);
                }

                // The loader is stopped before parsing, so it ends whether the reply succeeds,
                // fails or cannot be parsed.
                Pic_Path_Choose_One.this.VL.stop();

                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("Status");
                    String message = object.getString("Message");

                    // Only an empty Status returns the path and closes the page; any other Status
                    // shows the server's Message and leaves the grid open for another try.
                    if (status.equals("")) {
                        Pic_Path_Choose_One.this.setResultPath(position);

                    } else {
                        Pic_Path_Choose_One.this.showMessage(message);
                    }
                } catch (JSONException e) {
                    // On a malformed reply nothing is returned, a failure message is shown, and the page stays open.
                    e.printStackTrace();
                    Pic_Path_Choose_One.this.showMessage("上傳失敗");
                }


            }

        };
        // Nothing here waits for the upload; the result arrives later in onPostExecute.
        profile.execute("");

    }

    /**
     * A one-button dialog with a lighter dim (alpha 51) than the send confirmation used on the
     * multi-select page.
     */
    private void showMessage(String message) {
        Dialog_B dia = new Dialog_B(Pic_Path_Choose_One.this);
        dia.setMessage(message);
        dia.setPositiveText(R.string.Login_AddMember_OK);
        dia.openTwo(false);
        dia.setDialogBackgroundColor(Color.argb(51, 0, 0, 0));
        dia.show();

    }

}
