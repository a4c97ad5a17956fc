package com.dorbeDor.Toolkit;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file, or of a folder with everything in it, as text in B, KB, MB or GB.
 */
public class FileSizeUtil {

	/** E.g. "512B", "1.50KB", "2.00MB". A missing path gives "0B". */
	public String getAutoFileOrFilesSize(String filePath) {
		long size = getSize(new File(filePath));
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) return size + "B";
		if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "MB";
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private long getSize(File f) {
		File[] children = f.listFiles();
		if (children == null) return f.length();
		long size = 0;
		for (File child : children) size += getSize(child);
		return size;
	}
}
