/*
 * Lets the user frame a photo, crop it to one of six aspect ratios, and render eight overlay
 * variants of sample weather data onto the crop, each saved as a file in a shared pictures folder.
 * onCreate decodes the image path passed in the intent, applies EXIF rotation and shows the result
 * in the touch view. The cut buttons set MODE and resize the frame view to the matching ratio.
 * Confirm crops the view's bitmap to the frame's pixel size, stores it in the static cropBitmap,
 * and starts an ImageCreator whose background pass calls each createImageLayout method in turn;
 * every one of those methods reads cropBitmap, so it must be assigned before the task starts.
 */
package com.dorbeDor.Weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Activity_Crop_Photo extends Activity
{
	/**
	 * Cropped source shared by all eight layout methods; set on the UI thread in the Confirm
	 * handler just before the background task is started, and static, so it outlives this activity
	 * instance.
	 */
	public static Bitmap cropBitmap = null;
	/**
	 * Lets the global-layout listener resize the frame only on the first layout pass; later
	 * passes, including those caused by the cut buttons, leave the frame height alone.
	 */
	private boolean firstIn = true;
	
	/**
	 * Selected crop ratio, 1 to 6, matching the cut1 to cut6 buttons; the Confirm handler maps it
	 * to a height-to-width ratio, and the default of 1 means square.
	 */
	private int MODE = 1;
	private CopyOfTouchImageView user_Photo;
	/**
	 * Last task started by Confirm; kept so a second tap is ignored while a render is still
	 * pending or running.
	 */
	private ImageCreator imageCreator = null;
	private ImageView cut_boder;
	private String imgPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base19);

		Intent intent = getIntent();
		imgPath = intent.getExtras().getString("imgPath");

		user_Photo = (CopyOfTouchImageView)findViewById(R.id.user_Photo);
		cut_boder = (ImageView)findViewById(R.id.cut_boder);
		// The frame's width is only known after layout, so the initial square height is set from
		// inside a layout listener rather than directly in onCreate.
		ViewTreeObserver vto2 = cut_boder.getViewTreeObserver(); 
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{ 
			@Override 
			public void onGlobalLayout()
			{
				if(firstIn)
				{
					firstIn = false;
					// Makes the frame square on first layout, matching the default MODE of 1; for
					// example, a width of 720 px gives a height of 720 px.
					cut_boder.getLayoutParams().height = cut_boder.getWidth();
				}
			}
		});
		
		// Decodes the chosen file with a requested size of 800 by 800; the EXIF rotation below is
		// applied to this decoded bitmap, not to the file on disk.
		Bitmap bitmap = ImageScale.decodeSampledBitmapFromResource(imgPath, 800, 800);
	    // Only the 90, 180 and 270 degree EXIF tags are handled; any other tag, or a failure to read
	    // EXIF, leaves the decoded bitmap as it is.
	    try
	    {
	        ExifInterface ei = new ExifInterface(imgPath);
	        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        switch(orientation)
	        {
		        case ExifInterface.ORIENTATION_ROTATE_90:
		        	Matrix matrix = new Matrix();
		        	matrix.postRotate(90);
		        	// With filtering on, a 90 or 270 degree rotation swaps width and height, so a
		        	// 800 by 600 decode becomes 600 by 800.
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		        	break;
		        case ExifInterface.ORIENTATION_ROTATE_180:
		        	Matrix matrix1 = new Matrix();
		        	matrix1.postRotate(180);
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
		        	break;
		        case ExifInterface.ORIENTATION_ROTATE_270:
		        	Matrix matrix2 = new Matrix();
		        	matrix2.postRotate(270);
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);
		        	break;
	        }
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
		
		user_Photo.setImageBitmap(bitmap);
		
		init();
	}

	private void init()
	{
		RelativeLayout cut1 = (RelativeLayout)findViewById(R.id.cut1);
		RelativeLayout cut2 = (RelativeLayout)findViewById(R.id.cut2);
		RelativeLayout cut3 = (RelativeLayout)findViewById(R.id.cut3);
		RelativeLayout cut4 = (RelativeLayout)findViewById(R.id.cut4);
		RelativeLayout cut5 = (RelativeLayout)findViewById(R.id.cut5);
		RelativeLayout cut6 = (RelativeLayout)findViewById(R.id.cut6);
		
		TextView Confirm = (TextView)findViewById(R.id.Confirm);
		TextView re_Take = (TextView)findViewById(R.id.re_Take);
		TextView Return = (TextView)findViewById(R.id.Return);
		
		//設定事件
		cut1.setOnClickListener(onCutBtnClickListener);
		cut2.setOnClickListener(onCutBtnClickListener);
		cut3.setOnClickListener(onCutBtnClickListener);
		cut4.setOnClickListener(onCutBtnClickListener);
		cut5.setOnClickListener(onCutBtnClickListener);
		cut6.setOnClickListener(onCutBtnClickListener);

		// Crop height is the frame width times the ratio for MODE, so the crop has the same shape
		// as the frame the user sees.
		Confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ratios here mirror the fractions used for the frame height in
				// onCutBtnClickListener; for example, MODE 5 with a 720 px frame gives (int)(720 *
				// 9/16) = 405 px. Modes 1 and 2 are both square.
				float ratio = 0;
				switch(MODE)
				{
					case 1:
						ratio = 1;
						break;
					case 2:
						ratio = 1;
						break;
					case 3:
						ratio = (float)2/3;
						break;
					case 4:
						ratio = (float)4/5;
						break;
					case 5:
						ratio = (float)9/16;
						break;
					case 6:
						ratio = (float)10/16;
						break;
				}
				
				// Returns while a previous task is pending or running, so a double tap cannot
				// start a second render that would overwrite cropBitmap mid-run.
				if(imageCreator != null && imageCreator.getStatus() != AsyncTask.Status.FINISHED)
					return;
				cropBitmap = user_Photo.getBitmap();
				// Takes the frame width and the ratio-derived height, both in screen pixels, and
				// cuts them from the view's bitmap, vertically centred by cropBitmap.
				cropBitmap = cropBitmap(cropBitmap, cut_boder.getWidth(), (int)(cut_boder.getWidth() * ratio));
				// No completion listener is passed, so the only follow-up is the activity start in
				// onPostExecute.
				imageCreator = new ImageCreator(null);
				imageCreator.execute();
			}
		});

		re_Take.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 縣市.區域.度數.時間.日期
	 */
	private void createImageLayout1(String name_up, String name_bottom, String degree, String time, String date)
	{
		// Draws a translucent band along the bottom holding an icon, a thin vertical bar and two
		// text lines. All sizes come from the measured text height at size 35; for example, textH
		// 30 gives a 120 px band.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(35);
		
		int textH = getTextHeight("Some Text", paint);
		float h = textH * 4;

		// The colour string is in ARGB form, so the band is a black fill at partial alpha that
		// lets the photo show through.
		paint.setColor(Color.parseColor("#60000000"));
		Rect r = new Rect();
		r.left = 0;
		r.top = height - (int)h;
		r.right = width;
		r.bottom = height;
		c.drawRect(r, paint);

		paint.setColor(Color.WHITE);
		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		// Scales the icon uniformly so its width becomes h, the band height, then places its
		// top-left corner at x 20 on the top edge of the band.
		matrix.postScale(h / w, h / w);
		matrix.postTranslate(20, height - (int)h);
		c.drawBitmap(bitmap, matrix, paint);

		int line_width = 5;
		// A 5 px wide bar just right of the icon, inset 15 px from the band's top and bottom.
		r.left = 20 + (int)h;
		r.top = height - (int)h + 15;
		r.right = 20 + (int)h + line_width;
		r.bottom = height - 15;
		c.drawRect(r, paint);

		// The first line's baseline sits 40 px below the band top and the second line's baseline
		// 15 px above the image bottom; both start 20 px right of the bar.
		c.drawText(name_up + name_bottom + degree, 20 + (int)h + line_width + 20, height - (int)h + 25 + 15, paint);
		c.drawText(date + "  " + time, 20 + (int)h + line_width + 20, height - 15, paint);
		saveImage("Layout_Img_1.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數.時間.日期
	 */
	private void createImageLayout2(String name_up, String name_bottom, String degree, String time, String date)
	{
		// Builds a right-hand column whose width is the width of the date string; the time, names
		// and degree are each centred inside that column with (bund - width) / 2.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		// Icon width is six text heights at size 27, for example 6 * 25 = 150 px.
		float h = textH * 6;

		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();

		int bund = getTextWidth(date, paint);
		c.drawText(date, width - bund - 15, textH + 15, paint);
		
		int bund1 = getTextWidth(time, paint);
		// Each further line moves down one text height plus a further 15 px; the column's left
		// edge is width - bund - 15.
		c.drawText(time, width - bund - 15 + ((bund - bund1) / 2), (textH * 2) + 15 + 15, paint);
		
		int bund2 = getTextWidth(name_up, paint);
		c.drawText(name_up, width - bund - 15 + ((bund - bund2) / 2), (textH * 3) + 15 + 30, paint);
		
		int bund3 = getTextWidth(name_bottom, paint);
		c.drawText(name_bottom, width - bund - 15 + ((bund - bund3) / 2), (textH * 4) + 15 + 45, paint);
		
		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		matrix.postScale(h / w, h / w);
		// The icon is centred in the column and its top sits on the baseline of the second name
		// line.
		matrix.postTranslate(width - bund - 15 + ((bund - h) / 2), (textH * 4) + 15 + 45);
		c.drawBitmap(bitmap, matrix, paint);
		
		int bund4 = getTextWidth(degree, paint);
		// Degree baseline falls one text height below the icon's bottom edge.
		c.drawText(degree, width - bund - 15 + ((bund - bund4) / 2), (textH * 5) + 15 + 45 + h, paint);

		saveImage("Layout_Img_2.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數.時間.日期
	 */
	private void createImageLayout3(String name_up, String name_bottom, String degree, String time, String date)
	{
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		// Box height is 14 text heights and its width is textH * 19, because the multiply runs
		// before the divide; textH 30 gives a 570 by 420 px box centred in the image.
		int rectH = textH * 14;
		int rectW = textH * 14 * 19 / 14;
		paint.setColor(Color.parseColor("#60000000"));
		Rect r = new Rect();
		r.left = (width - rectW) / 2;
		r.top =  (height - rectH) / 2;
		r.right = (width - rectW) / 2 + rectW;
		r.bottom = (height - rectH) / 2 + rectH;
		c.drawRect(r, paint);

		paint.setColor(Color.WHITE);
		float h = textH * 6;
		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		
		// Text is drawn at size 31, but the spacing still uses textH measured at size 27.
		paint.setTextSize(31);

		int bounds = 20;
		// The upper part of the box, 17/29 of its height, holds the icon and the degree. The lower
		// part holds the two names on the left and the time and date right-aligned, each kept 20
		// px in from the box edge.
		c.drawText(name_up          ,(width - rectW) / 2 + bounds, (height - rectH) / 2 + bounds + (rectH * 17 / 29) + textH + 5, paint);
		c.drawText(name_bottom      ,(width - rectW) / 2 + bounds, (height - rectH) / 2 + rectH - bounds, paint);
		
		int bund = getTextWidth(time, paint);
		c.drawText(time        ,(width - rectW) / 2 + rectW - bund - bounds, (height - rectH) / 2 + (rectH * 17 / 29) + textH + bounds + 5, paint);
		
		int bund1 = getTextWidth(date, paint);
		c.drawText(date        ,(width - rectW) / 2 + rectW - bund1 - bounds, (height - rectH) / 2 + rectH - bounds, paint);

		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		float hh = bitmap.getHeight();
		matrix.postScale(h / w, h / w);
		// Icon sits 40 px in from the box's left edge and is centred vertically in the upper part,
		// plus 5 px.
		matrix.postTranslate((width - rectW) / 2 + 40, (height - rectH) / 2 + ( (rectH * 17 / 29) - h) / 2 + 5);
		c.drawBitmap(bitmap, matrix, paint);

		int bund3 = getTextHeight(degree, paint);
		int bund4 = getTextWidth(degree, paint);
		// Degree is right-aligned 60 px in from the box's right edge, and its baseline is placed
		// so the text is vertically centred in the upper part.
		c.drawText(degree	        ,(width - rectW) / 2 + rectW - 60 - bund4, (height - rectH) / 2 + ( (rectH * 17 / 29) - bund3) / 2 + 5 + bund3, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// Switching to a 5 px stroke turns the same rect into an outline around the whole box.
		c.drawRect(r, paint);

		// Redrawing the outline with its bottom moved up to the 17/29 split adds the divider line
		// between the two parts.
		r.bottom = (height - rectH) / 2 + (rectH * 17 / 29);
		c.drawRect(r, paint);
		
		saveImage("Layout_Img_3.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數.時間.日期
	 */
	private void createImageLayout4(String name_up, String name_bottom, String degree, String time, String date)
	{
		// Lays the text out on two rows whose lower baseline is height * 17/21, for example 850 px
		// on a 1050 px tall crop; names are left-aligned and the time and date right-aligned, each
		// 20 px from the edges.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		int rectH = textH * 14;
		int rectW = textH * 14 * 19 / 14;
		paint.setColor(Color.WHITE);

		float h = textH * 6;
		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		paint.setTextSize(31);
		
		int bounds = 20;
		int bundH = getTextHeight(time, paint);
		c.drawText(name_up          ,bounds, (height * 17 / 21) - bundH - bounds, paint);
		c.drawText(name_bottom      ,bounds, (height * 17 / 21) , paint);
		
		int bund1 = getTextWidth(time, paint);
		c.drawText(time        ,width - bund1 - bounds, (height * 17 / 21) - bundH - bounds, paint);
		
		int bund2 = getTextWidth(date, paint);
		c.drawText(date        , width - bund2 - bounds, (height * 17 / 21) , paint);

		int line_width = 5;
		Rect r = new Rect();
		r.left = bounds;
		// A 5 px horizontal line across the width, inset 20 px on each side, placed 40 px above
		// the upper row's area of two text heights.
		r.top  = (height * 17 / 21) - (bundH * 2) - 40 - line_width;
		r.right = width - bounds;
		r.bottom = (height * 17 / 21) - (bundH * 2) - 40;
		c.drawRect(r, paint);

		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		float hh = bitmap.getHeight();
		matrix.postScale(h / w, h / w);
		// Icon sits on top of the line, left-aligned at 20 px.
		matrix.postTranslate(bounds, (height * 17 / 21) - (bundH * 2) - 40 - line_width - h);
		c.drawBitmap(bitmap, matrix, paint);
		
		int bund = getTextHeight(degree, paint);
		// Degree starts 40 px plus the icon width in from the left, with a baseline chosen so the
		// text is centred vertically against the icon.
		c.drawText(degree,  40 + h, (height * 17 / 21) - (bundH * 2) - 40 - line_width - h + ((h - bund) / 2) + bund, paint);
		saveImage("Layout_Img_4.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數.時間.日期
	 */
	private void createImageLayout5(String name_up, String name_bottom, String degree, String time, String date)
	{
		// Stacks everything centred horizontally, building upward from the date baseline at height
		// * 94/105, for example 940 px on a 1050 px crop.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		float h = textH * 6;

		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		paint.setTextSize(31);
		
		int bounds = 12;		
		int tH = getTextHeight("14:38", paint);
		int bund = getTextWidth(name_up, paint);
		// Rows are spaced by the height of a digits-and-colon sample at size 31 plus multiples of
		// a 12 px gap.
		c.drawText(name_up          ,(width - bund) / 2,(height * 94 / 105) - (tH * 3) - bounds * 4, paint);
		
		int bund1 = getTextWidth(name_bottom, paint);
		c.drawText(name_bottom      ,(width - bund1) / 2, (height * 94 / 105) - (tH * 2) - bounds * 3, paint);
		
		int bund2 = getTextWidth(time, paint);
		c.drawText(time        ,(width - bund2) / 2, (height * 94 / 105) - tH - bounds, paint);
		
		int bund3 = getTextWidth(date, paint);
		c.drawText(date        ,(width - bund3) / 2, (height * 94 / 105) , paint);

		Rect r = new Rect();
		// A 5 px underline twice the icon width, centred, drawn above the four text rows.
		r.left = (int)(width - (h * 2)) / 2;
		r.top = (height * 94 / 105) - (tH * 4) - bounds * 6 - 5;
		r.right = (int)((width - (h * 2)) / 2 + (h * 2));
		r.bottom = (height * 94 / 105) - (tH * 4) - bounds * 6;
		c.drawRect(r, paint);
		
		int bund4 = getTextWidth(degree, paint);
		// Degree sits 24 px above the underline, and the icon is drawn above the degree.
		c.drawText(degree        ,(width - bund4) / 2, (height * 94 / 105) - (tH * 4) - bounds * 8 - 5, paint);

		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		float hh = bitmap.getHeight();
		matrix.postScale(h / w, h / w);
		// Icon is centred horizontally, and its bottom edge is 12 px above the degree's baseline.
		matrix.postTranslate( (width - h) / 2, ( (height * 94 / 105) - (tH * 4) - bounds * 9 - 5 - h));
		c.drawBitmap(bitmap, matrix, paint);
		saveImage("Layout_Img_5.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數
	 */
	private void createImageLayout6(String name_up, String name_bottom, String degree)
	{
		// Draws a coloured panel from the left edge holding the two names, a divider bar, the icon
		// and the degree, with its bottom edge at height * 88/105.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		float h = textH * 6;

		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		Matrix matrix = new Matrix();
		float w = bitmap.getWidth();
		float hh = bitmap.getHeight();
		paint.setTextSize(31);
		
		int tH = getTextHeight("14:38", paint);
		int bund1 = getTextWidth(name_bottom, paint);
		int bund = getTextWidth(name_up, paint);
		int bund4 = getTextWidth(degree, paint);
		
		// Panel height is two text rows plus 60 px.
		paint.setColor(Color.parseColor("#1b74a7"));
		Rect r = new Rect();
		r.left = 0;
		r.top = (height * 88 / 105) - 60 - (tH * 2);
		// The panel's right edge is the sum of the name_bottom width, the icon's unscaled bitmap
		// width, the degree width and fixed gaps.
		r.right = (int)(bund1 + 120 + 5 + w + bund4) ;
		r.bottom = (height * 88 / 105);
		c.drawRect(r, paint);

		paint.setColor(Color.WHITE);
		c.drawText(name_bottom      ,24, (height * 88 / 105) - 24, paint);
		// x = bund1 - bund + 24 makes name_up end at the same x as name_bottom, so the two names
		// are right-aligned to each other.
		c.drawText(name_up          ,bund1 - bund + 24,(height * 88 / 105) - 36 - tH, paint);
		
		// Vertical 5 px divider placed 24 px right of the names' right edge, inset 6 px from the
		// panel's top and bottom.
		r.left = bund1 + 48;
		r.top = (height * 88 / 105) - 60 - (tH * 2) + 6;
		r.right = bund1 + 48 + 5;
		r.bottom = (height * 88 / 105) - 6;
		c.drawRect(r, paint);
		
		c.drawText(degree        ,(int)(bund1 + 96 + 5 + w), (height * 88 / 105) - 24, paint);

		matrix.postScale(h / w, h / w);
		// Icon is placed 24 px right of the divider and centred vertically in the panel.
		matrix.postTranslate( (bund1 + 72 + 5), ( (height * 88 / 105) - 60 - (tH * 2)) + ((tH * 2) + 60 - h) / 2);
		c.drawBitmap(bitmap, matrix, paint);
		saveImage("Layout_Img_6.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數
	 */
	private void createImageLayout7(String name_up, String name_bottom, String degree)
	{
		// Pins the icon at the bottom left and a background strip, scaled to a fixed height,
		// beside it; the text is drawn over that strip.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(22);
		int textH = getTextHeight("Some Text", paint);

		float h = textH * 6;

		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		Bitmap bg = ((BitmapDrawable)getResources().getDrawable(R.drawable.style07_bg)).getBitmap();
		Matrix matrix = new Matrix();
		Matrix matrix1 = new Matrix();
		float w = bitmap.getWidth();
		paint.setTextSize(28);
		
		int bounds = 12;
		int tH = getTextHeight("14:38", paint);
		// Strip height is 2.5 icon widths; bgRate scales the drawable uniformly to that height,
		// keeping its aspect.
		float bgH = (h / 2 * 5f);
		float bgRate = bgH / bg.getHeight();
		
		matrix.postScale(h / w, h / w);
		matrix.postTranslate(bounds, (height - bgH));
		matrix1.postScale(bgRate, bgRate);
		// Strip starts one icon width plus two 12 px gaps from the left, and its bottom edge meets
		// the image's bottom edge.
		matrix1.postTranslate(h + bounds * 2, (height - bgH));
		
		c.drawBitmap(bg, matrix1, paint);
		c.drawBitmap(bitmap, matrix, paint);

		// Vertical spacing unit is 2/29 of the strip height; the degree baseline sits two units
		// above the bottom, and the names stack above it.
		int boundH = (int)((bgH * 2) / 29);
		paint.setTextSize(35);
		int h2 = getTextHeight("X", paint);
		// Text begins a third of the way across the scaled strip.
		c.drawText(degree      ,h + bounds * 2 + (((bg.getWidth() * bgRate) / 3)), height - (boundH * 2), paint);
		
		paint.setTextSize(28);
		c.drawText(name_bottom          ,h + bounds * 2 + (((bg.getWidth() * bgRate) / 3)),height - (boundH * 4) - h2, paint);
		c.drawText(name_up      ,h + bounds * 2 + (((bg.getWidth() * bgRate) / 3)),height - (boundH * 5) - h2 - tH, paint);
		saveImage("Layout_Img_7.jpg", newImage);
	}

	/**
	 * 縣市.區域.度數
	 */
	private void createImageLayout8(String name_up, String name_bottom, String degree)
	{
		// Places a background strip at the bottom-left corner, with the icon's right edge aligned
		// to the strip's scaled right edge and the icon raised half its width above the strip's
		// top.
		Bitmap.Config config = cropBitmap.getConfig();
		int width = cropBitmap.getWidth();
		int height = cropBitmap.getHeight();
		Bitmap newImage = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(newImage);
		c.drawBitmap(cropBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(27);
		int textH = getTextHeight("Some Text", paint);

		float h = textH * 6;

		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.layout01_weather_icon02)).getBitmap();
		Bitmap bg = ((BitmapDrawable)getResources().getDrawable(R.drawable.style08_bg)).getBitmap();
		Matrix matrix = new Matrix();
		Matrix matrix1 = new Matrix();
		float w = bitmap.getWidth();
		paint.setTextSize(28);
		
		int bounds = 12;
		int tH = getTextHeight("14:38", paint);
		// Strip height is 20/7 of the icon width; for example, an icon width of 150 gives about
		// 428.6 px.
		float bgH = (h * 20 / 7);
		float bgRate = bgH / bg.getHeight();
		matrix.postScale(h / w, h / w);
		matrix.postTranslate( (bg.getWidth() * bgRate) - h, (height - bgH) - (h / 2));
		matrix1.postScale(bgRate, bgRate);
		matrix1.postTranslate(0, (height - bgH));
		
		c.drawBitmap(bg, matrix1, paint);
		c.drawBitmap(bitmap, matrix, paint);

		paint.setTextSize(28);
		int bound = getTextWidth(name_bottom, paint);
		c.drawText(name_bottom      ,bounds, (height - bgH / 2) + 6 + tH, paint);

		int bound1 = getTextWidth(name_up, paint);
		// Names are centred about the strip's vertical midpoint, 6 px above and below it; name_up
		// is right-aligned to the end of name_bottom.
		c.drawText(name_up          ,bound - bound1 + bounds,(height - bgH / 2) - 6, paint);
		
		paint.setTextSize(40);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		int w2 = getTextWidth(degree, paint);
		// Bold 40 px degree, right-aligned to the strip's scaled right edge, with its baseline 24
		// px above the bottom.
		c.drawText(degree        ,bg.getWidth() * bgRate - w2, (height - 24), paint);
		saveImage("Layout_Img_8.jpg", newImage);
	}

	//==============================輔助函式==============================//
	private int getTextWidth(String text, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The returned width is measureText, the advance width including side bearings; the bounds
		// filled by the line before are not used in the result.
		int width = (int)paint.measureText(text);
		return width;
	}

	private int getTextHeight(String text, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Adds the descent below the baseline, bounds.bottom, to the full glyph height. For
		// example, bounds from -20 to 6 give 26 + 6 = 32.
		int height = bounds.bottom + bounds.height();
		return height;
	}

	private Bitmap cropBitmap(Bitmap bitmap, int width, int height)
	{
		Bitmap resizedbitmap1;
		// Centres the crop vertically: a 1000 px tall bitmap cut to 600 starts at row 200. If the
		// bitmap is shorter than the requested height, the offset is clamped to 0.
		int dif = (bitmap.getHeight() - height) / 2;
		if(dif < 0)
			dif = 0;
		// The crop always starts at column 0 and keeps the requested width and height unchanged.
		resizedbitmap1 = Bitmap.createBitmap(bitmap, 0, dif, width, height);
		return resizedbitmap1;
	}

	public String getPath()
	{
		// All layouts are written into a subfolder of the public pictures directory on external
		// storage.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YesCache");
		// mkdirs is true only when it creates the folder, and exists covers a folder that is
		// already there; if neither holds, the method returns null.
		if(dir == null || dir.mkdirs() || dir.exists())
			return dir.getAbsolutePath();
		return null;
	}

	private View.OnClickListener onCutBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each case stores the mode and sets the frame height to the same fraction of its
			// width that the Confirm handler later uses for the crop.
			switch(v.getId())
			{
				case R.id.cut1:
					MODE = 1;
					RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams.height = cut_boder.getWidth();
					cut_boder.setLayoutParams(mLayoutParams);
					break;
				case R.id.cut2:
					MODE = 2;
					RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams1.height = cut_boder.getWidth();
					cut_boder.setLayoutParams(mLayoutParams1);
					break;
				case R.id.cut3:
					MODE = 3;
					RelativeLayout.LayoutParams mLayoutParams2 = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams2.height = (cut_boder.getWidth() * 2 / 3);
					cut_boder.setLayoutParams(mLayoutParams2);
					break;
				case R.id.cut4:
					MODE = 4;
					RelativeLayout.LayoutParams mLayoutParams3 = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams3.height = (cut_boder.getWidth() * 4 / 5);
					cut_boder.setLayoutParams(mLayoutParams3);
					break;
				case R.id.cut5:
					MODE = 5;
					RelativeLayout.LayoutParams mLayoutParams4 = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams4.height = (cut_boder.getWidth() * 9 / 16);
					cut_boder.setLayoutParams(mLayoutParams4);
					break;
				case R.id.cut6:
					MODE = 6;
					RelativeLayout.LayoutParams mLayoutParams5 = (RelativeLayout.LayoutParams)cut_boder.getLayoutParams();
					mLayoutParams5.height = (cut_boder.getWidth() * 10 / 16);
					cut_boder.setLayoutParams(mLayoutParams5);
					break;
			}
		}
	};

	private void saveImage(String filename, Bitmap bitmap)
	{
		try
		{
			// Each layout has its own filename, so every run replaces the previous eight files.
			File file = new File(getPath(), filename);
			FileOutputStream fOut = new FileOutputStream(file);
			try
			{
				// The compressed data is written in PNG format whatever the file's extension.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

				fOut.flush();
			}
			finally
			{
				// The stream is closed even when compress or flush throws; IO errors are only
				// printed.
				fOut.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders all layouts off the UI thread and then opens the weather layout screen; it starts no
	 * work of its own in onPreExecute.
	 */
	public class ImageCreator extends AsyncTask<String, Void, String>
	{
		/**
		 * Optional callback run after the next screen is started; null when created from the
		 * Confirm handler.
		 */
		private OnCompleteListener listener;

		public ImageCreator(OnCompleteListener listener)
		{
			this.listener = listener;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url)
		{
			// The eight renders run one after another on the background thread with fixed sample
			// text; the degree text comes from a format resource filled with 36, and the last
			// three layouts take only the names and degree.
			createImageLayout1("台北市", "中山區", String.format(getResources().getString(R.string.Degree_Format), "36"), "14:38", "2014.11.13");
			createImageLayout2("台北市", "中山區", String.format(getResources().getString(R.string.Degree_Format), "36"), "14:38", "2014.11.13");
			createImageLayout3("台北市", "中山區", String.format(getResources().getString(R.string.Degree_Format), "36"), "14:38", "2014.11.13");
			createImageLayout4("台北市", "中山區", String.format(getResources().getString(R.string.Degree_Format), "36"), "14:38", "2014.11.13");
			createImageLayout5("台北市", "中山區", String.format(getResources().getString(R.string.Degree_Format), "36"), "14:38", "2014.11.13");
			createImageLayout6("高雄", "東沙群島", String.format(getResources().getString(R.string.Degree_Format), "36"));
			createImageLayout7("高雄", "東沙群島", String.format(getResources().getString(R.string.Degree_Format), "36"));
			createImageLayout8("高雄", "東沙群島", String.format(getResources().getString(R.string.Degree_Format), "36"));
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the next activity starts only after all
			// eight files have been written.
			Intent i = new Intent(getApplicationContext(), Activity_Weather_Layout.class);
			startActivity(i);

			if(listener != null)
				listener.onComplete(result);
		}
	}
}
