/*
 * Lists the user's weather locations and lets them add or delete entries. Row 0 is always the
 * current location, built from the static CITYNAME and ZONENAME in Layout_Weater_Daily. getData
 * then appends the saved records returned by the server's "weatherperson" list action. NewLocation
 * opens Activity_Weather_Local_City; when that screen sets its static refresh flag, onResume
 * rebuilds the list. A row's delete button opens a confirm dialog, which posts a "del" request
 * through HttpPostHelper. Its reply goes to listener1, which removes the row when the status is
 * "200".
 */
package com.dorbeDor.Weather;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.Tool.Post_method;
import com.dorbeDor.Tool.View_Loading;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Weather_Local extends FragmentActivity{
	static View_Loading view_Loading;
	/**
	 * Spinner shown while getData waits for the server. Each callback except the timeout retry
	 * stops it.
	 */
	View_Loading VL;
	public int FunctionSet = 0;
	private LocationAdapter mLocationAdapter;
	private ArrayList<LocationInfo> mLocationInfoList; 
	private HttpPostHelper mHttpPostHelper;
	private BasicNameValuePair[] mBasicNameValuePair;
	/**
	 * Row whose delete button was tapped last. showDialogDelete reads the row at this index when
	 * the dialog opens.
	 */
	int POS=0;
	/** Row of the delete request whose reply listener1 is handling. */
	LocationInfo deleteTarget;
	
	/**
	 * Handles a delete reply. On status "200" it sets refresh, removes deleteTarget and redraws
	 * the list. The server's msg is toasted whatever the status. Parse errors are only printed,
	 * and the dialog is cancelled in every case.
	 */
	private OnCompleteListener listener1 = new OnCompleteListener() {
		
		@Override
		public void onComplete(String data) {
			try {
				JSONObject jO=new JSONObject(data);
				if( jO.getString("status").equals("200") )
				{
					refresh=true;
					// Removes by object reference rather than index, so the row taken out is the
					// one captured when its dialog opened, even if positions have since shifted.
					mLocationInfoList.remove(deleteTarget);
					mLocationAdapter.notifyDataSetChanged();
				}
				Toast.makeText(Activity_Weather_Local.this, jO.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			deleteDialog.cancel();
		}
	};
	
	/**
	 * This class only ever sets this static flag to true, after a successful delete or after
	 * rebuilding for a newly added city.
	 */
	public static boolean refresh=false;
	@Override
	protected void onResume() {
		super.onResume();
		// Activity_Weather_Local_City sets this flag after an add reply. The list is cleared and
		// the current-location row re-added before getData, because getData only appends and would
		// otherwise duplicate rows.
		if( Activity_Weather_Local_City.refresh ){
			refresh=true;
			mLocationInfoList.clear();
			LocationInfo mLocationInfo=new LocationInfo();
			mLocationInfo.isMyLocation=true;
			mLocationInfo.cityname=Layout_Weater_Daily.CITYNAME;
			mLocationInfo.zonename=Layout_Weater_Daily.ZONENAME;
			mLocationInfoList.add(mLocationInfo);
			getData();
		}
		
		// Consumes the flag so that later resumes do not refetch.
		Activity_Weather_Local_City.refresh=false;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base12);
		init();
	}// end OnCreate
	
	

	@SuppressLint("ClickableViewAccessibility")
	private void init(){
		
		final TextView 		Return = (TextView)findViewById(R.id.Return);
		LinearLayout NewLocation = (LinearLayout)findViewById(R.id.NewLocation);
		ListView listView=(ListView)findViewById(R.id.listView);
		
		
		// The current-location row goes in first so it sits at position 0, the one row the adapter
		// shows without a delete button.
		mLocationInfoList=new ArrayList<LocationInfo>();
		LocationInfo mLocationInfo=new LocationInfo();
		mLocationInfo.isMyLocation=true;
		mLocationInfo.cityname=Layout_Weater_Daily.CITYNAME;
		mLocationInfo.zonename=Layout_Weater_Daily.ZONENAME;
		mLocationInfoList.add(mLocationInfo);

		
		
		Return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		NewLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit of 5 counts the current-location row, so at most four saved locations
				// fit.
				if( mLocationInfoList.size()>=5){
					Toast.makeText( Activity_Weather_Local.this.getApplicationContext(),R.string.Weather_Error_Zone_Over,Toast.LENGTH_LONG).show();
					return;
				}
				startActivity(new Intent(Activity_Weather_Local.this.getApplicationContext() , Activity_Weather_Local_City.class));
			}
		});
		
		mLocationAdapter=new LocationAdapter(this);
		listView.setAdapter(mLocationAdapter);
		getData();
	}

	/**
	 * Posts {"action":"list"} to global.ServerIP + "weatherperson" through PostJsonApi with PM as
	 * its callbacks. On success it appends one LocationInfo per weatherList entry, and it never
	 * clears the list itself.
	 */
	private void getData() {
		Post_method PM = new Post_method() {
			@Override
			public void method_OK(String result) {
				VL.stop();
				try {
					JSONObject jO=new JSONObject(result);
					JSONArray jsonArr = jO.getJSONArray("weatherList");
					for(int i=0;i<jsonArr.length();i++){
						JSONObject jsonObject = jsonArr.getJSONObject(i);

						LocationInfo li = new LocationInfo();
						li.people_id = jsonObject.getString("people_id");
						// record_id is read as a number and stored as a string, because it is
						// later sent as the "recordid" form value on delete.
						li.record_id = jsonObject.getInt("record_id")+"";
						li.cityname=jsonObject.getString("cityname");
						li.zonename=jsonObject.getString("zonename");
						li.zipcode=jsonObject.getString("zipcode");


						mLocationInfoList.add(li);
					}
					// The adapter is notified once, after every entry in the array has been
					// appended.
					mLocationAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A retry after a timeout simply repeats the whole request, which opens a new spinner.
			public void method_Timeout_OK() {
				getData();
			}
			// Cancelling after a timeout, or having no connection, closes the screen.
			public void method_Timeout_Cancel() {
				VL.stop();
				finish();
			}
			public void method_notConnection() {
				VL.stop();
				finish();
			}
		};
		
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("action", "list");
			PostJsonApi pa = new PostJsonApi(this,global.ServerIP+"weatherperson",jsonObject,PM);
			VL = new View_Loading(this);
			// The spinner starts before execute so it is already showing when a callback stops it.
			VL.start();
			pa.execute("");
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Row data. Server rows carry ids and a zipcode. The current-location row only has names and
	 * isMyLocation set, so its ids stay null.
	 */
	class LocationInfo {
		public String people_id;
		public String record_id;
		public String cityname;
		public String zonename;
		public String zipcode;
		public boolean isMyLocation=false;
	}
	
	class LocationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public LocationAdapter(Context context){
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mLocationInfoList.size();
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
			// A new row view is inflated on every call, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.listview_item_location,null,false);
			
			TextView location=(TextView)rowView.findViewById(R.id.location);
			TextView view=(TextView)rowView.findViewById(R.id.degree);
			TextView location_Txt=(TextView)rowView.findViewById(R.id.location_Txt);
			ImageView location_Pin=(ImageView)rowView.findViewById(R.id.location_Pin);
			ImageView delete=(ImageView)rowView.findViewById(R.id.delete);
			
			LocationInfo mLocationInfo=mLocationInfoList.get(pos);
			// Position 0 is the current location: it shows the pin and label and hides the delete
			// button. Every other row shows the delete button instead.
			if( pos == 0 ){
				location_Pin.setVisibility(View.VISIBLE);
				location_Txt.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}else{
				location_Pin.setVisibility(View.INVISIBLE);
				location_Txt.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
			}
			// City and zone names are joined with no separator.
			location.setText(mLocationInfo.cityname+mLocationInfo.zonename);
			
			// Row 0 also gets a listener, with a null record_id, but its delete view is GONE so it
			// cannot be tapped.
			setOnClick(delete,mLocationInfo.record_id,pos);
			
			return rowView;
		}
		
		private void  setOnClick( View v ,  final String ID , final int pos ) {
			v.setOnClickListener(new View.OnClickListener() {	//删除
				@Override
				public void onClick(View v) {
					// POS must be set before showDialogDelete, which reads the row at that index.
					POS=pos;
					showDialogDelete(ID);
				}
			});
			
		}

	}
	
	//Dialog Delete
	Dialog deleteDialog ;
	/**
	 * Captures the target row at POS when the dialog opens, then shows a confirm dialog. Confirm
	 * posts apikey, action "del" and recordid to URLManager.WeatherPerson.
	 */
	private void showDialogDelete(final String ID){  

			final LocationInfo target = mLocationInfoList.get(POS);
			deleteDialog = new Dialog( Activity_Weather_Local.this , R.style.draw_dialog );
			deleteDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );  //透明背景色
			deleteDialog.setContentView(R.layout.dialog_delete);	//設定顯示layout
			Button cancel = (Button) deleteDialog.findViewById(R.id.cancel);
			Button confirm = (Button) deleteDialog.findViewById(R.id.confirm);
			TextView dialog_title = (TextView) deleteDialog.findViewById(R.id.dialog_title);
			dialog_title.setText(R.string.Sure_to_Delete);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.cancel();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBasicNameValuePair=new BasicNameValuePair[3];
					// The API key comes from the key stored by SP_Mem_States.
					mBasicNameValuePair[0]=new BasicNameValuePair("apikey", new SP_Mem_States(Activity_Weather_Local.this).getKey());
					mBasicNameValuePair[1]=new BasicNameValuePair("action", "del");
					mBasicNameValuePair[2]=new BasicNameValuePair("recordid", ID);
					
					mHttpPostHelper=new HttpPostHelper(mBasicNameValuePair,new OnCompleteListener() {
						@Override
						public void onComplete(String data) {
							// deleteTarget is set right before delegating, so listener1 removes
							// the row this dialog was opened for rather than whatever POS holds
							// now.
							deleteTarget=target;
							listener1.onComplete(data);
						}
					});
					mHttpPostHelper.execute(URLManager.WeatherPerson);
					
					// The dialog closes at once without waiting for the reply. listener1 also
					// cancels deleteDialog when the reply arrives.
					deleteDialog.cancel();
				}
			});
			deleteDialog.show();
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
