package com.dorbeDor.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll step to its listener, and tells it when the bottom of
 * the content has been reached.
 */
public class ScrollViewExt extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);

		void onScrollToButtom();
	}

	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener == null)
			return;
		scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		// The bottom is reached when the last child's bottom edge is no lower than the bottom of
		// the visible area.
		if (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			if (last.getBottom() - (getHeight() + getScrollY()) <= 0)
				scrollViewListener.onScrollToButtom();
		}
	}
}
