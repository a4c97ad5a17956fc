/*
 * Manages saved default job-search conditions through one endpoint, with the action field choosing
 * the operation. The operations are: insert or update a set, read one set, read all sets, or list
 * the jobs matching one set page by page. Every constructor builds its body and posts it right
 * away with execute(), so the request waits on AsyncTask's serial executor. The result comes back
 * through Post_method.
 */
package com.dorbeDor.apis;

import android.content.Context;

import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_Defaultjobsearch {
    //////新增、更新預設值//////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param recidArr recidArr 參數
     *                 <0 對應 "i" 表示新增
     *                 >=0 對應 "u" 表示更新
     */
    public Api_Defaultjobsearch(Context context, JSONArray zoncodelist, JSONArray woncodelist, JSONArray joncodelist,
                                JSONArray charmecodelist, String mathchname, JSONArray fearturelist, JSONArray jobtypelist, JSONArray Worktimelist,
                                JSONArray Hdaylist, JSONArray Selfconditionlist, int recidArr, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("zoncodelist", zoncodelist);
            jsonObject.put("woncodelist", woncodelist);
            jsonObject.put("joncodelist", joncodelist);
            jsonObject.put("charmecodelist", charmecodelist);
            // The name is URL-encoded as UTF-8 before it goes into the JSON, so a space becomes
            // "+" and non-ASCII characters become %XX sequences.
            jsonObject.put("mathchname", URLEncoder.encode(mathchname, "UTF-8"));
            jsonObject.put("fearturelist", fearturelist);
            jsonObject.put("jobtypelist", jobtypelist);
            jsonObject.put("Worktimelist", Worktimelist);
            jsonObject.put("Hdaylist", Hdaylist);
            jsonObject.put("Selfconditionlist", Selfconditionlist);

            // Example: recidArr -1 sends action "i" with no recid, while recidArr 7 sends "u" with
            // recid ["7"].
            if (recidArr < 0) {
                jsonObject.put("action", "i");
            } else {
                jsonObject.put("action", "u");
                jsonObject.put("recid", new JSONArray().put(String.valueOf(recidArr)));
            }
            new PostJsonApi(context, global.ServerIP + "defaultjobsearch", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    //////取單筆預設值//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_Defaultjobsearch(Context context, int recid, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "r_detail");
            // recid is sent as a string inside a one-element array, the same shape the update
            // uses.
            jsonObject.put("recid", new JSONArray().put(String.valueOf(recid)));

            new PostJsonApi(context, global.ServerIP + "defaultjobsearch", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //////取所有預設值//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_Defaultjobsearch(Context context, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "r_all");
            new PostJsonApi(context, global.ServerIP + "defaultjobsearch", jsonObject, post_method).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //////依預設值取列表//////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Api_Defaultjobsearch(Context context, int recid, int page, int intCount, Post_method post_method) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "list");
            // Unlike the other actions, this one puts recid as a number, so 7 is sent as [7], not
            // ["7"].
            jsonObject.put("recid", new JSONArray().put(recid));
            jsonObject.put("page", page);   //目前顯示的頁面
            // A count of zero or less leaves count out, so the body carries only the action, recid
            // and page.
            if (intCount > 0)
                jsonObject.put("count", intCount);  // 一頁有幾筆資料
            new PostJsonApi(context, global.ServerIP + "defaultjobsearch", jsonObject, post_method).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
