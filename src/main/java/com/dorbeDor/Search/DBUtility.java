/*
 * Keeps three local SQLite tables for a job-search app: search history as JSON text, hidden
 * companies and saved jobs. The constructor opens one writable connection and keeps it in the db
 * field, which every public method reuses. Schema changes in either direction drop all three
 * tables and recreate them, so bumping the version wipes local data. The history and
 * hidden-company tables are usually refilled wholesale: the table is dropped and recreated, then
 * rows are inserted inside a transaction. Saved jobs and hidden companies also take single inserts
 * and deletes, each with a row cap.
 */
package com.dorbeDor.Search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbeDor.Database.HidePModel;
import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.Database.SearchHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Context is needed only for the constructor; after that the instance is bound to the single
 * connection held in db.
 */
public class DBUtility extends SQLiteOpenHelper{
	//資料庫檔名變數
	private static final String DATABASE_NAME = "Yes123.db";
	//資料庫版本變數
	private static final int DATABASE_VERSION = 5; //schema version 改以後一定要改

	// 搜尋記錄的表格名稱
	private static final String Table_Name_JobSearch = "JobSearch";
	// 隱藏公司清單的表格名稱
	private static final String Table_Name_HideP = "HideP";
	// 已儲存工作表格名稱
	private static final String Table_Name_SaveJob = "SaveJob";
	
	/**
	 * Assigned only after getWritableDatabase returns, so the helper callbacks it triggers cannot
	 * use this field and work on their db parameter instead.
	 */
	private SQLiteDatabase db;
	
	public DBUtility(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening eagerly runs onCreate, onUpgrade or onDowngrade right here, so construction can
		// rebuild the schema.
		db = this.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades do not migrate data; every row in all three tables is lost.
		DelTable(db);
		CreateTable(db);
	}

	/**
	 * _order is a plain column with no default; readers sort by it and del matches on it.
	 */
	private void CreateTable(SQLiteDatabase db) { //創建資料表
		// 建立搜尋記錄的資料表 JobSearch
		String JobSearch= "CREATE TABLE " + Table_Name_JobSearch + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _key TEXT, " +
				" _jsonObject TEXT, " +
				" _hisRecordId TEXT DEFAULT '');";
		db.execSQL(JobSearch);
		// hide company
		String HideP= "CREATE TABLE " + Table_Name_HideP +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _p_name TEXT, " +
				" _p_id TEXT);";
		db.execSQL(HideP);
		// favorite job
		String SaveJob= "CREATE TABLE " + Table_Name_SaveJob +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _sub_id TEXT, " +
				" _p_id TEXT);";
		db.execSQL(SaveJob);
	}
	
	private void DelTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_JobSearch);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_HideP);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_SaveJob);
	}

	/**
	 * Same drop-and-recreate as the private pair, but on the held connection, so callers can reset
	 * all three tables after construction.
	 */
	public void DelTable(){
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_JobSearch);
		// 建立搜尋記錄的資料表 JobSearch
		String JobSearch = "CREATE TABLE " + Table_Name_JobSearch + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _key TEXT, " +
				" _jsonObject TEXT, " +
				" _hisRecordId TEXT DEFAULT '');";
		db.execSQL(JobSearch);
		// hide company
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_HideP);
		String HideP= "CREATE TABLE " + Table_Name_HideP +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _p_name TEXT, " +
				" _p_id TEXT);";
		db.execSQL(HideP);
		// favorite job
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_SaveJob);
		String SaveJob= "CREATE TABLE " + Table_Name_SaveJob +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _sub_id TEXT, " +
				" _p_id TEXT);";
		db.execSQL(SaveJob);
	}

	/**
	 * 清空並重建 SaveJob 表格
	 * SaveJob：儲存收藏的工作
	 */
	public void DelSaveJobTable() {
		String SaveJob;
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_SaveJob);
		SaveJob = "CREATE TABLE " + Table_Name_SaveJob + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _sub_id TEXT, " +
				" _p_id TEXT);";
		db.execSQL(SaveJob);
	}

	/**
	 * 清空並重建 JobSearch 表格
	 * JobSearch：儲存搜尋記錄
	 */
	public void DelHistoryTable() {
		String JobSearch;
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_JobSearch);
		JobSearch = "CREATE TABLE " + Table_Name_JobSearch + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _key TEXT, " +
				" _jsonObject TEXT, " +
				" _hisRecordId TEXT DEFAULT '');";
		db.execSQL(JobSearch);
	}

	/**
	 * 清空並重建 HideP 表格
	 * HideP：儲存不感興趣的公司
	 */
	private void DelHidePTable() {
		String HideP;
		db.execSQL("DROP TABLE IF EXISTS " + Table_Name_HideP);
		HideP = "CREATE TABLE " + Table_Name_HideP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" _order INTEGER, " +
				" _p_name TEXT, " +
				" _p_id TEXT);";
		db.execSQL(HideP);
	}

	/**
	 * 搜尋記錄表格的 _hisRecordId 可能是 null
	 * JobSearch：儲存搜尋記錄
	 */
	public ArrayList<SearchHistoryModel> getSearchHistory(){
		ArrayList<SearchHistoryModel> data = new ArrayList<SearchHistoryModel>();
		try {
			// Descending order returns the highest _order first.
			Cursor c = db.query(Table_Name_JobSearch, null, null, null, null, null, "_order DESC");
			if (c.moveToFirst()) {
				do {
					SearchHistoryModel data_item = new SearchHistoryModel();
					// _order
					int orderIndex = c.getColumnIndex("_order");
					data_item.Order = c.getInt(orderIndex);

					// _key
					int keyIndex = c.getColumnIndex("_key");
					data_item.key = c.getString(keyIndex);

					// _jsonObject
					int jsonObjectIndex = c.getColumnIndex("_jsonObject");
					data_item.jsonObject = c.getString(jsonObjectIndex);

					// _hisRecordId
					int hisRecordIdIndex = c.getColumnIndex("_hisRecordId");
					// getColumnIndex gives -1 when the column is absent, so that case is handled
					// here and the row is still returned with an empty id.
					if (hisRecordIdIndex != -1) {
						data_item.hisRecordId = c.getString(hisRecordIdIndex);
						// Writers store an empty id as SQL NULL, so null is turned back into an
						// empty string and callers always get a non-null value.
						if (data_item.hisRecordId == null) {
							data_item.hisRecordId = "";
						}
					}else {
						// 如果欄位不存在，給一個預設值避免程式錯誤
						data_item.hisRecordId = "";
						Log.e("DBUtility", "getSearchHistory: 資料庫表 JobSearch 缺少 _hisRecordId 欄位。");
					}
					data.add(data_item);
				} while (c.moveToNext());
			}
			c.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	public ArrayList<SearchHistoryModel> getDeleteSearchHistory(){
		ArrayList<SearchHistoryModel> data = new ArrayList<SearchHistoryModel>();
		try {
			// Same mapping as getSearchHistory but in ascending _order, so the two methods return
			// the same rows in opposite order.
			Cursor c = db.query(Table_Name_JobSearch, null, null, null, null, null, "_order ASC");
			if (c.moveToFirst()) {
				do {
					SearchHistoryModel data_item = new SearchHistoryModel();
					// _order
					int orderIndex = c.getColumnIndex("_order");
					data_item.Order = c.getInt(orderIndex);

					// _key
					int keyIndex = c.getColumnIndex("_key");
					data_item.key = c.getString(keyIndex);

					// _jsonObject
					int jsonObjectIndex = c.getColumnIndex("_jsonObject");
					data_item.jsonObject = c.getString(jsonObjectIndex);

					// _hisRecordId
					int hisRecordIdIndex = c.getColumnIndex("_hisRecordId");
					if (hisRecordIdIndex != -1) {
						data_item.hisRecordId = c.getString(hisRecordIdIndex);
						if (data_item.hisRecordId == null) {
							data_item.hisRecordId = "";
						}
					}else {
						// 如果欄位不存在，給一個預設值避免程式錯誤
						data_item.hisRecordId = "";
						Log.e("DBUtility", "資料庫表 JobSearch 缺少 _hisRecordId 欄位。");
					}
					data.add(data_item);
				} while (c.moveToNext());
			}
			c.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 每次執行時同步(刪除本地資料表原資料，再將從 API 取得的新資料加入至資料表)
	 */

	public void updateSearchHistoryFromApi(ArrayList<SearchHistoryModel> data) {
		// 每次執行都同步，先刪除原資料再加入新資料
		DelHistoryTable();

		db.beginTransaction();
		//存搜尋記錄
		for (int i = 0; i<data.size(); i++){
			ContentValues contentValuesJobSearch = new ContentValues();
			// Gives descending values so getSearchHistory returns the list in its given order:
			// three items get 9, 8 and 7. Past ten items the values go below zero (the eleventh
			// gets -1), which still sorts correctly.
			contentValuesJobSearch.put("_order", 9-i);
			contentValuesJobSearch.put("_key", data.get(i).key);
			contentValuesJobSearch.put("_jsonObject", data.get(i).jsonObject);

			// 檢查 hisRecordId 不為 null 且不為空字串，再存入
			String hisRecordId = data.get(i).hisRecordId;
			// An empty id is stored as NULL; the readers turn it back into an empty string.
			if (hisRecordId != null && !hisRecordId.isEmpty()) {
				contentValuesJobSearch.put("_hisRecordId", hisRecordId);
			} else {
				// 否則存入 null
				contentValuesJobSearch.put("_hisRecordId", (String) null);
			}

			db.insert(Table_Name_JobSearch, null, contentValuesJobSearch);
			contentValuesJobSearch.clear();
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 刪除本地資料表原資料，再將新資料加入至資料表
	 * 若 hisRecordId 為空則 _hisRecordId 存入 null
	 */

	public void updateSearchHistory(ArrayList<SearchHistoryModel> data){
		DelHistoryTable();
		
		db.beginTransaction();
		//存搜尋記錄
		for (int i = 0; i<data.size(); i++){
			ContentValues contentValuesJobSearch = new ContentValues();
			// Ascending values, unlike updateSearchHistoryFromApi: items get 0, 1, 2, so
			// getSearchHistory returns them reversed and getDeleteSearchHistory returns them in
			// the given order.
			contentValuesJobSearch.put("_order", i);
			contentValuesJobSearch.put("_key", data.get(i).key);
			contentValuesJobSearch.put("_jsonObject", data.get(i).jsonObject);

			// 檢查 hisRecordId 不為 null 且不為空字串，再存入
			String hisRecordId = data.get(i).hisRecordId;
			if (hisRecordId != null && !hisRecordId.isEmpty()) {
				contentValuesJobSearch.put("_hisRecordId", hisRecordId);
			} else {
				// 否則存入 null
				contentValuesJobSearch.put("_hisRecordId", (String) null);
			}

			db.insert(Table_Name_JobSearch, null, contentValuesJobSearch);
			contentValuesJobSearch.clear();
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/** 刪除搜尋記錄
	 * @param Order
	 */
	public void del(int Order){
		// Deletes every history row whose _order equals the argument, which can be more than one
		// row.
		db.delete(Table_Name_JobSearch, "_order" + "=" + Order, null);
	}
	
	public ArrayList<HidePModel> getHideList(){
		ArrayList<HidePModel> data = new ArrayList<HidePModel>();
		try {
			Cursor c = db.query(Table_Name_HideP, null, null, null, null, null, "_order ASC");
			if (c.moveToFirst()) {
				do {
					HidePModel data_item = new HidePModel();
					data_item.Order = c.getInt(c.getColumnIndex("_order"));
					data_item.p_id = c.getString(c.getColumnIndex("_p_id"));
					data_item.p_name = c.getString(c.getColumnIndex("_p_name"));
					data.add(data_item);
				} while (c.moveToNext());
			}
			c.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	/** 新增隱藏公司
	 * @param p_id
	 * @param p_name
	 * @return
	 */
	public boolean insertHideLide(String p_id, String p_name){
		
		// The query is only used to count rows; its ordering has no effect on the result.
		Cursor c = db.query(Table_Name_HideP, null, null, null, null, null, "_order DESC");
		int count = c.getCount();
		c.close();
		// Caps the list at 20: with 19 rows the insert succeeds and makes 20, and every later call
		// returns false without writing until a row is removed.
		if(count>=20) {
			return false;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("_p_id", p_id);
		contentValues.put("_p_name", p_name);
		
		db.insert(Table_Name_HideP, null, contentValues);
		contentValues.clear();
		
        return true;
	}

	// 新增不感興趣的公司
	public void insertHideList(String jsonString){
		// 覆寫本地資料表，先刪除原資料表資料
		DelHidePTable();

		db.beginTransaction();
		try {
			// Expects an object shaped like {"hideList":[{"p_id":...,"p_name":...}]}; a missing
			// key or field throws JSONException.
			JSONObject jsonObject = new JSONObject(jsonString);
			// 從 JSONObject 中獲取 "hideList" 陣列
			JSONArray jsonArray = jsonObject.getJSONArray("hideList");

			// 遍歷 JSONArray 中的每個 JSONObject 並插入到資料庫
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				ContentValues contentValues = new ContentValues();
				contentValues.put("_p_id", item.getString("p_id"));
				contentValues.put("_p_name", item.getString("p_name"));

				db.insert(Table_Name_HideP, null, contentValues);
				contentValues.clear();
			}
			// Reached only when every item parsed. On a JSONException the inserts are rolled back,
			// and since the table was already recreated it is left empty.
			db.setTransactionSuccessful();

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** 移除隱藏公司
	 * @param p_id
	 */
	public void deleteHideLide(String p_id){
		// Removes every hidden entry with this p_id.
		db.delete(Table_Name_HideP, 
				"_p_id=?", 
				new String[]{String.valueOf(p_id)});
	}
	
	
	
	public ArrayList<SaveJobModel> getSaveJobList(){
		ArrayList<SaveJobModel> data = new ArrayList<SaveJobModel>();
		try {
			Cursor c = db.query(Table_Name_SaveJob, null, null, null, null, null, "_order ASC");
			if (c.moveToFirst()) {
				do {
					SaveJobModel data_item = new SaveJobModel();
					data_item.Order = c.getInt(c.getColumnIndex("_order"));
					data_item.p_id = c.getString(c.getColumnIndex("_p_id"));
					data_item.sub_id = c.getString(c.getColumnIndex("_sub_id"));
					data.add(data_item);
				} while (c.moveToNext());
			}
			c.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	/** 確認此工作有無收藏
	 * @param sub_id
	 * @return
	 */
	public boolean isSaveJob(String sub_id){
		// Only tests whether some row exists; duplicates with the same sub_id still count as one
		// true.
		Cursor c = db.query(Table_Name_SaveJob, null, "_sub_id=?", new String[]{String.valueOf(sub_id)}, null, null, null);
        boolean found = c.moveToFirst() ? true : false;
        c.close();
        return found;
	}
	
	/** 收藏工作
	 * @param p_id
	 * @param sub_id
	 */
	public void insertSaveJob(String p_id, String sub_id){
		// Insert and trim share one transaction, so the row count never stays above 50 once it
		// commits.
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("_p_id", p_id);
		contentValues.put("_sub_id", sub_id);

		db.insert(Table_Name_SaveJob, null, contentValues);
		contentValues.clear();
		
		// 超過 50 筆時刪除最舊的一筆
		Cursor c = db.query(Table_Name_SaveJob, null, null, null, null, null, "_order ASC");
		// Only one trim per call: 50 rows plus this insert makes 51, and the sub_id of the first
		// row in _order ASC order is deleted.
		if(c.getCount()>50) {
			c.moveToFirst();
			// Deleting by sub_id removes every row carrying that id, so more than one row can go.
			db.delete(Table_Name_SaveJob, 
				"_sub_id=?", 
				new String[]{String.valueOf(c.getString(c.getColumnIndex("_sub_id")))});
		}
		c.close();
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/** 取消收藏工作
	 * @param sub_id
	 */
	public void deleteSaveJob(String sub_id){
		// Removes all saved rows with this sub_id, so duplicates are cleared together.
		db.delete(Table_Name_SaveJob, 
				"_sub_id=?", 
				new String[]{String.valueOf(sub_id)});
	}
	
	
	@Override
	public void close() {
		// Closes the connection held in db; any later call on this instance uses that closed
		// handle.
		db.close();
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going down a version also drops and recreates all three tables, losing local data as an
		// upgrade does.
		DelTable(db);
		CreateTable(db);
	}
	
}
