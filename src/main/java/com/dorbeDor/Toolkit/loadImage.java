/*
 * An ImageView that loops three frames at 200 ms each from the moment it is built, and ties the
 * animation's running state to its visibility.
 */
package com.dorbeDor.Toolkit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mitevio.mobile.R;

/** 自定義Loading動畫*/
public class loadImage extends ImageView
{
    AnimationDrawable ad;

    public loadImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (ad == null)
        {
            ad = new AnimationDrawable();
            ad.addFrame(context.getResources().getDrawable(R.drawable.loading01_01), 200);
            ad.addFrame(context.getResources().getDrawable(R.drawable.loading01_02), 200);
            ad.addFrame(context.getResources().getDrawable(R.drawable.loading01_03), 200);

            ad.setOneShot(false);
        }
        setImageDrawable(ad);
        // The animation starts on construction. GONE stops it and VISIBLE restarts it.
        ad.start();
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // INVISIBLE and any other value change only the visibility, so the animation keeps
        // whatever running state it had.
        if (visibility == View.GONE)
            ad.stop();
        else if (visibility == View.VISIBLE)
            ad.start();
    }
}
