package com.beldanix.vbyantisip;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogDBTest {

    private static AmsipCall call(String aor, long start) {
        AmsipCall c = new AmsipCall();
        c.mRemoteUri = aor;
        c.start_date = start;
        return c;
    }

    @Test
    public void keepsAWeekOfCallsNewestFirstAndUpdatesTheSameCall() {
        CallLogDB db = new CallLogDB(RuntimeEnvironment.getApplication()).open();
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        db.addCallLog(call("sip:old@x", now - 8 * day));
        db.addCallLog(call("sip:recent@x", now - 6 * day));
        AmsipCall today = call("sip:today@x", now);
        today.mIncomingCall = true;
        assertTrue(db.addCallLog(today) > 0);

        today.description = "未接來電";
        assertTrue(db.updateCallLog(today));
        assertFalse(db.updateCallLog(call("sip:today@x", now - 1)));
        db.cleanLog();

        Cursor c = db.fetchAllCallLog();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("sip:today@x", c.getString(3));
        assertEquals(1, c.getInt(4));
        assertEquals("未接來電", c.getString(5));
        c.moveToNext();
        assertEquals("sip:recent@x", c.getString(3));
        c.close();
        db.close();

        // never opened: nothing is written and nothing throws
        CallLogDB unopened = new CallLogDB(RuntimeEnvironment.getApplication());
        assertEquals(-1, unopened.addCallLog(call("sip:a@x", now)));
        assertNull(unopened.fetchAllCallLog());
    }
}
