package com.dorbeDor.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PickViewTest {

    private static View row(Activity a, int list, int position) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void areaPickerHandsBackTheTappedAreaAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickViewResult[] picked = new PickViewResult[1];
        Pick_View pick = new Pick_View(host, R.string.Search_Custom_Area_Title) {
            @Override
            public void setOnSeletcedListener(PickViewResult result) {
                picked[0] = result;
            }
        };
        pick.show();
        assertEquals("工作地點", ((TextView) host.findViewById(R.id.TV_Title)).getText().toString());
        // the group's first entry (the whole city) is not offered
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.mRecyclerView_Under)).getAdapter().getItemCount());
        assertEquals("中正區", ((TextView) row(host, R.id.mRecyclerView_Under, 0).findViewById(R.id.TV_right_text)).getText().toString());

        row(host, R.id.mRecyclerView_Top, 1).performClick();
        row(host, R.id.mRecyclerView_Under, 1).performClick();
        assertEquals("1015002", picked[0].code);
        assertEquals("苓雅區", picked[0].title);
        assertEquals("高雄市", picked[0].top_title);
        assertFalse(pick.isShowing());
        assertNull(host.findViewById(R.id.mRecyclerView_Under));
    }
}
