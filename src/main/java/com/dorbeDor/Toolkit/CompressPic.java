package com.dorbeDor.Toolkit;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorbeDor.Weather.ImageScale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Down-sampled decoding of pictures, and a smaller JPEG copy of a picture for upload.
 */
public class CompressPic {
	private static final int MAX_WIDTH = 480, MAX_HEIGHT = 800;

	Context context;
	String path;

	public CompressPic() {
	}

	public CompressPic(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * Decodes path at the largest power-of-two reduction that still covers 480x800; null when the
	 * file is not a picture.
	 */
	public Bitmap getSmallBitmap(String path) {
		return ImageScale.decodeSampledBitmapFromResource(path, MAX_WIDTH, MAX_HEIGHT);
	}

	/**
	 * A JPEG copy (quality 80) of the down-sampled picture in the cache folder; a file that is not a
	 * picture (e.g. a recording) comes back as it is.
	 */
	public File getFile() {
		File source = new File(path);
		Bitmap bitmap = getSmallBitmap(path);
		if (bitmap == null) return source;
		File small = new File(context.getCacheDir(), "small_" + source.getName());
		try {
			FileOutputStream out = new FileOutputStream(small);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return source;
		}
		return small;
	}
}
