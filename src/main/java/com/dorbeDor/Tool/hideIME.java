package com.dorbeDor.Tool;

import android.content.Context;

import com.dorbeDor.menu.Menu_Profile;

/**
 * Hides the soft keyboard of the given Activity's focused view, as Menu_Profile.hideIME does.
 */
public class hideIME {

	public hideIME(Context context) {
		Menu_Profile.hideIME(context);
	}
}
