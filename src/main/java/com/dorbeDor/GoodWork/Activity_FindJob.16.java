package com.dorbeDor.GoodWork;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.Dialog_B;
import java.util.ArrayList;

public class Activity_FindJob extends AppManager implements
        View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    FilterModel filterModel;

    ArrayList<JobSearch> jobSearchs;

    /**
     * FunctionSet is static, so its value is shared by every instance. The page label updates only
     * while it is 1.
     */
    public static int FunctionSet;
    View item_page;
    View bottom_line5, count_line;

    ImageView close_search2_banner_image, search_banner_image;

    TextView now_page;

    RecyclerView mRecyclerView2;
    LinearLayoutManager layoutManager, layoutManager2;
    int position = 0, beforePosition = 0;
    boolean canChangeState = false;
    boolean haveUrldl = false;
    boolean isCondition = false;
    boolean toSetHistory;
    int under_nowPage;
    private int lastScrollDistance = 0;
    private int lastPition = 0;

    public enum PageAction {
        BACK, NEXT, CHANGE;
    }

    myScorllListener myScorllListener;
    int appBarLayout_height,
            item_five_bar_height;

    public void switchToSearchTab() {
        // Does nothing when the search function is already active.
        if (FunctionSet != 1) {
            bottom_line5.setVisibility(View.VISIBLE);
            hideItemCondition();
            Activity_IM.IM_in_where = "other";
            setFunction(1);
            if (haveUrldl) {
                search_banner_image.setVisibility(View.VISIBLE);
                close_search2_banner_image.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validateSalaryInput() {
        boolean hasSalaryFilter = filterModel.salary.month || filterModel.salary.time || filterModel.salary.day || filterModel.salary.year;
        // A positive amount is required only when some salary period is ticked and the whatever
        // flag is off.
        boolean requiresPositiveAmount = hasSalaryFilter && !filterModel.salary.whatever;
        // With the year flag set, the amount is read from coco; otherwise it is read from
        // SalaryBegin.
        boolean hasValidAmount = filterModel.salary.year
                ? filterModel.salary.coco > 0
                : filterModel.salary.SalaryBegin > 0;
        if (requiresPositiveAmount && !hasValidAmount) {
            showSalaryRequiredDialog();
            return false;
        }
        return true;
    }

    private void showSalaryRequiredDialog() {
        showMessage("請輸入薪資起始金額，需大於0元");
    }

    private void showMessage(String message) {
        Dialog_B dialog = new Dialog_B(Activity_FindJob.this);
        dialog.setMessage(message);
        dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
        dialog.setPositiveText(R.string.Search_OK);
        // An alpha of 178 out of 255 gives about a 70% black backdrop.
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(false);
        dialog.show();
    }

    private class myScorllListener2 extends RecyclerView.OnScrollListener {

        int status;

        private void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (FunctionSet == 1) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Offset and last position are captured when a drag starts.
                    lastScrollDistance = mRecyclerView2.computeVerticalScrollOffset();
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        lastPition = linearManager.findLastVisibleItemPosition();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mRecyclerView2.computeVerticalScrollOffset();
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        linearManager.findLastVisibleItemPosition();
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager2;
                        int postion = linearManager.findLastVisibleItemPosition();
                        // findLastVisibleItemPosition returns -1 when nothing is laid out, and the
                        // index can run past jobSearchs, so both are rejected before the lookup.
                        // The label is 1-based: _page 0 shows "1".
                        if (jobSearchs != null && jobSearchs.size() > 0 && postion < jobSearchs.size() && postion != -1) {
                            under_nowPage = jobSearchs.get(postion)._page;
                            now_page.setText("" + (under_nowPage + 1));
                        }
                    }
                }
            }

            // A status of 0 skips all position tracking. Status 1 drives the history and item_page
            // logic, and any other value drives the count_line animation.
            if (status != 0) {
                position = layoutManager2.findFirstVisibleItemPosition();

                // canChangeState is true only when the first visible item moved since the previous
                // callback. beforePosition is shared with myScorllListener, so either list resets
                // the other's baseline.
                if (position == beforePosition) {
                    canChangeState = false;
                } else {
                    beforePosition = position;
                    canChangeState = true;
                }

                if (status == 1) {
                    if (toSetHistory) {
                        setSearchHistory();
                    }
                    if (isCondition == false) {
                        // With fewer than 3 items, item_page is left as it is.
                        if (layoutManager2.getItemCount() >= 3) {
                            // item_page is hidden once the last item is visible and at least one
                            // child has been laid out.
                            if (layoutManager2.findLastVisibleItemPosition() == layoutManager2.getItemCount() - 1 && layoutManager2.getChildCount() > 0) {
                                item_page.setVisibility(View.GONE);
                            } else {
                                if (canChangeState) {
                                    canChangeState = false;
                                }
                            }
                        }
                    }
                } else {
                    if (canChangeState) {
                        canChangeState = false;

                        // Hide only when the app bar height equals item_five_bar_height and the
                        // line is showing. Show only when the height is 0 and the line is gone, so
                        // repeat callbacks do not restart an animation.
                        if (appBarLayout_height == item_five_bar_height & count_line.getVisibility() == View.VISIBLE) {
                            setHideAnimation(count_line, 200);
                        } else if (appBarLayout_height == 0 & count_line.getVisibility() == View.GONE) {
                            setShowAnimation(count_line, 200, true);
                        }
                    }

                }

            }

        }
    }

    private class myScorllListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            position = layoutManager.findFirstVisibleItemPosition();

            if (position == beforePosition) {
                canChangeState = false;
            } else {
                beforePosition = position;
                canChangeState = true;
            }

            if (canChangeState) {
                canChangeState = false;
                if (appBarLayout_height == item_five_bar_height & count_line.getVisibility() == View.VISIBLE) {
                    setHideAnimation(count_line, 200);
                } else if (appBarLayout_height == 0 & count_line.getVisibility() == View.GONE) {
                    setShowAnimation(count_line, 200, true);
                }
            }
        }
    }

}
