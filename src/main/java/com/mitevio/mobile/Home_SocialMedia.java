/*
 * Inflates the social-media strip, which has two buttons that each log a tracking id before
 * opening an external link. The Facebook button prefers the installed app and falls back to the
 * website, while the LINE button always opens its web link.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbeDor.apis.Api_Log;

public class Home_SocialMedia {
    Context mContext;
    View socialMediaView;

    public Home_SocialMedia(Context mContext) {
        this.mContext = mContext;
        init();
    }

    public View getView() {
        return socialMediaView;
    }

    private void init() {
        socialMediaView = LayoutInflater.from(mContext).inflate(R.layout.home_socialmedia, null);

        socialMediaView.findViewById(R.id.home_fbButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(1862);
                try {
                    mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));

                    mContext.startActivity(intent);

                } catch (Exception e) {

                    //跳到fb网站
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example"));

                    mContext.startActivity(intent);
                }
            }
        });

        socialMediaView.findViewById(R.id.home_lineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3060);
                // Started without any package check; the system picks whichever app handles the
                // link.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/ti/p/%40example")));
            }
        });
    }
}
