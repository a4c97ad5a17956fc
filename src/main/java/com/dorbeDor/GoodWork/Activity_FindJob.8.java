package com.dorbeDor.GoodWork;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen that restores a saved search into the filter model, the selection lists and the
 * keyword box.
 */
public class Activity_FindJob  extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    EditText ED_Search;

    String keyWord = "";

    FilterModel filterModel;

    /**
     * Catalogs are used for code lookup. Each entry holds a "list_2" array of objects with "code"
     * and "level_2_name".
     */
    JSONArray Work_jsonArray;
    JSONArray Job_jsonArray;
    JSONArray Location_ex_jsonArray;
    JSONArray School_jsonArray;
    JSONArray Metro_jsonArray;
    JSONArray Park_jsonArray;

    /**
     * Selected items rebuilt from a saved search. Each holds the catalog name and code.
     */
    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>();

    SelectResultMap selectResultMap;

    /**
     * Rebuilds the whole filter state from one saved search object. Every list and flag is reset
     * first, so nothing from an earlier search survives. Only "hideNoMoney" is optional. Any other
     * missing key throws JSONException, which is only printed, so the state stays partly filled up
     * to that key.
     */
    private void initHistroy(JSONObject search_Obj) {
        try {
            // The full saved object is logged only in test builds.
            if(global.isTesting)
                Log.e("yabelog", "search_Obj: " + search_Obj.toString());
            String keyword, workType;
            filterModel.clean();
            zoneResultList.clear();
            parkResultList.clear();
            schoolResultList.clear();
            workResultList.clear();
            metroResultList.clear();
            jobResultList.clear();
            hide_jobResultList.clear();
            // Cleared here so that a search without map entries does not keep an earlier map
            // selection.
            selectResultMap = null;
            // The keyword goes into both the field and the search box, so the box shows the saved
            // text.
            keyWord = keyword = search_Obj.getString("keyword");
            ED_Search.setText(keyword);
            // The key is checked first, so older saved objects without it still load.
            if(search_Obj.has("hideNoMoney")&&search_Obj.getBoolean("hideNoMoney")){
                filterModel.exclude.hide_noMoney = true;
            }
            workType = search_Obj.getString("workType");
            // The string holds one flag per position, and only the character '1' counts. Position
            // 3 and anything past 7 are skipped. Example: "11000010" sets fullTime, partTime and
            // hide_despatch.
            for(int i = 0;i<workType.length();i++){
                if(workType.charAt(i) == '1'){

                    switch (i){
                        case 0:
                            filterModel.workType.fullTime = true;
                            break;
                        case 1:
                            filterModel.workType.partTime = true;
                            break;
                        case 2:
                            filterModel.workType.servitor = true;
                            break;
                        case 4:
                            filterModel.characteristic._24h = true;
                            break;
                        case 5:
                            filterModel.characteristic.exclusive = true;
                            break;
                        case 6:
                            filterModel.exclude.hide_despatch = true;
                            break;
                        case 7:
                            filterModel.characteristic.despatch = true;
                            break;
                    }
                }

            }
            // Each saved code is looked for in every level-1 group's list_2. A code found in
            // several groups, or saved twice, adds several entries. Codes not in the catalog are
            // dropped. Results follow the saved order, not the catalog order. Work_jsonArray must
            // be loaded whenever WcodeList is non-empty, because a null array throws
            // NullPointerException, which the catch does not handle.
            for(int i = 0;i<search_Obj.getJSONArray("WcodeList").length();i++){
                for(int j = 0;j<Work_jsonArray.length();j++){
                    for(int z = 0;z<Work_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("WcodeList").getString(i))){
                            workResultList.add(new Result_Select(Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Work_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("JcodeList").length();i++){
                for(int j = 0;j<Job_jsonArray.length();j++){
                    for(int z = 0;z<Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("JcodeList").getString(i))){
                            jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            // Hidden job codes are resolved against the same catalog as JcodeList.
            for(int i = 0;i<search_Obj.getJSONArray("HideJcodeList").length();i++){
                for(int j = 0;j<Job_jsonArray.length();j++){
                    for(int z = 0;z<Job_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("HideJcodeList").getString(i))){
                            hide_jobResultList.add(new Result_Select(Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Job_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("ZoneList").length();i++){
                for(int j = 0;j<Location_ex_jsonArray.length();j++){
                    for(int z = 0;z<Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("ZoneList").getString(i))){
                            zoneResultList.add(new Result_Select(Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Location_ex_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("SchoolList").length();i++){
                for(int j = 0;j<School_jsonArray.length();j++){
                    for(int z = 0;z<School_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("SchoolList").getString(i))){
                            schoolResultList.add(new Result_Select(School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),School_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            for(int i = 0;i<search_Obj.getJSONArray("MetroSiteList").length();i++){
                for(int j = 0;j<Metro_jsonArray.length();j++){
                    for(int z = 0;z<Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("MetroSiteList").getString(i))){
                            metroResultList.add(new Result_Select(Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Metro_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            // "Indzonecode" entries are matched against the park catalog.
            for(int i = 0;i<search_Obj.getJSONArray("Indzonecode").length();i++){
                for(int j = 0;j<Park_jsonArray.length();j++){
                    for(int z = 0;z<Park_jsonArray.getJSONObject(j).getJSONArray("list_2").length();z++){
                        if(Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code").equals(search_Obj.getJSONArray("Indzonecode").getString(i))){
                            parkResultList.add(new Result_Select(Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("level_2_name"),Park_jsonArray.getJSONObject(j).getJSONArray("list_2").getJSONObject(z).getString("code")));
                        }
                    }
                }
            }
            // Codes sf02, sf20 and sf23 set characteristic flags, not charm flags. Unlisted codes
            // are ignored.
            for(int i = 0;i<search_Obj.getJSONArray("charmList").length();i++){
                switch (search_Obj.getJSONArray("charmList").getString(i)){
                    case "sf02":
                        filterModel.characteristic.experienceFree = true;
                        break;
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
            // Only "6", "7" and "8" set a flag. Other values are ignored.
            for(int i = 0;i<search_Obj.getJSONArray("nowsList").length();i++){
                switch (search_Obj.getJSONArray("nowsList").getString(i)){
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

            // Only one map selection is kept. Each entry overwrites the fields of the same object,
            // so the last entry wins. An empty list leaves selectResultMap null, as reset above.
            for(int i = 0;i<search_Obj.getJSONArray("MapList").length();i++){
                if(selectResultMap == null){
                    selectResultMap = new SelectResultMap();
                }
                selectResultMap.x = search_Obj.getJSONArray("MapList").getJSONObject(i).getDouble("x");
                selectResultMap.y = search_Obj.getJSONArray("MapList").getJSONObject(i).getDouble("y");
                selectResultMap.cType = search_Obj.getJSONArray("MapList").getJSONObject(i).getInt("cType");
                selectResultMap.roundMin = search_Obj.getJSONArray("MapList").getJSONObject(i).getInt("roundMin");
            }
            // Only "1" to "4" set a vacation flag. Other values are ignored.
            for(int i = 0;i<search_Obj.getJSONArray("HDList").length();i++){
                switch (search_Obj.getJSONArray("HDList").getString(i)){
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
            // Only 1 to 5 choose a date range and clear "whatever". Any other value leaves
            // modifyDate as clean() left it.
            switch (search_Obj.getInt("ModifyDateSel")){
                case 5:
                    filterModel.modifyDate.oneMonth = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 4:
                    filterModel.modifyDate.twoWeek = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 3:
                    filterModel.modifyDate.oneWeek = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 2:
                    filterModel.modifyDate.three = true;
                    filterModel.modifyDate.whatever = false;
                    break;
                case 1:
                    filterModel.modifyDate.today = true;
                    filterModel.modifyDate.whatever = false;
                    break;
            }
            workType = search_Obj.getString("WorkingTime");
            // Same position-flag format as workType, reusing that variable. Position 3 and
            // anything past 5 are skipped. Example: "100010" sets day and turn.
            for(int i = 0;i<workType.length();i++){
                if(workType.charAt(i) == '1'){

                    switch (i){
                        case 0:
                            filterModel.workingTime.day= true;
                            break;
                        case 1:
                            filterModel.workingTime.night= true;
                            break;
                        case 2:
                            filterModel.workingTime.allNight= true;
                            break;
                        case 4:
                            filterModel.workingTime.holiday= true;
                            break;
                        case 5:
                            filterModel.workingTime.turn= true;
                            break;
                    }
                }

            }
            int SalaryType = search_Obj.getInt("SalaryType");
            // The salary range is read only when a type is given. Only 1 to 4 set a unit flag,
            // while any positive type clears "whatever" and copies the range.
            if(SalaryType >0){
                filterModel.salary.whatever = false;
                switch (SalaryType){
                    case 4:
                        filterModel.salary.year = true;
                        break;
                    case 3:
                        filterModel.salary.day = true;
                        break;
                    case 2:
                        filterModel.salary.time = true;
                        break;
                    case 1:
                        filterModel.salary.month = true;
                        break;
                }
                filterModel.salary.SalaryBegin = search_Obj.getInt("SalaryBegin");;
                filterModel.salary.SalaryEnd = search_Obj.getInt("SalaryEnd");;
            }
            int qualificationBagin;
            int qualificationEnd;
            qualificationBagin = search_Obj.getInt("workyearsBegin");
            qualificationEnd = search_Obj.getInt("workyearsEnd");
            // If both bounds are 0, no qualification flag changes.
            if(qualificationBagin >0||qualificationEnd >0){
                filterModel.qualification.whatever = false;
                // A start of 0 means "under" the end year. Only ends of 1, 3, 5, 7 or 10 set a
                // step flag.
                if(qualificationBagin == 0){
                    filterModel.qualification.under = true;
                    if(qualificationEnd == 1){
                        filterModel.qualification.qualification1 = true;
                    }else if(qualificationEnd == 3){
                        filterModel.qualification.qualification2 = true;
                    }else if(qualificationEnd == 5){
                        filterModel.qualification.qualification3 = true;
                    }else if(qualificationEnd == 7){
                        filterModel.qualification.qualification4 = true;
                    }else if(qualificationEnd == 10){
                        filterModel.qualification.qualification5 = true;
                    }
                }else{
                    // For a nonzero start, qualification1 to qualification5 mark the start step
                    // (1, 3, 5, 7 or 10 years). An end of 0 means "over". Otherwise qualification6
                    // and up count how many steps the end lies above the start. Example: begin 1,
                    // end 5 gives qualification1, between and qualification7, since 5 is two steps
                    // above 1. Begin 3, end 5 gives qualification6. A start of 10 is always
                    // "over", whatever the end.
                    switch (qualificationBagin){
                        case 1:
                            filterModel.qualification.qualification1 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 3){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 5){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification8 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification9 = true;
                            }
                            break;
                        case 3:
                            filterModel.qualification.qualification2 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 5){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification8 = true;
                            }
                            break;
                        case 5:
                            filterModel.qualification.qualification3 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 7){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification7 = true;
                            }
                            break;
                        case 7:
                            filterModel.qualification.qualification4 = true;
                            if(qualificationEnd == 0){
                                filterModel.qualification.over = true;
                            }else if(qualificationEnd == 10){
                                filterModel.qualification.between = true;
                                filterModel.qualification.qualification6 = true;
                            }
                            break;
                        case 10:
                            filterModel.qualification.qualification5 = true;
                            filterModel.qualification.over = true;
                            break;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
