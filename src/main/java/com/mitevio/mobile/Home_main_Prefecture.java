/*
 * Builds the home-screen section of themed job links. The constructor inflates the layout in a
 * loading state and posts a get_ad_list request at once. The response handler lays out the
 * returned ads two per row, each with one of four triangle icons in turn. getfinish blocks until
 * the post completes, and returnView gives the inflated view to the caller.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.global.global;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main_Prefecture {

	String TAG = "yabe.Home_main_Prefecture";
	View view;
	LinearLayout job_ll;
	LinearLayout page_Wait;
	PostJsonApi posttrans;
	/**
	 * Icons are cycled by ad index modulo 4.
	 */
	int[] drawableNum = new int[]{R.drawable.triangle_icon01,R.drawable.triangle_icon02,R.drawable.triangle_icon03,R.drawable.triangle_icon04};
	
	/**
	 * The request starts during construction, so init must run first to give the handler job_ll
	 * and page_Wait.
	 */
	public Home_main_Prefecture(final Context context){
		
		init(context);
		JSONObject trans = new JSONObject();
		try {
			trans.put("action", "get_ad_list");
			trans.put("ad_id", "APP_首頁|主題工作|連結");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		posttrans = new PostJsonApi(context,global.IMServer+"ad",trans){
			@Override
			protected void onPostExecute(String result) {
				if(global.isTesting)Log.d(TAG,result);
				JSONObject resultJB;
				try {
					resultJB = new JSONObject(result);
					// The list is shown before the array is read, so a response without ad leaves
					// the section visible but empty.
					job_ll.setVisibility(View.VISIBLE);
					page_Wait.setVisibility(View.GONE);
					JSONArray ja = resultJB.getJSONArray("ad"); 
					// each row shows two ads side by side
					int n= (ja.length()+1)/2;
					// n rounds up: 5 ads give (5+1)/2 = 3 rows, the last with only a left entry,
					// and 0 ads give no rows.
					for(int i=0;i<n;i++){
						View v =LayoutInflater.from(context).inflate(R.layout.layout_home_job2, null);
						TextView left_job_Text =(TextView)v.findViewById(R.id.left_job_Text);
						TextView right_job_Text=(TextView)v.findViewById(R.id.right_job_Text);
						ImageView left_job_Image=(ImageView)v.findViewById(R.id.left_job_Image);
						ImageView right_job_Image=(ImageView)v.findViewById(R.id.right_job_Image);
						
						final JSONObject jb1 = ja.getJSONObject(i*2);
						// Null only on the last row when the ad count is odd.
						final JSONObject jb2 = i*2+1 < ja.length() ? ja.getJSONObject(i*2+1) : null;
						// Ad k uses icon k%4. In row 2, the left ad 4 wraps to icon 0 and the
						// right ad 5 gets icon 1.
						left_job_Image.setImageResource(drawableNum[i*2%4]);
						left_job_Text.setText(jb1.getString("note_caption"));
						left_job_Text.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						if(jb2 == null){
							// INVISIBLE rather than GONE keeps the right half's space, so the left
							// entry keeps its width.
							right_job_Image.setVisibility(View.INVISIBLE);
							right_job_Text.setVisibility(View.INVISIBLE);
							job_ll.addView(v);
							continue;
						}
						right_job_Image.setImageResource(drawableNum[(i*2+1)%4]);
						right_job_Text.setText(jb2.getString("note_caption"));
						right_job_Text.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						job_ll.addView(v);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	
	public void init(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.layout_home_job, null);
		job_ll = (LinearLayout)view.findViewById(R.id.job_ll);
		page_Wait = (LinearLayout)view.findViewById(R.id.page_Wait);
		page_Wait.setVisibility(View.VISIBLE);
		job_ll.setVisibility(View.GONE);
	}

	
	/**
	 * No login check here, because the constructor always starts posttrans.
	 */
	public void getfinish(){
		try {
			posttrans.get();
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
