package com.dorbeDor.GoodWork;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.JobSearch;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.global.SP_Json_data;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    RecyclerView mRecyclerView2;
    private SearchListAdapter searchListAdapter;
    LinearLayoutManager layoutManager2;

    ArrayList<JobSearch> jobSearchs;

    DBUtility dbUtility;

    JSONArray Work_jsonArray, Location_ex_jsonArray, Metro_jsonArray, School_jsonArray, Job_jsonArray, Park_jsonArray;
    SP_Json_data spJson;
    TextView total_count;
    TextView now_page;
    View bottom_line1_3, bottom_line2, bottom_line5;
    ImageView search3_banner_image;
    int joblist_totalPage, under_totalPage, joblist_totalCount, under_totalCount, joblist_nowPage, under_nowPage;
    PageAction pageAction = PageAction.CHANGE;
    boolean toSetHistory;

    public enum PageAction {
        BACK, NEXT, CHANGE
    }

    boolean showSpecialArea = false;
    LinearLayout L_search4_banner;

    DividerItemDecoration dividerItemDecoration;

    private String jsa_img_name;
    private String jsa_img_path;
    private String jsa_the_url;
    private String jsa_the_type = "";
    private String[] jsa_t2;
    private String[] jsa_t3;
    private String[] jsa_job_mode2;
    private String[] jsa_adv_title;
    private String jsa_apply;
    private String jsa_t2_str;
    private String jsa_t3_str;
    private String jsa_job_mode2_str;
    private String jsa_adv_title_str;


    /**
     * Fills the job list from a search response. A "responseCode" key marks an empty or error
     * result; otherwise "top" and "inner" are read. pageAction decides whether the new page
     * replaces, prepends to or appends to jobSearchs.
     */
    private void showJobList(String json, boolean showJOBList, boolean showAreaHit4Job_self) {
        // Both are reset first so a special-area banner from an earlier response never carries
        // over to one without "SpecialArea".
        showSpecialArea = false;
        try {
            jsa_the_type = "";
            JSONObject jsonObj = new JSONObject(json);
            // Empty result: paging and count go to zero and the list is replaced by a
            // NoValueAdapter. Search history is not written for this result.
            if (jsonObj.has("responseCode")) {
                toSetHistory = false;
                hideLoading();
                if (showJOBList) {
                    bottom_line5.setVisibility(View.VISIBLE);
                    NoValueAdapter noValueAdapter = new NoValueAdapter(this, 1);
                    mRecyclerView2.setAdapter(noValueAdapter);
                    dividerItemDecoration.setHeight(0);
                }
                under_totalPage = 0;
                under_totalCount = 0;
                under_nowPage = 0;
                jobSearchs = new ArrayList<>();
                total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
            } else {
                // lazily open the local database of saved jobs
                if (dbUtility == null) {
                    dbUtility = new DBUtility(this);
                }
                ArrayList<SaveJobModel> objects = dbUtility.getSaveJobList();

                // A missing "top" throws to the outer catch before the list is touched, so the
                // previous list stays on screen.
                JSONObject top = jsonObj.getJSONObject("top");

                // A malformed special area only clears jsa_the_type; the job list below is still
                // parsed.
                try {
                    if (jsonObj.has("SpecialArea")) {
                        JSONObject SpecialArea = jsonObj.getJSONObject("SpecialArea");
                        JSONArray SpecialAreaSetting = new JSONArray(SpecialArea.getString("setting"));
                        if (SpecialAreaSetting.length() > 0) {
                            showSpecialArea = true;
                            // Each entry overwrites the jsa_ fields, so only the last entry in
                            // "setting" reaches SetProjectBanner.
                            for (int i = 0; i < SpecialAreaSetting.length(); i++) {
                                JSONObject person = SpecialAreaSetting.getJSONObject(i);
                                jsa_the_type = person.getString("the_type");
                                jsa_the_url = person.getString("the_url");
                                jsa_img_path = person.getString("img_path");
                                jsa_img_name = person.getString("img_name");
                                jsa_apply = person.getString("apply");
                                jsa_t2_str = person.getString("t2");
                                jsa_t3_str = person.getString("t3");
                                jsa_job_mode2_str = person.getString("job_mode2");
                                jsa_adv_title_str = person.getString("adv_title");
                            }
                            jsa_t2 = jsa_t2_str != null ? jsa_t2_str.split(",") : new String[0];
                            jsa_t3 = jsa_t3_str != null ? jsa_t3_str.split(",") : new String[0];
                            jsa_job_mode2 = jsa_job_mode2_str != null ? jsa_job_mode2_str.split(",") : new String[0];
                            jsa_adv_title = jsa_adv_title_str != null ? jsa_adv_title_str.split(",") : new String[0];

                            SetProjectBanner();
                        }
                    }

                    if (global.isTesting) Log.e("yabe", "showSpecialArea:" + showSpecialArea);
                    if (global.isTesting) Log.e("yabe", "jsa_the_type:" + jsa_the_type);

                } catch (JSONException e) {
                    jsa_the_type = "";
                    e.printStackTrace();
                }

                JSONObject innerinfo = jsonObj.getJSONObject("inner");
                joblist_totalPage = innerinfo.getInt("total_page");
                joblist_totalCount = innerinfo.getInt("r_count");
                joblist_nowPage = innerinfo.getInt("now_page");
                // The under_ values are the ones the adapter callbacks and the last-page check
                // use.
                under_totalPage = innerinfo.getInt("total_page");
                under_totalCount = innerinfo.getInt("r_count");
                under_nowPage = innerinfo.getInt("now_page");

                if (showAreaHit4Job_self) {
                    total_count.setText(String.format(getString(R.string.Search_Custom_Result), String.valueOf(under_totalCount)));
                    bottom_line5.setVisibility(View.VISIBLE);
                    bottom_line1_3.setVisibility(View.GONE);
                } else {
                    total_count.setText("全部職缺");
                    bottom_line2.setVisibility(View.GONE);
                }


                ArrayList<JobSearch> save_jobSearchs = null;
                // BACK keeps the current rows so the earlier page can be put in front of them.
                // NEXT keeps jobSearchs as it is, so new rows are appended. CHANGE starts over.
                if (pageAction == PageAction.BACK) {
                    save_jobSearchs = new ArrayList<>();
                    //把原始的jobSearchs copy下來
                    for (int i = 0; i < jobSearchs.size(); i++) {
                        save_jobSearchs.add(jobSearchs.get(i));
                    }
                    //把要回傳的jobSearchs 清空
                    jobSearchs = new ArrayList<>();
                } else if (pageAction == PageAction.CHANGE) {
                    jobSearchs = new ArrayList<>();
                }


                // Covers a NEXT that arrives before any list has been built.
                if (jobSearchs == null) {
                    jobSearchs = new ArrayList<>();
                }

                JSONArray toptjob = new JSONArray(top.getString("topjob"));

                // count runs across both topjob and myJob, so _index stays consecutive within a
                // page. Example: now_page 2, top job 3 and my-job 1 give count 4, so _index = 2 *
                // 30 + 4 = 64.
                int count = 0;
                for (int i = 0; i < toptjob.length(); i++) {
                    JSONObject person = toptjob.getJSONObject(i);
                    JobSearch jobSearch = new JobSearch();
                    jobSearch._index = ((innerinfo.getInt("now_page") * 30) + count);
                    jobSearch._page = innerinfo.getInt("now_page");
                    jobSearch.id = person.getString("id");
                    jobSearch.sub_id = person.getString("sub_id");
                    jobSearch.name = person.getString("name");
                    jobSearch.area = person.getString("area");
                    jobSearch.modify_date = person.getString("modify_date");
                    jobSearch.co_name = person.getString("co_name");
                    jobSearch.is_save = person.getBoolean("is_save");
                    jobSearch.com_p_type = person.getString("com_p_type");
                    jobSearch.pay = person.getString("pay");
                    jobSearch.com_class = person.getInt("com_class") == 1;
                    jobSearch.is_exclusive = person.getBoolean("is_exclusive");
                    jobSearch.sp = person.getString("sp");
                    jobSearch.sp2 = person.getString("sp2");
                    jobSearch.big_com_str = person.getString("big_com_str") != null && person.getString("big_com_str").length() > 0;
                    jobSearch.sort_no = person.getString("sort_no") != null && person.getString("sort_no").length() > 0;
                    jobSearch.is_24h = person.getString("is_24h") != null && person.getString("is_24h").equals("on");
                    jobSearch.imcheck = person.getBoolean("imcheck");
                    jobSearch.is_video = person.getBoolean("is_video");
                    jobSearch.is_activity = person.getBoolean("is_activity");
                    jobSearch.is_top = true;

                    jobSearchs.add(jobSearch);
                    count++;
                }

                // A single bad entry in either array aborts the whole page through the outer
                // catch.
                JSONArray myJob = new JSONArray(innerinfo.getString("myJob"));
                for (int i = 0; i < myJob.length(); i++) {
                    JSONObject person = myJob.getJSONObject(i);
                    JobSearch jobSearch = new JobSearch();
                    jobSearch._index = ((innerinfo.getInt("now_page") * 30) + count);
                    jobSearch._page = innerinfo.getInt("now_page");
                    jobSearch.id = person.getString("id");
                    jobSearch.sub_id = person.getString("sub_id");
                    jobSearch.name = person.getString("name");
                    jobSearch.area = person.getString("area2");
                    jobSearch.modify_date = person.getString("modify_date");
                    jobSearch.co_name = person.getString("co_name");
                    jobSearch.is_save = person.getBoolean("is_save");
                    jobSearch.com_p_type = person.getString("com_p_type");
                    jobSearch.pay = person.getString("pay");
                    jobSearch.pay2 = person.getString("pay2");
                    jobSearch.WorkExperience = person.getString("WorkExperience");
                    jobSearch.com_class = person.getInt("com_class") == 1;
                    jobSearch.is_exclusive = person.getBoolean("is_exclusive");
                    jobSearch.sp = person.getString("sp");
                    jobSearch.sp2 = person.getString("sp2");
                    jobSearch.big_com_str = person.getString("big_com_str") != null && person.getString("big_com_str").length() > 0;
                    jobSearch.sort_no = person.getString("sort_no") != null && person.getString("sort_no").length() > 0;
                    jobSearch.is_24h = person.getString("is_24h") != null && person.getString("is_24h").equals("on");
                    jobSearch.is_jobs2_step = person.getBoolean("is_jobs2_step");
                    jobSearch.imcheck = person.getBoolean("imcheck");
                    jobSearch.is_video = person.getBoolean("is_video");
                    jobSearch.is_activity = person.getBoolean("is_activity");
                    // Unlike top jobs, which are always marked top, these rows take the flag from
                    // "is_topjob".
                    jobSearch.is_top = person.getBoolean("is_topjob");

                    jobSearchs.add(jobSearch);
                    count++;
                }

                // For BACK this places the previous rows after the newly loaded earlier page.
                if (save_jobSearchs != null)
                    jobSearchs.addAll(save_jobSearchs);

                // When logged out, the saved state comes from the local database, matched by
                // sub_id. Matching only sets is_save to true and never clears it.
                if (!global.CheckLogin(this)) {
                    for (int j = 0; j < jobSearchs.size(); j++) {
                        for (int k = 0; k < objects.size(); k++) {
                            if (jobSearchs.get(j).sub_id.equals(objects.get(k).sub_id)) {
                                jobSearchs.get(j).is_save = true;
                            }
                        }
                    }
                }

                if (showJOBList) {
                    if (global.isTesting) Log.e("yabelove", "pageAction: " + pageAction);
                    switch (pageAction) {
                        case BACK:
                            searchListAdapter.setDataList(jobSearchs);
                            searchListAdapter.notifyDataSetChanged();
                            // Scrolls so the rows the user was viewing stay in place after the
                            // earlier page is prepended. get(31) needs at least 32 rows and throws
                            // IndexOutOfBoundsException otherwise.
                            layoutManager2.scrollToPositionWithOffset(31, dptopx(this, 35));
                            // Pages are zero-based, so one is added for display.
                            now_page.setText(jobSearchs.get(31)._page + 1 + "");
                            searchListAdapter.setTopLoadingFinish();
                            break;
                        case NEXT:
                            setPageBar();
                            searchListAdapter.setDataList(jobSearchs);
                            searchListAdapter.notifyDataSetChanged();
                            // now_page is zero-based. Example: now_page 4 with total_page 5 is the
                            // last page.
                            searchListAdapter.setLastPage(under_nowPage + 1 == under_totalPage);
                            searchListAdapter.setPreloadingFinish();
                            break;
                        case CHANGE:
                            setPageBar();
                            searchListAdapter = new SearchListAdapter(this, this, jobSearchs, dbUtility) {
                                @Override
                                protected void onBackTop() {
                                    super.onBackTop();
                                    Activity_FindJob.this.pageAction = PageAction.BACK;
                                    // Clamps to page 0, so the request is never for a negative
                                    // page.
                                    changePage(Activity_FindJob.this.under_nowPage - 1 <= 0 ? 0 : Activity_FindJob.this.under_nowPage - 1);
                                }

                                @Override
                                protected void onLoadMore() {
                                    super.onLoadMore();
                                    Activity_FindJob.this.pageAction = PageAction.NEXT;
                                    changePage(Activity_FindJob.this.under_nowPage + 1);
                                }

                                @Override
                                public void funSendLog() {
                                    // Only results that were not an empty responseCode reply write
                                    // search history.
                                    if (Activity_FindJob.this.toSetHistory) setSearchHistory();
                                }
                            };
                            mRecyclerView2.setAdapter(searchListAdapter);
                            // The divider is hidden for the no-result adapter and shown for real
                            // rows.
                            dividerItemDecoration.setHeight(1);
                            searchListAdapter.setLastPage(under_nowPage + 1 == under_totalPage);
                            break;

                    }
                    hideLoading();
                }
            }
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * The result is truncated, not rounded. Example: 35 dp at density 2.75 gives 96.25, which
     * becomes 96 px.
     */
    private int dptopx(Context context, int input) {
        return (int) (input * context.getResources().getDisplayMetrics().density);
    }

    private void toIntentChat(String json) {
        // A string containing "chatId" is parsed as a chat JSON object. Any other string is used
        // as a key into the local IM list.
        if (json.contains("chatId")) {
            try {
                JSONObject j = new JSONObject(json);

                Intent intent_IM = new Intent(this, Activity_IM.class);
                intent_IM.putExtra("company", j.getString("pName"));
                // For transType 4 jobName is passed unchanged. Otherwise only the text after the
                // first "】" up to any next "】" is passed. Example: "【A】Engineer" becomes
                // "Engineer". With no "】" the "name" extra is left out.
                if (j.getInt("transType") == 4) {
                    intent_IM.putExtra("name", j.getString("jobName"));
                } else {
                    String[] array = j.getString("jobName").split("】");
                    if (array.length > 1) {
                        intent_IM.putExtra("name", array[1]);
                    }
                }
                intent_IM.putExtra("TransType", j.getInt("transType"));
                intent_IM.putExtra("pid", j.getString("pId"));
                intent_IM.putExtra("p_sub_id", j.getString("pSubId"));
                intent_IM.putExtra("sub_id", j.getString("jobId"));
                intent_IM.putExtra("Who", j.getString("nickName"));
                intent_IM.putExtra("chat_id", j.getString("chatId"));
                intent_IM.putExtra("isService", false);
                startActivity(intent_IM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (global.isTesting) Log.e("yabe", "toIntentChat-json: " + json);
            DBUtilityIMList dbHelper = new DBUtilityIMList(this);
            IM_List im_list = dbHelper.getList(json);
            // The database is closed before the returned im_list is read, so only the fields
            // already copied into it are used.
            dbHelper.close();

            // An empty chat_id means nothing is opened.
            if (!im_list.chat_id.equals("")) {
                Intent intent = new Intent(this, Activity_IM.class); //開啟成聊聊頁面
                intent.putExtra("company", im_list.p_name);
                intent.putExtra("name", im_list.job_mode3);
                intent.putExtra("TransType", im_list.trans_type);
                intent.putExtra("pid", im_list.p_id);
                intent.putExtra("p_sub_id", im_list.p_sub_id);
                intent.putExtra("sub_id", im_list.sub_id);
                intent.putExtra("Who", im_list.name);
                intent.putExtra("chat_id", im_list.chat_id);
                intent.putExtra("isService", im_list.isService);
                intent.putExtra("isClose", im_list.isClose);
                intent.putExtra("IsBlockEP", im_list.IsBlockEP);
                intent.putExtra("IsSave", im_list.IsSave);
                intent.putExtra("is_favor_chat", im_list.is_favor_chat);

                startActivity(intent);
            }
        }

    }

    /**
     * Parsing stops at the first bad array. The arrays after it keep their previous values, which
     * are null on the first call, so the order of these lines matters.
     */
    private void initJsonArr() {
        try {
            Work_jsonArray = new JSONArray(spJson.getWork_mode());
            Location_ex_jsonArray = new JSONArray(spJson.getLocation_ex());
            Metro_jsonArray = new JSONArray(spJson.getLocation_metro());
            School_jsonArray = new JSONArray(spJson.getSchool_location());
            Job_jsonArray = new JSONArray(spJson.getJob_mode());
            Park_jsonArray = new JSONArray(spJson.getLocation_park());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
