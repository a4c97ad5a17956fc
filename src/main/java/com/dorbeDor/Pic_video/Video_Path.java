/*
 * Shows the videos of one bucket in a grid and lets the user pick at most two, kept in videoSP by
 * file path. getCursor reads the bucket from the "value" extra and loads paths newest _ID first;
 * the adapter appends three blank cells after them. Confirming a send returns RESULT_OK with no
 * data, which Video_Folder handles under request code 530; the back button just finishes. The
 * scroll listener records the visible range that updateView uses and slides the button bar in and
 * out.
 */
package com.dorbeDor.Pic_video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;

import java.util.ArrayList;
import java.util.List;

public class Video_Path extends Activity {
    GridView          gridView;
    RelativeLayout    floatbtn;
    TextView          msg_num;
    TextView          ippText;
    ImageButton       send;
    ImageButton       cancel;
    ImageButton       backBtn;
    List<String>      videoPaths;
    List<String>      videoID;
    VideoAdapter      videoAdapter;
    SavaPath          videoSP;
    /**
     * firstVisible and visibleCount are refreshed on every scroll callback and read by updateView
     * to reach the on-screen cells.
     */
    int               firstVisible;
    int               visibleCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_photo_page);
        videoSP = new SavaPath();
        findViews(this);
        getCursor();
        videoAdapter = new VideoAdapter(this);
        gridView.setAdapter(videoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the chosen-count label whenever the screen comes back.
        videoSP.msg_num_Show(msg_num);
    }

    public void findViews(final Context context) {
        gridView = (GridView) this.findViewById(R.id.gridview);
        floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);
        msg_num = (TextView) findViewById(R.id.msg_num);
        ippText = (TextView) findViewById(R.id.ippText);
        send = (ImageButton) findViewById(R.id.sendBtn);
        cancel = (ImageButton) findViewById(R.id.cancelBtn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);

        ippText.setText("影片");
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoSP.getSize() == 0) {
                    Toast.makeText(context, "請選擇影片", Toast.LENGTH_SHORT).show();
                } else {

                    Dialog_B dialog = new Dialog_B(Video_Path.this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            // Only the result code is set; the chosen paths stay in videoSP and
                            // are not put in an Intent here.
                            Video_Path.this.setResult(RESULT_OK);
                            dismiss();
                            Video_Path.this.finish();
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();
                        }
                    };
                    dialog.setMessage("已選擇" + videoSP.getSize() + "個影片\n是否傳送");
                    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog.openTwo(true);
                    dialog.show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoSP.getSize() > 0) {
                    videoAdapter.cancelchoose();
                    videoSP.msg_num_Show(msg_num);
                } else {
                    finish();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike cancel, back leaves videoSP unchanged.
                finish();
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

                if (arg1 == SCROLL_STATE_TOUCH_SCROLL) {
                    close_bot();
                } else if (arg1 == SCROLL_STATE_IDLE) {
                    open_bot();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                firstVisible = arg1;
                visibleCount = arg2;

            }
        });

    }

    private void getCursor() {
        String field;
        String[] args;
        String[] proj = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA };
        ContentResolver mContentResolver = getContentResolver();
        // The starting Intent must carry a "value" extra.
        Bundle bundle = getIntent().getExtras();
        String value = bundle.getString("value");

        // Maps the label used for unnamed buckets back to a NULL test, since "= ?" cannot match
        // NULL.
        if (value.equals("未分類")) {
            field = "bucket_display_name is null";
            args = null;
        }
        else {
            field = "bucket_display_name = ?";
            args = new String[] { value };
        }
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, field, args,
                MediaStore.Video.Media._ID + " DESC");
        videoID = new ArrayList<String>();
        videoPaths = new ArrayList<String>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            videoID.add(id + "");
            videoPaths.add(path);
        }
        cursor.close();
    }

    public class VideoAdapter extends BaseAdapter {

        Context mContext;
        /**
         * Cell height for three columns: screen width minus 25 dp of padding, divided by 3.
         * Example: 1080 px wide at density 3 gives (1080 - 75) / 3 = 335 px.
         */
        int     newHeight = 0;

        public VideoAdapter(Context mContext) {
            this.mContext = mContext;
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            float hordispadding = 25.0f * metrics.density;
            float disWidth = metrics.widthPixels;
            newHeight = (int) (disWidth - hordispadding) / 3;
        }

        @Override
        public int getCount() {
            // Three extra blank cells follow the real videos; getItem is only valid below
            // videoPaths.size().
            return videoPaths.size() + 3;
        }

        @Override
        public Object getItem(int position) {
            return videoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A fresh cell is built on every call, so its selected mark comes only from the
            // videoSP check below.
            final Path_item item = new Path_item(mContext, newHeight);
            // Real video cells get a thumbnail, a click handler and a selected mark; padding cells
            // get a null image and no handler.
            if (TorF(position)) {
                item.setImage(videoPaths.get(position));
                item.returnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseState(position, item);
                        videoSP.msg_num_Show(msg_num);
                    }
                });
                for (int i = 0; i < videoSP.getSize(); i++) {
                    if (videoSP.get(i).equals(videoPaths.get(position))) {
                        item.isSelect();
                    }
                }
            } else {
                item.setImage(null);
            }
            // The very last padding cell is marked with isLast.
            if (position == getCount() - 1) {
                item.isLast();
            }
            return item.returnView;
        }

        /**
         * True only for real video positions. Example: 10 videos give a count of 13, so positions
         * 0 to 9 are true and 10 to 12 are false.
         */
        public boolean TorF(int position) {
            int idx = getCount() - 3;
            return position < idx;
        }

        /**
         * Toggles one video while keeping at most two chosen. With none chosen it adds the path;
         * with one it removes the path if already chosen or else adds it; with two it only allows
         * removing, and otherwise shows the limit toast.
         */
        public void chooseState(int position, Path_item item) {

            if (videoSP.getSize() == 0) {
                videoSP.set(videoPaths.get(position));
                item.click();
            } else {
                if (videoSP.getSize() < 2) {
                    boolean b = true;
                    for (int i = 0; i < videoSP.getSize(); i++) {
                        if (videoPaths.get(position).equals(videoSP.get(i))) {
                            videoSP.del(i);
                            b = false;
                        }
                    }
                    if (b)
                        videoSP.set(videoPaths.get(position));
                    item.click();
                }

                else {
                    boolean b = true;
                    for (int i = 0; i < videoSP.getSize(); i++) {
                        if (videoPaths.get(position).equals(videoSP.get(i))) {
                            videoSP.del(i);
                            item.click();
                            b = false;
                        }
                    }
                    if (b)
                        Toast.makeText(getBaseContext(), "影片上傳上限兩個", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Empties videoSP, then clears the marks on cells currently on screen; cells scrolled in
         * later are rebuilt by getView with no marks.
         */
        public void cancelchoose() {
            videoSP.clear();
            updateView();

        }

        private void updateView() {
            // getChildAt counts from the first visible child, so adapter position i maps to child
            // i - n.
            final int n = gridView.getFirstVisiblePosition();
            for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                View v = gridView.getChildAt(i - n);
                ImageView im0 = (ImageView) v.findViewById(R.id.photo_chooseImg1);
                ImageView im1 = (ImageView) v.findViewById(R.id.photo_chooseImg2);
                ImageView im2 = (ImageView) v.findViewById(R.id.photo_chooseImg4);
                im0.setVisibility(View.GONE);
                im1.setVisibility(View.GONE);
                im2.setVisibility(View.GONE);
            }
        }

        public class ViewHolder {
            ViewGroup layout;
            ImageView ch1;
            ImageView ch2;
            ImageView ch3;
            ImageView ch4;
            ImageView imageView;
        }

    }

    /**
     * Slides the bar back to scroll offset 0 over 350 ms.
     */
    public void open_bot() {
        ObjectAnimator.ofInt(floatbtn, "scrollY", new int[] { floatbtn.getScrollY(), 0 }).setDuration(350).start();
    }

    public void close_bot() {
        // Scrolls the bar's content down by its own height so it leaves view.
        ObjectAnimator.ofInt(floatbtn, "scrollY", new int[] { floatbtn.getScrollY(), -floatbtn.getHeight() }).setDuration(350).start();
    }
}
