/*
 * Base activity that keeps a static list of its live instances and the name of the resumed one.
 * onCreate adds the instance, onDestroy and removeSelf take it out, and haveMainContext reports
 * whether any remain. onResume sets TopActivityName from the class's simple name and onPause
 * resets it to empty, so the name is non-empty only while a subclass is in the foreground.
 */
package com.dorbeDor.Tool;

import android.content.Context;
import android.os.Bundle;

import com.dorbeDor.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppManager extends BaseActivity {
	private static List<Context> contextStack;
	private static String TopActivityName = "";

	public AppManager() {
	}

	public void removeSelf() {
		if (contextStack.contains(this))
			contextStack.remove(this);
	}

	public static boolean haveMainContext() {
		return contextStack != null
				&& contextStack.size() >= 1;
	}

	public static String getTopActivityName() {
		return TopActivityName;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (contextStack == null) {
			contextStack = new ArrayList<Context>();
		}
		contextStack.add(this);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		// For example a subclass named Activity_Chat yields "Activity_Chat.Receiver".
		TopActivityName = (new StringBuilder()).append(getClass().getSimpleName()).append(".Receiver").toString();
	}

	//若切換到鎖屏之類的Activity也呼叫
	protected void onPause() {
		super.onPause();
		TopActivityName = "";
	}

	protected void onDestroy() {
		super.onDestroy();
		if (contextStack.contains(this))
			contextStack.remove(this);
	}

}
