package com.dorbeDor.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.badger.set_Badger_Count;
import com.dorbeDor.imData.IM_List;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local copy of the IM chat list. One row per chat (one take_sub of the server list), carrying the
 * fields of its group (company / job) too. Timestamps are kept in milliseconds.
 */
public class DBUtilityIMList extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "IMList.db";
	private static final int DATABASE_VERSION = 1;
	private static final String Table_Name = "IMList";

	private Context context;
	private SQLiteDatabase db;

	public DBUtilityIMList(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Table_Name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" grp INTEGER DEFAULT 0, prefix TEXT DEFAULT '', trans_id TEXT DEFAULT '', trans_type INTEGER DEFAULT 0, " +
				" p_name TEXT DEFAULT '', chat_id TEXT DEFAULT '', job_mode3 TEXT DEFAULT '', p_id TEXT DEFAULT '', " +
				" sub_id TEXT DEFAULT '', name TEXT DEFAULT '', p_sub_id TEXT DEFAULT '', sub_dep TEXT DEFAULT '', " +
				" talk_message_id INTEGER DEFAULT 0, talk_text TEXT DEFAULT '', create_time TEXT DEFAULT '', " +
				" create_timestamp INTEGER DEFAULT 0, isService INTEGER DEFAULT 0, isClose INTEGER DEFAULT 0, " +
				" unread INTEGER DEFAULT 0, IsBlockEP INTEGER DEFAULT 0, IsSave INTEGER DEFAULT 0, is_favor_chat INTEGER DEFAULT 0);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name);
		onCreate(db);
	}

	/**
	 * Replaces the whole list with the server's. Server timestamps are seconds and are stored as
	 * milliseconds.
	 */
	public void UpdateList(ArrayList<IM_List> lists) {
		db.beginTransaction();
		try {
			db.delete(Table_Name, null, null);
			for (IM_List l : lists) {
				if (l.lists.isEmpty()) {
					db.insert(Table_Name, null, rowOf(l, null));
				}
				for (Take_sub t : l.lists) {
					db.insert(Table_Name, null, rowOf(l, t));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues rowOf(IM_List l, Take_sub t) {
		ContentValues cv = new ContentValues();
		cv.put("grp", l.group);
		cv.put("prefix", l.prefix);
		cv.put("trans_id", l.trans_id);
		cv.put("trans_type", l.trans_type);
		cv.put("p_name", l.p_name);
		cv.put("job_mode3", l.job_mode3);
		cv.put("p_id", l.p_id);
		cv.put("sub_id", l.sub_id);
		cv.put("isService", l.isService);
		cv.put("isClose", l.isClose);
		cv.put("IsBlockEP", l.IsBlockEP);
		cv.put("IsSave", l.IsSave);
		cv.put("chat_id", t == null ? l.chat_id : t.getChat_id());
		cv.put("name", t == null ? l.name : t.getName());
		cv.put("p_sub_id", t == null ? l.p_sub_id : t.getP_sub_id());
		cv.put("sub_dep", t == null ? "" : t.getSub_dep());
		cv.put("talk_message_id", t == null ? l.talk_message_id : t.getTalk_message_id());
		cv.put("talk_text", t == null ? l.talk_text : t.getTalk_text());
		cv.put("create_time", t == null ? "" : t.getCreate_time());
		cv.put("create_timestamp", (t == null ? l.create_timestamp : t.getCreate_timestamp()) * 1000);
		cv.put("unread", t == null ? l.unread : t.getUnread());
		cv.put("is_favor_chat", t == null ? l.is_favor_chat : t.isIs_favor_chat());
		return cv;
	}

	/**
	 * Updates one chat from a message: talk_text, create_timestamp (ms), trans_id, trans_type when
	 * given. A JSON with "unread" is a received message (its value is the push type) and adds one to
	 * the chat's unread count. An unknown chat_id is added at the end of the list.
	 */
	public void UpdateList(JSONObject jb) {
		try {
			String chat_id = jb.getString("chat_id");
			String[] args = new String[]{chat_id};
			ContentValues cv = new ContentValues();
			for (String key : new String[]{"talk_text", "create_timestamp", "trans_id", "trans_type"}) {
				if (jb.has(key)) cv.put(key, jb.getString(key));
			}
			if (DatabaseUtils.queryNumEntries(db, Table_Name, "chat_id = ?", args) == 0) {
				cv.put("chat_id", chat_id);
				cv.put("grp", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(grp), 0) + 1 FROM " + Table_Name, null));
				db.insert(Table_Name, null, cv);
			} else if (cv.size() > 0) {
				db.update(Table_Name, cv, "chat_id = ?", args);
			}
			if (jb.has("unread")) {
				db.execSQL("UPDATE " + Table_Name + " SET unread = unread + 1 WHERE chat_id = ?", args);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Clears the unread count of one chat. */
	public void ResetCount(String chat_id) {
		ContentValues cv = new ContentValues();
		cv.put("unread", 0);
		db.update(Table_Name, cv, "chat_id = ?", new String[]{chat_id});
	}

	/** Sets the launcher icon's badge to the unread total of all chats. */
	public void ResetUnreadCount() {
		new set_Badger_Count(context, (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(SUM(unread), 0) FROM " + Table_Name, null));
	}

	public void RemoveData(String chat_id) {
		db.delete(Table_Name, "chat_id = ?", new String[]{chat_id});
	}

	public void setIs_favor_chat(int is_favor_chat, String chat_id) {
		set("is_favor_chat", is_favor_chat, "chat_id", chat_id);
	}

	/** Block flag of every chat of the company p_id. */
	public void setIsBlockEP(String p_id, int IsBlockEP) {
		set("IsBlockEP", IsBlockEP, "p_id", p_id);
	}

	/** Block flag of every chat of the company named p_name. */
	public void setIsBlockEP(int IsBlockEP, String p_name) {
		set("IsBlockEP", IsBlockEP, "p_name", p_name);
	}

	/** Saved flag of every chat about the job sub_id. */
	public void setIsSave(int IsSave, String sub_id) {
		set("IsSave", IsSave, "sub_id", sub_id);
	}

	private void set(String column, int value, String keyColumn, String key) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update(Table_Name, cv, keyColumn + " = ?", new String[]{key});
	}

	/** chat_id of the customer-service chat, "" when the list has none. */
	public String getServiceChatID() {
		Cursor c = db.query(Table_Name, new String[]{"chat_id"}, "isService = 1", null, null, null, "_id", "1");
		String chat_id = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return chat_id;
	}

	/** One chat; an empty IM_List (chat_id "") when the chat is not in the list. */
	public IM_List getList(String chat_id) {
		Cursor c = db.query(Table_Name, null, "chat_id = ?", new String[]{chat_id}, null, null, "_id", "1");
		IM_List l = c.moveToFirst() ? listOf(c) : new IM_List();
		c.close();
		return l;
	}

	/**
	 * The list in group order: one IM_List per group, holding each of its chats as a Take_sub (none
	 * for service rows); the group's own fields come from its first chat.
	 */
	public ArrayList<IM_List> getList() {
		ArrayList<IM_List> lists = new ArrayList<IM_List>();
		Cursor c = db.query(Table_Name, null, null, null, null, null, "grp, _id");
		IM_List l = null;
		while (c.moveToNext()) {
			if (l == null || l.group != c.getInt(c.getColumnIndexOrThrow("grp"))) {
				l = listOf(c);
				lists.add(l);
			}
			if (l.isService) continue;
			Take_sub t = new Take_sub();
			t.setChat_id(c.getString(c.getColumnIndexOrThrow("chat_id")));
			t.setCreate_time(c.getString(c.getColumnIndexOrThrow("create_time")));
			t.setCreate_timestamp(c.getLong(c.getColumnIndexOrThrow("create_timestamp")));
			t.setIs_favor_chat(c.getInt(c.getColumnIndexOrThrow("is_favor_chat")) == 1);
			t.setName(c.getString(c.getColumnIndexOrThrow("name")));
			t.setP_sub_id(c.getString(c.getColumnIndexOrThrow("p_sub_id")));
			t.setSub_dep(c.getString(c.getColumnIndexOrThrow("sub_dep")));
			t.setTalk_message_id(c.getInt(c.getColumnIndexOrThrow("talk_message_id")));
			t.setTalk_text(c.getString(c.getColumnIndexOrThrow("talk_text")));
			t.setUnread(c.getInt(c.getColumnIndexOrThrow("unread")));
			l.lists.add(t);
		}
		c.close();
		return lists;
	}

	private IM_List listOf(Cursor c) {
		IM_List l = new IM_List();
		l.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		l.group = c.getInt(c.getColumnIndexOrThrow("grp"));
		l.prefix = c.getString(c.getColumnIndexOrThrow("prefix"));
		l.trans_id = c.getString(c.getColumnIndexOrThrow("trans_id"));
		l.trans_type = c.getInt(c.getColumnIndexOrThrow("trans_type"));
		l.p_name = c.getString(c.getColumnIndexOrThrow("p_name"));
		l.chat_id = c.getString(c.getColumnIndexOrThrow("chat_id"));
		l.job_mode3 = c.getString(c.getColumnIndexOrThrow("job_mode3"));
		l.p_id = c.getString(c.getColumnIndexOrThrow("p_id"));
		l.sub_id = c.getString(c.getColumnIndexOrThrow("sub_id"));
		l.name = c.getString(c.getColumnIndexOrThrow("name"));
		l.p_sub_id = c.getString(c.getColumnIndexOrThrow("p_sub_id"));
		l.talk_message_id = c.getInt(c.getColumnIndexOrThrow("talk_message_id"));
		l.talk_text = c.getString(c.getColumnIndexOrThrow("talk_text"));
		l.create_timestamp = c.getLong(c.getColumnIndexOrThrow("create_timestamp"));
		l.isService = c.getInt(c.getColumnIndexOrThrow("isService")) == 1;
		l.isClose = c.getInt(c.getColumnIndexOrThrow("isClose")) == 1;
		l.unread = c.getInt(c.getColumnIndexOrThrow("unread"));
		l.IsBlockEP = c.getInt(c.getColumnIndexOrThrow("IsBlockEP")) == 1;
		l.IsSave = c.getInt(c.getColumnIndexOrThrow("IsSave")) == 1;
		l.is_favor_chat = c.getInt(c.getColumnIndexOrThrow("is_favor_chat")) == 1;
		return l;
	}
}
