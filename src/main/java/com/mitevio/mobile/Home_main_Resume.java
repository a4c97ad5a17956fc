/*
 * Builds the home-screen resume section. When logged in, doSomething sends two posts in parallel.
 * One lists resume versions to label the active version, and the other reads personal settings to
 * show the resume status. When logged out, it hides the section. Only the second task is kept in
 * posttrans, so getfinish waits for that one alone. The two buttons set up in init open the
 * GoodWork screen in more mode.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_Resume {

	String TAG = "yabe.Home_main_Resume";
	Context mContext;
	View view;
	TextView TV,TV2;
	/**
	 * Resume_Status_ll stays hidden until the settings response arrives.
	 */
	LinearLayout page_Wait,Resume_ll,change_resume,storage_resume,Resume_Status_ll;
	boolean loginTF;
	PostJsonApi posttrans;
	JSONArray jsonArr;
	public Home_main_Resume(Context context,boolean isLogin){
		mContext = context;
		loginTF = isLogin;
		init();
		doSomething(loginTF);
	}
	public void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_resume, null);
		Resume_ll = (LinearLayout)view.findViewById(R.id.Resume_ll);
		Resume_Status_ll = (LinearLayout)view.findViewById(R.id.Resume_Status_ll);
		page_Wait = (LinearLayout)view.findViewById(R.id.page_Wait);
		change_resume = (LinearLayout)view.findViewById(R.id.change_resume);
		storage_resume = (LinearLayout)view.findViewById(R.id.storage_resume);
		TV =(TextView)view.findViewById(R.id.TV);
		TV2 = (TextView)view.findViewById(R.id.TV2);
		Resume_ll.setVisibility(View.VISIBLE);
		page_Wait.setVisibility(View.VISIBLE);
		Resume_Status_ll.setVisibility(View.GONE);
		// change_resume passes an empty json extra, while storage_resume passes none.
		change_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,Activity_GoodWork.class);
				i.putExtra("Mode","more");
				i.putExtra("json","");
				mContext.startActivity(i);
			}
		});
		storage_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,Activity_GoodWork.class);
				i.putExtra("Mode","more");
				mContext.startActivity(i);
			}
		});
	}
	public void doSomething(boolean isLogin){
		if(isLogin){
			JSONObject action = new JSONObject();
			try {
				// The API key comes from SP_Mem_States. If a put throws, the request is still sent
				// with whatever fields were added.
				action.put("apikey",new SP_Mem_States(mContext).getKey());
				action.put("action","get_bv_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Kept in a local variable, so getfinish cannot wait for this task.
			PostJsonApi posttrans2 = new PostJsonApi(mContext,global.ServerIP+"action",action){
				@Override
				protected void onPostExecute(String result){
					if(global.isTesting)Log.d(TAG,result);
					try {
						JSONObject resultJB = new JSONObject(result);
						jsonArr = resultJB.getJSONArray("biog_info");
						// Only the first entry is checked. If its bv_status is not Y, TV keeps
						// whatever text it already had.
						if(jsonArr.length()==0){
							TV.setText("使用中版本：尚無履歷");
						}else{
							// only the first version is checked
							JSONObject jb = (JSONObject) jsonArr.get(0);
							if(jb.getString("bv_status").equals("Y")){
								TV.setText("使用中版本："+jb.getString("bv_name"));
							}
						}
					} catch(NullPointerException e){
						TV.setText("使用中版本：尚無履歷");
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			posttrans2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			JSONObject personset = new JSONObject();
			try {
				personset.put("action","list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This settings request is the task that getfinish waits for.
			posttrans = new PostJsonApi(mContext,global.ServerIP+"personsetV1",personset){
				@Override
				protected void onPostExecute(String result){
					if(global.isTesting)Log.d("asd",result);
					try {
						JSONObject resultJB = new JSONObject(result);
						// The panels appear as soon as the response parses, before the status
						// field is checked.
						Resume_ll.setVisibility(View.VISIBLE);
						Resume_Status_ll.setVisibility(View.VISIBLE);
						page_Wait.setVisibility(View.GONE);
						
						// TV2 gets a label only when rstype_name is present and non-empty;
						// otherwise it is cleared.
						if(resultJB.has("rstype_name")){
							if(resultJB.getString("rstype_name").length()>0)
								TV2.setText("履歷表狀態："+resultJB.getString("rstype_name"));
							else
								TV2.setText("");
						}else TV2.setText("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// Logged-out state hides the whole resume block along with the wait panel.
			page_Wait.setVisibility(View.GONE);
			Resume_ll.setVisibility(View.GONE);
		}
	}
	
	public void setLogin(boolean isLogin){
		// Each call sends both requests again and replaces posttrans with the new settings task.
		loginTF = isLogin;
		doSomething(isLogin);
	}
	
	public void getfinish(){
		try {
			// Waits only when logged in, the case in which doSomething assigned posttrans.
			if(loginTF){
				posttrans.get();
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	public View returnView(){
		return view;
	}
}
