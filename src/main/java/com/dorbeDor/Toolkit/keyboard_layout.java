package com.dorbeDor.Toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports soft keyboard show and hide by comparing each new height spec with
 * the height from the previous measure.
 */
public class keyboard_layout extends RelativeLayout {
	 private OnSoftKeyboardListener onSoftKeyboardListener;
	 private int shownHeight; // the height spec of the last shrink: the window with the keyboard over it

	    public keyboard_layout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public keyboard_layout(Context context) {
	        super(context);
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        if (onSoftKeyboardListener != null) {
	            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
	            // super.onMeasure runs after this check, so this is still the previous pass's
	            // height. A shrink (e.g. 1800 to 1000) counts as shown. A remeasure at that shown
	            // height (typing with the keyboard open) reports nothing. Anything else calls
	            // onHidden, an unchanged height too: the pass that grew the view back may have come
	            // from the measure cache without calling onMeasure.
	            int heightSize2 = getMeasuredHeight();
	            if (heightSize2 > heightSize) {
	                shownHeight = heightSize;
	                onSoftKeyboardListener.onShown();
	            } else if (heightSize != shownHeight) {
	                onSoftKeyboardListener.onHidden();
	            }
	        }
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }

	    public final void setOnSoftKeyboardListener(final OnSoftKeyboardListener l) {
	        onSoftKeyboardListener = l;
	    }

	    public interface OnSoftKeyboardListener {
	        /**
	         * 键盘被弹出
	         */
	        public void onShown();

	        /**
	         * 键盘被隐藏了
	         */
	        public void onHidden();
	    }
}
