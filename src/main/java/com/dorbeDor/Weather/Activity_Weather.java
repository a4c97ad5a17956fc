/*
 * Weather screen with a bar of four tabs and a shared loading overlay. FunctionSet holds the
 * selected tab. Each tab's touch listener shows a pressed look on press and restores the normal
 * look on release unless that tab is selected. Each tab's click listener calls setFunction, which
 * resets all tabs and then highlights the chosen one. Only the share tab reveals two buttons,
 * which open the camera and album screens. Only the daily tab's click reloads the daily content,
 * and onResume reloads it once when a static flag in Activity_Weather_Local is set.
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;

public class Activity_Weather extends FragmentActivity
{
    /**
     * Selected tab: 0 daily, 1 your, 2 share, 3 album. Changed only by setFunction. init does not
     * call setFunction, so the tab visuals stay as inflated until the first click.
     */
    public int FunctionSet = 0;
    Layout_Weater_Daily LDW;
    /**
     * Static so StartLoading and StopLoading need no instance. It points at the overlay of the
     * instance that last ran init(), and is cleared when that instance is destroyed.
     */
    static View_Loading view_Loading;
    /**
     * The overlay this instance created. onDestroy compares it with the static field, so
     * destroying an older instance does not clear a newer instance's overlay.
     */
    private View_Loading ownLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base11);
        init();
    }

    @SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
    private void init()
    {
        RelativeLayout RL_Root = (RelativeLayout)findViewById(R.id.RL_Root);
        RelativeLayout RL_Main = (RelativeLayout)findViewById(R.id.RL_Main);
        // The daily layout draws into RL_Main; it is first filled by the RefreshScreen call at the
        // end of init.
        LDW = new Layout_Weater_Daily(Activity_Weather.this,RL_Main);
        // Attached to RL_Root rather than RL_Main, so the overlay also covers the tab bar.
        view_Loading= new View_Loading(Activity_Weather.this,RL_Root);
        ownLoading = view_Loading;
        findViewById(R.id.IB_Home).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            }
        );

        findViewById(R.id.RL_Daily_Weater).setOnTouchListener
        (
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Press gives the tab the highlighted look right away, before the click is
                    // handled.
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ((ImageView)findViewById(R.id.IV_Daily_Weater)).setImageResource(R.drawable.w_tab_btn01_touch);
                        ((TextView)findViewById(R.id.TV_Daily_Weater)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                        ((TextView)findViewById(R.id.TV_Daily_Weater)).setTextColor(Color.WHITE);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Release restores the grey look only for a tab that is not selected. With
                        // FunctionSet 0, releasing the daily tab keeps it white, while releasing
                        // it from tab 1 restores the grey.
                        if(FunctionSet != 0)
                        {
                            ((ImageView)findViewById(R.id.IV_Daily_Weater)).setImageResource(R.drawable.w_tab_btn01_normal);
                            ((TextView)findViewById(R.id.TV_Daily_Weater)).setShadowLayer(0.0f, 1.0f, 1.0f, Color.TRANSPARENT);
                            ((TextView)findViewById(R.id.TV_Daily_Weater)).setTextColor(Color.argb(255,133,133,133));
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener
                    // registered below still fires.
                    return false;
                }
            }
        );

        findViewById(R.id.RL_Daily_Weater).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Besides switching tabs, the daily tab reloads its content; the other tabs
                    // only change the tab bar and the share buttons.
                    setFunction(0);
                    LDW.RefreshScreen();
                }
            }
        );

        findViewById(R.id.RL_Your_Weater).setOnTouchListener
        (
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ((ImageView)findViewById(R.id.IV_Your_Weater)).setImageResource(R.drawable.w_tab_btn02_touch);
                        ((TextView)findViewById(R.id.TV_Your_Weater)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                        ((TextView)findViewById(R.id.TV_Your_Weater)).setTextColor(Color.WHITE);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if(FunctionSet != 1)
                        {
                            ((ImageView)findViewById(R.id.IV_Your_Weater)).setImageResource(R.drawable.w_tab_btn02_normal);
                            ((TextView)findViewById(R.id.TV_Your_Weater)).setShadowLayer(0.0f, 1.0f, 1.0f, Color.TRANSPARENT);
                            ((TextView)findViewById(R.id.TV_Your_Weater)).setTextColor(Color.argb(255,133,133,133));
                        }
                    }
                    return false;
                }
            }
        );

        findViewById(R.id.RL_Your_Weater).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFunction(1);
                    }
                }
        );

        findViewById(R.id.RL_Share_Weater).setOnTouchListener
        (
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The share tab gets no pressed look on press, only the reset on release.
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {

                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if(FunctionSet != 2)
                        {
                            ((ImageView)findViewById(R.id.IV_Share_Weater)).setImageResource(R.drawable.w_tab_btn03_normal);
                            ((TextView)findViewById(R.id.TV_Share_Weater)).setShadowLayer(0.0f, 1.0f, 1.0f, Color.TRANSPARENT);
                            ((TextView)findViewById(R.id.TV_Share_Weater)).setTextColor(Color.argb(255,133,133,133));
                        }
                    }
                    return false;
                }
            }
        );

        findViewById(R.id.RL_Share_Weater).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFunction(2);
                    }
                }
        );

        findViewById(R.id.RL_Share_Open).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // This button is visible only while tab 2 is selected; setFunction hides
                        // it for the other tabs.
                        startActivity(new Intent(getApplicationContext(), Activity_Weather_Camera.class));
                    }
                }
        );

        findViewById(R.id.RL_Get_Photo).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(getApplicationContext(), Activity_Weather_Album.class));
                    }
                }
        );

        findViewById(R.id.RL_My_Album).setOnTouchListener
        (
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ((ImageView)findViewById(R.id.IV_My_Album)).setImageResource(R.drawable.w_tab_btn04_touch);
                        ((TextView)findViewById(R.id.TV_My_Album)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                        ((TextView)findViewById(R.id.TV_My_Album)).setTextColor(Color.WHITE);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if(FunctionSet != 3)
                        {
                            ((ImageView)findViewById(R.id.IV_My_Album)).setImageResource(R.drawable.w_tab_btn04_normal);
                            ((TextView)findViewById(R.id.TV_My_Album)).setShadowLayer(0.0f, 1.0f, 1.0f, Color.TRANSPARENT);
                            ((TextView)findViewById(R.id.TV_My_Album)).setTextColor(Color.argb(255,133,133,133));
                        }
                    }
                    return false;
                }
            }
        );

        findViewById(R.id.RL_My_Album).setOnClickListener
        (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFunction(3);
                    }
                }
        );

        LDW.RefreshScreen();
    }

    @SuppressWarnings("deprecation")
    private void setFunction(int type)
    {
        ((ImageView)findViewById(R.id.IV_Daily_Weater)).setImageResource(R.drawable.w_tab_btn01_normal);
        ((ImageView)findViewById(R.id.IV_Your_Weater)).setImageResource(R.drawable.w_tab_btn02_normal);
        ((ImageView)findViewById(R.id.IV_Share_Weater)).setImageResource(R.drawable.w_tab_btn03_normal);
        ((ImageView)findViewById(R.id.IV_My_Album)).setImageResource(R.drawable.w_tab_btn04_normal);
        ((TextView)findViewById(R.id.TV_Daily_Weater)).setTextColor(Color.parseColor("#ff858585"));
        ((TextView)findViewById(R.id.TV_Your_Weater)).setTextColor(Color.parseColor("#ff858585"));
        ((TextView)findViewById(R.id.TV_Share_Weater)).setTextColor(Color.parseColor("#ff858585"));
        ((TextView)findViewById(R.id.TV_My_Album)).setTextColor(Color.parseColor("#ff858585"));
        findViewById(R.id.RL_Share_Open).setVisibility(View.GONE);
        findViewById(R.id.RL_Get_Photo).setVisibility(View.GONE);

        switch (type)
        {
            case 0:
                ((ImageView)findViewById(R.id.IV_Daily_Weater)).setImageResource(R.drawable.w_tab_btn01_touch);
                ((TextView)findViewById(R.id.TV_Daily_Weater)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                ((TextView)findViewById(R.id.TV_Daily_Weater)).setTextColor(Color.WHITE);
                break;
            case 1:
                ((ImageView)findViewById(R.id.IV_Your_Weater)).setImageResource(R.drawable.w_tab_btn02_touch);
                ((TextView)findViewById(R.id.TV_Your_Weater)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                ((TextView)findViewById(R.id.TV_Your_Weater)).setTextColor(Color.WHITE);
                break;
            case 2:
                ((ImageView)findViewById(R.id.IV_Share_Weater)).setImageResource(R.drawable.w_tab_btn03_touch);
                ((TextView)findViewById(R.id.TV_Share_Weater)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                ((TextView)findViewById(R.id.TV_Share_Weater)).setTextColor(Color.WHITE);
                findViewById(R.id.RL_Share_Open).setVisibility(View.VISIBLE);
                findViewById(R.id.RL_Get_Photo).setVisibility(View.VISIBLE);
                break;
            case 3:
                ((ImageView)findViewById(R.id.IV_My_Album)).setImageResource(R.drawable.w_tab_btn04_touch);
                ((TextView)findViewById(R.id.TV_My_Album)).setShadowLayer(2.0f, 2.0f, 2.0f, Color.TRANSPARENT);
                ((TextView)findViewById(R.id.TV_My_Album)).setTextColor(Color.WHITE);
                break;
        }

        // Stored after the visuals change, so later touch releases compare against the new tab.
        FunctionSet = type;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the flag is set, the daily layout reloads. It is cleared on every resume, so each
        // time it is set causes at most one reload.
        if(Activity_Weather_Local.refresh == true)
        {
            LDW.toRefresh();
        }
        Activity_Weather_Local.refresh = false;
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static field only when it still points at this instance's overlay.
        if(view_Loading == ownLoading)
        {
            view_Loading = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the overlay set in init(), so it acts only while an Activity_Weather is alive.
     */
    protected static void StartLoading()
    {
        if(view_Loading != null)
        {
            view_Loading.start();
        }
    }

    /**
     * Like StartLoading, this does nothing when no instance has an overlay.
     */
    protected static void StopLoading()
    {
        if(view_Loading != null)
        {
            view_Loading.stop();
        }
    }
}
