/*
 * Persists app-wide flags and small values in the private "SP_First_Use" preferences, each getter
 * paired with a setter that writes with commit. It also tracks a downloadable picture.
 * checkImageData compares a version number against the stored one, downloads through Glide on a
 * background thread and copies the result into the app's external pictures directory. Only after
 * that does it record the version and file name, which getImageFile and getImageIsGif later read
 * back.
 */
package com.dorbeDor.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.mitevio.mobile.Activity_Home;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class SP_First_Use {

    Context context;
    SharedPreferences prefs;

    public SP_First_Use(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; every instance opens the same named preferences file, so
        // a value written through one instance is seen by the others.
        prefs = context.getSharedPreferences("SP_First_Use", 0);
    }

    /**
     * 設定是否是第一次進入的紀錄資料
     */
    public boolean getIsFirst() {
        // Defaults to true while the key is absent; setIsFirst only ever stores false, so once
        // called the flag stays false until the app data is cleared.
        return prefs.getBoolean("isFirst", true);
    }

    public void setIsFirst() {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored
        // here as in the other setters.
        prefs.edit().putBoolean("isFirst", false).commit();

    }
    /**
     * 設定是否檢查權限紀錄資料
     */
    public boolean getIsCheckSelfPermission() {
        return prefs.getBoolean("isCheckSelfPermission", true);
    }

    public void setIsCheckSelfPermission() {
        prefs.edit().putBoolean("isCheckSelfPermission", false).commit();

    }

    /**
     * 設定沒在載入
     */
    public void setNotLoading() {
        prefs.edit().putBoolean("IsLoading", true).commit();
    }


    /***   ---檢查APP版本    */
    //取得已記錄的版本
    public int getUpdate() {
        // With nothing stored, the default is one below Activity_Home.now_version: if now_version
        // is 5 a fresh install reads 4, which looks older than the running version until setUpdate
        // stores 5.
        return prefs.getInt("Update", Activity_Home.now_version - 1);
    }

    //記錄目前的版本
    public void setUpdate() {
        prefs.edit().putInt("Update", Activity_Home.now_version).commit();
    }


    /***   ---搜尋選單的高度紀錄（復原搜尋選單的高度）    */
    //取得搜尋選單的高度
    public int getHeader_height() {
        // 0 means no height has been recorded yet.
        return prefs.getInt("Header_height", 0);
    }

    //設定搜尋選單的高度
    public void setHeader_height(int header_height) {
        prefs.edit().putInt("Header_height", header_height).commit();

    }


    /***   ---Activity_Home 滑動列表的高度紀錄    */
    //取得Activity_Home 滑動列表的高度紀錄
    public int getScroll_height() {
        return prefs.getInt("Scroll_height", 0);
    }

    //設定Activity_Home 滑動列表的高度紀錄
    public void setScroll_height(int scroll_height) {
        prefs.edit().putInt("Scroll_height", scroll_height).commit();

    }

    /***   --- 圖片    */
    //取得 圖片的版本
    public int getImageVersion() {
        // The default 0 means any positive version passed to checkImageData triggers a download
        // until one has been saved.
        return prefs.getInt("ImageVersion", 0);
    }

    //設定 圖片的版本
    public void setImageVersion(int ImageVersion) {
        prefs.edit().putInt("ImageVersion", ImageVersion).commit();
    }

    //取得 圖片是不是gif檔
    public Boolean getImageIsGif() {
        // For example "banner.GIF" yields "gif" and returns true; with no name stored, the empty
        // default returns false.
        String get_file_name = prefs.getString("ImageFile", "");
        // Only the last three characters are compared, ignoring case; a stored name shorter than
        // three characters is not a gif.
        if (get_file_name.length() < 3)
            return false;
        String s_extension = get_file_name.substring(get_file_name.length() - 3, get_file_name.length()).toLowerCase();
        if(s_extension.equals("gif"))
            return true;
        else
            return false;
    }

    //取得圖片檔案
    public File getImageFile() {
        String get_file_name = prefs.getString("ImageFile", "");
        // The stored name is appended directly to the directory path string, exactly as
        // checkImageData builds its destination, so both resolve to the same file.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + get_file_name);
    }

    //設定 圖片的檔名
    public void setImageFileName(String ImageFile) {
        prefs.edit().putString("ImageFile", ImageFile).commit();
    }

    //檢查網路上的圖片版本是否已更新
    public void checkImageData(final int imageVersion, final String image_id, final String fileName) {
        //第一步檢查新的版本是否大於舊的版本
        int old_version = getImageVersion();
        // Equal or lower versions do nothing, so repeating a call with the already stored version
        // costs no download.
        if(old_version < imageVersion){
            //第二步我們把更新檔讓使用者載下來並寫到檔案
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // downloadOnly(...).get() blocks until the download ends, which is why
                        // this runs on its own thread; it throws ExecutionException if the load
                        // fails and InterruptedException if the wait is interrupted.
                        File cacheFile = Glide.with(context).load(image_id).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + fileName);
                        Log.e("devlog", "path: " + path);
                        // copy catches its own errors, so a failed or partial copy shows up only
                        // as the size mismatch checked below.
                        copy(cacheFile, path);
                        //第三步我們需要把更新的版本與檔名儲存下來
                        // Saved only once the copy has written a file of the downloaded size.
                        if (path.length() == cacheFile.length()) {
                            setImageVersion(imageVersion);
                            setImageFileName(fileName);
                        }
                    } catch (ExecutionException e) {
                        // On either failure nothing is saved, so the stored version stays old and
                        // the next call with the same imageVersion retries the download.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    /**
     * 判斷是不是第一次登入
     */
    public boolean is_first_login() {
        // Reads and clears in one call: the first call ever returns true and stores false, and
        // every later call returns false, so a caller must keep the result rather than ask twice.
        if (prefs.getBoolean("first_login", true)) {
            prefs.edit().putBoolean("first_login", false).commit();
            return true;
        } else
            return false;
    }

    /**
     * Copies in 1024-byte chunks; opening FileOutputStream truncates an existing dst first.
     * Exceptions are printed and not rethrown, so callers can only tell success by inspecting the
     * result.
     */
    public void copy(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
