/*
 * Hosts a bottom tab bar with a Home button and four tabs, and each tab draws its own layout into
 * the shared RL_Main container. Launch extras pick the starting tab and may carry a json string
 * that opens a chat or a web page straight away. The static FunctionSet records the selected tab
 * (0 GoodJob, 1 IM, 2 Search, 3 More) and is read by the touch listeners, onResume and onClick.
 * Tab taps go through setFunction, which repaints the bar, and the GoodJob, IM and More tabs are
 * shown only after a Dialog_Please_Login callback. On creation it also fixes a storage folder path
 * in global.save_path.
 */
package com.dorbeDor.GoodWork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.imData.IM_List;
import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.Tool.Dialog_Please_Login;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the Home button and all four tabs by comparing the clicked view against each
 * RL_* field.
 */
public class Activity_GoodWork extends Activity implements View.OnClickListener {

    SP_Mem_States sp;

    /**
     * Index of the selected tab: 0 GoodJob, 1 IM, 2 Search, 3 More. Being static it is shared with
     * any other instance and outlives this one, so onDestroy resets it to 0; a value outside 0..3
     * leaves every tab unhighlighted in setFunction.
     */
    public static int FunctionSet = 0;
    /**
     * Static and replaced by each init; onResume calls into it only while FunctionSet is 1.
     */
    public static Layout_IM LIM = null;
    /**
     * Stays null until the GoodJob tab is first opened after login, and onClick builds a new
     * instance on each opening.
     */
    Layout_GoodJob LGJ;
    Layout_Search LSearch;
    Layout_More LMore;

    RelativeLayout RL_Main;
    RelativeLayout RL_Home;
    RelativeLayout RL_GoodJob;
    RelativeLayout RL_IM;
    RelativeLayout RL_Search;
    RelativeLayout RL_More;

    /**
     * Extra passed in at launch; init consumes it and sets it back to null, so onClick normally
     * passes null to LSearch.RefreshScreen.
     */
    String json = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goodwork);

        // Marks the IM screen as not in its list view; only a click on the IM tab sets it to list.
        Activity_IM.IM_in_where = "other";

        sp = new SP_Mem_States(this);

        // viewCtrl must run before init, because init calls setFunction, which recolors the RL_*
        // tab views that viewCtrl looks up.
        viewCtrl();
        init();
        save_path();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload runs on every resume, including the first one right after onCreate, so LMore must
        // already exist from init.
        LMore.Reload();
        // Unread counts in the IM list table are reset each time the activity comes to the front,
        // and the helper is closed right after.
        DBUtilityIMList dbIM = new DBUtilityIMList(this);
        dbIM.ResetUnreadCount();
        dbIM.close();

        if (FunctionSet == 1)
            LIM.onResumeView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunctionSet = 0;
    }

    private void init() {

        // Without extras, or when neither Mode nor action is given, the Search tab opens. action
        // is read last and overrides Mode: extras with Mode=im and action=more open More.
        String cmd = "search";
        Bundle bdl = getIntent().getExtras();
        if (bdl != null) {
            cmd = bdl.getString("Mode", "search");
            json = bdl.getString("json", null);
            cmd = bdl.getString("action", cmd);
        }

        TV_IM_Count = (TextView) findViewById(R.id.TV_IM_Count);

        RL_Main = (RelativeLayout) findViewById(R.id.RL_Main);

        // All three layouts share RL_Main; the GoodJob layout is not built here but only after
        // login in onClick.
        LIM = new Layout_IM(this, RL_Main);
        LSearch = new Layout_Search(this, RL_Main);
        LMore = new Layout_More(this, RL_Main);

        if ("search".equals(cmd)) {
            setFunction(2);
            LSearch.RefreshScreen(json);
            // json is cleared once the starting tab has used it, so a later tap on the Search tab
            // does not pass that same string to LSearch.RefreshScreen.
            json = null;
        } else if ("im".equals(cmd)) {
            setFunction(1);
            LIM.RefreshScreen(false);

            // In IM mode json is either a payload containing chatId or a key looked up in the
            // local chat list; toIntentChat handles both.
            if (json != null)
                toIntentChat(json);
        } else if ("more".equals(cmd)) {
            setFunction(3);
            LMore.RefreshScreen();
            // In More mode any non-null json opens the fixed web page; its content is not read.
            if (json != null) {
                Intent MyIntentA = new Intent(this, Activity_Webview.class);
                MyIntentA.putExtra("URL", "member_app/m_g_b.asp");
                startActivity(MyIntentA);
            }
        }
        // Any cmd other than search, im or more selects no tab, so FunctionSet keeps whatever
        // value it had before.
        json = null;

    }

    private void viewCtrl() {

        RL_Home = (RelativeLayout) findViewById(R.id.RL_Home);
        RL_Home.setOnClickListener(this);
        // Home has no selected state: it turns gray on ACTION_DOWN and back to white on UP or
        // CANCEL. Returning false lets the click listener still receive the tap.
        RL_Home.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    RL_Home.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    ((ImageView) findViewById(R.id.IV_Home)).setImageResource(R.drawable.tab_btn00_normal);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RL_Home.setBackgroundColor(Color.argb(255, 89, 87, 87));
                    ((ImageView) findViewById(R.id.IV_Home)).setImageResource(R.drawable.tab_btn00_touch);
                }
                return false;
            }
        });

        RL_GoodJob = (RelativeLayout) findViewById(R.id.RL_GoodJob);
        RL_GoodJob.setOnClickListener(this);
        RL_GoodJob.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The selected tab is skipped so touching it does not undo its highlight. Any
                // action other than UP or CANCEL, such as MOVE, paints the pressed look; after UP,
                // if the tab switch goes ahead, setFunction repaints the tab as selected.
                if (FunctionSet != 0) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        RL_GoodJob.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        ((ImageView) findViewById(R.id.IV_GoodJob)).setImageResource(R.drawable.tab_btn01_normal);
                    } else {
                        RL_GoodJob.setBackgroundColor(Color.argb(255, 89, 87, 87));
                        ((ImageView) findViewById(R.id.IV_GoodJob)).setImageResource(R.drawable.tab_btn01_touch);
                    }
                }
                return false;
            }
        });

        RL_IM = (RelativeLayout) findViewById(R.id.RL_IM);
        RL_IM.setOnClickListener(this);
        RL_IM.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed-state handling as the GoodJob tab, skipped while IM is the selected
                // tab.
                if (FunctionSet != 1) {
                    if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && FunctionSet != 1)) {
                        RL_IM.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        ((ImageView) findViewById(R.id.IV_IM)).setImageResource(R.drawable.tab_btn02_normal);
                    } else {
                        RL_IM.setBackgroundColor(Color.argb(255, 89, 87, 87));
                        ((ImageView) findViewById(R.id.IV_IM)).setImageResource(R.drawable.tab_btn02_touch);
                    }
                }
                return false;
            }
        });

        RL_Search = (RelativeLayout) findViewById(R.id.RL_Search);
        RL_Search.setOnClickListener(this);
        RL_Search.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed-state handling, skipped while Search is the selected tab.
                if (FunctionSet != 2) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        RL_Search.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        ((ImageView) findViewById(R.id.IV_Search)).setImageResource(R.drawable.tab_btn03_normal);
                    } else {
                        RL_Search.setBackgroundColor(Color.argb(255, 89, 87, 87));
                        ((ImageView) findViewById(R.id.IV_Search)).setImageResource(R.drawable.tab_btn03_touch);
                    }
                }
                return false;
            }
        });

        RL_More = (RelativeLayout) findViewById(R.id.RL_More);
        RL_More.setOnClickListener(this);
        RL_More.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed-state handling, skipped while More is the selected tab.
                if (FunctionSet != 3) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        RL_More.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        ((ImageView) findViewById(R.id.IV_More)).setImageResource(R.drawable.tab_btn04_normal);
                    } else {
                        RL_More.setBackgroundColor(Color.argb(255, 89, 87, 87));
                        ((ImageView) findViewById(R.id.IV_More)).setImageResource(R.drawable.tab_btn04_touch);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Repaints the whole bar: all four tabs are first reset to white with normal icons, then only
     * the tab at pos gets the gray background and touch icon. For pos 2, Search ends up gray and
     * the other three white. Home is never touched here.
     */
    private void setFunction(int pos) {

        FunctionSet = pos;

        // A hideIME is built with this activity on every tab change and not kept.
        new hideIME(this);

        RL_GoodJob.setBackgroundColor(Color.argb(255, 255, 255, 255));
        RL_IM.setBackgroundColor(Color.argb(255, 255, 255, 255));
        RL_Search.setBackgroundColor(Color.argb(255, 255, 255, 255));
        RL_More.setBackgroundColor(Color.argb(255, 255, 255, 255));

        ((ImageView) findViewById(R.id.IV_GoodJob)).setImageResource(R.drawable.tab_btn01_normal);
        ((ImageView) findViewById(R.id.IV_IM)).setImageResource(R.drawable.tab_btn02_normal);
        ((ImageView) findViewById(R.id.IV_Search)).setImageResource(R.drawable.tab_btn03_normal);
        ((ImageView) findViewById(R.id.IV_More)).setImageResource(R.drawable.tab_btn04_normal);

        switch (pos) {
            case 0:
                RL_GoodJob.setBackgroundColor(Color.argb(255, 89, 87, 87));
                ((ImageView) findViewById(R.id.IV_GoodJob)).setImageResource(R.drawable.tab_btn01_touch);
                break;
            case 1:
                RL_IM.setBackgroundColor(Color.argb(255, 89, 87, 87));
                ((ImageView) findViewById(R.id.IV_IM)).setImageResource(R.drawable.tab_btn02_touch);


                break;
            case 2:
                RL_Search.setBackgroundColor(Color.argb(255, 89, 87, 87));
                ((ImageView) findViewById(R.id.IV_Search)).setImageResource(R.drawable.tab_btn03_touch);

                break;
            case 3:
                RL_More.setBackgroundColor(Color.argb(255, 89, 87, 87));
                ((ImageView) findViewById(R.id.IV_More)).setImageResource(R.drawable.tab_btn04_touch);

                break;
        }
    }

    /**
     * Opens Activity_IM for one chat. db is opened up front and closed at the end on both paths,
     * including when JSON parsing fails.
     */
    private void toIntentChat(String json) {

        DBUtilityIMList db = new DBUtilityIMList(this);

        // A string containing chatId anywhere is treated as a JSON object; any other string is
        // used as the lookup argument for db.getList.
        if (json.indexOf("chatId") != -1) {

            // A missing key or non-JSON text throws JSONException, which is printed, and no chat
            // is started.
            try {
                JSONObject jsonObj = new JSONObject(json);

                Intent MyIntentA = new Intent(this, Activity_IM.class);

                MyIntentA.putExtra("company", jsonObj.getString("pName"));
                // For transType 4 the whole jobName becomes the name. Otherwise the text after the
                // first 】 is used: "【Tag】Clerk" splits into ["【Tag", "Clerk"], giving Clerk; with
                // no 】 the name extra is left out.
                if (jsonObj.getInt("transType") == 4)
                    MyIntentA.putExtra("name", jsonObj.getString("jobName"));
                else {
                    String _job[] = jsonObj.getString("jobName").split("】");
                    if (_job.length > 1)
                        MyIntentA.putExtra("name", _job[1]);
                }

                MyIntentA.putExtra("TransType", jsonObj.getInt("transType"));
                MyIntentA.putExtra("pid", jsonObj.getString("pId"));
                MyIntentA.putExtra("p_sub_id", jsonObj.getString("pSubId"));
                MyIntentA.putExtra("sub_id", jsonObj.getString("jobId"));
                MyIntentA.putExtra("Who", jsonObj.getString("nickName"));
                MyIntentA.putExtra("chat_id", jsonObj.getString("chatId"));
                // Chats started from JSON are always marked as not a service chat, and the close,
                // block, save and favorite flags that the database path passes are not set.
                MyIntentA.putExtra("isService", false);

                startActivity(MyIntentA);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            IM_List tmpObject = db.getList(json);

            // Only a non-empty chat_id starts the chat; with an empty one nothing happens.
            if (!tmpObject.chat_id.equals("")) {

                Intent MyIntentA = new Intent(this, Activity_IM.class);

                MyIntentA.putExtra("company", tmpObject.p_name);
                MyIntentA.putExtra("name", tmpObject.job_mode3);

                MyIntentA.putExtra("TransType", tmpObject.trans_type);
                MyIntentA.putExtra("pid", tmpObject.p_id);
                MyIntentA.putExtra("p_sub_id", tmpObject.p_sub_id);
                MyIntentA.putExtra("sub_id", tmpObject.sub_id);
                MyIntentA.putExtra("Who", tmpObject.name);
                MyIntentA.putExtra("chat_id", tmpObject.chat_id);
                MyIntentA.putExtra("isService", tmpObject.isService);
                MyIntentA.putExtra("isClose", tmpObject.isClose);
                MyIntentA.putExtra("IsBlockEP", tmpObject.IsBlockEP);
                MyIntentA.putExtra("IsSave", tmpObject.IsSave);
                MyIntentA.putExtra("is_favor_chat", tmpObject.is_favor_chat);

                startActivity(MyIntentA);

            }
        }
        db.close();
    }

    /**
     * Builds the folder path under the public external storage root, stores it with a trailing
     * slash in global.save_path and creates the folder if missing. mkdir makes only the last
     * level, and global.save_path is set whether or not that succeeds.
     */
    public void save_path() {
        String str_CardPapth = Environment.getExternalStoragePublicDirectory("").toString() + "/_yes123_data";
        File f = new File(str_CardPapth);
        global.save_path = str_CardPapth + "/";
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Static, so it stays pointed at the unread-count badge of the most recently created instance;
     * init assigns it.
     */
    public static TextView TV_IM_Count;

    @Override
    public void onClick(View v) {
        if (v == RL_Home) {
            // Home leaves this screen by finishing the activity.
            finish();
        } else if (v == RL_GoodJob) {
            // Tapping the already selected GoodJob tab does nothing; otherwise the switch waits
            // for the login dialog's checkLoginAfter callback.
            if (FunctionSet != 0) {

                new Dialog_Please_Login(Activity_GoodWork.this) {
                    public void checkLoginAfter() {
                        setFunction(0);
                        LGJ = new Layout_GoodJob(Activity_GoodWork.this, RL_Main);
                        LGJ.RefreshScreen();

                        Activity_IM.IM_in_where = "other";

                    }
                }.show();
            }
        } else if (v == RL_IM) {
            // Unlike the other tabs, the already-selected check sits inside the callback, so the
            // login dialog is shown even when IM is already open.
            new Dialog_Please_Login(Activity_GoodWork.this) {
                public void checkLoginAfter() {
                    if (FunctionSet != 1) {
                        setFunction(1);
                        LIM.RefreshScreen(true);

                        // list is set only here, while the IM list tab is open; switching to
                        // GoodJob, Search or More sets it back to other.
                        Activity_IM.IM_in_where = "list";
                    }
                }
            }.show();

        } else if (v == RL_Search) {

            // Search is the only tab opened without a login dialog.
            if (FunctionSet != 2) {
                setFunction(2);
                LSearch.RefreshScreen(json);

                Activity_IM.IM_in_where = "other";
            }

        } else if (v == RL_More) {

            if (FunctionSet != 3) {

                new Dialog_Please_Login(Activity_GoodWork.this) {
                    public void checkLoginAfter() {
                        setFunction(3);
                        LMore.RefreshScreen();

                        Activity_IM.IM_in_where = "other";
                    }
                }.show();

            }
        }
    }
}
