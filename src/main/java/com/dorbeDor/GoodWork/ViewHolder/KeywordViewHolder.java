/*
 * Caches the container, two TextViews and two icons of one keyword row, looked up once when
 * RecyclerView creates the holder.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class KeywordViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout LL_Keyword;
        public TextView TV_Title,TV_Keyword;
        /**
         * IV_log_g uses the same id name as in the history row holder, so each of the two row
         * layouts needs its own view with that id.
         */
        public ImageView IV_search_g,IV_log_g;

        public KeywordViewHolder(View view) {
            super(view);
            LL_Keyword = (LinearLayout) view.findViewById(R.id.LL_Keyword);
            TV_Title = (TextView) view.findViewById(R.id.TV_Title);
            TV_Keyword = (TextView) view.findViewById(R.id.TV_Keyword);
            IV_search_g = (ImageView) view.findViewById(R.id.IV_search_g);
            IV_log_g = (ImageView) view.findViewById(R.id.IV_log_g);
        }
    }
