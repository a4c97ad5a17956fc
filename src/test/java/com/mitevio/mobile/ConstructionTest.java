package com.mitevio.mobile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ConstructionTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Construction open(boolean bol) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Construction.class)
                .putExtra("bol", bol).putExtra("title", "例行維護").putExtra("msg", "22:00 至 24:00 暫停服務");
        return Robolectric.buildActivity(Construction.class, i).setup().get();
    }

    @Test
    public void maintenancePageShowsTheTitleAndMessageItIsHandedAndCloses() {
        Construction page = open(true);
        assertEquals("例行維護", text(page, R.id.maintain_tittle));
        assertEquals("22:00 至 24:00 暫停服務", text(page, R.id.maintain_msg));
        page.findViewById(R.id.BT_Close).performClick();
        assertTrue(page.isFinishing());
        assertEquals("系統維護中", text(open(false), R.id.maintain_tittle));
        assertEquals("系統維護中", text(Robolectric.buildActivity(Construction.class).setup().get(), R.id.maintain_tittle)); // no extras
    }
}
