/*
 * Shows up to two recent search-history entries on the home page. init inflates the layout and
 * finds the views; setHistory must be called after that, and again whenever the history changes.
 * setHistory reads the history from DBUtility and either hides the whole block or fills one or two
 * rows. Tapping a row opens Activity_FindJob in search mode with that entry's JSON and key.
 * Tapping a row's close button deletes that entry by its Order and calls setHistory again, which
 * redraws the block.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.apis.Api_Log;

import java.util.ArrayList;

public class Home_History {
    Context mContext;
    View historyView;
    LinearLayout home_history, home_history_item;
    TextView home_history_text1, home_history_text2;

    public Home_History(Context context) {
        mContext = context;
        init();
    }

    public View getView() {
        return historyView;
    }

    private void init() {
        historyView = LayoutInflater.from(mContext).inflate(R.layout.home_history, null);
        home_history_text1 = (TextView) historyView.findViewById(R.id.home_history_text1);
        home_history_text2 = (TextView) historyView.findViewById(R.id.home_history_text2);
        home_history = (LinearLayout) historyView.findViewById(R.id.home_history);
        home_history_item = (LinearLayout) historyView.findViewById(R.id.home_history_item);
    }

    /**
     * Each call sets the click listeners again; setOnClickListener replaces the previous ones, so
     * listeners do not pile up.
     */
    public void setHistory() {
        DBUtility mDAO = new DBUtility(mContext);
        ArrayList<SearchHistoryModel> dataList = mDAO.getSearchHistory();
        // The database is closed as soon as the list is read; every handler below opens its own
        // DBUtility and closes it again.
        mDAO.close();
        // If the layout has no home_history view, nothing is drawn, although the history has still
        // been read.
        if (home_history == null) return;
        if (dataList.size() == 0) {
            home_history.setVisibility(View.GONE);
            return;
        }
        home_history.setVisibility(View.VISIBLE);
        // The second row starts hidden and is shown only when a second entry exists.
        home_history_item.setVisibility(View.GONE);
        int max = 2;
        // Five entries give max 2, so only the first two are shown; one entry gives max 1, so the
        // second row stays hidden.
        if (dataList.size() < 2) {
            max = dataList.size();
        }

        for (int i = 0; i < max; i++) {
            if (i == 0) {
                home_history_text1.setText(dataList.get(0).key);
                home_history_text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Api_Log(mContext).position_Tracking(3056);
                        // The history is read again at tap time, so the entry launched is whatever
                        // is currently first, not the list that existed when the row was drawn.
                        DBUtility mDAO = new DBUtility(mContext);
                        ArrayList<SearchHistoryModel> dataList = mDAO.getSearchHistory();
                        mDAO.close();
                        Intent intent = new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Mode", "search");
                        // "json" carries the stored search conditions and "condition" the key text
                        // shown in the row, under "search" mode.
                        intent.putExtra("json", dataList.get(0).jsonObject);
                        intent.putExtra("condition", dataList.get(0).key);
                        mContext.startActivity(intent);
                    }
                });
                historyView.findViewById(R.id.home_history_x1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DBUtility mDAO = new DBUtility(mContext);
                        ArrayList<SearchHistoryModel> dataList = mDAO.getSearchHistory();
                        // The entry is deleted by its Order value, not by its position; setHistory
                        // then reloads, and the old second entry moves up into the first row.
                        mDAO.del(dataList.get(0).Order);
                        mDAO.close();
                        setHistory();
                    }
                });
            }
            else if (i == 1) {
                home_history_item.setVisibility(View.VISIBLE);
                home_history_text2.setText(dataList.get(1).key);
                home_history_text2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Api_Log(mContext).position_Tracking(3056);
                        DBUtility mDAO = new DBUtility(mContext);
                        ArrayList<SearchHistoryModel> dataList = mDAO.getSearchHistory();
                        mDAO.close();
                        Intent intent = new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Mode", "search");
                        intent.putExtra("json", dataList.get(1).jsonObject);
                        intent.putExtra("condition", dataList.get(1).key);
                        mContext.startActivity(intent);
                    }
                });
                historyView.findViewById(R.id.home_history_x2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DBUtility mDAO = new DBUtility(mContext);
                        ArrayList<SearchHistoryModel> dataList = mDAO.getSearchHistory();
                        // Same as the first row's delete but for the entry at index 1; after the
                        // reload, a remaining third entry, if any, takes its place.
                        mDAO.del(dataList.get(1).Order);
                        mDAO.close();
                        setHistory();
                    }
                });
            }
        }

    }
}
