/*
 * Launches a system picker for one image, one video or either kind, using startActivityForResult
 * on the given activity. The result reaches that activity's onActivityResult under
 * REQUEST_PICK_IMAGE, REQUEST_PICK_VIDEO or a code chosen by the caller. On API 33 and up every
 * method uses MediaStore.ACTION_PICK_IMAGES, and below that they use ACTION_PICK on a MediaStore
 * content URI or ACTION_GET_CONTENT. A launch failure is caught and logged only when
 * global.isTesting is set, so the caller gets no result and no error. The static helpers report
 * the same API 33 split.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.dorbeDor.global.global;

/**
 * 照片選擇器工具類
 */
public class PhotoPickerHelper {
    
    private static final String TAG = "PhotoPickerHelper";
    
    // 請求碼
    public static final int REQUEST_PICK_IMAGE = 9001;
    /**
     * The two fixed codes differ so onActivityResult can tell image results from video results;
     * pickSingleMedia takes its code from the caller instead.
     */
    public static final int REQUEST_PICK_VIDEO = 9002;
    
    /**
     * Every launch goes through this activity, so results come back to it.
     */
    private Activity activity;
    
    public PhotoPickerHelper(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 單張圖片選擇
     * 使用 Photo Picker (API 33+) 或 ACTION_PICK
     */
    public void pickSingleImage() {
        if (global.isTesting) {
            Log.d(TAG, "📸 啟動圖片選擇器");
        }
        
        Intent intent;
        // TIRAMISU is API level 33, the first level with ACTION_PICK_IMAGES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ Photo Picker
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // With ACTION_PICK_IMAGES, the type limits the picker to images.
            intent.setType("image/*");
        } else {
            // 舊版本使用 ACTION_PICK
            intent = new Intent(Intent.ACTION_PICK, 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        
        // 僅顯示本地照片
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        
        try {
            // On success the result arrives with REQUEST_PICK_IMAGE; on failure nothing is
            // delivered.
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            if (global.isTesting) {
                Log.e(TAG, "啟動圖片選擇器失敗: " + e.getMessage());
            }
        }
    }
    
    /**
     * 單個影片選擇
     * 使用 Photo Picker (API 33+) 或 ACTION_PICK
     */
    public void pickSingleVideo() {
        if (global.isTesting) {
            Log.d(TAG, "📸 啟動影片選擇器");
        }
        
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ Photo Picker
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // The same picker action is used for video, and only the type narrows it to videos.
            intent.setType("video/*");
        } else {
            // 舊版本使用 ACTION_PICK
            intent = new Intent(Intent.ACTION_PICK, 
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        
        // 僅顯示本地影片
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        
        try {
            // The result arrives under REQUEST_PICK_VIDEO.
            activity.startActivityForResult(intent, REQUEST_PICK_VIDEO);
        } catch (Exception e) {
            if (global.isTesting) {
                Log.e(TAG, "啟動影片選擇器失敗: " + e.getMessage());
            }
        }
    }
    
    /**
     * 通用媒體選擇（圖片/影片）
     * 使用 Photo Picker (API 33+) 或 ACTION_GET_CONTENT
     */
    public void pickSingleMedia(int requestCode) {
        if (global.isTesting) {
            Log.d(TAG, "📸 啟動媒體選擇器");
        }
        
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ Photo Picker: it takes one image or video type, and with none it offers both
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            // 舊版本使用 ACTION_GET_CONTENT
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/* video/*");
            // The extra lists both kinds so that content providers can offer images and videos
            // together.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        
        // 僅顯示本地媒體
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        
        try {
            // The caller's code is passed through unchanged.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            if (global.isTesting) {
                Log.e(TAG, "啟動媒體選擇器失敗: " + e.getMessage());
            }
        }
    }
    
    /**
     * 檢查設備是否需要存儲權限
     * Photo Picker 不需要，但舊版本需要
     */
    public static boolean needsStoragePermission() {
        // Below API 33 this returns true, for example API 32 gives true and 33 gives false. It is
        // always the exact negation of isPhotoPickerAvailable.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }
    
    /**
     * 檢查 Photo Picker 是否可用
     */
    public static boolean isPhotoPickerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
