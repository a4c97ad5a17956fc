/*
 * Almanac screen that loads five bundled JSON files into static arrays and shows paged month and
 * day views. It also shows a separate month picker and three panels rebuilt for the selected date.
 * onCreate fixes the call order: midnight dates, then asset loading, then the base year for month
 * paging, then view wiring, then a jump to today. The month pager's listener turns the two pagers'
 * positions into the working date cc, clamps the day to the month's length, and rebuilds the
 * panels through addFeastsView, addMonthsView and addOverView. All three panels read the day
 * pager's entry through getPageDay. The static fields are public, so other classes can read the
 * loaded data until onDestroy resets them.
 */
package com.dorbeDor.farmercalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevio.mobile.R;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.farmer_ctrl.DayPagerAdapter;
import com.dorbeDor.farmer_ctrl.MonthPagerAdapter;
import com.dorbeDor.farmer_ctrl.OnPageChange;
import com.dorbeDor.farmer_ctrl.SelectDayAdapter;
import com.dorbeDor.farmer_datas.DayPageData;
import com.dorbeDor.farmer_datas.SunMonthData;
import com.dorbeDor.farmer_datas.ThreeFeastsData;
import com.dorbeDor.farmer_datas.ThreeMonthsData;
import com.dorbeDor.farmer_datas.returnSelectMonth;
import com.dorbeDor.farmer_view.Feasts_month;
import com.dorbeDor.farmer_view.Moon;
import com.dorbeDor.farmer_view.MultiDirectionSlidingDrawer;
import com.dorbeDor.farmer_view.Sun_Months;
import com.dorbeDor.farmer_view.TimeProject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmerActivity extends BaseActivity {
    /**
     * Static, so these references stay after the activity is gone. onDestroy sets them back to
     * null.
     */
    public static Calendar firstdayC = null;
    public static String lunar_calendar = null;
    public static JSONArray fumJsonArray = null;
    public static JSONArray smoJsonArray = null;
    public static JSONArray feJsonArray = null;
    public static JSONArray futJsonArray = null;
    public static JSONArray undJsonArray = null;

    /**
     * Midnight of the current day, set in onCreate. It is used to find today's positions in the
     * pagers.
     */
    public static Calendar today = null;
    /**
     * Working date, rebuilt from the month pager's position plus the day taken from the day
     * pager's entry before each panel refresh.
     */
    Calendar cc;

    JSONArray feastJSON, moonJSON, sun_moonJSON;
    LinearLayout month_list_con, feasts_list_layout, updown_moon_layout, sun_month_layout;
    MultiDirectionSlidingDrawer mDrawer;
    ScrollView drawerScrollView;
    Feasts_month feast;
    Moon moon;
    Sun_Months sm;
    public RelativeLayout mask;
    OnPageChange opChange;
    public TextView  explain_text,feasts_text, txtTitleGregorian;
    public ViewPager month_pager, day_pager;
    public ListView explanation_list;
    public LinearLayout feasts_list;
    public SlidingDrawer slidingdraw1, slidingdraw2,slidingdraw3;

    public ViewPager selDay;
    ImageView arrowImage;
    /**
     * Base year for month paging: month pager position p maps to month p counted from January of
     * this year. With a lenient Calendar, setting MONTH to 13 gives February of the next year.
     */
    int standard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_farmer_main);
        // Clearing the time-of-day fields makes today exactly midnight, so date arithmetic on it
        // does not depend on the current hour.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        cc = Calendar.getInstance();
        cc.set(Calendar.HOUR_OF_DAY, 0);
        cc.set(Calendar.MINUTE, 0);
        cc.set(Calendar.SECOND, 0);
        cc.set(Calendar.MILLISECOND, 0);
        // getPageDay reads undJsonArray, which is filled here, so loading must come before init
        // wires the listeners that call it.
        setAssets();
        // Takes the text before the first dash of the first entry's solar_date, which is the year
        // part of a year-month-day string.
        standard= Integer.parseInt(new DayPageData(0).getSolar_date().split("-")[0]);
        init();
        // Runs after init because it needs the pagers to already exist.
        gotoHomeToday();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static fields outlive the activity, so they are reset here. Code that reads them after
        // destroy sees null.
        fumJsonArray=null;
        futJsonArray=null;
        smoJsonArray=null;
        feJsonArray=null;
        firstdayC=null;
        lunar_calendar=null;
        today=null;
        System.gc();
    }
    private void init() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.titletext);
        title.setText("農民曆");
        // The view with id loginBtn serves as the search button and opens SearchActivity.
        ImageButton search_btn = (ImageButton) findViewById(R.id.loginBtn);
        search_btn.setOnClickListener(new View.OnClickListener() {

          @Override
            public void onClick(View v) {
              Intent intent = new Intent(FarmerActivity.this, SearchActivity.class);
              startActivity(intent);
            }
        });
        month_pager = (ViewPager) findViewById(R.id.month_pager);
        MonthPagerAdapter adapter = new MonthPagerAdapter(getFragmentManager());
        month_pager.setAdapter(adapter);

        // Listener state: changePage is set when a new page is selected and used up once scrolling
        // goes idle. defultLoading allows a single first build. MonthPagetSel marks that the user
        // dragged this pager.
        month_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean changePage, MonthPagetSel;
            boolean defultLoading = true;
            boolean isScrolling;
            float lastValue;

            @Override
            public void onPageSelected(int position) {
                changePage = true;
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // On the first scroll callback the panels are built once from the current
                // positions of both pagers.
                if (defultLoading) {
                    cc.set(Calendar.YEAR, standard);
                    cc.set(Calendar.MONTH, 0);
                    cc.set(Calendar.MONTH, cc.get(Calendar.MONTH) + month_pager.getCurrentItem());
                    // The day of month comes from the solar_date of the day pager's current entry.
                    cc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(TimeProject.substringDay(getPageDay(day_pager.getCurrentItem()))));
                    addFeastsView();
                    addMonthsView();
                    addOverView();
                    defultLoading = false;
                }
                // A change in offset while dragging in either direction marks the switch as
                // user-driven. Programmatic page changes leave the flag unset, because isScrolling
                // is only true in the dragging state.
                if (isScrolling) {
                    if (lastValue > arg1)
                        MonthPagetSel = true;
                    else if (lastValue < arg1)
                        MonthPagetSel = true;
                }
                lastValue = arg1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
              // State 1 is ViewPager.SCROLL_STATE_DRAGGING and state 0 is SCROLL_STATE_IDLE.
              if (state == 1)
                {
                    isScrolling = true;
                    if (arrowImage.getVisibility() == View.VISIBLE)
                        arrowImage.setVisibility(View.GONE);
                } else
                    isScrolling = false;
                // Acts only once the pager has settled on a newly selected page.
                if (state == 0 && changePage) {
                    // When the drawer is open, the month list fades out over 300 ms, the data is
                    // rebuilt in onAnimationEnd, and the list fades back in. Otherwise the same
                    // rebuild runs at once in the else branch.
                    AnimationSet as = new AnimationSet(true);

                    AlphaAnimation a1 = new AlphaAnimation(1, 0);
                    a1.setDuration(300);
                    as.addAnimation(a1);
                    as.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            changePage = false;
                            cc.set(Calendar.YEAR, standard);
                            cc.set(Calendar.MONTH, 0);
                            cc.set(Calendar.MONTH, cc.get(Calendar.MONTH) + month_pager.getCurrentItem());
                            int day = Integer.parseInt(TimeProject.substringDay(getPageDay(day_pager.getCurrentItem())));

                            // Setting day 1 first keeps a leftover day such as 31 from rolling a
                            // 30-day month into the next one before getActualMaximum runs.
                            // Example: a stored day 31 moving to a 30-day month is clamped to 30.
                            cc.set(Calendar.DAY_OF_MONTH, 1);
                            int dayofcurrmonth = cc.getActualMaximum(Calendar.DAY_OF_MONTH);
                            day = (dayofcurrmonth < day) ? dayofcurrmonth : day;
                            cc.set(Calendar.DAY_OF_MONTH, day);

                            // Only a user drag moves the day pager, to the index that
                            // TimeProject.differenceOfDay gives for the clamped date. Without
                            // this, the day pager would keep pointing at the old month.
                            if (MonthPagetSel) {
                                MonthPagetSel = false;
                                day_pager.setCurrentItem(TimeProject.differenceOfDay(cc), false);
                            }

                            // Rebuilds all three panels from the day pager's current entry.
                            addFeastsView();
                            addMonthsView();
                            addOverView();

                            AlphaAnimation a2 = new AlphaAnimation(0, 1);
                            a2.setDuration(300);

                            // Restores the list that was hidden before the fade-out and fades it
                            // back in over 300 ms.
                            month_list_con.setVisibility(View.VISIBLE);
                            month_list_con.setAnimation(a2);

                        }
                    });

                    if (mDrawer.isOpened()) {
                        month_list_con.setVisibility(View.INVISIBLE);
                        month_list_con.startAnimation(as);
                    } else {
                        // Same steps as onAnimationEnd, only without the fade, since the list is
                        // not on screen.
                        changePage = false;

                        cc.set(Calendar.YEAR, standard);
                        cc.set(Calendar.MONTH, 0);
                        cc.set(Calendar.MONTH, cc.get(Calendar.MONTH) + month_pager.getCurrentItem());
                        int day = Integer.parseInt(TimeProject.substringDay(getPageDay(day_pager.getCurrentItem())));

                        cc.set(Calendar.DAY_OF_MONTH, 1);
                        int dayofcurrmonth = cc.getActualMaximum(Calendar.DAY_OF_MONTH);
                        day = (dayofcurrmonth < day) ? dayofcurrmonth : day;
                        cc.set(Calendar.DAY_OF_MONTH, day);

                        if (MonthPagetSel) {
                            MonthPagetSel = false;
                            day_pager.setCurrentItem(TimeProject.differenceOfDay(cc), false);
                        }

                        addFeastsView();
                        addMonthsView();
                        addOverView();
                    }
                }
            }
        });

        day_pager = (ViewPager) findViewById(R.id.day_pager);
        DayPagerAdapter adapter2 = new DayPagerAdapter(getFragmentManager());
        day_pager.setAdapter(adapter2);

        // The day pager's page changes go to OnPageChange, which is also given the month pager.
        opChange = new OnPageChange(month_pager, day_pager);
        day_pager.setOnPageChangeListener(opChange);

        mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        drawerScrollView = (ScrollView) findViewById(R.id.drawerScrollView);

        // Hides the arrow hint on the first touch. Returning false leaves the event to the
        // ScrollView, so scrolling still works.
        drawerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    arrowImage.setVisibility(View.GONE);
                }
                return false;
            }
        });
        month_list_con = (LinearLayout) findViewById(R.id.month_list_con);
        feasts_list_layout = (LinearLayout) findViewById(R.id.feasts_list_layout);
        updown_moon_layout = (LinearLayout) findViewById(R.id.updown_moon_layout);
        sun_month_layout = (LinearLayout) findViewById(R.id.sun_month_layout);

        mask = (RelativeLayout) findViewById(R.id.mask);
        // A tap on the mask closes each sliding drawer that is open and hides the mask.
        mask.setOnClickListener(new View.OnClickListener() {

          @Override
            public void onClick(View v) {
              if (slidingdraw1.isOpened ( ))
                {
                    slidingdraw1.animateClose ( );
                    mask.setVisibility(View.GONE);
                }
                if (slidingdraw2.isOpened ( ))
                {
                  slidingdraw2.animateClose ( );
                    mask.setVisibility(View.GONE);
                }
              if (slidingdraw3.isOpened ( ))
                {
                  slidingdraw3.animateClose ( );
                    mask.setVisibility(View.GONE);
                }
            }
        });
        // The drawers are looked up after the mask listener is set. The listener reads them only
        // on a tap, and by then they are assigned.
        slidingdraw1 = (SlidingDrawer) findViewById(R.id.slidingdraw1);
        explain_text = (TextView) findViewById(R.id.explain_text);
        explanation_list = (ListView) findViewById(R.id.explanation_list);
        slidingdraw2 = (SlidingDrawer) findViewById(R.id.slidingdraw2);
        feasts_list = (LinearLayout) findViewById(R.id.feasts_list);
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        feasts_text = (TextView) findViewById(R.id.feasts_text);
        slidingdraw3 = (SlidingDrawer) findViewById(R.id.slidingdraw3);
        selDay = (ViewPager) findViewById(R.id.pagerDay);
    SelectDayAdapter selDayAdapter = new SelectDayAdapter(getFragmentManager());
    selDay.setAdapter(selDayAdapter);

        ImageView imgToday = (ImageView)findViewById(R.id.imgToday);
        txtTitleGregorian = (TextView)findViewById(R.id.txtTitleGregorian);

        // Month picker pager: the today button is hidden only while the picker shows today's month
        // index.
        selDay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageScrolled(int i, float v, int i2)
          {
          }

          @Override
            public void onPageSelected(int i) {
                //日曆改年月
                if(i == TimeProject.differenceOfMonth(today.get(Calendar.YEAR),today.get(Calendar.MONTH)))
                    imgToday.setVisibility(View.GONE );
                else {
                    imgToday.setVisibility(View.VISIBLE);
                    // The click listener is set again on each page change, and it scrolls the
                    // picker back to today's month.
                    imgToday.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selDay.setCurrentItem(TimeProject.differenceOfMonth(today.get(Calendar.YEAR),today.get(Calendar.MONTH)));
                        }
                    });
                }
                // The title is the text of returnSelectMonth for the selected index.
                txtTitleGregorian.setText(new returnSelectMonth(i).toString());
            }

          @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Each file's top-level object holds one named array. A JSONException stops at the failing
     * file, and the arrays after it keep their earlier values.
     */
    private void setAssets() {
        try {

            JSONObject mainObject = new JSONObject(getAssets(FarmerActivity.this, "undergoes_Unicon.json"));
            undJsonArray = mainObject.getJSONArray("farmer");

            JSONObject mainObject2 = new JSONObject(getAssets(FarmerActivity.this, "farmer_undergoes_months.json"));
            fumJsonArray = mainObject2.getJSONArray("farmer_undergoes_months");

            JSONObject mainObject3 = new JSONObject(getAssets(FarmerActivity.this, "farmer_undergoes_terms.json"));
            futJsonArray = mainObject3.getJSONArray("farmer_undergoes_terms");

            JSONObject mainObject4 = new JSONObject(getAssets(FarmerActivity.this, "sun_month_overview.json"));
            smoJsonArray = mainObject4.getJSONArray("sun_month_overview");

            JSONObject mainObject5 = new JSONObject(getAssets(FarmerActivity.this, "farmer_explain.json"));
            feJsonArray = mainObject5.getJSONArray("farmer_explain");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset in one read call sized by available(), closes the stream and decodes
     * the bytes as UTF-8. It returns null when opening or reading fails.
     */
    private String getAssets(Context context, String fileName) {

        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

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
     * Day pager positions index undJsonArray directly. A missing entry or key is logged and yields
     * an empty string.
     */
    private String getPageDay(int position) {
        try {
            return undJsonArray.getJSONObject(position).getString("solar_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Puts both pagers on today's positions, which fires their listeners and so builds the initial
     * views.
     */
    private void gotoHomeToday() {
        int month_item = TimeProject.differenceOfMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        month_pager.setCurrentItem(month_item);

        int day_item = TimeProject.differenceOfDay(today);
        day_pager.setCurrentItem(day_item);
    }

    /**
     * Clears the feast panel and rebuilds it from the feast data for the day pager's current
     * entry.
     */
    private void addFeastsView() {
        feasts_list_layout.removeAllViews();
        ThreeFeastsData asd = new ThreeFeastsData();
        feastJSON = asd.getThreeFeastsArray(getPageDay(day_pager.getCurrentItem()));
        int month_current = 0;

        try {
            // Date.getMonth is zero-based, so 1 is added. A March date gives 3.
            int month_now = TimeProject.myFormatter.parse(feastJSON.getJSONObject(0).getString("solar_date")).getMonth() + 1;

            // entries come in pairs: one Feasts_month per two consecutive objects
            for (int i = 0; i < feastJSON.length(); i = i + 2) {

                // The month of each pair's first object picks its label. Only pairs in the same
                // month as the first entry stay visible, and the others are added but set gone.
                month_current = TimeProject.myFormatter.parse(feastJSON.getJSONObject(i).getString("solar_date")).getMonth() + 1;

                feast = new Feasts_month(FarmerActivity.this, month_current, feastJSON.getJSONObject(i), feastJSON.getJSONObject(i + 1));
                feasts_list_layout.addView(feast.returnView());
                if (month_current == month_now)
                    feast.setVisible();
                else
                    feast.setGone();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one Moon view each time mMonth differs from the previous entry, starting from 0, and
     * shows only the view for the first entry's month. Example: mMonth values 3, 3, 4, 4, 5 give
     * three views, and only month 3 is visible.
     */
    private void addMonthsView() {
        updown_moon_layout.removeAllViews();
        ThreeMonthsData asd = new ThreeMonthsData();
        moonJSON = asd.getThreeMonthsArray(getPageDay(day_pager.getCurrentItem()));
        int month_current = 0;
        try {
            int month = moonJSON.getJSONObject(0).getInt("mMonth");

            for (int i = 0; i < moonJSON.length(); i++) {
                if (month_current != moonJSON.getJSONObject(i).getInt("mMonth")) {
                    month_current = moonJSON.getJSONObject(i).getInt("mMonth");
                    moon = new Moon(FarmerActivity.this, moonJSON, month_current);
                    updown_moon_layout.addView(moon.returnView());
                    if (month_current == month)
                        moon.setVisible();
                    else
                        moon.setGone();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the overview panel with a single Sun_Months view built from the year data for the
     * day pager's current entry.
     */
    private void addOverView() {
        sun_month_layout.removeAllViews();
        SunMonthData asd = new SunMonthData();
        sun_moonJSON = asd.getYearArray(getPageDay(day_pager.getCurrentItem()));

        sm = new Sun_Months(FarmerActivity.this, sun_moonJSON);
        sun_month_layout.addView(sm.returnView());
    }

}
