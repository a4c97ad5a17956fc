/*
 * Opens a SQLite database with one calllogs table: SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the stored version is below DATABASE_VERSION, where the table is dropped and
 * rebuilt, losing every row.
 */
package com.beldanix.amsip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallLogDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "voipbyantisip";
	/**
	 * Raising this number makes the next open run onUpgrade, which erases all existing call logs.
	 */
	private static final int DATABASE_VERSION = 6;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table calllogs (_id integer primary key autoincrement, start_date integer not null, end_date integer not null, aor text not null, isincoming integer not null, description text not null);";

	public CallLogDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void onCreate(SQLiteDatabase database) {
		if (database == null) return;
		database.execSQL(DATABASE_CREATE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (db == null) return;
		Log.w(CallLogDBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS calllogs");
		// Reusing onCreate makes the rebuilt table match the current schema.
		onCreate(db);
	}

}
