/*
 * Inflates one photo cell for a grid of pictures or videos, loads its image with Glide and fixes
 * its height to the value passed in. The ch1 to ch4 overlay images mark the cell: ch1, ch2 and ch4
 * are switched together by isSelect and click, while ch3 is shown once, at build time, only when
 * the host is a Video_Path.
 */
package com.dorbeDor.Pic_video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;

public class Path_item {

	Context context;
	public View returnView;
	ViewGroup layout;
	ImageView imageView, ch1, ch2, ch3, ch4;
	int newHeight;

	public Path_item(Context context, int newHeight) {
		super();

		this.context = context;
		this.newHeight = newHeight;

		LayoutInflater inflater = LayoutInflater.from(context);
		returnView = (View) inflater.inflate(R.layout.im_photo_single, null);

		layout = (ViewGroup) returnView.findViewById(R.id.photo_bg);

		imageView = (ImageView) returnView.findViewById(R.id.photo_ImageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ch1 = (ImageView) returnView.findViewById(R.id.photo_chooseImg1);
		ch2 = (ImageView) returnView.findViewById(R.id.photo_chooseImg2);
		ch3 = (ImageView) returnView.findViewById(R.id.photo_chooseImg3);
		ch4 = (ImageView) returnView.findViewById(R.id.photo_chooseImg4);

		// Exact class comparison, so a subclass of Video_Path would not get ch3.
		if (context.getClass() == Video_Path.class)
			ch3.setVisibility(View.VISIBLE);

	}

	public void setImage(String ID) {

		if (ID != null){
			Glide.with(context)
				.load(ID)
				.into(imageView);
		}
		else
			imageView.setImageBitmap(null);

		// The height is reapplied on every setImage, so calling setImage after isLast restores the
		// full height.
		layout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, newHeight));
	}
	
	public void isSelect() {
		ch1.setVisibility(View.VISIBLE);
		ch2.setVisibility(View.VISIBLE);
		ch4.setVisibility(View.VISIBLE);
	}

	public void click() {
		// ch1's visibility stands for the whole marker set; this method always sets all three
		// together, so they stay in step.
		if (ch1.getVisibility() == View.GONE) {
			ch1.setVisibility(View.VISIBLE);
			ch2.setVisibility(View.VISIBLE);
			ch4.setVisibility(View.VISIBLE);
		} else {
			ch1.setVisibility(View.GONE);
			ch2.setVisibility(View.GONE);
			ch4.setVisibility(View.GONE);
		}
	}
	
	public void isLast(){
		// The cast truncates: newHeight 301 gives 180.6, applied as 180.
		layout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int)(newHeight*0.6)));
	}

}
