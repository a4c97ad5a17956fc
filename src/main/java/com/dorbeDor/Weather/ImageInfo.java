package com.dorbeDor.Weather;

/**
 * ImageFromDevice fills only path and takenTime. The other fields keep their defaults.
 */
public class ImageInfo {
	public String path;
	public long takenTime;
	public boolean isSelect;
	public String imagePath;
	public long id;
}
