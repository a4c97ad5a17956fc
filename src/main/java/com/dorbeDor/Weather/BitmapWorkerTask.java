package com.dorbeDor.Weather;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes one album thumbnail off the UI thread, keeps it in the shared memory cache, and shows it
 * if its cell still waits for this picture.
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
	/** Decoded thumbnails by path, up to an eighth of the app's memory; made by the first task. */
	public static LruCache<String, Bitmap> mMemoryCache;

	private final WeakReference<ImageView> imageViewReference;
	private final String path;
	private final int size;

	public BitmapWorkerTask(ImageView imageView, String path) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.path = path;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		size = lp != null && lp.width > 0 ? lp.width : 100;
		if (mMemoryCache == null) {
			mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
	}

	public static Bitmap getBitmapFromMemCache(String path) {
		return mMemoryCache.get(path);
	}

	/**
	 * False when the view already waits for this same path; otherwise cancels the view's earlier
	 * task, if any, and returns true.
	 */
	public static boolean cancelPotentialWork(String path, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (path.equals(task.path))
				return false;
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).getBitmapWorkerTask() : null;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return ImageScale.decodeSampledBitmapFromResource(path, size, size);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null)
			return;
		mMemoryCache.put(path, bitmap);
		ImageView imageView = imageViewReference.get();
		if (imageView != null && getBitmapWorkerTask(imageView) == this)
			imageView.setImageBitmap(bitmap);
	}
}
