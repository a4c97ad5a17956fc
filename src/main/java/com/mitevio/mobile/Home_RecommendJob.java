/*
 * Inflates one recommended-job row from a home item. The row shows the job mode, the zone, and a
 * third line with the pay when logged in or the job name otherwise. Tapping the row logs a
 * tracking id and opens the job detail dialog.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.global.global;

public class Home_RecommendJob {
    Context mContext;
    Gson_Home_Info.infomationData item;
    View recommendJobView;
    /**
     * Read only once, in init; changing it afterwards does not affect the row that was already
     * inflated.
     */
    boolean hideDashLine;

    public Home_RecommendJob(Context context, Gson_Home_Info.infomationData item, boolean hideDashLine) {
        mContext = context;
        this.item = item;
        this.hideDashLine = hideDashLine;
        init();
    }

    public View getView() {
        return recommendJobView;
    }

    private void init() {
        recommendJobView = LayoutInflater.from(mContext).inflate(R.layout.home_recommend_job, null);
        recommendJobView.findViewById(R.id.dashline).setVisibility(hideDashLine ? View.GONE : View.VISIBLE);
        ((TextView) recommendJobView.findViewById(R.id.job_mode)).setText(item.job_mode);
        ((TextView) recommendJobView.findViewById(R.id.work_zone)).setText(item.work_zone);
        ((TextView) recommendJobView.findViewById(R.id.specialJob)).setText(global.CheckLogin(mContext) ? item.pay : item.p_name);

        recommendJobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Api_Log(mContext).position_Tracking(3457);
                // The context is cast to Activity, so this row must be built from an Activity.
                // Both dialog callbacks are empty, so liking a job or closing the dialog does not
                // update this row.
                new Dialog_Search_Result_Deatil((Activity) mContext, item.p_id, item.sub_id, item.job_mode, "") {
                    @Override
                    public void notifyDataSetChanging(String p_id, boolean isLike) {

                    }

                    @Override
                    public void close_Dialog() {

                    }
                }.show();
            }
        });
    }
}
