/*
 * Shows the images of one media album in a three-column grid and lets the user pick up to five of
 * them. The album name comes from the "value" extra. Matching file paths are read from the
 * MediaStore into imagePaths before the adapter is built. Picked paths are kept in SavaPath's
 * static list, which every SavaPath instance shares, so the choice outlives this page until it is
 * cleared. The send button confirms through a dialog and finishes with RESULT_OK without attaching
 * data. The bottom button bar slides away while a finger drags the grid.
 */
package com.dorbeDor.Pic_video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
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

public class Pic_Path extends Activity {
    RelativeLayout floatbtn;
    GridView gridView;
    ImageAdapter imageAdapter;
    List<String> imageID;
    List<String> imagePaths;
    ImageButton send, cancel, backBtn;
    TextView msg_num, ippText;
    /**
     * a and b hold the first visible adapter position and the visible cell count, as last reported
     * by onScroll; updateView uses them to walk the cells on screen.
     */
    int a, b;//得到use screen 那些view
    /**
     * The list behind this object is static, so selections made on an earlier visit to this page
     * are still present here.
     */
    SavaPath imgSP;


    /**
     * findViews must run before getCursor, and getCursor before the adapter is created, because
     * getCount and getView read imagePaths.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_photo_page);
        imgSP = new SavaPath();
        findViews(Pic_Path.this);
        getCursor();

        imageAdapter = new ImageAdapter(Pic_Path.this);

        gridView.setAdapter(imageAdapter);
    }

    @Override
    protected void onResume() {
        // The shared selection list may have changed while the page was hidden, so the count badge
        // is redrawn on every resume.
        super.onResume();

        /**
         * 設定底下數字圖片
         */
        imgSP.msg_num_Show(msg_num);
    }

    public void findViews(Context pic_Path) {
        gridView = (GridView) findViewById(R.id.gridview);
        floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);
        msg_num = (TextView) findViewById(R.id.msg_num);
        ippText = (TextView) findViewById(R.id.ippText);
        send = (ImageButton) findViewById(R.id.sendBtn);
        cancel = (ImageButton) findViewById(R.id.cancelBtn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);

        ippText.setText("圖片");

        /**
         * 傳送鍵
         */
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only when at least one image is selected, and its
                // message includes the current count.
                if (imgSP.getSize() != 0) {
                    Dialog_B dialog_B = new Dialog_B(Pic_Path.this) {

                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            // The result carries no Intent data, and the chosen paths stay in
                            // SavaPath's shared list.
                            Pic_Path.this.setResult(Activity.RESULT_OK);
                            this.dismiss();
                            Pic_Path.this.finish();

                        }

                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            this.dismiss();
                        }
                    };
                    dialog_B.setMessage("已選擇" + imgSP.getSize() + "張圖片" + "\n" + "是否傳送");
                    dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog_B.openTwo(true);
                    dialog_B.show();
                } else {
                    Toast.makeText(pic_Path, "請選擇圖片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel has two roles: with a selection it clears the selection and hides the
                // check overlays; with nothing selected it closes the page.
                if (imgSP.getSize() > 0) {
                    imageAdapter.cancelchoose();//取消已選圖片
                    imgSP.msg_num_Show(msg_num);
                } else {
                    finish();
                }
            }

        });
        /**
         * backBtn鍵
         */
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 滑動監聽
         */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bar hides only during a finger drag and returns at idle, so a fling state
                // leaves it where it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { // 手指滑動中,隱藏底部按鈕
                    close_bot();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    open_bot();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recorded on every scroll so that updateView can map adapter positions to child
                // views.
                a = firstVisibleItem;
                b = visibleItemCount;
            }
        });
    }

    /**
     * 取得縮圖位置
     */
    private void getCursor() {
        // 查詢媒體資料庫
        ContentResolver cr = Pic_Path.this.getContentResolver();
        // 遍歷媒體資料庫
        String dID;
        String dFile;
        String[] projection = new String[]{Media._ID, Media.DATA};
        // 透過GridVeiw顯示結果
        Cursor cursor;

        // The starting Intent must carry a "value" extra naming the album.
        String value = getIntent().getExtras().getString("value");// 要顯示的相簿名稱

        // "未分類" selects images whose bucket name is null; any other value is matched against the
        // bucket name as a bound argument. Both queries sort by _ID, highest first.
        if (value.equals("未分類")) {

            String selection = Media.BUCKET_DISPLAY_NAME + " is null";
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                    Media._ID + " DESC");

        } else {

            String selection = Media.BUCKET_DISPLAY_NAME + " = ?";
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection,
                    new String[]{value}, Media._ID + " DESC");

        }

        // imageID and imagePaths are filled in step, so the same index refers to the same media
        // row.
        imageID = new ArrayList<String>();

        imagePaths = new ArrayList<String>();
        // 透過迴圈依序顯示縮圖
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // 取得圖檔唯一識別號編號
            int dIDColumn = cursor.getColumnIndex(Media._ID);
            // The numeric _ID is turned into a string by concatenating it with "".
            dID = cursor.getInt(dIDColumn) + "";
            imageID.add(dID);
            // 取得圖片的檔案路徑
            int dFileColumn = cursor.getColumnIndex(Media.DATA);
            dFile = cursor.getString(dFileColumn);
            imagePaths.add(dFile);

        }
        // The cursor is closed once every row has been copied into the lists; nothing reads it
        // afterwards.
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

            // The cell side is the screen width minus 25dp, split three ways. For example, width
            // 1080 and density 3 give padding 75, then (int)1005.0 / 3 = 335 pixels.
            newHeight = (int) (metrics.widthPixels - paddingPX) / 3;

        }

        // 傳回路徑陣列大小加上三個空白格
        @Override
        public int getCount() {
            // Three blank cells follow the images: 10 images give 13 cells, and positions 10–12
            // are empty.
            return imagePaths.size() + 3;

        }

        /**
         * This is true only for positions that hold a real image, that is, positions below
         * imagePaths.size().
         */
        public boolean TorF(int position) {
            if (position < getCount() - 3) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object getItem(int position) {
            // This is valid only for positions below imagePaths.size(); the three padding
            // positions have no path.
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // 傳回位置編號
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh Path_item is built on every call and convertView is ignored, so a cell's
            // selected look is rebuilt from imgSP each time it scrolls back into view.
            final Path_item pp = new Path_item(mContext, newHeight);
            if (TorF(position)) {
                pp.setImage(imagePaths.get(position));//put what image it is
                pp.returnView.setOnClickListener(new View.OnClickListener() {//set onItemClick
                    @Override
                    public void onClick(View v) {
                        /*open or close*/
                        chooseState(position, pp);
                        imgSP.msg_num_Show(msg_num);
                    }
                });

                /**
                 * 重新下載時判斷圖片是否先選
                 */
                for (int i = 0; i < imgSP.getSize(); i++) {
                    // If this path is already in the shared list, the cell is drawn as selected.
                    if (imgSP.get(i).equals(imagePaths.get(position))) {
                        pp.isSelect();
                        break;
                    }
                }
            } else {
                pp.setImage(null);
            }

            // The last position is always one of the padding cells, because getCount adds three.
            if (position == getCount() - 1) {
                pp.isLast();
            }
            return pp.returnView;
        }

        /**
         * Toggles the tapped path in the shared list, with a cap of five. With none selected it
         * adds the path. With one to four it removes the path if present, otherwise adds it, and
         * calls click in either case. At five only removal works: tapping a new image shows the
         * limit toast and leaves the cell unchanged.
         */
        public void chooseState(int position, Path_item pp) {
            if (imgSP.getSize() == 0) {
                imgSP.set(imagePaths.get(position));
                pp.click();
            } else if (imgSP.getSize() < 5) {
                boolean setable = true;
                for (int i = 0; i < imgSP.getSize(); i++) {
                    if (imagePaths.get(position).equals(imgSP.get(i))) {
                        imgSP.del(i);
                        setable = false;
                    }
                }
                if (setable) {
                    imgSP.set(imagePaths.get(position));
                }
                pp.click();
            } else {
                boolean setable = true;
                for (int i = 0; i < imgSP.getSize(); i++) {
                    if (imagePaths.get(position).equals(imgSP.get(i))) {
                        imgSP.del(i);
                        pp.click();
                        setable = false;

                    }
                }
                if (setable) {
                    Toast.makeText(getBaseContext(), "圖片上傳上限五張",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Only visible cells need resetting here, because off-screen cells are rebuilt from the
         * now-empty list in getView.
         */
        public void cancelchoose() {
            imgSP.clear();
            updateView();
        }

        /**
         * Converts each adapter position from a to a+b−1 into a child index by subtracting the
         * first visible position, then hides that child's three overlay images. For example, a=6,
         * b=9 and first=6 give children 0 to 8.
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
     * Animates scrollY back to 0 over 350 ms, which returns the bar's content into view.
     */
    public void open_bot() {
        ObjectAnimator.ofInt(floatbtn, "scrollY",
                new int[]{floatbtn.getScrollY(), 0}).setDuration(350)
                .start();
    }

    /**
     * Animates scrollY to minus the bar's height, so its content slides down and out of view.
     */
    public void close_bot() {
        ObjectAnimator.ofInt(floatbtn, "scrollY",
                new int[]{floatbtn.getScrollY(), -floatbtn.getHeight()})
                .setDuration(350).start();
    }

}
