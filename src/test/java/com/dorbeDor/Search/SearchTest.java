package com.dorbeDor.Search;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeDor.Database.SearchHistoryModel;
import com.mitevio.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<List<?>> got = new ArrayList<>();
    private final DBUtility db = new DBUtility(RuntimeEnvironment.getApplication());

    /** The row the open picker shows at this position, as its ListView would get it. */
    private View row(int position) {
        ListView lv = a.findViewById(R.id.LV);
        return lv.getAdapter().getView(position, null, lv);
    }

    private String text(int position) { return ((TextView) row(position).findViewById(R.id.TV)).getText().toString(); }

    private void click(int id) { a.findViewById(id).performClick(); }

    @Test
    public void workPickerWalksTheCodeListAndReturnsTheChosenCodes() {
        Dialog_Search_Custom_Work d = new Dialog_Search_Custom_Work(a);
        d.setOnSeletcedListener(got::add);
        d.show(null);
        assertEquals("職務類別", ((TextView) a.findViewById(R.id.TV_Title)).getText().toString());
        assertEquals("資訊軟體類", text(1));
        row(1).performClick();                       // its level 2
        row(1).performClick();                       // its level 3
        row(1).performClick();                       // 軟體工程師
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.IB_Check).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.TV1)).getText().toString().contains(" 1 "));
        click(R.id.IB_Back);
        assertEquals("軟體工程人員", text(1));
        click(R.id.IB_Back);
        row(0).performClick();                       // 行政/總務類
        row(0).performClick();                       // row 0 picks the whole group...
        row(1).performClick();                       // ...and its rows can't be picked alone
        a.findViewById(R.id.LL_OK).findViewById(R.id.IB_OK).performClick(); // the picker's own 確定, not the title bar's
        List<?> picked = got.get(0);
        assertEquals(2, picked.size());
        assertEquals("2007001001", ((Select_Result) picked.get(0)).code);
        assertEquals("2001000000", ((Select_Result) picked.get(1)).code);
        assertNull(a.findViewById(R.id.LV));

        d.show(null);                                // 取消 clears the picks
        click(R.id.BTN_Cancel);
        a.findViewById(R.id.LL_OK).findViewById(R.id.IB_OK).performClick();
        assertTrue(got.get(1).isEmpty());
    }

    @Test
    public void charmPickerTogglesOneCharmAndCloses() {
        Dialog_Search_Custom_Charm d = new Dialog_Search_Custom_Charm(a);
        d.setOnSeletcedListener(got::add);
        d.show(null);
        assertEquals("月薪4萬以上", text(1));
        row(1).performClick();
        assertEquals("sf11", ((SelectResultCharms) got.get(0).get(0)).code);
        assertNull(a.findViewById(R.id.LV));
        d.show(null);
        row(1).performClick();                       // a second tap takes it off again
        assertTrue(got.get(1).isEmpty());
    }

    @Test
    public void historyPickerListsNewestFirstAndDeletesWithoutReordering() {
        db.updateSearchHistory(history("會計", "門市", "工程師"));
        final List<SearchHistoryModel> picked = new ArrayList<>();
        Dialog_Search_Custom_History d = new Dialog_Search_Custom_History(a);
        d.setOnSeletcedListener(picked::add);
        d.show();
        assertEquals("工程師", text(0));
        row(1).findViewById(R.id.IB_Del).performClick();
        assertEquals("工程師,會計,", keys(db.getSearchHistory()));
        row(1).performClick();
        assertEquals("{\"keyword\":\"會計\"}", picked.get(0).jsonObject);
    }

    public static ArrayList<SearchHistoryModel> history(String... keys) {
        ArrayList<SearchHistoryModel> list = new ArrayList<>();
        for (String k : keys) {
            SearchHistoryModel h = new SearchHistoryModel();
            h.key = k; h.jsonObject = "{\"keyword\":\"" + k + "\"}";
            list.add(h);
        }
        return list;
    }

    static String keys(ArrayList<SearchHistoryModel> list) {
        StringBuilder s = new StringBuilder();
        for (SearchHistoryModel h : list) s.append(h.key).append(',');
        return s.toString();
    }

    @Test
    public void searchHistoryKeepsTheOrderItWasWrittenIn() {
        // callers write oldest first; it reads back newest first, or oldest first for trimming
        db.updateSearchHistory(history("會計", "門市", "工程師"));
        assertEquals("工程師,門市,會計,", keys(db.getSearchHistory()));
        assertEquals("會計,門市,工程師,", keys(db.getDeleteSearchHistory()));
        db.del(db.getSearchHistory().get(1).Order);
        assertEquals("工程師,會計,", keys(db.getSearchHistory()));

        // the server's list comes newest first and replaces the local one; a missing record id reads as ""
        ArrayList<SearchHistoryModel> server = history("護理師", "司機");
        server.get(0).hisRecordId = "r9";
        db.updateSearchHistoryFromApi(server);
        ArrayList<SearchHistoryModel> read = db.getSearchHistory();
        assertEquals("護理師,司機,", keys(read));
        assertEquals("r9", read.get(0).hisRecordId);
        assertEquals("", read.get(1).hisRecordId);
    }

    @Test
    public void hiddenCompaniesAndSavedJobsKeepTheirLimits() {
        for (int i = 0; i < 20; i++) assertTrue(db.insertHideLide("P" + i, "公司" + i));
        assertFalse(db.insertHideLide("P20", "公司20"));
        db.deleteHideLide("P3");
        assertEquals(19, db.getHideList().size());
        db.insertHideList("{\"hideList\":[{\"p_id\":\"A1\",\"p_name\":\"甲公司\"}]}");
        assertEquals("A1", db.getHideList().get(0).p_id);
        assertEquals(1, db.getHideList().size());
        // an item without p_name keeps none of that list
        db.insertHideList("{\"hideList\":[{\"p_id\":\"B1\",\"p_name\":\"乙\"},{\"p_id\":\"B2\"}]}");
        assertTrue(db.getHideList().isEmpty());

        db.insertSaveJob("P1", "S1");
        assertTrue(db.isSaveJob("S1"));
        db.deleteSaveJob("S1");
        assertFalse(db.isSaveJob("S1"));
        for (int i = 0; i <= 50; i++) db.insertSaveJob("P", "J" + i);
        assertEquals(50, db.getSaveJobList().size());
        assertFalse(db.isSaveJob("J0"));
        assertTrue(db.isSaveJob("J50"));
    }
}
