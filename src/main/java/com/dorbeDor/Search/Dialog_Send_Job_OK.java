/*
 * Builds a full-window overlay that confirms a job application. It is inflated from a layout and
 * added straight to the Activity's content view instead of opening a dialog window. The
 * constructor fills the overlay from the passed JSONObject: a heading, the job name, an optional
 * activity button and message, a list of further jobs and an optional footer banner. show()
 * attaches the overlay and handles the back key, and dismiss() removes it and returns focus to the
 * parent view. Each job row can open a detail dialog or toggle its saved state through a server
 * call, which updates both the in-memory JSON and a local database.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_ask_like_service_Dialog;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Send_Job_OK {
    /**
     * Static, so it is shared by every instance. show() sets it and dismiss() or detaching clears
     * it, so while one overlay is attached, show() on any instance returns without doing anything.
     */
    public static boolean is_showing = false;
    /**
     * MainView is the inflated overlay root. LastView is assigned only in show() and is what
     * dismiss() removes, so show() must run before dismiss(). topView is the parent that gets
     * focus back after dismissal.
     */
    ViewGroup MainView,RootLayout,LastView,topView;
    /**
     * Built in init() as MATCH_PARENT in both directions, so the overlay covers the whole content
     * area.
     */
    RelativeLayout.LayoutParams  params;
    LayoutInflater mInflater;
    WindowManager WM;
    OnButtonClickListener Listeners;
    /**
     * isCancel decides whether the back key closes the overlay and defaults to true. AskForAdvice
     * stays false unless the JSON holds a boolean under that key.
     */
    boolean isCancel =true, AskForAdvice = false;
    JSONObject jsonObject;
    String jobName,p_id;
    /**
     * Holds the outer instance so that anonymous listeners can hand it to OnButtonClickListener.
     */
    Dialog_Send_Job_OK thisDialog = this;
    Context context;
    /**
     * Callback for user-initiated closing, fired by both the close button and the back key. The
     * returned Object is ignored by every caller here.
     */
    public interface OnButtonClickListener {
        Object onCancel_Press(Dialog_Send_Job_OK dialog);
    }

    /**
     * init() runs inside the constructor, so all views are filled before show(). A missing or
     * non-boolean "AskForAdvice" only prints the exception and leaves the default.
     */
    public Dialog_Send_Job_OK(Context context, ViewGroup parent,JSONObject jsonObject, String jobName, String p_id ) {
        this.context = context;
        this.topView = parent;
        this.jsonObject = jsonObject;
        this.jobName = jobName;
        this.p_id = p_id;
        try {
            AskForAdvice = jsonObject.getBoolean("AskForAdvice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.init();
    }


    /**
     * Everything after the click wiring sits in one try block. A JSONException stops filling at
     * that point: earlier views keep the values already set and later ones keep their layout
     * defaults. For example, if "activity_message" is missing, the job list and the banner are
     * never set up.
     */
    private void init(){
        // 设定与视窗相同大小
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.MainView = (ViewGroup) mInflater.inflate(R.layout.dialog_send_job_ok, null,false);
        LinearLayout linearLayout=MainView.findViewById(R.id.backGroundSendJob);
        // Adds the status bar height to the existing top padding, because the overlay spans the
        // full window. With a top padding of 16 px and a 24 px status bar, the padding becomes 40
        // px.
        linearLayout.setPadding(linearLayout.getPaddingLeft(),linearLayout.getPaddingTop()+getStatusBarHeight(context),linearLayout.getPaddingRight(),linearLayout.getPaddingBottom());
        // 防止點到背景 視窗會消失
        this.MainView.findViewById(R.id.backGroundSendJob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Making the background focusable, together with the empty click handler above, keeps
        // touches from reaching the views underneath.
        linearLayout.setFocusable(true);
        // When the overlay leaves the window, including when the Activity goes away, the flag is cleared.
        this.MainView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                is_showing = false;
            }
        });

        // 取消键
        this.MainView.findViewById(R.id.btCloseSendJob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener runs before dismiss(), while the back-key path in show()
                // dismisses first and then calls the listener.
                if (Listeners != null)
                    Listeners.onCancel_Press(thisDialog);
                dismiss();
            }
        });

        try {
            TextView txSendJobpName = MainView.findViewById(R.id.txSendJobpName);
            // The text needs the "people_name" key. If it is absent, nothing below this line is
            // filled.
            txSendJobpName.setText(String.format("%s，你已投遞：", jsonObject.getString("people_name")));

            TextView txSendJobName = MainView.findViewById(R.id.txSendJobName);
            txSendJobName.setText(jobName);

            TextView txSendJobMessage = MainView.findViewById(R.id.txSendJobMessage);
            // "showButton" must be present. When it is true, the button is revealed and gets its
            // label and target URL from the JSON.
            if(jsonObject.getBoolean("showButton")) {
                TextView activity_button = MainView.findViewById(R.id.activity_button);
                activity_button.setVisibility(View.VISIBLE);
                activity_button.setText(jsonObject.getString("activity_button_text"));
                String activity_url = jsonObject.getString("activity_url");
                activity_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts to activity_url for this p_id. Only a successful response changes
                        // the UI: the message is replaced by the server's "message" and the button
                        // is hidden so it cannot be pressed again. No connection or a timeout
                        // leaves everything as it was.
                        new Api_Action(context, activity_url, p_id, new Post_method() {
                            @Override
                            public void method_OK(String data) {
                                try {
                                    JSONObject Json = new JSONObject(data);
                                    txSendJobMessage.setText(Json.getString("message"));
                                    activity_button.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void method_notConnection() {

                            }

                            @Override
                            public void method_Timeout_Cancel() {

                            }

                            @Override
                            public void method_Timeout_OK() {

                            }
                        });
                    }
                });
            }

            // An empty "activity_message" hides the message view. Otherwise the view keeps its
            // layout visibility and shows the text.
            if (jsonObject.getString("activity_message").length() == 0) {
                txSendJobMessage.setVisibility(View.GONE);
            } else {
                txSendJobMessage.setText(jsonObject.getString("activity_message"));
            }

            JSONArray jobListArray = jsonObject.getJSONArray("joblist");

            // With no further jobs, both the section header and the list are hidden, so no empty
            // list area remains.
            if (jobListArray.length() == 0) {
                MainView.findViewById(R.id.layoutSendJob2).setVisibility(View.GONE);
                MainView.findViewById(R.id.recyclerViewSendJob).setVisibility(View.GONE);
            } else {
                RecyclerView recyclerView = MainView.findViewById(R.id.recyclerViewSendJob);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                linearLayoutManager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The list is given a fixed size and nested scrolling is turned off before the
                // adapter is attached.
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                // The adapter reads the same JSONArray held in jsonObject, so later edits to
                // is_save in that array change what rebinding shows.
                recyclerView.setAdapter(new joblistAdapter(jobListArray));
            }


            JSONArray url_dl = jsonObject.getJSONArray("url_dl");
            ImageView footBannerImg = MainView.findViewById(R.id.footBannerImgSendJob);
            // INVISIBLE rather than GONE, so the banner still takes up its space when there is no
            // entry.
            if (url_dl.length() == 0) {
                footBannerImg.setVisibility(View.INVISIBLE);
            } else {
                footBannerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Logs a fixed position code before opening the target.
                            new Api_Log(context).position_Tracking(3509);
                            // Only the first element of url_dl is used, both for the click target
                            // here and for the image below.
                            new open_browser_webview(context, url_dl.getJSONObject(0).getString("the_url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                String img_file = url_dl.getJSONObject(0).getString("img_file");
                // The file type is judged only by the last three characters, lowercased. For
                // "banner.GIF" this gives "gif", so Glide decodes it as an animated GIF. For
                // "banner.png" it gives "png" and a normal load is used.
                String gif = img_file.substring(img_file.length() - 3, img_file.length()).toLowerCase();
                if (gif.equals("gif")) {
                    // img_file is appended directly after "https:" with no separator, so the
                    // stored value must supply everything that follows the scheme.
                    Glide.with(context).asGif().load("https:" + img_file).fitCenter().into(footBannerImg);
                } else {
                    Glide.with(context).load("https:" + img_file).fitCenter().into(footBannerImg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds each element of the joblist array to a row. Rows read their data from the array at
     * bind time, so is_save changes written by the save callbacks show up when a row is bound
     * again.
     */
    public class joblistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        JSONArray jsonArray;
        public joblistAdapter(JSONArray jsonArraypass) {
            jsonArray = jsonArraypass;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with the RecyclerView as parent but not attached, which the
            // adapter contract requires.
            return new joblistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sendjob_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if(holder instanceof joblistViewHolder){
                // A missing key skips the rest of this row's bindings and listeners, but the
                // separator rule after the catch still runs. When binding, is_save defaults to
                // false through optBoolean.
                try {
                    ((joblistViewHolder) holder).textSendJobJobName.setText(jsonArray.getJSONObject(position).getString("job_mode"));
                    ((joblistViewHolder) holder).ivtextSendSave.setBackgroundResource(jsonArray.getJSONObject(position).optBoolean("is_save", false) ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                    ((joblistViewHolder) holder).textSendJobDeatil.setText(jsonArray.getJSONObject(position).getString("work_zone")+"  "+jsonArray.getJSONObject(position).getString("pay"));

                    ((joblistViewHolder) holder).layoutSendJob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs a fixed position code, then opens the detail dialog for this
                            // row's p_id, sub_id and job_mode.
                            new Api_Log(context).position_Tracking(3584);
                            Dialog_Search_Result_Deatil dialog_search_result_deatil = null;
                            try {
                                // context is cast to Activity, so the overlay must be created with
                                // an Activity. show() relies on the same cast. Both overrides are
                                // empty, so closing the detail dialog or saving inside it does not
                                // refresh this list.
                                dialog_search_result_deatil = new Dialog_Search_Result_Deatil((Activity) context, jsonArray.getJSONObject(position).getString("p_id"), jsonArray.getJSONObject(position).getString("sub_id"), jsonArray.getJSONObject(position).getString("job_mode"), false) {
                                    @Override
                                    public void close_Dialog() {

                                    }

                                    @Override
                                    public void notifyDataSetChanging(String p_id, boolean is_Save) {

                                    }
                                };
                                dialog_search_result_deatil.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });







                    ((joblistViewHolder) holder).clickSendJobSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Unlike binding, this uses getBoolean. A row without "is_save"
                                // shows the off icon, but tapping save throws, prints the
                                // exception and sends nothing.
                                if (jsonArray.getJSONObject(position).getBoolean("is_save")) {
                                    //如果是有被加入我的最愛
                                    Post_method post_method = new Post_method() {
                                        @Override
                                        public void method_OK(String data) {
                                            JSONObject Json;
                                            try {
                                                Json = new JSONObject(data);              //如果狀態從已儲存改為未儲存
                                                // The response carries "deleteed_sub_id" as a string
                                                // holding a JSON array. A non-empty array is what
                                                // confirms the removal. Only then is the row set to
                                                // unsaved, its icon redrawn, and each returned id
                                                // marked 0 in the local list database.
                                                JSONArray array = new JSONArray(Json.getString("deleteed_sub_id"));

                                                if (array.length() > 0) {
                                                    //更新記憶體中的這筆資料為未加入最愛
                                                    jsonArray.getJSONObject(position).put("is_save", false);
                                                    ((joblistViewHolder) holder).ivtextSendSave.setBackgroundResource(jsonArray.getJSONObject(position).getBoolean("is_save") ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                                                    for (int i = 0; i < array.length(); i++) {
                                                        new DBUtilityIMList(context).setIsSave(0, array.getString(i));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void method_notConnection() {
                                        }

                                        @Override
                                        public void method_Timeout_Cancel() {
                                        }

                                        @Override
                                        public void method_Timeout_OK() {

                                        }

                                    };
                                    // Sends the current state (true) along with p_id and sub_id.
                                    // The local state only flips in the handler above, after the
                                    // server confirms.
                                    new Api_Action(context, jsonArray.getJSONObject(position).getBoolean("is_save"), jsonArray.getJSONObject(position).getString("p_id"), jsonArray.getJSONObject(position).getString("sub_id"), post_method);
                                } else {
                                    //如果尚未加入我的最愛
                                    Post_method post_method = new Post_method() {
                                        @Override
                                        public void method_OK(String data) {

                                            JSONObject Json;
                                            try {
                                                Json = new JSONObject(data);              //如果狀態從未儲存改為已儲存
                                                // Mirrors the removal branch. A non-empty
                                                // "saveed_sub_id" array marks the row as saved,
                                                // switches the icon on, and stores 1 for each
                                                // returned id in the local database.
                                                JSONArray array = new JSONArray(Json.getString("saveed_sub_id"));

                                                if (array.length() > 0) {
                                                    //更新記憶體中的這筆資料為已加入最愛
                                                    jsonArray.getJSONObject(position).put("is_save", true);
                                                    ((joblistViewHolder) holder).ivtextSendSave.setBackgroundResource(jsonArray.getJSONObject(position).getBoolean("is_save") ? R.drawable.btn03_01_on : R.drawable.btn03_01_off);
                                                    for (int i = 0; i < array.length(); i++) {
                                                        new DBUtilityIMList(context).setIsSave(1, array.getString(i));
                                                    }


                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void method_notConnection() {
                                        }

                                        @Override
                                        public void method_Timeout_Cancel() {
                                        }

                                        @Override
                                        public void method_Timeout_OK() {

                                        }

                                    };
                                    // Sends the current state (false) with the row's ids. Nothing
                                    // changes locally unless the response confirms the save.
                                    new Api_Action(context, jsonArray.getJSONObject(position).getBoolean("is_save"), jsonArray.getJSONObject(position).getString("p_id"), jsonArray.getJSONObject(position).getString("sub_id"), post_method);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The last row hides its dashed separator. The explicit VISIBLE in the else branch
                // is needed because recycled holders may carry a hidden separator from an earlier
                // last row.
                if (position == getItemCount() - 1) {
                    ((joblistViewHolder) holder).dashline.setVisibility(View.GONE);
                } else {
                    ((joblistViewHolder) holder).dashline.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the live array length. Nothing is cached.
            return jsonArray.length();
        }
    }


    /**
     * Caches the row's views, looked up once per inflated row. The same ivtextSendSave is also
     * redrawn later from the save callbacks.
     */
    public class joblistViewHolder extends RecyclerView.ViewHolder {
        public TextView textSendJobJobName;
        public TextView textSendJobDeatil;
        public LinearLayout clickSendJobSave;
        public LinearLayout layoutSendJob;

        ImageView ivtextSendSave;
        ImageView dashline;

        public joblistViewHolder(@NonNull View itemView) {
            super(itemView);
            clickSendJobSave = itemView.findViewById(R.id.clickSendJobSave);
            layoutSendJob  = itemView.findViewById(R.id.layoutSendJob);
            textSendJobJobName = itemView.findViewById(R.id.textSendJobJobName);
            textSendJobDeatil = itemView.findViewById(R.id.textSendJobDeatil);
            dashline = itemView.findViewById(R.id.dashline);
            ivtextSendSave = itemView.findViewById(R.id.ivtextSendSave);
        }
    }

    // 显示Dialog
    public void show() {
        // A second call, from this or any other instance, is ignored while an overlay is attached.
        if (is_showing)
            return;
        ((Activity)context).addContentView(MainView, params);
        // The overlay has to take focus and be brought to the front for its key listener to
        // receive the back key.
        MainView.setFocusable(true);
        MainView.setFocusableInTouchMode(true);
        MainView.bringToFront();
        MainView.requestFocus();
        LastView = MainView; // 紀錄最後一個View
        try {
            MainView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_UP means one back press dismisses once. If isCancel
                    // is false, the method returns false and the key passes on to the Activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isCancel) {
                        dismiss();
                        if (Listeners!=null) {
                            Listeners.onCancel_Press(thisDialog);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set only after the view is attached and wired.
        is_showing = true;
    }
    // 隱藏Dialog
    public void dismiss() {
        // getParent() is null once the view has been removed, so a repeated dismiss() removes
        // nothing. It still moves focus and clears the flags.
        ViewGroup root = (ViewGroup) LastView.getParent();
        if (root!=null)
            root.removeView(LastView);
        topView.requestFocus();
        is_showing = false;
        // new Handler() binds to the calling thread's looper, so dismiss() must run on a looper
        // thread such as the main thread. Six seconds later it clears a different dialog class's
        // static flag.
        new Handler().postDelayed(new Runnable(){// 六秒後可以重新判別
            public void run() {
                Dialog_ask_like_service_Dialog.is_showing = false;
            }
        }, 6000);
    }
    /**
     * Passing false makes the back key ignore this overlay. The close button still works either
     * way.
     */
    public void isCancelable(boolean key){
        this.isCancel = key;
    }
    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setOnClickLisetner(OnButtonClickListener mListener){
        this.Listeners = mListener;
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name. If the lookup returns 0,
     * meaning it was not found, the method returns 0 and no extra padding is added.
     */
    public int getStatusBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
