package com.dorbeDor.global;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dorbeDor.Gson.NullStringToEmptyAdapterFactory;
import com.dorbeDor.Gson.Take_sub;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void checkLoginFollowsTheStoredKey() {
        SP_Mem_States mem = new SP_Mem_States(c);
        assertFalse(global.CheckLogin(c));
        mem.setKey("k-1");
        mem.setid("A123");
        assertTrue(global.CheckLogin(c));
        mem.logout();
        assertFalse(global.CheckLogin(c));
        assertEquals("", mem.getid());
    }

    @Test
    public void headerAndIdentityComeFromThePackageAndPrefs() {
        assertTrue(global.header_str(c).endsWith("-nowVersion:3.0"));
        String id = global.getIdentity(c);
        assertEquals(id, global.getIdentity(c));
        assertEquals("1", global.getSortType(c));
        global.setSortType(c, "2");
        assertEquals("2", global.getSortType(c));
    }

    @Test
    public void md5IsZeroPaddedLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", global.getrd("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", global.getrd(""));
    }

    @Test
    public void testHostSwitchRebuildsTheUrls() {
        try {
            global.isTestapi = true;
            global.openTestapi();
            assertEquals(global.getTestServerIP + "webapi/api/", global.ServerIP);
            assertEquals(global.getTestServerIP + "commonAPI/api/", global.IMServer);
        } finally {
            global.isTestapi = false;
            global.openTestapi();
        }
        assertEquals("https://api.jobsite.example/webapi/api/", global.ServerIP);
    }

    @Test
    public void nullStringsReadAsEmpty() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
        Take_sub t = gson.fromJson("{\"name\":null,\"talk_text\":\"hi\"}", Take_sub.class);
        assertEquals("", t.getName());
        assertEquals("hi", t.getTalk_text());
    }
}
