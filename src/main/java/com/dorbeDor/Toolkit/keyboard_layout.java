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
	            // height. A shrink (e.g. 1800 to 1000) counts as shown. Anything else, including
	            // no change, calls onHidden on every measure.
	            int heightSize2 = getMeasuredHeight();
	            if (heightSize2 > heightSize) {
	                onSoftKeyboardListener.onShown();
	            } else {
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
