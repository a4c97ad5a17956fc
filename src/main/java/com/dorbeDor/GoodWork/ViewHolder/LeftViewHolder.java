/*
 * Binds one row with a RelativeLayout container and two TextViews, found once per holder so the
 * adapter can fill the text and the count.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class LeftViewHolder extends RecyclerView.ViewHolder {
        /**
         * Named with an LL_ prefix but typed as RelativeLayout; the view with this id must really
         * be a RelativeLayout, or the cast fails when the holder is built.
         */
        public RelativeLayout LL_left_item;
        public TextView TV_left_text,TV_left_count;
        public LeftViewHolder(View view) {
            super(view);
            LL_left_item = (RelativeLayout) view.findViewById(R.id.LL_left_item);
            TV_left_text = (TextView) view.findViewById(R.id.TV_left_text);
            TV_left_count = (TextView) view.findViewById(R.id.TV_left_count);
        }
    }
