/*
 * Loads chat images and video thumbnails as bitmaps, scaling them against the screen size read
 * once in the constructor. localimage reads an image from the app's internal files folder, or
 * first downloads it there through a blocking PostToPath call. It then decodes a scaled copy, or
 * the full image when the name contains "big". Helpers copy files, fetch images over HTTP and
 * write bitmaps to disk as JPEG. getmp4Thumbnail chains bitmapToPath and revisionImageSize through
 * one shared scratch file named "bitmap".
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorbeDor.IM.PostToPath;
import com.dorbeDor.Toolkit.CompressPic;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Bitmap_compress {
	
	/**
	 * Screen size in pixels, measured once in the constructor; revisionImageSize scales against
	 * these.
	 */
	int width,height;
	
	Context c;
	
	/**
	 * The context must be an Activity, because the display metrics come from its window manager;
	 * any other Context fails the cast.
	 */
	public Bitmap_compress(Context c){
		this.c=c;
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率

        
        height = dm.heightPixels;
        width = dm.widthPixels;
	}
	/**
	 * 依比例缩小图片
	 */
	public Bitmap revisionImageSize(String path) {
		Bitmap bitmap;
	    BitmapFactory.Options op = new BitmapFactory.Options();
	    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
	    // decoded, so this first decode returns no bitmap.
	    op.inJustDecodeBounds = true;
	    bitmap = BitmapFactory.decodeFile(path, op); // 获取尺寸信息
	    float per;
	    // Landscape images fit half the screen width, the rest a quarter of its height; e.g. on a
	    // 1080x1920 screen a 4000x3000 photo gets per = 540/4000 = 0.135 and a 540x405 target,
	    // while a 3000x4000 photo gets per = 480/4000 = 0.12 and a 360x480 target.
	    if(op.outWidth>op.outHeight){//依尺寸来缩山尺寸
	    	 per = (float) (width/2) / op.outWidth;
	    }else{
	    	per=(float) (height/4) / op.outHeight;
	    }
	    op.outWidth = (int) (op.outWidth * per);// 按比例压缩之后图片的宽度
	    op.outHeight = (int) (op.outHeight * per);// 按比例压缩之后图片的高度
	    // The pixels come from CompressPic; extractThumbnail then scales and center-crops them to
	    // the computed size.
	    bitmap=new CompressPic().getSmallBitmap(path);
        Bitmap bm = ThumbnailUtils.extractThumbnail(bitmap, op.outWidth, op.outHeight);
		return bm;
	}


	/**
	 * Returns the image stored under name, downloading it first when absent. Names without "big"
	 * give a scaled copy and names containing it give the full image. The calling thread blocks
	 * while a download runs, and the result stays null when the server reply is not "OK".
	 */
	public Bitmap localimage(String name) throws InterruptedException, ExecutionException, JSONException {
		Bitmap bitmap=null;
		File file = new File(c.getFilesDir(), name);
		if (file.exists()) {
			if(name.indexOf("big")==-1){
				if(global.isTesting){
				Log.d("asd", "file.getPath()"+file.getPath());
				}
				bitmap = revisionImageSize(file.getPath());
			}
			else{// 原图
				if(global.isTesting){
				Log.d("asd", "file.getPath()1"+file.getPath());
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// An inSampleSize below 1 is treated as 1, so the file is decoded at full
				// resolution.
				options.inSampleSize = 0;
				bitmap=BitmapFactory.decodeFile(file.getPath(), options );
			}
		} else {
			SP_Mem_States sp = new SP_Mem_States(c);
	    	JSONObject jb=new JSONObject();
	    	jb.put("apikey",sp.getKey());
	    	if(name.indexOf("big")==-1){
	    		jb.put("action", "get_talk_sample_file");
	    		jb.put("talk_message_id", name);//下载小图
	    	}else{
	    		jb.put("action", "get_talk_file");
	    		// For a full image the message id is the part of the name before "big", e.g.
	    		// "123big" requests id "123".
	    		jb.put("talk_message_id", name.split("big")[0]);//下载原图
	    	}
	    	// PostToPath writes the downloaded bytes to the same file path that is decoded below.
	    	PostToPath pgf=new PostToPath(c,global.IMServer+"Files",jb,file.getPath());
	    	pgf.execute("");
	    	// get() waits for the task to finish, so this line blocks until the download ends.
	    	String is=pgf.get();
	    	if(is.equals("OK")){
	    		//载入到内部档案
	    		if(name.indexOf("big")==-1){
	    			bitmap = revisionImageSize(file.getPath());
	    		}else{
	    			bitmap =PathToBitmap(file.getPath());
	    		}
	    	}
		}
		return bitmap;
	}
	
	/**
	 * 档案拷贝
	 */
	public void PathToPath(String frompath, String topath) {
		// Copies the file in 1 KB chunks; a missing source or a write error is only logged, so the
		// caller gets no sign of failure.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			if(global.isTesting){
			Log.d("asd", "frompath   "+frompath+"   topath   "+topath);
			}
			in = new FileInputStream(frompath);
			out = new FileOutputStream(topath);
			int byteread = 0; // 读取的字节数
			byte[] buffer = new byte[1024];

			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}
	
	/**
	 * 档案拷贝; makeDirs also creates the missing folders of topath first (a save into a public
	 * folder, which may not exist yet).
	 */
	public void PathToPath(String frompath, String topath, boolean makeDirs) {
		if (makeDirs) {
			// getParentFile() is null for a bare file name, so topath must include a folder.
			new File(topath).getParentFile().mkdirs();
		}
		PathToPath(frompath, topath);
	}
	
	/**
	 * 将Path转换成Bitmap
	 */
	
	public Bitmap PathToBitmap(String path) {
		// Decodes at full size; BitmapFactory returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * 取得网络图档
	 */

	public Bitmap uriToBitmap(String imageUrl) {
		// Fetches the URL with a plain GET and decodes the body; any I/O error is logged and null
		// is returned.
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL newurl = new URL(imageUrl);
			if(global.isTesting){
			Log.d("CHI",imageUrl + "getBitmapFromURL");
			}
			conn = (HttpURLConnection) newurl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Bitmap拷贝到Path
	 */
	public void bitmapToPath(Bitmap b,String path){
		FileOutputStream out = null;
		try {
			// The JPEG bytes are built in memory first at quality 100, then copied to the file in
			// 1 KB chunks.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapdata = baos.toByteArray();
			ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
			out = new FileOutputStream(path);
			int byteread = 0; // 读取的字节数
			byte[] buffer = new byte[1024];
			
			while ((byteread = bs.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}
	
	/**
	 * Logs instead of throwing, so a finally block can still close the remaining streams.
	 */
	private static void closeQuietly(Closeable s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any RuntimeException is swallowed, so the result may be null, or the unscaled frame if the
	 * failure came after the frame was read.
	 */
	public  Bitmap getmp4Thumbnail(String mp4Path){
		Bitmap bitmap = null;   
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
	    try {     
	    retriever.setDataSource(mp4Path);   
	    bitmap = retriever.getFrameAtTime(3); //取第3微秒那格畫面，單位為微秒
	    // The frame goes through the scratch file because revisionImageSize reads bounds from a
	    // path; each call overwrites that same file.
	    bitmapToPath(bitmap, this.c.getFilesDir()+"/bitmap");
	    bitmap=revisionImageSize(this.c.getFilesDir()+"/bitmap");
	    } catch(RuntimeException ex) { 
	    } finally {     
	    try {      
	        retriever.release();     
	    } catch (RuntimeException | IOException ex) {
	    }
	    }
	    return bitmap;
	}
}
