package com.dorbeDor.farmer_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitevio.mobile.R;

/**
 * A drawer whose content slides in from one side of this view and out again. The handle rides on
 * the content's inner edge and toggles the drawer when tapped. Attributes: handle and content
 * (ids of the two children) and direction (the way the drawer opens).
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
    public static final int TOP_TO_BOTTOM = 0, BOTTOM_TO_TOP = 1, LEFT_TO_RIGHT = 2, RIGHT_TO_LEFT = 3;
    private static final int DURATION = 300;

    private final int handleId, contentId, direction;
    private View handle, content;
    private boolean opened;
    /** How far the content is out, from 0 (closed) to 1 (opened). */
    private float shown;
    private ValueAnimator animator;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
        a.recycle();
        if (handleId == 0 || contentId == 0)
            throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs handle and content");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) animateClose();
                else animateOpen();
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void animateOpen() {
        slideTo(true);
    }

    public void animateClose() {
        slideTo(false);
    }

    private void slideTo(boolean open) {
        opened = open;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(shown, open ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                shown = (Float) va.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    private boolean vertical() {
        return direction == TOP_TO_BOTTOM || direction == BOTTOM_TO_TOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (vertical())
            measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(h - handle.getMeasuredHeight(), MeasureSpec.AT_MOST));
        else
            measureChild(content, MeasureSpec.makeMeasureSpec(w - handle.getMeasuredWidth(), MeasureSpec.AT_MOST), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
        int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
        // the content's inner edge, measured from the side it opens from
        int edge = Math.round((vertical() ? ch : cw) * shown);
        // the content is centred across the way it slides, the handle too
        int cx = (w - cw) / 2, cy = (h - ch) / 2;
        switch (direction) {
            case TOP_TO_BOTTOM:
                content.layout(cx, edge - ch, cx + cw, edge);
                handle.layout((w - hw) / 2, edge, (w + hw) / 2, edge + hh);
                break;
            case BOTTOM_TO_TOP:
                content.layout(cx, h - edge, cx + cw, h - edge + ch);
                handle.layout((w - hw) / 2, h - edge - hh, (w + hw) / 2, h - edge);
                break;
            case LEFT_TO_RIGHT:
                content.layout(edge - cw, cy, edge, cy + ch);
                handle.layout(edge, (h - hh) / 2, edge + hw, (h + hh) / 2);
                break;
            default:
                content.layout(w - edge, cy, w - edge + cw, cy + ch);
                handle.layout(w - edge - hw, (h - hh) / 2, w - edge, (h + hh) / 2);
                break;
        }
    }
}
