/*
 * Photo picker that lists the device's images in a grid of square thumbnails, four per screen
 * width. ImageFromDevice supplies the list once in init. ImageAdapter shows a bitmap from
 * BitmapWorkerTask's memory cache when one exists and otherwise starts a background decode for the
 * cell. Tapping a cell opens Activity_Crop_Photo with the image path under "imgPath".
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;

import java.util.ArrayList;

public class Activity_Weather_Album extends FragmentActivity
{
    public int FunctionSet = 0;
    /**
     * Set at the end of init; getView applies it to each cell it creates.
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;
    /**
     * Never null after init, so the adapter can call size() and get() on it directly.
     */
    private ArrayList<ImageInfo> imageList;
    private int width;
    static View_Loading view_Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base16);
        init();
    }

    @SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
    private void init()
    {
        TextView Return = (TextView)findViewById(R.id.Return);
        GridView gridView1 = (GridView) findViewById(R.id.gridView1);
        ImageFromDevice mImageFromDevice = new ImageFromDevice(this);
		imageList = mImageFromDevice.getAllPhotoFromDevice();
		// A device with no photos gives null: show an empty grid.
		if (imageList == null) imageList = new ArrayList<ImageInfo>();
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

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width in pixels. For example, 1080 px gives cells of 1080 / 4 = 270 px, and integer
        // division drops any remainder.
        width = displaymetrics.widthPixels;
        gridView1.setAdapter(new ImageAdapter(this));
        gridView1.setOnItemClickListener
        (
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent myIntent = new Intent(getApplicationContext(), Activity_Crop_Photo.class);
                    Bundle bundle = new Bundle();
                    // Grid positions map straight onto imageList indexes, because the adapter
                    // returns item position as both item and id.
                    bundle.putString("imgPath", imageList.get(position).path);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                }
            }
        );
        // Square cells, four per screen width
        mImageViewLayoutParams = new AbsListView.LayoutParams(width / 4, width / 4);
    }

    /**
     * The adapter that backs the gridView.
     */
    private class ImageAdapter extends BaseAdapter
    {
        private final Context mContext;
        public ImageAdapter(Context context)
        {
            super();
            mContext = context;
        }

        @Override
        public int getCount()
        {
            // An empty list gives an empty grid.
            return imageList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container)
        {
            ImageView imageView;

            // Only newly created views get the scale type and square size; recycled views keep the
            // ones they were given.
            if (convertView == null)
            {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(mImageViewLayoutParams);
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            // Use the cached bitmap if there is one, otherwise decode it in the background
            if (BitmapWorkerTask.mMemoryCache != null)
            {
                if (BitmapWorkerTask.getBitmapFromMemCache(imageList.get(position).path) != null)
                {
                    imageView.setImageBitmap((BitmapWorkerTask.getBitmapFromMemCache(imageList.get(position).path)));
                }
                else
                {
                    loadBitmap(imageList.get(position).path, imageView);
                }
            }
            else
            {
                loadBitmap(imageList.get(position).path, imageView);
            }
            return imageView;
        }

        public void loadBitmap(String imgPath, ImageView imageView)
        {
            // A new task starts only when BitmapWorkerTask.cancelPotentialWork returns true for
            // this path and view.
            if (BitmapWorkerTask.cancelPotentialWork(imgPath, imageView))
            {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, imgPath);
                // The placeholder holds the task and is set on the view before execute, so the
                // view keeps a reference to the work started for it.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute();
            }
        }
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
