/*
 * Shows a paged list of one of three job lists chosen by the itemType extra: saved jobs (0),
 * pushed jobs (1) or company visits (2). ForJobSearchAPI requests one page at a time. Its callback
 * parses the JSON reply into jobsArr for types 0 and 1, or appends raw objects to jobJsonArray for
 * type 2. It then updates the page counters and the count text, and builds or refreshes
 * JobListAdapter. Scrolling to the last row asks for the next page while pages remain, and the
 * isLoading flag keeps ForJobSearchAPI to one request at a time. Checking rows shows a bottom menu
 * whose delete button sends the checked ids through postDelete, which reloads from page 0, clears
 * the local saved flag and broadcasts each removed sub_id.
 */
package com.dorbeDor.More;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.GoodWork.DividerItemDecoration;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_ForJobSearch;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_RecycleView extends BaseActivity {

    TextView total_count, noValue;
    RelativeLayout RL_Menu;
    RelativeLayout RL_Wait;
    /**
     * Paging state copied from each reply. TotalPage is total_page, LastPage is the now_page last
     * returned, and TotalCount is r_count. Requests start at page 0, so the load-more check
     * compares LastPage with TotalPage - 1.
     */
    int TotalPage = 0, LastPage = 0, TotalCount = 0;
    /**
     * Rows for itemType 0 and 1. The adapter reads this field directly, so a replaced list is seen
     * on the next notify.
     */
    ArrayList<JobSearch> jobsArr = new ArrayList<>();
    JobListAdapter jobListAdapter;
    /**
     * Set while a ForJobSearchAPI request is pending and cleared on every callback path. Both the
     * scroll trigger and ForJobSearchAPI itself skip new requests while it is set.
     */
    boolean isLoading = false;

    int itemType = 0;  // 0:已存工作. 1:即推工作. 2:企業來訪
    /**
     * Raw company-visit objects for itemType 2. The first reply creates it, later pages append to
     * it, and rows bind straight from it by position.
     */
    JSONArray jobJsonArray;

    RecyclerView mRecyclerView;
    DividerItemDecoration dividerItemDecoration;
    LinearLayoutManager layoutManager;
    /**
     * Index of the next frame the loading runnable shows, cycling 0, 1, 2.
     */
    int loadingImage = 0;
    ImageView IV_Loading;
    Handler loadingHandler = new Handler();
    /**
     * Frame loop for the load-more spinner. Each run shows frame loadingImage, advances it (2
     * wraps back to 0) and reposts itself 300 ms later. It keeps looping until a request callback
     * removes it with removeCallbacks.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            switch (loadingImage) {
                case 0:
                    IV_Loading.setImageResource(R.drawable.loading01_01);
                    break;
                case 1:
                    IV_Loading.setImageResource(R.drawable.loading01_02);
                    break;
                case 2:
                    IV_Loading.setImageResource(R.drawable.loading01_03);
                    break;
            }
            loadingImage++;
            if (loadingImage > 2)
                loadingImage = 0;

            loadingHandler.postDelayed(loadingRunnable, 300);
        }
    };
    View_Loading vLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_save);

        // A missing extra leaves itemType at 0, the saved-jobs list. It must be read before the
        // title and the first request, because both branch on it.
        if (getIntent().hasExtra("itemType"))
            itemType = getIntent().getExtras().getInt("itemType", 0);

        vLoading = new View_Loading(this);
        ((TextView) findViewById(R.id.TV_Title)).setText(itemType == 1 ? "即推工作" : itemType == 2 ? "企業來訪" : "已存工作");
        total_count = (TextView) findViewById(R.id.total_count);
        RL_Menu = (RelativeLayout) findViewById(R.id.RL_MENU);
        RL_Wait = (RelativeLayout) findViewById(R.id.RL_Wait);
        noValue = (TextView) findViewById(R.id.noValue);
        IV_Loading = (ImageView) findViewById(R.id.IV_Loading);


        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, new ColorDrawable(Color.parseColor("#c8c8c8")));
        dividerItemDecoration.setHeight(1);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. The delete menu
                // slides away while the user drags and comes back once scrolling stops.
                if (newState == 1) {
                    close_bot();
                } else if (newState == 0) {
                    open_bot();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load_more
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 &&
                        layoutManager.getChildCount() > 0 &&
                        LastPage < TotalPage - 1 &&
                        !isLoading) {
                    // Runs only when the last adapter row is visible, rows are laid out, more
                    // pages remain and nothing is loading. Example: with total_page 3 and now_page
                    // 1, the check 1 < 2 passes and page 2 is requested; after now_page 2 the
                    // check fails and loading stops. onScrolled fires many times, so the isLoading
                    // check keeps this to one request.
                    RL_Wait.setVisibility(View.VISIBLE);
                    loadingHandler.post(loadingRunnable);
                    ForJobSearchAPI(LastPage + 1);
                }
            }
        });

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.IB_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every check mark in the model. The redraw and showMenu then hide the
                // menu, but only once an adapter exists.
                for (JobSearch js : jobsArr)
                    js.is_checked = false;
                if (jobListAdapter != null) {
                    jobListAdapter.notifyDataSetChanged();
                    showMenu();
                }
            }
        });

        findViewById(R.id.IB_Delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (global.isTesting)
                    Toast.makeText(Activity_More_RecycleView.this, "測試刪除已存工作", Toast.LENGTH_SHORT).show();
                // postDelete sends whatever rows are checked at this moment. The toast appears
                // only when global.isTesting is set.
                postDelete();
            }
        });

        // First page load. Later pages come from the scroll listener.
        ForJobSearchAPI(0);
    }

    private void ForJobSearchAPI(final int page) {
        // Guard against overlapping requests, which is why method_Timeout_OK clears the flag
        // before it retries.
        if (isLoading) return;
        isLoading = true;
        // Page 0 means a full reload. The list is replaced, the old adapter is told so it redraws
        // empty, and the adapter is dropped so method_OK attaches a fresh one.
        if (page == 0) {
            vLoading.start();
            jobsArr = new ArrayList<>();
            if (jobListAdapter != null) jobListAdapter.notifyDataSetChanged();
            jobListAdapter = null;
        }

        Post_method mPost_method = new Post_method() {
            @Override
            public void method_OK(String msg) {
                try {
                    // A missing key or wrong type throws JSONException, which the catch below
                    // handles. Jobs added before the failure stay in jobsArr.
                    JSONObject o = new JSONObject(msg);
                    TotalPage = o.getInt("total_page");
                    LastPage = o.getInt("now_page");
                    TotalCount = o.getInt("r_count");

                    if (itemType == 0 || itemType == 1) {
                        JSONArray j = new JSONArray(o.getString("myJob"));
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject str = j.getJSONObject(i);
                            JobSearch js = new JobSearch();
                            js.id = str.getString("id");
                            js.sub_id = str.getString("sub_id");
                            // Flags are decoded from strings. is_24h and isclose are true only for
                            // "1", big_com_str and sort_no for any non-empty value, and
                            // is_jobs2_step for any non-zero jobs2_step.
                            js.is_24h = str.getString("is_24h").equals("1");
                            js.is_jobs2_step = str.getInt("jobs2_step") == 0 ? false : true;
                            js.interview_date = str.getString("interview_date");
                            js.name = str.getString("name");
                            js.pay = str.getString("pay2");
                            // WorkExperience is the only optional job field here. Every other
                            // getString throws if its key is missing.
                            js.WorkExperience = str.optString("WorkExperience", "");
                            js.big_com_str = str.getString("big_com_str").length() > 0;
                            js.sort_no = str.getString("sort_no").length() > 0;
                            js.isclose = str.getString("isclose").equals("1");
                            js.co_name = str.getString("co_name");
                            js.date = str.getString("date");
                            js.area = str.getString("area");
                            js.sp = str.getString("sp");
                            js.com_p_type = str.getString("com_p_type");
                            js.modify_date = str.getString("modify_date");

                            js.is_exclusive = str.getBoolean("comp_exclusive");
                            // With is_video false, binding picks the icon from is_exclusive,
                            // is_24h and is_jobs2_step.
                            js.is_video = false;
                            jobsArr.add(js);
                        }
                    } else {
                        // Company visits keep the reply objects as they are. The first reply seeds
                        // jobJsonArray, and later pages append each readme object in order, so
                        // positions follow the pages in sequence.
                        if (jobJsonArray == null) {
                            jobJsonArray = new JSONArray(o.getString("readme"));
                        } else {
                            Log.e("yabelove", o.getJSONArray("readme").length() + "");
                            for (int i = 0; i < o.getJSONArray("readme").length(); i++)
                                jobJsonArray.put(o.getJSONArray("readme").getJSONObject(i));
                        }
                    }

                    // Builds the count line for each type. For example, itemType 2 with r_count 5
                    // and total_page 1 gives "企業來訪 5 筆/共 1 頁". The page suffix is added only when
                    // the count is above zero, and itemType 1 never shows it. Saved jobs use the
                    // two format string resources instead.
                    String s = "";
                    if (itemType == 1) {
                        s = String.format("即推工作共%s筆", String.valueOf(TotalCount));
                    } else if (itemType == 2) {
                        s = String.format("企業來訪 %s 筆", String.valueOf(TotalCount));
                        if (TotalCount > 0) s += "/" + String.format("共 %s 頁", String.valueOf(TotalPage));
                    } else {
                        s = String.format(getString(R.string.Search_SaveJob_Result), String.valueOf(TotalCount));
                        if (TotalCount > 0)
                            s += "/" + String.format(getString(R.string.Search_SaveJob_Result1), String.valueOf(TotalPage));
                    }
                    total_count.setText(s);

                    // Only the pushed-jobs list swaps in the noValue text when the list is empty.
                    if (itemType == 1) {
                        if (jobsArr.size() == 0) {
                            noValue.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            noValue.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    // A null adapter means this was the first load or a page-0 reply, so a new
                    // adapter is attached. Otherwise a full refresh shows the appended rows.
                    if (jobListAdapter == null) {
                        jobListAdapter = new JobListAdapter();
                        mRecyclerView.setAdapter(jobListAdapter);
                    } else {
                        jobListAdapter.notifyDataSetChanged();
                    }
                    // Hides both the full-screen loader and the load-more spinner and stops the
                    // frame loop before the flag is released.
                    vLoading.stop();
                    RL_Wait.setVisibility(View.GONE);
                    loadingHandler.removeCallbacks(loadingRunnable);
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    vLoading.stop();
                    RL_Wait.setVisibility(View.GONE);
                    loadingHandler.removeCallbacks(loadingRunnable);
                    isLoading = false;
                }
            }

            @Override
            public void method_Timeout_OK() {
                // The flag must be cleared first, or the guard at the top of ForJobSearchAPI would
                // return without retrying the same page.
                isLoading = false;
                ForJobSearchAPI(page);
            }

            @Override
            public void method_Timeout_Cancel() {
                // Giving up, or having no connection, only hides the loaders and frees the flag.
                // Rows already loaded stay on screen.
                vLoading.stop();
                RL_Wait.setVisibility(View.GONE);
                loadingHandler.removeCallbacks(loadingRunnable);
                isLoading = false;
            }

            @Override
            public void method_notConnection() {
                vLoading.stop();
                RL_Wait.setVisibility(View.GONE);
                loadingHandler.removeCallbacks(loadingRunnable);
                isLoading = false;
            }
        };
        // Issues the request for this list type and page, with mPost_method as its callback.
        new Api_ForJobSearch(Activity_More_RecycleView.this, itemType, page, mPost_method);
        // Runs as soon as the request is issued, not on reply. After a page-0 reset jobsArr is
        // empty, so the menu is hidden.
        showMenu();
    }

    private void postDelete() {
        Post_method mPost_method = new Post_method() {
            @Override
            public void method_OK(String msg) {
                try {
                    JSONObject o = new JSONObject(msg);

                    // A deleteed_sub_id array marks success. Anything else is shown in an error
                    // dialog, with a fallback message when ErrorMessage is absent.
                    if (o.has("deleteed_sub_id")) {
                        // Reloading from page 0 replaces jobsArr, so the checked rows and the menu
                        // go away.
                        LastPage = 0;
                        ForJobSearchAPI(0);

                        JSONArray j = o.getJSONArray("deleteed_sub_id");
                        // Each deleted sub_id is marked unsaved in the local DBUtilityIMList store
                        // and then broadcast through notifyOtherAdapters.
                        for (int i = 0; i < j.length(); i++) {
                            String sub_id = j.getString(i);
                            DBUtilityIMList dbUilityIMList = new DBUtilityIMList(Activity_More_RecycleView.this);
                            dbUilityIMList.setIsSave(0, sub_id);

                            // 通知其他畫面的adapter更新已儲存工作狀態
                            notifyOtherAdapters(sub_id, false);
                        }

                    } else {
                        vLoading.stop();
                        String ErrorMessage = o.has("ErrorMessage") ? o.getString("ErrorMessage") : "資料錯誤";

                        Dialog_B dialog_cancel = new Dialog_B(Activity_More_RecycleView.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                dismiss();
                            }
                        };
                        dialog_cancel.openTwo(false);
                        dialog_cancel.setMessage(ErrorMessage);
                        dialog_cancel.setPositive_BackgroundResource(R.drawable.btn01_02);
                        dialog_cancel.setPositiveText(R.string.OK);
                        dialog_cancel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // The retry rebuilds the id arrays from jobsArr, so it sends the rows that are
                // still checked at that time.
                postDelete();
            }

            @Override
            public void method_Timeout_Cancel() {
                vLoading.stop();
            }

            @Override
            public void method_notConnection() {
                vLoading.stop();
            }
        };
        vLoading.start();
        // j1 holds ids and j2 the matching sub_ids in the same order, one pair per checked row.
        // With nothing checked, both are empty.
        JSONArray j1 = new JSONArray();
        JSONArray j2 = new JSONArray();
        for (JobSearch js : jobsArr) {
            if (js.is_checked) {
                j1.put(js.id);
                j2.put(js.sub_id);
            }
        }
        new Api_Action(Activity_More_RecycleView.this, true, j1, j2, mPost_method);
    }

    /**
     * 通知其他畫面的adapter更新已儲存工作狀態
     *
     * @param subId     工作ID
     * @param isOnShelf 是否為已儲存狀態
     */
    private void notifyOtherAdapters(String subId, boolean isOnShelf) {
        if (global.isTesting) {
            Log.e("yabe", "通知刪除已存工作: sub_id=" + subId + ", isSaved=" + isOnShelf);
        }

        // 使用廣播通知其他畫面
        Intent intent = new Intent("com.dorbeDor.UPDATE_SAVE_STATUS");
        // Receivers read the sub_id and is_saved extras. From this screen is_saved is always
        // false.
        intent.putExtra("sub_id", subId);
        intent.putExtra("is_saved", isOnShelf);

        // 發送廣播
        sendBroadcast(intent);

        if (global.isTesting) {
            Log.e("yabe", "發送廣播: 刪除已存工作");
        }
    }

    private void showMenu() {
        // The menu is visible whenever at least one row in jobsArr is checked. For company visits
        // jobsArr stays empty, so the menu stays hidden.
        boolean isShow = false;
        for (JobSearch js : jobsArr)
            if (js.is_checked)
                isShow = true;
        RL_Menu.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void open_bot() {
        // Animates the menu's scrollY from wherever it is back to 0 over 350 ms, so an interrupted
        // slide continues without a jump.
        ObjectAnimator animator = ObjectAnimator.ofInt(RL_Menu, "scrollY", RL_Menu.getScrollY(), 0);
        animator.setDuration(350).start();
    }

    private void close_bot() {
        // Scrolling the menu's content to minus its height shifts it down out of the visible area.
        // Starting from the current scrollY avoids a jump if the previous animation is still
        // running.
        ObjectAnimator animator = ObjectAnimator.ofInt(RL_Menu, "scrollY", RL_Menu.getScrollY(), -RL_Menu.getHeight());
        animator.setDuration(350).start();
    }

    private class JobViewHolder extends RecyclerView.ViewHolder {
        ImageView IV_Title, IV_Video;
        TextView TV_Title, TV_Company, TV_Area, TV_Payroll, TV_SP, TV_WorkExperience, TV_Time;
        LinearLayout RL;
        CheckBox CB;

        public JobViewHolder(View itemView) {
            super(itemView);
            RL = (LinearLayout) itemView.findViewById(R.id.RL);
            TV_Title = (TextView) itemView.findViewById(R.id.TV_Title);
            TV_Company = (TextView) itemView.findViewById(R.id.TV_Company);
            TV_Area = (TextView) itemView.findViewById(R.id.TV_Area);
            TV_Payroll = (TextView) itemView.findViewById(R.id.TV_Payroll);
            TV_SP = (TextView) itemView.findViewById(R.id.TV_SP);
            IV_Title = (ImageView) itemView.findViewById(R.id.IV_Title);
            IV_Video = (ImageView) itemView.findViewById(R.id.IV_Video);
            TV_Time = (TextView) itemView.findViewById(R.id.TV_Time);
            CB = (CheckBox) itemView.findViewById(R.id.CB);
        }
    }

    private class EntViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ent_LL;
        TextView ent_p_name, ent_create_date, ent_trans_type, ent_area;

        public EntViewHolder(View itemView) {
            super(itemView);
            ent_LL = (LinearLayout) itemView.findViewById(R.id.ent_LL);
            ent_p_name = (TextView) itemView.findViewById(R.id.ent_p_name);
            ent_create_date = (TextView) itemView.findViewById(R.id.ent_create_date);
            ent_trans_type = (TextView) itemView.findViewById(R.id.ent_trans_type);
            ent_area = (TextView) itemView.findViewById(R.id.ent_area);
        }
    }

    /**
     * Adapter for both row kinds. It reads the activity's itemType, jobsArr and jobJsonArray
     * directly rather than holding its own data.
     */
    private class JobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout follows itemType, not viewType, so each screen inflates only one
            // layout.
            if (itemType == 2) {
                return new EntViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_ent, parent, false));
            } else {
                return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_job, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof JobViewHolder) {
                // Listeners are set on every bind because holders are recycled and must capture
                // the job now at this position.
                JobSearch js = jobsArr.get(position);
                ((JobViewHolder) holder).RL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closed jobs only show a toast, and their detail dialog is not opened.
                        if (js.isclose) {
                            Toast.makeText(Activity_More_RecycleView.this, "此職缺已關閉", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        new Dialog_Search_Result_Deatil(Activity_More_RecycleView.this, js.id, js.sub_id, js.name, "") {
                            @Override
                            public void notifyDataSetChanging(String sub_id, boolean is_remove) {
                                // 未儲存時，從列表移除該工作
                                if (!is_remove && itemType == 0) {
                                    // Removes every row with this sub_id, decrements TotalCount by
                                    // one and rebuilds the saved-jobs count text. For example, 12
                                    // saved over 2 pages becomes 11 with the page count unchanged.
                                    for (Iterator<JobSearch> iterator = jobsArr.iterator(); iterator.hasNext(); ) {
                                        JobSearch js = iterator.next();
                                        if (js.sub_id.equals(sub_id))
                                            iterator.remove();
                                    }
                                    JobListAdapter.this.notifyDataSetChanged();

                                    TotalCount = TotalCount - 1;
                                    String s = String.format(getString(R.string.Search_SaveJob_Result), String.valueOf(TotalCount));
                                    if (TotalCount > 0)
                                        s += "/" + String.format(getString(R.string.Search_SaveJob_Result1), String.valueOf(TotalPage));
                                    total_count.setText(s);
                                }
                            }

                            @Override
                            public void close_Dialog() {
                                // Closing the dialog on the saved-jobs list reloads from page 0,
                                // which also drops any check marks.
                                if (itemType == 0) ForJobSearchAPI(0);
                            }
                        }.show();
                    }
                });
                if (js.isclose) {
                    ((JobViewHolder) holder).TV_Title.setText("[已關閉]" + js.name);
                } else {
                    ((JobViewHolder) holder).TV_Title.setText(js.name);
                }
                ((JobViewHolder) holder).TV_Company.setText(js.co_name);
                ((JobViewHolder) holder).TV_Area.setText(js.area.split("　")[0]);
                ((JobViewHolder) holder).TV_Payroll.setText(Html.fromHtml(js.pay));
                ((JobViewHolder) holder).TV_SP.setText(js.sp);
                ((JobViewHolder) holder).TV_Time.setText(js.modify_date);
                // Visibility is set both ways so a recycled view does not keep an earlier row's
                // state.
                if (js.sp.isEmpty()) {
                    ((JobViewHolder) holder).TV_SP.setVisibility(View.GONE);
                } else {
                    ((JobViewHolder) holder).TV_SP.setVisibility(View.VISIBLE);
                }

                // Icon priority is video, then exclusive, then 24h, then jobs2_step with the
                // urgent icon. Every branch sets both image views because holders are recycled.
                if (js.is_video) {
                    ((JobViewHolder) holder).IV_Video.setVisibility(View.VISIBLE);
                    ((JobViewHolder) holder).IV_Title.setVisibility(View.GONE);
                } else {
                    if (js.is_exclusive) {
                        ((JobViewHolder) holder).IV_Video.setVisibility(View.GONE);
                        ((JobViewHolder) holder).IV_Title.setVisibility(View.VISIBLE);
                        ((JobViewHolder) holder).IV_Title.setImageResource(R.drawable.icon_sort_exclusive);
                    } else if (js.is_24h) {
                        ((JobViewHolder) holder).IV_Video.setVisibility(View.GONE);
                        ((JobViewHolder) holder).IV_Title.setVisibility(View.VISIBLE);
                        ((JobViewHolder) holder).IV_Title.setImageResource(R.drawable.icon_sort_24h);
                    } else if (js.is_jobs2_step) {
                        ((JobViewHolder) holder).IV_Video.setVisibility(View.GONE);
                        ((JobViewHolder) holder).IV_Title.setVisibility(View.VISIBLE);
                        ((JobViewHolder) holder).IV_Title.setImageResource(R.drawable.icon_sort_urgent);
                    } else {
                        ((JobViewHolder) holder).IV_Video.setVisibility(View.GONE);
                        ((JobViewHolder) holder).IV_Title.setVisibility(View.GONE);
                    }
                }

                // Pushed jobs cannot be selected. For the other lists the box is reset from the
                // model on each bind, and a click flips is_checked, syncs the box and re-checks
                // the menu.
                if (itemType == 1) {
                    ((JobViewHolder) holder).CB.setVisibility(View.GONE);
                } else {
                    ((JobViewHolder) holder).CB.setVisibility(View.VISIBLE);
                    ((JobViewHolder) holder).CB.setChecked(js.is_checked);
                    ((JobViewHolder) holder).CB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            js.is_checked = !js.is_checked;
                            ((JobViewHolder) holder).CB.setChecked(js.is_checked);
                            showMenu();
                        }
                    });
                }
            } else if (holder instanceof EntViewHolder) {
                try {
                    // Company-visit rows bind straight from the JSON object at this position. A
                    // JSONException stops binding partway and is only logged, so fields not yet
                    // set keep the recycled row's values.
                    final JSONObject jsonObj = jobJsonArray.getJSONObject(position);
                    ((EntViewHolder) holder).ent_LL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                new Dialog_Search_Company_Deatil(Activity_More_RecycleView.this, jsonObj.getString("p_id"), true, jsonObj.getString("p_name")).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ((EntViewHolder) holder).ent_p_name.setText(jsonObj.getString("p_name"));
                    ((EntViewHolder) holder).ent_create_date.setText(jsonObj.getString("create_date"));
                    String trans_type = "";
                    // Codes 2 and 3 each get their own label, and 4 and 7 share one. Any other
                    // code shows an empty label.
                    switch (jsonObj.getString("trans_type")) {
                        case "2":
                            trans_type = "主動應徵";
                            break;
                        case "3":
                            trans_type = "配對人才";
                            break;
                        case "4":
                        case "7":
                            trans_type = "搜尋人才";
                            break;
                    }
                    ((EntViewHolder) holder).ent_trans_type.setText(trans_type);
                    ((EntViewHolder) holder).ent_area.setText(jsonObj.getString("area"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from jobJsonArray for company visits and from jobsArr otherwise.
            return itemType == 2 ? jobJsonArray.length() : jobsArr.size();
        }
    }
}
