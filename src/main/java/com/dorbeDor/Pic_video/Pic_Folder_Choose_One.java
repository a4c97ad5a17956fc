/*
 * Single-image variant of the folder list: it shows the same MediaStore image buckets with name,
 * count and thumbnail, but no selection counts or send bar. Tapping a folder opens
 * Pic_Path_Choose_One for that bucket and passes on this screen's fromWeb flag. When that screen
 * returns OK, the string under "Image" goes straight back to this screen's caller and this screen
 * closes.
 */
package com.dorbeDor.Pic_video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class Pic_Folder_Choose_One extends Activity {

	List<String> imgFol, imgID, imgPath, equalsPath;
	int numPics[];
	ListView listview;
	TextView iplText;
	RelativeLayout floatbtn;
	ImageAdapter imageAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_photo_layout);
		findViews(Pic_Folder_Choose_One.this);

		getCursor();

		imageAdapter = new ImageAdapter(this);
		listview.setAdapter(imageAdapter);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result for 520 is expected to carry extras holding an "Image" string, which is
		// passed through unchanged.
		if (resultCode == RESULT_OK && requestCode == 520) {

			Bundle reGoogleB = data.getExtras();
			String reGcode = reGoogleB.getString("Image");
			setResult(reGcode);

		}

	}

	public void findViews(Context context) {

		iplText = (TextView) findViewById(R.id.iplText);

		listview = (ListView) findViewById(R.id.photo_list);

		floatbtn = (RelativeLayout) findViewById(R.id.floatbtn);

		// The shared layout's floating bar stays hidden, and no scroll listener here brings it
		// back.
		floatbtn.setVisibility(View.GONE);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);

		iplText.setText("圖片");

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int item_position, long id) {

				Intent intent = new Intent();
				intent.setClass(getBaseContext(), Pic_Path_Choose_One.class);
				intent.putExtra("where", "bucket_display_name = ?");
				intent.putExtra("value", imgFol.get(item_position).toString());
				// The flag is false when the incoming intent does not carry it.
				intent.putExtra("fromWeb", getIntent().getBooleanExtra("fromWeb", false)); // Menu_Profile sends no extras
				Pic_Folder_Choose_One.this.startActivityForResult(intent, 520);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Pic_Folder_Choose_One.this.finish();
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

		// Same pass as the multi-select list: ordered by _ID, so each bucket keeps its lowest-ID
		// image as thumbnail, and buckets appear in the order their first image is met.
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID);

		for (int i = 0; i < cursor.getCount(); i++) {

			cursor.moveToPosition(i);
			int imgidindex = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			String folder = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
			String ImgPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			// Null bucket names share this placeholder, which is counted below with an IS NULL
			// query instead of a name match.
			if (folder == null)
				folder = "未分類";

			if (i == 0) {
				imgFol.add(folder);
				imgID.add("" + imgidindex);
				imgPath.add(ImgPath);
			} else {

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

		// numPics lines up with imgFol by index, and each entry costs one extra count query.
		numPics = new int[imgFol.size()];
		for (int i = 0; i < imgFol.size(); i++) {

			if (!imgFol.get(i).equals("未分類")) {
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[] { imgFol.get(i).toString() }, null);
				numPics[i] = cursor.getCount();
			} else {
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name is null", null, null);
				numPics[i] = cursor.getCount();
			}
			cursor.close();

		}

	}

	/**
	 * The same "Image" key is used going in and out, so the caller reads the chosen image exactly
	 * as this screen received it.
	 */
	public void setResult(String ImageDir) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("Image", ImageDir);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();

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

		/**
		 * Builds a fresh row on each call without the selection badge; only the name, count and
		 * thumbnail are set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Folder_item folder_item = new Folder_item(mContext);

			folder_item.setFileName(imgFol.get(position).toString());
			folder_item.setNumPics("" + numPics[position]);
			folder_item.setImage(imgPath.get(position));

			return folder_item.returnView;

		}

	}

	@Override
	public void onBackPressed() {
		// Back only closes the screen; this class keeps no selection state to clear.
		super.onBackPressed();
		
	}
}
