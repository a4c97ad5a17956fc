package com.dorbeDor.GoodWork;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.dorbeDor.GoodWork.Adapter.FilterAdapter;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading ,
                                                            HistoryAdapter.OnDeleteClickListener ,HistoryAdapter.OnListEmptyListener{

    EditText ED_Search;
    TextView condition_text;
    FilterModel filterModel;
    SelectResultMap selectResultMap;

    String keyWord = "";
    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>();
    private FilterAdapter filterAdapter;




    /**
     * Builds a "+"-joined summary of the keyword and every active filter, shows it in
     * condition_text and returns true only when nothing is set, so the placeholder hint is shown.
     */
    private boolean setSearch_text() {
        String searchText = "";
        if (ED_Search.length()!=0)
            searchText = ED_Search.getText().toString();
        // Typed text wins. The stored keyWord is used only when the field is empty, and it is
        // written back so the field and the summary agree.
        if (searchText.length()==0 && keyWord.length()>0) {
            searchText = keyWord;
            ED_Search.setText(searchText);
        }
        for (Result_Select select : zoneResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : schoolResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : workResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : metroResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : parkResultList)
            searchText+= "+" + select.Title;
        for (Result_Select select : jobResultList)
            searchText+= "+" + select.Title;
        searchText+=(filterModel.workType.fullTime?"+全職":"");
        searchText+=(filterModel.workType.partTime?"+兼職":"");
        searchText+=(filterModel.workType.servitor?"+工讀":"");
        searchText+=(filterModel.characteristic.exclusive?"+獨家":"");
        searchText+=(filterModel.characteristic._24h?"+24h":"");
        searchText+=(filterModel.characteristic.despatch?"+派遣":"");
        searchText+=(filterModel.characteristic.experienceFree?"+免經驗":"");
        searchText+=(filterModel.characteristic.bigBusiness?"+大企業":"");
        searchText+=(filterModel.characteristic.yearslater?"+可年後上班":"");
        searchText+=(filterModel.modifyDate.today?"+今日最新":"");
        searchText+=(filterModel.modifyDate.three?"+三日內":"");
        searchText+=(filterModel.modifyDate.oneWeek?"+一週內":"");
        searchText+=(filterModel.modifyDate.twoWeek?"+兩週內":"");
        searchText+=(filterModel.modifyDate.oneMonth?"+一個月內":"");
        searchText+=(filterModel.workingTime.day?"+日班":"");
        searchText+=(filterModel.workingTime.night?"+晚班":"");
        searchText+=(filterModel.workingTime.allNight?"+大夜":"");
        searchText+=(filterModel.workingTime.holiday?"+假日班":"");
        searchText+=(filterModel.workingTime.turn?"+輪班":"");
        searchText+=(filterModel.charm.fortyThousand?"+月薪四萬以上":"");
        searchText+=(filterModel.charm.sevenHundredThousand?"+年薪70萬":"");
        searchText+=(filterModel.charm.fourteenMonths?"+年薪14個月":"");
        searchText+=(filterModel.charm.highBonus?"+高年終":"");
        searchText+=(filterModel.charm.overseas?"+海外工作":"");
        searchText+=(filterModel.other.oldPeople?"+中高齡":"");
        searchText+=(filterModel.other.twoWork?"+二度就業":"");
        searchText+=(filterModel.other.orz?"+接受身障":"");
        searchText+=(filterModel.vacation.provision?"+休假依公司":"");
        searchText+=(filterModel.vacation.twoDays?"+周休二日":"");
        searchText+=(filterModel.vacation.oneDays?"+隔周休":"");
        searchText+=(filterModel.vacation.scheduling?"+排班":"");
        searchText+=(filterModel.exclude.hide_despatch?"+排除派遣":"");
        searchText+=(filterModel.exclude.hide_noMoney?"+排除未顯示薪資":"");
        int yearsBegin = filterModel.getWorkyearsBegin(), yearsEnd = filterModel.getWorkyearsEnd();
        // A zero bound means the range is open on that side. For example, 0 and 5 give "+5年以下", 3
        // and 0 give "+3年以上", and 3 and 5 give "+3-5年".
        if (yearsBegin > 0 || yearsEnd > 0) {
            if (yearsBegin == 0)
                searchText += "+" + yearsEnd + "年以下";
            else if (yearsEnd == 0)
                searchText += "+" + yearsBegin + "年以上";
            else
                searchText +=  "+" + yearsBegin + "-" + yearsEnd + "年";

        }
        int SalaryBegin = 0 , SalaryEnd = 0;
        //抓金額
        if (filterModel.salary.year) {
            SalaryBegin = filterAdapter.getMoney();
        } else if (filterModel.salary.SalaryBegin > 0 || filterModel.salary.SalaryEnd > 0) {
            SalaryBegin = filterModel.salary.SalaryBegin;
            SalaryEnd = filterModel.salary.SalaryEnd;
        }
        if ((filterModel.salary.month || filterModel.salary.time || filterModel.salary.day || filterModel.salary.year) &&
                (SalaryBegin > 0 || SalaryEnd > 0)) {
            // Only one pay-unit label is added. Month takes precedence over hourly, then daily,
            // then yearly.
            if (filterModel.salary.month)
                searchText +=  "+月薪";
            else if (filterModel.salary.time)
                searchText +=  "+時薪";
            else if (filterModel.salary.day)
                searchText +=  "+日薪";
            else if (filterModel.salary.year)
                searchText +=  "+年薪";
            // Amounts use the default locale's grouping, so 40000 may show as "40,000".
            NumberFormat formatter = NumberFormat.getInstance();
            if (SalaryBegin == 0 )
                searchText += formatter.format(SalaryEnd) + "以下";
            else if (SalaryEnd==0 )
                searchText += formatter.format(SalaryBegin) + "以上";
            else
                searchText += formatter.format(SalaryBegin) + "-" + formatter.format(SalaryEnd);
        }
        if (selectResultMap!=null)
            searchText+= "+" + selectResultMap.address;
        // Hidden job categories are appended last, each marked "隱藏".
        for (Result_Select select : hide_jobResultList)
            searchText+= "+隱藏" + select.Title;
        // With no keyword the first filter leaves a leading "+". Only that first character is
        // dropped.
        if (searchText.indexOf("+") == 0 )
            searchText = searchText.substring(1, searchText.length());

        // The text is empty only when there is no keyword, no list selection, no flag, no range
        // and no map address.
        boolean isDefault = searchText.length() == 0;
        condition_text.setText(isDefault?"輸入關鍵字":searchText);
        return isDefault;
    }


}
