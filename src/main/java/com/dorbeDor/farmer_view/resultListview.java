package com.dorbeDor.farmer_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class resultListview extends ListView {
    public resultListview(Context context) {super(context);}
    public resultListview(Context context, AttributeSet attrs) {super(context, attrs);}
    public resultListview(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}

    // Measure with an unbounded height so every row is laid out (for use inside a scrolling parent)
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
        // that fits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
    }
}
