package com.dorbeDor.Weather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	
	SurfaceHolder holder;
	Camera myCamera;
	Context context;
	
	public CameraSurfaceView(Context context) {
		super(context);
		  holder=getHolder();
          holder.addCallback(this);
          // PUSH_BUFFERS is required for camera preview on older Android versions and is ignored
          // on newer ones.
          holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
          this.context=context;
	}
	public CameraSurfaceView(Context context, AttributeSet attrs){
        super(context,attrs);
        holder=getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.context=context;
    } 
 
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){
 
			public void onAutoFocus(boolean arg0, Camera arg1) {
				
			}
 
    };
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	   // Depends on surfaceCreated having opened the camera first.
	   myCamera.startPreview();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder){
    	// Opens the camera only once per surface. surfaceDestroyed nulls the field so the camera
    	// reopens later.
    	if (myCamera == null){
 
    		try{
		            myCamera = Camera.open();
		            myCamera.setPreviewDisplay(holder);
		            // This turns only the preview. The "rotation" parameter below sets the
		            // orientation of the saved JPEG.
		            myCamera.setDisplayOrientation(90);
                    Camera.Parameters params = myCamera.getParameters();
                    params.set("rotation", 90);
                    params.set("orientation", "portrait");
                    params.setPictureFormat(PixelFormat.JPEG);
                    params.setFlashMode("off");
                    
                    myCamera.setParameters(params);
                    
    		}catch(IOException e){
    			myCamera.release();
    			myCamera = null;
    		}
    	}  	
	
    }
    public void traggerFocuse(){
    	// Cancels any pending focus before starting a new one.
    	myCamera.cancelAutoFocus();
    	myCamera.autoFocus(myAutoFocusCallback);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Releases the camera so other apps can use it, and clears the field for the next
    	// surfaceCreated.
    	myCamera.stopPreview();
        myCamera.release();
        myCamera = null;
   }
    Camera.PictureCallback rawCallback=new Camera.PictureCallback(){
        public void onPictureTaken(byte[] data, Camera camera) {
        
        }
        };
    
    Camera.ShutterCallback shutterCallback=new Camera.ShutterCallback(){
        public void onShutter() {
        }
        };
  
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        	try {
        		FileOutputStream outStream = new FileOutputStream(
        				String.format("/sdcard/d.jpg", System.currentTimeMillis()));
        		// Each capture overwrites the same file, and the callback always receives that
        		// path.
        		outStream.write(data);
        		outStream.close();
        		
        		if (mPictureTakeCallBack != null)
        			mPictureTakeCallBack.callBack(String.format("/sdcard/d.jpg"));
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} finally {
        		// Preview stops after takePicture, so it is restarted even when saving fails.
        		myCamera.startPreview();
        	}
        }
};
 
    public void captureImage(){    	
    	myCamera.takePicture(shutterCallback, rawCallback, mPicture);
    }
    
    public interface PictureTakeCallBack {
  		void callBack(String imgPath);
  	}

  	private PictureTakeCallBack mPictureTakeCallBack;
  	
  	public void setTakePictureCallBack(PictureTakeCallBack callBack) {
  		mPictureTakeCallBack = callBack;
  	}
}
