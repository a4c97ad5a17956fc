/*
 * Shows the screen that follows a job submission, built from the intent extras "jsonData",
 * "jobName" and "p_id". onCreate parses the JSON, then initViews wires the close buttons and fills
 * the header. It then shows an optional activity message and button, whose click posts to
 * activity_url through Api_Action and swaps in the server's message. A non-empty joblist goes to
 * Layout_MoreJob, and a footer banner is loaded from the first url_dl entry with Glide.
 * JobListAdapter renders job rows with a detail dialog and a save toggle that calls Api_Action and
 * mirrors the result into DBUtilityIMList.
 */
package com.dorbeDor.GoodWork;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Search.Layout_MoreJob;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SendJobResult extends BaseActivity {
    /**
     * Parsed from the "jsonData" extra. It stays null when the extra is absent or malformed, and
     * initViews then only wires the close buttons.
     */
    private JSONObject jsonObject;
    /**
     * Passed to Api_Action for the activity button and to Layout_MoreJob.
     */
    private String p_id;
    private String jobName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_job_result);


        // Only the JSONObject constructor throws here; a missing extra just leaves jsonString
        // null.
        try {
            String jsonString = getIntent().getStringExtra("jsonData");
            jobName = getIntent().getStringExtra("jobName");
            p_id = getIntent().getStringExtra("p_id");
            if(jsonString!=null) jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, so the close and back buttons are still wired.
        initViews();

    }

    private void initViews() {

        findViewById(R.id.btCloseSendJob).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without data, the remaining views keep their layout defaults.
        if (jsonObject == null) return;
        // One try covers every later step, so a missing required key (people_name, joblist, url_dl
        // and so on) throws and skips everything after it; for example, a missing "joblist" also
        // leaves the banner unset.
        try {
            JSONArray joblist;
            TextView txSendJobpName = findViewById(R.id.txSendJobpName);
            TextView txSendJobName = findViewById(R.id.txSendJobName);
            TextView txSendJobMessage = findViewById(R.id.txSendJobMessage);
            TextView activity_button = findViewById(R.id.activity_button);
            RelativeLayout rlSendJobMessageLayout = findViewById(R.id.RL_SendJobMessage);

            txSendJobpName.setText(String.format("%s，您已投遞：", jsonObject.getString("people_name")));
            txSendJobName.setText(jobName);
            // Whether the message area should be shown (message text or action button present)
            boolean isSetMsg = false;
            // 活動推薦訊息
            rlSendJobMessageLayout.setVisibility(View.GONE);
            String activityMessage = jsonObject.optString("activity_message","").replace("　","").replace("\u00a0","").trim();
            if (!activityMessage.trim().isEmpty() && !activityMessage.equals("null")) {
                txSendJobMessage.setText(activityMessage);
                txSendJobMessage.setVisibility(View.VISIBLE);
                isSetMsg = true;
            }else txSendJobMessage.setVisibility(View.GONE);

            // showButton defaults to false. When it is true, activity_button_text and activity_url
            // are required, or the JSONException aborts the rest of the setup.
            if (jsonObject.optBoolean("showButton",false)) {
                isSetMsg = true;
                activity_button.setText(jsonObject.getString("activity_button_text"));
                activity_button.setVisibility(View.VISIBLE);

                final String activity_url = jsonObject.getString("activity_url");
                // Final alias so the anonymous response callback can toggle the layout.
                final RelativeLayout rlSendJobMessage = rlSendJobMessageLayout;
                activity_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On success the button is hidden, and the message area is shown only if
                        // the server returned a non-empty, non-"null" message. The timeout and
                        // no-connection hooks do nothing, so the button stays visible.
                        Post_method post_method = new Post_method() {
                            @Override
                            public void method_OK(String responseBody) {
                                try {
                                    // This local shadows the field; it only holds the button's
                                    // response.
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    String message = jsonObject.optString("message","");
                                    activity_button.setVisibility(View.GONE);
                                    if (!message.isEmpty() && !message.equals("null")) {
                                        txSendJobMessage.setText(message);
                                        txSendJobMessage.setVisibility(View.VISIBLE);
                                        rlSendJobMessage.setVisibility(View.VISIBLE);
                                    } else {
                                        txSendJobMessage.setVisibility(View.GONE);
                                        rlSendJobMessage.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void method_Timeout_Cancel() {

                            }

                            @Override
                            public void method_Timeout_OK() {

                            }

                            @Override
                            public void method_notConnection() {

                            }
                        };
                        // The activity, URL, p_id and callback go to Api_Action; method_OK above
                        // handles its response body.
                        new Api_Action(Activity_SendJobResult.this, activity_url, p_id, post_method);

                    }
                });
            } else {
                activity_button.setVisibility(View.GONE);
            }
            // The layout is shown if either the message or the button was set up above.
            if (isSetMsg) {
                rlSendJobMessageLayout.setVisibility(View.VISIBLE);
            } else {
                rlSendJobMessageLayout.setVisibility(View.GONE);
            }

           joblist = jsonObject.getJSONArray("joblist");
            // An empty list hides both the section and recyclerViewSendJob. Otherwise
            // Layout_MoreJob fills moreJobContainer, and the RecyclerView's visibility is left as
            // laid out.
            if (joblist.length() == 0) {
                findViewById(R.id.layoutSendJob2).setVisibility(View.GONE);
                findViewById(R.id.recyclerViewSendJob).setVisibility(View.GONE);
            } else {
                LinearLayout moreJobContainer = findViewById(R.id.moreJobContainer);
                Layout_MoreJob layout_moreJob = new Layout_MoreJob(this, moreJobContainer, p_id, "", 2);
                layout_moreJob.showWithData(joblist);
            }

           // Required key; only its first element is ever read.
           final JSONArray url_dl = jsonObject.getJSONArray("url_dl");
           final ImageView footBannerImage = findViewById(R.id.footBannerImgSendJob);
            if (url_dl.length() == 0) {
                footBannerImage.setVisibility(View.GONE);
            } else {
                // A click logs tracking code 3509, then opens the first entry's the_url. A JSON
                // error there is printed and nothing opens.
                footBannerImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
               try {
                            new Api_Log(Activity_SendJobResult.this).position_Tracking(3509);
                            new open_browser_webview(Activity_SendJobResult.this,url_dl.getJSONObject(0).getString("the_url"));
                     } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                String imgPath = url_dl.getJSONObject(0).getString("img_file");
                // The image type comes from the last three characters of img_file:
                // "//cdn/x/ad.GIF" gives "GIF", which lowercases to "gif" and takes the animated
                // branch. A path shorter than three characters throws
                // StringIndexOutOfBoundsException, which this catch does not handle.
                String imgType = imgPath.substring(imgPath.length() - 3);
                if (imgType.toLowerCase().equals("gif")) {
                    Glide.with(this)
                            .asGif()
                            .load("https:" + imgPath)
                            .fitCenter()
                            .into(footBannerImage);
                } else {
                    Glide.with(this)
                            .load("https:" + imgPath)
                            .fitCenter()
                            .into(footBannerImage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // RecyclerView Adapter
    private class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> {
       /**
        * Backing rows; handleSaveClick changes each row's is_save in place, so later rebinds show
        * the new state.
        */
       private JSONArray jsonArray;
        public JobListAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.sendjob_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            try {
                // Each row needs job_mode, work_zone, pay and is_save. A missing key stops binding
                // that row partway, leaving views from any recycled row unchanged.
                JSONObject job = jsonArray.getJSONObject(position);
                holder.textSendJobJobName.setText(job.getString("job_mode"));
                holder.textSendJobDeatil.setText(job.getString("work_zone") + "  " + job.getString("pay"));
                holder.layoutSendJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because the bound position can
                        // be stale; NO_POSITION means the row is being removed.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        JSONObject jObj = null;
                        try {
                            jObj = jsonArray.getJSONObject(position);
                            new Api_Log(Activity_SendJobResult.this).position_Tracking(3584);
                            // Opens the detail dialog with the row's p_id, sub_id and job_mode;
                            // both overrides are empty, so its callbacks change nothing here.
                            Dialog_Search_Result_Deatil dialog_search_result_deatil = new Dialog_Search_Result_Deatil(Activity_SendJobResult.this, jObj.getString("p_id"), jObj.getString("sub_id"), jObj.getString("job_mode"), false) {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String subID, boolean isSave) {

                                }
                            };
                            dialog_search_result_deatil.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.ivtextSendSave.setBackgroundResource(job.getBoolean("is_save") ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                holder.clickSendJobSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        JSONObject item = null;
                        try {
                            item = jsonArray.getJSONObject(position);
                            handleSaveClick(item, holder, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only the last row hides its dashed divider.
                if (position == getItemCount() - 1) {
                    holder.dashline.setVisibility(View.GONE);
                } else {
                    holder.dashline.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        /**
         * isSave is captured before the request. It decides which response key is read and which
         * way the flag flips, even if the row changes while the request is pending.
         */
        private void handleSaveClick(JSONObject item, ViewHolder holder, int position) throws JSONException {
            boolean isSave = item.getBoolean("is_save");
            Post_method post_method = new Post_method() {
                @Override
                public void method_OK(String responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // The key's value is a JSON array encoded as a string, so it is read as
                        // text and parsed again. When the row was saved, "deleteed_sub_id" is
                        // read; otherwise "saveed_sub_id" is read.
                        JSONArray savedArray = new JSONArray(jsonObject.getString(isSave ? "deleteed_sub_id" : "saveed_sub_id"));

                        // The flag flips only when the server lists at least one id. For example,
                        // with isSave true and a response of "[\"A1\"]", is_save becomes false,
                        // the icon switches to off, and setIsSave(0, "A1") runs.
                        if (savedArray.length() > 0) {
                            item.put("is_save", !isSave);
                            holder.ivtextSendSave.setBackgroundResource(item.getBoolean("is_save") ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);

                            // Each returned sub_id is stored locally, as 1 when now saved and 0
                            // when removed.
                            for (int i = 0; i < savedArray.length(); i++) {
                                new DBUtilityIMList(Activity_SendJobResult.this).setIsSave(!isSave ? 1 : 0, savedArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void method_Timeout_Cancel() {
                }

                @Override
                public void method_Timeout_OK() {
                }

                @Override
                public void method_notConnection() {
                }
            };

            // Sends the pre-toggle state with the row's p_id and sub_id; method_OK above applies
            // the result.
            new Api_Action(Activity_SendJobResult.this, isSave, item.getString("p_id"), item.getString("sub_id"), post_method);
        }

        /**
         * Caches the views of one sendjob_item row so binding avoids repeated lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout clickSendJobSave;
            LinearLayout layoutSendJob;
            TextView textSendJobJobName;
            TextView textSendJobDeatil;
            ImageView dashline;
            ImageView ivtextSendSave;
            ViewHolder(@NonNull View itemView) {
                super(itemView);

                clickSendJobSave = itemView.findViewById(R.id.clickSendJobSave);
                layoutSendJob = itemView.findViewById(R.id.layoutSendJob);
                textSendJobJobName = itemView.findViewById(R.id.textSendJobJobName);
                textSendJobDeatil = itemView.findViewById(R.id.textSendJobDeatil);
                dashline = itemView.findViewById(R.id.dashline);
                ivtextSendSave = itemView.findViewById(R.id.ivtextSendSave);
            }
        }

    }

}
