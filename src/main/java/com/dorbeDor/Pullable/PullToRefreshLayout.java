package com.dorbeDor.Pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a PullableRecyclerView. Pulling the list down past a threshold at its top calls
 * onRefresh, pulling it up past the threshold at its bottom calls onLoadMore; the list stays
 * offset until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

        void onPullDown();
    }

    private OnRefreshListener mListener;
    private float lastY;
    // > 0 pulled down, < 0 pulled up
    private float offset = 0;
    private boolean pulling = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private final float trigger;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trigger = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void refreshFinish(int refreshResult) {
        refreshing = false;
        if (offset > 0) moveTo(0);
    }

    public void loadmoreFinish(int refreshResult) {
        loading = false;
        if (offset < 0) moveTo(0);
    }

    private PullableRecyclerView content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof PullableRecyclerView) return (PullableRecyclerView) v;
        }
        return null;
    }

    private void moveTo(float y) {
        offset = y;
        PullableRecyclerView content = content();
        if (content != null) content.setTranslationY(offset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PullableRecyclerView content = content();
        if (content == null || refreshing || loading) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (offset > 0 || (offset == 0 && dy > 0 && content.canPullDown())) {
                    if (offset == 0 && mListener != null) mListener.onPullDown();
                    moveTo(Math.max(0, offset + dy / 2));
                } else if (offset < 0 || (offset == 0 && dy < 0 && content.canPullUp())) {
                    moveTo(Math.min(0, offset + dy / 2));
                } else {
                    break;
                }
                if (!pulling) {
                    // the list stops scrolling and clicking while it is pulled
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) break;
                pulling = false;
                if (offset >= trigger) {
                    refreshing = true;
                    moveTo(trigger);
                    if (mListener != null) mListener.onRefresh(this);
                } else if (offset <= -trigger) {
                    loading = true;
                    moveTo(-trigger);
                    if (mListener != null) mListener.onLoadMore(this);
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
