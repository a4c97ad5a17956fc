package com.dorbeDor.GoodWork;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dorbeDor.Database.HidePModel;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.MoreAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchResultAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.Models.SearchResultItem;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Toolkit.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_GetJobList;
import com.dorbeDor.apis.Api_PersonsetV1;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    public enum PageAction{
        BACK,
        NEXT,
        CHANGE
    }

    /**
     * This handler runs on the main looper, so its timeout callbacks can touch views.
     */
    private Handler loadingTimeoutHandler = new Handler(Looper.getMainLooper());
    private Runnable loadingTimeoutRunnable; // Timeout 的 Runnable
    private int retryCount = 0;
    EditText ED_Search_w;
    View item_five_bar;
    TextView TV_FilterCount;
    RelativeLayout RL_search2_banner;
    TextView total_count3;
    View bottom_line1_2, bottom_line5;


    SwipeRefreshLayout mSwipeRefreshLayout;
    NoNestedRecyclerView mRecyclerView_Top;
    NoNestedRecyclerView mRecyclerView_Under;

    RecyclerView mRecyclerView2;

    int under_totalPage;
    JSONObject search_Obj;
    JSONObject infoObj;
    boolean showCount=true;
    DividerItemDecoration dividerItemDecoration;
    JSONArray Work_jsonArray;

    SelectResultMap selectResultMap;
    FilterModel filterModel;
    private FilterAdapter filterAdapter;

    int page_type= 0;
    int search_type= 0;
    boolean isPersoninfoLoading = false;
    public static int FunctionSet=0;
    boolean toSetHistory;
    DBUtility dbUtility;
    private SearchListAdapter searchListAdapter;
    private MoreAdapter moreAdapter;
    String keyWord = "";

    PageAction pageAction = PageAction.CHANGE;

    List<Result_Select> zoneResultList =new ArrayList<>(); //地區
    List<Result_Select> schoolResultList =new ArrayList<>(); //科系
    List<Result_Select> workResultList =new ArrayList<>(); //工作類別
    List<Result_Select> metroResultList =new ArrayList<>(); //捷運
    /**
     * Each list holds Result_Select entries whose menu_code values are sent as one array in the
     * search request. workResultList is limited to 10 entries.
     */
    List<Result_Select>jobResultList= new ArrayList<>();
    List<Result_Select> hide_jobResultList =new ArrayList<>();
    List<Result_Select> parkResultList =new ArrayList<>();

    private void showSearchResults(String keyword) {
        try {
            List<SearchResultItem> searchResults = new ArrayList<>();

            // 搜尋匹配關鍵字的項目
            for (int i = 0; i < Work_jsonArray.length(); i++) {
                JSONObject parentObj = Work_jsonArray.getJSONObject(i);
                JSONArray listArray = parentObj.getJSONArray("list_2");

                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject childObj = listArray.getJSONObject(j);
                    String levelName = childObj.getString("level_2_name");

                    // Matching is a case-sensitive substring test on level_2_name. The parent and
                    // child indexes are kept so a click can be mapped back into Work_jsonArray.
                    if (levelName.contains(keyword)) {
                        SearchResultItem resultItem = new SearchResultItem(
                                i, j, levelName, childObj.getString("code")
                        );
                        searchResults.add(resultItem);
                    }
                }
            }
            total_count3.setText("搜尋結果共" + searchResults.size() + "筆，請選擇：");
            bottom_line1_2.setVisibility(View.VISIBLE);
            // With no matches the original menu is shown instead of an empty list, though the
            // count text still reads 0.
            if(searchResults.size()==0){
                showOriginalMenu();
            }else {
                mRecyclerView_Top.setVisibility(View.GONE);
                // 創建並設置適配器
                SearchResultAdapter adapter = new SearchResultAdapter(
                        this,
                        searchResults, keyword,
                        Work_jsonArray, workResultList) {
                    @Override
                    public void onSearchItemClick(int parentPosition, int itemPosition) {
                        handleSearchItemClick(parentPosition, itemPosition);
                    }

                    @Override
                    public void updateUI() {
                        TV_FilterCount.setText(workResultList.size() + "/10");
                        updateSelectedItemsBar(workResultList, 6);
                    }
                };

                mRecyclerView_Under.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleSearchItemClick(int parentPosition, int itemPosition) {
        try {
            boolean isExist = false;
            // 檢查項目是否已經存在
            for (Result_Select item : workResultList) {
                if (item.menu_code.equals(Work_jsonArray.getJSONObject(parentPosition)
                        .getJSONArray("list_2")
                        .getJSONObject(itemPosition)
                        .getString("code"))) {
                    isExist = true;
                    // Removing while iterating is only allowed because the loop breaks right
                    // after. Another iteration would throw ConcurrentModificationException. This
                    // branch makes a click on an already selected code a toggle-off, so nothing is
                    // added.
                    workResultList.remove(item);
                    break;
                }
            }

            if (!isExist) {
                // Position 0 of a group's list_2 is the group-wide entry. Selecting it first drops
                // every other selected code from positions 1 onward of the same group.
                if (itemPosition == 0) {
                    // 如果選擇的是"全部以上類別"，清除同group的其他項目
                    for (int i = 1; i < Work_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").length(); i++) {
                        Iterator<Result_Select> iterator = workResultList.iterator();
                        while (iterator.hasNext()) {
                            Result_Select selectedItem = iterator.next();
                            JSONObject jsonObj = Work_jsonArray.getJSONObject(parentPosition).getJSONArray("list_2").getJSONObject(i);
                            if (jsonObj.getString("code").equals(selectedItem.menu_code)) {
                                iterator.remove();
                                // Only the first entry matching this code is removed before moving
                                // on to the next code in the group.
                                break;
                            }
                        }
                    }
                }

                // The selection is capped at 10, matching the "/10" counter. The cap is checked
                // after the group cleanup above, so choosing a group-wide entry can free room
                // first.
                if (workResultList.size() < 10) {
                    workResultList.add(
                            new Result_Select(
                                    Work_jsonArray.getJSONObject(parentPosition)
                                            .getJSONArray("list_2")
                                            .getJSONObject(itemPosition)
                                            .getString("level_2_name"),
                                    Work_jsonArray.getJSONObject(parentPosition)
                                            .getJSONArray("list_2")
                                            .getJSONObject(itemPosition)
                                            .getString("code")
                            )
                    );
                } else {
                    Toast.makeText(Activity_FindJob.this, "搜尋條件最多10筆", Toast.LENGTH_SHORT).show();
                }
            }

            // 更新UI
            TV_FilterCount.setText(workResultList.size() + "/10");
            updateSelectedItemsBar(workResultList, 6);

            // 重新整理搜尋結果
            String currentSearchText = ED_Search_w.getText().toString().trim();
            // The results are rebuilt only while the search box has text, so the selected state in
            // the list stays current.
            if (!currentSearchText.isEmpty()) {
                showSearchResults(currentSearchText);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postPersoninfo(boolean reload, boolean setAdapter, boolean check) {
        // Without a stored key nothing is requested and no loading view is shown.
        if(new SP_Mem_States(this).getKey().length()==0){
            return;
        }
        // This guard stops concurrent profile requests. Every callback below must clear it, or
        // later calls are ignored.
        if (isPersoninfoLoading) {
            return; // 已經在載入中，避免重複執行
        }
        if (setAdapter) {
            showLoading();
        }
        isPersoninfoLoading = true;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                isPersoninfoLoading = false;
                try {
                    infoObj = new JSONObject(s);
                    if(reload) {
                        // This path reads moreAdapter, so reload requires an adapter already set.
                        // When the photo is unchanged under check, the adapter is rebuilt.
                        // Otherwise the existing one reloads its info.
                        if(check && infoObj.getString("photo").equals(moreAdapter.getPhoto())){
                            moreAdapter = new MoreAdapter(Activity_FindJob.this, Activity_FindJob.this, infoObj);
                            mRecyclerView2.setAdapter(moreAdapter);
                            dividerItemDecoration.setHeight(1);
                        }else {
                            moreAdapter.funInfoReload(infoObj);
                        }
                    }
                    if (setAdapter) {
                        moreAdapter = new MoreAdapter(Activity_FindJob.this, Activity_FindJob.this, infoObj);
                        mRecyclerView2.setAdapter(moreAdapter);
                        dividerItemDecoration.setHeight(1);
                        hideLoading();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void method_notConnection() {
                isPersoninfoLoading = false;
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                isPersoninfoLoading = false;
                hideLoading();
            }


            @Override
            public void method_Timeout_OK() {
                isPersoninfoLoading = false;
                hideLoading();
                // The flag is cleared before this retry because the guard at the top of
                // postPersoninfo would otherwise return at once. The retry reuses the same reload,
                // setAdapter and check values.
                postPersoninfo(reload, setAdapter, check);
            }
        };

        new Api_PersonsetV1(this, true, post_method);
    }

    private void postJobListSearch(boolean setAdapter) {
        if (setAdapter) {
            retryCount = 0; // 每次點查詢都重置重試次數
            showLoading();
        }
        if (setAdapter) {
            new hideIME(this);
            showLoading();
        }
        // The inverted setSearch_text result drives both the count display and whether this search
        // is written to history.
        boolean is_sh0w_afc = !setSearch_text();
        showCount = is_sh0w_afc;
        toSetHistory = is_sh0w_afc;
        back_Button_Click(false);
        page_type=1;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                retryCount=0;//無重試
                // A reply arrived, so the pending loading timeout must not fire afterwards.
                if (loadingTimeoutRunnable != null) {
                    loadingTimeoutHandler.removeCallbacks(loadingTimeoutRunnable);
                }
                try {
                    showJobList(s, setAdapter,showCount);

                    if(search_type==0) {
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                        bottom_line5.setVisibility(View.VISIBLE);
                    }
                }finally {
                    if (setAdapter) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void method_notConnection() {
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                hideLoading();
            }

            @Override
            public void method_Timeout_OK() {
                hideLoading();
            }
        };

        String byte_Work_Payment_Rule="";

        if(filterModel.workType.fullTime){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.workType.partTime){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.workType.servitor){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        // The fourth character is always "0". The server reads this string by position, so the
        // order of these appends must not change. Example: only fullTime and exclusive set gives
        // "100001000" (9 characters).
        byte_Work_Payment_Rule+="0";

        if(filterModel.characteristic._24h){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.exclusive){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.exclude.hide_despatch){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.despatch){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        if(filterModel.characteristic.yearslater){
            byte_Work_Payment_Rule+="1";
        }else {
            byte_Work_Payment_Rule+="0";
        }

        int updated_time;
        // The first true flag wins, so a shorter range takes priority when several are set.
        // Nothing set sends 0.
        if(filterModel.modifyDate.today){
            updated_time=1;
        }else
        if(filterModel.modifyDate.three){
            updated_time=2;
        }else
        if(filterModel.modifyDate.oneWeek){
            updated_time=3;
        }else
        if(filterModel.modifyDate.twoWeek){
            updated_time=4;
        }else
        if(filterModel.modifyDate.oneMonth){
            updated_time=5;
        }else {
            updated_time=0;
        }

        // Also a positional flag string in the order day, night, allNight, holiday, turn. Example:
        // day and holiday gives "10010".
        String WorkingTime="";
        if(filterModel.workingTime.day){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.night){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.allNight){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.holiday){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        if(filterModel.workingTime.turn){
            WorkingTime+="1";
        }else {
            WorkingTime+="0";
        }

        // Codes are appended only for enabled options. An empty array is sent when none are set.
        JSONArray Welfare = new JSONArray();
        if (filterModel.characteristic.experienceFree) {
            Welfare.put("sf02");
        }
        if(filterModel.characteristic.bigBusiness){
            Welfare.put("sf23");
        }

        if(filterModel.charm.fortyThousand){
            Welfare.put("sf11");
        }
        if(filterModel.charm.sevenHundredThousand){
            Welfare.put("sf12");
        }
        if(filterModel.charm.fourteenMonths){
            Welfare.put("sf13");
        }
        if(filterModel.charm.highBonus){
            Welfare.put("sf14");
        }
        if(filterModel.charm.overseas){
            Welfare.put("sf17");
        }

        JSONArray Other = new JSONArray();
        if (filterModel.other.oldPeople) {
            Other.put("7");
        }
        if (filterModel.other.twoWork) {
            Other.put("8");
        }
        if (filterModel.other.orz) {
            Other.put("6");
        }

        JSONArray is_Zone = new JSONArray();
        for (Result_Select r1 : zoneResultList) {
            is_Zone.put(r1.menu_code);
        }
        JSONArray is_School = new JSONArray();
        for (Result_Select r1 : schoolResultList) {
            is_School.put(r1.menu_code);
        }

        JSONArray is_Work= new JSONArray();
        for(Result_Select r1:workResultList){
            is_Work.put(r1.menu_code);
        }

        JSONArray is_Metro= new JSONArray();
        for(Result_Select r1:metroResultList){
            is_Metro.put(r1.menu_code);
        }

        JSONArray is_park= new JSONArray();
        for(Result_Select r1:parkResultList){
            is_park.put(r1.menu_code);
        }

        JSONArray is_Job= new JSONArray();
        for(Result_Select r1:jobResultList){
            is_Job.put(r1.menu_code);
        }

        JSONArray is_hide_Job= new JSONArray();
        for(Result_Select r1:hide_jobResultList){
            is_hide_Job.put(r1.menu_code);
        }

        JSONArray is_vacType= new JSONArray();
        if(filterModel.vacation.provision){
            is_vacType.put(1);
        }
        if(filterModel.vacation.twoDays){
            is_vacType.put(2);
        }
        if(filterModel.vacation.oneDays){
            is_vacType.put(3);
        }
        if(filterModel.vacation.scheduling){
            is_vacType.put(4);
        }

        int workyears_begin = filterModel.getWorkyearsBegin();
        int workyears_end = filterModel.getWorkyearsEnd();
        int paytype = filterModel.getSalaryType();
        int salary_begin = 0;
        int salary_end = 0;
        // A paytype of 0 sends 0 for both bounds. In the yearly case only the lower bound comes
        // from the adapter and the end stays 0. Otherwise a range is sent only when at least one
        // bound is positive.
        if(paytype!=0){
            if(filterModel.salary.year){
                salary_begin=filterAdapter.getMoney();
            }else {
                if(filterModel.salary.SalaryEnd>0||filterModel.salary.SalaryBegin>0){
                    salary_begin = filterModel.salary.SalaryBegin;
                    salary_end = filterModel.salary.SalaryEnd;
                }
            }
        }
        JSONArray googMap = new JSONArray();
        // With no map selection an empty array is sent. If a put fails, the partly filled object
        // is still added.
        if(selectResultMap!=null){
            JSONObject map = new JSONObject();
            try {
                map.put("x",selectResultMap.x);
                map.put("y",selectResultMap.y);
                map.put("cType",selectResultMap.cType);
                map.put("roundMin",selectResultMap.roundMin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            googMap.put(map);
        }
        JSONArray HideEntArray = new JSONArray();
        // The database helper is created on first use and then kept.
        if(dbUtility==null) {
            dbUtility = new DBUtility(Activity_FindJob.this);
        }
        List<HidePModel> hideList = dbUtility.getHideList();
        for(HidePModel m:hideList) {
            HideEntArray.put(m.p_id);
        }
        search_Obj = new Api_GetJobList().to_Search(
                this,
                keyWord,
                byte_Work_Payment_Rule,
                is_Work,
                is_Job,
                is_hide_Job,
                is_Zone,
                is_School,
                is_park,
                is_Metro,
                Welfare,Other,googMap,HideEntArray,
                is_vacType,global.getSortType(this),updated_time,workyears_begin,workyears_end,paytype,salary_begin,salary_end,WorkingTime,
                filterModel.exclude.hide_noMoney,
                0,
                post_method
                );
    }


    private void postHistorySearch(JSONObject search_Obj, int now, boolean setAdapter, boolean fromHome) {
        this.search_Obj = search_Obj;
        if (setAdapter) {
            // With no list adapter yet this is a first load. The swipe spinner is stopped and the
            // full loading view is shown instead.
            if (searchListAdapter == null) {
                mSwipeRefreshLayout.setRefreshing(false);
                showLoading();
            } else {
                // This marks the adapter as finished when the requested page is the last one.
                // Example: now = 4 with under_totalPage = 5.
                searchListAdapter.setLoadLastFinish(now + 1 == under_totalPage);
            }
        }
        page_type=1;
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String s) {
                // Results coming from the home screen skip the back handling. Otherwise it runs
                // only when the page action is CHANGE.
                if (!fromHome) {
                    if (Activity_FindJob.this.pageAction == PageAction.CHANGE) {
                        back_Button_Click(true);
                    }
                }
                // Only when FunctionSet is 1 is the list rebuilt with a new adapter. Any other
                // value passes false to showJobList.
                if (FunctionSet == 1) {
                    showJobList(s, true,showCount);
                    if(search_type==0) {
                        item_five_bar.setVisibility(View.VISIBLE);
                        RL_search2_banner.setVisibility(View.VISIBLE);
                        bottom_line5.setVisibility(View.VISIBLE);
                        // Posting defers the count update until the swipe layout's queued work has
                        // run.
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                updateButtonCounts();
                            }
                        });
                    }
                } else {
                    showJobList(s, false,showCount);
                }
            }

            @Override
            public void method_notConnection() {
                hideLoading();
            }

            @Override
            public void method_Timeout_Cancel() {
                hideLoading();
            }

            @Override
            public void method_Timeout_OK() {
                hideLoading();
            }
        };
        try {
            JSONArray HideEntArray = new JSONArray();
            if(dbUtility==null) {
                dbUtility = new DBUtility(Activity_FindJob.this);
            }
            List<HidePModel> hideList = dbUtility.getHideList();
            for(HidePModel m:hideList) {
                HideEntArray.put(m.p_id);
            }
            // These two keys are overwritten on the passed object, which is also stored in
            // search_Obj. A replayed search therefore uses the current hidden list and sort type,
            // not the saved ones.
            search_Obj.put("HideEntList", HideEntArray);
            search_Obj.put("SortType", global.getSortType(Activity_FindJob.this));
        } catch (JSONException e) {
            // The request below is still sent even when these keys could not be set.
            hideLoading();
            e.printStackTrace();
        }

        new Api_GetJobList(this, search_Obj, now, post_method);
    }

}
