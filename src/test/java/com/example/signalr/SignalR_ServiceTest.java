package com.example.signalr;

import static org.junit.Assert.*;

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
}
