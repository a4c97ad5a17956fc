/*
 * Overlays a full-screen panel with a title and close button onto an activity's window instead of
 * opening a system dialog. The constructor inflates the layout once; callers fill the LV container
 * with addView and setTitle, then show attaches the panel to the root of the decor view and
 * dismiss detaches it. A static flag shared by every instance allows only one such panel to be
 * attached at a time. The close button and a released back key both dismiss and then notify the
 * listener, but only while isCancel is true.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

/**
 * 有題頭ImageButton
 */
public class Dialog_A {

    Context context;
    /**
     * show sets LastView to MainView, and dismiss removes it from whatever parent it has.
     */
    ViewGroup LastView, MainView, RootLayout;
    RelativeLayout.LayoutParams params;
    WindowManager WM;
    LayoutInflater mInflater;
    LinearLayout LV;
    boolean isCancel = true;
    boolean isPadded = false;
    /**
     * Static, so showing any instance blocks show on every other instance until one of them calls
     * dismiss.
     */
    static boolean is_showing = false;
    OnButtonClickListener Listeners;

    public interface OnButtonClickListener {
        /**
         * Both callers ignore the returned value.
         */
        public Object onClose_Press();
    }
    public Dialog_A(Context context) {
        super();

        this.context = context;
        init();
    }

    private void init() {
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        WM = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = (ViewGroup) mInflater.inflate(R.layout.dialog_a, null,
                false);
        MainView.setFocusable(true);

        LV = (LinearLayout) MainView.findViewById(R.id.LV);

        MainView.findViewById(R.id.IB_Close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (isCancel) {
                            dismiss();
                            // The listener runs after removal and after the static flag is
                            // cleared, so it may show another Dialog_A.
                            if(Listeners!=null)Listeners.onClose_Press();
                        }
                    }
                });


    }

    public void show() {
        if (is_showing) {
            return;
        }
        MainView.setFocusable(true);
        MainView.setFocusableInTouchMode(true);
        // The context must be an Activity; the panel goes onto the root of its window's decor
        // view, above the activity's content, and the MATCH_PARENT params make it fill the window.
        RootLayout = (ViewGroup) ((Activity) context).getWindow()
                .getDecorView().getRootView();
        RootLayout.addView(MainView, params);
        MainView.bringToFront();
        MainView.requestFocus();
        LastView = MainView;

        try{
        	LastView.setOnKeyListener(new View.OnKeyListener() {

        		public boolean onKey(View v, int keyCode, KeyEvent event) {

        			// Only the release of back is handled, and only when cancelable; returning
        			// false lets every other key event pass on.
        			if ((keyCode == KeyEvent.KEYCODE_BACK)
        					&& (event.getAction() == KeyEvent.ACTION_UP)
        					&& isCancel) {
        				dismiss();
        				if(Listeners!=null)Listeners.onClose_Press();
        				return true;
        			}
        			return false;
        		}
        	});
        }catch(Exception e){
        	
        }
        
        is_showing = true;

        RelativeLayout rl = (RelativeLayout) MainView.findViewById(R.id.RL);
        // The status bar height is added to the top padding once per instance, so showing the same
        // dialog again does not push its content further down.
        if (!isPadded) {
            rl.setPadding(rl.getPaddingLeft(),rl.getPaddingTop()+getStatusBarHeight(context), rl.getPaddingRight(), rl.getPaddingBottom());
            isPadded = true;
        }
    }

    public void dismiss() {
        ViewGroup vg = (ViewGroup) LastView.getParent();
        // The parent is null when the panel is not attached, such as on a second dismiss; the flag
        // is cleared either way.
        if (vg != null) {
            vg.removeView(LastView);
        }
        is_showing = false;
    }

    public void isCancelable(boolean b) {
        this.isCancel = b;
    }

    public void setOnClickLisetner(OnButtonClickListener onButtonClickListener) {
        this.Listeners = onButtonClickListener;
    }

    public void addView(View v, LinearLayout.LayoutParams p) {
        if (p == null) {
            // Default params give full width and content height.
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        LV.addView(v, p);
    }

    public void setTitle(String t) {
        ((TextView) MainView.findViewById(R.id.TV_Title)).setText(t);
    }

    public void setTitle(int t) {
        setTitle(context.getResources().getString(t));
    }
    
    public static int getStatusBarHeight(Context context) {
    	int result = 0;
        // Looks up the platform dimension by name; 0 is returned when no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
