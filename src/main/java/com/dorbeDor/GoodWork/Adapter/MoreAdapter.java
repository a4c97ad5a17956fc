/*
 * Shows a single profile card built from one JSONObject: name, modification date, number,
 * politeness badge, resume status and a photo loaded with Glide. funInfoReload swaps in a new
 * object and rebinds the card, and getPhoto exposes the current photo URL.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.GoodWork.ViewHolder.MoreViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    Interface_View_Loading findJob;
    JSONObject jsonObj;

    private FirebaseAnalytics mFirebaseAnalytics;

    public MoreAdapter(Context mContext, Interface_View_Loading findJob, JSONObject jsonObj) {
        this.mContext = mContext;
        this.findJob = findJob;
        this.jsonObj = jsonObj;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreViewHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_more, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoreViewHolder) {
            setMoreView((MoreViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the data.
        return 1;
    }

    /**
     * Throws JSONException when the current object has no "photo" key.
     */
    public String getPhoto() throws JSONException {
        return jsonObj.getString("photo");
    }

    public void funInfoReload(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
        notifyDataSetChanged();
    }

    private void setMoreView(MoreViewHolder holder) {
        // A missing key stops binding at that point without any log, so the views after it keep
        // their previous content and the photo is not loaded.
        try {
            // Keeps only the text before the first full-width opening parenthesis. For example,
            // "Name（note）" becomes "Name".
            holder.TV_Name.setText(jsonObj.getString("people_name").split("（")[0]);
            holder.TV_Update.setText(mContext.getString(R.string.GoodJob_More_Update) + jsonObj.getString("modify_date"));
            holder.TV_Number.setText(mContext.getString(R.string.GoodJob_More_Number) + jsonObj.getString("people_num"));

            // The badge shows only when "politeness" equals this exact literal.
            boolean isPolite = "已加入禮貌會員".equals(jsonObj.getString("politeness"));
            if (isPolite) {
                holder.TV_PoliteStatus.setVisibility(View.VISIBLE);
            } else {
                holder.TV_PoliteStatus.setVisibility(View.GONE);
            }

            String resumeStatus = jsonObj.getString("resume_status");
            // An empty status leaves the view's current text unchanged.
            if (resumeStatus.length() > 0) {
                holder.TV_RecordStatus.setText(resumeStatus);
            }

            Glide.with(mContext).load(jsonObj.getString("photo")).into(holder.imageViewHead);
        } catch (JSONException e) {

        }
    }
}
