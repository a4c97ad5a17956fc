/*
 * Keeps ad records in a SQLite table called Member_AD inside a per-chat database file. The
 * constructor opens the database for writing at once, which lets the helper create the table or
 * rebuild it on a version change. Update inserts or overwrites the text fields of an ad by its
 * ad_id, and updateIMG and getIMG separately store and read an image blob on the same row.
 * getMemberAD returns only the ads whose date window contains the current time.
 */
package com.dorbeDor.IM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbeDor.global.global;

import java.util.ArrayList;

public class DBUtilityAD extends SQLiteOpenHelper{
	//資料庫版本.每次資料庫更新要自動更新表格時都要+1
	private static final int DATABASE_VERSION = 3; 
	
	//Table
	private static final String Table_Name_Member_AD = "Member_AD";
	
	private Context context;
	private SQLiteDatabase db;
	
	public DBUtilityAD(Context context,String ChatID) {
		// A null ChatID falls back to the file name "AD", so every such caller shares one
		// database.
		super(context, ChatID==null?"AD":ChatID, null, DATABASE_VERSION);
		this.context = context;
		// Opening the database here runs onCreate or onUpgrade before any query method can use db.
		db = this.getWritableDatabase();
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so every stored ad and image is lost
		// whenever DATABASE_VERSION rises.
		DelTable(db);
		CreateTable(db);
	}
	
	private void CreateTable(SQLiteDatabase db){
		//會員廣告
		db.execSQL("CREATE TABLE "+Table_Name_Member_AD+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+" ad_id LONG,"
		+" from_date LONG,"
		+" to_date LONG,"
		+" the_title TEXT,"
		+" icon TEXT,"
		+" the_caption TEXT,"
		+" text_note TEXT,"
		+" button_type INTEGER,"
		+" note_type INTEGER,"
		+" note_caption TEXT,"
		+" note_text TEXT,"
		+" addit_button INTEGER,"
		+" addit_caption TEXT,"
		+" img_file TEXT,"
		+" add_link_script TEXT,"
		+" addit_link_type INTEGER,"
		+" _data BLOB);");
	}
	
	private void DelTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+Table_Name_Member_AD);
	}
	
	//ADS
	public ArrayList<Service_AD> getMemberAD(){
		ArrayList<Service_AD> mReturn = new ArrayList<Service_AD>();
		Cursor cursor = null;
		try{
			
			// Both bounds are strict. An ad whose from_date or to_date equals the current time in
			// milliseconds is left out.
			cursor = db.rawQuery("SELECT * FROM Member_AD where from_date<"+System.currentTimeMillis()+" and to_date>"+System.currentTimeMillis(), null);
			if(cursor.moveToFirst()) {
				do {
					Service_AD tmpObject = new Service_AD();
					tmpObject.id = cursor.getInt(cursor.getColumnIndex("ad_id"));
					tmpObject.from = cursor.getLong(cursor.getColumnIndex("from_date"));
					tmpObject.to = cursor.getLong(cursor.getColumnIndex("to_date"));
					tmpObject.the_title = cursor.getString(cursor.getColumnIndex("the_title"));
					tmpObject.icon = cursor.getInt(cursor.getColumnIndex("icon"));
					tmpObject.the_caption = cursor.getString(cursor.getColumnIndex("the_caption"));
					tmpObject.text_note = cursor.getString(cursor.getColumnIndex("text_note"));
					tmpObject.button_type = cursor.getInt(cursor.getColumnIndex("button_type"));
					tmpObject.note_type = cursor.getInt(cursor.getColumnIndex("note_type"));
					tmpObject.note_caption = cursor.getString(cursor.getColumnIndex("note_caption"));
					tmpObject.note_text = cursor.getString(cursor.getColumnIndex("note_text"));
					tmpObject.addit_button = cursor.getInt(cursor.getColumnIndex("addit_button"));
					tmpObject.addit_caption = cursor.getString(cursor.getColumnIndex("addit_caption"));
					tmpObject.img_file = cursor.getString(cursor.getColumnIndex("img_file"));
					tmpObject.add_link_script = cursor.getString(cursor.getColumnIndex("add_link_script"));
					tmpObject.addit_link_type = cursor.getInt(cursor.getColumnIndex("addit_link_type"));
					mReturn.add(tmpObject);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}catch (Exception e) {
			// On an error the method still returns the ads read so far, which can be an empty
			// list.
			if (global.isTesting)	e.printStackTrace();
		}
		
		return mReturn;
	}
	
	public void DelDialog(){
	}
	
	public void Update(Service_AD ad){
		// _data is not among these values, so updating an ad's fields keeps any image already
		// stored for it.
		ContentValues cv = new ContentValues();
		cv.put("ad_id",ad.id);
		cv.put("from_date",ad.from);
		cv.put("to_date",ad.to);
		cv.put("the_title",ad.the_title);
		cv.put("icon",ad.icon);
		cv.put("the_caption",ad.the_caption);
		cv.put("text_note",ad.text_note);
		cv.put("button_type",ad.button_type);
		cv.put("note_type",ad.note_type);
		cv.put("note_caption",ad.note_caption);
		cv.put("note_text",ad.note_text);
		cv.put("addit_button",ad.addit_button);
		cv.put("addit_caption",ad.addit_caption);
		cv.put("img_file",ad.img_file);
		cv.put("add_link_script",ad.add_link_script);
		cv.put("addit_link_type",ad.addit_link_type);
		
		// An id of 0 is never written. For example, with id 7 and no matching row, update returns
		// 0 and a new row is inserted. If rows already exist with id 7, all of them are
		// overwritten.
		try {
			// insert only when an existing id matched no row
			if (ad.id!=0 
					&& db.update(Table_Name_Member_AD, cv, "ad_id = '"+ad.id+"'", null)==0)
				db.insert(Table_Name_Member_AD, null, cv);
		}
		catch (SQLiteException e) {
			if (global.isTesting)	e.printStackTrace();
		}
		
		cv.clear();
	}
	
	/**
	 * Sorting is ascending and only the first row is read, so the result is the smallest stored
	 * ad_id, or 0 when the table is empty.
	 */
	public long getLastID() {
		long mReturn = 0;
		
		Cursor cursor;
		try {
			cursor = db.query(Table_Name_Member_AD, new String[] {"ad_id"},
					null, null, null, null, "ad_id ASC");
			if (cursor.moveToFirst())
				mReturn = cursor.getLong(0);
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		return mReturn;
	}
	
	/**
	 * This only updates existing rows. If no row has this ad_id, nothing is inserted and the image
	 * is not kept.
	 */
	public void updateIMG(long id,byte[] data){
		ContentValues cv = new ContentValues();
		cv.put("_data",data);
		try {
			long updatedRows = db.update(Table_Name_Member_AD, cv, "ad_id = '"+id+"'", null);
		} catch (SQLiteException e) {
			if (global.isTesting)	e.printStackTrace();
		}
		cv.clear();
	}
	
	/**
	 * Returns the blob of the first row with this ad_id. It returns null when no row matches.
	 */
	public byte[] getIMG(long id){
		Cursor cursor = db.rawQuery("SELECT _data FROM " +Table_Name_Member_AD+ " where ad_id = " + id, null);
		try {
			if (cursor.moveToFirst())
			     return cursor.getBlob(0);
			else
				return null;
		} finally {
			// The finally block closes the cursor on both return paths.
			cursor.close();
		}
	}
	

}
