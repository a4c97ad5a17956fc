package com.dorbeDor.IM;

import static com.dorbeDor.IM.ChatRoomTest.await;
import static com.mitevio.mobile.HomePageTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitevio.mobile.R;
import com.mitevio.standin.ChatArea;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The customer-service form (Activity_Service, started by its intent) sent to the stand-in's qanda. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFormTest {
    @Test
    public void aGuestsQuestionReachesCustomerServiceWithTheirContactDetails() throws Exception {
        Backend backend = Seed.small();
        StandIn standIn = StandIn.start(backend);
        try {
            ChatArea area = null;
            for (Backend.Area x : backend.areas) if (x instanceof ChatArea) area = (ChatArea) x;
            Activity_Service a = Robolectric.buildActivity(Activity_Service.class,
                    new Intent(RuntimeEnvironment.getApplication(), Activity_Service.class).putExtra("code", "21")).setup().get();
            assertTrue(texts(a.getWindow().getDecorView()).contains("帳號與登入"));
            ListView list = a.findViewById(R.id.LV);
            list.getAdapter().getView(0, null, list).findViewById(R.id.RL).performClick(); // 無法登入
            ((Spinner) a.findViewById(R.id.SPN_Kind)).setSelection(1); // 收不到驗證碼
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.IV4).performClick();
            ((EditText) a.findViewById(R.id.ET)).setText("忘記密碼後收不到信");
            ((EditText) a.findViewById(R.id.ET_Name)).setText("王小明");
            ((EditText) a.findViewById(R.id.ET_Email)).setText("a@example.com");
            a.findViewById(R.id.IV_Send).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已收到您的問題"));
            JSONObject sent = area.appeals.get(0);
            assertEquals("21", sent.getString("po_code1"));
            assertEquals("2101", sent.getString("po_code2"));
            assertEquals("210102", sent.getString("r_code1"));
            assertEquals(4, sent.getInt("angry_point"));
            assertEquals("王小明", sent.getString("username"));
            ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
            assertTrue(a.isFinishing());
        } finally {
            standIn.stop();
        }
    }
}
