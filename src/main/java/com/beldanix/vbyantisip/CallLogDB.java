/*
 * Stores call records in the calllogs SQLite table through a CallLogDBHelper, one row per
 * AmsipCall holding start and end dates, remote URI, direction and description. open must be
 * called before anything else. If creating the helper or opening the database throws, both fields
 * stay null and every other method quietly returns -1, false, null or nothing. Updates locate a
 * row by remote URI plus start date, and deletes by remote URI alone.
 */
package com.beldanix.vbyantisip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.beldanix.amsip.CallLogDBHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CallLogDB {

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STARTDATE = "start_date";
	public static final String KEY_ENDDATE = "end_date";
	public static final String KEY_AOR = "aor";
	public static final String KEY_ISINCOMING = "isincoming";
	public static final String KEY_DESCRIPTION = "description";
	
	private static final String DATABASE_TABLE = "calllogs";
	private Context context;
	private SQLiteDatabase database;
	private CallLogDBHelper dbHelper;

	public CallLogDB(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Any exception here is swallowed rather than thrown, so a failed open shows up only through
	 * the null, false and -1 results of later calls.
	 */
	public CallLogDB open() throws SQLException {
		try{
			dbHelper = new CallLogDBHelper(context);
			database = dbHelper.getWritableDatabase();
		}catch(Exception e){
			dbHelper=null;
			database=null;
		}
		return this;
	}

	public void close() {
		if(dbHelper==null) return;
		dbHelper.close();
	}
	
	public void deleteAll() {
		if(database==null) return;
		database.delete(DATABASE_TABLE, null, null);
	}


	public long addCallLog(AmsipCall call){
		if(database==null) return -1;
		ContentValues initialValues = createContentValues(call);

		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean updateCallLog(AmsipCall call) {
		if(database==null) return false;
		ContentValues updateValues = createContentValues(call);
		// The row must match both the remote URI and the start date, passed as its decimal string
		// (start_date 1700 becomes "1700"); if either has changed since addCallLog, nothing is
		// updated and false is returned.
		int update=database.update(DATABASE_TABLE, updateValues, KEY_AOR+ "=? and " +KEY_STARTDATE + "=?", new String[]{call.mRemoteUri,""+call.start_date});
		return update > 0;
	}


	public boolean deleteCallLog(String aor) {

		if(database==null) return false;
		return database.delete(DATABASE_TABLE, KEY_AOR + "=?"
				, new String[]{aor}) > 0;
	}

	public Cursor fetchAllCallLog() {
		if(database==null) return null;
		// Newest calls come first because rows are sorted by start date descending; returns null
		// when open failed.
		return database.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_STARTDATE, KEY_ENDDATE,
				KEY_AOR,KEY_ISINCOMING, KEY_DESCRIPTION }, null, null, null, null, KEY_STARTDATE+" DESC");
	}

	private ContentValues createContentValues(AmsipCall call) {
		ContentValues values = new ContentValues();
		values.put(KEY_STARTDATE, call.start_date);
		values.put(KEY_ENDDATE, call.end_date);
		values.put(KEY_AOR, call.mRemoteUri);
		values.put(KEY_ISINCOMING, call.isIncomingCall());
		values.put(KEY_DESCRIPTION, call.description);
		return values;
	}

	
	public void cleanLog()
	{
		if(database==null) return;
		Calendar cal = new GregorianCalendar();
		// The cutoff is seven days before now in epoch milliseconds, and rows whose start date is
		// below it are deleted.
		cal.add(Calendar.DAY_OF_YEAR, -7);
		
		Date oneWeekEarlier=cal.getTime();
		long value=oneWeekEarlier.getTime();
		
		database.delete(DATABASE_TABLE, KEY_STARTDATE+"< ?",new String[]{""+value});
	}
}
