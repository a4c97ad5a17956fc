/*
 * Syncs a device's saved job searches with the server and turns each fetched record into a
 * SearchHistoryModel that holds a readable label and a search-request JSON. send stamps a
 * caller-built JSON with the device identity and posts it without acting on any response.
 * getSearchData runs only when logged in: it fetches the history array, maps each entry through
 * getSearchModel, keeps the models with a non-empty label and hands them to DBUtility.
 * getSearchModel resolves filter codes to display names using code tables stored in SP_Json_data,
 * and joins the names with "+" to form the label.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Json_data;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_History {
    /**
     * Used by every method for the identity lookup, stored preferences, network calls and the
     * database, so it must be set before any of them runs.
     */
    Context mContext;
    public Api_History(Context Context){
        this.mContext = Context;
    }
    /**
     * Fire-and-forget: all four callbacks are empty, so callers never learn whether the save
     * succeeded, timed out or had no connection.
     */
    public void send(JSONObject data){

        try {
            // Writes into the caller's own object, so "device" is still there after the call; if
            // the put throws, the post still goes out without it.
            data.put("device", global.getIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint path is appended straight onto ServerIP with no separator added.
        PostJsonApi postJsonApi = new PostJsonApi(mContext, global.ServerIP+"v1/jobsearch/history/save", data, new Post_method() {
            @Override
            public void method_OK(String body) {

            }

            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_notConnection() {

            }
        });
        // The thread-pool executor lets this post run in parallel with other tasks instead of
        // queueing on AsyncTask's serial executor.
        postJsonApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void getSearchData(){
        Map<String, String> values = new HashMap<>();
        SP_Mem_States sp_mem_states = new SP_Mem_States(mContext);
        values.put("apikey",sp_mem_states.getKey());
        values.put("device", global.getIdentity(mContext));
        // When the login check fails nothing is requested and the local history is left exactly as
        // it was.
        if(global.CheckLogin(mContext)){
            GetApi getApi = new GetApi(mContext, global.ServerIP+"v1/jobsearch/history/get", values, true, new Post_method() {
                @Override
                public void method_OK(String body) {
                    try {
                        // The body must be a top-level JSON array; anything else throws into the
                        // catch below and nothing is written to the database.
                        JSONArray history = new JSONArray(body);
                        DBUtility dbUtility = new DBUtility(mContext);
                        ArrayList<SearchHistoryModel> data = new ArrayList<>();
                        if (global.isTesting) {
                            Log.e("yabelove", "搜尋歷史: " + global.ServerIP + "v1/jobsearch/history/get");
                        }
                        if (global.isTesting) {
                            // apikey 不寫進 log
                            Log.e("yabelove", "values: device=" + values.get("device"));
                        }
                        // The loop index is passed on as getSearchModel's index, so only the first
                        // entry gets the extra test logging there.
                        for (int i = 0; i < history.length(); i++) {
                            JSONObject his_one = history.getJSONObject(i);
                            if (i == 0 && global.isTesting) {
                                Log.e("yabelove", "jsonObject(his): " + his_one.toString());
                            }
                            // Only record_id is optional, defaulting to empty; every other field
                            // uses getString or getInt, so one entry missing a field throws and
                            // drops the whole batch, including entries already parsed.
                            String recordId = his_one.optString("record_id", "");
                            // MapList is always an empty array here, and hide_j_m becomes a
                            // boolean by comparing with 1, so 1 gives true while 0 or 2 gives
                            // false.
                            SearchHistoryModel model = getSearchModel(
                                    recordId,
                                    his_one.getString("keyword"),
                                    his_one.getString("nows"),
                                    his_one.getString("work_type"),
                                    his_one.getString("w_code"),
                                    his_one.getString("j_code"),
                                    his_one.getString("hide_j_code"),
                                    his_one.getString("zone_code"),
                                    his_one.getString("school_code"),
                                    his_one.getString("MRT_code"),
                                    his_one.getString("ind_code"),
                                    his_one.getString("jobs2_sp"),
                                    new JSONArray(),
                                    his_one.getString("h_d"),
                                    his_one.getInt("update_date"),
                                    his_one.getInt("workyears_begin"),
                                    his_one.getInt("workyears_end"),
                                    his_one.getInt("j_m"),
                                    his_one.getInt("j_m_f"),
                                    his_one.getInt("j_m_e"),
                                    his_one.getString("work_time"),
                                    his_one.getInt("hide_j_m") == 1,
                                    i
                            );
                            // Drops entries whose conversion failed (null) and entries whose label
                            // came out empty, for example an empty keyword with no filter that
                            // added any text.
                            if (model != null && model.key != null && model.key.length() > 0) {
                                data.add(model);
                            }
                        }
                        // Only the filtered list reaches the database, in server order; if the
                        // server returns [] an empty list is passed.
                        dbUtility.updateSearchHistoryFromApi(data);
                        dbUtility.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The timeout and no-connection callbacks are empty, so a failed fetch leaves the
                // stored history untouched and reports nothing.
                @Override
                public void method_Timeout_OK() {

                }

                @Override
                public void method_Timeout_Cancel() {

                }

                @Override
                public void method_notConnection() {

                }
            });
            getApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }
    /**
     * Builds one history entry from saved search fields. Code lists are comma-separated strings;
     * pWorktType, pshift and tHDList are flag strings in which a '1' at position i switches on
     * option i. Returns a model whose key is the "+"-joined label, whose jsonObject is the
     * serialized request and whose hisRecordId is record_id. Returns null when any JSONException
     * occurs, such as a stored table that is not valid JSON or lacks "list_2", "code" or
     * "level_2_name".
     */
    public SearchHistoryModel getSearchModel(
            String record_id,
            String pKeyWorldText,
            String nowJobCodeList,
            String pWorktType,
            String WcodeList,
            String JcodeList,
            String HideJcodeList,
            String ZoneList,
            String SchoolList,
            String MetroSiteList,
            String Indzonecode,
            String Charm,    //sf17,sf11...
            JSONArray MapList,
            String tHDList, //休假制度勾選
            int Modify,
            int wyearsBegin,
            int wyearsEnd,
            int S_Type, //salary type
            int S_Begin,
            int S_End,
            String pshift,
            boolean isBlockShop,
            int index){
        try {
            String NowWord;
            // The label starts as the raw keyword, and each matched filter appends "+name" in the
            // fixed section order below, so that order decides how labels read.
            NowWord = pKeyWorldText;
            // All six tables are parsed again on every call, so getSearchData parses them once per
            // history entry.
            SP_Json_data sp_json_data = new SP_Json_data(mContext);
            // Each table must be an array of groups, each with a "list_2" array of objects
            // carrying "code" and "level_2_name"; any missing key throws and the method returns
            // null.
            JSONArray LArea = new JSONArray(sp_json_data.getLocation_ex());    //所在地
            JSONArray LSchool = new JSONArray(sp_json_data.getSchool_location());    //學校
            JSONArray WorkAllUp = new JSONArray(sp_json_data.getWork_mode());      //上班型態
            JSONArray LMRT = new JSONArray(sp_json_data.getLocation_metro()); //捷運
            JSONArray Jlevel2_all = new JSONArray(sp_json_data.getJob_mode());//jobcode
            JSONArray LPark = new JSONArray(sp_json_data.getLocation_park()); //科學園

            // split drops trailing empty pieces but keeps inner ones, so "A,,B" gives ["A","","B"]
            // and the length check skips the empty piece; an empty string gives [""], which adds
            // nothing.
            List<String> ZoneArr = Arrays.asList(ZoneList.split(","));//所在地
            JSONArray ZoneArray = new JSONArray();
            for (String code:ZoneArr) {
                if(code.length()>0) {
                    // A code goes into the request array before the lookup, so a code missing from
                    // the table is still sent but adds no text to the label.
                    ZoneArray.put(code);
                    // Scans every group's list_2 for the code; a code listed in several groups
                    // adds its name once per match.
                    for (int i = 0; i < LArea.length(); i++) {
                        for (int k = 0; k < LArea.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (LArea.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + LArea.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }

            // Same split-collect-lookup pattern as the zone codes, using the school table.
            List<String> SchoolArr = Arrays.asList(SchoolList.split(","));//學校
            JSONArray SchoolArray = new JSONArray();
            for (String code:SchoolArr) {
                if(code.length()>0) {
                    SchoolArray.put(code);
                    for (int i = 0; i < LSchool.length(); i++) {
                        for (int k = 0; k < LSchool.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (LSchool.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + LSchool.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }
            // Same pattern for WcodeList, using the work-mode table.
            List<String> WorkTypeArr = Arrays.asList(WcodeList.split(","));//上班型態
            JSONArray WorkTypeArray = new JSONArray();
            for (String code:WorkTypeArr) {
                if(code.length()>0) {
                    WorkTypeArray.put(code);
                    for (int i = 0; i < WorkAllUp.length(); i++) {
                        for (int k = 0; k < WorkAllUp.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (WorkAllUp.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + WorkAllUp.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }

            // Same pattern for metro codes, using the metro table.
            List<String> MRTArr = Arrays.asList(MetroSiteList.split(","));//捷運
            JSONArray MRTArray = new JSONArray();
            for (String code:MRTArr) {
                if(code.length()>0) {
                    MRTArray.put(code);
                    for (int i = 0; i < LMRT.length(); i++) {
                        for (int k = 0; k < LMRT.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (LMRT.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + LMRT.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }

            // Same pattern for Indzonecode, using the park table.
            List<String> IndzonecodeArr = Arrays.asList(Indzonecode.split(","));//科學園
            JSONArray IndzonecodeArray = new JSONArray();
            for (String code:IndzonecodeArr) {
                if(code.length()>0) {
                    IndzonecodeArray.put(code);
                    for (int i = 0; i < LPark.length(); i++) {
                        for (int k = 0; k < LPark.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (LPark.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + LPark.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }
            // Same pattern for JcodeList; the job-mode table is reused below for the hidden codes.
            List<String> JcodeArr = Arrays.asList(JcodeList.split(","));//工作性質
            JSONArray JcodeArray = new JSONArray();
            for (String code:JcodeArr) {
                if(code.length()>0) {
                    JcodeArray.put(code);
                    for (int i = 0; i < Jlevel2_all.length(); i++) {
                        for (int k = 0; k < Jlevel2_all.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (Jlevel2_all.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+" + Jlevel2_all.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }
            // Reads each character as a flag; "110000000" appends "+全職+兼職". A '1' at position 3
            // adds no text, positions past 8 are ignored, and the whole string is sent unchanged
            // as workType.
            for (int i = 0; i < pWorktType.length(); i++) {
                String value= String.valueOf(pWorktType.charAt(i));
                if(value.equals("1")){
                    switch (i){
                        case 0:    NowWord+="+全職";  break;
                        case 1:    NowWord+="+兼職";  break;
                        case 2:    NowWord+="+工讀";  break;
                        case 3:    NowWord+="";  break;
                        case 4:    NowWord+="+24H回覆";  break;
                        case 5:    NowWord+="+獨家";  break;
                        case 6:    NowWord+="+排除派淺";  break;
                        case 7:    NowWord+="+派遣";  break;
                        case 8:    NowWord+="+年後上班";  break;
                    }
                }
            }
            // Only Modify values 1 to 5 add recency text; any other value, such as 0, adds nothing
            // but is still sent as ModifyDateSel.
            switch (Modify) {
                case 5:        NowWord+="+一個月內";  break;
                case 4:        NowWord+="+兩週內";  break;
                case 3:        NowWord+="+一週內";  break;
                case 2:        NowWord+="+三日內";  break;
                case 1:        NowWord+="+今日最新";  break;
            }
            // Positions 0 to 4 map to shift names, so "10001" appends "+日班+輪班"; later positions
            // are ignored.
            for (int i = 0; i < pshift.length(); i++) {
                String value= String.valueOf(pshift.charAt(i));
                if(value.equals("1")) {
                    switch (i) {
                        case 0:
                            NowWord += "+日班";
                            break;
                        case 1:
                            NowWord += "+晚班";
                            break;
                        case 2:
                            NowWord += "+大夜";
                            break;
                        case 3:
                            NowWord += "+假日班";
                            break;
                        case 4:
                            NowWord += "+輪班";
                            break;
                    }
                }
            }

            // Only the seven listed codes are kept, and unknown codes are dropped from both the
            // label and charmList, unlike the table-driven lists above, which keep unmatched
            // codes.
            List<String> CharmArr = Arrays.asList(Charm.split(",")); //企業特色
            JSONArray CharmArray = new JSONArray();
            for (String CharmCate:CharmArr) {
                switch (CharmCate){
                    case "sf02":
                    {
                        CharmArray.put("sf02");
                        NowWord+="+免經驗 ";
                    }
                    break;
                    case "sf11":
                    {
                        CharmArray.put("sf11");
                        NowWord+="+月薪四萬以上";
                    }
                    break;
                    case "sf12":
                    {
                        CharmArray.put("sf12");
                        NowWord+="+年薪70萬";
                    }
                    break;
                    case "sf13":
                    {
                        CharmArray.put("sf13");
                        NowWord+="+年薪14個月";
                    }
                    break;
                    case "sf14":
                    {
                        CharmArray.put("sf14");
                        NowWord+="+高年終";
                    }
                    break;
                    case "sf17":
                    {
                        CharmArray.put("sf17");
                        NowWord+="+海外工作";
                    }
                    break;
                    case "sf23":
                    {
                        CharmArray.put("sf23");
                        NowWord+="+大企業";
                    }
                    break;
                }
            }
            // Only "6", "7" and "8" are recognised; other values, including an empty string, are
            // left out of nowsList and the label.
            List<String> nowJobCodeArr = Arrays.asList(nowJobCodeList.split(","));//特定就業對象
            JSONArray nowJobCode = new JSONArray();
            for (String nowJob:nowJobCodeArr){
                switch (nowJob){
                    case "6":
                    {
                        nowJobCode.put("6");
                        NowWord+="+接受身障";
                    }
                    break;
                    case "7":
                    {
                        nowJobCode.put("7");
                        NowWord+="+中高齡就業";
                    }
                    break;
                    case "8":
                    {
                        nowJobCode.put("8");
                        NowWord+="+二度就業";
                    }
                    break;
                }
            }
            //休假制度勾選
            JSONArray holiday = new JSONArray();
            // Positions 0 to 3 become the numbers 1 to 4 in HDList, so "0110" gives [2,3] and
            // appends "+周休二日+隔周休".
            for (int i = 0; i < tHDList.length(); i++) {
                String HD_One= String.valueOf(tHDList.charAt(i));
                if(HD_One.equals("1")) {
                    switch (i) {
                        case 0:    holiday.put(1);  NowWord += "+休假依公司";    break;
                        case 1:    holiday.put(2);  NowWord += "+周休二日";    break;
                        case 2:    holiday.put(3);  NowWord += "+隔周休";    break;
                        case 3:    holiday.put(4);  NowWord += "+排班";    break;
                    }
                }
            }
            if(isBlockShop) NowWord+="+排除未顯示薪資";

            // Adds text only when either bound is positive: (0,3) gives "+3年以下", (2,0) gives
            // "+2年以上", (1,5) gives "+1-5年", and (0,0) adds nothing.
            if (wyearsBegin >0 || wyearsEnd > 0){
                if (wyearsBegin ==0) {
                    NowWord+="+"+wyearsEnd + "年以下";
                } else if (wyearsEnd ==0) {
                    NowWord+="+"+wyearsBegin + "年以上";
                } else {
                    NowWord+="+"+wyearsBegin + "-" + wyearsEnd + "年";
                }

            }
            // The salary type names only types 1 to 4; another type with non-zero bounds adds just
            // the numbers, for example type 1 with (30000,0) gives "+月薪30,000以上".
            if(S_Begin > 0 || S_End > 0){
                if (S_Type == 1) {  //月薪
                    NowWord+="+月薪";
                } else if(S_Type ==2 ){ //時薪
                    NowWord+="+時薪";
                }else if(S_Type == 3){ //日薪
                    NowWord+="+日薪";
                }else if(S_Type ==4 ){ //年薪
                    NowWord+="+年薪";
                }
                // getInstance uses the device's default locale, so grouping separators in the
                // label vary between devices.
                NumberFormat nf = NumberFormat.getInstance();
                if (S_Begin == 0) {
                    NowWord+=(nf.format(S_End)+"以下");
                } else if (S_End==0) {
                    NowWord+=(nf.format(S_Begin)+"以上");
                } else {
                    NowWord+=(nf.format(S_Begin)+"-"+nf.format(S_End));
                }
            }

            // Uses the same lookup as JcodeList, but names are prefixed "隱藏" so hidden job types
            // read differently in the label.
            List<String> HideJcodeArr = Arrays.asList(HideJcodeList.split(","));//隱藏的工作性質
            JSONArray HideJcodeArray = new JSONArray();
            for (String code:HideJcodeArr) {
                if(code.length()>0) {
                    HideJcodeArray.put(code);
                    for (int i = 0; i < Jlevel2_all.length(); i++) {
                        for (int k = 0; k < Jlevel2_all.getJSONObject(i).getJSONArray("list_2").length(); k++) {
                            if (Jlevel2_all.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("code").equals(code)) {
                                NowWord += "+隱藏" + Jlevel2_all.getJSONObject(i).getJSONArray("list_2").getJSONObject(k).getString("level_2_name");
                            }
                        }
                    }
                }
            }
            // When the keyword is empty the first filter leaves a leading "+", so "+X" becomes
            // "X"; only that one character is removed.
            if(NowWord .indexOf("+")==0){
                NowWord= NowWord.substring(1,NowWord.length());
            }
            // The request carries the raw keyword, not the label, plus fixed values: 30 results
            // per page, action "jobsearch", SortType 1 and page 0.
            JSONObject pData = new JSONObject();
            pData.put("pnum",30);
            pData.put("action","jobsearch");
            pData.put("keyword",pKeyWorldText);
            pData.put("workType",pWorktType);
            pData.put("WcodeList",WorkTypeArray);
            pData.put("JcodeList",JcodeArray );
            pData.put("HideJcodeList",HideJcodeArray );
            pData.put("ZoneList",ZoneArray );
            pData.put("SchoolList", SchoolArray);
            pData.put("MetroSiteList",MRTArray );
            pData.put("Indzonecode", IndzonecodeArray);
            pData.put("charmList", CharmArray);
            pData.put("nowsList", nowJobCode);
            pData.put("MapList", MapList);
            pData.put("HDList", holiday);
            pData.put("SortType",1);
            pData.put("ModifyDateSel",Modify);
            pData.put("WorkingTime",pshift);//班表
            pData.put("workyearsBegin",wyearsBegin);
            pData.put("workyearsEnd",wyearsEnd);
            pData.put("SalaryType",S_Type);
            pData.put("SalaryBegin",S_Begin);
            pData.put("SalaryEnd",S_End);
            pData.put("hideNoMoney",isBlockShop);
            pData.put("page", 0);
            SearchHistoryModel model = new SearchHistoryModel();
            model.key = NowWord;
            model.jsonObject = pData.toString();
            model.hisRecordId = record_id;
            // Logs only for the first entry of a batch, and only in testing builds.
            if(index==0) {
                if (global.isTesting) Log.e("yabelove", "key: " + NowWord);
                if (global.isTesting) Log.e("yabelove", "jsonObject(his): " + pData.toString());
            }
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers must handle null, as getSearchData does.
        return null;
    }
}
