/*
 * Builds one home-page banner view from a Home item. The view is sized to the full screen width,
 * with its height scaled by the item's height-to-width ratio. Its image is loaded with Glide,
 * using a GIF loader when the URL ends in "gif", and a tap logs the item's click ID and opens its
 * target URL. The context must be an Activity, because it is cast to one for the display metrics
 * and the destroyed check.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.global.global;

import java.lang.ref.WeakReference;

public class Home_Banner {
    Context mContext;
    View bannerView;
    /**
     * The image view is held weakly so that the banner does not keep it alive on its own.
     */
    WeakReference<ImageView> imageViewReference;
    Gson_Home_Info.Home item;

    public Home_Banner(Context context, Gson_Home_Info.Home item) {
        mContext = context;
        this.item = item;
        init();
    }

    public View getView() {
        return bannerView;
    }


    private void init() {


        bannerView = LayoutInflater.from(mContext).inflate(R.layout.home_banner, null);
        ImageView imageView = (ImageView) bannerView.findViewById(R.id.banner_imageView);

        imageViewReference = new WeakReference<>(imageView);

        //加上當前螢幕解析度

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;// 取得螢幕寬度

        // With a 1080-pixel-wide screen and a ratio of 0.5, rHeight becomes 540.
        float height = item.height / item.width;

        int rHeight = (int) (width * height);

        bannerView.setLayoutParams(new LinearLayout.LayoutParams(
                width, rHeight));

        // If the Activity is already gone, the banner is returned sized but with no click handler
        // and no image.
        if (global.isDestroy((Activity) mContext)) return;
        if (imageViewReference != null) {
            imageViewReference.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Api_Log(mContext).position_Tracking(item.clickID);
                    new open_browser_webview(mContext, item.toUrl);
                }
            });
            // The extension test is case-insensitive: "banner.GIF" and "banner.gif" both take the
            // GIF path.
            if (item.imageUrl.substring(item.imageUrl.length() - 3, item.imageUrl.length()).toLowerCase().equals("gif")) {
                Glide.with(mContext).asGif()
                        .load("https:" + item.imageUrl)
                        .fitCenter()
                        .into(imageViewReference.get());
            } else {
                Glide.with(mContext)
                        .load("https:" + item.imageUrl)
                        .fitCenter()
                        .into(imageViewReference.get());
            }

        }

    }


}
