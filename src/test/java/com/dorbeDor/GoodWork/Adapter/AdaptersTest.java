package com.dorbeDor.GoodWork.Adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeDor.GoodWork.Models.KeyWordModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.SearchTest;
import com.mitevio.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();

    /** One row as a RecyclerView would create and bind it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View row(RecyclerView.Adapter a, int position) {
        RecyclerView.ViewHolder h = a.createViewHolder(new FrameLayout(c), a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void historyListShowsSearchesThenHotKeywordsAndReplaysThem() throws Exception {
        new DBUtility(c).updateSearchHistory(SearchTest.history("會計", "工程師"));
        HistoryAdapter a = new HistoryAdapter(c) {
            @Override public void funHistory(JSONObject f, int id, String title) { got.add(title); got.add(f); }
        };
        a.setHotSearchKeywords(Arrays.asList(new KeyWordModel(3, "護理師")));
        assertEquals(3, a.getItemCount());
        assertEquals("工程師", text(row(a, 0), R.id.TV_History));
        row(a, 0).findViewById(R.id.LL_History).performClick();
        assertEquals("工程師", ((JSONObject) got.get(1)).getString("keyword"));
        assertEquals("# 護理師", text(row(a, 2), R.id.TV_History));
        row(a, 2).findViewById(R.id.LL_History).performClick();
        assertEquals("護理師", ((JSONObject) got.get(3)).getString("keyword"));

        a.setOnDeleteClickListener((id, order, pos) -> got.add(order));
        row(a, 0).findViewById(R.id.IM_DL).performClick();
        assertEquals(1, got.get(4));
        a.clearItems();
        assertEquals("目前尚未有歷史搜尋紀錄喔！", text(row(a, 0), R.id.TV_History));
    }

    @Test
    public void twoColumnPickerCountsAndTicksTheChosenCodes() throws Exception {
        JSONArray zones = new JSONArray("[{\"level_1_name\":\"台北市\",\"list_2\":[{\"code\":\"A0\",\"level_2_name\":\"台北市全部\"},"
                + "{\"code\":\"A1\",\"level_2_name\":\"大安區\"}]},{\"level_1_name\":\"新北市\",\"list_2\":["
                + "{\"code\":\"B0\",\"level_2_name\":\"新北市全部\"},{\"code\":\"B1\",\"level_2_name\":\"板橋區\"}]}]");
        List<Result_Select> chosen = new ArrayList<>(Arrays.asList(new Result_Select("板橋區", "B1")));
        LeftAdapter left = new LeftAdapter(zones, chosen) {
            @Override public void setRightRecyclerView(int p) { got.add(p); }
        };
        assertEquals(1, got.get(0));                 // opens on the group of the latest pick
        assertEquals("1", text(row(left, 1), R.id.TV_left_count));
        assertEquals(View.GONE, row(left, 0).findViewById(R.id.TV_left_count).getVisibility());
        row(left, 0).performClick();
        assertEquals(0, got.get(1));

        RightAdapter right = new RightAdapter(zones, chosen, 1, true) {
            @Override public void onItemClickListen(int l, int p) { got.add(l + "/" + p); }
        };
        assertEquals("板橋區", text(row(right, 1), R.id.TV_right_text));
        assertEquals(View.VISIBLE, row(right, 1).findViewById(R.id.IV_right_tick).getVisibility());
        assertEquals(View.GONE, row(right, 0).findViewById(R.id.IV_right_tick).getVisibility());
        chosen.add(new Result_Select("新北市全部", "B0"));  // the whole group: other rows lock
        row(right, 1).performClick();
        row(right, 0).performClick();
        assertEquals(Arrays.asList(1, 0, "1/0"), got);
    }

    @Test
    public void keywordRowsHighlightTheTypedTextAndEmptyRowsExplain() {
        KeywordAdapter a = new KeywordAdapter(c, Arrays.asList(new KeyWordModel(1, "Java工程師"),
                new KeyWordModel(2, ""), new KeyWordModel(3, "護理師")), "java") {
            @Override public void funKeyWord(String word) { got.add(word); }
        };
        View hit = row(a, 0);
        Spanned s = (Spanned) ((TextView) hit.findViewById(R.id.TV_Keyword)).getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, s.getSpanEnd(spans[0]));
        hit.findViewById(R.id.LL_Keyword).performClick();
        assertEquals("Java工程師", got.get(0));
        assertEquals("#", text(row(a, 2), R.id.TV_Title));

        assertEquals(c.getString(R.string.GoodJob_Record2) + "\n\n" + c.getString(R.string.GoodJob_Record3),
                text(row(new NoValueAdapter(c, 2), 0), R.id.NoValue));
    }
}
