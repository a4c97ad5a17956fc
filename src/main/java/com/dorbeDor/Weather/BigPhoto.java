package com.dorbeDor.Weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

/**
 * Shows a photo in a TouchImageView and crops the visible part to the
 * selected aspect ratio.
 */
public class BigPhoto extends Activity {
	/**
	 * Holds the photo the user positions. The crop reads its bitmap.
	 */
	private CopyOfTouchImageView user_Photo;
	private ImageView cut_boder;
	private ImageView imageView1;
	private String imgPath;
	private boolean firstIn = true;
	/**
	 * Chooses the crop ratio when textView2 is tapped. Values 1 and 2 give a square, and values
	 * outside 1 to 6 leave the ratio at 0.
	 */
	private int MODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cut_img);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry an "imgPath" extra. Without any extras, getExtras is
		// null.
		imgPath = bundle.getString("imgPath");

		user_Photo = (CopyOfTouchImageView) findViewById(R.id.user_Photo);
		cut_boder = (ImageView) findViewById(R.id.cut_boder);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		ViewTreeObserver vto = cut_boder.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// firstIn makes the frame square only on the first layout pass. The listener stays
				// registered but does nothing after that.
				if (firstIn) {
					firstIn = false;
					cut_boder.getLayoutParams().height = cut_boder.getWidth();
				}

			}
		});

		Bitmap bitmap = ImageScale.decodeSampledBitmapFromResource(imgPath,
				800, 800);

		ExifInterface ei;
		try {
			ei = new ExifInterface(imgPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only 90, 180 and 270 degree tags are handled, and every other value keeps the decoded
			// bitmap as it is. A 90 degree turn swaps width and height.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				Matrix rotateMatrix90 = new Matrix();
				rotateMatrix90.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), rotateMatrix90, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				Matrix rotateMatrix180 = new Matrix();
				rotateMatrix180.postRotate(180);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), rotateMatrix180, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				Matrix rotateMatrix270 = new Matrix();
				rotateMatrix270.postRotate(270);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), rotateMatrix270, true);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		user_Photo.setImageBitmap(bitmap);
		init();
	}

	private void init() {
		RelativeLayout cut1 = (RelativeLayout) findViewById(R.id.cut1);
		RelativeLayout cut2 = (RelativeLayout) findViewById(R.id.cut2);
		RelativeLayout cut3 = (RelativeLayout) findViewById(R.id.cut3);
		RelativeLayout cut4 = (RelativeLayout) findViewById(R.id.cut4);
		RelativeLayout cut5 = (RelativeLayout) findViewById(R.id.cut5);
		RelativeLayout cut6 = (RelativeLayout) findViewById(R.id.cut6);
		TextView textView2 = (TextView) findViewById(R.id.textView2);

		cut1.setOnClickListener(onCutBtnClickListener);
		cut2.setOnClickListener(onCutBtnClickListener);
		cut3.setOnClickListener(onCutBtnClickListener);
		cut4.setOnClickListener(onCutBtnClickListener);
		cut5.setOnClickListener(onCutBtnClickListener);
		cut6.setOnClickListener(onCutBtnClickListener);

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float weighRatio = 0;

				switch (MODE) {
				case 1:
					weighRatio = 1f;
					break;
				case 2:
					weighRatio = 1f;
					break;

				case 3:
					weighRatio = 2f / 3f;
					break;

				case 4:
					weighRatio = 4f / 5f;
					break;

				case 5:
					weighRatio = 9f / 16f;
					break;

				case 6:
					weighRatio = 10f / 16f;
					break;

				default:
					break;
				}

				Bitmap bp = user_Photo.getBitmap();

				// Width is the frame width and height is that width times the ratio. For example,
				// a 720 px frame in mode 3 gives 720 x 480.
				imageView1.setImageBitmap(cropBitmap(bp, cut_boder.getWidth(),
						(int) (cut_boder.getWidth() * weighRatio)));

			}

		});

	}

	private View.OnClickListener onCutBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Takes a band from the left edge, centred vertically. A 1000 px high bitmap cropped to 600
	 * starts at y = 200. Requests larger than the bitmap make createBitmap throw
	 * IllegalArgumentException.
	 */
	private Bitmap cropBitmap(Bitmap bitmap, int outerWidth, int outerHeight) {
		Bitmap resizedbitmap1 = Bitmap.createBitmap(bitmap, 0,
				(bitmap.getHeight() - outerHeight) / 2, outerWidth, outerHeight);
		return resizedbitmap1;
	}
}
