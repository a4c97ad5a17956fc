package com.dorbeDor.GoodWork;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.GoodWork.Adapter.SearchListAdapter;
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

import java.util.function.BooleanSupplier;

/** The job-search hub (Activity_FindJob) against the stand-in backend, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The hub opened from a job-list link (Mode "search", json = the link). */
    static Activity_FindJob open(String query) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_FindJob.class).putExtra("Mode", "search")
                .putExtra("json", "https://m.jobsite.example/memmvc/jobsearch?" + query);
        return Robolectric.buildActivity(Activity_FindJob.class, i).setup().get();
    }

    static String text(Activity_FindJob a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static RecyclerView.Adapter<?> list(Activity_FindJob a) { return ((RecyclerView) a.findViewById(R.id.mRecyclerView2)).getAdapter(); }

    @Test
    public void searchShowsHeldJobsOfTheZoneThirtyToAPageAndNoJobsAsTheEmptyList() throws Exception {
        Activity_FindJob a = open("szonetype=z&szonecode=1001000");
        await(() -> list(a) instanceof SearchListAdapter);
        assertEquals("共43筆職缺", text(a, R.id.total_count));
        assertEquals(1 + 30 + 1, list(a).getItemCount()); // the top job, a page of 30, the loading row
        Activity_FindJob none = open("skeyword=潛水教練");
        await(() -> list(none) instanceof NoValueAdapter);
        assertEquals("共0筆職缺", text(none, R.id.total_count));
    }
}
