/*
 * Builds the home screen from a JSON payload whose "Home" array lists blocks in display order,
 * turning each entry into exactly one child of the s_ll LinearLayout and then appending a footer.
 * The constructor parses the payload and inflates the layout. init wires the header click and the
 * cover ad dialog, then posts start_add_item, which calls returnItem for every entry, closes the
 * logo and may show the ad. Entry index, child index and itemView slot stay equal, and add_item
 * and Refresh_item both depend on that. onresume posts Refresh_item to push the current login
 * state into each block.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Weather.Activity_Weather;
import com.dorbeDor.farmercalendar.FarmerActivity;
import com.dorbeDor.global.global;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_main extends RelativeLayout {
    View view;
    LinearLayout s_ll;
    /**
     * Created with the no-argument constructor while this view is built, so it posts to the looper
     * of that thread; start_add_item and Refresh_item both run there through post, not as new
     * threads.
     */
    Handler h = new Handler();
    /**
     * Each block field keeps only the latest instance of its kind; if the payload lists one
     * blockName twice, RefreshItem reaches only the last one built.
     */
    Home_main_Login login;
    Home_main_Work work;
    Home_main_Footer footer;
    Context context;
    Home_main_Prefecture prefecture;
    Home_main_Resume resume;
    start_add_item sai = new start_add_item();
    Refresh_item ri = new Refresh_item();
    boolean loginboo;
    Home_main_GoodJob goodJob;
    ScrollView SV;
    Home_main_ToLoadEnt toloadEnt;
    Home_main_Starsigns starsigns;
    Home_main_Good_Day good_Day;
    Home_main_Cover_Advertisement_Dialog cad;
    JSONObject CoverAd;
    Home_main_Farmer Farmer;

    /**
     * Static, so it refers to the NotificationJob block most recently built by any Home_main.
     */
    public static Home_main_Notification_and_Reply notification_and_Reply;
    Home_main_appTeaching appteaching;
    JSONArray allja;

    /**
     * One slot per "Home" entry, indexed by child position; only web and banner entries fill their
     * slot, so the other slots stay null. add_item and RefreshItem cast a slot back by its entry's
     * type.
     */
    Object[] itemView;
    public Home_main(final Context context, JSONObject jb, boolean loginboo) {
        super(context);
        this.context = context;
        this.loginboo = loginboo;
        // jb must hold a "Home" array and a "CoverAd" object; on a JSONException the fields after
        // the failing read stay null, and init reads CoverAd straight away.
        try {
            allja = jb.getJSONArray("Home");
            CoverAd = jb.getJSONObject("CoverAd");
            itemView = new Object[allja.length()];
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inflated with a null parent and then added to this RelativeLayout, so init's
        // findViewById calls can find the inflated children only because addView runs first.
        view = LayoutInflater.from(context).inflate(R.layout.activity_home_main, null);
        addView(view);
        init();
    }

    public void init(){
        findViewById(R.id.RL1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, Activity_GoodWork.class));
            }
        });
        s_ll = (LinearLayout) findViewById(R.id.s_ll);
        SV = (ScrollView) findViewById(R.id.SV);
        // The cover ad dialog is built from CoverAd mapped by Gson onto Gson_Home_Info.CoverAd; it
        // is shown later by start_add_item, and touches outside it do not dismiss it.
        cad = new Home_main_Cover_Advertisement_Dialog(context, new Gson().fromJson(CoverAd.toString(), Gson_Home_Info.CoverAd.class));
        cad.setCanceledOnTouchOutside(false);
        // Posting defers block creation to a later turn of the looper, after the constructor has
        // returned.
        h.post(sai);
    }

    /**
     * Handed only to Handler.post in this class, so run() executes on the Handler's looper rather
     * than on a thread of its own.
     */
    public class start_add_item extends Thread {
        @Override
        public void run() {
            super.run();
            JSONObject addobj;
            // Adds every entry in order; a JSONException leaves addobj null, and returnItem needs
            // a non-null object because it catches only JSONException.
            for (int i = 0; i < allja.length(); i++) {
                addobj = null;
                try {
                    addobj = allja.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnItem(addobj);
            }

            ((Activity_Home_new)context).closeLogo();
            try {
                // The key is read exactly as "DoSHow"; if it is missing the exception is logged
                // and the dialog stays hidden.
                if(CoverAd.getBoolean("DoSHow")){
                    cad.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The footer goes in last, so with n entries it sits at child n; Refresh_item skips
            // that child and add_item's last branch counts on it being there.
            footer = new Home_main_Footer(context);
            s_ll.addView(footer.Footer);
        }
    }

    /**
     * Adds one piece per call, chosen by the current child count. Example with 5 entries: 3
     * children builds entry 3; 5 children appends the footer; 6 children (footer present) takes
     * entry 4, the last block, and replays its animation if it is a banner or web block.
     */
    public void add_item() {
        try {
            if (s_ll.getChildCount() < allja.length()) {
                if (s_ll.getChildCount() != 0){
                    // The previous entry's type is read but not used; if that entry has no "type"
                    // key, the JSONException skips this add.
                    allja.getJSONObject(s_ll.getChildCount()-1).getString("type");
                }
                JSONObject addobj = allja.getJSONObject(s_ll.getChildCount());
                returnItem(addobj);
            }else if(s_ll.getChildCount() == allja.length()){
                footer = new Home_main_Footer(context);
                s_ll.addView(footer.Footer);
            }else {
                // childCount-2 is the last entry, because the footer occupies childCount-1.
                String title = allja.getJSONObject(s_ll.getChildCount()-2).getString
                        ("type");
                if (title.equals("banner")) {
                    ((Home_main_Banner_main) itemView[s_ll.getChildCount()-2]).DoObjectAnimator();
                } else if (title.equals("web")) {
                    ((Home_main_WebView) itemView[s_ll.getChildCount()-2]).DoObjectAnimator();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each recognized entry adds exactly one child. The "web" and "banner" branches store their
     * object at the current child count, before addView, so the stored index matches the block's
     * child position. An unmatched type or blockName adds an empty child, so that the entries
     * after it keep their child positions.
     */
    public void returnItem(JSONObject addobj) {
        // Compared after the try, so a JSONException thrown before any addView, such as a missing
        // "type" or "blockName", also leaves a placeholder child.
        int children = s_ll.getChildCount();
        try {
            if (addobj.getString("type").equals("app")) {
                if (addobj.getString("blockName").equals("FindJob")) {
                    work = new Home_main_Work(context);
                    View blockView = work.returnView();
                    s_ll.addView(blockView);

                } else if (addobj.getString("blockName").equals("PrefectureJob")) {
                    prefecture = new Home_main_Prefecture(context);
                    View blockView = prefecture.returnView();
                    s_ll.addView(blockView);
                    // getfinish is called only after the block's view is attached, here and for
                    // the NotificationJob and 推薦工作 blocks.
                    prefecture.getfinish();

                } else if (addobj.getString("blockName").equals("NotificationJob")) {
                    notification_and_Reply = new Home_main_Notification_and_Reply(context, loginboo);
                    View blockView = notification_and_Reply.returnView();
                    s_ll.addView(blockView);
                    notification_and_Reply.getfinish();

                } else if (addobj.getString("blockName").equals("Login")) {
                    login = new Home_main_Login(context, loginboo);
                    View blockView = login.returnView();
                    s_ll.addView(blockView);

                } else if (addobj.getString("blockName").equals("推薦工作")) {
                    // This block needs "ShowCount"; without it getInt throws and a placeholder
                    // takes its place.
                    goodJob = new Home_main_GoodJob(context, loginboo, addobj.getInt("ShowCount"));
                    View blockView = goodJob.returnView();
                    s_ll.addView(blockView);
                    goodJob.getfinish();

                } else if (addobj.getString("blockName").equals("Resume")) {
                    resume = new Home_main_Resume(context, loginboo);
                    View blockView = resume.returnView();
                    s_ll.addView(blockView);
                } else if (addobj.getString("blockName").equals("DemoPage")) {
                    // DemoPage needs "toUrl"; without it a placeholder is added instead.
                    appteaching = new Home_main_appTeaching(context, addobj.getString("toUrl"));
                    s_ll.addView(appteaching.returnView());
                }else if (addobj.getString("blockName").equals("toLoadEnt")) {
                    toloadEnt = new Home_main_ToLoadEnt(context);
                    s_ll.addView(toloadEnt.returnView());
                }else if (addobj.getString("blockName").equals("Weather")) {
                    good_Day = new Home_main_Good_Day(context);
                    View blockView = good_Day.returnView();
                    blockView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, Activity_Weather.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    });
                    s_ll.addView(blockView);
                }else if (addobj.getString("blockName").equals("FarmerCalendar")) {
                    Farmer = new Home_main_Farmer(context);
                    View blockView = Farmer.returnView();
                    blockView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, FarmerActivity.class));
                        }
                    });
                    s_ll.addView(blockView);
                }else if (addobj.getString("blockName").equals("星座")) {
                    starsigns = new Home_main_Starsigns(context, loginboo);
                    View blockView = starsigns.returnView();
                    blockView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    s_ll.addView(blockView);
                }
            } else if (addobj.getString("type").equals("web")) {
                // The slot index equals this entry's index in allja, which is the index that
                // RefreshItem and add_item use later to find the object.
                itemView[s_ll.getChildCount()] = new Home_main_WebView(context, addobj);
                View blockView = ((Home_main_WebView) itemView[s_ll.getChildCount()]).returnView();
                s_ll.addView(blockView);
            } else if (addobj.getString("type").equals("banner")) {
                itemView[s_ll.getChildCount()] = new Home_main_Banner_main(context, addobj);
                View blockView = ((Home_main_Banner_main) itemView[s_ll.getChildCount()]).returnView();
                s_ll.addView(blockView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (s_ll.getChildCount() == children) s_ll.addView(new View(context));
    }

    /**
     * Assembles an entry with the keys that returnItem and Home_main_Banner_main read. ShowCount
     * is written only for a non-zero num, and org.json's put removes a key when its value is null,
     * so a null string or postDictionary argument leaves that key absent.
     */
    public JSONObject jb(String type, String title, String showUrl, String toUrl, int Width, int Height, int showType, String toWhere, JSONObject postDictionary, int num) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("type", type);
            jb.put("title", title);
            if(num != 0)
                jb.put("ShowCount", num);
            jb.put("showUrl", showUrl);
            jb.put("Width", Width);
            jb.put("Height", Height);
            jb.put("toUrl", toUrl);
            jb.put("toWhere",toWhere);
            jb.put("postDictionary",postDictionary);
            jb.put("showType", showType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }


    /**
     * Posts the same Refresh_item instance each time; it runs on the looper after the caller
     * returns.
     */
    protected void onresume(){
        h.post(ri);
    }

    public class Refresh_item extends Thread {
        @Override
        public void run() {
            super.run();
            // The unread count kept by DBUtilityIMList is reset before the blocks refresh, and the
            // helper is closed right after.
            DBUtilityIMList db = new DBUtilityIMList(context);
            db.ResetUnreadCount();
            db.close();
            JSONObject Refreshobj ;
            // the last child is the footer, so it is skipped
            for (int i = 0; i < s_ll.getChildCount()-1; i++) {
                try {
                    // Child i came from entry i, so this fetches the entry that built that child.
                    Refreshobj = allja.getJSONObject(i);
                    RefreshItem(Refreshobj, i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Sends the current global.CheckLogin result to the block for entry num. App blocks are
         * reached through their single field, and web and banner blocks through itemView[num].
         * Empty branches and blockNames not listed here do nothing.
         */
        public void RefreshItem(JSONObject addobj, int num) {
            try {
                if (addobj.getString("type").equals("app")) {
                    if (addobj.getString("blockName").equals("FindJob")) {
                        ;
                    } else if (addobj.getString("blockName").equals("PrefectureJob")) {
                        ;
                    } else if (addobj.getString("blockName").equals("NotificationJob")) {
                        notification_and_Reply.setLogin(global.CheckLogin(context));
                    } else if (addobj.getString("blockName").equals("Login")) {
                        login.setLogin(global.CheckLogin(context));
                    } else if (addobj.getString("blockName").equals("推薦工作")) {
                        goodJob.setLogin(global.CheckLogin(context));
                    } else if (addobj.getString("blockName").equals("Resume")) {
                        resume.setLogin(global.CheckLogin(context));
                    } else if (addobj.getString("blockName").equals("Weather")) {
                        ;
                    } else if (addobj.getString("blockName").equals("星座")) {
                        starsigns.setLogin(global.CheckLogin(context));
                    }
                } else if (addobj.getString("type").equals("web")) {
                    ((Home_main_WebView)itemView[num]).setLogin(global.CheckLogin(context));
                } else if (addobj.getString("type").equals("banner")) {
                    ((Home_main_Banner_main)itemView[num]).setLogin(global.CheckLogin(context));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
