/*
 * Fetches pages of job search results from the JobList GetJobList endpoint. to_Search assembles
 * the full filter set into a JSON body, sends it for the given page and returns the body. The
 * paging constructor takes such a body, sets its page and sends it again. Both pick the URL the
 * same way: a logged-in user gets a path that embeds the stored API key, and anyone else gets the
 * anonymous path. Requests run on the thread pool so they do not queue behind other AsyncTasks.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_GetJobList {

    /**
     * Exists so that to_Search can be called without sending anything on construction.
     */
    public Api_GetJobList() {

    }

    /**
     * The caller's jobj is changed in place: page overwrites any earlier value while every other
     * key stays. A body returned by to_Search can therefore be reused for page 2, page 3 and so
     * on.
     */
    public Api_GetJobList(final Context mContext, JSONObject jobj,int page, Post_method postMethod) {
        try {
            jobj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // global.CheckLogin decides the route. When it is true, the key from SP_Mem_States becomes
        // a path segment, so key K gives nv/JobList/K/GetJobList.
        if (global.CheckLogin(mContext)) {
            new PostJsonApi(mContext,
                    global.ServerIP + "nv/JobList/" + new SP_Mem_States(mContext).getKey() + "/GetJobList",
                    jobj, postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new PostJsonApi(mContext, global.ServerIP + "nv/JobList/GetJobList",
                    jobj, postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public JSONObject to_Search(final Context mContext, String keyword,
                                String workType,
                                JSONArray WcodeList,
                                JSONArray JcodeList,
                                JSONArray HideJcodeList,
                                JSONArray ZoneList,
                                JSONArray SchoolList,
                                JSONArray Indzonecode,
                                JSONArray MetroSiteList,
                                JSONArray charmList,
                                JSONArray nowsList,
                                JSONArray MapList,
                                JSONArray HideEntList,
                                JSONArray HDList,

                                String SortType,
                                int ModifyDateSel,
                                /* 工作經歷 */
                                int workyearsBegin,
                                int workyearsEnd,
                                /* 薪資 */
                                int SalaryType,
                                int SalaryBegin,
                                int SalaryEnd,

                                String workingTime,
                                boolean hideNoMoney, int page,

                                Post_method postMethod
    ) {
        JSONObject jobj = new JSONObject();

        try {
            // The page size is fixed at 30 results per request.
            jobj.put("pnum", 30);
            jobj.put("action", "jobsearch");
            jobj.put("keyword", keyword);
            jobj.put("workType", workType);
            // In org.json, putting a null list removes the key, so an unused filter can be passed
            // as null and is then left out of the body.
            jobj.put("WcodeList", WcodeList); // 地區
            jobj.put("JcodeList", JcodeList); // 類別
            jobj.put("HideJcodeList", HideJcodeList); // 不要的類別
            jobj.put("ZoneList", ZoneList); //行政區
            jobj.put("SchoolList", SchoolList); //求學
            jobj.put("Indzonecode", Indzonecode); //產業類別
            jobj.put("MetroSiteList", MetroSiteList); //捷運車站
            jobj.put("charmList", charmList); //武器
            jobj.put("nowsList", nowsList); //職場眉角
            jobj.put("MapList", MapList); //無障礙
            jobj.put("HideEntList", HideEntList); //過濾廠商
            jobj.put("HDList", HDList); //關鍵字代號（途中引導）

            jobj.put("SortType", SortType);
            jobj.put("ModifyDateSel", ModifyDateSel);
            // The body key is WorkingTime with a capital W, unlike the parameter name.
            jobj.put("WorkingTime", workingTime);
            jobj.put("workyearsBegin", workyearsBegin);
            jobj.put("workyearsEnd", workyearsEnd);
            jobj.put("SalaryType", SalaryType);
            jobj.put("SalaryBegin", SalaryBegin);
            jobj.put("SalaryEnd", SalaryEnd);
            jobj.put("hideNoMoney", hideNoMoney);
            jobj.put("page", page);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (global.CheckLogin(mContext)) {
            new PostJsonApi(mContext,
                    global.ServerIP + "nv/JobList/" + new SP_Mem_States(mContext).getKey() + "/GetJobList",
                    jobj, postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new PostJsonApi(mContext, global.ServerIP + "nv/JobList/GetJobList",
                    jobj, postMethod).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The returned body already holds every filter and the page, ready to pass to the paging
        // constructor.
        return jobj;
    }
}
