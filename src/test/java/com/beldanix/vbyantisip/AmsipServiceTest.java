package com.beldanix.vbyantisip;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AmsipServiceTest {

    /** Records what the service reports, as "new", "status:<state>", "removed", "reg:<code>". */
    static class Recorder implements IAmsipServiceListener {
        final List<String> events = new ArrayList<>();
        public void onNewAmsipCallEvent(AmsipCall call) { events.add("new"); }
        public void onRemoveAmsipCallEvent(AmsipCall call) { events.add("removed"); }
        public void onStatusAmsipCallEvent(AmsipCall call) { events.add("status:" + call.mState); }
        public void onRegistrationEvent(int rid, String from, int code, String reason) { events.add("reg:" + code + " " + from); }
    }

    private ServiceController<AmsipService> controller;
    private AmsipService service;
    private final Recorder listener = new Recorder();

    @Before
    public void startService() {
        controller = Robolectric.buildService(AmsipService.class).create().startCommand(0, 1);
        service = AmsipService.getService();
        service.addListener(listener);
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    private static void runHandler() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void registersThroughEngineAndReportsStateToListener() {
        assertSame(service, controller.get());
        assertTrue(service.StartAmsipLayer("1001", "yes123", Activity.class) > 0);
        runHandler();
        assertEquals(List.of("reg:200 sip:1001@sip.jobsite.example"), listener.events);
    }

    @Test
    public void placedCallRingsIsAnsweredAndHangUpEndsItAndWritesLog() {
        service.StartAmsipLayer("1001", "yes123", Activity.class);
        runHandler();
        listener.events.clear();

        assertTrue(service.initiateOutgoingCall("1002") > 0);
        runHandler();
        assertEquals(List.of("new", "status:0", "status:1", "status:2"), listener.events);

        listener.events.clear();
        assertEquals(0, findCall().stop());
        runHandler();
        assertEquals(List.of("status:3", "removed"), listener.events);

        // one row: the call, with its end stamped (columns: _id, start, end, aor, incoming, description)
        CallLogDB log = new CallLogDB(RuntimeEnvironment.getApplication()).open();
        Cursor c = log.fetchAllCallLog();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("sip:1002@sip.jobsite.example", c.getString(3));
        assertTrue(c.getLong(1) > 0 && c.getLong(2) >= c.getLong(1));
        assertEquals(0, c.getInt(4));
        c.close();
        log.close();
    }

    /** The first call the service reports to a listener added now (addListener replays live calls). */
    private AmsipCall findCall() {
        final AmsipCall[] found = new AmsipCall[1];
        service.addListener(new Recorder() {
            @Override public void onNewAmsipCallEvent(AmsipCall call) { if (found[0] == null) found[0] = call; }
        });
        return found[0];
    }

    @Test
    public void callLimitsAndHangUpBeforeAnswerAndStoppingTheLayer() {
        // no SIP server: no call
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("key_domain", "").commit();
        assertEquals(-999, service.StartAmsipLayer("1001", "yes123", Activity.class));
        assertEquals(-999, service.initiateOutgoingCall("1002"));

        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("key_domain", "10.0.0.1").commit();
        service.StartAmsipLayer("1001", "yes123", Activity.class);
        runHandler();
        listener.events.clear();

        // one live call at a time
        assertTrue(service.initiateOutgoingCall("sip:1002@10.0.0.1") > 0);
        assertEquals(-998, service.initiateOutgoingCall("1003"));

        // hung up while it rings: it never gets answered
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AmsipCall call = findCall();
        assertEquals(1, call.mState);
        assertEquals(0, call.stop());
        runHandler();
        assertEquals(List.of("new", "status:0", "status:1", "status:3", "removed"), listener.events);
        assertEquals(-1, call.stop());

        // a new call is allowed again; video counts as started only when the engine starts it
        assertTrue(service.initiateOutgoingCall("1004") > 0);
        runHandler();
        assertFalse(new AmsipCall().startvideo() >= 0);
        call = findCall();
        assertEquals(0, call.startvideo());
        assertTrue(call.mVideoStarted);

        // stopping the layer ends the call for the listeners
        listener.events.clear();
        assertEquals(0, service.StopAmsipLayer());
        runHandler();
        assertEquals(List.of("removed"), listener.events);
        assertNull(findCall());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutostartIsOn() {
        AutoStartReceiver receiver = new AutoStartReceiver();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.clearStartedServices();

        receiver.onReceive(app, boot);
        assertNull(shadow.getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_autostart", true).commit();
        receiver.onReceive(app, boot);
        assertEquals(AmsipService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
