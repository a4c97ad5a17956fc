package com.dorbeDor.GoodWork;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.RightAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading,HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    TextView TV_FilterText, TV_FilterCount;
    ConstraintLayout item_condition2;
    ConstraintLayout item_condition5;
    FrameLayout FL_sv;
    LinearLayout item_condition3;
    LinearLayout Menu_view,item_condition4;
    LinearLayout LL_dl_his;
    LinearLayout L_search4_banner;
    RelativeLayout RL_search2_banner;
    RelativeLayout RL_f0;
    ImageView search3_banner_image;

    JSONArray Job_jsonArray,Work_jsonArray;

    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private HistoryAdapter historyAdapter;
    DividerItemDecoration dividerItemDecoration;
    NoNestedRecyclerView mRecyclerView_Under;
    NoNestedRecyclerView mRecyclerView_Top;
    RecyclerView mRecyclerView2;

    EditText ED_Search;
    TextView TV_f0_title;

    View bottom_line1_2,bottom_line1_3,bottom_line2,bottom_line3,bottom_line5,item_five_bar,item_page,item_search,item_search_btn_bar;

    HorizontalScrollView selectedItemsScrollView;
    LinearLayout selectedItemsContainer;

    /**
     * Set by search_Button_Click, and 0 until a panel has been opened.
     */
    int search_type =0 ;
    FilterModel filterModel,filterModelTemp;
    /**
     * This holds a copy of the selection list shown when a category panel opens.
     */
    List<Result_Select> resultTempList = new ArrayList<>();
    List<Result_Select>  workResultList = new ArrayList<>();
    List<Result_Select>  jobResultList = new ArrayList<>();
    /**
     * Each selection list is capped at 10 entries by the tap handlers.
     */
    List<Result_Select>  hide_jobResultList = new ArrayList<>();

    private FilterAdapter filterAdapter;

    /**
     * Set to true whenever any panel is opened through search_Button_Click.
     */
    boolean isCondition = false;
    /**
     * Shows the industry tree for panel type 9, with the left adapter listing groups and the right
     * adapter listing entries. Both adapters share jobResultList itself, not a copy, so every tap
     * shows up in both columns.
     */
    private void to_job() {
        // Copies the current entries into resultTempList, so later toggles on jobResultList do not
        // change the snapshot. The Result_Select objects themselves are shared.
        resultTempList.clear();
        for(Result_Select s:jobResultList) {
            resultTempList.add(s);
        }

        // The "/10" matches the cap of 10 enforced in the tap handler.
        TV_FilterCount.setText(jobResultList.size() + "/10");
        // An empty selection clears the chip bar and hides both containers. Otherwise
        // updateSelectedItemsBar rebuilds the bar for type 9.
        if (jobResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(jobResultList, 9);
        }

        setConfirmButtonText(9);
        leftAdapter = new LeftAdapter(Job_jsonArray, jobResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                // This refreshes the left column so the tapped group is redrawn.
                notifyDataSetChanged();
                // A new RightAdapter is built on each tap of a left row, bound to that row's
                // "list_2".
                rightAdapter = new RightAdapter(Job_jsonArray, jobResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {

                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : jobResultList) {
                                // The list is changed inside a for-each loop, which only works
                                // because the loop breaks right after the remove. Without the
                                // break, the next iteration throws
                                // ConcurrentModificationException.
                                if (e.menu_code.equals(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    jobResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                // Entry 0 of a "list_2" group stands for the whole group. Picking
                                // it first drops every other entry of that group (indices 1 and
                                // up) from the selection. Only this branch clears siblings;
                                // picking a sibling while entry 0 is selected leaves entry 0 in
                                // place.
                                if (pos == 0) {
                                    for (int i = 1; i < Job_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        // Iterator.remove is used so the list can shrink while it
                                        // is walked. The inner break removes at most one entry per
                                        // sibling code.
                                        for (Iterator<Result_Select> iterator = jobResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The cap of 10 is checked after siblings are cleared, so picking
                                // entry 0 can free room. For example, 10 selected with 3 from this
                                // group: the 3 are removed (7 left), entry 0 is added, and the
                                // count becomes 8.
                                if (jobResultList.size() < 10) {
                                    jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }
                            TV_FilterCount.setText(jobResultList.size() + "/10");

                            notifyDataSetChanged();
                            // This refreshes the left column too, since group rows reflect what is
                            // selected.
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(jobResultList, 9);

                        } catch (JSONException e) {
                            // A missing "code" or "level_2_name" ends the tap here without
                            // refreshing the counter or the bars. In the entry 0 branch, siblings
                            // may already have been removed by then.
                            e.printStackTrace();
                        }

                    }
                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);
    }
    /**
     * This is the same flow as to_job for panel type 10. It draws on the same Job_jsonArray tree
     * but keeps its selection in hide_jobResultList.
     */
    private void to_HideJob() {
        resultTempList.clear();
        for(Result_Select s:hide_jobResultList) {
            resultTempList.add(s);
        }

        TV_FilterCount.setText(hide_jobResultList.size() + "/10");
        if (hide_jobResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(hide_jobResultList, 10);
        }

        setConfirmButtonText(10);
        leftAdapter = new LeftAdapter(Job_jsonArray, hide_jobResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                notifyDataSetChanged();
                rightAdapter = new RightAdapter(Job_jsonArray, hide_jobResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {

                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : hide_jobResultList) {
                                // This follows the same toggle rule as the job list: the break
                                // right after the remove keeps the for-each loop valid.
                                if (e.menu_code.equals(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    hide_jobResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                // Picking entry 0 clears the group's other entries from the
                                // excluded list before the add.
                                if (pos == 0) {
                                    for (int i = 1; i < Job_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        for (Iterator<Result_Select> iterator = hide_jobResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (hide_jobResultList.size() < 10) {
                                    hide_jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Job_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }
                            TV_FilterCount.setText(hide_jobResultList.size() + "/10");

                            notifyDataSetChanged();
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(hide_jobResultList,10);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);
    }

    /**
     * This is the same flow as to_job for panel type 6, using Work_jsonArray and workResultList.
     */
    private void to_work() {
        resultTempList.clear();
        for(Result_Select s:workResultList) {
            resultTempList.add(s);
        }

        TV_FilterCount.setText(workResultList.size() + "/10");
        if (workResultList.size() == 0) {
            selectedItemsContainer.removeAllViews();
            selectedItemsScrollView.setVisibility(View.GONE);
            FL_sv.setVisibility(View.GONE);
        } else {
            updateSelectedItemsBar(workResultList, 6);
        }

        setConfirmButtonText(6);
        leftAdapter = new LeftAdapter(Work_jsonArray, workResultList) {
            @Override
            public void setRightRecyclerView(int position) {

                notifyDataSetChanged();
                rightAdapter = new RightAdapter(Work_jsonArray, workResultList, position, true) {
                    @Override
                    public void onItemClickListen(int position, int pos) {


                        try {
                            // A tap on a selected item deselects it; otherwise the item is added
                            boolean removed = false;
                            for (Result_Select e : workResultList) {
                                // This follows the same toggle rule for the work list: the break
                                // must stay directly after the remove.
                                if (e.menu_code.equals(Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code"))) {
                                    workResultList.remove(e);
                                    removed = true;
                                    break;
                                }
                            }
                            if (!removed) {
                                // Picking entry 0 clears the group's other entries from the work
                                // list before the add.
                                if (pos == 0) {
                                    for (int i = 1; i < Work_jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                                        for (Iterator<Result_Select> iterator = workResultList.iterator(); iterator.hasNext(); ) {
                                            String e = iterator.next().menu_code;
                                            if (Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code").equals(e)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (workResultList.size() < 10) {
                                    workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("level_2_name"),
                                            Work_jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(pos).getString("code")));
                                } else {

                                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                }
                            }

                            TV_FilterCount.setText(workResultList.size() + "/10");

                            notifyDataSetChanged();
                            leftAdapter.notifyDataSetChanged();
                            updateSelectedItemsBar(workResultList, 6);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                };

                mRecyclerView_Under.setAdapter(rightAdapter);

            }
        };
        mRecyclerView_Top.setAdapter(leftAdapter);


    }

    /**
     * Reconfigures the shared layout for one panel: 1 advanced filter, 2 distance, 6 job category,
     * 7 search bar with history, 8 keyword search, 9 industry, 10 excluded industry. Any other
     * value runs only the common hiding steps below.
     */
    private void search_Button_Click(int search_type) {

        // Stored first so setConfirmButtonText and the helpers called below see the new type.
        this.search_type = search_type;

        hideItemCondition();
        isCondition = true;
        initCoordinator();
        // Hidden by default; cases 2, 6, 9 and 10 show it again.
        Menu_view.setVisibility(View.GONE);

        item_page.setVisibility(View.GONE);
        item_five_bar.setVisibility(View.GONE);
        RL_search2_banner.setVisibility(View.GONE);
        setNotPull();
        if (global.isTesting) {
            Log.e("yabe", "search_Button_Click search_type: " + search_type);

        }
        switch (search_type) {
            case 1: //各種篩選
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.GONE);
                TV_FilterCount.setVisibility(View.GONE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("進階篩選");
                setConfirmButtonText(search_type);
                setupSearchBackButton();

                // Created lazily on first use and then kept, so filter choices survive reopening
                // this panel.
                if (filterModel == null) {
                    filterModel = new FilterModel();
                }
                // A new FilterModel is built from filterModel each time this panel opens.
                filterModelTemp = new FilterModel(filterModel);

                // The filter adapter gets hide_jobResultList, so it reads the same list that panel
                // 10 edits.
                filterAdapter = new FilterAdapter(Activity_FindJob.this ,Activity_FindJob.this,filterModel,hide_jobResultList) {
                    @Override
                    public void funToSearch() {
                        postJobListSearch(true);

                    }
                    @Override
                    public void funToList() {
                        // Re-enters this method, replacing the filter panel with the type 9 panel.
                        search_Button_Click(9);
                    }
                    @Override
                    public void funToHideList() {
                        search_Button_Click(10);
                    }

                    @Override
                    public void updateButtonCounts() {
                        Activity_FindJob.this.updateButtonCounts();
                        Activity_FindJob.this.updateFilterSectionCounts();
                    }

                };

                mRecyclerView2.setAdapter(filterAdapter);
                // The filter list is drawn without dividers, while the history list in case 7 uses
                // height 1.
                dividerItemDecoration.setHeight(0);
                setHideAnimation(bottom_line3, 200);


                // Posted so the counts run on a later UI-thread turn, after the adapter swap above
                // has had a chance to lay out rows.
                mRecyclerView2.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilterSectionCounts();
                    }
                });

                item_search_btn_bar.setVisibility(View.VISIBLE);


                break;
            case 2: //距離篩選


                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);
                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                item_condition4.setVisibility(View.VISIBLE);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("地區距離");
                setConfirmButtonText(search_type);
                setupSearchBackButton();
                setItem_condition4(0);

                break;
            case 6: //已選職務
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);


                TV_FilterCount.setText(workResultList.size() + "/10");

                TV_FilterText.setText("已選類別：");
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("職務類別");
                item_condition5.setVisibility(View.VISIBLE);

                setConfirmButtonText(search_type);
                setupSearchBackButton();


                to_work();

                break;
            case 7:     //首頁搜尋欄

                item_search_btn_bar.setVisibility(View.GONE);

                item_search.setVisibility(View.VISIBLE);
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                bottom_line2.setVisibility(View.GONE);
                bottom_line3.setVisibility(View.GONE);
                bottom_line5.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.VISIBLE);
                // historyAdapter must already be set before type 7 is opened, since its item count
                // is read here. An empty history hides LL_dl_his.
                if(historyAdapter.getItemCount() == 0){
                    LL_dl_his.setVisibility(View.GONE);
                }else {
                    LL_dl_his.setVisibility(View.VISIBLE);
                }
                mRecyclerView2.setAdapter(historyAdapter);
                dividerItemDecoration.setHeight(1);
                setHideAnimation(bottom_line3, 200);



                break;

            case 8: //首頁搜尋
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                item_search.setVisibility(View.GONE);


                bottom_line3.setVisibility(View.GONE);
                bottom_line1_2.setVisibility(View.VISIBLE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition2.setVisibility(View.VISIBLE);

                setNotPull();
                // The search request uses whatever text is in ED_Search at this moment.
                postkeyWord(ED_Search.getText().toString());

                ED_Search.requestFocus();
                ED_Search.setSelection(ED_Search.getText().toString().length());
                // The 500 ms delay gives requestFocus time to take effect before the keyboard is
                // requested. The task runs on the Timer's own thread, and a new Timer is made on
                // every call.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)
                                ED_Search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(ED_Search, 0); // 显示键盘
                    }
                }, 500);

                setHideAnimation(bottom_line3, 200);
                setConfirmButtonText(search_type);

                break;
            case 9: //已選行業
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);
                TV_FilterCount.setText(jobResultList.size() + "/10");

                TV_FilterText.setText("已選類別：");
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("行業類別");
                setConfirmButtonText(search_type);
                setupSearchBackButton();

                to_job();

                break;

            case 10: //排除行業
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
                Menu_view.setVisibility(View.VISIBLE);

                item_search.setVisibility(View.GONE);

                bottom_line3.setVisibility(View.GONE);
                bottom_line1_3.setVisibility(View.GONE);
                item_condition3.setVisibility(View.VISIBLE);

                item_search_btn_bar.setVisibility(View.VISIBLE);

                TV_FilterCount.setVisibility(View.VISIBLE);
                TV_FilterCount.setText(hide_jobResultList.size() + "/10");

                TV_FilterText.setText("排除類別：");
                setConfirmButtonText(search_type);
                RL_f0.setVisibility(View.VISIBLE);
                TV_f0_title.setText("行業類別");

                setupSearchBackButton();


                to_HideJob();

                break;


        }

    }


}
