package com.dorbeDor.GoodWork;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.Models.SearchToolsModel;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.global;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FindJob extends AppManager implements
        View.OnClickListener,
        Interface_View_Loading,
        HistoryAdapter.OnDeleteClickListener,
        HistoryAdapter.OnListEmptyListener {
    TextView condition_text;
    TextView sort_text;

    /**
     * 用以區分動作
     */
    String json = null;
    String keyWord = "";
    FilterModel filterModel;
    /**
     * This method only appends to these lists, so results from a link are added to whatever they
     * already hold.
     */
    List<Result_Select> zoneResultList = new ArrayList<>(), schoolResultList = new ArrayList<>(), workResultList = new ArrayList<>(), metroResultList = new ArrayList<>(), jobResultList = new ArrayList<>(), parkResultList = new ArrayList<>();

    /**
     * The 一系列JSonArray。
     */
    JSONArray Location_ex_jsonArray,
            School_jsonArray,
            Work_jsonArray,
            Metro_jsonArray,
            Job_jsonArray,
            Park_jsonArray;
    JSONObject search_Obj;
    SelectResultMap selectResultMap;
    ArrayList<SearchHistoryModel> histories;

    /**
     * Routes the launch intent. The mode passes 1 to 4 to setFunction for search, resume, im and
     * more. In search mode, the json extra picks a preset search button, a link to parse, or a
     * saved search. The lookup arrays, filterModel, histories and sort_text must be ready before
     * this runs in search mode. JSONException is thrown when a lookup entry lacks "list_2", "code"
     * or "level_2_name", or when a history entry is not valid JSON.
     */
    private void IntentShowView() throws JSONException {
        String type = "search";

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // "action" is read after "Mode", so when both extras are present "action" decides the
            // branch. With neither, the mode stays "search".
            type = bundle.getString("Mode", "search");
            json = bundle.getString("json", null);
            type = bundle.getString("action", type);
        }

        if ("search".equals(type)) {

            setFunction(1);

            if (json != null) {

                // Preset buttons: open0, open1 and open2 load the job list data and then press
                // search button 8, 2 and 6.
                if (json.equals("open0")) {
                    initJobListData();
                    search_Button_Click(8);
                } else if (json.equals("open1")) {
                    initJobListData();
                    search_Button_Click(2);
                } else if (json.equals("open2")) {
                    initJobListData();
                    search_Button_Click(6);
                } else if (json.startsWith("http")) {

                    try {
                        // The link is decoded once before parsing, so comma-separated code lists
                        // and keywords arrive as plain text. If decoding throws, the undecoded
                        // string is parsed instead.
                        json = URLDecoder.decode(json, "UTF-8");
                    } catch (Exception e) {
                    }

                    UrlQuerySanitizer us = new UrlQuerySanitizer(json);
                    // Parameters not registered with the sanitizer are kept. Their values pass
                    // with every character except NUL, so codes and keywords are not stripped.
                    us.setAllowUnregisteredParamaters(true);
                    us.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                    us.parseUrl(json);
                    List<UrlQuerySanitizer.ParameterValuePair> parameterList = us.getParameterList();
                    SearchToolsModel obj = new SearchToolsModel();
                    // 關鍵字，解析完成後才寫入 keyWord
                    String searchKeyWord = "";
                    //傳進來的是joblist
                    if (json.toLowerCase().contains("memmvc/jobsearch") || json.toLowerCase().contains("wk_index/joblist.asp")) {

                        // Parameters are matched with startsWith, and the first matching branch
                        // wins. The branch order therefore decides where a name that begins with
                        // another name lands, and a name such as "latitude" is read as "lat".
                        for (int i = 0; i < parameterList.size(); i++) {

                            //關鍵字
                            if (parameterList.get(i).mParameter.startsWith("skeyword")) {
                                obj.skeyword = parameterList.get(i).mValue;
                                searchKeyWord = obj.skeyword;
                            }
                            //區域類別
                            else if (parameterList.get(i).mParameter.startsWith("szonetype")) {
                                obj.szonetype = parameterList.get(i).mValue;
                            }
                            //新工作
                            else if (parameterList.get(i).mParameter.startsWith("nows")) {
                                // Only codes 6, 7 and 8 set filter flags; other codes are kept in
                                // obj.nows only.
                                obj.nows = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String nows : obj.nows) {
                                    switch (nows) {
                                        case "6":
                                            filterModel.other.orz = true;
                                            break;
                                        case "7":
                                            filterModel.other.oldPeople = true;
                                            break;
                                        case "8":
                                            filterModel.other.twoWork = true;
                                            break;
                                    }
                                }
                            }
                            //區域
                            else if (parameterList.get(i).mParameter.startsWith("szonecode")) {
                                obj.szonecode = Arrays.asList(parameterList.get(i).mValue.split(","));
                            }
                            //緯度
                            else if (parameterList.get(i).mParameter.startsWith("lat")) {
                                // Numeric parameters are parsed without a guard. A non-numeric
                                // value throws NumberFormatException, which propagates out of this
                                // method.
                                obj.lat = Double.parseDouble(parameterList.get(i).mValue);
                            }
                            //經度
                            else if (parameterList.get(i).mParameter.startsWith("lon")) {
                                obj.lon = Double.parseDouble(parameterList.get(i).mValue);
                            }
                            //交通類型
                            else if (parameterList.get(i).mParameter.startsWith("map_type")) {
                                obj.map_type = Integer.parseInt(parameterList.get(i).mValue);
                            }
                            //搜尋範圍
                            else if (parameterList.get(i).mParameter.startsWith("map_range")) {
                                obj.map_range = Integer.parseInt(parameterList.get(i).mValue);
                            }
                            else if (parameterList.get(i).mParameter.startsWith("sdo")) {
                                obj.sdo = parameterList.get(i).mValue;
                            }
                            //職務類別
                            else if (parameterList.get(i).mParameter.startsWith("swmode")) {
                                obj.swmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String swmode : obj.swmode) {
                                    // Each code is searched in list_2 of every top-level group,
                                    // and every match is appended. A code listed under two groups,
                                    // or repeated in the URL, gives two entries; a code with no
                                    // match adds nothing.
                                    for (int j = 0; j < Work_jsonArray.length(); j++) {
                                        for (int index = 0; index < Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                            if (Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(swmode)) {
                                                workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"), Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));
                                            }
                                        }
                                    }
                                }
                            }
                            //職務類別
                            else if (parameterList.get(i).mParameter.startsWith("smmode")) {
                                obj.smmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String smmode : obj.smmode) {
                                    // Same lookup as for swmode, against Job_jsonArray; duplicates
                                    // and unmatched codes behave the same way.
                                    for (int j = 0; j < Job_jsonArray.length(); j++) {
                                        for (int index = 0; index < Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                            if (Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(smmode)) {
                                                jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"), Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));
                                            }
                                        }
                                    }
                                }
                            }
                            //薪水類別
                            else if (parameterList.get(i).mParameter.startsWith("salarytype")) {
                                obj.salarytype = parameterList.get(i).mValue;
                                // Only types 1 to 4 set a pay unit and clear whatever. Any other
                                // value is stored in obj but leaves the salary filter unchanged.
                                if ("1".equals(obj.salarytype)) {
                                    filterModel.salary.month = true;
                                    filterModel.salary.whatever = false;
                                } else if ("2".equals(obj.salarytype)) {
                                    filterModel.salary.time = true;
                                    filterModel.salary.whatever = false;
                                } else if ("3".equals(obj.salarytype)) {
                                    filterModel.salary.day = true;
                                    filterModel.salary.whatever = false;
                                } else if ("4".equals(obj.salarytype)) {
                                    filterModel.salary.year = true;
                                    filterModel.salary.whatever = false;
                                }
                            }
                            //薪水開始
                            else if (parameterList.get(i).mParameter.startsWith("salarybegin")) {
                                obj.salarybegin = Integer.parseInt(parameterList.get(i).mValue);
                                filterModel.salary.SalaryBegin = obj.salarybegin;
                            }
                            //薪水結束
                            else if (parameterList.get(i).mParameter.startsWith("salaryend")) {
                                obj.salaryend = Integer.parseInt(parameterList.get(i).mValue);
                                filterModel.salary.SalaryEnd = obj.salaryend;
                            }
                            //工時類型
                            else if (parameterList.get(i).mParameter.startsWith("workingtime")) {
                                obj.workingtime = parameterList.get(i).mValue;
                                // workingtime is a positional flag string, not a list. Index 0 is
                                // day, 1 night, 2 allNight, 3 holiday and 4 turn, and only the
                                // character '1' sets a flag. For "10010" day and holiday are set;
                                // characters past index 4 are ignored.
                                for (int a = 0; a < obj.workingtime.length(); a++) {
                                    char x = obj.workingtime.charAt(a);
                                    if (x == '1') {
                                        switch (a) {
                                            case 0:
                                                filterModel.workingTime.day = true;
                                                break;
                                            case 1:
                                                filterModel.workingTime.night = true;
                                                break;
                                            case 2:
                                                filterModel.workingTime.allNight = true;
                                                break;
                                            case 3:
                                                filterModel.workingTime.holiday = true;
                                                break;
                                            case 4:
                                                filterModel.workingTime.turn = true;
                                                break;
                                        }
                                    }
                                }
                            }
                            //揪給我的tag
                            else if (parameterList.get(i).mParameter.startsWith("sjob_t")) {
                                // Code 9 here and sf20 in sfmode both set
                                // characteristic.yearslater, so either parameter turns it on. Code
                                // 4 sets nothing.
                                obj.sjob_t = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String sjob_t : obj.sjob_t) {
                                    switch (sjob_t) {
                                        case "1":
                                            filterModel.workType.fullTime = true;
                                            break;
                                        case "2":
                                            filterModel.workType.partTime = true;
                                            break;
                                        case "3":
                                            filterModel.workType.servitor = true;
                                            break;
                                        case "5":
                                            filterModel.characteristic._24h = true;
                                            break;
                                        case "6":
                                            filterModel.characteristic.exclusive = true;
                                            break;
                                        case "7":
                                            filterModel.exclude.hide_despatch = true;
                                            break;
                                        case "8":
                                            filterModel.characteristic.despatch = true;
                                            break;
                                        case "9":
                                            filterModel.characteristic.yearslater = true;
                                            break;
                                    }
                                }
                            }
                            //留多久
                            else if (parameterList.get(i).mParameter.startsWith("sfmode")) {
                                obj.sfmode = Arrays.asList(parameterList.get(i).mValue.split(","));
                                for (String sfmode : obj.sfmode) {
                                    switch (sfmode) {
                                        case "sf02":
                                            filterModel.characteristic.experienceFree = true;
                                            break;
                                        //年終多少
                                        case "sf11":
                                            filterModel.charm.fortyThousand = true;
                                            break;
                                        case "sf12":
                                            filterModel.charm.sevenHundredThousand = true;
                                            break;
                                        case "sf13":
                                            filterModel.charm.fourteenMonths = true;
                                            break;
                                        case "sf14":
                                            filterModel.charm.highBonus = true;
                                            break;
                                        case "sf17":
                                            filterModel.charm.overseas = true;
                                            break;
                                        case "sf20":
                                            filterModel.characteristic.yearslater = true;
                                            break;
                                        case "sf23":
                                            filterModel.characteristic.bigBusiness = true;
                                            break;
                                    }
                                }
                            }
                            else if (parameterList.get(i).mParameter.startsWith("hdlist")) {
                                obj.hdlist = Arrays.asList(parameterList.get(i).mValue.split(","));

                                for (String hdlist : obj.hdlist) {
                                    switch (hdlist) {
                                        case "1":
                                            filterModel.vacation.provision = true;
                                            break;
                                        case "2":
                                            filterModel.vacation.twoDays = true;
                                            break;
                                        case "3":
                                            filterModel.vacation.oneDays = true;
                                            break;
                                        case "4":
                                            filterModel.vacation.scheduling = true;
                                            break;
                                    }
                                }
                            }
                        }


                        // The zone lists are filled after the loop because szonetype, which picks
                        // the lookup table, may come after szonecode in the URL.
                        switch (obj.szonetype) {
                            //地點
                            case "z":
                                // Same lookup against Location_ex_jsonArray; every matching entry
                                // is appended and unmatched codes are dropped.
                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Location_ex_jsonArray.length(); i++) {
                                        for (int j = 0; j < Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Location_ex_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //學校
                            case "s":
                                // School, metro and park zones switch the sort type to "3" and
                                // reset the sort label. Zone and map searches keep the current
                                // sort.
                                com.dorbeDor.global.global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");

                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < School_jsonArray.length(); i++) {
                                        for (int j = 0; j < School_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), School_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //地圖
                            case "g":
                                // Map searches use no lookup table; the label is built from
                                // map_type and map_range. For map_type 3 and map_range 4 the
                                // address reads "從目前位置開車約30分鐘". Unknown values fall back to
                                // walking and about 5 minutes.
                                selectResultMap = new SelectResultMap();
                                selectResultMap.x = obj.lat;
                                selectResultMap.y = obj.lon;
                                selectResultMap.cType = obj.map_type;
                                selectResultMap.roundMin = obj.map_range;
                                selectResultMap.address = "從目前位置";
                                switch (selectResultMap.cType) {
                                    case 2:
                                        selectResultMap.address += "騎車";
                                        break;
                                    case 3:
                                        selectResultMap.address += "開車";
                                        break;
                                    default:
                                        selectResultMap.address += "步行";
                                        break;
                                }
                                switch (selectResultMap.roundMin) {
                                    case 2:

                                        selectResultMap.address += "約10分鐘";
                                        break;
                                    case 3:
                                        selectResultMap.address += "約15分鐘";
                                        break;
                                    case 4:

                                        selectResultMap.address += "約30分鐘";
                                        break;
                                    case 5:
                                        selectResultMap.address += "約40分鐘";
                                        break;
                                    case 6:
                                        selectResultMap.address += "約50分鐘";
                                        break;
                                    case 7:
                                        selectResultMap.address += "約60分鐘";
                                        break;
                                    default:
                                        selectResultMap.address += "約5分鐘";
                                        break;
                                }
                                break;
                            //捷運
                            case "m":
                                com.dorbeDor.global.global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");


                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Metro_jsonArray.length(); i++) {
                                        for (int j = 0; j < Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), Metro_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                            //科學園區
                            case "p":
                                global.setSortType(Activity_FindJob.this, "3");
                                sort_text.setText("排序");

                                for (String szonecode : obj.szonecode) {
                                    for (int i = 0; i < Park_jsonArray.length(); i++) {
                                        for (int j = 0; j < Park_jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                                            if (Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code").equals(szonecode)) {
                                                parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"), Park_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")));
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                    } else {
                        // Links in this format carry one code per parameter, so a repeated
                        // parameter adds one entry per occurrence instead of splitting a comma
                        // list.
                        for (int i = 0; i < parameterList.size(); i++) {
                            if (parameterList.get(i).mParameter.startsWith("_input_local_list")) {
                                for (int j = 0; j < Location_ex_jsonArray.length(); j++) {
                                    for (int index = 0; index < Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_work_list")) {
                                for (int j = 0; j < Work_jsonArray.length(); j++) {
                                    for (int index = 0; index < Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_job_list")) {
                                for (int j = 0; j < Job_jsonArray.length(); j++) {
                                    for (int index = 0; index < Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length(); index++) {
                                        if (Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code").equals(parameterList.get(i).mValue)) {
                                            jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("level_2_name"),
                                                    Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(index).getString("code")));

                                        }
                                    }
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_charm_list")) {
                                // This mapping covers codes 1, 2, 3, 5, 6, 7 and 8, as sjob_t
                                // does, but code 9 sets nothing here.
                                switch (parameterList.get(i).mValue) {
                                    case "1":
                                        filterModel.workType.fullTime = true;
                                        break;
                                    case "2":
                                        filterModel.workType.partTime = true;
                                        break;
                                    case "3":
                                        filterModel.workType.servitor = true;
                                        break;
                                    case "5":
                                        filterModel.characteristic._24h = true;
                                        break;
                                    case "6":
                                        filterModel.characteristic.exclusive = true;
                                        break;
                                    case "7":
                                        filterModel.exclude.hide_despatch = true;
                                        break;
                                    case "8":
                                        filterModel.characteristic.despatch = true;
                                        break;
                                }
                            } else if (parameterList.get(i).mParameter.startsWith("_input_keyword")) {
                                searchKeyWord = parameterList.get(i).mValue;
                            } else if (parameterList.get(i).mParameter.startsWith("keyword")) {

                                // The value is cut from the whole decoded URL, not from the parsed
                                // pair. It is the text after the first "keyword=" up to the next
                                // '&'. For "...?a=1&keyword=cook&b=2" this gives "cook"; with no
                                // '&' after it, the rest of the string is taken.
                                String tmp[] = json.split("keyword=");
                                if (tmp.length > 1) {
                                    tmp = tmp[1].split("&");
                                    searchKeyWord = tmp[0];
                                }
                            }
                        }
                    }

                    // keyWord is set only after all parameters are read. If several keyword
                    // parameters appear, the last one read wins, and a link without one leaves
                    // keyWord empty.
                    keyWord = searchKeyWord;
                    // Runs after the filter model and result lists are filled, so the search uses
                    // them.
                    postJobListSearch(true);
                } else {


                    try {
                        // Any other json value is taken as a saved search object. The label comes
                        // from the "condition" extra and is empty when absent.
                        condition_text.setText(bundle.getString("condition", ""));
                        // A string that is not valid JSON throws here; the exception is logged,
                        // and neither the history nor the search is run.
                        initHistroy(new JSONObject(json));
                        postHistorySearch(new JSONObject(json), 0, true,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            } else {
                // Without a json extra, the newest history entry at index 0 is replayed unless a
                // search object is already set, and histories must be non-null here. Otherwise a
                // plain job list search runs.
                if (search_Obj == null && histories.size() > 0) {
                    condition_text.setText(histories.get(0).key);
                    initHistroy(new JSONObject(histories.get(0).jsonObject));
                    if (global.isTesting) {
                        Log.e("yabelove", "updateSearchHistory: " + new JSONObject(histories.get(0).jsonObject).toString());
                    }

                    postHistorySearch(new JSONObject(histories.get(0).jsonObject), 0, true,true);
                } else {
                    postJobListSearch(true);
                }
            }

            // Cleared so that a later call does not replay the same link or saved search.
            json = null;

        } else if ("resume".equals(type)) {
            initJobListData();
            setFunction(2);

            // Cleared for the same reason as in search mode.
            json = null;
        } else if ("im".equals(type)) {
            initJobListData();
            setFunction(3);

            if (json != null)
                toIntentChat(json);

        } else if ("more".equals(type)) {
            initJobListData();
            setFunction(4);

            if (json != null) {
                // "m_g_b" and "m_g_c" open the URLs from getReviseResumeUrl and getCopyResumeUrl.
                // Only the first is opened with no_reload set; other values open nothing.
                if ("m_g_b".equals(json)) {
                    Intent intent = new Intent(this, Activity_Webview.class);
                    intent.putExtra("URL2", new SP_Json_data2(this).getReviseResumeUrl());
                    intent.putExtra("close_title", true);
                    intent.putExtra("no_reload", true);
                    startActivity(intent);
                } else if ("m_g_c".equals(json)) {
                    Intent intent = new Intent(this, Activity_Webview.class);
                    intent.putExtra("URL2", new SP_Json_data2(this).getCopyResumeUrl());
                    intent.putExtra("close_title", true);
                    startActivity(intent);
                }
            }
        }
    }

}
