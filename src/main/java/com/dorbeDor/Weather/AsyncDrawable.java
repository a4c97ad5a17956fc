package com.dorbeDor.Weather;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Stands in an album cell while its picture decodes, and remembers which task is decoding it.
 */
public class AsyncDrawable extends BitmapDrawable {
	private final WeakReference<BitmapWorkerTask> taskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
		super(res, bitmap);
		taskReference = new WeakReference<BitmapWorkerTask>(task);
	}

	public BitmapWorkerTask getBitmapWorkerTask() {
		return taskReference.get();
	}
}
