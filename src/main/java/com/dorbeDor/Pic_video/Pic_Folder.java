/*
 * Lists every bucket of MediaStore's external images, one row each, with the bucket name, its
 * picture count, how many selected pictures it holds and the thumbnail of its first image.
 * getCursor fills the index-aligned lists imgFol, imgID, imgPath and the numPics array once in
 * onCreate, getSelectNum rebuilds selectNum from imgSP on every resume, and the adapter reads them
 * all by the same position. Tapping a folder opens Pic_Path for that bucket; an OK result from it,
 * or confirming the send dialog, returns imgSP's paths to the caller and clears imgSP.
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

public class Pic_Folder extends Activity {

	List<String> imgFol, imgID, imgPath, equalsPath;
	int numPics[], selectNum[];
	ListView listview;
	TextView iplText, msg_num;
	RelativeLayout floatbtn;
	SavaPath imgSP = new SavaPath();
	ImageAdapter imageAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_photo_layout);
		findViews(Pic_Folder.this);

		getCursor();

		// getView reads selectNum, so the first draw relies on onResume, which the framework runs
		// after onCreate, having built that array.
		imageAdapter = new ImageAdapter(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.footer, null, false);
		// The footer is non-selectable and attached before setAdapter, so item clicks only report
		// folder positions.
		listview.addFooterView(footer, null, false);
		listview.setAdapter(imageAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts are rebuilt from imgSP each time the screen comes back to the front, before the
		// list redraws.
		getSelectNum();
		imgSP.msg_num_Show(msg_num);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 520 is the request code used when opening Pic_Path below; any other code or a non-OK
		// result leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == 520)
			setResult();
	}

	public void findViews(Context context) {

		msg_num = (TextView) findViewById(R.id.msg_num);
		iplText = (TextView) findViewById(R.id.iplText);

		listview = (ListView) findViewById(R.id.photo_list);

		floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);

		ImageButton sendBtn = (ImageButton) findViewById(R.id.sendBtn);
		ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);

		iplText.setText("圖片");

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View view, int item_position, long id) {

				Intent intent = new Intent();
				intent.setClass(getBaseContext(), Pic_Path.class);
				intent.putExtra("where", "bucket_display_name = ?");
				intent.putExtra("value", imgFol.get(item_position).toString());
				startActivityForResult(intent, 520);
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With imgSP empty, a toast asks for a selection instead of opening the confirm
				// dialog.
				if (imgSP.getSize() != 0) {

					Dialog_B dialog = new Dialog_B(Pic_Folder.this) {
						@Override
						protected void ok_BtnkListener() {
							super.ok_BtnkListener();
							setResult();
							dismiss();
						}

						@Override
						protected void cancal_BtnListener() {
							super.cancal_BtnListener();
							dismiss();
						}
					};
					dialog.setMessage("已選擇" + imgSP.getSize() + "張圖片\n是否傳送");
					dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
					dialog.openTwo(true);
					dialog.show();

				} else
					Toast.makeText(context, "請選擇圖片", Toast.LENGTH_SHORT).show();

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press with a selection only clears it and refreshes the badges; only a press
				// with nothing selected closes the screen.
				if(imgSP.getSize() > 0)
				{
					imageAdapter.cancelchoose();
					imgSP.msg_num_Show(msg_num);
				}
				else
				{
					Pic_Folder.this.finish();
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				imgSP.clear();
				Pic_Folder.this.finish();
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 1 is SCROLL_STATE_TOUCH_SCROLL and 0 is SCROLL_STATE_IDLE, so the bar hides
				// while a finger drags the list and returns once scrolling stops; a fling (2)
				// changes nothing.
				if (scrollState == 1) {
					close_bot();
				} else if (scrollState == 0) {
					open_bot();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	public void getCursor() {

		Cursor cursor;
		imgID = new ArrayList<String>();
		imgFol = new ArrayList<String>();
		imgPath = new ArrayList<String>();

		ContentResolver cr = getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		// Sorted by _ID ascending, so the first row met for a bucket is its lowest-ID image, which
		// becomes that folder's thumbnail and path.
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID);

		for (int i = 0; i < cursor.getCount(); i++) {

			cursor.moveToPosition(i);
			int imgidindex = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			String folder = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
			String ImgPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			// Images with no bucket name are grouped under this placeholder, which the count loop
			// below turns back into an IS NULL query.
			if (folder == null)
				folder = "未分類";

			if (i == 0) {
				imgFol.add(folder);
				imgID.add("" + imgidindex);
				imgPath.add(ImgPath);
			} else {

				// Linear scan of the folders found so far; a bucket already listed adds nothing,
				// so only its first image is kept.
				boolean ep = false;
				for (String imgFol_s : imgFol) {

					if (imgFol_s.equals(folder))
						ep = true;
				}

				if (!ep) {
					imgFol.add(folder);
					imgID.add("" + imgidindex);
					imgPath.add(ImgPath);
				}
			}

		}
		cursor.close();
		numPics = new int[imgFol.size()];
		for (int i = 0; i < imgFol.size(); i++) {

			if (!imgFol.get(i).equals("未分類")) {
				// One extra query per folder just to count its images; the bucket name is bound as
				// a selection argument rather than spliced into the SQL.
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[] { imgFol.get(i).toString() }, null);
				numPics[i] = cursor.getCount();
			} else {
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name is null", null, null);
				numPics[i] = cursor.getCount();
			}
			cursor.close();
		}
	}

	public void setResult() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putStringArray("imgPath", imgSP.getPath());
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		// finish() only schedules closing, so the clear below still runs, after the paths are
		// already in the result extras.
		finish();

		imgSP.clear();
	}

	public class ImageAdapter extends BaseAdapter {

		Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return imgFol.size();
		}

		public Object getItem(int position) {
			return imgFol.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Folder_item folder_item = new Folder_item(mContext);

			folder_item.setFileName(imgFol.get(position).toString());
			folder_item.setNumPics("" + numPics[position]);
			folder_item.setSelectNum("" + selectNum[position]);
			folder_item.isSelect(selectNum[position]);
			folder_item.setImage(imgPath.get(position));

			return folder_item.returnView;

		}

		/**
		 * Rebuilding selectNum after the clear sets every folder's count back to zero before the
		 * redraw.
		 */
		public void cancelchoose() {
			imgSP.clear();
			
			getSelectNum();
			notifyDataSetChanged();
		}

	}

	/**
	 * Counts selected images per folder by comparing each selected file's parent directory with
	 * the parent directory of that folder's representative image. Example: selected /a/Cam/1.jpg
	 * and /a/Cam/2.jpg against a row whose imgPath is /a/Cam/9.jpg give that row a selectNum of 2.
	 */
	public void getSelectNum() {

		equalsPath = new ArrayList<String>();
		// Sized by imgPath, which has one entry per folder, so it stays aligned with the rows.
		selectNum = new int[imgPath.size()];

		for (int i = 0; i < imgSP.getSize(); i++) {

			File file = new File(imgSP.get(i));
			String ep = file.getParentFile().getAbsolutePath();
			equalsPath.add(ep);

			for (int q = 0; q < imgPath.size(); q++) {
				// equalsPath.get(i) is the parent directory added just above in this same pass.
				if (equalsPath.get(i).equals(new File(imgPath.get(q)).getParentFile().getAbsolutePath())) {
					selectNum[q] = selectNum[q] + 1;
				}

			}
		}
	}

	public void open_bot() {

		// Starts from the current offset so an interrupted hide slides back without a jump;
		// scrollY 0 is the bar's resting place.
		ObjectAnimator.ofInt(floatbtn, "scrollY", new int[] { floatbtn.getScrollY(), 0 }).setDuration(350).start();
	}

	public void close_bot() {
		// A negative scrollY equal to the bar's height shifts its content down by its full height,
		// out of its own bounds.
		ObjectAnimator.ofInt(floatbtn, "scrollY", new int[] { floatbtn.getScrollY(), -floatbtn.getHeight() }).setDuration(350).start();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also empties imgSP, as the back button does.
		imgSP.clear();
	}
}
