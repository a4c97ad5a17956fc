/*
 * Shows the weather for one zipcode as a page inside a ViewPager. onCreate reads the zipcode, the
 * page count and this page's position from the arguments. onCreateView inflates the layout, draws
 * one dot per page with this page's dot filled, and posts an "all" request for the zipcode to the
 * server's socialweather path. The response callback fills in current conditions, six daily slots
 * and a list of hourly entries sorted by date and hour. That list and TIME_TOKEN are shared with
 * the touch listener, which slides a six-entry hourly window over the list on vertical swipes.
 */
package com.dorbeDor.Weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.PostJsonApi;
import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutWeatherFragment extends Fragment {
	/**
	 * Zipcode sent in the request; "1" when the fragment has no arguments.
	 */
	String mNum;
	private TextView degree;
	private TextView location;
	TextView weather_Txt;
	TextView degree1, meteorology_icon01, meteorology_icon02,
			meteorology_icon03, meteorology_icon04, meteorology_icon05, meteorology_icon07,
			meteorology_icon09, meteorology_icon10;
	TextView location1;
	private TextView[] chanceofrain = new TextView[6];
	private TextView[] Degree_Range = new TextView[6];
	private ImageView[] Img_W = new ImageView[6];
	private TextView[] week_Txt = new TextView[6];
	private TextView[] chanceofrain_hour = new TextView[6];
	private TextView[] hour_degree = new TextView[6];
	private TextView[] hour = new TextView[6];
	private ImageView[] hour_Icon = new ImageView[6];
	TextView weather_Txt1;
	ImageView IV_Big_Weather;
	/**
	 * Hourly entries in ascending COMPARETXT order. The response callback clears and refills it
	 * and the swipe handler reads it. It stays empty until a response is parsed, so swipes before
	 * then change nothing.
	 */
	ArrayList<Item24> mItem24List;

	/**
	 * TIME_TOKEN is the index of the first hourly entry shown, kept in the range 0 to (entries - 6)
	 * by the swipe handler.
	 */
	int TIME_TOKEN = 0;
	/**
	 * Number of indicator dots to draw; item is this page's index among them. item selects the
	 * filled dot, and item 0 also publishes its city and zone names.
	 */
	int pageNum = 0;
	int item = 0;
	/**
	 * Builds the fragment with its arguments bundle. The ViewPager goes into a field rather than
	 * the bundle, so onCreate reads back only zipcode, page count and position. viewPager may be
	 * null, which the touch handler checks before each use.
	 */
	public static LayoutWeatherFragment newInstance(String num, int pageNum, int item,ViewPager vp) {
		LayoutWeatherFragment fragment = new LayoutWeatherFragment();
		Bundle args = new Bundle();
		args.putString("num", num);
		args.putInt("pageNum", pageNum);
		args.putInt("item", item);
		fragment.setArguments(args);// 直接用args
		fragment.viewPager=vp;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value falls back to a default when no arguments were set: zipcode "1", zero pages,
		// position zero.
		mNum = getArguments() != null ? getArguments().getString("num") : "1";
		pageNum = getArguments() != null ? getArguments().getInt("pageNum")
				: 0;
		item = getArguments() != null ? getArguments().getInt("item") : 0;
	}

	LinearLayout dot_Container;
	LinearLayout header;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new list is made on each view creation, so hourly entries from an earlier view are not
		// carried over.
		mItem24List = new ArrayList<Item24>();
		View view = (View) inflater.inflate(R.layout.layout_daily_weater, null);
		LinearLayout Add_Location = (LinearLayout)view.findViewById(R.id.Add_Location);
		degree = (TextView) view.findViewById(R.id.degree);
		location = (TextView) view.findViewById(R.id.location);
		weather_Txt = (TextView) view.findViewById(R.id.weather_Txt);
		ImageView Add_Location1 = (ImageView)view.findViewById(R.id.Add_Location1);
		degree1= (TextView) view.findViewById(R.id.degree1);
		location1 = (TextView) view.findViewById(R.id.location1);
		weather_Txt1= (TextView) view.findViewById(R.id.weather_Txt1);		
		dot_Container = (LinearLayout) view.findViewById(R.id.dot_Container);
		chanceofrain[0] = (TextView) view.findViewById(R.id.chanceofrain1);
		chanceofrain[1] = (TextView) view.findViewById(R.id.chanceofrain2);
		chanceofrain[2] = (TextView) view.findViewById(R.id.chanceofrain3);
		chanceofrain[3] = (TextView) view.findViewById(R.id.chanceofrain4);
		chanceofrain[4] = (TextView) view.findViewById(R.id.chanceofrain5);
		chanceofrain[5] = (TextView) view.findViewById(R.id.chanceofrain6);
		Degree_Range[0] = (TextView) view.findViewById(R.id.Degree_Range1);
		Degree_Range[1] = (TextView) view.findViewById(R.id.Degree_Range2);
		Degree_Range[2] = (TextView) view.findViewById(R.id.Degree_Range3);
		Degree_Range[3] = (TextView) view.findViewById(R.id.Degree_Range4);
		Degree_Range[4] = (TextView) view.findViewById(R.id.Degree_Range5);
		Degree_Range[5] = (TextView) view.findViewById(R.id.Degree_Range6);
		Img_W[0] = (ImageView) view.findViewById(R.id.Img_W1);
		Img_W[1] = (ImageView) view.findViewById(R.id.Img_W2);
		Img_W[2] = (ImageView) view.findViewById(R.id.Img_W3);
		Img_W[3] = (ImageView) view.findViewById(R.id.Img_W4);
		Img_W[4] = (ImageView) view.findViewById(R.id.Img_W5);
		Img_W[5] = (ImageView) view.findViewById(R.id.Img_W6);
		week_Txt[0] = (TextView) view.findViewById(R.id.week_Txt1);
		week_Txt[1] = (TextView) view.findViewById(R.id.week_Txt2);
		week_Txt[2] = (TextView) view.findViewById(R.id.week_Txt3);
		week_Txt[3] = (TextView) view.findViewById(R.id.week_Txt4);
		week_Txt[4] = (TextView) view.findViewById(R.id.week_Txt5);
		week_Txt[5] = (TextView) view.findViewById(R.id.week_Txt6);	
		IV_Big_Weather= (ImageView) view.findViewById(R.id.IV_Big_Weather);
		
		
		chanceofrain_hour[0]= (TextView) view.findViewById(R.id.chanceofrain_hour1);
		chanceofrain_hour[1]= (TextView) view.findViewById(R.id.chanceofrain_hour2);
		chanceofrain_hour[2]= (TextView) view.findViewById(R.id.chanceofrain_hour3);
		chanceofrain_hour[3]= (TextView) view.findViewById(R.id.chanceofrain_hour4);
		chanceofrain_hour[4]= (TextView) view.findViewById(R.id.chanceofrain_hour5);
		chanceofrain_hour[5]= (TextView) view.findViewById(R.id.chanceofrain_hour6);
		hour_Icon[0]= (ImageView)view.findViewById(R.id.hour_Icon1);
		hour_Icon[1]= (ImageView)view.findViewById(R.id.hour_Icon2);
		hour_Icon[2]= (ImageView)view.findViewById(R.id.hour_Icon3);
		hour_Icon[3]= (ImageView)view.findViewById(R.id.hour_Icon4);
		hour_Icon[4]= (ImageView)view.findViewById(R.id.hour_Icon5);
		hour_Icon[5]= (ImageView)view.findViewById(R.id.hour_Icon6);
		
		meteorology_icon01= (TextView)view.findViewById(R.id.meteorology_icon01);
		meteorology_icon02= (TextView)view.findViewById(R.id.meteorology_icon02);
		meteorology_icon03= (TextView)view.findViewById(R.id.meteorology_icon03);
		meteorology_icon04= (TextView)view.findViewById(R.id.meteorology_icon04);
		meteorology_icon05= (TextView)view.findViewById(R.id.meteorology_icon05);
		meteorology_icon07= (TextView)view.findViewById(R.id.meteorology_icon07);
		
		meteorology_icon09= (TextView)view.findViewById(R.id.meteorology_icon09);
		meteorology_icon10= (TextView)view.findViewById(R.id.meteorology_icon10);

		hour_degree[0]= (TextView) view.findViewById(R.id.hour_degree1);
		hour_degree[1]= (TextView) view.findViewById(R.id.hour_degree2);
		hour_degree[2]= (TextView) view.findViewById(R.id.hour_degree3);
		hour_degree[3]= (TextView) view.findViewById(R.id.hour_degree4);
		hour_degree[4]= (TextView) view.findViewById(R.id.hour_degree5);
		hour_degree[5]= (TextView) view.findViewById(R.id.hour_degree6);
		
		hour[0]= (TextView) view.findViewById(R.id.hour1);
		hour[1]= (TextView) view.findViewById(R.id.hour2);
		hour[2]= (TextView) view.findViewById(R.id.hour3);
		hour[3]= (TextView) view.findViewById(R.id.hour4);
		hour[4]= (TextView) view.findViewById(R.id.hour5);
		hour[5]= (TextView) view.findViewById(R.id.hour6);
		// One dot per page. For example, pageNum 3 and item 1 gives hollow, solid, hollow, each
		// with a 12 dp right margin.
		for (int i = 0; i < pageNum; i++) {// 产生新图片
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			// The params object was already handed to the view, so setting the margin here still
			// changes that view's layout.
			params.setMargins(0, 0, (int) convertDpToPixel(12, getActivity()),
					0);
			if (item == i) {
				iv.setImageResource(R.drawable.circle_solid);
			} else {
				iv.setImageResource(R.drawable.circle_hollow);
			}
			dot_Container.addView(iv);
		}

		header = (LinearLayout) view.findViewById(R.id.header);

		weather_Container= (CustomRelativeLayout)view.findViewById(R.id.weather_Container);
		// vertical swipes scroll the hourly forecast through mItem24List
		weather_Container.setOnTouchListener(new View.OnTouchListener() {
			// Position from the last ACTION_DOWN. preY is also moved to the current Y after each
			// scroll step, so each further 50 px of drag moves the window one more step.
			float preX=0;
			float preY=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					preY = event.getY();
					preX= event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// Each step moves a six-item window starting at TIME_TOKEN. Both directions
					// require more than six entries, and TIME_TOKEN is capped at entries - 6, so
					// the last index read is the last entry.
					if (event.getY() - preY > 50 && mItem24List.size()>6) {
						// Dragging down by more than 50 px shows earlier hours. TIME_TOKEN stops
						// at 0, and the six slots are redrawn even when it cannot move.
						if(TIME_TOKEN > 0) TIME_TOKEN--;
						for (int i = 0; i < chanceofrain_hour.length; i++) {
							Item24 item = mItem24List.get(TIME_TOKEN + i);
							chanceofrain_hour[i].setText(item.chanceofrain);
							hour_degree[i].setText(item.hour_degree);
							hour[i].setText(item.hour);
							hour_Icon[i].setImageResource(item.icon_source);
						}
						preY = event.getY();
					}
					if (preY - event.getY() > 50 && mItem24List.size()>6) {
						// Dragging up shows later hours. With 10 entries, for example, TIME_TOKEN
						// stops at 4, which shows indices 4 to 9.
						if(TIME_TOKEN < mItem24List.size() - 6) TIME_TOKEN++;
						for (int i = 0; i < chanceofrain_hour.length; i++) {
							Item24 item = mItem24List.get(TIME_TOKEN + i);
							chanceofrain_hour[i].setText(item.chanceofrain);
							hour_degree[i].setText(item.hour_degree);
							hour[i].setText(item.hour);
							hour_Icon[i].setImageResource(item.icon_source);
						}
						preY = event.getY();
					}
					// Any horizontal offset from the down position lets the ViewPager intercept
					// again, so a sideways drag can still change page.
					if (preX != event.getX() && viewPager != null){
						viewPager.requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (viewPager != null)
						viewPager.requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning true consumes every event, so the container keeps receiving the move
				// and up events of the same gesture.
				return true;
			}
		});
		
		callBackScrollView = (CallBackScrollView)view.findViewById(R.id.callBackScrollView);
		callBackScrollView.setOnScrollCallback(new CallBackScrollView.Scrollback() {
			@Override
			public void onScroll(int y, int oldy) {
				// The header is hidden while the scroll view is at the top (y of 0 or less) and
				// shown once it is scrolled down.
				if(y<=0){
					header.setVisibility(View.GONE);
				} else {
					header.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A JSONException from put is caught silently, and in that case no request is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "all");
			jsonObject.put("zipcode", mNum);
			// PostJsonApi posts jsonObject to global.ServerIP + "socialweather", and onPostExecute
			// receives the response body. The parsing expects "now", "week" and "past24hour"
			// objects, each holding a "weatherList" array.
			PostJsonApi weatherApi = new PostJsonApi(getActivity(),global.ServerIP + "socialweather", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (global.isTesting)
						Log.e("yabe.Weather", result);
					// A missing key, a non-numeric condition code or an unknown resource name
					// throws and lands in the catch at the end. Views set before the failure keep
					// their new values, and the later ones keep what they showed before.
					try {
						JSONObject jO = new JSONObject(result);
						JSONObject now = jO.getJSONObject("now");
						JSONObject nowData = (JSONObject) now.getJSONArray("weatherList").get(0);
						degree.setText(String.format(getActivity().getResources().getString(R.string.Degree_Format),
				                nowData.getString("tempC")));// 目前溫度
						location.setText(nowData.getString("city_name") + nowData.getString("zone_name"));// 目前地點
						
						// Only the page at position 0 writes its names into the static fields of
						// Layout_Weater_Daily, so those fields hold the first page's location.
						if(getArguments().getInt("item")==0){
							Layout_Weater_Daily.CITYNAME = nowData.getString("city_name");
							Layout_Weater_Daily.ZONENAME = nowData.getString("zone_name");
						}
						meteorology_icon01.setText(nowData.getString("sunrise"));
						meteorology_icon02.setText(nowData.getString("sunset"));
						meteorology_icon03.setText(nowData.getString("Winddirct"));
						meteorology_icon07.setText(nowData.getString("visibility"));
						meteorology_icon04.setText(nowData.getString("humidity")+ "%"); // humidity
						meteorology_icon09.setText(nowData.getString("chanceofrain")+ "%");
						meteorology_icon05.setText(nowData.getString("pressure") + getResources().getString(R.string.how_ba));
						meteorology_icon10.setText(String.format(getActivity().getResources().getString(R.string.Degree_Format),
			                    nowData.getString("FeelsLikeC")));
						degree1.setText(String.format(getActivity().getResources().getString(R.string.Degree_Format),
				                nowData.getString("tempC")));// 目前溫度

						location1.setText(	nowData.getString("city_name") + nowData.getString("zone_name"));// 目前地點
						// The condition code picks a string resource by name, "window_weather"
						// followed by the code. If none matches, getIdentifier returns 0 and
						// getString throws, which ends the parse.
						weather_Txt1.setText(nowData.getString("DewPointC") + "~"
								+ String.format(getActivity().getResources().getString(R.string.Degree_Format),
					                    nowData.getString("tempC")) + " "
                                +getActivity().getResources().getString(getActivity().getResources().getIdentifier("window_weather"+ nowData.getString("the_Condition"), "string", getActivity().getPackageName())));// status
                // The same condition code, parsed as an int, picks the large image.
                IV_Big_Weather.setImageResource(getWindowWeatherImg.getWindowWeatherImg(Integer.parseInt(nowData.getString("the_Condition"))));
						weather_Txt.setText(nowData.getString("DewPointC") + "~"
								+ String.format(getActivity().getResources().getString(R.string.Degree_Format),
					                    nowData.getString("tempC")) + " "
                                +getActivity().getResources().getString(getActivity().getResources().getIdentifier("window_weather"+ nowData.getString("the_Condition"), "string", getActivity().getPackageName())));
						
						JSONObject week = jO.getJSONObject("week");
						JSONArray weekData = week.getJSONArray("weatherList");
						// The week views have six slots. Entries of a longer weatherList beyond
						// the sixth are not shown.
						for (int i = 0; i < weekData.length() && i < chanceofrain.length; i++) {
							JSONObject jObject = weekData.getJSONObject(i);
							chanceofrain[i].setText(getResources().getString(R.string.meteorology_icon09) + jObject.getString("chanceofrain") + "%");
							Degree_Range[i].setText(String.format(getActivity().getResources().getString(R.string.Degree_Format),
                                    jObject.getString("tempC"))+ "~"
									+ String.format(getActivity().getResources().getString(R.string.Degree_Format),
                                    jObject.getString("DewPointC")) );
							Img_W[i].setImageResource(getWindowWeatherImg.getWindowWeatherIconWeek(Integer.parseInt(jObject.getString("the_Condition"))));
							//星期幾
							SimpleDateFormat sdf =  new SimpleDateFormat("yyyy.MM.dd",Locale.TAIWAN);//定义时间格式
							Calendar c = Calendar.getInstance();
							try {
							   // If sdate fails to parse, c keeps the current time, so that slot
							   // shows today's weekday.
							   c.setTime(sdf.parse(jObject.getString("sdate")));
							} catch (ParseException e) {  }
							//1--週日 2--週一 3--週二 4--週三 5--週四 6--週五 7--週六
							week_Txt[i].setText(getWeekStr(c.get(Calendar.DAY_OF_WEEK)));
						}
						JSONObject past24hour = jO.getJSONObject("past24hour");
						JSONArray past24hourData = past24hour.getJSONArray("weatherList");
						mItem24List.clear();
						for (int i = 0; i < past24hourData.length(); i++) {
							JSONObject jObject = past24hourData.getJSONObject(i);
							Item24 item = new Item24();
							item.chanceofrain = jObject.getString("chanceofrain") + "%";
							item.hour_degree = String.format(getActivity().getResources().getString(R.string.Degree_Format),
		                            jObject.getString("tempC"));
							SimpleDateFormat sdf =  new SimpleDateFormat("yyyy.MM.dd HH:mm",Locale.TAIWAN);//定义时间格式
							String hh;
							// Hours below 10 get a leading zero, so shour 7 becomes "07:00". This
							// keeps the string keys in time order, with "07:00" before "10:00",
							// whereas "7:00" would sort after it.
							if(jObject.getInt("shour")<10){
								hh = "0"+jObject.getInt("shour")+":00";
							} else {
								hh = jObject.getInt("shour")+":00";
							}
							item.hour = hh;
							// "sdate HH:00" serves both as the sort key and as input to the
							// "yyyy.MM.dd HH:mm" parse. If the parse fails, date stays at the
							// current time for the icon choice.
							item.COMPARETXT = jObject.getString("sdate")+ " "+ hh;
							Date date = new Date();
							try {
							   date = sdf.parse(item.COMPARETXT);
							} catch (ParseException e) {
							}
							item.icon_source =getWindowWeatherImg.getWindowWeatherIconHour(Integer.parseInt(jObject.getString("the_Condition")),date);
							
							// insert keeping the list ordered by date and hour
							if(i != 0){
								int k = 0;
								for (int j = 0; j < mItem24List.size()-k; j++) {
									Item24 itemIn = mItem24List.get(j);
									if(item.COMPARETXT.compareTo(itemIn.COMPARETXT)<0){
				    					mItem24List.add(j, item);
				    					k++;
				    					break;
				    				} else if(item.COMPARETXT.compareTo(itemIn.COMPARETXT)>=0&& j==mItem24List.size()-1){
				    					mItem24List.add(item);
				    					k++;
				    				}
								}
							}else{
								mItem24List.add(item);
							}
						}
						// Fills the slots from the first six sorted entries. With fewer than six
						// entries, the remaining slots keep their previous text.
						int i = 0;
						for (Item24 item: mItem24List) {
							if(i<6){
								chanceofrain_hour[i].setText(item.chanceofrain);
                                hour_degree[i].setText(item.hour_degree);
                                hour[i].setText(item.hour);
                                hour_Icon[i].setImageResource(item.icon_source);
								i++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Starts the request; the views show their layout text until onPostExecute fills them.
			weatherApi.execute("");
		} catch (JSONException e) {
		}
		
		//點選地點換氣象
		Add_Location.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
            	// When the login check fails this click does nothing, whereas the click on
            	// Add_Location1 opens Login_main instead.
            	if(global.CheckLogin(getActivity())) {
            		Intent i = new Intent(getActivity(),Activity_Weather_Local.class);
            		getActivity().startActivity(i);
            	} 
            }
        });
		
		Add_Location1.setOnClickListener(new View.OnClickListener() {
			
		    @Override
		    public void onClick(View v) {
		    	if(global.CheckLogin(getActivity())) {
		    		Intent i = new Intent(getActivity(),Activity_Weather_Local.class);
		    		getActivity().startActivity(i);
		    	} else {
		    		LayoutWeatherFragment.this.startActivity(new Intent(getActivity(), Login_main.class));
		    	}
		    }
		});
		
		return view;
	}

	/**
	 * Scales dp by densityDpi / 160, so 12 dp at 320 dpi gives 24 px. The caller casts the result
	 * to int, dropping any fraction.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	//1--週日 2--週一 3--週二 4--週三 5--週四 6--週五 7--週六
	private int getWeekStr(int w){
		int _return = R.string.week_1;
		switch (w) {
		case 1:
			_return = R.string.week_7;
			break;
		case 2:
			_return = R.string.week_1;
			break;
		case 3:
			_return = R.string.week_2;
			break;
		case 4:
			_return = R.string.week_3;
			break;
		case 5:
			_return = R.string.week_4;
			break;
		case 6:
			_return = R.string.week_5;
			break;
		case 7:
			_return = R.string.week_6;
			break;
		}
		return _return;
	}
	
	/**
	 * One hourly row: display strings for rain chance, temperature and hour, the drawable id of
	 * its icon, and COMPARETXT as the sort key.
	 */
	class Item24{
		public String chanceofrain;
		public String hour_degree;
		public String hour;
		public String COMPARETXT;
		public int icon_source;
	}
	/**
	 * Set only by newInstance, so it is null for an instance created any other way.
	 */
	public ViewPager viewPager;
	CallBackScrollView callBackScrollView;
	CustomRelativeLayout weather_Container;

}
