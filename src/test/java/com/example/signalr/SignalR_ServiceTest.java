package com.example.signalr;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import com.mitevio.mobile.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignalR_ServiceTest {

    @Test
    public void serviceConnectsAndShowsEachPersonToPersonMessage() throws Exception {
        SignalR_Service s = Robolectric.buildService(SignalR_Service.class).create().get();
        JSONArray args = new JSONArray("[{\"send_type\":\"1\",\"chat_id\":\"c1\",\"message\":\"你好\"}]");
        assertEquals(1, s.con.DeliverMessage("servicecenter", "PersonToPerson", args));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("你好"));
        // other events of the hub have no handler
        assertEquals(0, s.con.DeliverMessage("servicecenter", "Other", args));
    }

    @Test
    public void screenStartsTheServiceAndCancelStopsIt() {
        MainActivity2 a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals(SignalR_Service.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        a.findViewById(R.id.btnCancel).performClick();
        assertEquals(SignalR_Service.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }
}
