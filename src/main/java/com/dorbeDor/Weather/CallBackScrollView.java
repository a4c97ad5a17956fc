package com.dorbeDor.Weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its vertical scroll position to the callback.
 */
public class CallBackScrollView extends ScrollView {

	public interface Scrollback {
		void onScroll(int y, int oldy);
	}

	private Scrollback scrollback;

	public CallBackScrollView(Context context) {
		super(context);
	}

	public CallBackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CallBackScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollCallback(Scrollback scrollback) {
		this.scrollback = scrollback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollback != null) {
			scrollback.onScroll(t, oldt);
		}
	}
}
