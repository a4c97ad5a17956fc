/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API. The SurfaceView's
 * holder callbacks open the camera, set focus, rotation, flash and picture size, and start the
 * preview. The shutter autofocuses and then captures into mPicture, which writes the JPEG to a
 * timestamped file and swaps the preview for that image with Cancel and Send choices. Send first
 * shrinks and EXIF-rotates the file in place through reFile, then either uploads it or returns its
 * path as the "Image" extra. The fields mCamera, cam and imageFile are shared by these callbacks,
 * so the camera buttons rely on surfaceCreated having opened mCamera.
 */
package com.dorbeDor.Pic_video;

import static android.hardware.Camera.getCameraInfo;
import static android.hardware.Camera.getNumberOfCameras;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.global.global;
import com.dorbeDor.menu.Menu_Profile_PostFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Take_Pitcure extends FragmentActivity implements SurfaceHolder.Callback,
		OnClickListener {

	SurfaceView SV;
	Camera mCamera;
	ImageButton IB_Take;
	/**
	 * Index passed to Camera.open and getCameraInfo; the switch button advances it and wraps it
	 * back to 0.
	 */
	int cam = 0;
	ImageView IV_Flash, IV_Change, IV_Pic;
	/**
	 * fromWeb comes from the intent extra of the same name; when true, Send uploads the picture
	 * instead of returning its path.
	 */
	boolean canFocus = true, fromWeb = false;
	/**
	 * Path of the last saved picture, set in mPicture and read by reFile, rotaingImageView, the
	 * Send result and the upload.
	 */
	String imageFile;
	LinearLayout LL_Flash;
	OrientationEventListener myOrientationEventListener;
	/**
	 * Device orientation in quarter turns, 0 to 3, written by the orientation listener and read
	 * when the shutter is pressed.
	 */
	int currentOrientation = 0;
	View_Loading VL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_profile_take_pitcure);

		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int arg0) {
				// arg0 is in degrees, or -1 when the orientation is unknown, such as when the
				// device lies flat; -1 is below 45, so it maps to 0. For example, 100 lies in
				// [45,135) and becomes 1.
				if (arg0 >= 315 || arg0 < 45)
					currentOrientation = 0;
				else if (arg0 >= 45 && arg0 < 135)
					currentOrientation = 1;
				else if (arg0 >= 135 && arg0 < 225)
					currentOrientation = 2;
				else if (arg0 >= 225 && arg0 < 315)
					currentOrientation = 3;
			}
		};
		myOrientationEventListener.enable();
		VL = new View_Loading(this);
		if (getIntent().getExtras() != null)
			fromWeb = getIntent().getExtras().getBoolean("fromWeb", false);
		init();
	}

	private void init() {
		findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		IB_Take = (ImageButton) findViewById(R.id.IB_Take);
		IB_Take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shutter stays disabled until the capture finishes, so repeated taps can't
				// queue a second takePicture; the write-failure path and surfaceCreated enable it
				// again.
				IB_Take.setEnabled(false);
				CameraInfo info = new CameraInfo();
				int degrees = 0;
				getCameraInfo(cam, info);
				Camera.Parameters parameters = mCamera.getParameters();
				// Picture rotation depends on the lens facing and the device orientation
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// For example, a front camera with the device upright (bucket 0) gives 270,
					// and the back camera in bucket 0 gives 90 through the else branch.
					switch (currentOrientation) {
					case 1:
						degrees = 180;
						break;
					case 2:
						degrees = 90;
						break;
					case 3:
						degrees = 0;
						break;
					default:
						degrees = 270;
						break;
					}
				} else {
					switch (currentOrientation) {
					case 1:
						degrees = 180;
						break;
					case 2:
						degrees = 270;
						break;
					case 3:
						degrees = 0;
						break;
					default:
						degrees = 90;
						break;
					}
					parameters.setRotation(90);
				}

				// setRotation asks the driver to rotate the JPEG or record the angle in its EXIF
				// header; reFile later reads that header.
				parameters.setRotation(degrees);
				mCamera.setParameters(parameters);
				// takePicture runs in the autofocus callback whether focus succeeded or not, so
				// the shot is taken once the focus attempt ends.
				mCamera.autoFocus(new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean arg0, Camera arg1) {
						mCamera.takePicture(null, null, mPicture);
					}
				});
			}

		});
		IV_Change = (ImageView) findViewById(R.id.IV_Change);
		IV_Flash = (ImageView) findViewById(R.id.IV_Flash);
		IV_Flash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash icon opens the mode menu, and each choice sets the mode, hides the
				// menu and shows the icon again with a drawable for that mode.
				IV_Flash.setVisibility(View.INVISIBLE);
				LL_Flash.setVisibility(View.VISIBLE);
			}
		});
		LL_Flash = (LinearLayout) findViewById(R.id.LL_Flash_Menu);
		findViewById(R.id.LL_Open).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCamera.stopPreview();
				Parameters para = mCamera.getParameters();
				para.setFlashMode(Parameters.FLASH_MODE_ON);
				mCamera.setParameters(para);
				mCamera.startPreview();
				IV_Flash.setImageResource(R.drawable.btn13_05);
				LL_Flash.setVisibility(View.INVISIBLE);
				IV_Flash.setVisibility(View.VISIBLE);

			}
		});

		findViewById(R.id.LL_Auto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Parameters para = mCamera.getParameters();
				para.setFlashMode(Parameters.FLASH_MODE_AUTO);
				mCamera.setParameters(para);
				IV_Flash.setImageResource(R.drawable.btn13_06);
				LL_Flash.setVisibility(View.INVISIBLE);
				IV_Flash.setVisibility(View.VISIBLE);

			}
		});
		findViewById(R.id.LL_Close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Parameters para = mCamera.getParameters();
				para.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(para);
				IV_Flash.setImageResource(R.drawable.btn13_04);
				LL_Flash.setVisibility(View.INVISIBLE);
				IV_Flash.setVisibility(View.VISIBLE);

			}
		});
		IV_Pic = (ImageView) findViewById(R.id.IV_Pic);
		SV = (SurfaceView) findViewById(R.id.SV);
		SurfaceHolder holder = SV.getHolder();
		// Camera opening and release happen in the surface callbacks below, so nothing
		// camera-related runs until the surface exists.
		holder.addCallback(this);
	}

	private PictureCallback mPicture = new PictureCallback() {

		public void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
			// The file name is the capture time to the second, so two shots in the same second
			// share one path, and the later write replaces the earlier file.
			File saveDir = new File(Environment.getExternalStorageDirectory()
					+ "/Yes123/DCIM");
			saveDir.mkdirs();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.US);
			imageFile = Environment.getExternalStorageDirectory()
					+ "/Yes123/DCIM/"
					+ sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
			File picFile = new File(imageFile);

			FileOutputStream fos = null;
			// takePicture stops the preview, so a failed write restarts it and re-enables the
			// shutter for another try, without showing the result screen.
			try {
				fos = new FileOutputStream(picFile);
				fos.write(paramArrayOfByte);
				fos.close();
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e2) {
					}
				}
				paramCamera.startPreview();
				IB_Take.setEnabled(true);
				return;
			}

			// Cancel and Send are wired only here, once a saved file exists for them to act on.
			findViewById(R.id.RL_Main).setVisibility(View.GONE);
			Glide.with(Take_Pitcure.this).load(picFile).into(IV_Pic);
			findViewById(R.id.LL_Cancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// 0 is RESULT_CANCELED, so the caller gets no image.
							Take_Pitcure.this.setResult(0);
							Take_Pitcure.this.finish();
						}
					});
			findViewById(R.id.LL_Send).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Both branches call reFile first, so the file that is uploaded or
							// returned is the shrunk, upright version written back to the same
							// path.
							if (fromWeb == true) {
								reFile();
								UpdateProfilePic();
							} else {
								reFile();
								Intent bIntent = new Intent();
								bIntent.putExtra("Image", imageFile);
								Take_Pitcure.this
										.setResult(Activity.RESULT_OK, bIntent);
								Take_Pitcure.this.finish();
							}
						}
					});
		}
	};

	public void reFile() {
		int inSampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions into options and decodes no pixels.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
		// The sample size gains one for each halving while the width is 2000 or more, and o2 adds
		// one more. For example, width 4000 halves to 2000 and then 1000, giving 3, so o2 uses 4.
		// Any width under 2000 uses 2. BitmapFactory rounds values that are not powers of two
		// down, so 3 decodes as 2.
		int width = options.outWidth;
		while (width >= 2000) {
			width /= 2;
			inSampleSize += 1;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = inSampleSize + 1;
		o2.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imageFile, o2);
		// The rotation reads the EXIF tag from imageFile before bitmapToPath overwrites that file,
		// so this order has to stay.
		bitmap = rotaingImageView(bitmap);
		bitmapToPath(bitmap, imageFile);
	}

	public Bitmap rotaingImageView(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The angle comes from the EXIF tag of the file at imageFile, not from the bitmap passed
		// in.
		matrix.postRotate(getBitmapDegree(imageFile));
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to an angle; normal, missing or mirrored tags
			// and an unreadable file all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public void bitmapToPath(Bitmap bitmap, String path) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// At quality 100 the whole image is re-encoded in memory first. The loop then writes
			// it in 1024-byte chunks, and finally closes the file even if a write throws. Errors
			// are only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					byteArrayOutputStream);
			InputStream inputStream = new ByteArrayInputStream(
					byteArrayOutputStream.toByteArray());
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
			} finally {
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceDestroyed releases the camera, so each new surface reopens the camera at index
		// cam and configures it again.
		canFocus = true;
		IB_Take.setEnabled(true);
		mCamera = Camera.open(cam);
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {

			// Show the flash button and start with the flash off
			IV_Flash.setVisibility(View.VISIBLE);
			Camera.Parameters para = mCamera.getParameters();
			para.setFlashMode(Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(para);
		}
		final int cameraCount = getNumberOfCameras();
		if (cameraCount > 1) {
			IV_Change.setVisibility(View.VISIBLE);
		}
		// The listener captures holder and cameraCount from this call and is set again each time
		// the surface is recreated.
		IV_Change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				canFocus = true;
				CameraInfo info = new CameraInfo();
				// Cycles through the camera indexes; with two cameras the index goes 0, 1, 0.
				cam++;
				if (cam >= cameraCount)
					cam = 0;
				// The current camera is stopped and released before Camera.open takes the next
				// one.
				mCamera.stopPreview();
				mCamera.release();
				mCamera = Camera.open(cam);
				getCameraInfo(cam, info);
				try {
					Camera.Parameters parameters = mCamera.getParameters();
					parameters.setPictureFormat(256);
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					mCamera.setParameters(parameters);
				} catch (Exception e) {
					// A failure setting the format or focus mode only clears canFocus, and the
					// setup carries on.
					canFocus = false;
				}
				try {
					Camera.Parameters params = mCamera.getParameters();
					// This sets 270 for the front lens and 90 for the back; the shutter replaces
					// it with a value from the device orientation.
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						params.setRotation(270);
					else
						params.setRotation(90);
					mCamera.setParameters(params);
					// The preview is turned 90 degrees for a portrait screen; an IOException from
					// setPreviewDisplay is ignored and the preview stays stopped.
					mCamera.setDisplayOrientation(90);
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
					mCamera.autoFocus(null);
				} catch (IOException exception) {

				}
				// The picture size is chosen for the newly opened camera after its preview starts.
				setCamera();
			}

		});

		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(256);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			canFocus = false;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			params.setRotation(90);
			mCamera.setParameters(params);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mCamera.autoFocus(null);
		} catch (IOException exception) {

		}
		setCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this call mCamera refers to a released camera until surfaceCreated opens a new
		// one.
		mCamera.release();
	}

	// Picks the largest supported picture size up to 8 megapixels
	private void setCamera() {
		Parameters params = mCamera.getParameters();
		List<Size> listPictureSizes = params.getSupportedPictureSizes();
		Iterator<Size> iterator = listPictureSizes.iterator();
		float bestSize = 0;
		while (iterator.hasNext()) {
			Size size = iterator.next();
			// The int product is widened to float, which is exact for any size below 16,777,216
			// pixels.
			float currSize = size.height * size.width;
			// The comparison is against the largest size picked so far, so the result is the largest size
			// within 8,000,000 pixels whatever the list order. For example, 4000x3000 (12,000,000)
			// is skipped and 3264x2448 (7,990,272) can be chosen.
			if (currSize <= 8000000
					&& currSize > bestSize) {
				params.setPictureSize(size.width, size.height);
				bestSize = currSize;
			}
		}
		// This writes back the last size chosen; if no size fits under the limit, the camera keeps
		// its current size.
		mCamera.setParameters(params);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Pairs with enable() in onCreate so the sensor listener stops with the activity.
		myOrientationEventListener.disable();
		super.onDestroy();
	}

	public void UpdateProfilePic() {
		VL.start();
		// Posts the file at imageFile to ServerIP plus "UploadResumeIMG"; the result string is
		// parsed as JSON with Status and Message keys.
		new Menu_Profile_PostFile(this, global.ServerIP + "UploadResumeIMG",
				imageFile) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (global.isTesting)
					Log.d("yabe.Take_Pitcure", result);
				try {
					JSONObject jo = new JSONObject(result);
					final String strStatus = jo.getString("Status");
					String strMsg = jo.getString("Message");
					// When Status equals the compared value, the activity returns RESULT_OK with
					// no data; any other Status shows Message in a dialog. Invalid JSON or a
					// missing key closes the screen with no result set, and VL.stop runs after
					// every branch.
					if (strStatus.equals("")) {
						Take_Pitcure.this.setResult(Activity.RESULT_OK);
						Take_Pitcure.this.finish();
					} else
						Take_Pitcure.this.showMessage(strMsg);
				} catch (JSONException e) {
					e.printStackTrace();
					Take_Pitcure.this.finish();
				}
				VL.stop();
			}
		}.execute("");
	}

	private void showMessage(String strMsg) {
		// The dialog's OK runs the base handler and then closes the activity.
		Dialog_B DB = new Dialog_B(this) {
			@Override
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				Take_Pitcure.this.finish();
			}
		};
		DB.setMessage(strMsg);
		DB.setPositive_BackgroundResource(R.drawable.btn01_24);
		DB.setPositiveText(R.string.Login_AddMember_OK);
		DB.openTwo(false);
		// Alpha 51 of 255 gives a black backdrop at about 20% opacity.
		DB.setDialogBackgroundColor(Color.argb(51, 0, 0, 0));
		DB.show();
	}
}
