/*
 * Shows a full-screen two-level picker of school majors on top of an Activity, read from the
 * SchoolMajor table of the given database. Level 1 lists the rows with show_1 = 1. Tapping one
 * swaps in the level 2 rows with the same level_1_name, and tapping a level 2 row stores it and
 * closes the picker. Back, from the key or from IB_Back, goes from level 2 to level 1 and from
 * level 1 closes. Callers register listeners and then call show; dismiss passes the chosen
 * Select_Result to every listener.
 */
package com.dorbeDor.login;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.mitevio.mobile.R;
import com.dorbeDor.Search.Select_Result;
import com.dorbeDor.Tool.hideIME;

import java.util.ArrayList;

public class Dialog_Major {

    SQLiteDatabase dbSL;
    Activity mActivity;

    RelativeLayout.LayoutParams params;
    // View
    ViewGroup RootLayout,MainView,LastView;
    ListView listView;

    LayoutInflater mInflater;
    /**
     * Tracks the level on screen; each mAdapter constructor sets it, and the back handlers
     * decrement it before choosing what to do.
     */
    int menu_level = 0;
    mAdapter currentAdapter;
    /**
     * Stays a blank Select_Result until a level 2 row is tapped, so closing without a choice still
     * reports a non-null result.
     */
    Select_Result results = new Select_Result();
    //interface
    ArrayList<onClcikListener> Listeners = new ArrayList<onClcikListener>();

    public interface onClcikListener {
        void Selected(Select_Result r);
    }

    /**
     * Listeners accumulate, so registering the same one twice makes dismiss call it twice.
     */
    public void setOnClcikListener(onClcikListener listener) {
        Listeners.add(listener);
    }


    public Dialog_Major(Activity c, SQLiteDatabase db) {
        mActivity = c;
        dbSL = db;
        init();
    }

    private void init() {
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = (ViewGroup)mInflater.inflate(R.layout.base22_2, null, false);
        ViewGroup view = (ViewGroup)mInflater.inflate(R.layout.dialog_search_custom_1, null, false);
        ((ViewGroup)MainView.findViewById(R.id.RL_Main)).addView(view,params);
        view.setFocusable(true);
        ((TextView)MainView.findViewById(R.id.TV_Title)).setText("選擇科系類別");
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement, then branch: from level 2 this gives 1 and reloads the level 1 list;
                // from level 1 it gives 0 and closes.
                menu_level--;
                switch(menu_level){
                    case 0:
                        //關閉
                        dismiss();
                        break;
                    case 1:
                        //回到第1層
                        setListAdapter(new mAdapter(getLevelCrusor(),new String[]{"level_1_name"},new int[]{R.id.TV},1));
                        break;
                    default:
                        break;
                }
            }
        });
        listView = (ListView)view.findViewById(R.id.LV);
        // These controls are hidden here; a choice is made by tapping a row.
        view.findViewById(R.id.RL1).setVisibility(View.GONE);
        view.findViewById(R.id.LL_OK).setVisibility(View.GONE);
        view.findViewById(R.id.LL_01).setVisibility(View.GONE);
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = mInflater.inflate(R.layout.footer, null, false);
        // The footer is added as not selectable, so taps on it do nothing.
        listView.addFooterView(footer, null, false);
        setListAdapter(new mAdapter(getLevelCrusor(),new String[]{"level_1_name"},new int[]{R.id.TV},1));
    }
    /**
     * Installs the new adapter before closing the old cursor, so the ListView is never bound to a
     * closed cursor and each replaced cursor is released.
     */
    private void setListAdapter(mAdapter adapter) {
        mAdapter old = currentAdapter;
        currentAdapter = adapter;
        listView.setAdapter(adapter);
        if (old != null && old.getCursor() != null) {
            old.getCursor().close();
        }
    }
    private Cursor getLevelCrusor() {
        Cursor cursor = null;
        String sql = "";
        sql = "show_1 = 1";
        cursor = dbSL.query("SchoolMajor", null, sql, null, null, null, null);
        return cursor;
    }
    private Cursor getLeve2Crusor(String level_1_name){
        Cursor cursor = null;
        String sql = "";
        // LIKE with no wildcards matches the whole name, case-insensitively for ASCII in SQLite,
        // but a % or _ inside level_1_name acts as a wildcard.
        sql = "level_1_name LIKE ?";
        cursor = dbSL.query("SchoolMajor", null, sql, new String[]{level_1_name}, null, null, null);
        return cursor;
    }
    class mAdapter extends SimpleCursorAdapter {
        private int level;
        /**
         * Besides binding the cursor, the constructor sets menu_level to l, which is how the
         * current level is recorded.
         */
        public mAdapter(Cursor c, String[] from, int[] to, int l) {
            super(mActivity, R.layout.listview_search, c, from, to);
            level = l;
            menu_level =l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_search, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.RL = (RelativeLayout) convertView.findViewById(R.id.RL);
                viewHolder.TV = (TextView) convertView.findViewById(R.id.TV);
                viewHolder.IB = (ImageButton) convertView.findViewById(R.id.IB_Check);
                viewHolder.IV = (ImageView) convertView.findViewById(R.id.IV_Next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            final Select_Result result = new Select_Result();
            result.code = cursor.getString(cursor.getColumnIndex("code"));
            result.level_1_name = cursor.getString(cursor.getColumnIndex("level_1_name"));
            result.level_2_name = cursor.getString(cursor.getColumnIndex("level_2_name"));
            result.menu_code = cursor.getString(cursor.getColumnIndex("menu_code"));
            result.Title = cursor.getString(cursor.getColumnIndex("level_2_name"));
            viewHolder.IB.setVisibility(View.INVISIBLE);
            viewHolder.IB.setBackgroundResource(R.drawable.icon05_02);
            viewHolder.RL.setBackgroundColor(Color.rgb(255, 255, 255));

            switch (level){
                case 1:
                    viewHolder.TV.setText(result.level_1_name);
                    //選單1
                    viewHolder.RL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            setListAdapter(new mAdapter(getLeve2Crusor(result.level_1_name),new String[]{"level_2_name"},new int[]{R.id.TV},2));
                        }
                    });
                    break;
                case 2:
                    viewHolder.TV.setText(cursor.getString(cursor.getColumnIndex("level_2_name")));
                    viewHolder.RL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a level 2 tap sets results; dismiss then reports it.
                            results = result;
                            dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

            return convertView;
        }
        class ViewHolder {
            RelativeLayout RL;
            TextView TV;
            ImageButton IB;
            ImageView IV;
        }
    }

    public void show(){
        // Adds the picker above the Activity's content; RootLayout is kept so dismiss can find the
        // focused view.
        mActivity.addContentView(MainView,params);
        RootLayout =(ViewGroup)mActivity.getWindow().getDecorView().getRootView();
        LastView = MainView;
        try {
            LastView.setFocusableInTouchMode(true);
            MainView.requestFocus();
            MainView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one press steps back once; returning true
                    // stops the Activity from handling the same back press.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        menu_level--;
                        switch(menu_level){
                            case 0:
                                //關閉
                                dismiss();
                                break;
                            case 1:
                                //回到第1層
                                setListAdapter(new mAdapter(getLevelCrusor(),new String[]{"level_1_name"},new int[]{R.id.TV},1));
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                    return false;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        Handler han = new Handler();
        // Constructs a hideIME for the activity after 500 ms; the runnable does nothing else.
        han.postDelayed(hideIMErun, 500);
    }
    public void dismiss(){
        // Listeners are called before the view is removed, with results as it stands at that
        // moment.
        for (onClcikListener listener : Listeners) {
            listener.Selected(results);

        }
        try {
            // Swaps the back handler on the focused view for one that passes keys on. findFocus
            // returns null when nothing has focus, and the catch absorbs that case.
            RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
        ViewGroup viewgroup =(ViewGroup) LastView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(LastView);
        }
        if (currentAdapter != null) {
            // changeCursor(null) closes the current cursor and leaves the adapter empty.
            currentAdapter.changeCursor(null);
        }
    }

    Runnable hideIMErun = new Runnable() {

        @Override
        public void run() {
            hideIME hi = new hideIME(mActivity);
        }
    };
}
