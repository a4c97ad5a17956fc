/*
 * Builds the home-screen member card. It inflates one layout, shows either a logged-in or a
 * logged-out section, fills in resume details from the supplied home item, and wires each tile to
 * a navigation, most of them preceded by a tracking call. The constructor does all of the wiring
 * through init, so getView can be attached right away and setLogin or setLogout flipped later
 * without rebuilding. Tapping the update link posts through Api_PersonsetV1 and, on success,
 * rewrites the update date in place. isToday decides whether that link is shown at all, and the
 * tiles share one touch listener that tints them while pressed.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.More.Activity_More_RecycleView;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.apis.Api_PersonsetV1;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.login.Login_main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_Member {
    /**
     * Root of the inflated layout. Every later findViewById in this class searches under it, so it
     * must be set before any other view field.
     */
    View memberView;
    LinearLayout home_loginLayout,
            home_nologinLayout,
            home_104Button,
            home_resumeButton,
            home_messageButton,
            home_applicationButton,
            home_pushJob,
            home_pLook,
            home_matchJob;
    /**
     * These count views are static, so outside code reaches the ones from the most recently
     * constructed instance; building a second card replaces them.
     */
    public static TextView home_imCount;
    public static RelativeLayout home_RLCount;
    Context mContext;
    /**
     * May be null. init then hides the resume block and skips both the date check and the update
     * link.
     */
    Gson_Home_Info.infomationData item;

    public Home_Member(Context context, Gson_Home_Info.infomationData item) {
        mContext = context;
        this.item = item;
        init();
    }

    public View getView() {
        return memberView;
    }

    /**
     * Relies on init having run, which the constructor guarantees. The two sections are shown
     * exclusively: one VISIBLE and the other GONE.
     */
    public void setLogin() {
        home_loginLayout.setVisibility(View.VISIBLE);
        home_nologinLayout.setVisibility(View.GONE);
    }

    public void setLogout() {
        home_loginLayout.setVisibility(View.GONE);
        home_nologinLayout.setVisibility(View.VISIBLE);
    }

    private void init() {
        // Inflated with a null parent, so layout params from the XML root are not applied until
        // the caller attaches the view.
        memberView = LayoutInflater.from(mContext).inflate(R.layout.home_member, null);
        home_loginLayout = memberView.findViewById(R.id.home_loginLayout);
        home_nologinLayout = memberView.findViewById(R.id.home_nologinLayout);
        home_imCount = memberView.findViewById(R.id.home_imCount);
        home_RLCount = memberView.findViewById(R.id.home_RLCount);

        //未登入
        memberView.findViewById(R.id.home_addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click first sends a position-tracking call with a fixed id and then
                // navigates; most tiles below follow the same pattern.
                new Api_Log(mContext).position_Tracking(3057);
                Intent it = new Intent(mContext, Activity_Verification.class);
                // Opens verification in add-member mode with empty mobile and id extras, since no
                // account exists yet.
                it.putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM);
                it.putExtra("mobile", "");
                it.putExtra("id", "");
                mContext.startActivity(it);
            }
        });

        memberView.findViewById(R.id.home_loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3058);
                // SINGLE_TOP makes repeated taps reuse a login screen already on top instead of
                // stacking another one; NO_USER_ACTION is added as well.
                mContext.startActivity(new Intent(mContext, Login_main.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        if (item != null) {
            memberView.findViewById(R.id.layout_novalue).setVisibility(View.VISIBLE);
            // The same count test drives two views; with a count of 0 or below, both are GONE.
            memberView.findViewById(R.id.home_N).setVisibility(item.count > 0 ? View.VISIBLE : View.GONE);
            memberView.findViewById(R.id.home_RLN).setVisibility(item.count > 0 ? View.VISIBLE : View.GONE);
            TextView people_name = memberView.findViewById(R.id.TX_people_name);
            people_name.setText(item.people_name);
            TextView modify_date = memberView.findViewById(R.id.TX_modify_date);
            // modify_date is shown exactly as received; only isToday interprets it.
            modify_date.setText(String.format("履歷更新：%s", item.modify_date));
            final TextView TX_update = memberView.findViewById(R.id.TX_update);
            // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift when
            // the link disappears after a successful update.
            if (isToday(item.modify_date)) {
                TX_update.setVisibility(View.INVISIBLE);
            } else {
                TX_update.setVisibility(View.VISIBLE);
            }
            // setFlags replaces all paint flags with underline alone rather than adding underline
            // to the existing flags.
            TX_update.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            TX_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The post runs on each click. Only method_OK reacts; the no-connection and
                    // timeout callbacks below are empty, so those cases give the user no feedback.
                    new Api_PersonsetV1(mContext, false, new Post_method() {
                        @Override
                        public void method_OK(String json) {
                            JSONObject returnData;
                            try {
                                returnData = new JSONObject(json);
                                // A non-empty modify_date in the reply counts as success: the link
                                // is hidden and the shown date is replaced with the new value.
                                if (returnData.has("modify_date") && !"".equals(returnData.getString("modify_date"))) {
                                    TX_update.setVisibility(View.INVISIBLE);
                                    TextView modify_date = memberView.findViewById(R.id.TX_modify_date);
                                    modify_date.setText(String.format("履歷更新：%s", returnData.getString("modify_date")));
                                } else {
                                    // On failure the message is chosen in order: ErrorMessage
                                    // first, then msg, then a fixed try-later text. An empty
                                    // string counts as absent.
                                    if (returnData.has("ErrorMessage") && !"".equals(returnData.getString("ErrorMessage"))) {
                                        Toast.makeText(mContext, returnData.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                                    } else if (returnData.has("msg") && !"".equals(returnData.getString("msg"))) {
                                        Toast.makeText(mContext, returnData.getString("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "請稍後再試", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only printed, and the card
                                // stays unchanged.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void method_notConnection() {

                        }

                        @Override
                        public void method_Timeout_OK() {

                        }

                        @Override
                        public void method_Timeout_Cancel() {

                        }
                    });
                }
            });
        } else {
            memberView.findViewById(R.id.layout_novalue).setVisibility(View.GONE);
        }

        home_104Button = memberView.findViewById(R.id.home_104Button);
        // touchListener only recolors and returns false, so the click listener set next still
        // fires.
        home_104Button.setOnTouchListener(touchListener);
        home_104Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3061);
                Intent intent = new Intent(mContext, com.dorbeDor.Tool.Activity_Webview.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Target URLs are read from SP_Json_data2 at click time rather than at
                // construction, so a value stored later is picked up.
                intent.putExtra("URL2", new SP_Json_data2(mContext).getCopyResumeUrl());
                intent.putExtra("close_title", true);
                mContext.startActivity(intent);
            }
        });

        //修改履歷
        home_resumeButton = memberView.findViewById(R.id.home_resumeButton);
        home_resumeButton.setOnTouchListener(touchListener);
        home_resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3062);
                Intent intent = new Intent(mContext, com.dorbeDor.Tool.Activity_Webview.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("URL2", new SP_Json_data2(mContext).getReviseResumeUrl());
                intent.putExtra("close_title", true);
                // Of the web tiles, only the resume-edit page gets no_reload in addition to
                // close_title.
                intent.putExtra("no_reload", true);
                mContext.startActivity(intent);
            }
        });

        home_messageButton = memberView.findViewById(R.id.home_messageButton);
        home_messageButton.setOnTouchListener(touchListener);
        home_messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3063);
                // The message and application tiles open the same FindJob screen, told apart by
                // the Mode extra ("im" or "resume"). CLEAR_TOP drops any screens above an existing
                // instance.
                Intent intent = new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Mode", "im");
                mContext.startActivity(intent);
            }
        });

        home_applicationButton = memberView.findViewById(R.id.home_applicationButton);
        home_applicationButton.setOnTouchListener(touchListener);
        home_applicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3064);
                Intent intent = new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Mode", "resume");
                mContext.startActivity(intent);
            }
        });

        home_pushJob = memberView.findViewById(R.id.home_pushJob);
        home_pushJob.setOnTouchListener(touchListener);
        home_pushJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These two tiles post no tracking call. itemType 1 or 2 tells the shared list
                // screen which content to show.
                Intent it = new Intent(mContext, Activity_More_RecycleView.class);
                it.putExtra("itemType", 1);
                mContext.startActivity(it);
            }
        });

        home_pLook = memberView.findViewById(R.id.home_pLook);
        home_pLook.setOnTouchListener(touchListener);
        home_pLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, Activity_More_RecycleView.class);
                it.putExtra("itemType", 2);
                mContext.startActivity(it);
            }
        });

        home_matchJob = memberView.findViewById(R.id.home_matchJob);
        home_matchJob.setOnTouchListener(touchListener);
        home_matchJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructed object is not kept; opening the stored match-list URL happens in
                // its constructor.
                new open_browser_webview(mContext, new SP_Json_data2(mContext).getMatchListUrl());

            }
        });
    }

    /**
     * A single instance serves all seven tiles, which works because it only touches the view
     * passed in.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The pressed tint is applied on ACTION_DOWN. Both ACTION_UP and ACTION_CANCEL
                // restore the light blue, so dragging off a tile does not leave it grey.
                view.setBackgroundColor(Color.rgb(242, 242, 242));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(Color.rgb(238, 248, 253));
            }
            return false;
        }
    };

    //判斷日期是否為今天
    private boolean isToday(String date1String) {
        int difInt = 1;

        // The stored date must use dot-separated year.month.day; any other form fails to parse.
        SimpleDateFormat sSDF = new SimpleDateFormat("yyyy.MM.dd");
        Date date1;
        Date date2;
        try {
            date1 = new Date();
            date2 = sSDF.parse(date1String);
        } catch (ParseException ex) {
            ex.printStackTrace();
            // A parse failure counts as not today, so the update link stays visible.
            return false;
        }
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(date1);
        Calendar nCal = Calendar.getInstance();
        nCal.setTime(date2);
        Long difLong = date1.getTime() - date2.getTime();
        // The millisecond difference is divided by one day and truncated before abs, so the test
        // means "within 24 hours either way", not "same calendar day". For example, a date parsed
        // at midnight and compared at 23:00 gives 82,800,000 ms, which is 0 days, so the result is
        // true. Compared at 01:00 the next day it gives 90,000,000 ms, which is 1 day, so the
        // result is false.
        difInt = Math.abs((int) (difLong / (1000 * 60 * 60 * 24)));

        return difInt == 0;
    }
}
