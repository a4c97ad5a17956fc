package com.dorbeDor.Database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.imData.IM_List;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /** A group the way api_method.PostServerList builds it from the server's list. */
    private static IM_List group(int group, String p_id, String p_name, String sub_id, String... chats) {
        IM_List l = new IM_List();
        l.group = group; l.p_id = p_id; l.p_name = p_name; l.sub_id = sub_id; l.job_mode3 = "Job " + sub_id;
        for (String chat : chats) {
            Take_sub t = new Take_sub();
            t.setChat_id(chat); t.setName("HR " + chat); t.setSub_dep(""); t.setTalk_text("hi " + chat);
            t.setCreate_timestamp(1700000000L); t.setUnread(2);
            l.lists.add(t);
        }
        return l;
    }

    private DBUtilityIMList storeWithList() {
        ArrayList<IM_List> lists = new ArrayList<>();
        lists.add(group(2, "P1", "Acme", "S1", "c1", "c2"));
        lists.add(group(3, "P2", "Beta", "S2", "c3"));
        DBUtilityIMList db = new DBUtilityIMList(c);
        db.UpdateList(lists);
        return db;
    }

    @Test
    public void chatListKeepsTheServerListAndCountsUnreadMessages() throws Exception {
        DBUtilityIMList db = storeWithList();
        ArrayList<IM_List> list = db.getList();
        assertEquals(2, list.size());
        assertEquals("Acme", list.get(0).p_name);
        assertEquals(2, list.get(0).lists.size());
        assertEquals("c2", list.get(0).lists.get(1).getChat_id());
        assertEquals(1700000000000L, list.get(0).lists.get(0).getCreate_timestamp());

        // a received push adds one unread; the user's own message only changes the preview
        db.UpdateList(new JSONObject("{\"chat_id\":\"c3\",\"unread\":1,\"talk_text\":\"new\",\"create_timestamp\":1700000001000}"));
        db.UpdateList(new JSONObject("{\"chat_id\":\"c3\",\"own\":true,\"talk_text\":\"mine\"}"));
        IM_List c3 = db.getList("c3");
        assertEquals(3, c3.unread);
        assertEquals("mine", c3.talk_text);
        assertEquals(1700000001000L, c3.create_timestamp);
        assertEquals("Beta", c3.p_name);

        db.ResetCount("c3");
        db.ResetUnreadCount();
        assertEquals(0, db.getList("c3").unread);
        assertEquals(2, db.getList("c1").unread);

        // a chat the list doesn't know yet is added after the others
        db.UpdateList(new JSONObject("{\"chat_id\":\"c9\",\"unread\":2,\"talk_text\":\"通話訊息\"}"));
        assertEquals(1, db.getList("c9").unread);
        assertEquals("c9", db.getList().get(2).chat_id);
        // a new server list replaces everything
        db.UpdateList(new ArrayList<IM_List>());
        assertEquals("", db.getList("c1").chat_id);
        db.close();
    }

    @Test
    public void chatListFlagsFollowCompanyJobAndChat() {
        DBUtilityIMList db = storeWithList();
        db.setIsBlockEP("P1", 1);
        assertTrue(db.getList("c1").IsBlockEP && db.getList("c2").IsBlockEP);
        assertFalse(db.getList("c3").IsBlockEP);
        db.setIsBlockEP(1, "Beta");
        assertTrue(db.getList("c3").IsBlockEP);
        db.setIsSave(1, "S2");
        assertTrue(db.getList("c3").IsSave);
        assertFalse(db.getList("c1").IsSave);
        db.setIs_favor_chat(1, "c2");
        assertTrue(db.getList().get(0).lists.get(1).isIs_favor_chat());
        assertFalse(db.getList("c1").is_favor_chat);
        db.RemoveData("c1");
        assertEquals(1, db.getList().get(0).lists.size());
        assertEquals("", db.getServiceChatID());

        IM_List service = new IM_List();
        service.chat_id = "svc"; service.isService = true;
        ArrayList<IM_List> lists = new ArrayList<>();
        lists.add(service);
        db.UpdateList(lists);
        assertEquals("svc", db.getServiceChatID());
        db.close();
    }

    private static ContentValues message(String chat, int id, int read) {
        ContentValues cv = new ContentValues();
        cv.put("Chatid", chat); cv.put("TalkMessage_ID", id); cv.put("own", false);
        cv.put("talk_text", "m" + id); cv.put("read_count", read); cv.put("create_timestamp", 1700000000 + id);
        return cv;
    }

    @Test
    public void messageStoreKeepsEachChatsMessagesInIdOrder() {
        SQLiteDatabase db = new DB_message(c).getWritableDatabase();
        for (int id : new int[]{10, 9, 100}) db.insert("TalkMessage", null, message("A", id, 0));
        db.insert("TalkMessage", null, message("B", 11, 0));
        // Activity_IM's newest-30 query
        Cursor cur = db.rawQuery("select * from(select * from TalkMessage where Chatid = ? order by "
                + "TalkMessage_ID desc LIMIT 30) order by TalkMessage_ID", new String[]{"A"});
        String texts = "";
        while (cur.moveToNext()) texts += cur.getString(cur.getColumnIndex("talk_text")) + ",";
        cur.close();
        assertEquals("m9,m10,m100,", texts);

        // read receipts up to an id given as text compare numerically (Fcm_Notification.updateSQL)
        ContentValues read = new ContentValues();
        read.put("read_count", 1);
        assertEquals(2, db.update("TalkMessage", read, "Chatid = ? AND TalkMessage_ID <= ? AND read_count = 0", new String[]{"A", "10"}));

        // handled push ids are found by text and pruned by age (Notification_Service)
        ContentValues mem = new ContentValues();
        mem.put("TalkMessage_ID", 8123); mem.put("create_timestamp", 1000L);
        db.insert("MemoryNum", null, mem);
        assertEquals(1, db.delete("MemoryNum", "TalkMessage_ID = ? AND create_timestamp <= '2000'", new String[]{"8123"}));
        db.close();

        DB_message helper = new DB_message(c);
        helper.DelTable();
        assertEquals(0, helper.getWritableDatabase().query("TalkMessage", null, null, null, null, null, null).getCount());
        helper.close();
    }
}
