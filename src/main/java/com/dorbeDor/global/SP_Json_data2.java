/*
 * Keeps server-driven configuration for the app. checkDB_Data spreads one home-info object across
 * three kinds of work: per-key preference writes, version checks that download code-table JSON
 * files into app storage, and version checks that fetch the school and major lists into SQLite.
 * Each dataset's local version lives in the private preferences file. It is raised only after its
 * data is stored, either by an Api_UpdateJson upLoadFinish override or after a successful database
 * transaction, so a failed update is retried on the next check. The school and major fetches go
 * through OkHttp callbacks, which pass the body to setSchool_List or setSchool_Major on the
 * callback thread.
 */
package com.dorbeDor.global;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dorbeDor.Database.DB_School_List;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.api_method.OkHttpClientManager;
import com.dorbeDor.apis.Api_UpdateJson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SP_Json_data2 {

	SharedPreferences sp;
	Context mContext;
	/**
	 * Target versions are held here between checkSchool_*_Data and the callbacks. They are
	 * volatile because they are written on the calling thread and read on the OkHttp callback
	 * thread.
	 */
	private volatile int pendingSchoolListVersion;
	private volatile int pendingSchoolMajorVersion;

	public SP_Json_data2(Context context){
		this.mContext=context;
		sp=mContext.getSharedPreferences("SP_Json_data2", Context.MODE_PRIVATE);
	}

	/**
	 * The two Integer.valueOf conversions below are not guarded. A non-numeric school or major ver
	 * throws out of this method before any config value after them is stored. Each setter does its
	 * own synchronous commit, so every config value is a separate write.
	 */
	public void checkDB_Data(Gson_Home_Info gson){

		checkCode_version(gson);

		checkSchool_List_Data(Integer.valueOf(gson.version.school.ver),gson.version.school.url);
		checkSchool_Major_Data(Integer.valueOf(gson.version.major.ver),gson.version.major.url);

		setYear_later_fromdate(gson.config.year_later_fromdate);
		setYear_later_todate(gson.config.year_later_todate);

		setLogin_Prompt(gson.config.login_prompt);
		setSipCanUse(gson.config.sipCanUse);
		setFilterCanUse(gson.config.filterCanUse);
		setSuggestionUrl(gson.config.suggestionUrl);
		setNewSuggestionUrl(gson.config.newsuggestionUrl);
		setAboutMeUrl(gson.config.aboutMeUrl);
		setMatchListUrl(gson.config.matchListUrl);
		setCopyResumeUrl(gson.config.copyResumeUrl);
		setReviseResumeUrl(gson.config.reviseResumeUrl);
		setPreviewResumeUrl(gson.config.previewResumeUrl);
		setResumeVersionUrl(gson.config.resumeVersionUrl);
		setResumeManageUrl(gson.config.resumeManageUrl);
		setIbonUrl(gson.config.ibonUrl);

		setRecordStatusUrl(gson.config.recordStatusUrl);
		setStatuteUrl(gson.config.statuteUrl);
		setPrivacyUrl(gson.config.privacyUrl);
		setServerMaintain(gson.config.serverMaintainUrl);
	}

	/**
	 * Each stored code-table version defaults to 0 when absent, so any positive server version
	 * counts as newer.
	 */
	public int getW_code_version() {
		return sp.getInt("w_code_version", 0);
	}
	public void setW_code_version(int w_code_version) {
		sp.edit().putInt("w_code_version", w_code_version).commit();
	}

	public int getZ_code_version() {
		return sp.getInt("z_code_version", 0);
	}
	public void setZ_code_version(int z_code_version) {
		sp.edit().putInt("z_code_version", z_code_version).commit();
	}

	public int getPark_version() {
		return sp.getInt("park_version", 0);
	}
	public void setPark_version(int park_version) {
		sp.edit().putInt("park_version", park_version).commit();
	}

	public int getMetro_code_version() {
		return sp.getInt("metro_code_version", 0);
	}
	public void setMetro_code_version(int metro_code_version) {
		sp.edit().putInt("metro_code_version", metro_code_version).commit();
	}

	public int getSchool_code_version() {
		return sp.getInt("school_code_version", 0);
	}
	public void setSchool_code_version(int school_code_version) {
		sp.edit().putInt("school_code_version", school_code_version).commit();
	}

	public int getJ_code_version() {
		return sp.getInt("j_code_version", 0);
	}
	public void setJ_code_version(int j_code_version) {
		sp.edit().putInt("j_code_version", j_code_version).commit();
	}



	// 本機版本較舊或檔案不存在時，重新下載對應的 json 檔
	public void checkCode_version(Gson_Home_Info gson) {
		// Returns before touching files when the response, its version block or any of the six
		// code entries is null, because each entry is dereferenced below for ver and url.
		if (gson == null) {
			Log.e("SP_Json_data2", "gson is null");
			return;
		}
		if (gson.version == null) {
			Log.e("SP_Json_data2", "gson.version is null");
			return;
		}
		if (gson.version.w_code == null || gson.version.z_code == null || gson.version.park == null || gson.version.metro_code == null
				|| gson.version.school_code == null || gson.version.j_code == null) {
			Log.e("SP_Json_data2", "某個 code 物件是 null");
			return;
		}

		// Each file name here matches the name given to Api_UpdateJson in its block below, so a
		// missing file forces that table to download again.
		File q_fileDir = mContext.getFilesDir();
		final File q_code=new File(q_fileDir,"w_code.json");
		final File h_code=new File(q_fileDir,"z_code.json");
		final File school_code=new File(q_fileDir,"metro_code.json");
		final File class_code=new File(q_fileDir,"school_code.json");
		final File work_code=new File(q_fileDir,"j_code.json");
		final File park_json=new File(q_fileDir,"park.json");

		try{
			final int w_code_version;
			w_code_version = Integer.valueOf(gson.version.w_code.ver);
			// Downloads when the stored version is older or the file is gone. Example: stored 3,
			// server 5 gives a download; stored 5, server 5 with the file present is skipped;
			// stored 5 with the file deleted downloads again.
			if(getW_code_version()<w_code_version||!q_code.exists()){
				// The version is captured in a final local so the override can store it. It is
				// written only when upLoadFinish runs, so an unfinished download keeps the old
				// version and the next check retries.
				new Api_UpdateJson(mContext, "w_code.json"){
					@Override
					public void upLoadFinish() {setW_code_version(w_code_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,gson.version.w_code.url);
			}

			final int z_code_version;
			z_code_version = Integer.valueOf(gson.version.z_code.ver);
			if(getZ_code_version()<z_code_version||!h_code.exists()){
				new Api_UpdateJson(mContext, "z_code.json"){
					@Override
					public void upLoadFinish() {setZ_code_version(z_code_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gson.version.z_code.url);
			}

			//停車場
			final int park_version;
			park_version = Integer.valueOf(gson.version.park.ver);
			if (getPark_version()<park_version||!park_json.exists()){
				new Api_UpdateJson(mContext,"park.json"){
					@Override
					public void upLoadFinish(){setPark_version(park_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,gson.version.park.url);
			}

			//捷運
			final int metro_version;
			metro_version = Integer.valueOf(gson.version.metro_code.ver);
			if(getMetro_code_version()<metro_version||!school_code.exists()){
				new Api_UpdateJson(mContext, "metro_code.json"){
					@Override
					public void upLoadFinish() {setMetro_code_version(metro_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gson.version.metro_code.url);
			}

			final int school_version;
			school_version = Integer.valueOf(gson.version.school_code.ver);
			if(getSchool_code_version()<school_version||!class_code.exists()){
				new Api_UpdateJson(mContext, "school_code.json"){
					@Override
					public void upLoadFinish() {setSchool_code_version(school_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gson.version.school_code.url);
			}

			final int j_code_version;
			j_code_version = Integer.valueOf(gson.version.j_code.ver);
			if(getJ_code_version()<j_code_version||!work_code.exists()){
				new Api_UpdateJson(mContext, "j_code.json"){
					@Override
					public void upLoadFinish() {setJ_code_version(j_code_version);}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gson.version.j_code.url);
			}
		} catch (Exception e) {
			// A NumberFormatException from any ver lands here and skips every block after it.
			// Downloads already started keep running.
			Log.e("SP_Json_data2", "checkCode_version failed", e);
		}

	}


	public String getYear_later_fromdate(){
		return sp.getString("year_later_fromdate", "");
	}
	public void setYear_later_fromdate(String year_later_fromdate){
		sp.edit().putString("year_later_fromdate", year_later_fromdate).commit();
	}

	public String getYear_later_todate(){
		return sp.getString("year_later_todate", "");
	}
	public void setYear_later_todate(String year_later_todate){
		sp.edit().putString("year_later_todate", year_later_todate).commit();
	}

	public String getLogin_Prompt() {
		return sp.getString("login_prompt", "");
	}
	public void setLogin_Prompt(String login_prompt) {
		sp.edit().putString("login_prompt", login_prompt).commit();
	}

	public boolean getSipCanUse() {
		return sp.getBoolean("sipCanUse", false);
	}
	public void setSipCanUse(boolean sipCanUse) {
		sp.edit().putBoolean("sipCanUse", sipCanUse).commit();
	}

	/**
	 * sipCanUse defaults to off and filterCanUse defaults to on when no value has ever been
	 * stored.
	 */
	public boolean getFilterCanUse() {
		return sp.getBoolean("filterCanUse", true);
	}
	public void setFilterCanUse(boolean filterCanUse) {
		sp.edit().putBoolean("filterCanUse", filterCanUse).commit();
	}

	//學校清單
	public int getSchool_List_version(){
		return sp.getInt("school_list_version", 0);
	}
	public void setSchool_List_version(int school_list_version){
		sp.edit().putInt("school_list_version", school_list_version).commit();
	}

	//OkHttp3 callback
	private Callback callback_List = new Callback() {

		// A failed request stores nothing. The school-list version stays behind, so the next
		// checkSchool_List_Data call requests the list again.
		@Override
		public void onFailure(Call call, IOException e) {

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {

			// Reads the whole body as UTF-8 text in 1024-char chunks, and the stream is closed
			// even if reading throws.
			InputStream is = response.body().byteStream();
			String responseStr = null;
			if (is != null) {
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				responseStr = writer.toString();
			}
			// Runs on the OkHttp callback thread, so the database work in setSchool_List happens
			// off the thread that posted the request.
			setSchool_List(responseStr);
		}
	};

	/**
	 * Fetches only when the server version is higher than the stored one. Unlike the code tables,
	 * nothing checks whether the table already has rows.
	 */
	public void checkSchool_List_Data(int version,final String url) {
		if (getSchool_List_version() < version) {
			// Saved before the request so that setSchool_List knows which version to store once
			// the rows are written.
			pendingSchoolListVersion = version;
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one. The request itself is sent asynchronously by enqueue.
			new Handler().post(new Runnable() {
				public void run() {
					Request request2 = new Request.Builder().url(url).build();
					OkHttpClientManager.getOkHttpClient().newCall(request2).enqueue(callback_List);
				}
			});
		}
	}

	/**
	 * Expects a JSON array of objects that each carry school_no and school_name, and replaces the
	 * whole SchoolList table with them.
	 */
	public void setSchool_List(String json) {

		JSONArray json_type;
		SQLiteDatabase db = null;
		try {
			json_type = new JSONArray(json);

			DB_School_List mSchoolList = new DB_School_List(mContext);
			db = mSchoolList.getWritableDatabase();

			// The delete and the inserts share one transaction. If parsing fails partway,
			// endTransaction runs without setTransactionSuccessful, the work rolls back and the
			// previous rows stay.
			db.beginTransaction();
			db.delete("SchoolList", null, null);
			for (int i = 0; i < json_type.length(); i++) {
				JSONObject o = json_type.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("school_no", o.getString("school_no"));
				values.put("school_name", o.getString("school_name"));
				db.insert("SchoolList", null, values);
				values.clear();
			}
			db.setTransactionSuccessful();
			// Stores the version only after the transaction is marked successful, and never lowers
			// it.
			if (pendingSchoolListVersion > getSchool_List_version()) {
				setSchool_List_version(pendingSchoolListVersion);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		if (db != null) {
			db.close();
		}
	}

	//科系類組
	public int getSchool_Major_version(){
		return sp.getInt("school_major_version", 0);
	}
	public void setSchool_Major_version(int school_major_version){
		sp.edit().putInt("school_major_version", school_major_version).commit();
	}

	//OkHttp3 callback
	private Callback callback_Major = new Callback() {

		@Override
		public void onFailure(Call call, IOException e) {

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {

			InputStream is = response.body().byteStream();
			String responseStr = null;
			if (is != null) {
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				responseStr = writer.toString();
			}
			setSchool_Major(responseStr);
		}
	};


	/**
	 * Follows the same flow as checkSchool_List_Data, using callback_Major and
	 * pendingSchoolMajorVersion.
	 */
	public void checkSchool_Major_Data(int version,final String url) {
		if (getSchool_Major_version() < version) {
			pendingSchoolMajorVersion = version;
			new Handler().post(new Runnable() {
				public void run() {
					Request request2 = new Request.Builder().url(url).build();
					OkHttpClientManager.getOkHttpClient().newCall(request2).enqueue(callback_Major);
				}
			});
		}
	}

	/**
	 * Expects an object whose listObj array holds entries with level_1_name, level_2_name, code,
	 * menu_code and a major string array. Each entry becomes one SchoolMajor row, and each major
	 * string becomes one SchoolMajor2 row with the entry's code.
	 */
	public void setSchool_Major(String json) {
		JSONArray json_host,json_host2;
		JSONObject json_type,json_type2;
		SQLiteDatabase db = null;
		try {
			json_type = new JSONObject(json);

			json_host = json_type.getJSONArray("listObj");

			DB_School_List mSchoolList = new DB_School_List(mContext);
			db = mSchoolList.getWritableDatabase();

			// Both tables are cleared and refilled in one transaction. They are replaced together,
			// or on a JSONException both keep their old rows.
			db.beginTransaction();
			db.delete("SchoolMajor", null, null);
			db.delete("SchoolMajor2", null, null);
			for (int i = 0; i < json_host.length(); i++) {
				json_type2 = json_host.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("level_1_name", json_type2.getString("level_1_name"));
				// 第一層名稱換組時才標記顯示
				if (i == 0){
					values.put("show_1", 1);
				}else {
					// Only the previous entry is compared, so a level_1_name that comes back after
					// another name is marked again. Example: names A, A, B get show_1 on rows 0
					// and 2, and row 1 has no show_1 value.
					if (!json_type2.getString("level_1_name").equals(json_host.getJSONObject(i-1).getString("level_1_name"))){
						values.put("show_1", 1);
					}
				}
				values.put("level_2_name", json_type2.getString("level_2_name"));
				values.put("code", json_type2.getString("code"));
				values.put("menu_code", json_type2.getString("menu_code"));
				db.insert("SchoolMajor", null, values);
				values.clear();

				// values was cleared above, so each SchoolMajor2 row carries only major and code.
				json_host2 = json_type2.getJSONArray("major");
				for (int j = 0; j < json_host2.length(); j++) {
					values.put("major", json_host2.getString(j));
					values.put("code", json_type2.getString("code"));
					db.insert("SchoolMajor2", null, values);
					values.clear();
				}
			}
			db.setTransactionSuccessful();
			// Same rule as the school list: stored only after success, and never lowered.
			if (pendingSchoolMajorVersion > getSchool_Major_version()) {
				setSchool_Major_version(pendingSchoolMajorVersion);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		if (db != null) {
			db.close();
		}
	}

	public String getSuggestionUrl() {
		return sp.getString("SuggestionUrl", "");
	}
	public void setSuggestionUrl(String SuggestionUrl) {
		sp.edit().putString("SuggestionUrl", SuggestionUrl).commit();
	}

	public String getNewSuggestionUrl() {
		return sp.getString("NewSuggestionUrl", "");
	}
	public void setNewSuggestionUrl(String NewSuggestionUrl) {
		sp.edit().putString("NewSuggestionUrl", NewSuggestionUrl).commit();
	}

	public String getAboutMeUrl() {
		return sp.getString("AboutMeUrl", "");
	}
	public void setAboutMeUrl(String AboutMeUrl) {
		sp.edit().putString("AboutMeUrl", AboutMeUrl).commit();
	}

	//媒合特區網址
	public String getMatchListUrl() {
		return sp.getString("MatchListUrl", "");
	}
	public void setMatchListUrl(String MatchListUrl) {
		sp.edit().putString("MatchListUrl", MatchListUrl).commit();
	}

	//複製主履歷網址
	public String getCopyResumeUrl() {
		return sp.getString("CopyResumeUrl", "");
	}
	public void setCopyResumeUrl(String CopyResumeUrl) {
		sp.edit().putString("CopyResumeUrl", CopyResumeUrl).commit();
	}

	//修改主履歷網址
	public String getReviseResumeUrl() {
		return sp.getString("ReviseResumeUrl", "");
	}
	public void setReviseResumeUrl(String ReviseResumeUrl) {
		sp.edit().putString("ReviseResumeUrl", ReviseResumeUrl).commit();
	}

	//預覽網頁版履歷
	public String getPreviewResumeUrl() {
		return sp.getString("PreviewResumeUrl", "");
	}
	public void setPreviewResumeUrl(String PreviewResumeUrl) {
		sp.edit().putString("PreviewResumeUrl", PreviewResumeUrl).commit();
	}

	//履歷版本網址
	public String getResumeVersionUrl() {
		return sp.getString("ResumeVersionUrl", "");
	}
	public void setResumeVersionUrl(String ResumeVersionUrl) {
		sp.edit().putString("ResumeVersionUrl", ResumeVersionUrl).commit();
	}

	public String getResumeManageUrl() {
		return sp.getString("ResumeManageUrl", "");
	}
	public void setResumeManageUrl(String ResumeManageUrl) {
		sp.edit().putString("ResumeManageUrl", ResumeManageUrl).commit();
	}

	public String getIbonUrl() {
		return sp.getString("IbonUrl", "");
	}
	public void setIbonUrl(String IbonUrl) {
		sp.edit().putString("IbonUrl", IbonUrl).commit();
	}

	public String getRecordStatusUrl() {
		return sp.getString("RecordStatusUrl", "");
	}
	public void setRecordStatusUrl(String RecordStatusUrl) {
		sp.edit().putString("RecordStatusUrl", RecordStatusUrl).commit();
	}

	public String getStatuteUrl() {
		return sp.getString("StatuteUrl", "");
	}
	public void setStatuteUrl(String Url) {
		sp.edit().putString("StatuteUrl", Url).commit();
	}

	public String getPrivacyUrl() {
		return sp.getString("PrivacyUrl", "");
	}
	public void setPrivacyUrl(String PrivacyUrl) {
		sp.edit().putString("PrivacyUrl", PrivacyUrl).commit();
	}

	public String getServerMaintain() {
		// When nothing is stored this returns a built-in default address rather than an empty
		// string, unlike the other URL getters.
		return sp.getString("ServerMaintain", "https://m.jobsite.example/server_maintain.js");
	}
	public void setServerMaintain(String ServerMaintain) {
		sp.edit().putString("ServerMaintain", ServerMaintain).commit();
	}

}
