/*
 * Two-level picker that adds a weather location, driven by the bundled asset sw_local.json. City
 * names under "swlistobj" fill cityList. Tapping a city fills zonList from that city's "Locallist"
 * and swaps both the adapter's list and the item click listener. isCity, shared by Return, the
 * listeners and the adapter, records which level is showing. Return goes back to the cities or
 * closes the screen. Tapping a zone posts an "add" request with its zipcode. The reply sets the
 * static refresh flag and finishes, so Activity_Weather_Local reloads when it resumes.
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Mem_States;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Weather_Local_City extends FragmentActivity{
	static View_Loading view_Loading;
	public int FunctionSet = 0;
	private LocationAdapter mLocationAdapter;
	private BasicNameValuePair[] mBasicNameValuePair;
	private HttpPostHelper mHttpPostHelper;
	private LocationPair ChooseCityName;
	/**
	 * Raw asset text, kept so that a city tap can re-parse it. It is null when the asset cannot be
	 * read, which leaves the city list empty.
	 */
	private String cityJson;
	private ArrayList<LocationPair> cityList;
	private ArrayList<LocationPair> zonList;
	/**
	 * True while cities are listed and false while zones are listed. It decides what Return does
	 * and which row icon is drawn.
	 */
	private boolean isCity=true;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base13);
		init();
	}// end OnCreate



	@SuppressLint("ClickableViewAccessibility")
	private void init(){
		
		final TextView 		Return = (TextView)findViewById(R.id.Return);
		listView=(ListView)findViewById(R.id.listView);
		
		mLocationAdapter = new LocationAdapter(this);

		cityList=new ArrayList<LocationPair>();
		zonList=new ArrayList<LocationPair>();
		
		Return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isCity ){
					finish();
				}else{
					mLocationAdapter.setList(cityList);
					isCity=true;
					
					// Puts the city handler back, since zone rows use onZonItemClickListener.
					listView.setOnItemClickListener(onCityItemClickListener);
					
					
				}
			}
		});
		
		cityJson=loadJSONFromAsset();
		if(cityJson!=null){
			try {
	            JSONArray m_jArry = new JSONObject(cityJson).getJSONArray("swlistobj"); 
	            
	        	for (int i = 0; i < m_jArry.length(); i++) {
	        		JSONObject jo_inside = m_jArry.getJSONObject(i);
	        		// getJSONArray throws if an entry has no Locallist. That exits the loop
	        		// through the catch, and cities added before it remain.
	        		JSONArray Locallist = jo_inside.getJSONArray("Locallist");
	        		LocationPair mLocationPair = new LocationPair();
	        		mLocationPair.name = jo_inside.getString("cityname");
	        		// num keeps the city's index in swlistobj so a tap can find its zones, e.g.
	        		// the third city gets num 2.
	        		mLocationPair.num = i;

	        		cityList.add(mLocationPair);
	            }
	        	
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		
		mLocationAdapter.setList(cityList);
		listView.setAdapter(mLocationAdapter);
		listView.setOnItemClickListener(onCityItemClickListener);
		
		
	}
	
	/**
	 * Re-parses cityJson and loads the tapped city's zones from swlistobj[num].Locallist, each
	 * with its zonename and zipcode.
	 */
	private AdapterView.OnItemClickListener onCityItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if ( cityJson != null && cityJson != null ) {
				LocationPair mLocationPair= cityList.get(pos);
				try {
		            JSONArray m_jArry = new JSONObject(cityJson).getJSONArray("swlistobj"); 
		            // Clearing first stops zones from a previously opened city from staying in the
		            // list.
		            zonList.clear();
		            
		            m_jArry = m_jArry.getJSONObject(mLocationPair.num).getJSONArray("Locallist");
		        	for (int i = 0; i < m_jArry.length(); i++) {
		        		JSONObject jo_inside1 = m_jArry.getJSONObject(i);
		        		LocationPair mLocationPair1 = new LocationPair();
		        		mLocationPair1.name = jo_inside1.getString("zonename");
		        		mLocationPair1.zipcode = jo_inside1.getString("zipcode");
		        
		        		zonList.add(mLocationPair1);
		            }
		        	// The level and listener only switch after parsing succeeds. On a
		        	// JSONException the city list stays in place.
		        	isCity=false;
		        	mLocationAdapter.setList(zonList);
		        	listView.setOnItemClickListener(onZonItemClickListener);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		}
	};
	
	/**
	 * Sends an "add" request with the stored API key and the tapped zone's zipcode to
	 * URLManager.WeatherPerson.
	 */
	private AdapterView.OnItemClickListener onZonItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if ( cityJson != null ) {
				LocationPair zone= zonList.get(pos);
				
				mBasicNameValuePair=new BasicNameValuePair[3];
				mBasicNameValuePair[0]=new BasicNameValuePair("apikey", new SP_Mem_States(Activity_Weather_Local_City.this).getKey());
				mBasicNameValuePair[1]=new BasicNameValuePair("action", "add");
				mBasicNameValuePair[2]=new BasicNameValuePair("zipcode", zone.zipcode);

				mHttpPostHelper=new HttpPostHelper(mBasicNameValuePair,listener);
				mHttpPostHelper.execute(URLManager.WeatherPerson);
				
			}
		}
	};
	

	/**
	 * A reply that parses and has both status and msg counts as success: msg is toasted, refresh
	 * is set and the screen closes. The status value itself is not compared. Otherwise a fixed
	 * failure toast appears and the screen stays open.
	 */
	private OnCompleteListener listener = new OnCompleteListener() {
		@Override
		public void onComplete(String data) {
			try {
				JSONObject jO=new JSONObject(data);
				// getString throws when status is missing, which sends control to the failure
				// toast.
				jO.getString("status");
				Toast.makeText(Activity_Weather_Local_City.this, jO.getString("msg"), Toast.LENGTH_SHORT).show();
				refresh=true;
				
				finish();
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Activity_Weather_Local_City.this, "新增地點失敗", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Read and reset by Activity_Weather_Local.onResume to decide whether to reload its list.
	 */
	public static boolean refresh=false;
	/**
	 * Holds whichever list setList last gave it, by reference, so changes to cityList or zonList
	 * show through it.
	 */
	class LocationAdapter extends BaseAdapter {
		private ArrayList<LocationPair> list;
		private LayoutInflater inflater;
		public LocationAdapter(Context context)
		{
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<LocationPair>();
		}
		
		@Override
		public int getCount() { 
			return list.size();
		}
		@Override
		public Object getItem(int arg0) { 
			return null;
		}
		@Override
		public long getItemId(int arg0) { 
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) { 
			View rowView = inflater.inflate(R.layout.listview_item_location_city,null,false);

			ImageView cusor=(ImageView)rowView.findViewById(R.id.cusor);
			TextView location=(TextView)rowView.findViewById(R.id.location);
			
			LocationPair city= list.get(pos);
			
			// Zone rows and city rows get different cursor icons, chosen by isCity at draw time.
			if ( !isCity ) {
				cusor.setImageResource(R.drawable.btn01_26);
			}else{
				cusor.setImageResource(R.drawable.area_next_normal);
			}
			
			location.setText(city.name);

			
			return rowView;
		}
		
		public void setList(ArrayList<LocationPair> list)
		{
			
			// Stores the reference, not a copy, then redraws.
			this.list=list;
			
			notifyDataSetChanged();
		}
	}
	
	class LocationPair {
		public String name;
		public String zipcode;
		public int num;
	}
	
	
	/**
	 * Reads the whole sw_local.json asset into a buffer sized by available() and decodes it as
	 * UTF-8. It returns null on any IOException.
	 */
	private String loadJSONFromAsset() {
	    String json = null;
	    try {

	        InputStream is = getAssets().open("sw_local.json");

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");


	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}


	/**
	 * Both helpers act on the static view_Loading field, so it must be assigned before either is
	 * called.
	 */
	protected static void StartLoading(){
		view_Loading.start();
	}
	
	protected static void StopLoading(){
		view_Loading.stop();
	}
}// end Class
