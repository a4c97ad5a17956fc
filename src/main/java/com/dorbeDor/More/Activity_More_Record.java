/*
 * Lets the user pick one of three record types with radio buttons. refreshScreen posts action
 * "list" to the personset endpoint and checks the button matching the reply's rstype. It then
 * attaches change listeners, and a newly checked button posts action "update" with its own rstype
 * through postUpdata. A failed update reloads the screen so the buttons show the value the server
 * holds.
 */
package com.dorbeDor.More;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mitevio.mobile.R;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Record extends BaseActivity {

    View_Loading VL;
    ImageView IV_Status, IV_Business;
    RadioButton RB1, RB2, RB3;
    /**
     * The request JSON is stored here and is then overwritten by the parsed reply.
     */
    JSONObject jsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_record);

        VL = new View_Loading(this);

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RB1 = (RadioButton) findViewById(R.id.RB1);
        RB2 = (RadioButton) findViewById(R.id.RB2);
        RB3 = (RadioButton) findViewById(R.id.RB3);

        // The listeners are not set here; they are attached only after the first reply has been
        // applied.
        refreshScreen();
    }

    private void refreshScreen() {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                refreshScreen();
            }

            // Timeout-cancel and no connection close the screen.
            @Override
            public void method_Timeout_Cancel() {
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }

            @Override
            public void method_OK(String result) {
                VL.stop();

                try {
                    jsonObject = new JSONObject(result);

                    // Example: {"rstype":"3"} checks RB3, a reply without rstype checks RB2, and
                    // an unknown value such as "4" leaves every button as it was.
                    if (jsonObject.has("rstype")){
                        String type = jsonObject.getString("rstype");
                        if("1".equals(type))
                            RB1.setChecked(true);
                        else if("2".equals(type))
                            RB2.setChecked(true);
                        else if("3".equals(type))
                            RB3.setChecked(true);
                    } else
                        RB2.setChecked(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listeners are attached after the saved choice is checked, so applying the
                // first reply posts no update.
                RB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the button becoming checked posts; uncheck events are ignored.
                        if (isChecked == false)
                            return;

                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update");
                            json.put("rstype", "1");
                            postUpdata(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                RB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == false)
                            return;

                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update");
                            json.put("rstype", "2");
                            postUpdata(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                RB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == false)
                            return;

                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update");
                            json.put("rstype", "3");
                            postUpdata(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        VL.start();
        // A fresh object replaces any earlier reply before "list" is posted.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "list");
            new PostJsonApi(Activity_More_Record.this, global.ServerIP + "personset", jsonObject, m).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a ready-built update. Timeout-retry resends the same jb; cancel or no connection
     * reloads the screen to show the stored choice.
     */
    private void postUpdata(final JSONObject jb) {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                postUpdata(jb);
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                refreshScreen();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
                refreshScreen();
            }

            @Override
            public void method_OK(String result) {
                // On success the loading view is simply stopped, since the radio buttons already
                // show the new choice.
                VL.stop();
            }
        };

        VL.start();
        new PostJsonApi(Activity_More_Record.this, global.ServerIP + "personset", jb, m).execute();
    }

}
