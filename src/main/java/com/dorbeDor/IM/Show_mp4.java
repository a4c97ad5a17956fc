/*
 * Plays a chat video and lets the user keep a copy of it. onCreate reads the path, file name and
 * message id from the intent extras and prunes private cache files older than seven days. A path
 * without "http" is played directly; otherwise the private cache copy is preferred, then the saved
 * public copy, and failing both the video is downloaded into the cache and played once the file
 * appears. The save button fetches the video again: from Android 10 it lands in the cache and is
 * copied into the shared video collection through MediaStore, and below that storage permission is
 * requested first and the download goes straight to the public path.
 */
package com.dorbeDor.IM;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_mp4 extends BaseActivity {
	// *************路徑*******************
	String path = "";
	/**
	 * Only the last path segment of the extra, used as the name in the cache, public and
	 * MediaStore locations alike.
	 */
	String file_name;
	String TalkMessage_ID;

	// ***************工具區******************
	VideoView video_player_view;

	/**
	 * Public saved copy; it must be set before init runs, because init hides the save button when
	 * this file exists.
	 */
	File file;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.im_show_video_layout);

		Activity_IM.IM_in_where = "Show";

		path = getIntent().getExtras().getString("path");
		// Stripping to the base name keeps directory parts out of every path built from it:
		// "clips/a.mp4" becomes "a.mp4", and a missing extra stays null.
		file_name = baseName(getIntent().getExtras().getString("file_name"));
		TalkMessage_ID = getIntent().getExtras().getString("TalkMessage_ID");

		// 公共目錄中已另存的檔案
		file = new File(global.save_path + file_name);

		// Must follow the assignment of file, which init reads; the pruning that comes next runs
		// before the cache lookup, so an expired cache copy is fetched again.
		init();

		// 清理舊的影片緩存
		cleanOldVideos();

		// 產生影片快取檔的路徑
		File tempFile = new File(
				getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES)
						+ "/" + file_name);

		// Any path lacking "http" anywhere goes to the player as a local file; with it, the
		// private cache is tried before the public copy, and a download starts only when neither
		// exists.
		if (path.indexOf("http") == -1) {
			video_player_view.setMediaController(new MediaController(this));
			video_player_view.setVideoPath(path);
			video_player_view.start();

		} else {
			// 如果本地有快取檔
			if (tempFile.exists()) {

				if (global.isTesting) {
					Log.d("Show_mp4", "從私有目錄播放: " + tempFile.getPath());
				}

				video_player_view.setMediaController(new MediaController(this));
				video_player_view.setVideoPath(tempFile.getPath());
				video_player_view.start();
			}
			// 如果公共目錄有檔案
			else if (file.exists()) {

				if (global.isTesting) {
					Log.d("Show_mp4", "從公共目錄播放: " + file.getPath());
				}

				video_player_view.setMediaController(new MediaController(this));
				video_player_view.setVideoPath(file.getPath());
				video_player_view.start();

			} else {
				// 下載影片並儲存到私有目錄（快取用途）
				if (global.isTesting) {
					Log.d("Show_mp4", "⬇️ 開始下載影片...");
				}

				downloadAndPlayVideo();
			}
		}
	}

	private static String baseName(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
	 * 下載影片並播放（儲存到私有目錄）
	 */
	private void downloadAndPlayVideo() {
		// 顯示下載中提示
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("下載影片中...請稍候...");
		progressDialog.setCancelable(false);
		// The spinner cannot be cancelled, so it stays up until onPostExecute or the JSON failure
		// branch dismisses it.
		progressDialog.show();

		// 下載到私有目錄
		final String videoPath = getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES)
				+ "/" + file_name;

		JSONObject jb = new JSONObject();
		try {
			jb.put("apikey", new SP_Mem_States(Show_mp4.this).getKey());
			jb.put("action", "get_talk_file");
			jb.put("talk_message_id", TalkMessage_ID);

			// The target is the same private cache path onCreate checks, so a later open of this
			// message plays from the cache instead of downloading.
			new PostToPath(Show_mp4.this, global.IMServer + "Files", jb,
					videoPath, true){
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					progressDialog.dismiss();

					// Success is judged only by the file existing afterwards, not by result; when
					// it is missing the viewer closes after the toast.
					File videoFile = new File(videoPath);
					if (videoFile.exists()) {
						if (global.isTesting) {
							Log.d("Show_mp4", "下載完成，開始播放");
						}

						// 播放影片
						video_player_view.setMediaController(new MediaController(
								Show_mp4.this));
						video_player_view.setVideoPath(videoPath);
						video_player_view.start();
					} else {
						Toast.makeText(Show_mp4.this, "影片下載失敗",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				}
			}.execute("");

		} catch (JSONException e) {
			progressDialog.dismiss();
			e.printStackTrace();
			Toast.makeText(Show_mp4.this, "下載影片失敗: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 清理超過 7 天的舊影片緩存
	 * 輕量級清理：每次打開影片時檢查
	 */
	private void cleanOldVideos() {
		File cacheDir = getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES);

		// getExternalFilesDir can return null when shared storage is unavailable, in which case
		// pruning is skipped.
		if (cacheDir == null || !cacheDir.exists()) {
			return;
		}

		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		// 7 days is 604,800,000 ms, which still fits in an int before the product is widened to
		// long.
		long maxCacheAge = 7 * 24 * 60 * 60 * 1000; // 7 天

		for (File file : files) {
			// Age counts from the last-modified time, so a file written eight days ago is deleted
			// even if it was watched today.
			long fileAge = currentTime - file.lastModified();
			if (fileAge > maxCacheAge) {
				file.delete();

				if (global.isTesting) {
					Log.d("Show_mp4", "清理舊影片: " + file.getName());
				}
			}
		}
	}

	private void init() {
		video_player_view = (VideoView) findViewById(R.id.video_player_view);

		// Orientation is checked only here, so the views with ids title and bl are hidden only
		// when the activity is created in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 橫向時全螢幕顯示
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.bl).setVisibility(View.GONE);
		}

		((ImageButton) findViewById(R.id.backBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// 如果公共目錄已有檔案，不顯示另存按鈕
		if (file.exists()) {
			((TextView) findViewById(R.id.sendBtn_text))
					.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.sendBtn_text))
				.setOnClickListener(new View.OnClickListener() {
					// From Android 10 the save needs no permission check; below that, the request
					// uses code 1987, which onRequestPermissionsResult matches to resume the save
					// once granted.
					public void onClick(View v) {
						// 在 Android 10 以上，使用 MediaStore API，不需要儲存權限
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							downloadAndSaveVideo();
							return;
						}

						// Android 10 以下，需要檢查儲存權限
						if (ActivityCompat.checkSelfPermission(
								Show_mp4.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
							ActivityCompat
									.requestPermissions(
											Show_mp4.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											1987);
						} else {
							downloadAndSaveVideo();
						}
					}
				});
	}

	/**
	 * 下載並保存影片到公共目錄
	 * 使用 MediaStore API 以兼容 Android 10+
	 */
	private void downloadAndSaveVideo() {
		// Same get_talk_file request as playback; after either download starts the save button is
		// hidden at once, and only the Android 10 branch shows it again on failure.
		JSONObject jb = new JSONObject();
		try {
			jb.put("apikey", new SP_Mem_States(Show_mp4.this).getKey());
			jb.put("action", "get_talk_file");
			jb.put("talk_message_id", TalkMessage_ID);

			// Android 10+ 使用 MediaStore API
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// 先下載到私有目錄
				String tempPath = getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES)
						+ "/" + file_name;

				// The file goes to the private cache first and is copied out only if onPostExecute
				// finds it there.
				new PostToPath(Show_mp4.this, global.IMServer + "Files", jb,
						tempPath, true) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						File tempFile = new File(tempPath);
						if (tempFile.exists()) {
							// 使用 MediaStore API 複製到公共目錄
							saveVideoWithMediaStore(tempFile);
						} else {
							Toast.makeText(Show_mp4.this, "下載失敗",
									Toast.LENGTH_SHORT).show();
							((TextView) findViewById(R.id.sendBtn_text))
									.setVisibility(View.VISIBLE);
						}
					}
				}.execute("");
			} else {
				// Android 10 以下，直接下載到公共目錄
				new PostToPath(Show_mp4.this, global.IMServer + "Files", jb,
						file.getPath(), true).execute("");
			}

			((TextView) findViewById(R.id.sendBtn_text)).setVisibility(View.GONE);

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(Show_mp4.this, "下載失敗: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 使用 MediaStore API 保存影片 (Android 10+)
	 * @param sourceFile 要保存的源檔案（應該已存在於私有目錄）
	 */
	private void saveVideoWithMediaStore(File sourceFile) {
		// 檢查源檔案
		if (!sourceFile.exists()) {
			Toast.makeText(Show_mp4.this, "影片檔案不存在", Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.sendBtn_text)).setVisibility(View.VISIBLE);
			return;
		}

		try {
			// 準備 MediaStore 內容值
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DISPLAY_NAME, file_name);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.RELATIVE_PATH,
					Environment.DIRECTORY_MOVIES + "/yes123");
			// IS_PENDING 1 keeps the new entry hidden from other apps until the copy finishes and
			// the flag is cleared below.
			values.put(MediaStore.Video.Media.IS_PENDING, 1);

			ContentResolver resolver = getContentResolver();
			Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// insert returns null when the provider refuses the row; that case toasts and shows
			// the save button again.
			Uri itemUri = resolver.insert(collection, values);

			if (itemUri != null) {
				// 複製文件
				try (OutputStream os = resolver.openOutputStream(itemUri);
					 FileInputStream fis = new FileInputStream(sourceFile)) {

					byte[] buffer = new byte[8192];
					int bytesRead;
					while ((bytesRead = fis.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
				} catch (Exception e) {
					// A failed copy removes the half-written entry, then rethrows to the outer
					// catch, which reports it and re-shows the button.
					resolver.delete(itemUri, null, null);
					throw e;
				}

				// 完成存儲
				values.clear();
				values.put(MediaStore.Video.Media.IS_PENDING, 0);
				// Clearing IS_PENDING publishes the item; the private cache copy is then deleted,
				// so a later open no longer finds it in the cache.
				resolver.update(itemUri, values, null, null);

				// 保存後刪除私有目錄的副本
				sourceFile.delete();

				Toast.makeText(Show_mp4.this, "影片已儲存", Toast.LENGTH_SHORT).show();

				if (global.isTesting) {
					Log.d("Show_mp4", "影片已儲存: " + itemUri.toString());
				}
			} else {
				Toast.makeText(Show_mp4.this, "儲存失敗", Toast.LENGTH_SHORT).show();
				((TextView) findViewById(R.id.sendBtn_text)).setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(Show_mp4.this, "儲存失敗: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.sendBtn_text)).setVisibility(View.VISIBLE);

			if (global.isTesting) {
				Log.e("Show_mp4", "儲存失敗", e);
			}
		}
	}

	/**
	 * Only delegates; the landscape hiding in init runs from onCreate alone.
	 */
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only code 1987 from the save button is handled; a grant resumes the save.
		if (requestCode == 1987) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (permissions[0]
						.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					downloadAndSaveVideo();
				}
			} else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (permissions[0]
						.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// 如果用戶在彈出權限對話框裡面點擊“禁止訪問”，這個方法將返回 false。
					// 如果設備規策禁止程序獲取該權限，這個方法也返回false , 同樣,
					// 在彈出權限對話框裡面第一次點選,這個方法也將返回false
					if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						// The dialog's OK opens this app's details page in system settings, where
						// the permission can be turned back on.
						Dialog_B dialog_B = new Dialog_B(this) {
							@Override
							protected void cancal_BtnListener() {
								super.cancal_BtnListener();
							}

							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();

								// 開啟本 App 的系統設定頁
								Intent mIntent = new Intent();
								mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								mIntent.addCategory(Intent.CATEGORY_DEFAULT);
								mIntent.setData(Uri.parse("package:"+ getPackageName()));
								// The settings screen starts in its own task, keeps no history
								// entry and stays out of recents.
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

								Show_mp4.this.startActivity(mIntent);
							}
						};

						dialog_B.setMessage("檔案存取權限已關閉，前往設定？");
						dialog_B.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						dialog_B.openTwo(true);
						dialog_B.show();
					}
				}
			}
		}
	}
}
