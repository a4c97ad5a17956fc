/*
 * Lists the device's video folders (MediaStore buckets), one row each with a cover video, the
 * video count and how many chosen videos share the cover's directory. getCursor fills the parallel
 * lists videoFol, videoID and videoPath and the numPics array once in onCreate, while getSelectNum
 * rebuilds selectNum from videoSP on every resume; the adapter reads all of them by the same
 * position. Tapping a row opens Video_Path with request code 530, and an OK result from it, or a
 * confirmed send here, goes through setResult, which returns the chosen paths under "videoPath"
 * and finishes. Scrolling slides the floating button bar out of view and back.
 */
package com.dorbeDor.Pic_video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Video_Folder extends Activity {
    ListView       listview;
    VideoAdapter   videoAdapter;
    TextView       msg_num;
    TextView       iplText;
    RelativeLayout floatbtn;
    /**
     * videoFol, videoID, videoPath and numPics are parallel: index i always describes the same
     * folder.
     */
    List<String>   videoFol;
    List<String>   equalsPath;
    List<String>   videoPath;
    List<String>   videoID;
    int[]          numPics;
    /**
     * Sized from videoPath, which holds one cover path per folder, so it lines up with the
     * adapter's positions.
     */
    int[]          selectNum;
    SavaPath       videoSP = new SavaPath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_photo_layout);
        findViews(this);
        // Must run before the adapter is built and before onResume, since getCount, getView and
        // getSelectNum all read the lists it creates.
        getCursor();
        videoAdapter = new VideoAdapter(this);
        LayoutInflater lin = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View footer = lin.inflate(R.layout.footer, null, false);
        // The footer is not selectable, so item clicks only come from folder rows and position
        // indexes videoFol directly.
        listview.addFooterView(footer, null, false);
        listview.setAdapter(videoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after returning from Video_Path, so the per-folder counts are
        // recomputed from whatever videoSP holds at that point.
        getSelectNum();
        videoSP.msg_num_Show(msg_num);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 530 closes this screen; any other result leaves the folder
        // list open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 530: {
                    setResult();
                    break;
                }
            }
        }
    }

    public void findViews(final Context context) {
        msg_num = (TextView) this.findViewById(R.id.msg_num);
        iplText = (TextView) findViewById(R.id.iplText);
        listview = (ListView) this.findViewById(R.id.photo_list);
        floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);
        ImageButton send = (ImageButton) findViewById(R.id.sendBtn);
        ImageButton cancel = (ImageButton) findViewById(R.id.cancelBtn);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);

        iplText.setText("影片");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(),
                        Video_Path.class);
                intent.putExtra("where", "bucket_display_name = ?");
                // Video_Path turns the label "未分類" back into a null-bucket query; any other value
                // is matched as the exact bucket name.
                intent.putExtra("value", videoFol.get(position).toString());
                startActivityForResult(intent, 530);

            }

        });
        // 傳送
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing chosen, a toast is shown and no dialog opens.
                if (videoSP.getSize() == 0) {
                    Toast.makeText(context, "請選擇影片", Toast.LENGTH_SHORT).show();
                } else {

                    Dialog_B dialog = new Dialog_B(Video_Folder.this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            // setResult already finishes the activity; dismiss still closes the
                            // dialog first.
                            Video_Folder.this.setResult();
                            dismiss();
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
        // 取消
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First press clears the selection; a press with nothing selected closes the
                // screen.
                if (videoSP.getSize() > 0) {
                    videoAdapter.cancelchoose();
                    videoSP.msg_num_Show(msg_num);
                } else {
                    finish();
                }
            }
        });
        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back drops the selection and finishes with no result set, so the caller sees
                // RESULT_CANCELED.
                videoSP.clear();
                finish();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

                // A touch-driven scroll hides the bar and going idle shows it; a fling changes
                // neither.
                if (arg1 == SCROLL_STATE_TOUCH_SCROLL) {
                    close_bot();
                } else if (arg1 == SCROLL_STATE_IDLE) {
                    open_bot();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    /**
     * First query returns every video sorted by file path and keeps each bucket name once, with
     * the first row's id and path as that folder's cover; a second query per folder counts its
     * videos. Example: rows /a/x.mp4 (Camera), /b/y.mp4 (no bucket), /c/z.mp4 (Camera) give
     * videoFol [Camera, 未分類] and videoPath [/a/x.mp4, /b/y.mp4].
     */
    public void getCursor() {
        videoID = new ArrayList<String>();
        videoFol = new ArrayList<String>();
        videoPath = new ArrayList<String>();
        ContentResolver mContentResolver = this.getContentResolver();
        String[] proj = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = mContentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                MediaStore.Video.Media.DATA);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Video.Media._ID));
            String name = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            if (name == null)
                name = "未分類";
            // On the first row the list is empty, so this branch adds the same values the contains
            // check below would.
            if (i == 0) {
                videoFol.add(name);
                videoID.add(id + "");
                videoPath.add(path);
            }
            else if (!videoFol.contains(name)) { // rows come by path, so one bucket name can come back later
                videoFol.add(name);
                videoID.add(id + "");
                videoPath.add(path);
            }
        }
        cursor.close();
        numPics = new int[videoFol.size()];
        for (int i = 0; i < videoFol.size(); i++) {
            if (!videoFol.get(i).equals("未分類")) {
                cursor = mContentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[] { videoFol.get(i).toString() },
                        null);
                numPics[i] = cursor.getCount();
            }
            else {
                // SQL "= ?" never matches NULL, so the unnamed group needs an "is null" condition
                // to be counted.
                cursor = mContentResolver
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                                        + " is null",
                                null, null);
                numPics[i] = cursor.getCount();
            }
            cursor.close();
        }
    }

    /**
     * Draws one row per folder from the activity's parallel lists and arrays.
     */
    public class VideoAdapter extends BaseAdapter {

        Context mContext;

        public VideoAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return videoFol.size();
        }

        @Override
        public Object getItem(int position) {
            return videoFol.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row view is built on every call; convertView is not reused.
            Folder_item item = new Folder_item(mContext);

            item.setFileName(videoFol.get(position).toString());
            item.setNumPics(numPics[position] + "");
            item.setSelectNum(selectNum[position] + "");
            item.isSelect(selectNum[position]);
            item.setImage(videoPath.get(position));

            return item.returnView;
        }

        /**
         * Empties videoSP, recomputes selectNum and redraws so every row shows zero chosen.
         */
        public void cancelchoose() {// 重新整理
            videoSP.clear();

            getSelectNum();
            notifyDataSetChanged();

        }

    }

    /**
     * Slides the bar back to its resting scroll offset of 0 over 350 ms.
     */
    public void open_bot() {
        ObjectAnimator.ofInt(floatbtn, "scrollY",
                new int[] {
                        floatbtn.getScrollY(), 0 }).setDuration(350).start();
    }

    public void close_bot() {
        // A negative scrollY equal to the bar's height shifts its content fully down out of view.
        ObjectAnimator.ofInt(floatbtn, "scrollY",
                new int[] {
                        floatbtn.getScrollY(), -floatbtn.getHeight() }).setDuration(350).start();
    }

    /**
     * Packs videoSP's paths as a String array under "videoPath" and returns RESULT_OK; finish only
     * schedules the close, so the clear below still runs.
     */
    public void setResult() {
        Intent mIntent = new Intent();
        Bundle mData = new Bundle();
        mData.putStringArray("videoPath", videoSP.getPath());
        mIntent.putExtras(mData);
        setResult(RESULT_OK, mIntent);
        finish();
        videoSP.clear();
    }

    /**
     * For each chosen path, takes its parent directory and adds one to every folder whose cover
     * video sits in that same directory. Example: chosen /s/v1.mp4 and /s/v2.mp4 with cover
     * /s/a.mp4 give that folder 2. The match is by directory, not by bucket name.
     */
    public void getSelectNum() {

        equalsPath = new ArrayList<String>();
        selectNum = new int[videoPath.size()];
        for (int i = 0; i < videoSP.getSize(); i++) {
            equalsPath.add(new File(videoSP.get(i)).getParentFile()
                    .getAbsolutePath());
            for (int j = 0; j < videoPath.size(); j++) {
                if (equalsPath.get(i).equals(
                        new File(videoPath.get(j)).getParentFile()
                                .getAbsolutePath()))
                    selectNum[j]++;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hardware back drops the selection the same way the back button does.
        videoSP.clear();
    }

}
