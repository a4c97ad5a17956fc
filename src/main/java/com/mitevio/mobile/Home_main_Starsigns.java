/*
 * Builds a home-screen card that shows a star-sign picture and a text fetched from the server. The
 * constructor inflates the layout with the wait panel showing, then doSomething posts a JSON
 * request in the background. Its onPostExecute hides the wait panel, shows the content, picks the
 * picture from num and takes the text from the first "Constellation" entry. Signed out, num and
 * the sex value are drawn at random; signed in, the server's answer sets num. setLogin repeats the
 * request only when the login state changes, and getfinish waits for the latest request.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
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

public class Home_main_Starsigns {
	/** Debug TAG **/
	String TAG = "app."+new Object(){}.getClass().getEnclosingClass().getSimpleName();
	View view;
	LinearLayout lucky_ll;
	LinearLayout page_Wait;
	ImageView IV_CO;
	TextView TV2;
	Context context;
	int num;
	PostJsonApi posttrans;
	boolean loginTF;
	/**
	 * init runs first because the request's callback writes into the views it finds; context must
	 * be set before doSomething, which passes it to PostJsonApi.
	 */
	public Home_main_Starsigns(Context context,boolean boo){
		
		init(context);
		this.context=context;
		loginTF=boo;
		doSomething(boo);
	}
	public void doSomething(boolean boo) {

		JSONObject trans = new JSONObject(); 
		if(boo){// 登入後
			try {
				trans.put("persontype", 1);
				trans.put("dateType", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else {
			try {
				trans.put("dateType", 2);
				// Math.random() lies in [0,1), so times 12 and cast gives 0 to 11, and +1 gives 1
				// to 12; for example 0.95 gives 11.4, then 11, then 12. The same shape on the next
				// line yields 1 or 2.
				num=(int)(Math.random()*12)+1;// 隨機副生星座  1~12
				trans.put("cstype", num);
				trans.put("sextype", (int)(Math.random()*2)+1);// 1~2
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Each call replaces posttrans, so getfinish only waits on the most recent request.
		posttrans = new PostJsonApi(context,global.ServerIP+"SocialConstellations",trans){
			@Override
	        protected void onPostExecute(String result) {

				if (global.isTesting) {
					Log.d(TAG, result); // for test!! 測試用

				}
				try {
					JSONObject re = new JSONObject(result);
					JSONArray  ja = re.getJSONArray("Constellation");
					// Signed in, the server picks the member's own sign, so its picture follows the answer.
					if (loginTF) num = ja.getJSONObject(0).getInt("cstype");
					lucky_ll.setVisibility(View.VISIBLE);
					page_Wait.setVisibility(View.GONE);
					IV_CO.setImageResource(getStarsignsImg(num));
					TV2.setText(ja.getJSONObject(0).getString("description"));
				} catch (JSONException e) {
					e.printStackTrace();
					// On an answer that fails to parse, only the wait panel is hidden; lucky_ll
					// stays gone, so the card shows nothing.
					page_Wait.setVisibility(View.GONE);
				}
	        }
		};
		posttrans.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
	}

	public void init(Context context){

		view = LayoutInflater.from(context).inflate(R.layout.layout_home_lucky, null);	
		lucky_ll =(LinearLayout) view.findViewById(R.id.lucky_ll);
		page_Wait = (LinearLayout) view.findViewById(R.id.page_Wait);
		IV_CO=(ImageView) view.findViewById(R.id.IV_CO);
		TV2 = (TextView)view.findViewById(R.id.TV2);
		page_Wait.setVisibility(View.VISIBLE);
		lucky_ll.setVisibility(View.GONE);
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager()
		        .getDefaultDisplay()
		        .getMetrics(displaymetrics);

		//螢幕寬度
		int width = displaymetrics.widthPixels-dptopx(context, 26);
		// 圖片比例
		Float scale = 0.3060606F;
		//圖片長度
		int imageheight=(int) (width*scale);
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(
				width,
				imageheight);
		IV_CO.setLayoutParams(imageparams);
	}

	/**
	 * Maps 1 to 12 onto the twelve banner drawables; any other number returns 0.
	 */
	public int getStarsignsImg(int num){
		int img=0;
		switch(num){
		case 1:img=R.drawable.starsigns_banner01;break;
		case 2:img=R.drawable.starsigns_banner02;break;
		case 3:img=R.drawable.starsigns_banner03;break;
		case 4:img=R.drawable.starsigns_banner04;break;
		case 5:img=R.drawable.starsigns_banner05;break;
		case 6:img=R.drawable.starsigns_banner06;break;
		case 7:img=R.drawable.starsigns_banner07;break;
		case 8:img=R.drawable.starsigns_banner08;break;
		case 9:img=R.drawable.starsigns_banner09;break;
		case 10:img=R.drawable.starsigns_banner10;break;
		case 11:img=R.drawable.starsigns_banner11;break;
		case 12:img=R.drawable.starsigns_banner12;break;


		}
		return img;

	}
	public void setLogin(boolean boo) {
		// The constructor already stored the first login state, so passing the same value again
		// sends no new request.
		if(boo!=loginTF){
			loginTF=boo;
			doSomething(boo);
		}

	}
	
	public void getfinish(){
		try {
			posttrans.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
	}
	public View returnView(){
		return view;
	}
	public static int dptopx(Context context,int dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// The product is truncated, so 26 dp at density 2.625 gives 68.25, then 68.
		int width = (int) (dp * metrics.density);
		return width;
	}
}
