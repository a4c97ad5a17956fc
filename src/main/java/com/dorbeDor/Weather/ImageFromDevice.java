package com.dorbeDor.Weather;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class ImageFromDevice{
	
	private Uri images;
    private Cursor cur;
    private Context context;
	private String [ ] projection ={
           	MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN
    };
    
    
    public ImageFromDevice(Context con){
    	this.context = con;
    	images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	// Runs the query once in the constructor. Rows come newest DATE_TAKEN first.
    	cur = context.getContentResolver().query(images, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN+" DESC");
		
    }
    
    public ArrayList<ImageInfo> getAllPhotoFromDevice(){
    	String path;
		Long takenTime;
    	ArrayList<ImageInfo> list;
		// Returns null, not an empty list, when there are no rows. Each call rewinds to the first
		// row and rebuilds the list.
		if(cur.moveToFirst()){
			list = new ArrayList<ImageInfo>();	
			do{
				path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				// DATE_TAKEN is milliseconds since the epoch. A row with no value gets 0 and is kept.
				String taken = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
				takenTime = taken == null ? 0L : Long.parseLong(taken);
				ImageInfo mImageInfo = new ImageInfo();
				mImageInfo.path = path;
				mImageInfo.takenTime = takenTime;
				list.add(mImageInfo);
			}while(cur.moveToNext());
    	}else{
    		list = null;
    	}
		return list;	
    }
	
}
