package com.dorbeDor.GoodWork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.RightAdapter;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.MapView;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Toolkit.hideIME;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_FindJob extends AppManager implements View.OnClickListener,
        Interface_View_Loading , HistoryAdapter.OnDeleteClickListener ,HistoryAdapter.OnListEmptyListener  {

    /**
     * Switches the condition panel to a search mode and rebuilds its two-level picker. Modes are 2
     * region, 3 metro, 4 school, 5 nearby map, and 11 park; 0 restores a mode from existing
     * selections. Any other value still clears the lists when it differs from the current mode,
     * but shows nothing.
     */
    private void setItem_condition4(int type){
        // Constructed only for its side effect on the keyboard. The instance is not kept.
        new hideIME(Activity_FindJob.this);
        int search_type = type;
        // Type 0 keeps the previous choices and picks a mode from whichever selections already
        // exist. The priority is a nearby selection (5), then school (4), metro (3), park (11),
        // and region (2) when nothing is selected.
        if(type == 0)
            if(selectResultMap != null)
                search_type = 5;
            else if(schoolResultList.size() > 0)
                search_type = 4;
            else if(metroResultList.size() > 0)
                search_type = 3;
            else if(parkResultList.size() > 0)
                search_type = 11;
            else
                search_type = 2;
        else if(type != this.search_type){
            // An explicit switch to a different mode drops the selections of every mode, so only
            // one mode's choices ever survive. Passing the current mode again keeps them.
            zoneResultList.clear();
            schoolResultList.clear();
            metroResultList.clear();
            parkResultList.clear();
            selectResultMap = null;
        }
        // The resolved mode is stored, not the raw argument. A later call with type 0 or the same
        // type then compares against a real mode, never 0.
        this.search_type = search_type;
        switch (search_type) {
            case 2: //地區搜尋
                // resultTempList is refilled with the current mode's selections on entry. It is a
                // separate list, so later toggles on the mode's list do not change it.
                resultTempList.clear();
                for (Result_Select item : zoneResultList
                ) {
                    resultTempList.add(item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                // The region selection is capped at 10, the same cap the click handler enforces.
                TV_FilterCount.setText(zoneResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                // With nothing selected, the bar is cleared and hidden here instead of being
                // rebuilt from an empty list.
                if(zoneResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(zoneResultList,search_type);
                }
                // An anonymous class can only capture effectively final locals, and search_type is
                // reassigned above, so a final copy is taken for the click handler.
                int finalSearch_type1 = search_type;
                leftAdapter = new LeftAdapter(Location_ex_jsonArray, zoneResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        // Refreshes the left list when a parent row is chosen, before the right
                        // list is replaced for that parent.
                        notifyDataSetChanged();
                        // A new right-side adapter is built on every parent click and bound to
                        // that parent's index. The last argument is true only in the region and
                        // park modes, the two that treat position 0 as select-all.
                        rightAdapter = new RightAdapter(Location_ex_jsonArray, zoneResultList, position, true) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : zoneResultList
                                    ) {
                                        // A click on an already selected code deselects it. A
                                        // deselect never hits the 10-item limit, so a full list
                                        // can always shrink.
                                        if(select.menu_code.equals(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            zoneResultList.remove(select);
                                            // Leave the loop right after the removal. Continuing
                                            // the enhanced for loop over a list that was just
                                            // modified would throw
                                            // ConcurrentModificationException.
                                            break menu_loop;
                                        }
                                    }
                                    if(!b_same) {
                                        // Position 0 of a sub-list selects its whole parent, so
                                        // any of that parent's child codes (index 1 and up) are
                                        // removed before it is added. The reverse is not done:
                                        // picking a child leaves a selected position 0 in place.
                                        if(position == 0){
                                            //點擊自己的行為為全選, 所以移除後面的子階層
                                            for(int i = 1; i<Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length();i++) {
                                                outer_loop:
                                                for (Result_Select select_ex : zoneResultList
                                                ) {
                                                    if(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i).getString("code").equals(select_ex.menu_code)){
                                                        zoneResultList.remove(select_ex);
                                                        // Same rule as above: stop iterating once an element
                                                        // has been removed, or the iterator throws
                                                        // ConcurrentModificationException.
                                                        break outer_loop;
                                                    }
                                                }
                                            }
                                        }
                                        // The limit is checked after the children are pruned, so a
                                        // select-all can use the slots it freed. For example, 10
                                        // selected with 3 children of this parent becomes 7, and
                                        // adding the parent brings it to 8.
                                        if (zoneResultList.size() < 10)
                                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Location_ex_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                    }
                                    // The counter shows the selection size against the fixed
                                    // maximum, for example "3/10".
                                    TV_FilterCount.setText(zoneResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    // Both adapters were given the same selection list, so both
                                    // are refreshed after it changes. The bar and the "n/10"
                                    // counter are redrawn from the same list.
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(zoneResultList, finalSearch_type1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The lower recycler always shows the right-side adapter of the most
                        // recently chosen parent.
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 3: //地鐵
                resultTempList.clear();
                for (Result_Select item : metroResultList
                ) {
                    resultTempList.add( item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(metroResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                // Same rule as the region mode: an empty selection clears and hides the bar.
                if(metroResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(metroResultList,search_type);
                }
                int finalSearch_type2 = search_type;
                // Only the metro left adapter gets the extra true argument. The other modes use
                // the two-argument constructor.
                leftAdapter = new LeftAdapter(Metro_jsonArray, metroResultList, true) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(Metro_jsonArray, metroResultList, position, false) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : metroResultList
                                    ) {
                                        // Metro has no select-all row. Each code just toggles on
                                        // or off, subject to the 10-item limit.
                                        if(select.menu_code.equals(Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            metroResultList.remove(select);
                                            break menu_loop; //由內至外
                                        }
                                    }
                                    if(b_same) {
                                        //取消點選
                                    }
                                    else {
                                        //點選
                                        if(metroResultList.size() < 10)
                                            metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Metro_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this,"搜尋條件最多10筆",Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(metroResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(metroResultList, finalSearch_type2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 4: //學校
                resultTempList.clear();
                for (Result_Select item : schoolResultList
                ) {
                    resultTempList.add( item);
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(schoolResultList.size()+"/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(schoolResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(schoolResultList,search_type);
                }
                int finalSearch_type3 = search_type;
                leftAdapter = new LeftAdapter(School_jsonArray, schoolResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(School_jsonArray, schoolResultList, position, false) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : schoolResultList
                                    ) {
                                        // School works like metro: a plain toggle with no pruning
                                        // of sibling codes.
                                        if(select.menu_code.equals(School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))){
                                            b_same = true;
                                            schoolResultList.remove(select);
                                            break menu_loop; //由內至外
                                        }
                                    }
                                    if(b_same) {
                                        //取消點選
                                    }
                                    else {
                                        //點選
                                        if(schoolResultList.size() < 10)
                                            schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    School_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this,"搜尋條件最多10筆",Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(schoolResultList.size()+"/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(schoolResultList, finalSearch_type3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
            case 5://附近搜尋
                // The nearby mode has no list selections, so the snapshot is emptied and the list,
                // counter and bar are hidden.
                resultTempList.clear();
                FL_sv.setVisibility(View.GONE);
                TV_FilterCount.setVisibility(View.GONE);
                Menu_view.setVisibility(View.GONE);
                Map_View.setVisibility(View.VISIBLE);
                item_condition3.setVisibility(View.GONE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                // The map view is inflated once and kept in mapView. Returning to this mode reuses
                // it instead of adding a second view to Map_View.
                if(mapView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mapView = new MapView(this, inflater);
                    Map_View.addView(mapView.getView(), layoutParams);
                }
                break;
            case 11: //公園設施
                resultTempList.clear();
                for (Result_Select item : parkResultList) {
                    resultTempList.add( item );
                }
                Menu_view.setVisibility(View.VISIBLE);
                TV_FilterCount.setVisibility(View.VISIBLE);
                Map_View.setVisibility(View.GONE);
                TV_FilterCount.setText(parkResultList.size() + "/10");
                TV_FilterText.setText("已選類別：");
                item_condition3.setVisibility(View.VISIBLE);
                item_search_btn_bar.setVisibility(View.VISIBLE);
                setConfirmButtonText(search_type);
                if(parkResultList.size() == 0) {
                    selectedItemsContainer.removeAllViews();
                    selectedItemsScrollView.setVisibility(View.GONE);
                    FL_sv.setVisibility(View.GONE);
                } else {
                    updateSelectedItemsBar(parkResultList,search_type);
                }
                int finalSearch_type4 = search_type;
                leftAdapter = new LeftAdapter(Park_jsonArray, parkResultList) {
                    @Override
                    public void setRightRecyclerView(int position) {
                        notifyDataSetChanged();
                        rightAdapter = new RightAdapter(Park_jsonArray, parkResultList, position, true) {
                            @Override
                            public void onItemClickListen(int parentPosition, int position) {
                                try {
                                    boolean b_same = false;
                                    menu_loop:
                                    for (Result_Select select : parkResultList
                                    ) {
                                        // Park uses the same toggle and select-all rules as the
                                        // region mode.
                                        if (select.menu_code.equals(Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code"))) {
                                            b_same = true;
                                            parkResultList.remove(select);
                                            break menu_loop;
                                        }
                                    }
                                    if (!b_same) {
                                        if (position == 0) {
                                            // 點擊自己的行為為全選, 所以移除後面的子階層
                                            for (int i = 1; i < Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length(); i++) {
                                                outer_loop:
                                                for (Result_Select select_ex : parkResultList) {
                                                    if (Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i).getString("code").equals(select_ex.menu_code)) {
                                                        parkResultList.remove(select_ex);
                                                        break outer_loop;
                                                    }
                                                }
                                            }
                                        }
                                        if (parkResultList.size() < 10)
                                            parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("level_2_name"),
                                                    Park_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(position).getString("code")));
                                        else
                                            Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                                    }
                                    TV_FilterCount.setText(parkResultList.size() + "/10");
                                    notifyDataSetChanged();
                                    leftAdapter.notifyDataSetChanged();
                                    updateSelectedItemsBar(parkResultList, finalSearch_type4);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mRecyclerView_Under.setAdapter(rightAdapter);
                    }
                };
                mRecyclerView_Top.setAdapter(leftAdapter);
                break;
        }
    }
    FrameLayout FL_sv;

    /**
     * A non-null value marks a nearby selection. It outranks every list when the mode is restored
     * with type 0, and is cleared when the mode is switched explicitly.
     */
    SelectResultMap selectResultMap;
    MapView mapView;

    NoNestedRecyclerView mRecyclerView_Top;
    HorizontalScrollView selectedItemsScrollView;
    NoNestedRecyclerView mRecyclerView_Under;
    TextView TV_FilterCount;
    TextView TV_FilterText;
    RelativeLayout Map_View;
    LinearLayout Menu_view;
    LinearLayout selectedItemsContainer;
    LinearLayout item_condition3;
    View item_search_btn_bar;
    private RightAdapter rightAdapter;
    private LeftAdapter leftAdapter;
    //下層所有資料
    JSONArray Location_ex_jsonArray;//地點
    /**
     * Each array's entries hold a "list_2" array whose items supply "code" and "level_2_name" for
     * the right-side picker.
     */
    JSONArray Metro_jsonArray;//地鐵
    JSONArray School_jsonArray;//學校
    JSONArray Park_jsonArray;//公園設施

    //搜尋框使用
    int search_type = 0;

    /** 暫存結果
     *
     */
    List<Result_Select> resultTempList = new ArrayList<>();
    /** 地區
     *
     */
    List<Result_Select> zoneResultList = new ArrayList<>();
    /** 學校
     *
     */
    List<Result_Select> schoolResultList = new ArrayList<>();
    /** 捷運
     *
     */
    List<Result_Select> metroResultList = new ArrayList<>();
    /** 公園設施
     *
     */
    List<Result_Select> parkResultList = new ArrayList<>();

}
