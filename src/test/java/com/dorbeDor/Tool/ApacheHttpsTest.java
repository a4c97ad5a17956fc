package com.dorbeDor.Tool;

import static org.junit.Assert.assertEquals;

import com.dorbeDor.global.global;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Apache HttpClient posts reach the stand-in over https (the runs' android-all without org.apache.http). */
@RunWith(RobolectricTestRunner.class)
public class ApacheHttpsTest {
    @Test
    public void legacyPostReachesTheStandInOverHttps() throws Exception {
        StandIn s = StandIn.start(Seed.small());
        try {
            JSONObject login = new JSONObject().put("id", "a@example.com").put("pwd", "pass1234");
            String answer = new PostJsonApi(RuntimeEnvironment.getApplication(), global.ServerIP + "v2/Login", login).execute().get();
            assertEquals("0", new JSONObject(answer).getString("code"));
        } finally {
            s.stop();
        }
    }
}
