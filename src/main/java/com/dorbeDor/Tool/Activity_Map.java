/*
 * Shows one location on an embedded map, with a back button and a button that hands the point to
 * navigation. init reads an address and starting latitude and longitude from the launching
 * intent's extras, wires both buttons, and asks the map fragment for its map asynchronously. When
 * the map is ready it drops a marker at the starting point and then calls postAddress, which
 * geocodes the address in the background and, on a non-null result, replaces the marker and
 * recenters. The lat and lon fields are shared by the navigation button, the map callback and the
 * geocoding handler, so navigation uses whichever coordinates were set last.
 */
package com.dorbeDor.Tool;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitevio.mobile.R;
import com.dorbeDor.apis.geocodingTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Map extends FragmentActivity {

	/**
	 * Assigned in onMapReady and drawn on by the geocoding result handler in postAddress.
	 */
	GoogleMap map;
	String address = "";
	Double lat, lon;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		init();
	}
	
	private void init(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// Each extra has a default: an empty address, and fixed coordinates used when lat or
			// lon is absent from the bundle.
			address = bundle.getString("Address", "");			
			((TextView)findViewById(R.id.TV_Address)).setText(address);
			lat = bundle.getDouble("lat", 23.861967);
			lon = bundle.getDouble("lon", 121.080548);
		}
		findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		findViewById(R.id.IB_Setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// The google.navigation scheme asks for directions to q=lat,lon; for example lat
				// 25.0 and lon 121.5 give google.navigation:q=25.0,121.5.
				Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lon);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				// resolveActivity returns null when no app in that package handles the intent, and
				// then the same point opens as a web map in the in-app web view.
				if (mapIntent.resolveActivity(getPackageManager()) != null) {
				    startActivity(mapIntent);
				}else{
					Intent intent = new Intent(Activity_Map.this,Activity_Webview.class);
					intent.putExtra("URL2", "https://www.google.com.tw/maps?hl=zh-TW&q="+lat+","+lon);
					startActivity(intent);
				}
			}
		});
		
		((MapFragment)getFragmentManager().findFragmentById(R.id.Map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {				
				map = googleMap;
				LatLng latlng = new LatLng(lat, lon);
				googleMap.clear();
				MarkerOptions om = new MarkerOptions();
				om.position(latlng);
				om.visible(true);
				// Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the icon
				// stands on the location rather than covering it.
				om.anchor(0.5f, 1f);
				om.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon04_01));
				googleMap.addMarker(om);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,16));
				// Called only once map has been assigned, because the result handler clears and
				// redraws on it.
				postAddress();
			}
		});
	}
	
	public void postAddress() {	
	    // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
	    // instead of queueing behind them on the default serial executor.
	    new geocodingTask(address) {
	        @Override
	        public void getLocation(JSONObject location) {
	        	// A null result leaves the marker at the starting coordinates.
	        	if(location!=null){
	        		try {
						lat = location.getDouble("lat");
						lon = location.getDouble("lng");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		// After a JSONException the marker is still redrawn with whatever lat and lon
	        		// hold at that point.
	        		LatLng latlng = new LatLng(lat, lon);
	    			map.clear();
	    			MarkerOptions om = new MarkerOptions();
	    			om.position(latlng);
	    			om.visible(true);
	    			om.anchor(0.5f, 1f);
	    			om.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon04_01));
	    			map.addMarker(om);
	    			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,16));            
	        	}
	        } 
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} 
}
