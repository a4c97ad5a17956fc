/*
 * Builds one banner block from a home entry and shows a waiting view until the image is ready. The
 * image is sized to the screen width using the entry's Height/Width ratio, and Glide loads
 * showUrl, after which the image and optional title replace the waiting view. A click routes by
 * toWhere. setLogin and doSomething show or hide the whole block by showType and login state, and
 * DoObjectAnimator scrolls the block back toward zero in growing steps through a chain of scrollY
 * animations.
 */
package com.mitevio.mobile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_Banner_main {
    JSONObject jb;
    View view;
    Context context;
    ImageView imageView1;
    LinearLayout page_Wait;
    TextView about_weather;
    LinearLayout.LayoutParams imageparams;
    boolean loginTF;
    boolean loginApplied;
    String showUrl;
    /**
     * Step counter for DoObjectAnimator: the step is x - 40 once x reaches 40. x only increases,
     * so a later call carries on from the step size the previous chain reached.
     */
    int x = 40;
    float mDpi;
    Animator.AnimatorListener al;
    public Home_main_Banner_main(Context context, JSONObject jb){
        this.jb = jb;
        this.context = context;
        init(context);
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The block starts in its loading state, with the title and image hidden and page_Wait shown,
     * until Glide delivers the image.
     */
    public void init(Context context){

        view = LayoutInflater.from(context).inflate(R.layout.layout_home_banner, null);
        about_weather = (TextView) view.findViewById(R.id.about_weather);
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        page_Wait = (LinearLayout)view.findViewById(R.id.page_Wait);
        about_weather.setVisibility(View.GONE);
        imageView1.setVisibility(View.GONE);
        page_Wait.setVisibility(View.VISIBLE);
        params();
    }

    public void params(){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Float division keeps the ratio: with Width 720 and Height 240 the scale is 0.333...,
            // so a 1080-pixel-wide screen gets a 360-pixel-tall image, where int division would
            // give 0.
            Float scale = (float) jb.getInt("Height") / (float) jb.getInt("Width");
            int imageheight = (int) (width * scale);
            imageparams = new LinearLayout.LayoutParams(width, imageheight);
            imageView1.setLayoutParams(imageparams);
            showUrl = jb.getString("showUrl");

            if(global.isTesting) Log.d("dev.Home_main_Banner", "showUrl = " + showUrl);

            Glide.with(context).load(jb.getString("showUrl"))
                    .into(new DrawableImageViewTarget(imageView1){
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> animation) {
                    super.onResourceReady( resource, animation);
                    try {
                        // An empty title keeps the text hidden. A missing title logs the exception
                        // and leaves the text as it was, but the image is still shown below.
                        if(jb.getString("title").equals("")){
                            about_weather.setVisibility(View.GONE);
                        }else{
                            about_weather.setVisibility(View.VISIBLE);
                            about_weather.setText(jb.getString("title"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    imageView1.setVisibility(View.VISIBLE);
                    page_Wait.setVisibility(View.GONE);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                click();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void click(){
        try {
            // A String switch compares with equals; if toWhere is missing, the click only logs the
            // exception.
            switch (jb.getString("toWhere")) {
                case "search":
                    Intent intent = new Intent(context, Activity_GoodWork.class);
                    intent.putExtra("action", "search");
                    // The search criteria travel as a JSON string extra under "json" with "action"
                    // set to "search". REORDER_TO_FRONT brings an existing Activity_GoodWork
                    // forward instead of stacking another one.
                    intent.putExtra("json", jb.getJSONObject("postDictionary").toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                    break;
                case "job":
                    break;
                case "memberCenter":
                    break;
                case "webView":
                    break;
                case "browser":
                    String url = jb.getString("toUrl");
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(browserIntent);
                    break;
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Visibility follows the current global.CheckLogin result and showType: 1 shows the block only
     * when logged in, 2 only when logged out, and any other value always. Example: showType 2
     * while logged in hides it.
     */
    public void doSomething(boolean login){
        try {
            if(global.CheckLogin(context)){
                //登入了
                if(jb.getInt("showType") != 2) {//2是未登入看
                    view.setVisibility(View.VISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }else{
                //未登入
                if(jb.getInt("showType") != 1) {//1是登入看
                    view.setVisibility(View.VISIBLE);
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getfinish(){};

    /**
     * Acts on the first call and then only on a change.
     */
    public void setLogin(boolean login){
        if(!loginApplied || login != loginTF){
            loginApplied = true;
            loginTF = login;
            doSomething(login);
        }
    }

    public View returnView(){
        return view;
    }

    /**
     * Truncates toward zero: 10 dp at density 1.5 gives 15 px, and 7 dp at 1.5 gives 10 px because
     * 10.5 is cut.
     */
    public static int dptopx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int px = (int)(dp * metrics.density);
        return px;
    }


    /**
     * Each animation end starts the next step with the same listener, until the block is within a
     * quarter of its height of zero, and then it returns to 0.
     */
    public void DoObjectAnimator(){
        al = new Animator.AnimatorListener() {
            ObjectAnimator objectAnimator;
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                long Duration ;
                int Dy ;
                // Steps take 0 ms while the offset is under half the height, and 1 ms otherwise.
                if(Math.abs(view.getScrollY()) < view.getHeight() /2){
                    Duration = 0 ;
                }else {
                    Duration = 1 ;
                }
                if(x < 40){
                    Dy = 1;
                }else {
                    // Example from x = 40 on a 400-tall view at scrollY -300: the steps are 0, 1,
                    // 2, 3..., so scrollY goes -300, -299, -297... until scrollY + Dy passes -100.
                    Dy = x - 40;
                }

                // When the next position would be above -height/4, which includes any scrollY
                // already at or above 0, the last animation goes to 0 with no listener, and that
                // ends the chain.
                if(view.getScrollY() + Dy > -view.getHeight() * 0.25){
                    objectAnimator = ObjectAnimator.ofInt(view, "scrollY", new int[]{view
                            .getScrollY(), 0}).setDuration(Duration);
                }else {
                    objectAnimator = ObjectAnimator.ofInt(view, "scrollY", new int[]{view
                            .getScrollY(), view.getScrollY() + Dy}).setDuration(Duration);
                    objectAnimator.addListener(al);
                }
                x = x + 1;
                objectAnimator.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // This zero-length animation from scrollY to itself serves only to fire onAnimationEnd,
        // which starts the real stepping.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "scrollY", new int[]{view
                .getScrollY(), view.getScrollY()}).setDuration(0);
        objectAnimator.addListener(al);
        objectAnimator.start();
    }
}
