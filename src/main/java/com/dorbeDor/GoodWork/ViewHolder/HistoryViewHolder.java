/*
 * Caches the views of one history row: its container, a text, two images and a spacer view, all
 * found once when RecyclerView creates the holder.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout LL_History;
        public TextView TV_History;
        public ImageView IM_DL,IV_log_g;
        /**
         * SP_show_space is typed as a plain View, so the layout may use any view class for it; the
         * cast to View on its lookup changes nothing about its type.
         */
        public View SP_show_space;
        public HistoryViewHolder(View view) {
            super(view);
            LL_History = (LinearLayout) view.findViewById(R.id.LL_History);
            TV_History = (TextView) view.findViewById(R.id.TV_History);
            IM_DL = (ImageView) view.findViewById(R.id.IM_DL);
            IV_log_g = (ImageView) view.findViewById(R.id.IV_log_g);
            SP_show_space = (View) view.findViewById(R.id.SP_show_space);
        }
    }
