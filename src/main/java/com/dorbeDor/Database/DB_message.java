package com.dorbeDor.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of chat messages. TalkMessage holds the messages of every chat (Chatid), keyed by
 * the server's TalkMessage_ID; MemoryNum holds the ids of pushed messages already handled, with the
 * time (ms) they were handled.
 */
public class DB_message extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Message.db";
	private static final int DATABASE_VERSION = 1;

	public DB_message(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE TalkMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" TalkMessage_ID INTEGER, Chatid TEXT, chat TEXT, own INTEGER DEFAULT 0, create_time TEXT DEFAULT '', " +
				" create_timestamp INTEGER DEFAULT 0, content_type TEXT DEFAULT '', reply_record_id INTEGER DEFAULT 0, " +
				" reply_type_str TEXT DEFAULT '', latitude TEXT DEFAULT '', file_name TEXT DEFAULT '', " +
				" read_count INTEGER DEFAULT 0, talk_text TEXT DEFAULT '');");
		db.execSQL("CREATE TABLE MemoryNum (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" TalkMessage_ID TEXT, create_timestamp INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DelTable(db);
	}

	/** Empties both tables (another member logged in). */
	public void DelTable() {
		DelTable(getWritableDatabase());
	}

	private void DelTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS TalkMessage");
		db.execSQL("DROP TABLE IF EXISTS MemoryNum");
		onCreate(db);
	}
}
