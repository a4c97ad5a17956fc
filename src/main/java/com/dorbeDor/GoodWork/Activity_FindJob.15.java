package com.dorbeDor.GoodWork;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.RightAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_HidePData;
import com.dorbeDor.apis.Api_HistoryUpdate;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Screen for searching jobs. It swaps whole layouts with setContentView, so every view field is
 * rebound after a swap. It also handles delete and empty-list callbacks from the history list.
 */
public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {


    public enum PageAction {
        BACK, NEXT, CHANGE
    }

    /**
     * Selects which selection list removeSelectedItem edits: 2 zone, 3 metro, 4 school, 6 work, 9
     * job, 10 hidden job, 11 park. The value 1 is filter mode. The default 0 matches none of these
     * codes.
     */
    int search_type = 0;
    
    JSONObject search_Obj;

    //---filter頁面用----
    private RightAdapter rightAdapter;
    private LeftAdapter leftAdapter;
    SelectResultMap selectResultMap;
    DBUtility dbUtility;
    FilterModel filterModel;

    //右側篩選列表 被選的會塞到這裡
    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>();
    /**
     * True only between showSortLayer and hideSortLayer. While it is true, the findjob views are
     * not in the current layout.
     */
    private boolean isInSortSelection = false;  // Flag to track if we're in sort selection page

    private void PostHideData() {
        
        Api_HidePData api_save = new Api_HidePData(this);
        api_save.getData();
    }
    

    @Override
    public void finish() {
        // Deregistration runs before the check below, so the check sees the state without this
        // activity.
        removeSelf();
        // Return to the home screen when no main context is left or this is the task root
        if (!haveMainContext() || isTaskRoot()) {

            // CLEAR_TOP with SINGLE_TOP reuses an Activity_Home already on the back stack instead
            // of stacking a second one. Launching it before super.finish() means the user lands on
            // the home screen rather than leaving the app.
            Intent intent = new Intent(this, Activity_Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finish();

    }
    

    
    
    
    @Override
    public void onDeleteClick(String OrderId, int lc_OrderId, int position) {

        // With a server order id, the local record and the row are removed only after the server
        // confirms in method_OK. On timeout or no connection, the row stays. Without an id, the
        // row only exists locally, so it is deleted at once.
        if (OrderId != null && !OrderId.isEmpty()) {
            Api_HistoryUpdate historyUpdate = new Api_HistoryUpdate(this, OrderId, new Post_method() {
                @Override
                public void method_OK(String id_str) {
                    dbUtility.del(lc_OrderId);
                    historyAdapter.removeItem(position);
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
            });
        } else {
            dbUtility.del(lc_OrderId);
            historyAdapter.removeItem(position);
        }

    }



    @Override
    public void onListEmpty() {
        // Hide history layout when list is empty
        if(LL_dl_his != null) {
            LL_dl_his.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListNotEmpty() {
        // Show history layout when list is not empty
        if(LL_dl_his != null) {
            LL_dl_his.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the selected items bar with items and their remove functionality
     */
    private void updateSelectedItemsBar(List<Result_Select> items, int search_type) {
        // Cleared first so that rebuilding from the list never duplicates tags.
        selectedItemsContainer.removeAllViews();
        
        // A null or empty list hides both the bar and FL_sv, whatever selOpen says.
        if (items == null || items.isEmpty()) {
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
            return;
        }
        
        selectedItemsScrollView.setVisibility(View.VISIBLE);
        // FL_sv is shown only while selOpen is true. When selOpen is false, FL_sv keeps its
        // current visibility.
        if (selOpen)
            FL_sv.setVisibility(View.VISIBLE);
        
        for (Result_Select item : items) {
            View tagView = createSelectedTag(item, search_type);
            selectedItemsContainer.addView(tagView);
        }
    }
    
    /**
     * Create a single selected tag with text and remove icon
     */
    private View createSelectedTag(Result_Select item, int search_type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the container for its layout params but not attached. The caller adds
        // it.
        View tagView = inflater.inflate(R.layout.item_selected_tag, selectedItemsContainer, false);
        
        TextView TV_tag_text = tagView.findViewById(R.id.TV_tag_text);
        ImageView IV_tag_remove = tagView.findViewById(R.id.IV_tag_remove);
        
        TV_tag_text.setText(item.Title);
        IV_tag_remove.setVisibility(View.VISIBLE);
        
        // Both listeners capture this item and type, so each tag removes exactly the entry it was
        // built from.
        IV_tag_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedItem(item, search_type);
            }
        });

        // Tapping the whole tag removes it as well
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedItem(item, search_type);
            }
        });
        
        return tagView;
    }
    
    /**
     * Remove an item from the selected lists and update UI
     */
    private void removeSelectedItem(Result_Select item, int search_type) {
        // Each case removes the item, then redraws the counter and bar from the same list. For
        // example, 3 items left shows "3/10". An unknown type returns before the adapters are
        // notified.
        switch (search_type) {
            case 2: // Zone
                // Removes the first element equal to item. If none matches, the list is unchanged
                // but the bar is still redrawn.
                zoneResultList.remove(item);
                TV_FilterCount.setText(zoneResultList.size()+"/10");
                updateSelectedItemsBar(zoneResultList, search_type);
                break;
            case 4: // School
                schoolResultList.remove(item);
                TV_FilterCount.setText(schoolResultList.size()+"/10");
                updateSelectedItemsBar(schoolResultList, search_type);
                break;
            case 6: // Work
                workResultList.remove(item);
                TV_FilterCount.setText(workResultList.size()+"/10");
                updateSelectedItemsBar(workResultList, search_type);
                break;
            case 3: // Metro/MRT
                metroResultList.remove(item);
                TV_FilterCount.setText(metroResultList.size()+"/10");
                updateSelectedItemsBar(metroResultList, search_type);
                break;
            case 9: // Job
                jobResultList.remove(item);
                TV_FilterCount.setText(jobResultList.size()+"/10");
                updateSelectedItemsBar(jobResultList, search_type);
                break;
            case 10: // Hide Job
                hide_jobResultList.remove(item);
                TV_FilterCount.setText(hide_jobResultList.size()+"/10");
                updateSelectedItemsBar(hide_jobResultList, search_type);
                break;
            case 11: // Park
                parkResultList.remove(item);
                TV_FilterCount.setText(parkResultList.size()+"/10");
                updateSelectedItemsBar(parkResultList, search_type);
                break;
            default:
                return;
        }
        
        // Update the adapters
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        
        // If this is work search, also update the search results
        if (search_type == 6) {
            String word = ED_Search_w.getText().toString().trim();
            if (!word.isEmpty()) {
                showSearchResults(word);
            }
        }
    }

    private void showSortLayer() {
        isInSortSelection = true;
        // Load sort selection layout
        setContentView(R.layout.activity_sort_selection);
        
        // Setup window insets for sort layout
        LinearLayout root_sort_selection = findViewById(R.id.root_sort_selection);
        // Only bottom padding is applied, so the options clear the navigation bar while the top
        // stays flush.
        ViewCompat.setOnApplyWindowInsetsListener(root_sort_selection, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });
        // The layout was just set, so insets are requested explicitly to run the listener at once.
        root_sort_selection.requestApplyInsets();
        
        // Initialize UI components
        ImageView IV_back = findViewById(R.id.IV_back);
        RelativeLayout RL_sort_rel = findViewById(R.id.RL_sort_rel);
        RelativeLayout RL_sort_date = findViewById(R.id.RL_sort_date);
        RelativeLayout RL_sort_area = findViewById(R.id.RL_sort_area);
        RelativeLayout RL_sort_salary_asc = findViewById(R.id.RL_sort_salary_asc);
        RelativeLayout RL_sort_salary_desc = findViewById(R.id.RL_sort_salary_desc);
        
        ImageView IV_tick_rel = findViewById(R.id.IV_tick_rel);
        ImageView IV_tick_date = findViewById(R.id.IV_tick_date);
        ImageView IV_tick_area = findViewById(R.id.IV_tick_area);
        ImageView IV_tick_salary_asc = findViewById(R.id.IV_tick_salary_asc);
        ImageView IV_tick_salary_desc = findViewById(R.id.IV_tick_salary_desc);
        
        // Set initial selection based on current sort type
        int currentSortType = Integer.parseInt(global.getSortType(this));
        IV_tick_rel.setVisibility(currentSortType == 1 ? View.VISIBLE : View.GONE);
        IV_tick_date.setVisibility(currentSortType == 2 ? View.VISIBLE : View.GONE);
        IV_tick_area.setVisibility(currentSortType == 3 ? View.VISIBLE : View.GONE);
        IV_tick_salary_asc.setVisibility(currentSortType == 12 ? View.VISIBLE : View.GONE);
        IV_tick_salary_desc.setVisibility(currentSortType == 13 ? View.VISIBLE : View.GONE);
        
        // Back button
        IV_back.setOnClickListener(v -> {
            hideSortLayer();
        });
        
        // Sort options click listeners
        RL_sort_rel.setOnClickListener(v -> {
            selectSort(1);
            hideSortLayer();
        });
        RL_sort_date.setOnClickListener(v -> {
            selectSort(2);
            hideSortLayer();
        });
        RL_sort_area.setOnClickListener(v -> {
            selectSort(3);
            hideSortLayer();
        });
        RL_sort_salary_asc.setOnClickListener(v -> {
            selectSort(12);
            hideSortLayer();
        });
        RL_sort_salary_desc.setOnClickListener(v -> {
            selectSort(13);
            hideSortLayer();
        });
    }

    private void selectSort(int sort_type) {
        
        // Choosing the sort already in effect sends no request.
        if (sort_type != Integer.parseInt(global.getSortType(this))){
            String new_type = sort_type + "";
            // Saved before the search is posted, and pageAction is marked CHANGE, so the new
            // search runs under the new order.
            global.setSortType(this, new_type);
            pageAction = PageAction.CHANGE;
            postHistorySearch(search_Obj, 0, true, false);
        }
        
    }

    private void hideSortLayer() {
        isInSortSelection = false;
        // Load findjob layout again
        setContentView(R.layout.activity_findjob);
        
        // Re-initialize all findjob components
        initView();
        viewCtrl();
        setFunction(1);

        setSearch_text();

        if (keyWord != null && keyWord.length() > 0) {
            // Raised before setText, so the flag is already set when the restored text is applied.
            dontSendKeyWord = true;

            ED_Search.setText(keyWord);
            // Puts the cursor after the restored keyword.
            ED_Search.setSelection(ED_Search.getText().length());
        }
        
        // Restore count display after UI is recreated
        if (under_totalCount > 0) {
            if (this.showCount) {
                total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
            }else{
                total_count.setText("全部職缺");
            }
        }
    }

    /**
     * Update confirm button text based on active tab
     * @param searchType The current search type being displayed
     */
    private void setConfirmButtonText(int searchType) {
        // Types 9, 10 and unknown types read "確認送出". Type 6 depends on its search text. All other
        // types read "查詢工作".
        switch (searchType) {
            case 1:
                confirm_text.setText("查詢工作");
                break;
            case 2:
                confirm_text.setText("查詢工作");
                break;
            case 3:
                confirm_text.setText("查詢工作");
                break;
            case 4:
                confirm_text.setText("查詢工作");
                break;
            case 6: // Work search (depends on whether search text exists)
                String searchText = ED_Search_w.getText().toString().trim();
                if (global.isTesting) {
                    Log.e("yabe", "setConfirmButtonText case 6, searchText: " + searchText);
                }
                if (!searchText.isEmpty()) {
                    confirm_text.setText("確認送出");
                } else {
                    confirm_text.setText("查詢工作");
                }
                confirm_text.invalidate(); // Force refresh
                break;
            case 8:
                confirm_text.setText("查詢工作");
                break;
            case 9:
                confirm_text.setText("確認送出");
                break;
            case 10:
                confirm_text.setText("確認送出");
                break;
            case 11:
                confirm_text.setText("查詢工作");
                break;

            default:
                confirm_text.setText("確認送出");
                break;
        }
    }

    /**
     * Update the count display for each button based on selected items
     * Shows count information only if more than 0
     */
    private void updateButtonCounts() {
        // Update area button count
        TextView areaCountText = findViewById(R.id.area_text2);
        // Each view may be absent from the current layout, so a missing view is skipped instead of
        // failing.
        if (areaCountText != null) {
            // Four area lists plus one for a present selectResultMap. For example, 2 zones, 1
            // metro and a map show "(4)". A zero total clears the text.
            int areaCount = zoneResultList.size() + schoolResultList.size() + metroResultList.size() + parkResultList.size();
            // Add 1 if a larger-area selection exists
            if (selectResultMap != null) {
                areaCount += 1;
            }
            if (areaCount > 0) {
                areaCountText.setText("("+areaCount+")");
            } else {
                areaCountText.setText("");
            }
        }
        
        // Update job button count
        TextView jobCountText = findViewById(R.id.job_text2);
        if (jobCountText != null) {
            int jobCount = workResultList.size();
            if (jobCount > 0) {
                jobCountText.setText("("+jobCount+")");
            } else {
                jobCountText.setText("");
            }
        }
        
        // Update filter button count
        TextView filterCountText = findViewById(R.id.filter_text2);
        if (filterCountText != null) {
            int filterCount = getFilterCount();
            if (filterCount > 0) {
                filterCountText.setText("("+filterCount+")");
            } else {
                filterCountText.setText("");
            }
        }
        
        // Update filter section title counts if we're in filter search mode
        if (search_type == 1) {
            // The section title views exist only in filter mode (type 1).
            updateFilterSectionCounts();
        }
    }
    
    /**
     * Update the filter section title counts (IV_XX_title_count)
     */
    private void updateFilterSectionCounts() {
        // Work type section (01)
        int workTypeCount = 0;
        if (filterModel.workType.fullTime) workTypeCount++;
        if (filterModel.workType.partTime) workTypeCount++;
        if (filterModel.workType.servitor) workTypeCount++;
        updateSectionCount(R.id.IV_01_title_count, workTypeCount);
        
        // Characteristic section (02)
        int charCount = 0;
        if (filterModel.characteristic.exclusive) charCount++;
        if (filterModel.characteristic._24h) charCount++;
        if (filterModel.characteristic.despatch) charCount++;
        if (filterModel.characteristic.experienceFree) charCount++;
        if (filterModel.characteristic.bigBusiness) charCount++;
        if (filterModel.characteristic.yearslater) charCount++;
        updateSectionCount(R.id.IV_02_title_count, charCount);
        
        // Modify date section (03)
        int modCount = 0;
        // Single-choice sections count 1 whenever a value other than "whatever" is chosen.
        if (!filterModel.modifyDate.whatever) modCount++;
        updateSectionCount(R.id.IV_03_title_count, modCount);
        
        // Working time section (04)
        int workTime = 0;
        if (filterModel.workingTime.day) workTime++;
        if (filterModel.workingTime.night) workTime++;
        if (filterModel.workingTime.holiday) workTime++;
        if (filterModel.workingTime.turn) workTime++;
        if (filterModel.workingTime.allNight) workTime++;
        updateSectionCount(R.id.IV_04_title_count, workTime);
        
        // Vacation section (05)
        int vacation = 0;
        if (filterModel.vacation.provision) vacation++;
        if (filterModel.vacation.twoDays) vacation++;
        if (filterModel.vacation.oneDays) vacation++;
        if (filterModel.vacation.scheduling) vacation++;
        updateSectionCount(R.id.IV_05_title_count, vacation);
        
        // Salary section (06)
        int salary = 0;
        if (!filterModel.salary.whatever) salary++;
        updateSectionCount(R.id.IV_06_title_count, salary);
        
        // Charm section (07)
        int charm = 0;
        if (filterModel.charm.fortyThousand) charm++;
        if (filterModel.charm.sevenHundredThousand) charm++;
        if (filterModel.charm.fourteenMonths) charm++;
        if (filterModel.charm.highBonus) charm++;
        if (filterModel.charm.overseas) charm++;
        updateSectionCount(R.id.IV_07_title_count, charm);
        
        // Other conditions section (08)
        int other = 0;
        if (filterModel.other.oldPeople) other++;
        if (filterModel.other.twoWork) other++;
        if (filterModel.other.orz) other++;
        updateSectionCount(R.id.IV_08_title_count, other);
        
        // Selected job section (09)
        int importantJob = jobResultList.size();
        updateSectionCount(R.id.IV_09_title_count, importantJob);
        
        // Qualification section (10)
        int qualification = 0;
        if (!filterModel.qualification.whatever) qualification++;
        updateSectionCount(R.id.IV_10_title_count, qualification);
        
        // Exclude section (11)
        int excludeKeywords = 0;
        if (filterModel.exclude.hide_despatch) excludeKeywords++;
        if (filterModel.exclude.hide_noMoney) excludeKeywords++;
        excludeKeywords += hide_jobResultList.size();
        updateSectionCount(R.id.IV_11_title_count, excludeKeywords);
        
        // Section (12) is never counted
        updateSectionCount(R.id.IV_12_title_count, 0);
    }
    
    /**
     * Helper method to update a single section count
     */
    private void updateSectionCount(int countViewId, int count) {
        TextView countView = findViewById(countViewId);
        if (countView != null) {
            // Zero hides the badge instead of showing "0".
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Get total filter count for the filter button
     */
    private int getFilterCount() {
        // For example, fullTime, a non-"whatever" salary and 2 selected jobs give 4.
        int totalCount = 0;
        
        // Count all filter selections
        if (filterModel.workType.fullTime) totalCount++;
        if (filterModel.workType.partTime) totalCount++;
        if (filterModel.workType.servitor) totalCount++;
        if (filterModel.characteristic.exclusive) totalCount++;
        if (filterModel.characteristic._24h) totalCount++;
        if (filterModel.characteristic.despatch) totalCount++;
        if (filterModel.characteristic.experienceFree) totalCount++;
        if (filterModel.characteristic.bigBusiness) totalCount++;
        if (filterModel.characteristic.yearslater) totalCount++;
        if (!filterModel.modifyDate.whatever) totalCount++;
        if (filterModel.workingTime.day) totalCount++;
        if (filterModel.workingTime.night) totalCount++;
        if (filterModel.workingTime.holiday) totalCount++;
        if (filterModel.workingTime.turn) totalCount++;
        if (filterModel.workingTime.allNight) totalCount++;
        if (filterModel.vacation.provision) totalCount++;
        if (filterModel.vacation.twoDays) totalCount++;
        if (filterModel.vacation.oneDays) totalCount++;
        if (filterModel.vacation.scheduling) totalCount++;
        if (!filterModel.salary.whatever) totalCount++;
        if (filterModel.charm.fortyThousand) totalCount++;
        if (filterModel.charm.sevenHundredThousand) totalCount++;
        if (filterModel.charm.fourteenMonths) totalCount++;
        if (filterModel.charm.highBonus) totalCount++;
        if (filterModel.charm.overseas) totalCount++;
        if (filterModel.other.oldPeople) totalCount++;
        if (filterModel.other.twoWork) totalCount++;
        if (filterModel.other.orz) totalCount++;
        totalCount += jobResultList.size();
        if (!filterModel.qualification.whatever) totalCount++;
        if (filterModel.exclude.hide_despatch) totalCount++;
        if (filterModel.exclude.hide_noMoney) totalCount++;
        totalCount += hide_jobResultList.size();
        
        return totalCount;
    }
    
    /**
     * Raised while a keyword is restored programmatically, so the restore is not sent as a new
     * search.
     */
    boolean dontSendKeyWord = false;
    PageAction pageAction = PageAction.CHANGE;
    boolean showCount = true;
    
    String keyWord = "";
    LinearLayout LL_dl_his;
    //HISTORY
    private HistoryAdapter historyAdapter;
    
    EditText ED_Search;
    /**
     * Decides whether FL_sv is shown along with a non-empty selection bar.
     */
    boolean selOpen = true;
    EditText ED_Search_w;
    FrameLayout FL_sv;
    HorizontalScrollView selectedItemsScrollView;
    LinearLayout selectedItemsContainer;
    TextView total_count;

    TextView TV_FilterCount, confirm_text;
    
    /**
     * Last known total. It is restored to total_count after the sort layer closes, but only when
     * it is above 0.
     */
    int under_totalCount = 0;

}
