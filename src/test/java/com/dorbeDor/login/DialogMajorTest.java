package com.dorbeDor.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeDor.Database.DB_School_List;
import com.dorbeDor.Search.Select_Result;
import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogMajorTest {

    private static void major(SQLiteDatabase db, String l1, int show1, String l2, String code) {
        ContentValues v = new ContentValues();
        v.put("level_1_name", l1);
        v.put("show_1", show1);
        v.put("level_2_name", l2);
        v.put("code", code);
        v.put("menu_code", code);
        db.insert("SchoolMajor", null, v);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void majorPickerWalksFromCategoryToMajorAndHandsItBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = new DB_School_List(host).getWritableDatabase();
        major(db, "工程學類", 1, "機械工程", "5201");
        major(db, "工程學類", 0, "電機工程", "5202");
        major(db, "商業學類", 1, "會計", "3401");
        Select_Result[] chosen = new Select_Result[1];
        Dialog_Major d = new Dialog_Major(host, db);
        d.setOnClcikListener(r -> chosen[0] = r);
        d.show();
        ListView list = host.findViewById(R.id.LV);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = row(list, 0);
        assertEquals("工程學類", ((TextView) first.findViewById(R.id.TV)).getText().toString());
        first.findViewById(R.id.RL).performClick();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        row(list, 1).findViewById(R.id.RL).performClick();
        assertEquals("5202", chosen[0].code);
        assertEquals("電機工程", chosen[0].Title);
    }
}
