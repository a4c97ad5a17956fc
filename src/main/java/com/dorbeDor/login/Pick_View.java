/*
 * Shows a full-screen two-level picker laid over the current activity's content. The constructor
 * chooses the stored JSON by the title string id, then builds the view. Tapping a row in the top
 * list builds a fresh adapter for the lower list from the same JSON and that row's index. Picking
 * a lower entry hands a PickViewResult to the abstract setOnSeletcedListener() and removes the
 * picker. show() attaches the view and dismiss() detaches it, with isShowing tracking which was
 * called last.
 */
package com.dorbeDor.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.global.SP_Json_data;
import com.dorbeDor.login.Adapter.PickViewLeftAdapter;
import com.dorbeDor.login.Adapter.PickViewRightAdapter;

public abstract class Pick_View {

    private boolean isShowing;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ViewGroup MainView;
    private RecyclerView mRecyclerView_Under;
    private int str_id;
    /**
     * Only the work-mode and area title ids load data. Any other str_id leaves this null.
     */
    private String jsonData;
    private RelativeLayout.LayoutParams params;

    public Pick_View(Activity activity, int str_id) {
        mActivity = activity;
        this.str_id = str_id;

        SP_Json_data sp_json_data = new SP_Json_data(mActivity);
        if (str_id == R.string.Search_Custom_Work_Title) {
            jsonData = sp_json_data.getWork_mode();
        } else if (str_id == R.string.Search_Custom_Area_Title) {
            jsonData = sp_json_data.getLocation_ex();
        }

        init();
    }

    private void init() {

        // The view is inflated with a null root, so its own root layout params are dropped. These
        // match-parent params are what make it fill the screen in show().
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MainView = (ViewGroup) mInflater.inflate(R.layout.pick_view, null, false);

        ((TextView) MainView.findViewById(R.id.TV_Title)).setText(str_id);

        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView mRecyclerView_Top = MainView.findViewById(R.id.mRecyclerView_Top);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView_Top.setLayoutManager(mLayoutManager);

        mRecyclerView_Under = MainView.findViewById(R.id.mRecyclerView_Under);
        LinearLayoutManager mLayoutManager_Under = new LinearLayoutManager(mActivity);
        mLayoutManager_Under.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView_Under.setLayoutManager(mLayoutManager_Under);

        PickViewLeftAdapter pickViewLeftAdapter = new PickViewLeftAdapter(jsonData) {
            @Override
            public void setRightRecyclerView(int i) {

                notifyDataSetChanged();

                // Each tap on the top list replaces the lower adapter, so the lower list always
                // shows entries for the latest tapped index only.
                PickViewRightAdapter pickViewRightAdapter = new PickViewRightAdapter(Pick_View.this.jsonData, i) {
                    @Override
                    public void onItemClickListen(PickViewResult PickViewResult) {
                        // The subclass gets the result first, and the picker is removed
                        // afterwards.
                        setOnSeletcedListener(PickViewResult);

                        dismiss();
                    }
                };
                mRecyclerView_Under.setAdapter(pickViewRightAdapter);
            }
        };
        mRecyclerView_Top.setAdapter(pickViewLeftAdapter);
    }

    public abstract void setOnSeletcedListener(PickViewResult PickViewResult);

    public void show() {

        isShowing = true;

        // Call dismiss() before showing again. MainView is the same view each time, and a view
        // that still has a parent cannot be added a second time.
        mActivity.addContentView(MainView, params);
    }

    public void dismiss() {

        isShowing = false;

        // When the view was never shown or was already removed, the parent is null and nothing is
        // removed. isShowing still becomes false.
        ViewGroup Parent = (ViewGroup) MainView.getParent();

        if (Parent != null) {
            Parent.removeView(MainView);
        }
    }

    public boolean isShowing() {

        return isShowing;
    }
}
