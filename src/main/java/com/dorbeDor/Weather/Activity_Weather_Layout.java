/*
 * Shows eight numbered layout pages in a swipeable ViewPager, with a row of eight dot indicators
 * below it, and lets the user confirm one. Each page change fills the matching dot, hollows the
 * rest and records the page's 1-based number in layoutNum. Confirm starts Activity_Weather_Message
 * and passes that number under the "layout" extra. Return closes the screen.
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;

public class Activity_Weather_Layout extends FragmentActivity{
	static View_Loading view_Loading;
	public int FunctionSet = 0;
	
	
	/**
	 * Dot at index i stands for pager position i, so the array length must match the adapter's
	 * page count of 8.
	 */
	private ImageView dots[] = new ImageView[8];
	/**
	 * Number of the selected page, counted from 1. It starts at 1 because the first page is on
	 * screen before any selection event arrives.
	 */
	private int layoutNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base18);
		init();
	}// end OnCreate



	@SuppressLint("ClickableViewAccessibility")
	private void init(){
		
		final TextView 		Return = (TextView)findViewById(R.id.Return);
		final TextView 		Confirm = (TextView)findViewById(R.id.Confirm);
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		dots[0] = (ImageView) findViewById(R.id.dot1);
		dots[1] = (ImageView) findViewById(R.id.dot2);
		dots[2] = (ImageView) findViewById(R.id.dot3);
		dots[3] = (ImageView) findViewById(R.id.dot4);
		dots[4] = (ImageView) findViewById(R.id.dot5);
		dots[5] = (ImageView) findViewById(R.id.dot6);
		dots[6] = (ImageView) findViewById(R.id.dot7);
		dots[7] = (ImageView) findViewById(R.id.dot8);
		
		
		Return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Activity_Weather_Layout.this.getApplicationContext() , Activity_Weather_Message.class);
				Bundle bundle = new Bundle();
				// The receiving activity reads the choice under the key "layout", e.g. swiping to
				// the third page (position 2) sends 3.
				bundle.putInt("layout", layoutNum);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		LayoutAdapter mAdapter = new LayoutAdapter(fm);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Every dot is reset to hollow before the selected one is filled, so only one dot
				// is ever solid. For example, arg0 = 4 fills dots[4] and sets layoutNum to 5.
				for(int i = 0 ; i < dots.length ; i++){
					dots[i].setImageResource(R.drawable.circle_hollow_white);
				}
				dots[arg0].setImageResource(R.drawable.circle_solid_white);
				layoutNum=arg0+1;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	/**
	 * Supplies the pager's eight fragments. They are built up front with numbers 1 to 8, so pager
	 * position p shows fragment number p + 1.
	 */
	class LayoutAdapter extends FragmentPagerAdapter {
		LayoutFragment[] mLayoutFragment = new LayoutFragment[8];
		
		public LayoutAdapter(FragmentManager fm) {
			super(fm);
			mLayoutFragment[0] = LayoutFragment.newInstance(1);
			mLayoutFragment[1] = LayoutFragment.newInstance(2);

			mLayoutFragment[2] = LayoutFragment.newInstance(3);
			mLayoutFragment[3] = LayoutFragment.newInstance(4);

			mLayoutFragment[4] = LayoutFragment.newInstance(5);
			mLayoutFragment[5] = LayoutFragment.newInstance(6);

			mLayoutFragment[6] = LayoutFragment.newInstance(7);
			mLayoutFragment[7] = LayoutFragment.newInstance(8);
		}

		@Override
		public int getCount() {
			// Fixed count that must stay equal to the lengths of mLayoutFragment and dots.
			return 8;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment prebuilt for this position and only creates and caches one if
			// the slot is empty.
			return mLayoutFragment[position] != null ?
					mLayoutFragment[position] : (mLayoutFragment[position] = LayoutFragment.newInstance(position));
		}

	}

	/**
	 * Both helpers act on the static view_Loading field, so it must be assigned before either is
	 * called.
	 */
	protected static void StartLoading(){
		view_Loading.start();
	}
	
	protected static void StopLoading(){
		view_Loading.stop();
	}
	
}// end Class
