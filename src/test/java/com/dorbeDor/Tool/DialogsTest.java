package com.dorbeDor.Tool;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void messageDialogShowsTextAndClosesOnOk() {
        final boolean[] ok = {false};
        Dialog_B d = new Dialog_B(a) {
            @Override protected void ok_BtnkListener() { ok[0] = true; super.ok_BtnkListener(); }
        };
        d.setMessage("請先連線至網路");
        d.setMessage2(null);
        d.openTwo(false);
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("請先連線至網路", ((TextView) shown.findViewById(R.id.TV_Message)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.TV_Message2).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.LL_Negative).getVisibility());
        shown.findViewById(R.id.IB_Positive).performClick();
        assertTrue(ok[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void backdropClosesOnlyWhenCancelable() {
        Dialog_B d = new Dialog_B(a);
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.RL).performClick();
        assertTrue(shown.isShowing());
        d.isCancelable(true);
        shown.findViewById(R.id.RL).performClick();
        assertFalse(shown.isShowing());
    }

    @Test
    public void overlayDialogClosesOnCloseOnlyWhenCancelable() {
        Dialog_A d = new Dialog_A(a);
        d.setTitle("標題");
        final int[] closed = {0};
        d.setOnClickLisetner(() -> { closed[0]++; return null; });
        d.isCancelable(false);
        d.show();
        View title = a.getWindow().getDecorView().findViewById(R.id.TV_Title);
        assertEquals("標題", ((TextView) title).getText().toString());
        View close = a.getWindow().getDecorView().findViewById(R.id.IB_Close);
        close.performClick();
        assertEquals(0, closed[0]);
        d.isCancelable(true);
        close.performClick();
        assertEquals(1, closed[0]);
        assertNull(a.getWindow().getDecorView().findViewById(R.id.TV_Title));
    }

    @Test
    public void durationsAndDaysFormat() {
        Date_Obj d = new Date_Obj();
        assertEquals("02:05", d.secTotime(125));
        assertEquals("1:02:05", d.secTotime(3725));
        long now = System.currentTimeMillis();
        assertEquals("昨天", d.IMlist(now - 24L * 3600 * 1000));
        assertEquals("今天", d.IM(now / 1000));
        assertTrue(d.sameDay(now / 1000, now / 1000));
        assertFalse(d.sameDay(now / 1000, now / 1000 - 2 * 86400));
    }
}
