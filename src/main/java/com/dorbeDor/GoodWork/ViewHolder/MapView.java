/*
 * Builds a search-origin panel around a Google map, with three radio buttons that pick the centre:
 * the device location (RB1), a home address from the server (RB2), or a custom address typed in or
 * tapped on the map (RB3). Two spinners set a travel-mode speed and a number of minutes, and
 * changeMap draws a marker and a circle whose radius is their product. Geocoding runs off the main
 * thread, and results are posted back to the main looper before they touch loc, the map or the
 * text field. The constructor inflates the views, starts postMap to fetch the home address, and
 * waits for the map to be ready before wiring the spinners and fetching the current location.
 * getResultMap then packs loc and the choices into SRM.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.Toolkit.keyboard_layout;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor must be an Activity whose layout holds the R.id.Map
 * fragment, because the constructor casts it and looks that fragment up.
 */
public class MapView {

	Context mContext;
	ViewGroup ViewMAP;
	GoogleMap map;
	EditText ET_Address;
	/**
	 * Last text looked up as a custom address, kept so that re-checking RB3 can look it up again.
	 */
	String adressStr = "";
	/**
	 * Centre chosen by the user; every radio button, map tap and geocode result writes it, and
	 * changeMap, setAddress and getResultMap read it.
	 */
	LatLng loc;
	Circle mCircle;
	/**
	 * Starting coordinates, which a location fix in mLocationListener overwrites; RB1 and
	 * noPermission fall back to whatever these hold.
	 */
	double defaultLatitude = 25.078055;
	double defaultLongitude = 121.572656;
	/**
	 * Metres per minute for the chosen travel mode, multiplied by timeMinutes to give the circle
	 * radius.
	 */
	double typeRadius = 50;
	double timeMinutes = 5;
	double home_lat = 0.0;
	double home_lon = 0.0;
	/**
	 * Stays null until postMap succeeds, so RB2 rejects the choice until then.
	 */
	String home_add;
    RadioButton RB1, RB2, RB3;
	/**
	 * Set when the soft keyboard shows, so a lookup runs only once for each time the keyboard is
	 * shown and then hidden.
	 */
	boolean canGetAddressLocation = false;

	SelectResultMap SRM = new SelectResultMap();

	public MapView(Context context, LayoutInflater mInflater) {
		mContext = context;
		ViewMAP = (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_map, null, false);
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		keyboard_layout ctrKeyBoard = ViewMAP.findViewById(R.id.keyboard_layout);
		ctrKeyBoard.setOnSoftKeyboardListener(new keyboard_layout.OnSoftKeyboardListener() {
			@Override
			public void onShown() {
				canGetAddressLocation = true;
			}

			@Override
			public void onHidden() {
				// Hiding the keyboard counts as confirming the typed address, but only while RB3
				// is selected.
				if(canGetAddressLocation && RB3.isChecked()){
					canGetAddressLocation = false;
					adressStr = ET_Address.getText().toString();
					getAddressLocation(adressStr);
				}
			}
		});

		ViewMAP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ET_Address = ViewMAP.findViewById(R.id.ET);
		// Only RB3 enables the field; the other choices fill it with a reverse-geocoded address,
		// read-only.
		ET_Address.setEnabled(false);
		ET_Address.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter geocodes the typed text at once, without waiting for the keyboard to hide.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					hideIME hide = new hideIME(mContext);
					adressStr = ET_Address.getText().toString();
					getAddressLocation(adressStr);
					return true;
				}
				return false;
			}
		});

		RB1 = ViewMAP.findViewById(R.id.RB1);
		RB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Uses defaultLatitude/defaultLongitude, which hold the last GPS fix if one
					// has arrived.
					loc = new LatLng(defaultLatitude, defaultLongitude);
					changeMap();
					if (map != null) map.animateCamera(CameraUpdateFactory.newLatLng(loc));
					setAddress();
					ET_Address.setEnabled(false);
				}
			}
		});

		RB2 = ViewMAP.findViewById(R.id.RB2);
		RB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (home_add != null && !home_add.isEmpty()) {
						if(global.isTesting) Log.e("yabe", "嘗試定位住家: " + home_add);

						// A new single-thread executor per selection; shutdown right after execute
						// lets the queued task finish and then ends the thread.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						Handler handler = new Handler(Looper.getMainLooper());

						executor.execute(() -> {
							try {
								Geocoder geocoder = new Geocoder(mContext, Locale.TRADITIONAL_CHINESE);
								if (!Geocoder.isPresent()) {
									handler.post(() -> {
										Toast.makeText(mContext, "此設備不支援地址轉換功能", Toast.LENGTH_SHORT).show();
										// Checking RB1 runs its listener, so the map falls back to
										// the current-location centre.
										RB1.setChecked(true); // 回退
									});
									return;
								}

								// Up to five matches are requested, but only the first is used.
								List<Address> addresses = geocoder.getFromLocationName(home_add, 5);
								if (addresses != null && !addresses.isEmpty()) {
									Address address = addresses.get(0);
									// The fields and the map change only on the main thread,
									// through the handler.
									handler.post(() -> {
										home_lat = address.getLatitude();
										home_lon = address.getLongitude();
										loc = new LatLng(home_lat, home_lon);
										changeMap();
										map.animateCamera(CameraUpdateFactory.newLatLng(loc));
										setAddress();
										ET_Address.setEnabled(false);
										if(global.isTesting) Log.e("yabe", "座標: " + home_lat + ", " + home_lon);
									});
								} else {
									handler.post(() -> {
										Toast.makeText(mContext, "找不到住家位址", Toast.LENGTH_SHORT).show();
										RB1.setChecked(true);
										if(global.isTesting) Log.e("yabe", "Geocoder 找不到住家位址 " + home_add);
									});
								}
							} catch (IOException e) {
								e.printStackTrace();
								handler.post(() -> {
									Toast.makeText(mContext, "目前無法取得位置資訊", Toast.LENGTH_SHORT).show();
									RB1.setChecked(true);
								});
							}
						});
						executor.shutdown();

					} else {
						Toast.makeText(mContext, "尚未設定住家位址", Toast.LENGTH_SHORT).show();
						RB1.setChecked(true);
					}
				}
			}
		});



		RB3 = ViewMAP.findViewById(R.id.RB3);

		RB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ET_Address.setEnabled(true);
					// Re-selecting RB3 with earlier text geocodes that text again, rather than
					// keeping the current centre.
					if(adressStr.length() != 0){
						ET_Address.setText(adressStr);
						getAddressLocation(adressStr);
					}else{
						ET_Address.setText("");
					}
				}
			}
		});

		MapFragment mapFragment = (MapFragment) ((Activity) mContext).getFragmentManager().findFragmentById(R.id.Map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap myMap) {
				map = myMap;

				if (map != null) {
					// A tap moves the centre to the tapped point and switches to RB3, with the
					// address field filled by reverse geocoding.
					map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng gps) {
							loc = gps;
							changeMap();
							map.animateCamera(CameraUpdateFactory.newLatLng(loc));
							// adressStr is cleared first so that, if RB3 was not already checked,
							// its listener does not look up the old typed text and replace loc.
							adressStr = "";
							RB3.setChecked(true);
							setAddress();
						}
					});
				}

				// spinner and spinner adapter
				Spinner spnType = (Spinner) ViewMAP.findViewById(R.id.SPN_Type);
				Spinner spnTime = (Spinner) ViewMAP.findViewById(R.id.SPN_Time);
				ArrayAdapter<CharSequence> spinnerAdapter1;
				spinnerAdapter1 = ArrayAdapter.createFromResource(mContext, R.array.Map_Type, R.layout.spinner1);
				spinnerAdapter1.setDropDownViewResource(R.layout.spinner_dropdown);
				spnType.setAdapter(spinnerAdapter1);
				spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 and any position above 2 fall to the default of 50.
						switch (position) {
							default:
								typeRadius = 50;
								break;
							case 1:
								typeRadius = 250;
								break;
							case 2:
								typeRadius = 300;
								break;
						}
						// Stored one-based; getResultMap subtracts one to get back the same
						// positions as this switch.
						SRM.cType = position + 1;
						changeMap();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				ArrayAdapter<CharSequence> spinnerAdapter2;
				spinnerAdapter2 = ArrayAdapter.createFromResource(mContext, R.array.Map_Time, R.layout.spinner1);
				spinnerAdapter2.setDropDownViewResource(R.layout.spinner_dropdown);
				spnTime.setAdapter(spinnerAdapter2);
				spnTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 1:
								timeMinutes = 10;
								break;
							case 2:
								timeMinutes = 15;
								break;
							case 3:
								timeMinutes = 30;
								break;
							case 4:
								timeMinutes = 40;
								break;
							case 5:
								timeMinutes = 50;
								break;
							case 6:
								timeMinutes = 60;
								break;
							default:
								timeMinutes = 5;
								break;
						}
						// Same one-based scheme as cType, read back by getResultMap's minutes
						// switch.
						SRM.roundMin = position + 1;
						changeMap();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// When fine location is not granted, only a permission request is made here and
				// the location is not fetched.
				int permissionFine = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
				if (permissionFine != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5421);
				} else {
					getCurrentLocation();
				}
			}
		});

        // Runs before the map is ready, so RB2 can become usable while the map is still loading.
        postMap();
	}

	public ViewGroup getView() {
		return ViewMAP;
	}

	/**
	 * Returns null until some path has set loc. Otherwise it overwrites SRM's coordinates and
	 * rebuilds address as origin plus mode plus minutes; for example, RB3 with cType 2 and
	 * roundMin 3 appends the custom-address, riding and about-15-minute phrases in that order.
	 */
	public SelectResultMap getResultMap() {
		if (loc == null)
			return null;

		SRM.x = loc.latitude;
		SRM.y = loc.longitude;

		SRM.address = "";

		if(RB1.isChecked()) SRM.address += "從目前位置";
		else if(RB2.isChecked()) SRM.address += "從我的住家";
		else if(RB3.isChecked()) SRM.address += "從自訂地址";

		// Subtracting one turns the stored value back into the spinner position, so case 1 matches
		// the 250 radius and case 2 the 300 radius.
		switch (SRM.cType - 1) {
			case 1:
				SRM.address += "騎車";
				break;
			case 2:
				SRM.address += "開車";
				break;
			default:
				SRM.address += "步行";
				break;
		}

		switch (SRM.roundMin - 1) {
			case 1:
				SRM.address += "約10分鐘";
				break;
			case 2:
				SRM.address += "約15分鐘";
				break;
			case 3:
				SRM.address += "約30分鐘";
				break;
			case 4:
				SRM.address += "約40分鐘";
				break;
			case 5:
				SRM.address += "約50分鐘";
				break;
			case 6:
				SRM.address += "約60分鐘";
				break;
			default:
				SRM.address += "約5分鐘";
				break;
		}

		return SRM;
	}

	/**
	 * Passed to requestLocationUpdates as metres; the next constant is milliseconds.
	 */
	public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
	public static final int LOCATION_UPDATE_MIN_TIME = 5000;
	private LocationListener mLocationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {

		}
		public void onProviderDisabled(String provider) {
		}
		// Updates defaultLatitude/defaultLongitude on every fix, but recentres the map only when
		// neither RB2 nor RB3 is checked. It then unregisters itself, so at most one fix is used.
		public void onLocationChanged(Location location) {
			// GPS
			if (location != null) {
				Toast.makeText(mContext, "定位完成", Toast.LENGTH_SHORT).show();
				defaultLatitude = location.getLatitude();
				defaultLongitude = location.getLongitude();
				if (!RB2.isChecked() && !RB3.isChecked()) {
					loc = new LatLng(defaultLatitude, defaultLongitude);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));
					changeMap();
					setAddress();
				}
				mLocationManager.removeUpdates(mLocationListener);
			}
		}
	};
	private LocationManager mLocationManager;
	Location location = null;

	/**
	 * Picks the starting centre. With a provider on and the home activity's latitude still equal
	 * to defaultLatitude, it asks for updates and uses the last known fix, or the defaults if
	 * there is none. Otherwise it uses the home activity's coordinates. It then recentres and
	 * redraws.
	 */
	public void getCurrentLocation() {
		boolean gpsIsOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkIsOpen = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gpsIsOpen || networkIsOpen) {

			// Device location is requested only when the home activity's latitude is still
			// defaultLatitude; otherwise its stored coordinates are used directly.
			if (equal(Activity_Home.getLocation2.ll, defaultLatitude)) {

				// Returns with loc unchanged only when both fine and coarse are denied, which also
				// skips the camera move below.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}

				if (gpsIsOpen) {
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
					// The last known fix can be null; a later fix still arrives through
					// mLocationListener.
					location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				// Network is asked only when GPS gave no stored fix.
				if (location == null && networkIsOpen) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
					location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (location != null) {
					// 緯度
					double latitude = location.getLatitude();
					// 經度
					double longitude = location.getLongitude();
					loc = new LatLng(latitude, longitude);
				} else {
					// With no stored fix yet, the map starts at the defaults until
					// mLocationListener delivers one.
					loc = new LatLng(defaultLatitude, defaultLongitude);
				}

			} else {
				// 來自外部的位置資訊
				loc = new LatLng(Activity_Home.getLocation2.ll, Activity_Home.getLocation2.yy);

			}

		} else {
			Toast.makeText(mContext, "沒有網路及定位服務", Toast.LENGTH_SHORT).show();

			// 來自外部的位置資訊
			loc = new LatLng(Activity_Home.getLocation2.ll, Activity_Home.getLocation2.yy);

		}
		// Zoom 16 is used here, in noPermission and in changeMap, so every recentre ends at the
		// same zoom.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));
		changeMap();
		setAddress();
	}

	/**
	 * Stops the updates getCurrentLocation asked for when no fix has come, as the panel is dropped.
	 */
	public void removeLocationUpdates() {
		// Safe to call even if no updates were requested; it just unregisters the listener.
		mLocationManager.removeUpdates(mLocationListener);
	}

	public void noPermission() {
		// Centres on the defaults, which are the starting constants unless a fix has already
		// arrived.
		loc = new LatLng(defaultLatitude, defaultLongitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));
		changeMap();
		setAddress();

	}

	/**
	 * Returns quietly before the map is ready. Otherwise it wipes every marker and circle and
	 * redraws one of each, so only the current centre is shown.
	 */
	private void changeMap() {
		if (map == null)
			return;

		// With mode position 1 (250) and time position 2 (15), the radius is 250 × 15 = 3750
		// metres; the defaults give 50 × 5 = 250.
		double radius = typeRadius * timeMinutes; // 半徑
		map.clear();
		MarkerOptions makerOptions = new MarkerOptions();

		try {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));

			makerOptions.position(loc);    // 標記的地點
			makerOptions.draggable(true);  // 設成可拖曳
			makerOptions.visible(true);
			makerOptions.anchor(0.5f, 0.5f);
			makerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon04_02));
			map.addMarker(makerOptions);

			CircleOptions circleOptions = new CircleOptions()
					.center(loc)           //設置中心點經緯度
					.radius(radius)       //設置半徑
					.fillColor(0x33007FD9)     //設置圓形顏色
					.strokeColor(0x33007FD9)  //設置邊緣顏色
					.strokeWidth(0);           //設置邊緣寬度
			mCircle = map.addCircle(circleOptions);  //在地圖上畫個圓圈
		} catch (Exception e) {
			// Any failure while drawing is only printed, which leaves the map cleared.
			e.printStackTrace();
		}
	}

	/**
	 * Forward-geocodes address and moves the centre to its first match. Empty text does nothing,
	 * and the text field is not rewritten, so the typed text stays.
	 */
	private void getAddressLocation(String address) {

		if (address.length() == 0)
			return;

		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());

		executor.execute(() -> {
			try {
				// Uses the device locale, while the home lookup and setAddress use Traditional
				// Chinese.
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				if (!Geocoder.isPresent()) {
					handler.post(() -> Toast.makeText(mContext, "找不到自訂地址", Toast.LENGTH_SHORT).show());
					return;
				}

				List<Address> addresses = geocoder.getFromLocationName(address, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address addr = addresses.get(0);
					LatLng gps = new LatLng(addr.getLatitude(), addr.getLongitude());
					handler.post(() -> {
						loc = gps;
						changeMap();
						map.animateCamera(CameraUpdateFactory.newLatLng(loc));
					});
				} else {
					handler.post(() -> {
						Log.e("yabe", "Address:" + address);
						Toast.makeText(mContext, "找不到自訂地址", Toast.LENGTH_SHORT).show();
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.post(() -> {
					Toast.makeText(mContext, "網路連線問題，暫時無法取得地址資訊", Toast.LENGTH_SHORT).show();
				});
			}
		});
		executor.shutdown();
	}

	/**
	 * Reverse-geocodes loc on a new thread and puts the first address line into the field, or
	 * clears it when there is no match; errors are only printed.
	 */
	private void setAddress(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder mGeocoder = new Geocoder(mContext, Locale.TRADITIONAL_CHINESE);
				try {
					// loc is read when the thread runs, so a newer centre set in the meantime is
					// the one looked up.
					final List<Address> lstAddress = mGeocoder.getFromLocation(loc.latitude, loc.longitude, 1);
					Handler mapMainHandler = new Handler(Looper.getMainLooper());
					mapMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(lstAddress != null && lstAddress.size() > 0){
								Address address = lstAddress.get(0);
								ET_Address.setText(address.getAddressLine(0));
							}else{
								ET_Address.setText("");
							}
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Fetches the saved home address; with no stored key, no request is made and RB2 keeps its
     * laid-out state.
     */
    public void postMap(){
		SP_Mem_States mSP_search = new SP_Mem_States(mContext);
		String key = mSP_search.getKey();

		if (key.length() == 0)
			return;

        Post_method getMap = new Post_method() {
            @Override
            public void method_OK(String response) {
                if(global.isTesting) Log.e("yabe", "home_add1: " + home_add);
                // RB2 is enabled before parsing; a response without an address field greys it and
                // disables it again.
                RB2.setEnabled(true);
	            RB2.setTextColor(Color.argb(0xFF,0x22,0x22,0x22));
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    home_add = object.getString("address");
                    if(global.isTesting) Log.e("yabe", "home_add2: " + home_add);

                } catch (JSONException e) {
                    RB2.setTextColor(Color.argb(0xFF,0x88,0x88,0x88));
                    RB2.setEnabled(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Each time the timeout prompt is accepted, the request is sent again.
                postMap();  // 再試一次
            }

            @Override
            public void method_Timeout_Cancel() {
            }

            @Override
            public void method_notConnection() {
            }
        };
        new PostJsonApi(mContext,global.ServerIP + "address",new JSONObject(), getMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	public void resetToCurrentLocation() {
		// Checking RB1 runs its listener, so this recentres on the defaults.
		RB1.setChecked(true);
	}

	/**
	 * True only when a and b are exactly equal.
	 */
	public boolean equal(double a, double b) {
		if (a - b == 0) {
			return true;
		} else {
			return false;
		}
	}

	}
