/*
 * Asks the server about the installed build by a GET whose path carries the platform and the major
 * and minor parts of versionName. The answer arrives through the given Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import java.util.HashMap;

public class Api_AppVersionCheck {
    Context mContext;
    Post_method post_method;

    public Api_AppVersionCheck(Context mContext, Post_method post_method) {
        this.mContext = mContext;
        this.post_method = post_method;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
            String version = info.versionName;
            // split takes a regex, so the dot is escaped. versionName needs at least one dot:
            // "5.12.3" gives ver[0] "5" and ver[1] "12", and the third part is not sent.
            String[] ver = version.split("\\.");

            // The map stays empty because every value is in the path.
            HashMap<String, String> map = new HashMap<>();

            new GetApi(mContext, String.format("%swebapi/member/v1/AppVersionCheck/android/%s/%s", global.getServerIP, ver[0], ver[1]), map, post_method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
