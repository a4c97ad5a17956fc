/*
 * Shows a full-size loading overlay with a looping three-frame animation over a parent view group
 * and removes it again. Each frame lasts 200 ms, so one cycle takes 600 ms. start() attaches the
 * overlay on top and starts the animation. stop() clears the showing flag and posts the removal to
 * the main thread. A start() that runs before that posted removal keeps the overlay on screen. The
 * Context constructor uses the activity window's decor view as the parent, so the overlay covers
 * the whole window.
 */
package com.dorbeDor.Tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitevio.mobile.R;

public class View_Loading
{
    ViewGroup RL_Main;
    LayoutInflater mInflater;
    AnimationDrawable animationDrawable;
    ImageView IV_Loading;
    View MainView;
    Activity act;
    /**
     * Written by start and stop and read by the posted removal, possibly from different threads;
     * volatile makes each write visible to that runnable.
     */
    private volatile boolean showing;

    @SuppressWarnings("deprecation")
    public View_Loading(Activity act,RelativeLayout RL_Main)
    {
        this.act = act;
        this.RL_Main = RL_Main;
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; start() supplies the layout params when it attaches the view.
        MainView = mInflater.inflate(R.layout.loading, null, false);
        IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);
        animationDrawable=new AnimationDrawable();
        animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_01), 200);  // First frame
        animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_02), 200);  // Second frame
        animationDrawable.addFrame(act.getResources().getDrawable(R.drawable.loading02_03), 200);  // Third frame
        // Not one-shot, so the animation loops until stop() is called.
        animationDrawable.setOneShot(false);
        IV_Loading.setImageDrawable(animationDrawable);
    }

    @SuppressWarnings("deprecation")
    public View_Loading(Context context)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.RL_Main = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = mInflater.inflate(R.layout.loading, null, false);
        IV_Loading = (ImageView) MainView.findViewById(R.id.IV_Loading);
        animationDrawable=new AnimationDrawable();
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_01), 200);  // First frame
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_02), 200);  // Second frame
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.loading02_03), 200);  // Third frame
        animationDrawable.setOneShot(false);
        IV_Loading.setImageDrawable(animationDrawable);
    }

    public void start()
    {
        showing = true;
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // addView throws if the view already has a parent, so removing it first lets start() be
        // called again while the overlay is showing.
        RL_Main.removeView(MainView);
        RL_Main.addView(MainView, params);
        MainView.bringToFront();
        // Swallow clicks so the views underneath stay untouchable while loading
        MainView.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            }
        );

        // Skips the restart when the animation is already running, such as after a second start().
        if(animationDrawable.isRunning() == false)
            animationDrawable.start();
    }

    public void stop()
    {
        showing = false;
        // The removal is posted to the main looper, so stop() may be called from any thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If start() ran after stop() but before this runnable, showing is true again and
                // the overlay stays.
                if (!showing)
                    RL_Main.removeView(MainView);
            }
        });
        animationDrawable.stop();
    }
}
