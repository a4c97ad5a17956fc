/*
 * Binds a paged list of job search results into a RecyclerView, framed by loading rows: a trailing
 * one always, and a leading one whenever the first job is not from page 0. Binding a row near
 * either end calls the onLoadMore or onBackTop hook once, and flags block repeat calls until the
 * host calls setPreloadingFinish or setTopLoadingFinish. Each job row is cleared and rebuilt from
 * its JobSearch: layout rules, info text, tags, badge icon, save heart and a swipe-out hide menu.
 * Hide and save actions write to a local DBUtility and call server APIs. Confirmed save changes
 * reach this adapter's rows through an "UPDATE_SAVE_STATUS" payload that redraws only the heart,
 * and reach detail dialogs on the activity's dialog stack.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.GoodWork.ViewHolder.LoadingHolder;
import com.dorbeDor.GoodWork.ViewHolder.SearchListViewHolder;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.apis.Api_HidePData;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.base.BaseDialog;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.global;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter positions and list indexes differ by one when the first job is not from page 0. Every
 * path that maps between them calls isTopPage() at that moment, so the page of jobSearchs.get(0)
 * sets the offset for the whole list.
 */
public abstract class SearchListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The row tap casts this to Activity when it opens the detail dialog, so it must be an
     * Activity for that tap to work.
     */
    Context mContext;
    /**
     * Receives viewfinish() after every server save or unsave ends, whether the reply parsed,
     * failed to parse, was cancelled or found no connection.
     */
    Interface_View_Loading findJob;
    /**
     * Held by reference and changed in place: hiding removes elements from it, and save state is
     * written straight into its elements.
     */
    ArrayList<JobSearch> jobSearchs;
    /**
     * Loaded once in the constructor, and this single instance is started on every visible spinner
     * row.
     */
    RotateAnimation refreshingAnimation;
    /**
     * When true, the trailing row shows the end-of-list view instead of the spinner.
     */
    boolean isLastPage;
    /**
     * When true, binding near the end no longer calls onLoadMore.
     */
    boolean isLoadLastFinish;
    boolean isTopLoading = false; // 追蹤是否正在載入上一頁
    /**
     * Set by onLoadMore and cleared by setPreloadingFinish. While it is set, further preload
     * triggers are ignored.
     */
    boolean isPreloading = false;
    DBUtility dbUtility; // 資料庫工具

    /**
     * Runs just before the detail dialog opens from a row tap. It does not run when the tap only
     * closes an open swipe menu.
     */
    public abstract void funSendLog();

    /**
     * The dbUtility passed here serves only guest save and unsave. Hiding a job creates its own
     * DBUtility.
     */
    public SearchListAdapter(Context context, Interface_View_Loading findJob, ArrayList<JobSearch> jobSearchs, DBUtility dbUtility) {
        this.mContext = context;
        this.findJob = findJob;
        this.jobSearchs = jobSearchs;
        this.dbUtility = dbUtility; // 接收 DBUtility

        refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
    }

    /**
     * Swaps the list reference without any notify call, so the caller must refresh the view. The
     * item count and offsets then follow the new list's first page.
     */
    public void setDataList(ArrayList<JobSearch> jobSearchs) {
        this.jobSearchs = jobSearchs;
    }

    /**
     * True when the list is empty or the first job's _page is 0, and then no leading loading row
     * is added. Example: the first job has _page 2, so the result is false and position 0 becomes
     * a loading row.
     */
    public boolean isTopPage() {
        if (jobSearchs.size() > 0) {
            return jobSearchs.get(0)._page == 0;
        } else {
            return true;
        }
    }

    /**
     * Read only when the trailing row binds, so a change shows only after that row is rebound.
     */
    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Checked on each bind near the end; once true, onLoadMore is no longer called.
     */
    public void setLoadLastFinish(boolean isLoadLastFinish) {
        this.isLoadLastFinish = isLoadLastFinish;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a job row. Any other type gets the loading layout, and getItemViewType
        // returns 2 for those rows.
        if (viewType == 0)
            return new SearchListViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_search_custom_result3, parent, false));
        else
            return new LoadingHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.resume_list_loading, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: top page with 3 jobs gives 4 rows with types 0,0,0,2. Page 1 with 3 jobs gives
        // 5 rows with types 2,0,0,0,2.
        if (position == 0 && !isTopPage())
            return 2;
        else if (getItemCount() - 1 == position)
            return 2;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A save-status payload redraws only the heart and leaves swipe state, tags and listeners
        // as they are. Any other payload, or none, goes to the superclass, which runs the full
        // two-argument bind.
        if (!payloads.isEmpty() && payloads.get(0).equals("UPDATE_SAVE_STATUS")) {
            // ✅ 簡單的部分更新：只更新收藏按鈕狀態
            if (holder instanceof SearchListViewHolder) {
                // Same offset as the full bind: subtract one when the leading loading row exists.
                int _position = isTopPage() ? position : position - 1;
                JobSearch tmpObject = jobSearchs.get(_position);
                SearchListViewHolder searchListViewHolder = (SearchListViewHolder) holder;
                
                // 只更新收藏按鈕狀態
                searchListViewHolder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                
                if (global.isTesting) {
                    Log.e("Adapter", "📍 部分更新愛心: position=" + position + ", isSave=" + tmpObject.is_save);
                }
            }
        } else {
            // 沒有 payload 或不是收藏狀態更新：執行完整的 bind
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding the leading row asks once for the previous page. isTopLoading blocks repeat
        // calls until setTopLoadingFinish runs.
        if (0 == position && !isTopPage() && !isTopLoading)
            onBackTop();

        // Preloads when the row four before the end binds, not the very last one. Example: top
        // page with 20 jobs gives 21 rows, so binding position 17 fires onLoadMore. With fewer
        // than 3 jobs on the top page the target is negative and never matches.
        if (position == getItemCount() - 4 && !isLoadLastFinish && !isPreloading)
            onLoadMore();

        if (holder instanceof SearchListViewHolder) {
            // Maps the adapter position to a list index. When not on the top page, position 1 is
            // index 0.
            int _position = isTopPage() ? position : position - 1;
            JobSearch tmpObject = jobSearchs.get(_position);

            if (global.isTesting) {
                Log.d("Adapter", "=== Bind Position: " + position + " ===");
                Log.d("Adapter", "Job: " + tmpObject.name);
                Log.d("Adapter", "Pay: " + tmpObject.pay2);
                Log.d("Adapter", "WorkExp: " + tmpObject.WorkExperience);
                Log.d("Adapter", "Area: " + tmpObject.area);
                Log.d("Adapter", "ViewHolder hashCode: " + holder.hashCode());
            }

            SearchListViewHolder searchListViewHolder = (SearchListViewHolder) holder;

            setSearchListView(searchListViewHolder, tmpObject);

            if (global.isTesting) {
                Log.d("Adapter", "After bind - TV_WorkExperience visibility: " +
                        (searchListViewHolder.TV_WorkExperience.getVisibility() == View.VISIBLE ? "VISIBLE" :
                                ((searchListViewHolder.TV_WorkExperience.getVisibility() == View.GONE) ? "GONE" : "INVISIBLE")));
            }
            if (global.isTesting) {
                Log.d("Adapter", "After bind - TV_WorkExperience text: [" +
                        searchListViewHolder.TV_WorkExperience.getText() + "]");
            }

        } else {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Only the last row can show the end marker, and only once isLastPage is set. The
            // leading row, and the trailing row before the last page, both spin.
            if (getItemCount() - 1 == position && isLastPage) {
                loadingHolder.resume_last.setVisibility(View.VISIBLE);
                loadingHolder.resume_loading.setVisibility(View.GONE);
                // Stops the shared animation on this view, so a recycled spinner row does not keep
                // rotating while it is hidden.
                loadingHolder.resume_loading.clearAnimation();
            } else {
                loadingHolder.resume_last.setVisibility(View.GONE);
                loadingHolder.resume_loading.setVisibility(View.VISIBLE);
                loadingHolder.resume_loading.startAnimation(refreshingAnimation);
            }
        }
    }

    /**
     * The isPreloading guard in the bind depends on this flag, so an override that skips super
     * lets the trigger fire again each time that row rebinds.
     */
    protected void onLoadMore() {
        isPreloading = true;
    }

    /**
     * The isTopLoading guard in the bind depends on this flag, so an override that skips super
     * lets the trigger fire again each time row 0 rebinds.
     */
    protected void onBackTop() {
        isTopLoading = true;
    }

    // 設定上一頁載入完成
    public void setTopLoadingFinish() {
        // The host calls this once the previous page has arrived, which lets onBackTop fire again.
        isTopLoading = false;
    }

    // 設定預載完成
    public void setPreloadingFinish() {
        // The host calls this once the next page has arrived, which lets onLoadMore fire again.
        isPreloading = false;
    }

    protected void onPageChange(int page) {
        // 由子類實作
    }

    @Override
    public int getItemCount() {
        // Adds one row for the trailing loader, or two when the leading loader also exists. An
        // empty list still yields one row.
        return isTopPage() ? jobSearchs.size() + 1 : jobSearchs.size() + 2;
    }

    /**
     * Rebinds a recycled row from scratch in three steps. First it hides or clears every view an
     * earlier job may have changed. Then it reapplies layout rules. Last it sets this job's text,
     * icons, tags and click handlers. The reset must come first because later branches show some
     * views but never hide them, so a badge or tag from an earlier job would otherwise stay
     * visible.
     */
    private void setSearchListView(final SearchListViewHolder holder, final JobSearch tmpObject) {
        // Closes without animation, so a row recycled while swiped open appears closed.
        holder.swipeLayout.close(false);

        // Each bind adds new tag views, so the old ones must be removed first or they would pile
        // up.
        holder.flexboxSpTags.removeAllViews();
        holder.TV_SP.setVisibility(View.GONE);
        holder.flexboxSpTags.setVisibility(View.GONE);

        holder.IV_Url.setVisibility(View.GONE);
        holder.IV_Video.setVisibility(View.GONE);
        holder.IV_Title.setVisibility(View.GONE);

        holder.TV_WorkExperience.setVisibility(View.GONE);
        holder.TV_WorkExperience.setText("");

        holder.TV_Area.setVisibility(View.GONE);
        holder.TV_Area.setText("");
        holder.IV_Title.setVisibility(View.GONE);

        // Lifts any width cap so the text is sized by the layout params set below.
        holder.TV_Title.setMaxWidth(Integer.MAX_VALUE);
        holder.TV_Title.setEllipsize(TextUtils.TruncateAt.END);
        holder.TV_Company.setMaxWidth(Integer.MAX_VALUE);
        holder.TV_Company.setEllipsize(TextUtils.TruncateAt.END);

        {
            // The side column holds the badge, time and save button. It is 43dp wide, aligned to
            // the end, and stretched to the top and bottom of left_content_area. addRule
            // overwrites any existing rule of the same verb, so reapplying these on every bind
            // does not stack them.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.RL.getLayoutParams();
            if (params != null) {
                // applyDimension turns dp into pixels with the display density, and the int cast
                // truncates. Example: 43dp at density 3.0 gives 129px.
                params.width = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 43,
                        mContext.getResources().getDisplayMetrics());

                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.left_content_area);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_content_area);
                params.setMarginEnd((int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 15,
                        mContext.getResources().getDisplayMetrics()));

                holder.RL.setLayoutParams(params);
            }
        }

        {
            // The badge icon is 37dp wide, centred at the top of the side column, with a 6dp top
            // margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.IV_Title.getLayoutParams();
            if (params != null) {
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37,
                        mContext.getResources().getDisplayMetrics());
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.topMargin = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 6,
                        mContext.getResources().getDisplayMetrics());

                holder.IV_Title.setLayoutParams(params);
            }
        }

        {
            // Removes both rules that may have placed the time before putting it below the badge
            // icon, centred, with a 5dp gap.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.TV_Time.getLayoutParams();
            if (params != null) {
                params.removeRule(RelativeLayout.BELOW);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.BELOW, R.id.IV_Title);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.topMargin = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 5,
                        mContext.getResources().getDisplayMetrics());

                holder.TV_Time.setLayoutParams(params);
            }
        }

        {
            // Pins the save button to the column bottom. The 10dp bottom margin here is replaced
            // further down with 12dp or 5dp, depending on whether the job has tags.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.RL_Save.getLayoutParams();
            if (params != null) {
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 10,
                        mContext.getResources().getDisplayMetrics());

                holder.RL_Save.setLayoutParams(params);
            }
        }

        // Fills the width from the start edge; the side column aligns its top and bottom to this
        // view.
        if (holder.left_content_area != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout
                    .LayoutParams) holder.left_content_area.getLayoutParams();
            if (params != null) {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_START);

                holder.left_content_area.setLayoutParams(params);
            }
        }

        {
            RelativeLayout.LayoutParams params = (RelativeLayout
                    .LayoutParams) holder.TV_Title.getLayoutParams();
            if (params != null) {
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // Title and company wrap their text and keep a 45dp end margin, the same as the
                // info row below.
                params.setMarginEnd((int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 45,
                        mContext.getResources().getDisplayMetrics()));

                holder.TV_Title.setLayoutParams(params);
            }
            holder.TV_Title.setMaxWidth(Integer.MAX_VALUE);
        }

        {
            RelativeLayout.LayoutParams params = (RelativeLayout
                    .LayoutParams) holder.TV_Company.getLayoutParams();
            if (params != null) {
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.setMarginEnd((int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 45,
                        mContext.getResources().getDisplayMetrics()));

                holder.TV_Company.setLayoutParams(params);
            }
            holder.TV_Company.setMaxWidth(Integer.MAX_VALUE);
        }

        if (holder.flexbox_bottom_info != null) {
            RelativeLayout.LayoutParams flexboxParams = (RelativeLayout
                    .LayoutParams) holder.flexbox_bottom_info.getLayoutParams();
            if (flexboxParams != null) {
                flexboxParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                flexboxParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // Places the info row below the view with id Title, 4dp down.
                flexboxParams.addRule(RelativeLayout.BELOW, R.id.Title);
                flexboxParams.topMargin = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 4,
                        mContext.getResources().getDisplayMetrics());
                flexboxParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 45,
                        mContext.getResources().getDisplayMetrics()));

                holder.flexbox_bottom_info.setLayoutParams(flexboxParams);
            }
        }
        // Rows with is_top set get a pale yellow background; all others get white.
        holder.LL.setBackgroundColor(tmpObject.is_top ? Color.parseColor("#fffbe4") : Color.WHITE);
        holder.TV_Title.setText(tmpObject.name);
        holder.TV_Time.setText(getTimes(tmpObject.modify_date));
        holder.TV_Company.setText(tmpObject.co_name);

        // The "｜" prefix separates the area from the text before it in the info row.
        if (tmpObject.area != null && !tmpObject.area.isEmpty()) {
            holder.TV_Area.setVisibility(View.VISIBLE);
            holder.TV_Area.setText("｜" + tmpObject.area);
        } else {
            holder.TV_Area.setVisibility(View.GONE);
            holder.TV_Area.setText("");
        }

        // pay2 is rendered as HTML, not plain text.
        holder.TV_Payroll.setText(Html.fromHtml(tmpObject.pay2));

        // Experience shows only when it has a value. Empty, the literal "null" in any case, and 不拘
        // all keep it hidden.
        if (tmpObject.WorkExperience != null && !tmpObject.WorkExperience.isEmpty() &&
                !tmpObject.WorkExperience.equals("不拘") &&
                !tmpObject.WorkExperience.equalsIgnoreCase("null")) {
            holder.TV_WorkExperience.setVisibility(View.VISIBLE);
            holder.TV_WorkExperience.setText("｜" + tmpObject.WorkExperience);
        } else {
            holder.TV_WorkExperience.setVisibility(View.GONE);
            holder.TV_WorkExperience.setText("");
        }

        // icon_heart_o means saved and icon_heart_g means not saved. The payload bind and the save
        // handlers use the same mapping.
        holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);

        // Tags appear only when sp2 holds non-blank text. The save button's bottom margin is 12dp
        // with tags and 5dp without.
        if (tmpObject.sp2 != null && !tmpObject.sp2.trim().isEmpty()) {
            holder.flexboxSpTags.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams flexboxSaveParams = (RelativeLayout
                    .LayoutParams) holder.RL_Save.getLayoutParams();
            if (flexboxSaveParams != null) {
                flexboxSaveParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 12,
                        mContext.getResources().getDisplayMetrics());
                holder.RL_Save.setLayoutParams(flexboxSaveParams);
            }

            // HTML is stripped before splitting on 、. Example: "A、、B" splits into "A", "" and "B",
            // and the empty piece is skipped below.
            String[] tags = Html.fromHtml(tmpObject.sp2).toString().trim().split("、");

            for (String tag : tags) {
                String cleanTag = tag.trim();
                if (!cleanTag.isEmpty()) {
                    TextView tagView = new TextView(mContext);
                    tagView.setText(cleanTag);
                    tagView.setTextColor(ContextCompat.getColor(mContext
                            , R.color.job_search_2025_777777));
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tagView.setBackgroundResource(R.drawable.bg_rounded_tag);
                    tagView.setGravity(Gravity.CENTER);

                    // Each tag gets 10dp horizontal and 3dp vertical padding. 5dp right and bottom
                    // margins space the tags apart as the flexbox wraps them.
                    int paddingHorizontal = (int) TypedValue.applyDimension(TypedValue
                                    .COMPLEX_UNIT_DIP, 10,
                            mContext.getResources().getDisplayMetrics());
                    int paddingVertical = (int) TypedValue.applyDimension(TypedValue
                                    .COMPLEX_UNIT_DIP, 3,
                            mContext.getResources().getDisplayMetrics());
                    tagView.setPadding(paddingHorizontal, paddingVertical,
                            paddingHorizontal, paddingVertical);

                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(0, 0,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics())
                    );
                    tagView.setLayoutParams(params);

                    holder.flexboxSpTags.addView(tagView);
                }
            }
        } else {
            holder.flexboxSpTags.setVisibility(View.GONE);
            RelativeLayout.LayoutParams flexboxSaveParams = (RelativeLayout.LayoutParams) holder.RL_Save.getLayoutParams();
            if (flexboxSaveParams != null) {
                flexboxSaveParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
                holder.RL_Save.setLayoutParams(flexboxSaveParams);
            }
        }

        // At most one badge shows, chosen in this order: activity, video, exclusive, 24h,
        // jobs2_step. Activity uses IV_Url and the others use IV_Title; both were hidden at the
        // start of the bind.
        if (tmpObject.is_activity) {
            holder.IV_Url.setVisibility(View.VISIBLE);

            // The activity image is a file kept by SP_First_Use, loaded as an animated GIF when
            // getImageIsGif() says so. If the file is missing, the bundled activitypoint drawable
            // is shown.
            SP_First_Use preferences = new SP_First_Use(mContext);
            File imageFile = preferences.getImageFile();
            if (imageFile.exists()) {
                if (preferences.getImageIsGif()) {
                    Glide.with(mContext)
                            .asGif()
                            .load(imageFile)
                            .fitCenter()
                            .into(holder.IV_Url);
                } else {
                    Glide.with(mContext)
                            .load(imageFile)
                            .fitCenter()
                            .into(holder.IV_Url);
                }
            } else {
                Glide.with(mContext)
                        .load(R.drawable.activitypoint)
                        .fitCenter()
                        .into(holder.IV_Url);
            }
        } else if (tmpObject.is_video) {
            holder.IV_Title.setVisibility(View.VISIBLE);
            holder.IV_Title.setImageResource(R.drawable.icon_sort_video);

        } else if (tmpObject.is_exclusive) {
            holder.IV_Title.setVisibility(View.VISIBLE);
            holder.IV_Title.setImageResource(R.drawable.icon_sort_exclusive);

        } else if (tmpObject.is_24h) {
            holder.IV_Title.setVisibility(View.VISIBLE);
            holder.IV_Title.setImageResource(R.drawable.icon_sort_24h);

        } else if (tmpObject.is_jobs2_step) {
            holder.IV_Title.setVisibility(View.VISIBLE);
            holder.IV_Title.setImageResource(R.drawable.icon_sort_urgent);
        }

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Clearing the edge map before adding keeps one right-edge drag view per bind, even on a
        // recycled row.
        holder.swipeLayout.getDragEdgeMap().clear();
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.item_hide_menu);

        holder.LL_Hide.setOnClickListener(null);
        holder.LL.setOnClickListener(null);
        holder.RL_Save.setOnClickListener(null);

        // These listeners capture this bind's holder and tmpObject, so they are replaced on every
        // bind to stay in step with the job shown.
        holder.LL_Hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, because removals since the bind may have
                // shifted this row.
                int currentPosition = holder.getAdapterPosition();

                // NO_POSITION means the row has no current adapter position, so there is no job to
                // hide.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                int dataPosition = isTopPage() ? currentPosition : currentPosition - 1;
                JobSearch currentJob = jobSearchs.get(dataPosition);

                // Uses a fresh DBUtility, not the field. A false insert result skips the API and
                // shows the limit dialog instead.
                DBUtility dbUtility = new DBUtility(mContext);
                if (dbUtility.insertHideLide(currentJob.id, currentJob.co_name)) {
                    Post_method post_method_hide = new Post_method() {
                        @Override
                        public void method_OK(String result) {
                            // Searches the list by id again, because it may have changed while the
                            // request ran. The index becomes an adapter position using the offset
                            // from before the removal. Example: not on the top page, index 2
                            // becomes position 3.
                            int index = 0;
                            int removedPosition = RecyclerView.NO_POSITION;
                            boolean wasTopPage = isTopPage();
                            Iterator<JobSearch> iterator = jobSearchs.iterator();
                            while (iterator.hasNext()) {
                                JobSearch job = iterator.next();
                                if (job.id.equals(currentJob.id)) {
                                    iterator.remove();
                                    removedPosition = wasTopPage ? index : index + 1;
                                    break;
                                }
                                index++;
                            }
                            // Uses the adapter position of the job in the current list. The range
                            // update refreshes the rows after it, which shift up by one.
                            if (removedPosition != RecyclerView.NO_POSITION) {
                                // If the removal changed isTopPage, the leading row appears or
                                // vanishes and every offset shifts, so a full refresh replaces the
                                // targeted calls. Example: removing the only job on page 1 empties
                                // the list, which then counts as the top page.
                                if (wasTopPage == isTopPage()) {
                                    notifyItemRemoved(removedPosition);
                                    notifyItemRangeChanged(removedPosition, getItemCount() - removedPosition);
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                            // Closes the swipe menu of the holder captured at bind time.
                            holder.swipeLayout.close(true);

                            Toast.makeText(mContext, currentJob.name + " 已隱藏", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void method_Timeout_OK() {
                            // The timeout retry reuses this same callback, so a later success
                            // still removes the row.
                            new Api_HidePData(mContext, this).add(currentJob.id);
                        }

                        @Override
                        public void method_Timeout_Cancel() {
                        }

                        @Override
                        public void method_notConnection() {
                        }
                    };
                    // The server call is made only after the local hide record was stored.
                    new Api_HidePData(mContext, post_method_hide).add(currentJob.id);
                } else {
                    Dialog_B dialog_b = new Dialog_B(mContext);
                    dialog_b.setMessage("隱藏的企業已達上限");
                    dialog_b.setMessage2("請從【進階】->【隱藏企業】取消部份企業再加入");
                    dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog_b.openTwo(false);
                    dialog_b.show();
                }
            }
        });

        holder.LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open)
                    holder.swipeLayout.close(true);
                else {
                    funSendLog();


                    // The dialog receives the job captured at bind time, and mContext is cast to
                    // Activity here.
                    Dialog_Search_Result_Deatil dialog_search_result_deatil = new Dialog_Search_Result_Deatil(
                            (Activity) mContext,
                            tmpObject.id,
                            tmpObject.sub_id,
                            tmpObject.name,
                            "") {
                        // Marks every job that shares this sub_id, then redraws the whole list.
                        @Override
                        public void notifyDataSetChanging(String is_sub_id, boolean isSaved) {
                            // 更新自己 adapter 的資料
                            for (int i = 0; i < jobSearchs.size(); i++) {
                                JobSearch jobSearch = jobSearchs.get(i);
                                if (jobSearch.sub_id.equals(is_sub_id)) {
                                    jobSearchs.get(i).is_save = isSaved;
                                }
                            }
                            SearchListAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void close_Dialog() {
                        }
                    };
                    dialog_search_result_deatil.show();
                }
            }
        });

        holder.RL_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go through the server. The current is_save picks the call: a
                // saved job is unsaved and an unsaved job is saved.
                if (global.CheckLogin(mContext)) {
                    // 已登入用戶：呼叫 API

                    if (tmpObject.is_save)
                        postIsSave(tmpObject, holder);
                    else
                        postIsNotSave(tmpObject, holder);
                    // is_save does not change until the server answers, so this line redraws the
                    // current state; the request callback flips the heart later.
                    holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                } else {
                    // 未登入用戶：直接更新 DB + UI
                    if (tmpObject.is_save) {
                        // Guests toggle the save locally through the constructor's DBUtility and
                        // flip is_save at once, with no update to other rows or dialogs.
                        dbUtility.deleteSaveJob(tmpObject.sub_id);
                        tmpObject.is_save = false;
                    } else {
                        dbUtility.insertSaveJob(tmpObject.id, tmpObject.sub_id);
                        tmpObject.is_save = true;
                    }

                    holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                }
            }
        });
    }

    /**
     * Gives a relative label for modify_date, counting whole 24-hour spans rather than calendar
     * days, by truncating the millisecond gap divided by 86,400,000. Example: 30 hours ago gives
     * 1, so 昨天; 9 hours ago gives 0, so 今天 even across midnight. Gaps of 2 to 4 give the weekday
     * of the creation date; larger gaps give month and day, two digits each, joined by a dot.
     * Math.abs makes future times count the same way. Text that does not parse gives an empty
     * string.
     */
    private String getTimes(String date_string) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date NowTimeDate = new Date();
            Date CreateTimeDate = dateFormat.parse(date_string);

            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(NowTimeDate);

            Calendar createCal = Calendar.getInstance();
            createCal.setTime(CreateTimeDate);

            int year = createCal.get(Calendar.YEAR);
            int month = createCal.get(Calendar.MONTH) + 1;
            int day = createCal.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the switch
            // below.
            int day_in_week = createCal.get(Calendar.DAY_OF_WEEK);

            int difference = (int) ((NowTimeDate.getTime() - CreateTimeDate.getTime()) /
                    (1000 * 60 * 60 * 24));

            if (Math.abs(difference) == 0) {
                return "今天";
            } else if (Math.abs(difference) == 1) {
                return "昨天";
            } else if (Math.abs(difference) < 5) {
                switch (day_in_week) {
                    case 1:
                        return "星期日";
                    case 2:
                        return "星期一";
                    case 3:
                        return "星期二";
                    case 4:
                        return "星期三";
                    case 5:
                        return "星期四";
                    case 6:
                        return "星期五";
                    case 7:
                        return "星期六";
                }
            }
            return String.format("%02d.%02d", month, day);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Saves a job that is not yet saved. Api_Action gets the current is_save, which is false on
     * this path. A non-empty "saveed_sub_id" array in the reply confirms the save. An empty array
     * leaves the state as it was, and a JSON error is only printed; viewfinish still runs in both
     * cases.
     */
    private void postIsNotSave(final JobSearch tmpObject, final SearchListViewHolder holder) {
        Post_method post_method_action = new Post_method() {
            @Override
            public void method_OK(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("saveed_sub_id"));
                    if (jsonArray.length() > 0) {
                        tmpObject.is_save = true;
                        holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                        notifyOtherAdapters(tmpObject.sub_id, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                findJob.viewfinish();
            }

            @Override
            public void method_Timeout_OK() {
                // The timeout retry re-sends the whole request with a new callback. is_save is
                // still false, so it is a save again.
                postIsNotSave(tmpObject, holder);
            }

            @Override
            public void method_Timeout_Cancel() {
                findJob.viewfinish();
            }

            @Override
            public void method_notConnection() {
                findJob.viewfinish();
            }
        };
        new Api_Action(mContext, tmpObject.is_save, tmpObject.id, tmpObject.sub_id, post_method_action);
    }

    /**
     * Mirror of postIsNotSave for a saved job. Here a non-empty "deleteed_sub_id" array confirms
     * the removal and clears is_save.
     */
    private void postIsSave(final JobSearch tmpObject, final SearchListViewHolder holder) {
        Post_method post_method_action = new Post_method() {
            @Override
            public void method_OK(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("deleteed_sub_id"));
                    if (jsonArray.length() > 0) {
                        tmpObject.is_save = false;
                        holder.IB_Save.setBackgroundResource(tmpObject.is_save ? R.drawable.icon_heart_o : R.drawable.icon_heart_g);
                        notifyOtherAdapters(tmpObject.sub_id, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                findJob.viewfinish();
            }

            @Override
            public void method_Timeout_OK() {
                // The timeout retry re-sends the request; is_save is still true, so it is an
                // unsave again.
                postIsSave(tmpObject, holder);
            }

            @Override
            public void method_Timeout_Cancel() {
                findJob.viewfinish();
            }

            @Override
            public void method_notConnection() {
                findJob.viewfinish();
            }
        };
        new Api_Action(mContext, tmpObject.is_save, tmpObject.id, tmpObject.sub_id, post_method_action);
    }

    /**
     * Spreads a confirmed server save change. It first updates this adapter's matching rows with a
     * payload, then every detail dialog on a BaseActivity's dialog stack, along with that dialog's
     * LMJ list. Guest toggles do not reach this method.
     */
    private void notifyOtherAdapters(String is_sub_id, boolean is_save) {
        // 1. 更新自己 adapter 的資料
        for (int i = 0; i < jobSearchs.size(); i++) {
            JobSearch jobSearch = jobSearchs.get(i);
            if (jobSearch.sub_id.equals(is_sub_id)) {
                jobSearchs.get(i).is_save = is_save;
                // The payload makes the bind redraw only the heart. The index is turned into a
                // position with the same offset rule, and every row with a matching sub_id is
                // updated.
                notifyItemChanged(isTopPage() ? i : i + 1, "UPDATE_SAVE_STATUS");
            }
        }

        // 2. 通知堆疊中可能存在的 Dialog_Search_Result_Deatil 更新同步心愛單位狀態
        if (mContext instanceof Activity) {
            // Dialogs are reached only when the context is a BaseActivity; with any other context
            // only this adapter's rows change.
            Activity activity = (Activity) mContext;
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                ArrayList<BaseDialog> dialogs = baseActivity.getDialogStack();

                if (global.isTesting) {
                    Log.e("SearchListAdapter", "🔥 開始通知 Dialog 堆疊，共 " + dialogs.size() + " 個 Dialog");
                }

                // 遍歷堆疊中的所有 Dialog
                for (BaseDialog dialog : dialogs) {
                    if (dialog instanceof Dialog_Search_Result_Deatil) {
                        Dialog_Search_Result_Deatil dialogSearch = (Dialog_Search_Result_Deatil) dialog;

                        // 3.1 更新 Dialog 的收藏狀態
                        dialogSearch.updateSaveStatus(is_sub_id, is_save);

                        // 3.2 通知 Dialog 資料異動
                        dialogSearch.notifyDataSetChanging(is_sub_id, is_save);

                        // 3.3 通知自己的 LMJ 同步心愛單位狀態
                        if (dialogSearch.LMJ != null) {
                            dialogSearch.LMJ.updateJobSaveStatus(is_sub_id, is_save);
                        }
                    }
                }
            }
        }

    }

    /**
     * 更新單一職缺的收藏狀態（由外部呼叫）
     * @param subId 職缺 sub_id
     * @param isSaved 是否已收藏
     */
    public void updateSaveStatus(String subId, boolean isSaved) {
        // Updates only this adapter's rows, with the same payload redraw as notifyOtherAdapters,
        // and does not touch the dialog stack.
        if (global.isTesting) {
            Log.e("SearchListAdapter", "收到已存工作更新請求: sub_id=" + subId + ", isSaved=" + isSaved);
        }

        // 直接同步 adapter 內部資料，保持資料與 UI 同步
        for (int i = 0; i < jobSearchs.size(); i++) {
            JobSearch jobSearch = jobSearchs.get(i);
            if (jobSearch.sub_id.equals(subId)) {
                // 更新資料
                jobSearch.is_save = isSaved;
                // 部分更新 UI（使用 payload）
                notifyItemChanged(isTopPage() ? i : i + 1, "UPDATE_SAVE_STATUS");
            }
        }
    }

}
