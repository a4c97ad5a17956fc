/*
 * Builds a full-screen overlay on top of the activity where the user picks search areas in one of
 * four ways. Two of them are three-level area and metro trees read from asset JSON, one is a
 * city-then-zone list from another asset, and one is a point with a radius on a map. show()
 * attaches the overlay and takes over the back key. Tapping a row swaps the adapter on a single
 * ListView and records the chosen indices in level_1_position and level_2_position. Picks collect
 * in results3 (trees) or results1 (zones), and every add path refuses a sixth entry. dismiss()
 * hands the list that matches select_type to each registered listener, then removes the overlay
 * and the map fragment.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.apis.geocodingTask;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.Toolkit.keyboard_layout;
import com.dorbeDor.global.global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction reads three asset files on the calling thread and inflates every view except the
 * map, so one instance serves one overlay session.
 */
public class Dialog_Search_Custom_Area{
	LayoutInflater mInflater;	
	/**
	 * MainView is the root handed to the activity. View0 (RL_Main inside it) holds a stack of
	 * children: View1, the kind menu, sits at index 0, and View2 (list) or ViewMAP (map) is pushed
	 * on top. LastView is what dismiss() detaches.
	 */
	ViewGroup MainView, LastView, RootLayout, View0, View1, View2, ViewMAP;
	Activity act;
	
	/**
	 * Depth of the list now shown. Each adapter constructor sets it (baseAdp and SelectAdapter1),
	 * and back handling compares it with topLevel.
	 */
	int menu_level=0;
	/**
	 * Which result dismiss() reports: 1 area, 2 metro, 3 zone list, 4 map. With any other value,
	 * such as the initial 0, no listener is called.
	 */
	int select_type=0;
	/**
	 * results1 holds the zones chosen in zone mode. innodes holds every zone parsed from
	 * Innode.json, currents1 is the source for the zone lists, areaList11 is one entry per city,
	 * and areaList12 is the zones of one city.
	 */
	ArrayList<SelectResultInndo> results1 = new ArrayList<SelectResultInndo>();
	ArrayList<SelectResultInndo> innodes = new ArrayList<SelectResultInndo>();
	ArrayList<SelectResultInndo> currents1 = new ArrayList<SelectResultInndo>();
	ArrayList<SelectResultInndo> areaList11 = new ArrayList<SelectResultInndo>();
	ArrayList<SelectResultInndo> areaList12 = new ArrayList<SelectResultInndo>();
	/**
	 * Every listener here is called once per dismiss(), in the order it was registered.
	 */
	ArrayList<onSelectedListener> Listeners =new ArrayList<onSelectedListener>();
	
	TextView TV_Head, TV_Kind;
	Button BTN_Cancel;
	EditText ET_Address;
	public interface onSelectedListener{
		public void AreaSelected(ArrayList<Select_Result> results);
		public void MetroSelected(ArrayList<Select_Result> results);
		public void InnodeSelected(ArrayList<SelectResultInndo> results);
		public void MapSelected(SelectResultMap SRM);
	}
	
	SelectAdapter1 aaAdapter1;
	baseAdp Adp;
	RelativeLayout.LayoutParams params;
	
	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	public void setOnSeletcedListener(onSelectedListener SL){
		Listeners.add(SL);
	}
	
	GoogleMap map;
	LatLng loc;
	Circle mCircle;
	
	RadioButton RB2, RB3;
	
	/**
	 * areasArr and metrosArr are the "listObj" arrays from the assets, and cheArr points at
	 * whichever tree is being browsed. baseAdp writes its selection flags into these JSON objects,
	 * so reloading the assets is what wipes those flags.
	 */
	JSONArray
	areasArr,
	metrosArr,
	cheArr;
	
	/**
	 * 0 opens on the kind menu. 1 opens straight in the area tree, and pressing back at its first
	 * level closes the overlay.
	 */
	int topLevel = 0;

	public Dialog_Search_Custom_Area(Activity act) {
		this.act = act;
		init();
	}
	/**
	 * jsonObj is never read. The only difference from the other constructor is topLevel = 1.
	 */
	public Dialog_Search_Custom_Area(Activity act, JSONObject jsonObj) {
		this.act = act;
		init();
		topLevel=1;
	}
	
	/**
	 * The assets are parsed before any view exists, so the first adapters always see loaded arrays
	 * when parsing succeeds. params is reused for every addView into View0.
	 */
	private void init(){			
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		init_area();
		init_metro();
		init_innode();
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MainView = (ViewGroup) mInflater.inflate(R.layout.base22, null, false);
		View1 = (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom, null, false);
		View2 = (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_1, null, false);
		
		// View1 goes in first, so it stays at index 0. Back handling treats a child count of 1 as
		// "only the kind menu is left".
		View0 = (ViewGroup) MainView.findViewById(R.id.RL_Main);
		View0.addView(View1, params);
		View1.setFocusable(true);

		((TextView) MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Custom_Area_Title);
		
		TV_Kind = (TextView) View1.findViewById(R.id.TV1);
		
		// The on-screen back button repeats the hardware back logic in show(). It also clears
		// clickMapOk, so leaving the map this way reports a null map result.
		MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				clickMapOk = false;
				// The title-bar OK button exists only for map confirmation, so any back step hides
				// it.
				MainView.findViewById(R.id.IB_OK).setVisibility(View.GONE);
				// Order of checks: if only the menu is left, close. If at topLevel, close. If
				// depth is 3, rebuild level 2 from level_1_position. If depth is 2, rebuild the
				// tree root. Otherwise pop the top view off View0. Example: depth 3 becomes 2,
				// showing cheArr[level_1_position].list_2.
				if(View0.getChildCount()<=1){
					dismiss();
				}else{
					
					if(menu_level==topLevel){
						dismiss();
					}else{
						if(menu_level>1){
							menu_level--;
							switch(menu_level){
							case 1:								
								Adp = new baseAdp(cheArr, 1);
								LV.setAdapter(Adp);
								break;
							case 2:
								try {
									Adp = new baseAdp(cheArr.getJSONObject(level_1_position).getJSONArray("list_2"), 2);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								LV.setAdapter(Adp);
								break;
							}
						}else{	
							View0.removeViewAt(View0.getChildCount()-1);
						}
					}
				}
			}
		});		
		// Map confirm. A typed address overrides the geocoded one in SRM, and clickMapOk makes
		// dismiss() report coordinates instead of null.
		MainView.findViewById(R.id.IB_OK).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(ET_Address.getText().toString().length()!=0){
					SRM.address=ET_Address.getText().toString();
				}
				clickMapOk = true;
				dismiss();
			}
		});			
		LV = (ListView)View2.findViewById(R.id.LV);		
		TV_Head = (TextView) View2.findViewById(R.id.TV1);
		TV_Head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		TV_Head.setPadding(16, 0 , 16 ,0);
		TV_Head.setGravity(Gravity.CENTER_VERTICAL);
		BTN_Cancel = (Button)View2.findViewById(R.id.BTN_Cancel);
		// Clear-all for the list view. Both assets are re-read so every stored JSON flag
		// disappears, and cheArr is pointed at the fresh array for the current mode. resetArr()
		// then rebuilds the visible sub-array from the saved positions, so the user stays on the
		// same level.
		BTN_Cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				init_area();
				init_metro();
				if(select_type == 1){
					cheArr = areasArr;
				}else if(select_type == 2){
					cheArr = metrosArr;
				}
				for(int i = results3.size()-1 ; i >= 0 ; i--) {
					results3.clear();
				}
				if(Adp!=null){
					Adp.resetArr();
					Adp.notifyDataSetChanged();
				}
				// Zone mode keeps its state on the SelectResultInndo objects rather than in JSON,
				// so clearData() is what unflags them.
				if(select_type == 3){
					clearData();
					if(aaAdapter1!=null) aaAdapter1.notifyDataSetChanged();
				}
			}
		});
		// The list view's own OK closes the overlay and reports the current selection.
		View2.findViewById(R.id.IB_OK).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();				
			}		
		});
	}

	/**
	 * Selected tree entries. show() may swap in the caller's list, after which that same list
	 * object is edited in place and later passed back through AreaSelected or MetroSelected.
	 */
	ArrayList<Select_Result> results3 = new ArrayList<Select_Result>();
	
	/**
	 * select_type here is only the starting mode; with topLevel 0 the kind rows set it again when
	 * tapped.
	 */
	public void show(ArrayList<Select_Result> SR, int select_type){
		this.select_type = select_type;
		act.addContentView(MainView, params);
		// The decor view's root is kept so the view that has focus can be found, both here and in
		// dismiss().
		RootLayout =(ViewGroup) act.getWindow().getDecorView().getRootView();
		LastView = MainView;
		try{
			// Back is caught through the view that has focus when the overlay opens. If nothing
			// has focus, View1 takes it, so back is still intercepted. Only ACTION_UP is
			// handled, so one press acts once.
			if (RootLayout.findFocus() == null) {
				View1.setFocusableInTouchMode(true);
				View1.requestFocus();
			}
			RootLayout.findFocus().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
						if(View0.getChildCount()<=1){
							dismiss();		
						}else{
							if(menu_level==topLevel){
								dismiss();
							}else{
								if(menu_level>1){
									menu_level--;
									switch(menu_level){
									case 1:								
										Adp = new baseAdp(cheArr, 1);
										LV.setAdapter(Adp);
										break;
									case 2:
										try {
											Adp = new baseAdp(cheArr.getJSONObject(level_1_position).getJSONArray("list_2"), 2);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										LV.setAdapter(Adp);
										break;
									}
								}else{	
									View0.removeViewAt(View0.getChildCount()-1);
								}
							}
						}
						// Consuming back on key-up stops the activity from handling the same
						// press. Other keys return false and pass through.
						return true;
					}else{
						return false;
					}					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
				
		// A null SR keeps the list already held, which starts out empty.
		if(SR!=null){
			results3 = SR;
		}			
		
		// topLevel 0 shows the kind menu and wires its rows. Otherwise the area tree is shown at
		// once with select_type left as passed in.
		if(topLevel == 0){
			reset();	
		}else{
			menu_level = 1;
			LV.setBackgroundColor(Color.rgb(255, 255, 255));	
			cheArr=areasArr;
			TV_Kind.setText(R.string.Search_Custom_Area_Title);
			// firstAdd is shared with showSelect3(), so the ListView gets exactly one footer
			// whichever path runs first.
			if(firstAdd){
				firstAdd=false;
				LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewFooter = inflater.inflate(R.layout.footer, null, false);
				LV.addFooterView(viewFooter, null, false);
			}				
			// Removing first means addView never sees a view that already has a parent, which
			// would throw. Removing a view that is not a child leaves View0 unchanged.
			try{
				View0.removeView(View2);	
				View0.addView(View2, params);
			}
			catch(Exception e1){}				
			showSelect3();
		}
		// Runs hideIMErun 500 ms later on the looper of the calling thread.
		new Handler().postDelayed(hideIMErun, 500);
	}
	
	/**
	 * Collapses currents1 to one entry per cityname, keeping the first one seen. Example: zones A1
	 * (city X), A2 (city X), B1 (city Y) give [A1, B1]. The level-1 adapter shows only city names,
	 * so any zone works as the city's representative.
	 */
	private void showSelect() {
		LV.setBackgroundColor(Color.rgb(255, 255, 255));		
		areaList11 = new ArrayList<SelectResultInndo>();
		for(SelectResultInndo s: currents1){
			boolean hasAdd=false;
			for(SelectResultInndo s1: areaList11){
				if(s.cityname.equals(s1.cityname)){
					hasAdd=true;
				}
			}
			if(!hasAdd){
				areaList11.add(s);
			}
		}		
		aaAdapter1 = new SelectAdapter1(areaList11,1);
		LV.setAdapter(aaAdapter1);
		aaAdapter1.notifyDataSetChanged();
		View0.removeView(View2);
		View0.addView(View2, params);
	}
	/**
	 * Always starts at the root of cheArr. The baseAdp constructor resets menu_level to 1.
	 */
	private void showSelect3() {
		Adp = new baseAdp(cheArr, 1);	
		if(firstAdd){
			firstAdd=false;
			LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewFooter = inflater.inflate(R.layout.footer, null, false);
			LV.addFooterView(viewFooter, null, false);
		}
		LV.setAdapter(Adp);
		try{
			View0.removeView(View2);			
			View0.addView(View2, params);
			}
			catch(Exception e){}	
	}
	/**
	 * postMap() starts first because its reply decides whether the home option RB2 is usable.
	 * ViewMAP and its listeners are created only once, and later calls reuse them.
	 */
	private void showMap(){
		postMap();	
		MainView.findViewById(R.id.IB_OK).setVisibility(View.VISIBLE);
		if (ViewMAP==null){
			// The address is geocoded when the keyboard hides, but only if it was shown since the
			// last lookup. The flag stops one shown and hidden cycle from producing two requests.
			ViewMAP= (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_map, null,false);		
			((keyboard_layout)ViewMAP.findViewById(R.id.keyboard_layout)).setOnSoftKeyboardListener(new keyboard_layout.OnSoftKeyboardListener() {
				@Override
				public void onShown() {
					canGetAddressLocation = true;
				}
				
				@Override
				public void onHidden() {	
					if(canGetAddressLocation){
					canGetAddressLocation=false;
					Layout_Search_Custom.adressStr = ET_Address.getText().toString();
					getAddressLocation(Layout_Search_Custom.adressStr);
					}
				}
			});
			// A click listener makes ViewMAP clickable, so taps on empty areas are consumed and do
			// not reach the list or menu under it in View0.
			ViewMAP.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {				
				}			
			});
			ET_Address = (EditText) ViewMAP.findViewById(R.id.ET);
			// The address field is editable only in custom mode (RB3); the other modes fill it
			// from reverse geocoding.
			ET_Address.setEnabled(false);
			ET_Address.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter hides the keyboard, stores the text in the shared
					// Layout_Search_Custom.adressStr and geocodes it.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						new hideIME(act);
						Layout_Search_Custom.adressStr = ET_Address.getText().toString();
						getAddressLocation(Layout_Search_Custom.adressStr);					
						return true;
					}else{
						return false;
					}
				}
			});
			RadioButton RB1 = (RadioButton) ViewMAP.findViewById(R.id.RB1);
			RB1.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Uses getLocation2's stored coordinates, and only when a location exists.
					if(getLocation2.location!=null&&isChecked){
						loc = new LatLng(getLocation2.ll, getLocation2.yy);
						changeMap();
						map.animateCamera(CameraUpdateFactory.newLatLng(loc));
						setAddress();
						ET_Address.setEnabled(false);
					}
				}
			});
			RB2 = (RadioButton) ViewMAP.findViewById(R.id.RB2);			
			RB2.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// 0 means the home address has not been geocoded yet (see postMap), so the
					// option does nothing until both values are set.
					if(home_lon!=0 && home_lat!=0&&isChecked){
						loc = new LatLng(home_lat, home_lon);
						changeMap();
						map.animateCamera(CameraUpdateFactory.newLatLng(loc));
						setAddress();
						ET_Address.setEnabled(false);
					}
				}
			});
			RB3 = (RadioButton) ViewMAP.findViewById(R.id.RB3);
			RB3.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Restores the last address typed anywhere through
					// Layout_Search_Custom.adressStr and centres the map on it. With nothing
					// stored, the field is emptied.
					if(isChecked){
						ET_Address.setEnabled(true);
						if(Layout_Search_Custom.adressStr.length()!=0){
							ET_Address.setText(Layout_Search_Custom.adressStr);
							getAddressLocation(Layout_Search_Custom.adressStr);
						}
						else{
							ET_Address.setText("");
						}
					}
				}
			});								
		}
		
		// If ViewMAP is still attached, the exception is logged and the existing map view stays as
		// it is.
		try{
		View0.addView(ViewMAP,params);
		}catch (IllegalStateException ex){
			ex.printStackTrace();
		}
		// The map arrives through getMapAsync. Until it has, map is null and the map-dependent steps
		// below skip or fail inside their try blocks.
		((MapFragment) act.getFragmentManager().findFragmentById(R.id.Map)).getMapAsync(new OnMapReadyCallback() {
			// Tapping the map moves the pin there and switches to custom mode, so the field shows
			// the tapped point's address.
			@Override
			public void onMapReady(GoogleMap googleMap) {
			map = googleMap;
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					loc=point;
					changeMap();
					map.animateCamera(CameraUpdateFactory.newLatLng(loc));
					RB3.setChecked(true);
					setAddress();					
				}
			});
			}
		});
	
		// The spinners are rebound on every showMap(). A fresh adapter returns the selection to
		// the first item, which resets t1 and t2 to their defaults.
		Spinner type = (Spinner) ViewMAP.findViewById(R.id.SPN_Type);
		Spinner time = (Spinner) ViewMAP.findViewById(R.id.SPN_Time);
		ArrayAdapter<CharSequence> atype = ArrayAdapter.createFromResource(act, R.array.Map_Type, R.layout.spinner1);
		atype.setDropDownViewResource(R.layout.spinner_dropdown);
		type.setAdapter(atype);
		type.setOnItemSelectedListener(new OnItemSelectedListener() {
		   @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			// t1 by type index: 1 gives 250, 2 gives 300, anything else 50. SRM.cType stores the
			// index plus one. Example: index 2 with time index 3 makes a circle of 300 × 30 = 9000
			// m.
			switch (arg2){
				case 1:
					t1 = 250;
					break;
				case 2:
					t1 = 300;
					break;
				default:
					t1 = 50;
					break;
			}
			SRM.cType=arg2+1;

			changeMap();
		   }

		   @Override
		   public void onNothingSelected(AdapterView<?> arg0) {
		   }
		});

		ArrayAdapter<CharSequence> atime = ArrayAdapter.createFromResource(act, R.array.Map_Time, R.layout.spinner1);
		atime.setDropDownViewResource(R.layout.spinner_dropdown);
		time.setAdapter(atime);
		time.setOnItemSelectedListener(new OnItemSelectedListener() {
		   @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// t2 by time index: 1→10, 2→15, 3→30, 4→40, 5→50, 6→60, otherwise 5. SRM.roundMin
				// stores the index plus one.
				switch (arg2){
					case 1:
						t2 = 10;
						break;
					case 2:
						t2 = 15;
						break;
					case 3:
						t2 = 30;
						break;
					case 4:
						t2 = 40;
						break;
					case 5:
						t2 = 50;
						break;
					case 6:
						t2 = 60;
						break;
					default:
						t2 = 5;
						break;
					
				}
			SRM.roundMin=arg2+1;

			changeMap();
		   }

		   @Override
		   public void onNothingSelected(AdapterView<?> arg0) {
		   }
		});

		// loc is set before the camera call, so even if that call fails, changeMap() and
		// setAddress() still work from the current location.
		try{
		loc = new LatLng(getLocation2.ll, getLocation2.yy);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));	
		}catch(Exception e){}
		changeMap();
		setAddress();	
	}
	/**
	 * POSTs an empty JSON object to ServerIP + "address". On success it enables RB2 and geocodes
	 * the returned "address" in the background into home_lat and home_lon. A reply with no
	 * "address" greys out and disables RB2. On timeout the user may retry, which posts again;
	 * cancelling or having no connection closes the whole overlay.
	 */
	private void postMap() {
		Post_method PM = new Post_method(){									
			@Override
			public void method_OK(String result){
				RB2.setEnabled(true);
				RB2.setTextColor(Color.argb(255, 34, 34, 34));
				try {
					JSONObject jsonObject = new JSONObject(result);
					home_add = jsonObject.getString("address");
					new geocodingTask(home_add){					
							@Override
							public void getLocation(JSONObject jsonObj) {
								if(jsonObj!=null)
								try {
									home_lat=jsonObj.getDouble("lat");
									home_lon=jsonObj.getDouble("lng");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (JSONException e) {
					RB2.setTextColor(Color.argb(255, 136, 136, 136));
					RB2.setEnabled(false);
					e.printStackTrace();
				}
			}			
			@Override
			public void method_Timeout_OK(){
				postMap();			
			}			
			@Override
			public void method_Timeout_Cancel(){
				dismiss();
			}
			@Override
			public void method_notConnection(){
				dismiss();
			}
		};
		new PostJsonApi(act, global.ServerIP+"address", new JSONObject(), PM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}

	/**
	 * The circle radius in metres is t1 × t2. The defaults give 50 × 5 = 250 m.
	 */
	double t1=50;
	double t2=5;	
	/**
	 * Does nothing until the map is ready. Each call clears every overlay and redraws one marker
	 * and one circle at loc, recentred at zoom 16, so there is never more than one pin. Failures
	 * inside are logged.
	 */
	private void changeMap(){
		if (map!=null){
			double radiusInMeters = t1*t2;
			map.clear();
			MarkerOptions markerOpt = new MarkerOptions();

			try{
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));

				markerOpt.position(loc);
				markerOpt.draggable(true);
				markerOpt.visible(true);
				markerOpt.anchor(0.5f, 0.5f);
				markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon04_02));
				map.addMarker(markerOpt);
				
				// Fill and stroke share one translucent colour, and with stroke width 0 only the
				// fill shows.
				int strokeColor = 0x33007FD9;
				int shadeColor = 0x33007FD9;

				CircleOptions circleOptions = new CircleOptions()
					.center(loc)
					.radius(radiusInMeters)
					.fillColor(shadeColor)
					.strokeColor(strokeColor)
					.strokeWidth(0);
				mCircle = map.addCircle(circleOptions);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Restores the four kind rows to their unselected look and wires each one to a mode. Tapping a
	 * different mode than the current one clears the previous selection first; tapping the same
	 * mode keeps it.
	 */
	private void reset() {
		((ImageView) View1.findViewById(R.id.IV_Next2)).setImageResource(R.drawable.btn02_05_normal);
		((ImageView) View1.findViewById(R.id.IV_Next3)).setImageResource(R.drawable.btn02_05_normal);
		((ImageView) View1.findViewById(R.id.IV_Next4)).setImageResource(R.drawable.btn02_05_normal);
		((ImageView) View1.findViewById(R.id.IV_Next5)).setImageResource(R.drawable.btn02_05_normal);		
		View1.findViewById(R.id.RL2).setBackgroundColor(Color.rgb(255, 255, 255));
		View1.findViewById(R.id.RL3).setBackgroundColor(Color.rgb(255, 255, 255));
		View1.findViewById(R.id.RL4).setBackgroundColor(Color.rgb(255, 255, 255));
		View1.findViewById(R.id.RL5).setBackgroundColor(Color.rgb(255, 255, 255));
		MainView.findViewById(R.id.RL2).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(select_type != 1)clearData();
				select_type = 1;
				cheArr=areasArr;
				TV_Kind.setText(R.string.Search_Custom_Area_Title);	
				showSelect3();					
			}
		});
		MainView.findViewById(R.id.RL3).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(select_type != 2)clearData();
				select_type =2;
				cheArr=metrosArr;
				TV_Kind.setText(R.string.Search_Custom_Metro_Title);
				showSelect3();				
			}
		});
		MainView.findViewById(R.id.RL4).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(select_type != 3)clearData();
				select_type = 3;
				// currents1 becomes the same list object as innodes, so isSelected flags stay on
				// those shared objects between visits.
				currents1=innodes;
				TV_Kind.setText(R.string.Search_Custom_Inndo_Title);
				showSelect();					
			}
		});		
		MainView.findViewById(R.id.RL5).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {				
				if(select_type != 4)clearData();
				select_type = 4;
				TV_Kind.setText(R.string.Search_Custom_Map_Title);
				showMap();	
			}
		});
	}

	/**
	 * Zone state is cleared only when currents1 has entries: results1 is emptied and each zone's
	 * flags are reset. results3 is always emptied.
	 */
	private void clearData(){
		if(currents1.size() >0) {
			for(int i = results1.size()-1 ; i >= 0 ; i--) {
				results1.remove(i);
			}
			for(SelectResultInndo sr : currents1){
				sr.isSelected = false;
				sr.isAllSelected = false;
			}
		}
		for(int i = results3.size()-1 ; i >= 0 ; i--) {
			results3.clear();
		}
	}
	
	/**
	 * Each listener gets exactly one callback, chosen by select_type. In map mode it gets SRM with
	 * coordinates only after OK with a known loc; otherwise SRM is set to null and null is passed
	 * on.
	 */
	public void dismiss() {
		for(onSelectedListener SL : Listeners){
			switch(select_type){
			case 1://area
				SL.AreaSelected(results3);
				break;
			case 2://metro
				SL.MetroSelected(results3);
				break;
			case 3://inndo
				SL.InnodeSelected(results1);
				break;
			case 4://map
				if(clickMapOk&&loc!=null){
					SRM.x=loc.latitude;
					SRM.y=loc.longitude;
					SL.MapSelected(SRM);
				}else{
					SRM = null;
					SL.MapSelected(SRM);
				}			
				break;
			}
		}
		// The back handler is replaced with one that returns false, so the view still holding
		// focus stops intercepting back once the overlay is gone.
		try{RootLayout.findFocus().setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
						return false;
						}
					});
		}catch(Exception e){e.printStackTrace();}
	
		// The map fragment is registered with the activity's fragment manager, so detaching views
		// alone would leave it registered. It is removed there explicitly.
		MapFragment f = ((MapFragment) act.getFragmentManager().findFragmentById(R.id.Map));
		if(f!=null){
			act.getFragmentManager().beginTransaction().remove(f).commit();
		}
	
		// Listeners have already run by this point, so they see the selection before the overlay
		// leaves the screen.
		ViewGroup parent = (ViewGroup) LastView.getParent();
		if (parent != null) {
			parent.removeView(LastView);
		}
	}
                    
	ListView LV;	
	/**
	 * Reads the whole asset line by line into one string and takes its "listObj" array. On failure
	 * the error is logged and areasArr keeps its earlier value, which is null on the first call.
	 */
	private void init_area() {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = act.getAssets().open("location_ex.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}			
			in.close();
			areasArr = new JSONObject(buf.toString()).getJSONArray("listObj");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same loading steps as init_area(), for the metro asset.
	 */
	private void init_metro() {
		try {			
			StringBuilder buf = new StringBuilder();
			InputStream json = act.getAssets().open("location_metro.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();			
			metrosArr = new JSONObject(buf.toString()).getJSONArray("listObj");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects "city" to hold entries keyed "0" to "17", each with a "cityname" and a "listarr" of
	 * zones. Each zone becomes one SelectResultInndo tagged with its city. A missing key ends the
	 * loop, and cities already parsed stay in innodes.
	 */
	private void init_innode() {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream json;           
			json = act.getAssets().open("Innode.json");
			
			
	       BufferedReader in =
	           new BufferedReader(new InputStreamReader(json, "UTF-8"));
	       String str;

	       while ((str = in.readLine()) != null) {
	           buf.append(str);
	       }

	       in.close();
	       
	       String data = new JSONObject(buf.toString()).getString("city");
	       // The count of 18 is fixed, not read from the data.
	       for(int i=0;i<18;i++){
		       String data2 = new JSONObject(data).getString(String.valueOf(i));
		       String cityname ;
		       cityname = new JSONObject(data2).getString("cityname");
		       data2=new JSONObject(data2).getString("listarr");
		       JSONArray dataArray2 = new JSONArray(data2); 
		       
		       for(int j=0;j<dataArray2.length();j++){
		    	   SelectResultInndo tmpOject = new SelectResultInndo();
		    	   tmpOject.cityname = cityname;
		    	   tmpOject.ind_zone_name = dataArray2.getJSONObject(j).getString("ind_zone_name");
		    	   tmpOject.ind_zone_code = dataArray2.getJSONObject(j).getString("ind_zone_code");
		    	   innodes.add(tmpOject);
		       }		       	       
	       }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
			
	/**
	 * Geocodes text in the background and recentres the map when a result arrives; a null result
	 * changes nothing. If "lat" is missing, the exception skips "lng" too, so loc becomes (0, 0).
	 */
	private void getAddressLocation(String Address){
		new geocodingTask(Address){
				@Override
				public void getLocation(JSONObject jsonObj) {
					if(jsonObj!=null){
						double y = 0, x = 0;							
						try {
							y=jsonObj.getDouble("lat");
							x=jsonObj.getDouble("lng");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loc=new LatLng(y, x);
						changeMap();
						map.animateCamera(CameraUpdateFactory.newLatLng(loc));
					}
				}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
	}
	
	/**
	 * Reverse-geocodes loc on a new thread, because Geocoder blocks. The address line is posted
	 * back to the main looper before it touches the EditText. No match clears the field, and an
	 * IOException leaves it unchanged.
	 */
	private void setAddress(){
		new Thread(new Runnable() {
			public void run() {
				Geocoder gc = new Geocoder(act,Locale.TRADITIONAL_CHINESE);
				try {
					final List<Address> lstAddress = gc.getFromLocation(loc.latitude, loc.longitude, 1);
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							if(lstAddress != null && lstAddress.size()>0){
								ET_Address.setText(lstAddress.get(0).getAddressLine(0));
							}
							else{
								ET_Address.setText("");
							}
						}
					});
					
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();	
				}
				
			}
		}).start();				
	}
	
	/**
	 * One adapter per level of the area or metro tree. Level 1 rows use "level_1_name" and
	 * "list_2", level 2 rows use "level_2_name", "list_3", "code" and "menu_code", and level 3
	 * rows use "level_3_name". Selection flags (isSelect2, isAllSelect2, isSelect3, isAllSelect3)
	 * are written into these JSON objects, and results3 is the list reported back.
	 */
	public class baseAdp extends BaseAdapter {
		JSONArray jsonArr;
		int level;
			
		public baseAdp(JSONArray jsonArr, int level) {
			this.level = level;
			this.jsonArr = jsonArr;
			// Creating an adapter is what moves menu_level, so every drill-down and back step
			// tracks depth by building a new baseAdp.
			menu_level=level;
		}
		
		/**
		 * Rebuilds jsonArr from the current cheArr using the saved positions. Clear-all calls it
		 * after reloading the assets, so the adapter shows the fresh, unflagged objects at the
		 * same depth.
		 */
		public void resetArr(){
			switch (level) {
			case 1:
				jsonArr=cheArr;
				break;
			case 2:
				try {
					jsonArr = cheArr.getJSONObject(level_1_position).getJSONArray("list_2");
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				break;
			case 3:
				try {
					jsonArr=cheArr.getJSONObject(level_1_position)
									.getJSONArray("list_2")
									.getJSONObject(level_2_position)
									.getJSONArray("list_3");					
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				break;
			}
		}

		@Override
		public int getCount() {
			return jsonArr.length();
		}
		
		@Override
		public Object getItem(int arg0) {
			// Rows are read straight from jsonArr in getView(), so the ListView item lookups are
			// not used.
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there
			// is no need to reinflate it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_search, parent, false);
				
				holder = new ViewHolder();
				holder.RL = (RelativeLayout) convertView.findViewById(R.id.RL);				
				holder.TV = (TextView) convertView.findViewById(R.id.TV);
				holder.IB = (ImageButton) convertView.findViewById(R.id.IB_Check);
				holder.IV = (ImageView) convertView.findViewById(R.id.IV_Next);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			


			// Views are recycled, so every bind first resets the row to white, with no check and
			// no arrow, before the level-specific state is applied.
			holder.IV.setVisibility(View.INVISIBLE);
			holder.IB.setVisibility(View.INVISIBLE);
			holder.IB.setBackgroundResource(R.drawable.icon05_02);					
			holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));

			switch(level){
			// A parent row is highlighted when any selection shares its level_1_name. Tapping it
			// drills into its list_2 and records level_1_position for the later steps.
			case 1:		
			try {
				holder.IV.setVisibility(View.VISIBLE);
				holder.TV.setText(jsonArr.getJSONObject(position).getString("level_1_name"));
				for(int i=0;i<results3.size();i++){				
					if(results3.get(i).level_1_name.equals(jsonArr.getJSONObject(position).getString("level_1_name"))){
						holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));					
						break;
					}					
				}
				
				holder.RL.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						try {
							Adp = new baseAdp(jsonArr.getJSONObject(position).getJSONArray("list_2"),2);
							level_1_position=position;
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						LV.setAdapter(Adp);
					}
				});							
			} catch (JSONException e) {
				e.printStackTrace();
			}									
			break;
			case 2:	
				try {
					holder.TV.setText(jsonArr.getJSONObject(position).getString("level_2_name"));
					// Entries that have a list_3 are categories. If index 0 carries an active
					// isAllSelect2, they show as unchecked and are dropped from results3 while
					// binding. Otherwise they show an arrow and are highlighted when a selection
					// has the same level_2_name.
					if(jsonArr.getJSONObject(position).getJSONArray("list_3").length()!=0){
						if(jsonArr.getJSONObject(0).has("isAllSelect2")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect2")){
								holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
								holder.IB.setBackgroundResource(R.drawable.icon05_02);
								holder.IB.setVisibility(View.VISIBLE);
								jsonArr.getJSONObject(position).put("isSelect2", false);
							
								for(int i=0;i<results3.size();i++){				
									if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
										results3.remove(i);
										break;
									}
								}
						}else{
							holder.IV.setVisibility(View.VISIBLE);
							for(int i=0;i<results3.size();i++){				
								if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
									holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));							
									jsonArr.getJSONObject(position).put("isSelect2", true);
								}
							}
						}			
						
					}
					// 當第二層假資料時
					else if(jsonArr.getJSONObject(0).has("isAllSelect2")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect2")){
								
								// These are leaf entries while index 0's "select all" is active.
								// Index 0 shows the checked icon; every other row shows unchecked
								// and has any matching selection removed from results3, so
								// choosing "all" drops the individual picks.
								if(position!=0){
									holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
									holder.IB.setBackgroundResource(R.drawable.icon05_02);
									holder.IB.setVisibility(View.VISIBLE);
									jsonArr.getJSONObject(position).put("isSelect2", false);
										
									for(int i=0;i<results3.size();i++){				
										if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
											results3.remove(i);
											break;
										}
									}						
								}

								else{
									holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
									holder.IB.setBackgroundResource(R.drawable.icon05_01);
									holder.IB.setVisibility(View.VISIBLE);
									jsonArr.getJSONObject(position).put("isAllSelect2", true);	
								}
							}else{
								// Otherwise the flags are rebuilt from results3 by name: index 0
								// sets isAllSelect2 and the others set isSelect2. This lets a list
								// passed into show() restore the checks.
								for(int i=0;i<results3.size();i++){				
									if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
										//目前有選 顯示icon
										if(position == 0){
											holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
											holder.IB.setBackgroundResource(R.drawable.icon05_01);
											holder.IB.setVisibility(View.VISIBLE);
											jsonArr.getJSONObject(position).put("isAllSelect2", true);
										}else{
											holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
											holder.IB.setBackgroundResource(R.drawable.icon05_01);
											holder.IB.setVisibility(View.VISIBLE);
											jsonArr.getJSONObject(position).put("isSelect2", true);
										}
									}
								}
							}		
					holder.RL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							// For a leaf while "all" is active, only a tap on index 0 does
							// anything, and it turns "all" off. Otherwise a tap toggles the entry
							// off, shows the limit dialog once 5 are held, or adds a
							// Select_Result. Categories drill into list_3 unless "all" is active.
							try {
								//沒有第二層
								if(jsonArr.getJSONObject(position).getJSONArray("list_3").length()==0){
									//有全選
									if(jsonArr.getJSONObject(0).has("isAllSelect2")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect2")){
										if(position == 0){
											jsonArr.getJSONObject(position).put("isAllSelect2", false);									
											for(int i=0;i<results3.size();i++){				
												if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
													results3.remove(i);
													break;
												}
											}
										}
									}else{
										//目前是有選擇的!
									if(jsonArr.getJSONObject(position).getBoolean("isSelect2")){
										jsonArr.getJSONObject(position).put("isSelect2", false);
										for(int i=0;i<results3.size();i++){				
											if(results3.get(i).level_2_name.equals(jsonArr.getJSONObject(position).getString("level_2_name"))){
												results3.remove(i);
												break;
											}
										}
									}
									//目前是沒有選擇的
									else if(results3.size()>=5){
										//顯示dialog
										showDialog();
									}
									else{
										// Index 0 acts as the "all" entry of the level, so it gets
										// isAllSelect2 rather than isSelect2.
										if(position == 0){
											jsonArr.getJSONObject(position).put("isAllSelect2", true);
										}else{
											jsonArr.getJSONObject(position).put("isSelect2", true);
										}
										Select_Result result = new Select_Result();
										result.code=jsonArr.getJSONObject(position).getString("code");
										result.level_1_name=cheArr.getJSONObject(level_1_position).getString("level_1_name");
										result.level_2_name=jsonArr.getJSONObject(position).getString("level_2_name");
										result.Title=jsonArr.getJSONObject(position).getString("level_2_name");
										result.menu_code=jsonArr.getJSONObject(position).getString("menu_code");
										results3.add(result);
									}
									}
									// Rebinding rows reapplies the flags and updates the count
									// shown in the header.
									notifyDataSetChanged();
								}else if(jsonArr.getJSONObject(0).has("isAllSelect2")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect2")){
									// do nothing 
								}else{
									Adp = new baseAdp(jsonArr.getJSONObject(position).getJSONArray("list_3"),3);
									level_2_position=position;
									LV.setAdapter(Adp);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}				
					});							
				} catch (JSONException e) {
					e.printStackTrace();
				}					
				break;		
			case 3:
				try {					
					holder.TV.setText(jsonArr.getJSONObject(position).getString("level_3_name"));
					
					// Level 3 follows the same rules, keyed on isAllSelect3 at index 0. With "all"
					// active, the other rows show unchecked and their selections are removed while
					// binding.
					if(jsonArr.getJSONObject(0).has("isAllSelect3")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect3")){
						if(position != 0){
							holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
							holder.IB.setBackgroundResource(R.drawable.icon05_02);
							holder.IB.setVisibility(View.VISIBLE);
							jsonArr.getJSONObject(position).put("isSelect3", false);
								
							for(int i=0;i<results3.size();i++){				
								if(results3.get(i).level_3_name.equals(jsonArr.getJSONObject(position).getString("level_3_name"))){
									results3.remove(i);
									break;
								}
							}						
						}
						else{
						holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
						holder.IB.setBackgroundResource(R.drawable.icon05_01);
						holder.IB.setVisibility(View.VISIBLE);
						jsonArr.getJSONObject(position).put("isAllSelect3", true);
						}
					}else{
						for(int i=0;i<results3.size();i++){				
							if(results3.get(i).level_3_name.equals(jsonArr.getJSONObject(position).getString("level_3_name"))){
								holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
								holder.IB.setBackgroundResource(R.drawable.icon05_01);
								holder.IB.setVisibility(View.VISIBLE);
								jsonArr.getJSONObject(position).put("isSelect3", true);
							}
						}
					}
					
					holder.RL.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {		
							try {
								// Same tap order as the level-2 leaves: turn "all" off via index
								// 0, deselect, refuse past 5, or add.
								if(jsonArr.getJSONObject(0).has("isAllSelect3")&&jsonArr.getJSONObject(0).getBoolean("isAllSelect3")){
									if(position == 0){
										jsonArr.getJSONObject(position).put("isAllSelect3", false);
										for(int i=0;i<results3.size();i++){				
											if(results3.get(i).level_3_name.equals(jsonArr.getJSONObject(position).getString("level_3_name"))){
												results3.remove(i);
												break;
											}
										}
									}
								}
								//目前是有選擇的!
								else if(jsonArr.getJSONObject(position).getBoolean("isSelect3")){
									jsonArr.getJSONObject(position).put("isSelect3", false);
									for(int i=0;i<results3.size();i++){				
										if(results3.get(i).level_3_name.equals(jsonArr.getJSONObject(position).getString("level_3_name"))){
											results3.remove(i);
											break;
										}
									}
								}
								//目前是沒有選擇的
								else if(results3.size()>=5){
									//顯示dialog
									showDialog();
								}
								else{
									// Index 0 becomes "all" only when its object already has an
									// isAllSelect3 key; otherwise it is treated as an ordinary
									// entry.
									if(position == 0&&jsonArr.getJSONObject(position).has("isAllSelect3"))
										jsonArr.getJSONObject(position).put("isAllSelect3", true);
									else
										jsonArr.getJSONObject(position).put("isSelect3", true);
									Select_Result result = new Select_Result();
									result.code=jsonArr.getJSONObject(position).getString("code");
									// The level-1 and level-2 names are read from cheArr through
									// the saved positions, so those positions must match the path
									// taken to this list.
									result.level_1_name=cheArr.getJSONObject(level_1_position).getString("level_1_name");
									result.level_2_name=cheArr.getJSONObject(level_1_position).getJSONArray("list_2")
																												  .getJSONObject(level_2_position).getString("level_2_name");
									result.level_3_name=jsonArr.getJSONObject(position).getString("level_3_name");
									result.Title=jsonArr.getJSONObject(position).getString("level_3_name");
									result.menu_code=jsonArr.getJSONObject(position).getString("menu_code");
									results3.add(result);
								}
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}				
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}										
				break;		
			}
				
			// The header shows the count in an accent colour between two resource strings, with
			// small text through HTML. It is rewritten on every row bind, and Cancel appears only
			// while something is selected.
			final String st0 = "<small><font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count1)+"</font>";
			final String st2 = "<font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count2)+"</font></small>";
			final String st1 = "<font color=#e40077> " + results3.size() + " </font>";

			TV_Head.setText(Html.fromHtml(st0 + st1 + st2));			
			BTN_Cancel.setVisibility(results3.size()>0?View.VISIBLE:View.INVISIBLE);		
			
			return convertView;
			
		}
		
		class ViewHolder {
			RelativeLayout RL;
			TextView TV;
			ImageButton IB;
			ImageView IV;
		}
	}

	/**
	 * Set when drilling down and read by resetArr(), by the back handlers and when results are
	 * built.
	 */
	int level_1_position;
	int level_2_position;
	
	/**
	 * Zone lists: level 1 shows one row per city, level 2 shows that city's zones. Selection lives
	 * in results1 and in each object's isSelected flag.
	 */
	class SelectAdapter1 extends ArrayAdapter<SelectResultInndo> {
		private static final int mResource = R.layout.listview_search;
		private int level;
		
		public SelectAdapter1(List<SelectResultInndo> items, int level) {
			super(act, mResource, items);
			this.level = level;
			menu_level=level;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(mResource, parent, false);
				holder = new ViewHolder();
				holder.TV = (TextView) convertView.findViewById(R.id.TV);
				holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);
				holder.IB = (ImageButton) convertView.findViewById(R.id.IB_Check);
				holder.IV = (ImageView) convertView.findViewById(R.id.IV_Next);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SelectResultInndo tmpObject = getItem(position);				

			holder.IV.setVisibility(View.INVISIBLE);
			holder.IB.setVisibility(View.INVISIBLE);
			holder.IB.setBackgroundResource(R.drawable.icon05_02);	
			holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));
			switch(level){
			case 1:		
				holder.IV.setVisibility(View.VISIBLE);				
				holder.TV.setText(tmpObject.cityname);
				// A city row is highlighted when any selected zone belongs to it.
				for(SelectResultInndo sr : results1){				
					if(sr.cityname.equals(tmpObject.cityname)){
						holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));					
					}					
				}

				holder.RL.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// Collects only the tapped city's zones and drops repeated zone names.
						// Other cities are marked as already added so they are skipped.
						areaList12 = new ArrayList<SelectResultInndo>();
						for(SelectResultInndo s: currents1){
							boolean hasAdd=false;
							//是否為這個縣市
							if(s.cityname.equals(tmpObject.cityname)){
								for(SelectResultInndo s1: areaList12){				
									if(s.ind_zone_name.equals(s1.ind_zone_name)){
										hasAdd=true;
									}
								}
							}else{
								hasAdd=true;
							}
							
							if(!hasAdd){
								areaList12.add(s);
							}
						}		
						aaAdapter1 = new SelectAdapter1(areaList12,2);
						LV.setAdapter(aaAdapter1);	
						aaAdapter1.notifyDataSetChanged();
					}
				});					
			break;
			case 2:						
			holder.TV.setText(tmpObject.ind_zone_name);
			holder.RL.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {												
					// Only reachable with select_type 0: index 0 toggles membership in results1
					// without flipping isSelected, titled with the zone name alone. Otherwise
					// zones marked isAllSelected ignore taps, a sixth pick opens the limit dialog,
					// and a pick's Title is cityname followed by zone name, e.g. "X" + "Y" gives
					// "XY".
					boolean isSelected = tmpObject.isSelected;
					//可以全選
					if(position == 0 && select_type==0){
						if(isSelected){
							for(int i = results1.size()-1 ; i >= 0 ; i--) {
								if(results1.get(i).equals(tmpObject)){
									results1.remove(i);
								}
							}
							results1.remove(tmpObject);							
						}else{							
							tmpObject.Title=tmpObject.ind_zone_name;							
							if(results1.size()<5){
								results1.add(tmpObject);
							}
						}
					//single choose
					}else{
						if(tmpObject.isAllSelected){
							return;
						}
						if((results1.size()>=5)&&!tmpObject.isSelected){
							showDialog();
							return;
						}
						else{
							tmpObject.isSelected =!isSelected;		
							if(isSelected){
								for(int i = results1.size()-1 ; i >= 0 ; i--) {
									if(results1.get(i).equals(tmpObject)){
										results1.remove(i);
									}
								}
								results1.remove(tmpObject);
							}
							else{	
								tmpObject.Title=tmpObject.cityname+tmpObject.ind_zone_name;							
								if(results1.size()<5){
									results1.add(tmpObject);
								}							
							}
						}			
					}					
				// aaAdapter1 is always the adapter most recently created, which is the one on
				// screen.
				aaAdapter1.notifyDataSetChanged();												
				}
			});
			break;			
			}

			// isSelected is set again from results1 on every bind, so a row stays marked even if
			// its flag was cleared elsewhere.
			for(SelectResultInndo sr : results1){				
				if(sr.equals(tmpObject)){
					holder.IB.setBackgroundResource(R.drawable.icon05_01);
					tmpObject.isSelected = true;					
				}			
			}
			
			if(tmpObject.isSelected){
				// Selected rows are tinted, with a darker shade for index 0 at level 2 when
				// select_type is 0. The check icon appears only at level 2.
				holder.RL.setBackgroundColor(position == 0&&select_type==0&&level>1?Color.rgb(223, 223, 223):Color.rgb(241, 241, 241));
				holder.IB.setVisibility(level>1?View.VISIBLE:View.INVISIBLE);
			}
								
			final String st0 = "<small><font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count1)+"</font>";
			final String st2 = "<font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count2)+"</font></small>";
			final String st1 = "<font color=#e40077> " + results1.size() + " </font>";

			TV_Head.setText(Html.fromHtml(st0 + st1 + st2));			
			BTN_Cancel.setVisibility(results1.size()>0?View.VISIBLE:View.INVISIBLE);
			
			return convertView;
		}

		class ViewHolder {
			RelativeLayout RL;
			TextView TV;
			ImageButton IB;
			ImageView IV;
		}
	}

	/**
	 * Filled by the geocode in postMap(). 0 means not known yet, which is what RB2 checks.
	 */
	double home_lon=0, home_lat=0;//home經緯度
	String home_add;//home地址
	boolean firstAdd=true;
	/**
	 * Set only by the map OK button and cleared by the back button. dismiss() reports map
	 * coordinates only when it is true.
	 */
	boolean clickMapOk = false;
	/**
	 * Collects the map choice across calls: cType and roundMin from the spinners, address from OK,
	 * x and y from loc in dismiss().
	 */
	SelectResultMap SRM = new SelectResultMap();
		
	Runnable hideIMErun = new Runnable() {
		@Override
		public void run() {
			new hideIME(act);
		}
	};
		
	/**
	 * Set when the soft keyboard opens in the map view and consumed when it closes, so each open
	 * and close cycle geocodes at most once.
	 */
	boolean canGetAddressLocation = false;
	
	/**
	 * One-button notice about the selection limit. maxNumber is its own literal 5, separate from
	 * the size checks in the adapters, so changing the limit means changing both.
	 */
	private void showDialog(){
				Dialog_B dialog = new Dialog_B(act){
					@Override
					protected void ok_BtnkListener() {
						super.ok_BtnkListener();
						dismiss();
					}
				};
				dialog.openTwo(false);
				dialog.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));		
				int maxNumber = 5;
				String meee = String.format("最大搜尋條件%d筆資料",maxNumber);
				dialog.setMessage(meee);
				dialog.setPositiveText(R.string.OK);
				dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
				dialog.show();								
			}
}
