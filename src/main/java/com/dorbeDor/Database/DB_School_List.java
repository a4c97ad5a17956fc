package com.dorbeDor.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schools (SchoolList) and majors for the sign-up form: SchoolMajor holds the categories
 * (level_1_name / level_2_name, code, menu_code; show_1 = 1 on the first row of each level 1),
 * SchoolMajor2 each major's name with its category code. The school and major downloads fill it from two threads,
 * so creating a table is safe to repeat.
 */
public class DB_School_List extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "SchoolList.db";
	private static final int DATABASE_VERSION = 1;

	public DB_School_List(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateSchoolListTable(db);
		CreateSchoolMajorTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SchoolList");
		db.execSQL("DROP TABLE IF EXISTS SchoolMajor");
		db.execSQL("DROP TABLE IF EXISTS SchoolMajor2");
		onCreate(db);
	}

	private void CreateSchoolListTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS SchoolList (_id INTEGER PRIMARY KEY AUTOINCREMENT, school_no TEXT, school_name TEXT);");
	}

	private void CreateSchoolMajorTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS SchoolMajor (_id INTEGER PRIMARY KEY AUTOINCREMENT, level_1_name TEXT, " +
				" show_1 INTEGER DEFAULT 0, level_2_name TEXT, code TEXT, menu_code TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS SchoolMajor2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, major TEXT, code TEXT);");
	}

	/** Empties the school list (in one transaction, so other connections never miss the table). */
	public void DelSchoolListTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DROP TABLE IF EXISTS SchoolList");
		CreateSchoolListTable(db);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Empties the categories and the majors. */
	public void DelSchoolMajorTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DROP TABLE IF EXISTS SchoolMajor");
		db.execSQL("DROP TABLE IF EXISTS SchoolMajor2");
		CreateSchoolMajorTable(db);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
