/*
 * Shows two subscription toggles, jobs and edm, for the user ID read at create time.
 * getSubscribeStatus fetches both states through Api_Memberepaper, paints each icon, and works out
 * the value the next tap should send, which is the opposite of the current state. A tap sends that
 * value through API_Subscribe_Set. On status "200" it fetches the state again, so the icons always
 * reflect what the server reports rather than a local flip. The next_* fields stay null until the
 * first status arrives, and taps are ignored until then.
 */
package com.dorbeDor.More;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitevio.mobile.R;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Memberepaper;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Paper_Set extends BaseActivity {
    ImageView IV_JobsPaper, IV_EdmPaper;
    String isSub_jobs = "";
    String isSub_edm = "";
    /**
     * These hold the value the next tap sends: "N" when currently subscribed, "Y" otherwise; they
     * are null before the first status reply.
     */
    String next_JobsPaper, next_EdmPaper;
    Context mContext;
    /**
     * This instance is replaced by each getSubscribeStatus call, and the click handlers use
     * whichever instance is current when tapped.
     */
    Api_Memberepaper Api_Memberepaper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // The ID is read once and held final so every callback below sends the same user.
        final String peopleId = global.retrieveGaUserId(this);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_paper_set);

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        IV_JobsPaper = (ImageView) findViewById(R.id.IV_JobsPaper);
        IV_EdmPaper = (ImageView) findViewById(R.id.IV_EdmPaper);

        // This must run after both image views are found, because its callback sets their images.
        getSubscribeStatus(peopleId);

        findViewById(R.id.IV_JobsPaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (next_JobsPaper == null) {
                    return;
                }
                // "jobs" selects the jobs subscription. Timeout and connection failures do
                // nothing, so the icon simply stays unchanged.
                Api_Memberepaper.API_Subscribe_Set(v.getContext(), "jobs", next_JobsPaper, peopleId, new Post_method() {
                    @Override
                    public void method_Timeout_OK() {

                    }

                    @Override
                    public void method_Timeout_Cancel() {

                    }

                    @Override
                    public void method_notConnection() {

                    }

                    @Override
                    public void method_OK(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            String status = jsonResult.getString("status");

                            if (status.equals("200")) {
                                getSubscribeStatus(peopleId);
                            }
                        } catch (JSONException e) {
                            // A response that is not JSON or lacks "status" is ignored, so the
                            // icon stays as it was.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });



        findViewById(R.id.IV_EdmPaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (next_EdmPaper == null) {
                    return;
                }
                // "e" selects the edm subscription and follows the same flow as the jobs toggle.
                Api_Memberepaper.API_Subscribe_Set(v.getContext(), "e", next_EdmPaper, peopleId, new Post_method() {
                    @Override
                    public void method_Timeout_OK() {

                    }

                    @Override
                    public void method_Timeout_Cancel() {

                    }

                    @Override
                    public void method_notConnection() {

                    }

                    @Override
                    public void method_OK(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            String status = jsonResult.getString("status");

                            if (status.equals("200")) {
                                getSubscribeStatus(peopleId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void getSubscribeStatus(String peopleId) {
        // A new API object is built on the base context for each status fetch.
        Api_Memberepaper = new Api_Memberepaper(getBaseContext());

        Api_Memberepaper.API_Subscribe_Status(peopleId, new Api_Memberepaper.SubscribeStatusCallback() {
            @Override
            public void onSubscribeStatusReceived(String jobsStatus, String edmStatus) {
                // Only the exact value "Y" counts as subscribed; null or any other value shows the
                // unsubscribed image.
                IV_JobsPaper.setImageResource("Y".equals(jobsStatus) ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
                IV_EdmPaper.setImageResource("Y".equals(edmStatus) ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);

                // Example: jobsStatus "Y" makes the next jobs tap send "N", while "N" or null
                // makes it send "Y".
                next_JobsPaper = "Y";
                if("Y".equals(jobsStatus)){
                    next_JobsPaper = "N";
                }

                next_EdmPaper = "Y";
                if("Y".equals(edmStatus)){
                    next_EdmPaper = "N";
                }
            }
        });
    }
}
