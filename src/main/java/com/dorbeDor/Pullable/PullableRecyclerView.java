package com.dorbeDor.Pullable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView inside a PullToRefreshLayout. It may be pulled down when its top row shows
 * and pulled up when its last row shows, each only while allowed.
 */
public class PullableRecyclerView extends RecyclerView {
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    boolean canPullDown() {
        return canPullDown && !canScrollVertically(-1);
    }

    boolean canPullUp() {
        return canPullUp && !canScrollVertically(1);
    }
}
