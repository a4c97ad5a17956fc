package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Mem_States;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the photo saved for the chosen layout, takes a message, uploads both, and opens a dialog
 * when the reply status is "200".
 */
public class Activity_Weather_Message extends FragmentActivity{

	
	public int FunctionSet = 0;
	private File imgFile;
	//動畫的物件
	static View_Loading view_Loading;	
	
	private int layoutNum = 1;
	private HttpUploadImg mHttpUploadImg;
	
	private Map<String, String> map;
	private Map<String, String> imgMap;
	private Dialog recordDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base111);
		init();
	}
	@SuppressLint("ClickableViewAccessibility")
	private void init(){
		TextView Return=(TextView)findViewById(R.id.Return);
		TextView Confirm=(TextView)findViewById(R.id.Confirm);
		TextView re_Take=(TextView)findViewById(R.id.re_Take);
		ImageView photo=(ImageView)findViewById(R.id.photo);
		final EditText editText1=(EditText)findViewById(R.id.editText1);
		
		Intent intent=this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
			layoutNum = bundle.getInt("layout", 1);
		imgFile = new File(getPath()+"/Layout_Img_"+layoutNum+".jpg");
		// decodeFile returns null for a missing or unreadable file, and the ImageView then shows
		// nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		photo.setImageBitmap(bitmap);
		
		/*取消設定活動*/
		Return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Activity_Weather_Message.this.finish();				
			}
		});
		
		/*確定設定活動*/
		Confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// The maps are rebuilt on every tap, so each upload sends the text as it is at
				// that moment.
				map=new HashMap<String,String>();
				map.put("apikey",new SP_Mem_States(Activity_Weather_Message.this).getKey());
				map.put("zonecode", "1_1001_0004_0005");
				map.put("message", editText1.getText().toString());
				
				imgMap=new HashMap<String,String>();
				imgMap.put("file",imgFile.getAbsolutePath());
				mHttpUploadImg = new HttpUploadImg(listener, map,imgMap);
				mHttpUploadImg.execute(URLManager.UPLOAD_IMG);				
			}
		});
		
		/*重新拍攝活動*/
		re_Take.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				Activity_Weather_Message.this.finish();				
			}
		});
		
	}
	protected static void StartLoading() {		 
		view_Loading.start();
	}	
	protected static void StopLoading() {		 
		view_Loading.stop();
	}	
	
	private OnCompleteListener listener = new OnCompleteListener() {
		@Override
		public void onComplete(String data) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.getString("status").equals("200")) {
					showDialogPlay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
	
	private void showDialogPlay() {
		recordDialog = new Dialog(this, R.style.draw_dialog);
		// A color of 0 is fully transparent, so only the dialog layout is drawn.
		recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		recordDialog.setContentView(R.layout.dialog_play);
		ImageView close = (ImageView) recordDialog.findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recordDialog.cancel();
			}
		});
		recordDialog.show();
	}	
	
	/**
	 * mkdirs also returns false when the folder already exists, so exists() decides. Null comes
	 * back only when the folder is absent and cannot be created.
	 */
	public String getPath() {
		File mediaStorageDir = new File(android.os.Environment
				.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
				"YesCache");
		if (mediaStorageDir != null) {
			if (!mediaStorageDir.mkdirs()) {
				if (!mediaStorageDir.exists()){
					return null;
				}
			}
		}			
		return mediaStorageDir.getAbsolutePath();
	}	
	
}
