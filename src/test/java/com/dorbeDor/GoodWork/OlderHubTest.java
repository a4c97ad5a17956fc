package com.dorbeDor.GoodWork;

import static com.mitevio.mobile.OlderHomeTest.await;
import static com.mitevio.mobile.OlderHomeTest.texts;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older hub (Activity_GoodWork) and its search tabs, started by its intent, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderHubTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        standIn = StandIn.start(backend = Seed.small());
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    @Test
    public void customSearchListsTheMatchingJobs() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity_GoodWork.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_GoodWork.class)).setup().get();
        ((EditText) hub.findViewById(R.id.ET_Keyword)).setText("行政");
        hub.findViewById(R.id.IB_Search).performClick();
        try {
            await(() -> texts(hub.getWindow().getDecorView()).contains("行政助理"));
        } finally {
            System.out.println(backend.calls);
        }
    }
}
