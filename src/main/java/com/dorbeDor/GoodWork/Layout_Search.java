/*
 * Shows a search screen with four tabs in front of an inner container, and swaps it into a host
 * RelativeLayout with the same fade-out and fade-in as the other layouts. All four tab layouts are
 * built once in init, except the condition tab, which do2 rebuilds each time. Tab 1 shows a custom
 * search and can be given a JSON payload through RefreshScreen. Tabs 2 to 4 switch only from
 * inside a Dialog_Please_Login callback. inWhere records the last tab, so each time the view is
 * re-added, AddView goes back to tab 2, 3 or 4.
 */
package com.dorbeDor.GoodWork;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Search.Layout_Search_Condition;
import com.dorbeDor.Search.Layout_Search_Custom;
import com.dorbeDor.Search.Layout_Search_Save_Job;
import com.dorbeDor.Search.Layout_Search_Trace;
import com.dorbeDor.Tool.Dialog_Please_Login;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.global.SP_Mem_States;

public class Layout_Search {
	public static int int_Layout_Search_Custom = 0;
	public static int int_Layout_Search_Condition = 1;

	Activity act;
	LayoutInflater mInflater;
	View MainView, View_Custom;

	RelativeLayout RL_Main, RL_Search;
	ImageView TV_F1, TV_F2, TV_F3, TV_F4;
	int ViewAlphaTime = 500;
	/**
	 * A pending payload for tab 1, consumed once by AddView and then set back to null.
	 */
	String json = null;
	Layout_Search_Custom LSC;
	Layout_Search_Condition LSD;
	Layout_Search_Save_Job LSSJ;
	Layout_Search_Trace LST;

	/**
	 * The last selected tab from 1 to 4. It stays 0 until setButton is first called.
	 */
	int inWhere = 0;
	SP_Mem_States sp;

	public Layout_Search(Activity activity, RelativeLayout RL_Main) {
		super();
		sp = new SP_Mem_States(activity);
		this.act = activity;
		this.RL_Main = RL_Main;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_search, null, false);
		init();
	}

	public void RefreshScreen(String json) {

		// Stored before the swap so that AddView, which may run only after the fade-out ends, can
		// see it.
		this.json = json;
		if (RL_Main.getChildCount() > 0) {
			RemoveView();
		} else {
			AddView();
		}

	}

	private void RemoveView() {

		AnimationSet animation = new AnimationSet(true);
		Animation fadeOut = new AlphaAnimation(1, 0);

		fadeOut.setDuration(ViewAlphaTime);
		animation.addAnimation(fadeOut);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {

				RL_Main.post(new Runnable() {

					public void run() {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RL_Main.removeAllViews();
								AddView();
							}
						});
					}
				});
			}
		});
		RL_Main.getChildAt(0).setVisibility(View.INVISIBLE);
		RL_Main.getChildAt(0).startAnimation(animation);
	}

	private void AddView() {
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		MainView.setVisibility(View.INVISIBLE);
		RL_Main.addView(MainView, tParams);

		AnimationSet animation = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(ViewAlphaTime);
		animation.addAnimation(fadeIn);

		MainView.setVisibility(View.VISIBLE);
		MainView.startAnimation(animation);

		// A pending payload forces tab 1. Because setButton(1) also sets inWhere to 1, the tab
		// check below is then skipped. For example, with inWhere 3 and a payload, tab 1 is shown
		// and do3 does not run.
		if (json != null) {
			setButton(1);
			LSC.show(json);
			json = null;
		}
		// Going back to tab 2, 3 or 4 goes through the login dialog again rather than showing the
		// tab directly.
		if (inWhere == 2) {
			do2();
		} else if (inWhere == 3) {
			do3();
		} else if (inWhere == 4) {
			do4();
		}
	}

	private void init() {
		RL_Search = (RelativeLayout) MainView.findViewById(R.id.RL_Main);

		// All four tab layouts draw into the same RL_Search container. The saved-job and trace
		// tabs also share the LL_Tab strip and the TV_Count label.
		LSC = new Layout_Search_Custom(act, RL_Search);
		LSD = new Layout_Search_Condition(act, RL_Search);
		LSSJ = new Layout_Search_Save_Job(act, RL_Search, (LinearLayout) MainView.findViewById(R.id.LL_Tab), (TextView) MainView.findViewById(R.id.TV_Count));
		LST = new Layout_Search_Trace(act, RL_Search, (LinearLayout) MainView.findViewById(R.id.LL_Tab), (TextView) MainView.findViewById(R.id.TV_Count));

		// json is still null at this point in construction, so the custom tab starts with no
		// payload.
		LSC.show(json);

		TV_F1 = (ImageView) MainView.findViewById(R.id.TV_F1);
		TV_F2 = (ImageView) MainView.findViewById(R.id.TV_F2);
		TV_F3 = (ImageView) MainView.findViewById(R.id.TV_F3);
		TV_F4 = (ImageView) MainView.findViewById(R.id.TV_F4);

		// Tab 1 looks selected at start, but inWhere stays 0 until a tab is chosen.
		TV_F1.setBackgroundResource(R.drawable.tab01_touch);
		TV_F1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setButton(1);
				LSC.show(json);
			}
		});

		MainView.findViewById(R.id.TV_F2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				do2();
			}
		});

		MainView.findViewById(R.id.TV_F3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				do3();
			}
		});

		MainView.findViewById(R.id.TV_F4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				do4();
			}
		});

	}

	private void do2() {

		new Dialog_Please_Login(act) {
			@Override
			public void checkLoginAfter() {
				setButton(2);
				// A new condition layout replaces the one from init each time. Tabs 3 and 4 reuse
				// their instances instead.
				LSD = new Layout_Search_Condition(act, RL_Search);
				LSD.show();
			}
		}.show();
	}

	private void do3() {
		new Dialog_Please_Login(act) {
			@Override
			public void checkLoginAfter() {
				setButton(3);
				LSSJ.show();
			}
		}.show();
	}

	private void do4() {

		new Dialog_Please_Login(act) {
			@Override
			public void checkLoginAfter() {
				setButton(4);
				LST.show();
			}
		}.show();

	}

	/**
	 * Each tab gets its touch drawable when it is POS and its plain button drawable otherwise. For
	 * POS 3, TV_F3 gets tab03_touch, while TV_F1, TV_F2 and TV_F4 get tab_btn05, tab_btn06 and
	 * tab_btn08. The keyboard is hidden on every switch.
	 */
	private void setButton(int POS) {
		inWhere = POS;
		new hideIME(act);
		TV_F1.setBackgroundResource(POS == 1 ? R.drawable.tab01_touch : R.drawable.tab_btn05);
		TV_F2.setBackgroundResource(POS == 2 ? R.drawable.tab02_touch : R.drawable.tab_btn06);
		TV_F3.setBackgroundResource(POS == 3 ? R.drawable.tab03_touch : R.drawable.tab_btn07);
		TV_F4.setBackgroundResource(POS == 4 ? R.drawable.tab04_touch : R.drawable.tab_btn08);

	}

}
