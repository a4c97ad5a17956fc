package com.dorbeDor.IM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatHelpersTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String reply;
    private String lastPath, lastBody;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastPath = ex.getRequestURI().getPath();
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        global.IMServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/commonAPI/api/";
        new SP_Mem_States(c).setKey("k-1");
    }

    @After
    public void stop() {
        server.stop(0);
        global.IMServer = global.getServerIP + "commonAPI/api/"; // as the app has it, for the tests that follow
    }

    private static final String LIST = "{\"message_list_info\":[" +
            "{\"p_id\":\"P1\",\"p_name\":\"Acme\",\"trans_type\":2,\"job_mode3\":\"Clerk\",\"take_sub\":[" +
            "{\"name\":\"Amy\",\"p_sub_id\":\"s1\",\"sub_dep\":\"HR\",\"chat_id\":\"c1\",\"talk_message_id\":7," +
            "\"talk_text\":\"hi{{br}}there\",\"create_timestamp\":1700000000,\"unread\":2,\"is_favor_chat\":true}]}," +
            "{\"p_id\":\"P2\",\"p_name\":\"Beta\",\"take_sub\":[{\"name\":\"Bob\"}]}]}";

    private void runList() throws Exception {
        new PostServerList(c).execute("").get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postServerListFillsTheChatListFromTheServer() throws Exception {
        reply = LIST;
        runList();
        assertEquals("/commonAPI/api/Message", lastPath);
        JSONObject sent = new JSONObject(lastBody);
        assertEquals("k-1", sent.getString("apikey"));
        assertEquals(1000, sent.getInt("page_num"));

        DBUtilityIMList db = new DBUtilityIMList(c);
        ArrayList<IM_List> list = db.getList();
        assertEquals(1, list.size()); // Beta's take_sub lacks fields: the whole item is dropped
        assertEquals("Acme", list.get(0).p_name);
        assertEquals("Clerk", list.get(0).job_mode3);
        assertEquals("hi\nthere", list.get(0).lists.get(0).getTalk_text());
        assertEquals(1700000000000L, list.get(0).lists.get(0).getCreate_timestamp());
        assertEquals(2, db.getList("c1").unread);
        db.close();
    }

    @Test
    public void postServerListKeepsTheStoredListOnAFailedReply() throws Exception {
        reply = LIST;
        runList();
        reply = "{\"status\":\"error\"}";
        runList();
        reply = "<html>busy</html>";
        runList();
        server.stop(0); // nothing listening: the request fails
        runList();
        DBUtilityIMList db = new DBUtilityIMList(c);
        assertEquals("Acme", db.getList("c1").p_name);
        db.close();
    }

    @Test
    public void newM6StoresTheCallRecordTheServerAccepted() throws Exception {
        JSONObject jb = new JSONObject("{\"act\":\"PUT\",\"chat_id\":\"c1\",\"sub_id\":\"search\",\"p_id\":\"P1\"," +
                "\"talk_text\":\"r9@0912@first\",\"content_type\":\"m6\",\"trans_id\":\"t1\",\"trans_type\":\"2\"}");
        reply = "{\"talk_message_id\":55,\"create_timestamp\":1700000100,\"create_time\":\"10:15\"}";
        new newM6(c, global.IMServer + "Message", jb).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject sent = new JSONObject(lastBody);
        assertEquals("", sent.getString("sub_id"));
        assertEquals("k-1", sent.getString("apikey"));

        DB_message store = new DB_message(c);
        SQLiteDatabase db = store.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT talk_text, own, create_timestamp, create_time FROM TalkMessage WHERE TalkMessage_ID = 55", null);
        assertTrue(cur.moveToFirst());
        assertEquals("r9@0912@first", cur.getString(0));
        assertEquals(1, cur.getInt(1));
        assertEquals(1700000100, cur.getInt(2));
        assertEquals("10:15", cur.getString(3));
        cur.close();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "MemoryNum", "TalkMessage_ID = ?", new String[]{"855"}));
        DBUtilityIMList list = new DBUtilityIMList(c);
        assertEquals("通話訊息", list.getList("c1").talk_text);
        assertEquals(1700000100000L, list.getList("c1").create_timestamp);
        list.close();

        // a refused call record stores nothing
        reply = "{\"ErrorMessage\":\"011\"}";
        jb.put("chat_id", "c2");
        new newM6(c, global.IMServer + "Message", jb).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        db = store.getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "TalkMessage"));
        store.close();
    }

    private static Service_AD ad(long id, long from, long to, String title) {
        Service_AD a = new Service_AD();
        a.id = id; a.from = from; a.to = to; a.the_title = title;
        return a;
    }

    @Test
    public void adStoreKeepsTheAdsShowingNowWithTheirImages() {
        long now = System.currentTimeMillis();
        DBUtilityAD db = new DBUtilityAD(c, "c1");
        db.Update(ad(9, now - 1000, now + 60000, "old title"));
        db.Update(ad(9, now - 1000, now + 60000, "徵才"));  // same id: replaced, not added
        db.Update(ad(4, now - 60000, now - 1000, "expired"));
        db.Update(ad(0, now - 1000, now + 60000, "no id"));  // id 0 is never written
        db.updateIMG(9, new byte[]{1, 2});
        db.updateIMG(5, new byte[]{3});                      // unknown id: dropped

        ArrayList<Service_AD> ads = db.getMemberAD();
        assertEquals(1, ads.size());
        assertEquals("徵才", ads.get(0).the_title);
        assertArrayEquals(new byte[]{1, 2}, db.getIMG(9));
        assertNull(db.getIMG(5));
        assertEquals(4, db.getLastID());
        assertTrue(new DBUtilityAD(c, null).getMemberAD().isEmpty()); // other chat, other file
    }
}
