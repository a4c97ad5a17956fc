/*
 * Camera screen built around CameraSurfaceView. Tapping the preview calls traggerFocuse, and the
 * take_Photo button calls captureImage. When the view's callback delivers the saved image's path,
 * Activity_Crop_Photo opens with it under "imgPath", the same key the album picker uses. Return
 * finishes the screen.
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;

public class Activity_Weather_Camera extends FragmentActivity
{
    public int FunctionSet = 0;
    static View_Loading view_Loading;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base15);
        init();
    }

    @SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
    private void init()
    {
        TextView Return = (TextView)findViewById(R.id.Return);
        ImageView take_Photo = (ImageView)findViewById(R.id.take_Photo);
        // Declared final so the anonymous listeners below can use it.
        final CameraSurfaceView surfaceView1 = (CameraSurfaceView) findViewById(R.id.surfaceView1);
        surfaceView1.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    surfaceView1.traggerFocuse();
                }
            }
        );

        take_Photo.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    surfaceView1.captureImage();
                }
            }
        );

        Return.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            }
        );

        // The callback receives the path of the captured image and passes it on to the crop
        // screen.
        surfaceView1.setTakePictureCallBack
        (
            new CameraSurfaceView.PictureTakeCallBack()
            {
                @Override
                public void callBack(String path)
                {
                    Intent myIntent = new Intent(getApplicationContext(), Activity_Crop_Photo.class);
                    Bundle bundle = new Bundle();
                    // "imgPath" is the same key Activity_Weather_Album sends, so the crop screen
                    // gets its path the same way from either source.
                    bundle.putString("imgPath", path);
                    myIntent.putExtras(bundle);
                    // This screen is not finished here, so going back from the crop screen returns
                    // to the camera.
                    startActivity(myIntent);
                }
            }
        );
    }

    protected static void StartLoading()
    {
        view_Loading.start();
    }

    protected static void StopLoading()
    {
        view_Loading.stop();
    }

}
