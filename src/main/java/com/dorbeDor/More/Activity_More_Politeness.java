/*
 * A single on/off toggle for the polite-member setting. On create, getPolitestatus loads the
 * current state through Api_Personset and marks it joined when the reply's msg equals a fixed
 * text. A tap flips isJoin, repaints the icon at once and sends the new value through
 * Api_Personset. The result callbacks repaint from isJoin, and a failed send restores the previous
 * state.
 */
package com.dorbeDor.More;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitevio.mobile.R;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Personset;
import com.dorbeDor.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Politeness extends BaseActivity {

    View_Loading VL;
    /**
     * This starts false and the load reply can only set it true, so any other msg shows the
     * not-joined image.
     */
    boolean isJoin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_politeness);

        VL = new View_Loading(this);

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.IV_Join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJoin = !isJoin;

                refreshScreen();

            }
        });

        // The initial load runs after the listener is set, so a tap before it finishes flips the
        // default false.
        getPolitestatus();
    }

    private void getPolitestatus() {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                // Timeout-retry loads again; cancel or no connection closes the screen.
                getPolitestatus();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                finish();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                finish();
            }

            @Override
            public void method_OK(String result) {
                VL.stop();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // get throws when msg is missing; the catch then falls through and paints the
                    // icon from the current isJoin.
                    if ("已加入禮貌會員".equals(jsonObject.get("msg"))) {
                        isJoin = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ImageView IV = (ImageView) findViewById(R.id.IV_Join);
                IV.setImageResource(isJoin ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
            }

        };

        VL.start();
        new Api_Personset(this, m);

    }

    private void refreshScreen() {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                // The retry resends the current isJoin value.
                refreshScreen();
            }

            // On timeout-cancel or no connection the flipped isJoin is reverted and the icon
            // shows the previous state again.
            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                isJoin = !isJoin;
                ((ImageView) findViewById(R.id.IV_Join)).setImageResource(isJoin ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                isJoin = !isJoin;
                ((ImageView) findViewById(R.id.IV_Join)).setImageResource(isJoin ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
            }

            @Override
            public void method_OK(String result) {
                VL.stop();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with any other msg leaves isJoin as the tap set it.
                    if ("已加入禮貌會員".equals(jsonObject.get("msg"))) {
                        isJoin = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ImageView IV = (ImageView) findViewById(R.id.IV_Join);
                IV.setImageResource(isJoin ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
            }
        };
        // The icon is repainted before the request, so the tap shows its result immediately.
        ImageView IV = (ImageView) findViewById(R.id.IV_Join);
        IV.setImageResource(isJoin ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);

        VL.start();
        new Api_Personset(this, isJoin, m);

    }

}
