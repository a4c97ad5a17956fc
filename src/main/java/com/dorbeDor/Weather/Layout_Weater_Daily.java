/*
 * Builds a paged daily-weather screen: a ViewPager whose first page is the device's current
 * location and whose later pages are the signed-in user's saved locations from the server's
 * weatherperson list. The constructor inflates the layout, wires the pager and adapter in init,
 * then loads pages through postWeatherPerson using getLocation2's city, area and zip code.
 * toRefresh drops the existing pages, reverse-geocodes the location with the Google Geocoding API,
 * stores the place in the static CITYNAME, ZONENAME and ZONECODE fields, and rebuilds the pages
 * from them. RefreshScreen fades MainView into the host RelativeLayout.
 */
package com.dorbeDor.Weather;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.global.global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout_Weater_Daily {
	
	View MainView;
	Activity act;
	RelativeLayout RL_Main;
	LayoutInflater mInflater;
	private ViewPager viewPager;
	View_Loading loading;
	private WeatherPageAdapter mAdapter;
	private ArrayList<LocationInfo> mLocationInfoList;
	/**
	 * Static, so every instance shares the last reverse-geocoded place; listener writes these
	 * before it builds the first page from them.
	 */
	public static String CITYNAME = "",ZONENAME = "",ZONECODE;
	
	private OnCompleteListener locationListener = new OnCompleteListener(){

		@Override
		public void onComplete(String data) {
			try{
				
					JSONObject jsonObject = new JSONObject(data);
					JSONArray jsonArr = jsonObject.getJSONArray("weatherList");
					ArrayList<LayoutWeatherFragment> list = new ArrayList<LayoutWeatherFragment>();
					{
						LocationInfo l = new LocationInfo();
						l.cityname = CITYNAME;
						l.zonename = ZONENAME;
						l.zipcode = ZONECODE;
						mLocationInfoList.add(l);
						LayoutWeatherFragment f = LayoutWeatherFragment.newInstance(l.zipcode,jsonArr.length() + 1,0,viewPager);
						list.add(f);
					}
					for(int i = 0 ; i < jsonArr.length() ;i++){
						JSONObject jO = jsonArr.getJSONObject(i);
						LocationInfo l = new LocationInfo();
						l.people_id = jO.getString("people_id");
						l.record_id = jO.getInt("record_id") + "";
						l.cityname = jO.getString("cityname");
						l.zonename = jO.getString("zonename");
						l.zipcode = jO.getString("zipcode");
						mLocationInfoList.add(l);
						LayoutWeatherFragment f = LayoutWeatherFragment.newInstance(l.zipcode,jsonArr.length() + 1,i + 1,viewPager);
						list.add(f);
					}
					mAdapter.fragmentList = list;
					mAdapter.notifyDataSetChanged();
					loading.stop();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Handles the geocoding response started by toRefresh, then builds the page list the same way
	 * postWeatherPerson does.
	 */
	private OnCompleteListener listener = new OnCompleteListener(){

		@Override
		public void onComplete(String data) {
			try{
				JSONObject jsonObject = new JSONObject(data);
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				// Only the first geocode result is read; an empty results array throws, is caught
				// below, and leaves the old page list in place.
				JSONObject add = (JSONObject) jsonArray.get(0);
				JSONArray array = add.getJSONArray("address_components");
					for(int i = 0 ; i < array.length() ; i++){
						JSONObject jO1 = (JSONObject) array.get(i);
						// Only the first entry of each component's types array is compared, so
						// level 1 goes to CITYNAME and level 3 to ZONENAME; if several components
						// match, the last one wins.
						if(jO1.getJSONArray("types").getString(0).equals("administrative_area_level_1")){
							CITYNAME = jO1.getString("long_name");
						}
						if(jO1.getJSONArray("types").getString(0).equals("administrative_area_level_3")){
							ZONENAME = jO1.getString("long_name");
						}
					}
					// The zip code is not taken from the geocode response but from getLocation2.
					ZONECODE = getLocation2.zipCode;

				if(global.CheckLogin(act)){
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("action", "list");
					PostJsonApi pa = new PostJsonApi(act, global.ServerIP + "weatherperson" , jsonObject2){
						
						@Override
						protected void onPostExecute(String result) {
							try{
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArr = jsonObject.getJSONArray("weatherList");
								ArrayList<LayoutWeatherFragment> list = new ArrayList<LayoutWeatherFragment>();
								{
									LocationInfo l = new LocationInfo();
									l.cityname = CITYNAME;
									l.zonename = ZONENAME;
									l.zipcode = ZONECODE;
									mLocationInfoList.add(l);
									// Page count is saved locations plus one, with the current
									// location at index 0: three saved entries give a total of 4
									// and indexes 0 to 3.
									LayoutWeatherFragment f = LayoutWeatherFragment.newInstance(l.zipcode,jsonArr.length() + 1,0,viewPager);
									list.add(f);
								}
								for(int i = 0 ; i < jsonArr.length() ;i++){
									JSONObject jO = jsonArr.getJSONObject(i);
									LocationInfo l = new LocationInfo();
									l.people_id = jO.getString("people_id");
									l.record_id = jO.getInt("record_id") + "";
									l.cityname = jO.getString("cityname");
									l.zonename = jO.getString("zonename");
									l.zipcode = jO.getString("zipcode");
									mLocationInfoList.add(l);
									LayoutWeatherFragment f = LayoutWeatherFragment.newInstance(l.zipcode,jsonArr.length() + 1,i + 1,viewPager);
									list.add(f);
								}
								mAdapter.fragmentList = list;
								mAdapter.notifyDataSetChanged();
								
							}catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the catch as well, so the spinner stops even when the
							// response cannot be parsed.
							loading.stop();
						}
						
					};
					loading.start();
					pa.execute("");
				}
				else{
					// Signed-out users get a single page for the current location only.
					ArrayList<LayoutWeatherFragment> list = new ArrayList<LayoutWeatherFragment>();
					LocationInfo l = new LocationInfo();
					l.cityname = CITYNAME;
					l.zonename = ZONENAME;
					l.zipcode = ZONECODE;
					mLocationInfoList.add(l);
					LayoutWeatherFragment f = LayoutWeatherFragment.newInstance(l.zipcode,1,0,viewPager);
					list.add(f);
					mAdapter.fragmentList = list;
					mAdapter.notifyDataSetChanged();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	};
	
	/**
	 * init must run before postWeatherPerson, which writes into mAdapter, viewPager and
	 * mLocationInfoList.
	 */
	public Layout_Weater_Daily(Activity activity,RelativeLayout layout){
		act = activity;
		loading = new View_Loading(act);
		RL_Main = layout;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = mInflater.inflate(R.layout.layout_daily_weater_group, null,false);
		init();
		postWeatherPerson();
	}
	
	/**
	 * Requests the signed-in user's saved locations and fills the pager; when signed out, shows
	 * one current-location page with no request.
	 */
	private void postWeatherPerson(){
		Post_method PM = new Post_method(){

			@Override
			public void method_OK(String result) {
				try {
					JSONObject jsonObject = new JSONObject(
							result);
					JSONArray jsonArr = jsonObject
							.getJSONArray("weatherList");
					ArrayList<LayoutWeatherFragment> list = new ArrayList<LayoutWeatherFragment>();
					{
						LocationInfo l = new LocationInfo();
						l.cityname = getLocation2.city;
						l.zonename = getLocation2.area;
						l.zipcode = getLocation2.zipCode;
						// Page 0 uses getLocation2's city, area and zip code, not the geocoded
						// static fields.
						mLocationInfoList.add(l);
						LayoutWeatherFragment f = LayoutWeatherFragment
								.newInstance(l.zipcode,
										jsonArr.length() + 1, 0,
										viewPager);
						list.add(f);
					}
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jO = jsonArr.getJSONObject(i);
						LocationInfo l = new LocationInfo();
						l.people_id = jO.getString("people_id");
						l.record_id = jO.getInt("record_id")
								+ "";
						l.cityname = jO.getString("cityname");
						l.zonename = jO.getString("zonename");
						l.zipcode = jO.getString("zipcode");
						mLocationInfoList.add(l);
						// Saved entry i becomes page i + 1, after the current-location page.
						LayoutWeatherFragment f = LayoutWeatherFragment
								.newInstance(l.zipcode,
										jsonArr.length() + 1,
										i + 1, viewPager);
						list.add(f);
					}
					mAdapter.fragmentList = list;
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loading.stop();
			}

			@Override
			public void method_Timeout_OK() {
				// Choosing retry after a timeout calls this method again, which builds a fresh
				// callback and request.
				postWeatherPerson();
			}

			@Override
			public void method_Timeout_Cancel() {
				loading.stop();
			}

			@Override
			public void method_notConnection() {
				loading.stop();
			}
			
		};
		
		try {
			if (global.CheckLogin(act)) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "list");
				new PostJsonApi(act, global.ServerIP
						+ "weatherperson", jsonObject ,PM).execute("");
				// Signed-in only; each timeout or no-connection callback stops this spinner again.
				loading.start();
			} else {
				ArrayList<LayoutWeatherFragment> list = new ArrayList<LayoutWeatherFragment>();
				LocationInfo l = new LocationInfo();
				l.cityname = getLocation2.city;
				l.zonename = getLocation2.area;
				l.zipcode = getLocation2.zipCode;
				mLocationInfoList.add(l);
				LayoutWeatherFragment f = LayoutWeatherFragment
						.newInstance(l.zipcode, 1, 0, viewPager);
				list.add(f);
				mAdapter.fragmentList = list;
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * With a child already present, fades it out first and adds MainView once the fade ends;
	 * otherwise adds MainView at once.
	 */
	public void RefreshScreen(){
		if(RL_Main.getChildCount() > 0){
			RemoveView();
		}
		else{
			AddView();
		}
	}
	
	/**
	 * Only child 0 is faded; once the 500 ms fade ends, every child is removed and MainView is
	 * added with its own fade-in.
	 */
	private void RemoveView(){
		final AnimationSet animationSet = new AnimationSet(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
				
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation paramAnimation){}

			@Override
			public void onAnimationRepeat(Animation paramAnimation){}

			@Override
			public void onAnimationEnd(Animation paramAnimation){
				// Posting defers the removal until after the animation callback has returned, so
				// the view tree is not changed while the animation is still finishing.
				RL_Main.post(new Runnable() {
					public void run() {
						act.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								RL_Main.removeAllViews();
								AddView();
							}
						});
					}
				});
			}
		});

		// Hidden first, so the view does not flash back to full opacity when the fade ends before
		// it is removed.
		RL_Main.getChildAt(0).setVisibility(View.INVISIBLE);
		RL_Main.getChildAt(0).startAnimation(animationSet);
	}
	
	private void AddView(){
		// -1 is MATCH_PARENT for both width and height.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				-1, -1);
		MainView.setVisibility(View.INVISIBLE);
		RL_Main.addView(MainView,localLayoutParams);
		
		final AnimationSet animationSet = new AnimationSet(true);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
		MainView.setVisibility(View.VISIBLE);
		MainView.startAnimation(animationSet);
	}
	
	/**
	 * Creates the location list and the adapter on the activity's support FragmentManager; the
	 * activity must be a FragmentActivity or the cast throws.
	 */
	private void init(){
		viewPager = (ViewPager)MainView.findViewById(R.id.viewPager);
		mLocationInfoList = new ArrayList<>();
		FragmentManager fm = ((FragmentActivity)act).getSupportFragmentManager();
		mAdapter = new WeatherPageAdapter(fm);
		viewPager.setAdapter(mAdapter);
	}
	
	/**
	 * Removes the current pages and rebuilds them from a new geocoding lookup; the new pages
	 * appear only when listener receives the response.
	 */
	public void toRefresh(){
		viewPager.removeAllViews();
		FragmentManager fm = ((FragmentActivity)act).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Removes only fragments that were added, since instantiateItem adds each page lazily.
		for(LayoutWeatherFragment old : mAdapter.fragmentList){
			if(old.isAdded()){
				ft.remove(old);
			}
		}
		ft.commit();
		mAdapter = new WeatherPageAdapter(fm);
		// Clearing the adapter first makes the pager drop its cached pages before the new, empty
		// adapter is attached.
		viewPager.setAdapter(null);
		viewPager.setAdapter(mAdapter);
		HttpGetHelper mHttpGetHelper = new HttpGetHelper(listener);
		// Reverse-geocode the current location, or a fixed default point when none is known
		Location location = getLocation2.location;
		if(location != null){
			String latitude = location.getLatitude() + "";
			String longitude = location.getLongitude() + "";
			String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&language=zh-TW";
			mHttpGetHelper.execute(url);				
		}else{
			String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + "25.078199" + "," + "121.572648" + "&language=zh-TW";
			mHttpGetHelper.execute(url);	
		}
	}
	
	/**
	 * Pages backed by fragments: each fragment is added to the FragmentManager with no container,
	 * and its view is placed in the pager by hand.
	 */
	public class WeatherPageAdapter extends PagerAdapter 
	{	
		private FragmentManager fragmentManager;
		public ArrayList<LayoutWeatherFragment> fragmentList;
		
		public WeatherPageAdapter (FragmentManager fm) 
		{
			fragmentManager = fm;
			fragmentList = new ArrayList<LayoutWeatherFragment>();
		}
		
		@Override
		public int getCount()
		{
			return fragmentList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Matches because instantiateItem returns the fragment's view as the page key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Detaches the view only; the fragment stays added and is reused when the page is
			// instantiated again.
			container.removeView(fragmentList.get(position).getView());
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = fragmentList.get(position);
			if(!fragment.isAdded())
			{
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				// Runs the add synchronously so the fragment's view exists before getView() is
				// read below.
				fragmentManager.executePendingTransactions();
			}
			// A view still attached to the pager is not added twice, which would throw.
			if(fragment.getView().getParent() == null)
			{
				container.addView(fragment.getView());
			}
			
			return fragment.getView();
		}
	}
	
	/**
	 * One pager entry; people_id and record_id are set only for saved locations, not for the
	 * current-location page.
	 */
	class LocationInfo{
		public String people_id;
		public String record_id;
		public String cityname;
		public String zonename;
		public String zipcode;
		public boolean isMyLocation = false;
	}
}
