package com.dorbeDor.Weather;

import android.os.Environment;

import com.dorbeDor.global.global;

import java.io.File;

/**
 * Points at the shared YesCache folder under public Pictures.
 */
public class DiskCache {
	private File cacheDir;

	public DiskCache() {
		cacheDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"YesCache");

		if (cacheDir != null) {
			if (global.isTesting) {
				android.util.Log.d("", "WWWE");
			}
			// mkdirs returns false when the folder already exists, so exists() separates that case
			// from a real failure. Either way, only test builds log it.
			if (!cacheDir.mkdirs()) {
				if (global.isTesting) {
					android.util.Log.d("", "WWWR    " + cacheDir.getAbsolutePath());
				}
				if (!cacheDir.exists()) {
					if (global.isTesting) {
						android.util.Log.d("", "WWWV");
					}
				}
			}
		}
	}

	/**
	 * maps a path to a cache file named by the path's hash code
	 * 
	 * @param path
	 * @return
	 */
	public File getImageCache(String path) {
		// The name is the decimal hashCode and can be negative, like "-12345". Different paths can
		// map to the same file, and no file is created here.
		String filename = String.valueOf(path.hashCode());
		File imagefile = new File(cacheDir, filename);
		return imagefile;
	}
}
