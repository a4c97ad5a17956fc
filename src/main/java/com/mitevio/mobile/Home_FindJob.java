/*
 * Inflates the home page's find-job block. A tap on its home_main_s04_g view logs position 3055
 * and opens Activity_FindJob with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.mitevio.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.apis.Api_Log;

public class Home_FindJob {
    View findJobView;
    Context mContext;

    public Home_FindJob(Context context) {
        mContext = context;
        init();
    }

    public View getView() {
        return findJobView;
    }

    private void init() {
        findJobView = LayoutInflater.from(mContext).inflate(R.layout.home_findjob, null);
        findJobView.findViewById(R.id.home_main_s04_g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api_Log(mContext).position_Tracking(3055);
                // With CLEAR_TOP, an Activity_FindJob already in the task is brought forward, and
                // the activities above it are cleared, instead of a new copy being stacked.
                mContext.startActivity(new Intent(mContext, Activity_FindJob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }


}
