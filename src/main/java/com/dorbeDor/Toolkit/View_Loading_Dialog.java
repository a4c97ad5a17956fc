package com.dorbeDor.Toolkit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.mitevio.mobile.R;

/**
 * The loading animation of View_Loading as a full-screen dialog that can't be cancelled by the
 * user: show() / isShowing() / dismiss().
 */
public class View_Loading_Dialog extends Dialog {

	AnimationDrawable animationDrawable;

	public View_Loading_Dialog(Activity act) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.loading);
		setCancelable(false);
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_01), 200);
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_02), 200);
		animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_03), 200);
		animationDrawable.setOneShot(false);
		((ImageView) findViewById(R.id.IV_Loading)).setImageDrawable(animationDrawable);
	}

	@Override
	public void show() {
		super.show();
		animationDrawable.start();
	}

	@Override
	public void dismiss() {
		animationDrawable.stop();
		super.dismiss();
	}
}
