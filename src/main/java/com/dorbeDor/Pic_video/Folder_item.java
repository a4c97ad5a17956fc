/*
 * Inflates one row of the picture-folder lists and keeps handles to its views so callers can fill
 * in the folder name, picture count, selected count and a Glide-loaded thumbnail. Callers build
 * it, call the setters, then add returnView to the list.
 */
package com.dorbeDor.Pic_video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;

public class Folder_item {

	Context context;
	public View returnView;
	private TextView fileName, photoNum,msgNum;
	private ImageView imgpreview;
	private LinearLayout msgVB;



	@SuppressLint("InflateParams")
	public Folder_item(Context context) {
		super();

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the row's root layout params are left for the list to
		// assign.
		returnView = (View) inflater.inflate(R.layout.im_photo_item, null);
		
		fileName = (TextView) returnView.findViewById(R.id.photo_name);
		photoNum = (TextView) returnView.findViewById(R.id.photo_num);
		msgNum = (TextView) returnView.findViewById(R.id.msg_num);
		msgVB = (LinearLayout) returnView.findViewById(R.id.msg_VB);
		
		imgpreview = (ImageView) returnView.findViewById(R.id.phone_view);
		imgpreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

	}

	public void setImage(String ID) {
		
		Glide.with(context)
			.load(ID)
			.into(imgpreview);

	}

	public void setFileName(String FileName) {
		fileName.setText(FileName);
	}

	public void setNumPics(String NumPics) {
		photoNum.setText(NumPics);
	}
	
	public void setSelectNum(String SelectNum) {
		msgNum.setText(SelectNum);
	}
	
	/**
	 * This method only ever shows the badge, so it depends on each row being freshly inflated with
	 * the badge at its layout default.
	 */
	public void isSelect(int SelectNum) {
		if(SelectNum > 0)
			msgVB.setVisibility(View.VISIBLE);
	}
}
