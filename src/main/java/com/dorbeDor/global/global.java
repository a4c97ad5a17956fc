/*
 * Holds process-wide settings and helpers in static fields, so every caller shares one copy:
 * server base URLs that openTestapi rebuilds for the test or live host, ringtone tables, a
 * persistent install identity, the saved sort type, a login check, an MD5 hex helper, a request
 * header string and small Activity and vibration helpers. The derived URLs point at the live host
 * until isTestapi is set and openTestapi is called.
 */
package com.dorbeDor.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mitevio.mobile.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class global {
    public static String getServerIP = "https://api.jobsite.example/";
    public static String getTestServerIP = "https://testapi.jobsite.example/";
    public static boolean isTestapi;
    public static boolean isMbt2;
    final public static int Max_Search_History = 10;
    /**
     * The derived URLs are built once, when the class loads, by concatenating getServerIP, so a
     * later change to getServerIP alone does not reach them; openTestapi recomputes them.
     */
    public static String ServerIP = getServerIP + "webapi/api/";
    public static String ServerIP2 = "https://reg.jobsite.example/api/";
    public static String IMServer = getServerIP + "commonAPI/api/";
    public static String ReplyServer = getServerIP + "commonAPI/v1/Reply"; //通用回應api
    public static boolean isTesting = false; // APP是否在測試中 (打開則會釐出很多Log, 若要送版記得設定 isTesting 為 false)
    public static boolean isCompanyJobMode = false; // 公司人物件模式
    public static void enableCompanyJobMode() { isCompanyJobMode = true; }
    public static void resetToNormalMode() { isCompanyJobMode = false; }

    /**
     * Reassigns getServerIP from isTestapi, then rebuilds ReplyServer, ServerIP and IMServer from
     * it; set isTestapi first, because the flag is only read here. With isTestapi true, ServerIP
     * becomes the test host followed by webapi/api/.
     */
    public static void openTestapi() {
        if(isTestapi){
            getServerIP = getTestServerIP;
            ReplyServer = getServerIP + "commonAPI/v1/Reply";
            ServerIP = getServerIP + "webapi/api/";
            IMServer = getServerIP + "commonAPI/api/";
        }else{
            getServerIP = "https://api.jobsite.example/";
            ReplyServer = getServerIP + "commonAPI/v1/Reply";
            ServerIP = getServerIP + "webapi/api/";
            IMServer = getServerIP + "commonAPI/api/";
        }
    }

    public static String save_path = "login save_path"; // 登入保留字串

    /**
     * These are parallel arrays, where the sound at index i is shown under the name at index i, so
     * an added sound needs a name at the same index; for example, index 4 is R.raw.gergila, shown
     * as 哥吉拉.
     */
    public static int[] calldondon_id = {R.raw.yes123fx01, R.raw.yes123fx02, R.raw.yes123fx03, R.raw.yes123fx04, R.raw.gergila, R.raw.a01phone, R.raw.a02phone, R.raw.a03phone, R.raw.a04phone, R.raw.a05phone, R.raw.a06phone, R.raw.a07phone, R.raw.a08phone};
    public static String[] calldondon_name = {"鈴聲1", "鈴聲2", "鈴聲3", "鈴聲4", "哥吉拉", "鋼琴", "午後", "幻想", "思念", "朝氣", "滑稽", "發現", "風琴",};
    public static int[] messagedondon_id = {R.raw.message06, R.raw.message02, R.raw.message03, R.raw.message04, R.raw.message05, R.raw.message01, R.raw.message07, R.raw.message08, R.raw.message09, R.raw.message10};
    public static String[] messagedondon_name = {"鈴聲1", "鈴聲2", "鈴聲3", "鈴聲4", "鈴聲5", "鈴聲6", "鈴聲7", "鈴聲8", "鈴聲9", "鈴聲10"};

    /**
     * Cached by header_str; 0 and the empty string mean not yet read, so each value is filled on
     * the first call and then reused.
     */
    static int version = 0; //api 版本
    static String phone_model = ""; //手機型號
    static double nowVersion = 0; //版本號

    /**
     * Returns a random UUID that is created on the first call and saved under identity; commit
     * writes it synchronously, so later calls get the same value until app data is cleared.
     */
    public static String getIdentity(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String identity = preferences.getString("identity", null);

        if (identity == null)
            preferences.edit().putString("identity", identity = UUID.randomUUID().toString()).commit();
        return identity;
    }

    /**
     * The sort type lives in the private preferences file named test; getSortType falls back to 1
     * when nothing was saved.
     */
    public static void setSortType(Context c, String type) {
        SharedPreferences.Editor editor = c.getSharedPreferences("test", Context.MODE_PRIVATE).edit();
        editor.putString("SortType", type);
        editor.commit();
    }

    public static String getSortType(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("test", Context.MODE_PRIVATE);
        return prefs.getString("SortType", "1");
    }

    /**
     * Treats the user as logged in exactly when the key held by SP_Mem_States is not empty.
     */
    public static boolean CheckLogin(Context c) {
        SP_Mem_States mem_states = new SP_Mem_States(c);
        if (mem_states.getKey().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of plain as 32 lowercase hex characters.
     */
    public static String getrd(String plain) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        byte[] hash = null;
        try {
            hash = digest.digest(plain.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a padding 0: byte
            // 0x0a becomes 0a, not a, which keeps two characters per byte.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));

        }
        return hex.toString();
    }

    /**
     * This is an inner non-static class, so it needs an enclosing global instance. The Context
     * must be an Activity or the cast fails, and the getters return the size measured at
     * construction.
     */
    public class getWindow {
        DisplayMetrics displaymetrics;
        int width;
        int height;

        public getWindow(Context c) {
            displaymetrics = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }

        public int getHeight() {
            height = displaymetrics.heightPixels;
            return height;
        }

        public int getWidth() {
            width = displaymetrics.widthPixels;
            return width;
        }

    }

    /**
     * Builds a device string: SDK 30, model M and versionName 5.1 give
     * androidCL-version:30-phone_model:M-nowVersion:5.1. The versionName is parsed as a double.
     */
    public static String header_str(Context c) {
        if (version == 0)
            version = android.os.Build.VERSION.SDK_INT; //取得手機作業系統 版本
        if (phone_model.equals("")) {
            phone_model = android.os.Build.MODEL; //手機型號
        }
        if (nowVersion == 0) {
            PackageInfo pInfo = null;
            try {
                pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            nowVersion = Double.parseDouble(pInfo.versionName);
        }
        return "androidCL-version:" + version + "-phone_model:" + phone_model + "-nowVersion:" + nowVersion;
    }

    /**
     * True when the activity is null, finishing or destroyed, so callers can skip UI work on it.
     */
    public static boolean isDestroy(Activity activity) {
        return (activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Vibrates once, for a pushed message when message vibration is on.
     */
    public static void shock(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    // 取得本地 Google Analytics gaUserId
    public static String retrieveGaUserId(Context context) {
        // Returns null when no gaUserId has been stored; the value is logged only while isTesting
        // is on.
        SharedPreferences prefs = context.getSharedPreferences("GaUserIdPrefs", Context.MODE_PRIVATE);
        String gaUserId = prefs.getString("gaUserId", null);

        if(global.isTesting)
            Log.e("devlog", "(Global從SP取出)gaUserId: " + gaUserId);

        return gaUserId;
    }


}
